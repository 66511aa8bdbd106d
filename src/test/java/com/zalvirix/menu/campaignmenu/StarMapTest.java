package com.zalvirix.menu.campaignmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Handler;

import java.util.Map;

import com.zalvirix.R;
import com.zalvirix.campaign.CampaignActivity;
import com.zalvirix.graphics.Renderer;
import com.zalvirix.sound.MenuSFX;
import com.zalvirix.testing.Hidden;
import com.zalvirix.testing.MapScreens;
import com.zalvirix.util.Profile;


import com.zalvirix.testing.NewProcess;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The star map as the menu opens it once the tutorial's portal is done, through the frame pump and
 * a finger on its GLSurfaceView.
 */
@RunWith(RobolectricTestRunner.class)
public class StarMapTest {

	private MapScreens screen;
	private StarMapThread thread;

	@Before
	public void reset() throws Exception {
		NewProcess.start();
	}

	@Test
	public void swipeBetweenCampaignsAndGoToAnUnlockedOne() {
		Profile.instance(RuntimeEnvironment.getApplication()).addCompletedLevel("portals", "T-Portal", RuntimeEnvironment.getApplication());
		ActivityController<CampaignMenuActivity> controller = open();
		assertEquals("tute", current().getFilename());

		swipeTo("campaign1", -1);
		Object info = Hidden.field(thread, "infoDisplay");
		assertEquals("Self-Improvement", Hidden.field(info, "title"));
		assertTrue(((String) Hidden.field(info, "desc")).replaceAll("\\s+", " ").endsWith("Nodes? Add lasers!"));
		assertTrue(screen.draws(R.drawable.c1_icon));
		assertFalse(screen.draws(R.drawable.lock));

		// campaign2 stays locked until campaign1's portal is done: its lock shows and Go is not there
		swipeTo("campaign2", -1);
		assertTrue(screen.draws(R.drawable.lock));
		tapGo();
		assertNull(shadowOf(controller.get()).getNextStartedActivity());
		swipeTo("campaign3", -1);
		assertTrue(screen.draws(R.drawable.lock));
		assertTrue(screen.draws(R.drawable.coming_soon));

		Profile.instance(controller.get()).addCompletedLevel("portals", "c1-Portal", controller.get());
		controller.pause().resume();
		swipeTo("campaign2", 1);
		assertFalse(screen.draws(R.drawable.lock));
		tapGo();
		Intent started = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(CampaignActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("campaign2", started.getStringExtra("Campaign_name"));

		// leaving keeps the map where it was, and the next star map opens there
		float position = thread.getCamTranslation();
		controller.pause().stop();
		assertEquals(position, controller.get().getSharedPreferences("NodeTaker", 0).getFloat("starMapPos", 0), 0.01f);
		open();
		assertEquals(position, thread.getCamTranslation(), 0.01f);
		assertEquals("campaign2", current().getFilename());
	}

	@Test
	public void theCameraStaysWhereItJumpsToAndALateThreadLaysTheMapOut() {
		ActivityController<CampaignMenuActivity> controller = open();
		StarMap map = (StarMap) Hidden.field(thread, "map");
		// a jump of the camera to campaign1 holds
		CampaignIcon c1 = (CampaignIcon) ((Map<?, ?>) Hidden.field(map, "icons")).get("campaign1");
		thread.setCamTranslation(-c1.pos.x + map.oneThirdMapWidth * 2.1666f);
		screen.pump.run(2000);
		assertEquals("campaign1", current().getFilename());

		// a thread made for the view once it has its size: the map still gets laid out and drawn
		CampaignMenuActivity activity = controller.get();
		StarMapThread late = new StarMapThread(activity, (GLSurfaceView) screen.view, new Handler(), new MenuSFX(activity));
		((Renderer) screen.pump.renderer()).restartWithThread(late);
		thread = late;
		screen.pump.run(1000);
		assertEquals("tute", current().getFilename());
		assertTrue(((StarMap) Hidden.field(late, "map")).oneThirdMapWidth > 0);
	}

	private ActivityController<CampaignMenuActivity> open() {
		ActivityController<CampaignMenuActivity> controller = Robolectric.buildActivity(CampaignMenuActivity.class).setup();
		controller.windowFocusChanged(true);
		screen = new MapScreens(controller.get());
		thread = (StarMapThread) Hidden.field(controller.get(), "thread");
		screen.pump.run(1000);
		return controller;
	}

	private CampaignIcon current() {
		return (CampaignIcon) Hidden.field(thread, "currCampaign");
	}

	/**
	 * Swipes a sixth of the screen at a time, less than the room a campaign has in focus, until the
	 * next campaign that way is in focus: left for one further on (-1), right for one back (1).
	 */
	private void swipeTo(String file, int way) {
		int w = screen.view.getWidth(), h = screen.view.getHeight();
		CampaignIcon before = current();
		for (int i = 0; i < 12 && (current() == null || current() == before); i++) {
			screen.swipe(w / 2, h / 3, w / 2 + way * w / 6, h / 3);
			screen.pump.run(2000);
		}
		assertEquals(file, current().getFilename());
	}

	/** The info panel's button: its right quarter, at four fifths of the view's height. */
	private void tapGo() {
		screen.tap(screen.view.getWidth() * 0.875f, screen.view.getHeight() * 0.8f);
	}
}
