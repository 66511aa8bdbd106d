/*
 * Supplies the level-preview screen with the font and the node sprite sheet. Its node map is
 * filled by a static initializer, so unlike the other managers' maps it exists before any instance
 * is built.
 */
package com.zalvirix.graphics.textureManagement;

import android.content.Context;

import com.zalvirix.R;

import java.util.ArrayList;
import java.util.HashMap;

public class LevelPreviewTexMgr extends TextureManager {
	
	public static HashMap<Integer, TexCoordinates> nodeSpriteLookup;
	static {
		nodeSpriteLookup = new HashMap<Integer, TexCoordinates>();
		// The values are GameTextureManager's node regions; there is no key 1, so get(1) returns
		// null.
		nodeSpriteLookup.put(0, GameTextureManager.NODE_0);
		nodeSpriteLookup.put(2, GameTextureManager.NODE_2);
		nodeSpriteLookup.put(3, GameTextureManager.NODE_3);
		nodeSpriteLookup.put(4, GameTextureManager.NODE_4);
	}
	
	public LevelPreviewTexMgr(Context context) {
		super(context);
		
		// Textures
		textureReferences = new ArrayList<Integer>();
		textureReferences.add(R.drawable.font);
		
		// add in all node textures
		textureReferences.add(R.drawable.nodes_spritesheet);
		
		readBitmapFont(context);
	}
}
