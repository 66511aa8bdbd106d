/*
 * Builds the in-game sound set. The constructor loads each raw resource into the pool that the
 * superclass creates, and records the pool's sample id under the resource id, so that playSound
 * can find a sample from its resource id.
 */
package com.zalvirix.sound;

import android.content.Context;

import com.zalvirix.R;

/**
 * A class to hold in game SFX references
 */
public class GameSFX extends SFX {

	/**
	 * Constructor responsible for loading all SFXs
	 * 
	 * @param ctx the context to load the sounds with
	 */
	public GameSFX(Context ctx) {
		// The superclass creates the map and the pool that every line below writes to.
		super(ctx);

		// Each entry maps a resource id to the sample id returned by load. A resource that is not
		// put here cannot be played through playSound.
		soundLookup.put(R.raw.laser_1, sounds.load(ctx, R.raw.laser_1, 1));
		soundLookup.put(R.raw.laser_2, sounds.load(ctx, R.raw.laser_2, 1));
		soundLookup.put(R.raw.laser_3, sounds.load(ctx, R.raw.laser_3, 1));
		
		soundLookup.put(R.raw.force_laser_1, sounds.load(ctx, R.raw.force_laser_1, 1));
		soundLookup.put(R.raw.force_laser_2, sounds.load(ctx, R.raw.force_laser_2, 1));
		soundLookup.put(R.raw.force_laser_3, sounds.load(ctx, R.raw.force_laser_3, 1));
		
		// Explosions load with priority 2, and every other sound loads with priority 1.
		soundLookup.put(R.raw.explosion_1, sounds.load(ctx, R.raw.explosion_1, 2));
		soundLookup.put(R.raw.explosion_2, sounds.load(ctx, R.raw.explosion_2, 2));
		soundLookup.put(R.raw.explosion_3, sounds.load(ctx, R.raw.explosion_3, 2));
		soundLookup.put(R.raw.explosion_4, sounds.load(ctx, R.raw.explosion_4, 2));
		soundLookup.put(R.raw.explosion_5, sounds.load(ctx, R.raw.explosion_5, 2));
		
		soundLookup.put(R.raw.big_laser, sounds.load(ctx, R.raw.big_laser, 1));
		
		soundLookup.put(R.raw.button_press, sounds.load(ctx, R.raw.button_press, 1));
		soundLookup.put(R.raw.dialog_appear, sounds.load(ctx, R.raw.dialog_appear, 1));
		
	}
}
