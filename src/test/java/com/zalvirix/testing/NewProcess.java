package com.zalvirix.testing;

import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;

import com.zalvirix.campaign.CampaignInputHandler;
import com.zalvirix.game.GameInputHandler;
import com.zalvirix.host.FramePump;
import com.zalvirix.sound.MusicManager;
import com.zalvirix.util.LevelFactory;
import com.zalvirix.util.Profile;
import com.zalvirix.util.SettingSingleton;

/**
 * Starts a test as a new process of the app starts: with none of its singletons left from an
 * earlier test in the same JVM, and with the host's media in place.
 */
public class NewProcess {

	public static void start() {
		try {
			Object profile = set(Profile.class, "profileSingleton", null);
			if (profile != null) {
				Field helper = Profile.class.getDeclaredField("dbHelper");
				helper.setAccessible(true);
				((SQLiteOpenHelper) helper.get(profile)).close();
			}
			set(SettingSingleton.class, "singleton", null);
			set(LevelFactory.class, "singleton", null);
			set(GameInputHandler.class, "singleton", null);
			set(CampaignInputHandler.class, "singleton", null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		MusicManager.release();
		FramePump.registerMedia();
	}

	/** Sets a static field and gives back its old value. */
	private static Object set(Class<?> type, String name, Object value) throws ReflectiveOperationException {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		Object old = field.get(null);
		field.set(null, value);
		return old;
	}
}
