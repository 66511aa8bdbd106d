/*
 * Launches IntroActivity from the package's launcher intent and checks that it plays the intro
 * video. Either a touch or the video's end then starts MenuActivity. Both tests read the next
 * started activity from Robolectric.
 */
package com.zalvirix.startup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.zalvirix.R;
import com.zalvirix.menu.mainmenu.MenuActivity;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

	private IntroActivity launch() {
		// The launcher intent is looked up in the package manager, so this also checks that
		// IntroActivity is the app's entry point.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.zalvirix");
		assertEquals(IntroActivity.class.getName(), launch.getComponent().getClassName());
		return Robolectric.buildActivity(IntroActivity.class, launch).setup().get();
	}

	@Test
	public void theLauncherPlaysTheIntroAndATouchOpensTheMenu() {
		IntroActivity intro = launch();
		VideoView video = (VideoView) intro.findViewById(R.id.myvideoview);
		// The video is set by a resource URI built from the raw resource id.
		assertEquals("android.resource://com.zalvirix/" + R.raw.grahamgames_intro,
				shadowOf(video).getVideoURIString());

		long now = SystemClock.uptimeMillis();
		// A single ACTION_DOWN is enough; no release is sent.
		video.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertEquals(MenuActivity.class.getName(),
				shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theEndOfTheVideoOpensTheMenu() {
		IntroActivity intro = launch();
		VideoView video = (VideoView) intro.findViewById(R.id.myvideoview);
		// The completion listener is called directly with null, as the shadow plays no video to
		// finish.
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		assertEquals(MenuActivity.class.getName(),
				shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
	}
}
