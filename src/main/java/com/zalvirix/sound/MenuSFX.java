package com.zalvirix.sound;

import android.content.Context;

import com.zalvirix.R;

/**
 * Class to hold in-menu SFX references
 */
public class MenuSFX extends SFX {
	
	/*
	 * The max volume of the button press SFX
	 */
	public static final float            BUTTON_SFX_VOLUME        = 0.1f;
	
	/*
	 * The max volume of the dialog appear SFX
	 */
	public static final float            DIALOG_APPEAR_SFX_VOLUME        = 0.5f;
	
	/*
	 * The max volume of the switch SFX
	 */
	public static final float            SWITCH_SFX_VOLUME        = 1.0f;
	
	/*
	 * The priority of a UI SFX
	 */
	public static final int              UI_SFX_PRIORITY          = 10;

	/**
	 * Constructor responsible for loading all SFXs
	 * 
	 * @param ctx the context to load the sounds with
	 */
	public MenuSFX(Context ctx) {
		super(ctx);
		
		soundLookup.put(R.raw.button_press, sounds.load(ctx, R.raw.button_press, 1));
		soundLookup.put(R.raw.phys_button_press, sounds.load(ctx, R.raw.phys_button_press, 1));
		soundLookup.put(R.raw.switch_sound, sounds.load(ctx, R.raw.switch_sound, 1));
		soundLookup.put(R.raw.dialog_appear, sounds.load(ctx, R.raw.dialog_appear, 1));
	}

}
