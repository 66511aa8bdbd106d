package com.zalvirix.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import com.zalvirix.R;

/**
 * Starts the game in its host, as a user starts it: `mvn test -Dtest=Start`. The launcher activity
 * plays the intro, a touch on the video ends it, and the main menu runs its frames until it takes
 * touches. Prints the screen it reached and what the Renderer logged.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void play() {
		FramePump.registerMedia();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity intro = Robolectric.buildActivity(classOf(launch), launch).setup().get();
		System.out.println("Screen: " + intro.getClass().getSimpleName());

		VideoView video = (VideoView) intro.findViewById(R.id.myvideoview);
		long now = SystemClock.uptimeMillis();
		video.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
		Intent next = shadowOf(intro).getNextStartedActivity();
		Activity menu = Robolectric.buildActivity(classOf(next), next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		FramePump pump = FramePump.start(menu);
		// The menu takes touches once its intro has played: node fade-in, targeting, lock-on and
		// title wipe, about 4.7 s in 16 ms frames.
		pump.run(5000);
		System.out.println("Screen: " + menu.getClass().getSimpleName() + ", taking touches");
		System.out.println("Renderer errors: " + ShadowLog.getLogsForTag("Renderer").size());
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> classOf(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
