/*
 * Runs MenuActivity's menu through FramePump frames and synthetic touches, reading its private
 * state through Hidden.field. Most tests call playIntro first, because the taps are made once the
 * menu thread's state reaches NORMAL. tap turns fractions of the display into pixels on the GL
 * view. The next screen is read from Robolectric's queue of started activities, and tutorial
 * progress stored in Profile decides whether campaign and quickplay go straight on. One test wraps
 * the GL object in a proxy to count coloured draws and read the fader's alpha.
 */
package com.zalvirix.menu.mainmenu;

import static com.zalvirix.testing.Hidden.field;
import static com.zalvirix.testing.Hidden.musicPlaying;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.FloatBuffer;
import java.util.Map;

import javax.microedition.khronos.opengles.GL11;

import com.zalvirix.testing.NewProcess;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.zalvirix.R;
import com.zalvirix.campaign.CampaignActivity;
import com.zalvirix.host.FramePump;
import com.zalvirix.host.StandInGL;
import com.zalvirix.menu.SettingsActivity;
import com.zalvirix.menu.campaignmenu.CampaignMenuActivity;
import com.zalvirix.quickplay.QuickplayActivity;
import com.zalvirix.util.Profile;
import com.zalvirix.testing.Finger;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

	private ActivityController<MenuActivity> controller;
	private MenuActivity menu;
	private FramePump pump;

	@Before
	public void setUp() throws Exception {
		// Runs before the activity is built, so each test starts from a fresh process state rather
		// than a previous test's profile or music.
		NewProcess.start();
		controller = Robolectric.buildActivity(MenuActivity.class).setup();
		menu = controller.get();
	}

	private void playIntro() {
		// Kept in a field because tap needs the same pump to deliver its touches between frames.
		pump = FramePump.start(menu);
		// Node fade-in, targeting, lock-on, title wipe and menu fade-in take about 6.5 s in
		// 16 ms frames.
		pump.run(7000);
		// The state is compared by its string form, read reflectively from the thread's private
		// field.
		assertEquals("NORMAL", field(menuThread(), "menuState").toString());
	}

	private MenuThread menuThread() {
		return (MenuThread) field(menu, "thread");
	}

	/** A finger down and up at a fraction of the screen's width and height. */
	private void tap(float xFraction, float yFraction) {
		// Fractions are scaled by the display size, not the view's, so they hit the same spot
		// whatever the screen size. For example, 0.75 of a 480-pixel width is x = 360.
		Finger.tap((View) field(menu, "glsv"), pump, menu.getResources().getDisplayMetrics().widthPixels * xFraction,
				menu.getResources().getDisplayMetrics().heightPixels * yFraction);
	}

	private void tapCampaign() {
		tap(0.75f, 0.37f);
	}

	private void tapQuickplay() {
		tap(0.75f, 0.62f);
	}

	private String nextScreen() {
		Intent next = shadowOf(menu).getNextStartedActivity();
		// getNextStartedActivity removes the intent it returns, so each call sees only screens
		// started since the last call, and null means none.
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void theIntroPlaysOutWithItsTexturesAndTheMenuMusic() {
		playIntro();
		Object texMgr = field(pump.renderer(), "texMgr");
		// After the intro, the texture manager holds four entries in its lookup map.
		assertEquals(4, ((Map<?, ?>) field(texMgr, "textureLookup")).size());
		assertTrue(musicPlaying(0));
	}

	@Test
	public void campaignOpensTheTutorialUntilItsPortalIsDone() {
		playIntro();
		tapCampaign();
		Intent next = shadowOf(menu).getNextStartedActivity();
		assertEquals(CampaignActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("tute", next.getStringExtra("Campaign_name"));

		// Completing T-Portal under portals is what switches the campaign tap from the tutorial to
		// the campaign menu.
		Profile.instance(menu).addCompletedLevel("portals", "T-Portal", menu);
		tapCampaign();
		assertEquals(CampaignMenuActivity.class.getName(), nextScreen());
	}

	@Test
	public void quickplayWarnsOnceBeforeTheTutorialIsDone() {
		playIntro();
		tapQuickplay();
		assertNull(nextScreen());
		Dialog warning = ShadowDialog.getLatestDialog();
		assertTrue(warning.isShowing());
		warning.findViewById(R.id.qplay_warning_ok).performClick();
		assertFalse(warning.isShowing());

		// The second tap after the OK goes straight through, so the warning is shown only once.
		tapQuickplay();
		assertEquals(QuickplayActivity.class.getName(), nextScreen());
	}

	@Test
	public void theWarningCanBeDeclinedIntoQuickplay() {
		playIntro();
		tapQuickplay();
		ShadowDialog.getLatestDialog().findViewById(R.id.not_boss_of_me).performClick();
		assertEquals(QuickplayActivity.class.getName(), nextScreen());
	}

	@Test
	public void quickplayOpensAtOnceAfterTheTutorial() {
		// The tutorial's last level is marked done before the intro plays, so the menu sees it
		// from the start and shows no warning.
		Profile.instance(menu).addCompletedLevel("T-", "T-4", menu);
		playIntro();
		tapQuickplay();
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(QuickplayActivity.class.getName(), nextScreen());
	}

	@Test
	public void settingsOpensTheSettingsAndElsewhereDoesNothing() {
		playIntro();
		// A tap at the left middle hits no button, so nothing starts.
		tap(0.2f, 0.5f);
		assertNull(nextScreen());
		tap(0.9f, 0.83f);
		assertEquals(SettingsActivity.class.getName(), nextScreen());
	}

	@Test
	public void theMusicGoesOnToAnotherScreenAndStopsWhenTheAppIsLeft() {
		playIntro();
		tap(0.9f, 0.83f);
		// Pausing while leaving for another screen of the app keeps the menu music going.
		controller.pause();
		assertTrue(musicPlaying(0));

		// Resuming and then pausing with no screen started counts as leaving the app, so the music
		// stops.
		controller.resume();
		controller.pause();
		assertFalse(musicPlaying(0));
	}

	@Test
	public void theFaderIsDrawnOncePerFrameAtItsAlpha() {
		final int[] colourDraws = { 0 };
		final float[] alpha = { -1 };
		final GL11 base = StandInGL.create();
		// Every call is forwarded unchanged to the object StandInGL.create() returns; the handler
		// only watches two calls on the way.
		GL11 gl = (GL11) Proxy.newProxyInstance(GL11.class.getClassLoader(), new Class<?>[] { GL11.class },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						// Each enabling of the colour array is counted as one coloured draw.
						if (method.getName().equals("glEnableClientState") && (Integer) args[0] == GL11.GL_COLOR_ARRAY) {
							colourDraws[0]++;
						}
						// Only float buffers are read, taking the alpha of the first vertex at
						// index 5 of the last such upload.
						if (method.getName().equals("glBufferData") && args[2] instanceof FloatBuffer) {
							// A coloured vertex is x, y, r, g, b, a.
							alpha[0] = ((FloatBuffer) args[2]).get(5);
						}
						return method.invoke(base, args);
					}
				});
		pump = FramePump.start(menu, gl);
		pump.run(1000);
		// Reset after a second of frames, so only the single frame below is counted.
		colourDraws[0] = 0;
		pump.frames(1);
		assertEquals(1, colourDraws[0]);
		// After a second of frames the fader's alpha is about half, within 0.02.
		assertEquals(0.5f, alpha[0], 0.02f);
	}
}
