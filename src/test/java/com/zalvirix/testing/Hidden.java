package com.zalvirix.testing;

import android.media.MediaPlayer;

import java.lang.reflect.Field;

import com.zalvirix.sound.MusicManager;

/**
 * Reads what the app keeps to itself: a field along an object's class chain, a static field, and
 * whether a music track plays.
 */
public class Hidden {

	public static Object field(Object owner, String name) {
		for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
			try {
				return read(type, name, owner);
			} catch (NoSuchFieldException e) {
				// declared higher up
			}
		}
		throw new IllegalArgumentException(name);
	}

	public static Object staticField(Class<?> type, String name) {
		try {
			return read(type, name, null);
		} catch (NoSuchFieldException e) {
			throw new IllegalArgumentException(name);
		}
	}

	public static boolean musicPlaying(int track) {
		MediaPlayer player = ((MediaPlayer[]) staticField(MusicManager.class, "players"))[track];
		return player != null && player.isPlaying();
	}

	private static Object read(Class<?> type, String name, Object owner) throws NoSuchFieldException {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		try {
			return field.get(owner);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}
