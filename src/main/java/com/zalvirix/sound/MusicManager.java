package com.zalvirix.sound;

import android.content.Context;
import android.media.MediaPlayer;

import com.zalvirix.R;
import com.zalvirix.util.SettingSingleton;

/**
 * Plays the background music: track 0 is the menu music, track 1 the game music. One track plays
 * at a time, looping, at SettingSingleton.musicVolume, and none while muted.
 */
public class MusicManager {

	private static final int[] TRACKS = { R.raw.menus, R.raw.normal_game };
	private static MediaPlayer[] players = new MediaPlayer[TRACKS.length];
	/** The track that plays, or that resume plays again after a pause; -1 for none. */
	private static int current = -1;
	private static Context appContext;

	/**
	 * Starts the track only when no other track plays.
	 */
	public static void start(Context context, int track) {
		start(context, track, false);
	}

	/**
	 * With force the track becomes the current one: it keeps playing if it already plays, resumes
	 * if paused and replaces any other track.
	 */
	public static void start(Context context, int track, boolean force) {
		if (!force && isPlaying()) {
			return;
		}
		if (current != -1 && current != track && players[current] != null && players[current].isPlaying()) {
			players[current].pause();
		}
		current = track;
		appContext = context.getApplicationContext();
		resume();
	}

	public static void pause() {
		for (MediaPlayer player : players) {
			if (player != null && player.isPlaying()) {
				player.pause();
			}
		}
	}

	/**
	 * Plays the track that pause stopped, unless muted.
	 */
	public static void resume() {
		if (current == -1 || SettingSingleton.instance().muted) {
			return;
		}
		MediaPlayer player = players[current];
		if (player == null) {
			player = MediaPlayer.create(appContext, TRACKS[current]);
			if (player == null) {
				return;
			}
			player.setLooping(true);
			players[current] = player;
		}
		player.setVolume(SettingSingleton.instance().musicVolume, SettingSingleton.instance().musicVolume);
		if (!player.isPlaying()) {
			player.start();
		}
	}

	/**
	 * Frees the players; a later start makes them again.
	 */
	public static void release() {
		for (int i = 0; i < players.length; i++) {
			if (players[i] != null) {
				players[i].release();
				players[i] = null;
			}
		}
		current = -1;
	}

	private static boolean isPlaying() {
		return current != -1 && players[current] != null && players[current].isPlaying();
	}
}
