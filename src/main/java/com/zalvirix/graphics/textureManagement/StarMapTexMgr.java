package com.zalvirix.graphics.textureManagement;

import android.content.Context;

import com.zalvirix.R;

import java.util.ArrayList;

public class StarMapTexMgr extends TextureManager {
	
	/**
	 * In bottom, right, top, left order. The image stacks the two states, so GO_BUTTON is the
	 * half from 0.5 to 1.0 at full width and GO_BUTTON_SELECTED the half from 0 to 0.5.
	 */
	public final static TexCoordinates GO_BUTTON = new TexCoordinates(0.5f, 1.0f, 1.0f, 0.0f);
	public final static TexCoordinates GO_BUTTON_SELECTED = new TexCoordinates(0.0f, 1.0f, 0.5f, 0.0f);
	
	public StarMapTexMgr(Context context) {
		super(context);
		
		// Replaces any list set by super(context), so only the ids added here belong to this
		// manager.
		textureReferences = new ArrayList<Integer>();
		textureReferences.add(R.drawable.font);
		textureReferences.add(R.drawable.bg_tile);
		textureReferences.add(R.drawable.camp_go_button);
		textureReferences.add(R.drawable.lock);
		textureReferences.add(R.drawable.base_destroyed);
		
		textureReferences.add(R.drawable.planet_earth);
		textureReferences.add(R.drawable.planet_red);
		
		textureReferences.add(R.drawable.c1_icon);
		textureReferences.add(R.drawable.c2_icon);
		textureReferences.add(R.drawable.coming_soon);
		
		// map help
		textureReferences.add(R.drawable.star_map_tooltip);

		readBitmapFont(context);
	}
}
