package com.zalvirix.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.zalvirix.util.SettingSingleton;

import java.util.HashMap;

/**
 * Abstract class to hold generic SFX data
 */
public abstract class SFX {

	/*
	 * The maximum number of sounds that can be played at once.
	 */
	protected static int              MAX_CONCURRENT_SOUNDS = 10;
	
	protected HashMap<Integer, Integer> soundLookup;
	
	protected SoundPool               sounds;
	
	public SFX(Context ctx) {
		this.soundLookup = new HashMap<Integer, Integer>();
	
		this.sounds = new SoundPool(MAX_CONCURRENT_SOUNDS, AudioManager.STREAM_MUSIC, 0);	
	}
	
	/**
	 * Plays a sound at specific volume
	 * @param soundRef a constant ref, eg R.raw.my_sound
	 * @param SFX_volume the specified SFX volume
	 * @param priority the playback priority of the sound
	 */
	public void playSound(int soundRef, float SFX_volume, int priority) {
		//check overall settings mute
		if (!SettingSingleton.instance().muted) {
			sounds.play(soundLookup.get(soundRef), SFX_volume, SFX_volume, priority, 0, 1.0f);
		}
	}
	
	/**
	 * Frees the sound pool and its loaded samples. Called when the screen that made this set is
	 * destroyed; no sound plays after it.
	 */
	public void release() {
		sounds.release();
	}
}
