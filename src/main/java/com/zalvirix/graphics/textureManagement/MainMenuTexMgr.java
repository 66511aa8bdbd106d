/*
 * Prepares the main-menu screen: four drawables in textureReferences, a static map from
 * TextureMapName to button regions, and the inherited readBitmapFont call. The map is assigned
 * only in the constructor, so it is null before the first instance and replaced by each new one.
 */
package com.zalvirix.graphics.textureManagement;

import android.content.Context;

import com.zalvirix.R;

import java.util.ArrayList;
import java.util.HashMap;

public class MainMenuTexMgr extends TextureManager {
	
	public static HashMap<TextureMapName, TexCoordinates> buttonTextureLookup;
	
	public enum TextureMapName {
		CAMP_BUTTON, CAMP_BUTTON_SELECTED, QPLAY_BUTTON, QPLAY_BUTTON_SELECTED, SETTINGS_BUTTON, SETTINGS_BUTTON_SELECTED
	};
	
	public MainMenuTexMgr(Context context) {
		super(context);
		
		// Textures
		textureReferences = new ArrayList<Integer>();
		textureReferences.add(R.drawable.bg_tile);
		textureReferences.add(R.drawable.giant_menu_node);
		textureReferences.add(R.drawable.menu_title);
		textureReferences.add(R.drawable.main_menu_buttons);
		
		//button texcoordinates
		buttonTextureLookup = new HashMap<MainMenuTexMgr.TextureMapName, TexCoordinates>();
		// Campaign and quick-play buttons each occupy a quarter-height band, with the normal state
		// at u 0 to 0.5 and the selected state at u 0.5 to 1; QPLAY uses v 0.25 to 0.5.
		buttonTextureLookup.put(TextureMapName.CAMP_BUTTON,
				new TexCoordinates(0.0f, 0.5f, 0.25f, 0.0f));
		buttonTextureLookup.put(TextureMapName.CAMP_BUTTON_SELECTED,
				new TexCoordinates(0.0f, 1.0f, 0.25f, 0.5f));
		
		buttonTextureLookup.put(TextureMapName.QPLAY_BUTTON,
				new TexCoordinates(0.25f, 0.5f, 0.5f, 0.0f));
		buttonTextureLookup.put(TextureMapName.QPLAY_BUTTON_SELECTED,
				new TexCoordinates(0.25f, 1.0f, 0.5f, 0.5f));
		
		// Settings uses a different layout, with the upper half split into quarter-width columns
		// and the selected state at u 0 to 0.25, left of the normal one at u 0.25 to 0.5.
		buttonTextureLookup.put(TextureMapName.SETTINGS_BUTTON_SELECTED,
				new TexCoordinates(0.5f, 0.25f, 1.0f, 0.0f));
		buttonTextureLookup.put(TextureMapName.SETTINGS_BUTTON,
				new TexCoordinates(0.5f, 0.5f, 1.0f, 0.25f));
		
		//bitmap font
		readBitmapFont(context);
	}
	
}
