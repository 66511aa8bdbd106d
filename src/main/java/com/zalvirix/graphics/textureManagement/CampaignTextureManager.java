/*
 * Builds the drawable list and button texture regions for the campaign screen. The constructor
 * replaces the inherited textureReferences list with a fixed sequence of drawable ids. It then
 * fills the static buttonTextureLookup map with normalised regions keyed by TextureMapName, and
 * finally calls the inherited readBitmapFont with the same context. The map is static but is only
 * written by the constructor, so it is null until the first instance is built, and each later
 * instance replaces it with a fresh map holding the same six entries.
 */
package com.zalvirix.graphics.textureManagement;

import android.content.Context;
import android.util.Log;

import com.zalvirix.R;

import java.util.ArrayList;
import java.util.HashMap;

public class CampaignTextureManager extends TextureManager {
	
	public static HashMap<TextureMapName, TexCoordinates> buttonTextureLookup;
	
	public enum TextureMapName {
		GO_BUTTON, CANCEL_BUTTON, GO_BUTTON_BLACK, CANCEL_BUTTON_BLACK, ZOOM_OUT_BLACK, ZOOM_OUT
	}
	
	
	public CampaignTextureManager(Context context) {
		super(context);
		
		Log.i("CampaignTextureManager", "constructor for CampTexMgr");
		
		// Textures
		textureReferences = new ArrayList<Integer>();
		// The list is assigned after super(context) returns, so any list the parent constructor
		// left in the field is discarded; ids are added in the order written.
		textureReferences.add(R.drawable.node0);
		textureReferences.add(R.drawable.node2);
		textureReferences.add(R.drawable.node3);
		textureReferences.add(R.drawable.node4);
		textureReferences.add(R.drawable.reticule);
		textureReferences.add(R.drawable.campaign_buttons);
		textureReferences.add(R.drawable.font);
		textureReferences.add(R.drawable.zoom_out_button);
		textureReferences.add(R.drawable.sudo);
		textureReferences.add(R.drawable.sudo_rollingeyes);
		textureReferences.add(R.drawable.grunt_bot);
		textureReferences.add(R.drawable.base_destroyed);
		textureReferences.add(R.drawable.broken_station_left);
		textureReferences.add(R.drawable.broken_station_right);
		
		// add in all node textures
		textureReferences.add(R.drawable.nodes_spritesheet);
		
		// add the possible backgrounds.
		textureReferences.add(R.drawable.bg_blue);
		textureReferences.add(R.drawable.bg_blue_big_sun);
		textureReferences.add(R.drawable.bg_blue_sun);
		textureReferences.add(R.drawable.bg_purple_big_sun);
		textureReferences.add(R.drawable.bg_grey);
		textureReferences.add(R.drawable.bg_simple_blue);
		textureReferences.add(R.drawable.bg_purple_green);
		textureReferences.add(R.drawable.bg_cloudy);
		textureReferences.add(R.drawable.bg_tile);
		
		//planets
		textureReferences.add(R.drawable.asteroids);
		textureReferences.add(R.drawable.planet_aqua);
		textureReferences.add(R.drawable.planet_brown);
		textureReferences.add(R.drawable.planet_earth);
		textureReferences.add(R.drawable.planet_green_clouds);
		textureReferences.add(R.drawable.planet_purple);
		textureReferences.add(R.drawable.planet_purple_2);
		textureReferences.add(R.drawable.planet_red);
		textureReferences.add(R.drawable.planet_yellow);
		textureReferences.add(R.drawable.planet_yellow_2);
		
		//moons
		textureReferences.add(R.drawable.moon_grey);
		textureReferences.add(R.drawable.moon_blue);
		textureReferences.add(R.drawable.moon_yellow);
		
		// portals
		textureReferences.add(R.drawable.portal_inner);
		textureReferences.add(R.drawable.portal_mid);
		textureReferences.add(R.drawable.portal_outer);
		
		//farewell text
		textureReferences.add(R.drawable.tap_to_continue);
		
		//button texcoordinates
		buttonTextureLookup = new HashMap<CampaignTextureManager.TextureMapName, TexCoordinates>();
		// Float regions read as bottom, right, top, left, the order FontCharacter passes to its
		// parent constructor. So GO_BUTTON is the quadrant with u and v from 0 to 0.5, and
		// CANCEL_BUTTON sits beside it with u from 0.5 to 1.
		buttonTextureLookup.put(TextureMapName.GO_BUTTON,
				new TexCoordinates(0.0f, 0.5f, 0.5f, 0.0f));
		buttonTextureLookup.put(TextureMapName.CANCEL_BUTTON,
				new TexCoordinates(0.0f, 1.0f, 0.5f, 0.5f));

		// The black variants keep the same horizontal spans one band higher, with v from 0.5 to
		// 1.0.
		buttonTextureLookup.put(TextureMapName.GO_BUTTON_BLACK,
				new TexCoordinates(0.5f, 0.5f, 1.0f, 0.0f));
		buttonTextureLookup.put(TextureMapName.CANCEL_BUTTON_BLACK,
				new TexCoordinates(0.5f, 1.0f, 1.0f, 0.5f));
		
		// Unlike the quadrant buttons, these span the full height, v 0 to 1, and split the width:
		// ZOOM_OUT_BLACK takes u 0 to 0.5 and ZOOM_OUT takes u 0.5 to 1.
		buttonTextureLookup.put(TextureMapName.ZOOM_OUT_BLACK,
				new TexCoordinates(0.0f, 0.5f, 1.0f, 0.0f));
		buttonTextureLookup.put(TextureMapName.ZOOM_OUT,
				new TexCoordinates(0.0f, 1.0f, 1.0f, 0.5f));
		
		
		//bitmap font
		readBitmapFont(context);
	}
}
