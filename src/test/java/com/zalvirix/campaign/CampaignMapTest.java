package com.zalvirix.campaign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zalvirix.ActivityBaseClasses.BaseInputHandler.InputState;
import com.zalvirix.R;
import com.zalvirix.campaign.Connectable.ItemStatus;
import com.zalvirix.game.GameActivity;
import com.zalvirix.graphics.vbo.ColouredTrianglesVBO;
import com.zalvirix.testing.Hidden;
import com.zalvirix.testing.MapScreens;
import com.zalvirix.util.LevelFactory;
import com.zalvirix.util.Profile;
import com.zalvirix.util.Vector2D;

import java.util.List;

import com.zalvirix.testing.NewProcess;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The tutorial's campaign map as the menu opens it, through the frame pump and a finger on its
 * GLSurfaceView.
 */
@RunWith(RobolectricTestRunner.class)
public class CampaignMapTest {

	ActivityController<CampaignActivity> controller;
	MapScreens screen;
	Campaign campaign;
	CampaignCamera cam;
	CampaignOverlay ui;

	@Before
	public void reset() throws Exception {
		NewProcess.start();
	}

	@Test
	public void firstVisitSelectAndPlayLevels() {
		open("tute");
		for (Connectable item : campaign.campaignItems.values()) {
			if (item.getAction() == Connectable.Action.LOAD_LEVEL) {
				assertFalse(item.levelID, item.getNodeMetadata().isEmpty());
			}
		}
		assertEquals(ItemStatus.AVAILABLE, level("T-1").getStatus());
		assertEquals(ItemStatus.LOCKED, level("T-2").getStatus());

		// first visit: the screen fades in, then the intro dialog's two screens, a tap to show each
		// in full and one to go on
		screen.pump.run(2500);
		assertEquals(InputState.DIALOG, input().getInputState());
		assertTrue(screen.draws(R.drawable.sudo));
		for (int i = 0; i < 4; i++) {
			screen.tap(200, 100);
		}
		assertEquals(InputState.IDLE, input().getInputState());

		// a tap on a locked level does nothing
		tap(level("T-2"));
		assertEquals(InputState.IDLE, input().getInputState());
		assertNull(Hidden.field(ui, "selectedLevel"));

		// two fingers spread zoom in, one finger drags the map: here T-1 back into view
		float zoom = cam.zoom;
		screen.pinch(20, 20, 180, 430);
		screen.pump.run(2000);
		assertTrue(cam.zoom > zoom * 1.5f);
		Vector2D before = onScreen(level("T-1"));
		screen.swipe(150, 160, 350, 160);
		screen.pump.run(2000);
		assertEquals(before.x + 200 * cam.zoom, onScreen(level("T-1")).x, 5);
		assertTrue(onScreen(level("T-1")).x > 0);

		tap(level("T-1"));
		assertEquals(InputState.LEVEL_SELECTED, input().getInputState());
		screen.pump.run(3000);
		Object info = Hidden.field(ui, "levelInfo");
		assertSame(level("T-1"), Hidden.field(info, "level"));
		assertTrue(screen.draws(R.drawable.nodes_spritesheet));
		assertTrue(((List<?>) Hidden.field(info, "nextLevelButtons")).isEmpty());
		tapGo("T-1");

		// back from winning it: T-1 is complete, T-2 available and reached by T-1's button to it
		Profile.instance(controller.get()).addCompletedLevel("T-", "T-1", controller.get());
		controller.pause().resume();
		screen.pump.run(2500);
		assertEquals(InputState.IDLE, input().getInputState());
		assertEquals(ItemStatus.COMPLETE, level("T-1").getStatus());
		assertEquals(ItemStatus.AVAILABLE, level("T-2").getStatus());
		assertEquals(ItemStatus.LOCKED, level("T-3").getStatus());
		tap(level("T-1"));
		screen.pump.run(3000);
		assertEquals(1, ((List<?>) Hidden.field(info, "nextLevelButtons")).size());
		Vector2D from = onScreen(level("T-1"));
		Vector2D way = Vector2D.minus(onScreen(level("T-2")), from);
		way.scaledToLength(60 * cam.zoom);
		screen.tap(from.x + way.x, from.y + way.y);
		screen.pump.run(3000);
		assertSame(level("T-2"), Hidden.field(info, "level"));
		tapGo("T-2");
	}

	@Test
	public void lockedLevelsOpenWithUnlockAll() {
		RuntimeEnvironment.getApplication().getSharedPreferences("NodeTaker", 0).edit().putBoolean("unlock_all", true).commit();
		openAfterT1("tute");
		tap(level("T-3"));
		assertEquals(InputState.LEVEL_SELECTED, input().getInputState());
		screen.pump.run(3000);
		assertSame(level("T-3"), Hidden.field(Hidden.field(ui, "levelInfo"), "level"));
	}

	/** The second level selected gets a title box of its own: here T-2, given a title of two lines. */
	@Test
	public void eachSelectedLevelGetsItsTitleBox() {
		openAfterT1("tute");
		level("T-2").title = "Tutorial 2: Upgrades, and every other thing that a node can carry into the fight";
		LevelInfoOverlay info = (LevelInfoOverlay) Hidden.field(ui, "levelInfo");
		tap(level("T-1"));
		screen.pump.run(3000);
		int oneLine = info.titleBounds.height();
		// Cancel, at the bottom left, zooms back out
		screen.tap(screen.view.getWidth() * 0.145f, screen.view.getHeight() * 0.88f);
		screen.pump.run(3000);
		tap(level("T-2"));
		screen.pump.run(3000);
		assertSame(level("T-2"), Hidden.field(info, "level"));
		assertTrue(info.titleBounds.height() + " after " + oneLine, info.titleBounds.height() > oneLine * 1.4f);
	}

	/**
	 * A tap on another level while one is selected selects that one, and its Go plays it; a tap on
	 * a locked one selects nothing.
	 */
	@Test
	public void tapOnAnotherLevelSelectsIt() {
		openAfterT1("tute");
		tap(level("T-1"));
		tap(level("T-3"));
		assertNull(Hidden.field(ui, "selectedLevel"));
		screen.pump.run(3000);
		// the zoom out button, at the bottom left
		screen.tap(screen.view.getWidth() * 0.09f, screen.view.getHeight() * 0.88f);
		screen.pump.run(3000);
		tap(level("T-1"));
		tap(level("T-2"));
		assertEquals(InputState.LEVEL_SELECTED, input().getInputState());
		screen.pump.run(3000);
		tapGo("T-2");
	}

	/** A buffer sized by the constants for one 2x gradient line holds one. */
	@Test
	public void doubleGradientLineFitsItsSize() {
		ColouredTrianglesVBO vbo = new ColouredTrianglesVBO();
		vbo.initialiseArrays(ColouredTrianglesVBO.VERTEX_FLOATS_PER_2xGRADIENT_LINE, ColouredTrianglesVBO.INDEX_SHORTS_PER_2xGRADIENT_LINE);
		vbo.addDoubleSymetricallyGradientedLine(new Vector2D(0, 0), new Vector2D(100, 0), CampaignOverlay.WON_LINE_INNER,
				CampaignOverlay.WON_LINE_OUTER, CampaignOverlay.INVISIBLE, 10, 2, 0.3f);
		assertEquals(vbo.vertices.length, vbo.vertexFloatValueCount);
	}

	/** Opens the map as after winning T-1, with no intro dialog and T-2 available. */
	void openAfterT1(String file) {
		Profile.instance(RuntimeEnvironment.getApplication()).addCompletedLevel("T-", "T-1", RuntimeEnvironment.getApplication());
		open(file);
		screen.pump.run(2500);
	}

	void open(String file) {
		Intent intent = new Intent().putExtra("Campaign_name", file);
		controller = Robolectric.buildActivity(CampaignActivity.class, intent).setup();
		screen = new MapScreens(controller.get());
		Object thread = Hidden.field(controller.get(), "thread");
		campaign = (Campaign) Hidden.field(thread, "currCampaign");
		cam = (CampaignCamera) Hidden.field(thread, "cam");
		ui = (CampaignOverlay) Hidden.field(thread, "ui");
	}

	Connectable level(String id) {
		return campaign.campaignItems.get(id);
	}

	static CampaignInputHandler input() {
		return CampaignInputHandler.instance();
	}

	/** Where the camera puts a level on the screen (the tutorial's levels have parallax 1). */
	Vector2D onScreen(Connectable level) {
		return cam.worldToScreen(level.pos);
	}

	void tap(Connectable level) {
		Vector2D at = onScreen(level);
		screen.tap(at.x, at.y);
	}

	/** Go in the level's info, at the bottom right, plays it in the game screen. */
	void tapGo(String id) {
		int w = screen.view.getWidth(), h = screen.view.getHeight();
		screen.tap(w * 0.855f, h * 0.88f);
		screen.pump.frames(2);
		Intent started = shadowOf(controller.get()).getNextStartedActivity();
		assertNotNull("Go on " + id + " started nothing", started);
		assertEquals(GameActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(id, LevelFactory.instance().getLevel().id);
	}
}
