/*
 * Holds the texture setup for the in-game screen: a long list of drawable resource ids plus many
 * normalised regions within sprite sheets. Fixed regions are static fields built at class
 * initialisation. The numeral, radial-menu action, Bzzt, slider, percentage and ouya lookups are
 * static fields assigned only by the constructor, so they are null until a GameTextureManager is
 * built and are replaced by each new instance. The constructor fills textureReferences, then the
 * lookups, then calls the inherited readBitmapFont with its context. LevelPreviewTexMgr reads the
 * node constants declared here.
 */
package com.zalvirix.graphics.textureManagement;

import android.content.Context;

import com.zalvirix.R;
import com.zalvirix.game.gameObjects.particle.Bzzt;
import com.zalvirix.game.uiElements.RadialMenu;

import java.util.ArrayList;
import java.util.HashMap;

public class GameTextureManager extends TextureManager {
	
	/**
	 * Keyed by the digits 0 to 9; any other Integer key is absent, so get returns null for it.
	 */
	public static HashMap<Integer, TexCoordinates> numeralTextureLookup;
	public static HashMap<RadialMenu.Action, TexCoordinates> menuActionsLookup;
	public static HashMap<Bzzt.BzztTex, TexCoordinates> bzztLookup;
	/**
	 * Both are assigned in the constructor rather than at declaration, so they share the
	 * null-until-constructed rule of the lookup maps.
	 */
	public static TexCoordinates sliderTex, percentageTex;
	
	// constants for texture offsets
	//bg planets
	public static TexCoordinates asteroid1 = new TexCoordinates(0.0f,0.5f,0.5f,0.0f);
	public static TexCoordinates asteroid2 = new TexCoordinates(0.0f,1.0f,0.5f,0.5f);
	public static TexCoordinates asteroid3 = new TexCoordinates(0.5f,0.5f,1.0f,0.0f);
	public static TexCoordinates asteroid4 = new TexCoordinates(0.5f,1.0f,1.0f,0.5f);
	
	//buttons
	public static TexCoordinates victoryImage = new TexCoordinates(0.0f,1.0f,0.5f,0.0f);
	public static TexCoordinates backImage = new TexCoordinates(0.5f,0.5f,1.0f,0.0f);
	public static TexCoordinates restartImage = new TexCoordinates(0.5f,1.0f,1.0f,0.5f);
	/**
	 * These buttons sit on a grid of five 0.2-wide columns and three bands. Normal states use v 0
	 * to 0.333 and selected states v 0.333 to 0.666, so MUTE_BUTTON covers u 0.6 to 0.8 in the
	 * lowest band.
	 */
	public final static TexCoordinates PLAY_BUTTON = new TexCoordinates(0.0f,0.2f,0.333f,0.0f);
	public final static TexCoordinates EXIT_BUTTON = new TexCoordinates(0.0f,0.4f,0.333f,0.2f);
	public final static TexCoordinates RESTART_BUTTON = new TexCoordinates(0.0f,0.6f,0.333f,0.4f);
	public final static TexCoordinates MUTE_BUTTON = new TexCoordinates(0.0f,0.8f,0.333f,0.6f);
	public final static TexCoordinates UNMUTE_BUTTON = new TexCoordinates(0.0f,1.0f,0.333f,0.8f);
	public final static TexCoordinates PLAY_BUTTON_SELECTED = new TexCoordinates(0.333f,0.2f,0.666f,0.0f);
	public final static TexCoordinates EXIT_BUTTON_SELECTED = new TexCoordinates(0.333f,0.4f,0.666f,0.2f);
	public final static TexCoordinates RESTART_BUTTON_SELECTED = new TexCoordinates(0.333f,0.6f,0.666f,0.4f);
	public final static TexCoordinates MUTE_BUTTON_SELECTED = new TexCoordinates(0.333f,0.8f,0.666f,0.6f);
	public final static TexCoordinates UNMUTE_BUTTON_SELECTED = new TexCoordinates(0.333f,1.0f,0.666f,0.8f);
	/**
	 * PAUSE_TEXT fills the top band, v 0.666 to 1, across the first two columns, u 0 to 0.4.
	 */
	public final static TexCoordinates PAUSE_TEXT = new TexCoordinates(0.666f,0.4f,1.0f,0.0f);
	
	/**
	 * Each speed region spans the full height and one quarter of the width, so FFWD_BUTTON covers
	 * u 0.5 to 0.75.
	 */
	public final static TexCoordinates UN_FFWD_BUTTON = new TexCoordinates(0.0f, 0.25f, 1.0f, 0.0f);
	public final static TexCoordinates UN_FFWD_BUTTON_SELECTED = new TexCoordinates(0.0f, 0.5f, 1.0f, 0.25f);
	public final static TexCoordinates FFWD_BUTTON = new TexCoordinates(0.0f, 0.75f, 1.0f, 0.5f);
	public final static TexCoordinates FFWD_BUTTON_SELECTED = new TexCoordinates(0.0f, 1.0f, 1.0f, 0.75f);

	// sprite sheet of nodes and buildings
	private static final int NODE_SPRITESHEET_ROWS_NO = 2;
	private static final int NODE_SPRITESHEET_COLS_NO = 8;
	/**
	 * The integer constructor receives this sheet's column count and row count first; across these
	 * six node regions the third argument steps from 0 to 5 while the fourth stays 0.
	 */
	public static final TexCoordinates NODE_0 = new TexCoordinates(NODE_SPRITESHEET_COLS_NO, NODE_SPRITESHEET_ROWS_NO, 0, 0);
	public static final TexCoordinates NODE_2 = new TexCoordinates(NODE_SPRITESHEET_COLS_NO, NODE_SPRITESHEET_ROWS_NO, 1, 0);
	public static final TexCoordinates NODE_3 = new TexCoordinates(NODE_SPRITESHEET_COLS_NO, NODE_SPRITESHEET_ROWS_NO, 2, 0);
	public static final TexCoordinates NODE_4 = new TexCoordinates(NODE_SPRITESHEET_COLS_NO, NODE_SPRITESHEET_ROWS_NO, 3, 0);
	public static final TexCoordinates NODE_BARRIER_NODE = new TexCoordinates(NODE_SPRITESHEET_COLS_NO, NODE_SPRITESHEET_ROWS_NO, 4, 0);
	public static final TexCoordinates NODE_BIG_LASER = new TexCoordinates(NODE_SPRITESHEET_COLS_NO, NODE_SPRITESHEET_ROWS_NO, 5, 0);
	
	/**
	 * The auras reuse third-argument values 0 to 3 but pass 1 as the fourth argument where the
	 * node regions pass 0; with NODE_SPRITESHEET_ROWS_NO at 2, these are the only two values used.
	 */
	public static final TexCoordinates AURA_GREEN = new TexCoordinates(NODE_SPRITESHEET_COLS_NO, NODE_SPRITESHEET_ROWS_NO, 0, 1);
	public static final TexCoordinates AURA_ORANGE = new TexCoordinates(NODE_SPRITESHEET_COLS_NO, NODE_SPRITESHEET_ROWS_NO, 1, 1);
	public static final TexCoordinates AURA_PURPLE = new TexCoordinates(NODE_SPRITESHEET_COLS_NO, NODE_SPRITESHEET_ROWS_NO, 2, 1);
	public static final TexCoordinates AURA_BLUE = new TexCoordinates(NODE_SPRITESHEET_COLS_NO, NODE_SPRITESHEET_ROWS_NO, 3, 1);
	
	//upgrade
	public static final TexCoordinates UPGRADE_SHIPYARD = new TexCoordinates(8, 4, 7, 2);
	public static final TexCoordinates UPGRADE_TURRET = new TexCoordinates(16, 4, 15, 3);

	//action sprite sheet attributes
	private static final int ACTION_SPRITE_SHEET_SIZE = 6;
	
	/**
	 * Key under which the constructor stores ouya_o in ouyaLookup, the only entry that map
	 * receives.
	 */
	public static final int ouya_o_idx = 0;
	
	public static HashMap<Integer, TexCoordinates> ouyaLookup;
	/**
	 * ouya_o covers u 0 to 0.25 in the lower half; u, y and a sit in the upper half, in the next
	 * three quarter-width columns from u 0.25 to 1.
	 */
	public static TexCoordinates ouya_o = new TexCoordinates(0.0f,0.25f,0.5f,0.0f);
	public static TexCoordinates ouya_u = new TexCoordinates(0.5f,0.5f,1.0f,0.25f);
	public static TexCoordinates ouya_y = new TexCoordinates(0.5f,0.75f,1.0f,0.5f);
	public static TexCoordinates ouya_a = new TexCoordinates(0.5f,1.0f,1.0f,0.75f);
	
	/**
	 * The three end-of-game text regions stack upward from the left edge, each with its own right
	 * edge: STATUS_TEXT covers v 0 to 0.127, VICTORY_TEXT v 0.127 to 0.49 and DEFEAT_TEXT v 0.49
	 * to 0.85.
	 */
	public final static TexCoordinates STATUS_TEXT = new TexCoordinates(0.0f, 0.26f, 0.127f, 0.0f);
	public final static TexCoordinates VICTORY_TEXT = new TexCoordinates(0.127f, 1.0f, 0.49f, 0.0f);
	public final static TexCoordinates DEFEAT_TEXT = new TexCoordinates(0.49f, 0.86f, 0.85f, 0.0f);
	
	public GameTextureManager(Context context) {
		super(context);
		
		// This replaces any list the parent constructor left in the inherited field; the drawables
		// are added in the order written here.
		textureReferences = new ArrayList<Integer>();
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
		
		textureReferences.add(R.drawable.moon_grey);
		textureReferences.add(R.drawable.moon_blue);
		textureReferences.add(R.drawable.moon_yellow);
		
		// add in all node textures
		textureReferences.add(R.drawable.nodes_spritesheet);

		textureReferences.add(R.drawable.grunt);
		textureReferences.add(R.drawable.laser);
		textureReferences.add(R.drawable.laser_firing);
		textureReferences.add(R.drawable.slider_marker);
		textureReferences.add(R.drawable.plus_button);
		textureReferences.add(R.drawable.overlay_grid);
		textureReferences.add(R.drawable.radial_background);
		textureReferences.add(R.drawable.action_icons);
		textureReferences.add(R.drawable.turret_glow);
		
		// Bzzt
		textureReferences.add(R.drawable.bzzt);

		// Custom Bitmap Font
		textureReferences.add(R.drawable.font);

		//ouya buttons
		textureReferences.add(R.drawable.ouyaicons_colourbuttons);
		
		//pause menu buttons
		textureReferences.add(R.drawable.speed_buttons);
		textureReferences.add(R.drawable.pause_buttons);
		
		//end of game stuff
		textureReferences.add(R.drawable.end_of_game_title);
		
		//characters
		textureReferences.add(R.drawable.sudo);
		textureReferences.add(R.drawable.sudo_rollingeyes);
		textureReferences.add(R.drawable.grunt_bot);
		textureReferences.add(R.drawable.robot_arm);
		textureReferences.add(R.drawable.bob);
		
		textureReferences.add(R.drawable.barrier_node);
		textureReferences.add(R.drawable.barrier_node_firing);
		textureReferences.add(R.drawable.barrier_node_charge);
		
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
		
		//farewell text
		textureReferences.add(R.drawable.tap_to_continue);
		
		// set up lookup tables
		numeralTextureLookup = new HashMap<Integer, TexCoordinates>();
		// Each digit takes a 0.1-wide column from v 0.23 to 1.0, with digit n spanning u n/10 to
		// (n+1)/10, so 3 covers u 0.3 to 0.4.
		numeralTextureLookup.put(0, new TexCoordinates(0.23f, 0.1f, 1.0f, 0.0f));
		numeralTextureLookup.put(1, new TexCoordinates(0.23f, 0.2f, 1.0f, 0.1f));
		numeralTextureLookup.put(2, new TexCoordinates(0.23f, 0.3f, 1.0f, 0.2f));
		numeralTextureLookup.put(3, new TexCoordinates(0.23f, 0.4f, 1.0f, 0.3f));
		numeralTextureLookup.put(4, new TexCoordinates(0.23f, 0.5f, 1.0f, 0.4f));
		numeralTextureLookup.put(5, new TexCoordinates(0.23f, 0.6f, 1.0f, 0.5f));
		numeralTextureLookup.put(6, new TexCoordinates(0.23f, 0.7f, 1.0f, 0.6f));
		numeralTextureLookup.put(7, new TexCoordinates(0.23f, 0.8f, 1.0f, 0.7f));
		numeralTextureLookup.put(8, new TexCoordinates(0.23f, 0.9f, 1.0f, 0.8f));
		numeralTextureLookup.put(9, new TexCoordinates(0.23f, 1.0f, 1.0f, 0.9f));
		
		// Action Tex lookups
		menuActionsLookup = new HashMap<RadialMenu.Action, TexCoordinates>();
		// Action icons use the integer constructor on a 6 by 6 sheet. OPEN_ADD_MENU and the three
		// CANT_ADD actions share identical arguments and so map to equal regions. The add entries
		// keep the third argument at 1 and step the fourth from 0 to 4.
		menuActionsLookup.put(RadialMenu.Action.OPEN_ADD_MENU, new TexCoordinates(ACTION_SPRITE_SHEET_SIZE, ACTION_SPRITE_SHEET_SIZE, 1, 0));
		menuActionsLookup.put(RadialMenu.Action.CANT_ADD_FULL, new TexCoordinates(ACTION_SPRITE_SHEET_SIZE, ACTION_SPRITE_SHEET_SIZE, 1, 0));
		menuActionsLookup.put(RadialMenu.Action.CANT_ADD_BUILDING, new TexCoordinates(ACTION_SPRITE_SHEET_SIZE, ACTION_SPRITE_SHEET_SIZE, 1, 0));
		menuActionsLookup.put(RadialMenu.Action.CANT_ADD_NO_SHIPS, new TexCoordinates(ACTION_SPRITE_SHEET_SIZE, ACTION_SPRITE_SHEET_SIZE, 1, 0));
		menuActionsLookup.put(RadialMenu.Action.ADD_SHIPYARD, new TexCoordinates(ACTION_SPRITE_SHEET_SIZE, ACTION_SPRITE_SHEET_SIZE, 1, 1));
		menuActionsLookup.put(RadialMenu.Action.ADD_TURRET, new TexCoordinates(ACTION_SPRITE_SHEET_SIZE, ACTION_SPRITE_SHEET_SIZE, 1, 2));
		menuActionsLookup.put(RadialMenu.Action.ADD_REP_TURRET, new TexCoordinates(ACTION_SPRITE_SHEET_SIZE, ACTION_SPRITE_SHEET_SIZE, 1, 3));
		menuActionsLookup.put(RadialMenu.Action.ADD_HACKING, new TexCoordinates(ACTION_SPRITE_SHEET_SIZE, ACTION_SPRITE_SHEET_SIZE, 1, 4));

		// Remove entries mirror the add entries with 0 as the third argument, so REMOVE_TURRET
		// matches ADD_TURRET at fourth argument 2.
		menuActionsLookup.put(RadialMenu.Action.OPEN_REMOVE_MENU, new TexCoordinates(ACTION_SPRITE_SHEET_SIZE, ACTION_SPRITE_SHEET_SIZE, 0, 0));
		menuActionsLookup.put(RadialMenu.Action.REMOVE_SHIPYARD, new TexCoordinates(ACTION_SPRITE_SHEET_SIZE, ACTION_SPRITE_SHEET_SIZE, 0, 1));
		menuActionsLookup.put(RadialMenu.Action.REMOVE_TURRET, new TexCoordinates(ACTION_SPRITE_SHEET_SIZE, ACTION_SPRITE_SHEET_SIZE, 0, 2));
		menuActionsLookup.put(RadialMenu.Action.REMOVE_REP_TURRET, new TexCoordinates(ACTION_SPRITE_SHEET_SIZE, ACTION_SPRITE_SHEET_SIZE, 0, 3));
		menuActionsLookup.put(RadialMenu.Action.REMOVE_HACKING, new TexCoordinates(ACTION_SPRITE_SHEET_SIZE, ACTION_SPRITE_SHEET_SIZE, 0, 4));

		// TARGET_SW and CANT_FIRE_SW pass the same arguments and so map to equal regions.
		menuActionsLookup.put(RadialMenu.Action.TARGET_SW, new TexCoordinates(ACTION_SPRITE_SHEET_SIZE, ACTION_SPRITE_SHEET_SIZE, 2, 1));
		menuActionsLookup.put(RadialMenu.Action.CANT_FIRE_SW, new TexCoordinates(ACTION_SPRITE_SHEET_SIZE, ACTION_SPRITE_SHEET_SIZE, 2, 1));
		
		// Connection Bzzts
		bzztLookup = new HashMap<Bzzt.BzztTex, TexCoordinates>();
		// Bzzt frames are full-height, quarter-width columns: BZZT_1 covers u 0 to 0.25 and BZZT_3
		// u 0.5 to 0.75, and the last quarter has no entry.
		bzztLookup.put(Bzzt.BzztTex.BZZT_1, new TexCoordinates(0.0f, 0.25f, 1.0f, 0.0f));
		bzztLookup.put(Bzzt.BzztTex.BZZT_2, new TexCoordinates(0.0f, 0.5f, 1.0f, 0.25f));
		bzztLookup.put(Bzzt.BzztTex.BZZT_3, new TexCoordinates(0.0f, 0.75f, 1.0f, 0.5f));
		
		// Both lie in the top quarter, v 0.75 to 1: percentageTex spans u 0 to 0.5 and sliderTex
		// the next eighth, u 0.5 to 0.625.
		sliderTex = new TexCoordinates(0.75f, 0.625f, 1.0f, 0.5f);
		percentageTex = new TexCoordinates(0.75f, 0.5f, 1.0f, 0.0f);
		
		ouyaLookup = new HashMap<Integer, TexCoordinates>();
		ouyaLookup.put(ouya_o_idx, ouya_o);
		
		// Called only after textureReferences and every lookup above are set, as in the other
		// managers.
		readBitmapFont(context);
	}
}
