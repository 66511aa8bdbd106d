package com.zalvirix.campaign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.zalvirix.game.Camera;
import com.zalvirix.game.GameActivity;
import com.zalvirix.game.gameObjects.Level;
import com.zalvirix.game.gameObjects.Node;
import com.zalvirix.host.FramePump;
import com.zalvirix.menu.campaignmenu.CampaignIcon;
import com.zalvirix.menu.campaignmenu.CampaignMenuActivity;
import com.zalvirix.menu.campaignmenu.StarMapThread;
import com.zalvirix.testing.Hidden;
import com.zalvirix.testing.MapScreens;
import com.zalvirix.util.LevelFactory;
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
 * Progress through the tutorial campaign as a player makes it: levels played from the campaign map
 * in GameActivity and back, and the portal at its end.
 */
@RunWith(RobolectricTestRunner.class)
public class CampaignProgressTest {

	private Context app;
	private ActivityController<CampaignActivity> map;
	private MapScreens mapScreen;
	private Campaign campaign;

	@Before
	public void reset() throws Exception {
		NewProcess.start();
		app = RuntimeEnvironment.getApplication();
	}

	private void openTutorialMap(String... completed) {
		for (String level : completed) {
			Profile.instance(app).addCompletedLevel("T-", level, app);
		}
		map = Robolectric.buildActivity(CampaignActivity.class,
				new Intent(app, CampaignActivity.class).putExtra("Campaign_name", "tute")).setup();
		mapScreen = new MapScreens(map.get());
		campaign = (Campaign) Hidden.field(Hidden.field(map.get(), "thread"), "currCampaign");
		// the map fades in before it takes touches
		mapScreen.pump.run(2500);
	}

	/** A tap on the item, time for the camera to centre on it, and a tap on Go. */
	private void selectAndGo(String id) {
		Connectable item = campaign.campaignItems.get(id);
		mapScreen.tap(item.screenPos.x, item.screenPos.y);
		mapScreen.pump.run(1500);
		int w = app.getResources().getDisplayMetrics().widthPixels;
		int h = app.getResources().getDisplayMetrics().heightPixels;
		mapScreen.tap(w * 0.85f, h * 0.88f);
	}

	/**
	 * Plays T-4 from the map: through its intro dialog, then a win by a swipe from the player's
	 * node to the objective, or a loss; then the end dialog's exit and back to the map.
	 */
	private void playT4(boolean win) {
		selectAndGo("T-4");
		Intent started = shadowOf(map.get()).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), started.getComponent().getClassName());
		map.pause();
		ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class, started).setup();
		MapScreens gameScreen = new MapScreens(game.get());
		int w = app.getResources().getDisplayMetrics().widthPixels;
		int h = app.getResources().getDisplayMetrics().heightPixels;
		// three screens: a tap shows a screen's whole text, the next tap moves on
		for (int i = 0; i < 6; i++) {
			gameScreen.tap(w / 2, h / 2);
		}
		Level level = LevelFactory.instance().getLevel();
		if (win) {
			Camera cam = (Camera) Hidden.field(Hidden.field(game.get(), "thread"), "cam");
			Node home = level.getPlayerTeam().getNodes().get(0);
			Node objective = null;
			for (Node n : level.getAllNodes()) {
				if (n.isObjective()) {
					objective = n;
				}
			}
			gameScreen.swipe(cam.worldToScreen(home.pos).x, cam.worldToScreen(home.pos).y,
					cam.worldToScreen(objective.pos).x, cam.worldToScreen(objective.pos).y);
			// the squad flies over and takes it: an ATTACK level is won then
			for (int i = 0; i < 20 && level.getLevelState() != Level.LevelState.WON; i++) {
				gameScreen.pump.run(1000);
			}
			assertEquals(Level.LevelState.WON, level.getLevelState());
		} else {
			// the state a defeat leaves the level in
			level.setLevelState(Level.LevelState.LOST);
		}
		// the end dialog opens; exit is its right button after a win and its left one after a loss
		gameScreen.pump.run(1500);
		float maxWidth = w * 2 / 3;
		gameScreen.tap(w / 2 + (win ? 0.15f : -0.15f) * maxWidth, h / 2 + 0.3f * 0.4f * maxWidth);
		assertTrue(game.get().isFinishing());
		map.resume();
		mapScreen.pump.run(2500);
	}

	@Test
	public void winningRecordsTheLevelAndLosingRecordsNothing() {
		openTutorialMap("T-1", "T-2", "T-3");
		playT4(false);
		assertFalse(Profile.instance(app).hasCompletedLevel("T-", "T-4"));
		assertEquals(Connectable.ItemStatus.AVAILABLE, campaign.campaignItems.get("T-4").getStatus());
		assertEquals(Connectable.ItemStatus.LOCKED, campaign.campaignItems.get("T-Portal").getStatus());

		playT4(true);
		// under the campaign's code, where the menu's quickplay button looks for the tutorial's end
		assertTrue(Profile.instance(app).hasCompletedLevel("T-", "T-4"));
		assertEquals(Connectable.ItemStatus.COMPLETE, campaign.campaignItems.get("T-4").getStatus());
		assertEquals(Connectable.ItemStatus.AVAILABLE, campaign.campaignItems.get("T-Portal").getStatus());
	}

	@Test
	public void thePortalPlaysItsOutroRecordsItselfAndOpensTheStarMapOnItsCampaign() {
		openTutorialMap("T-1", "T-2", "T-3", "T-4");
		assertEquals(Connectable.ItemStatus.AVAILABLE, campaign.campaignItems.get("T-Portal").getStatus());
		selectAndGo("T-Portal");
		// its outro dialog has one screen: a tap shows all its text, the next closes it
		assertNull(shadowOf(map.get()).getNextStartedActivity());
		int w = app.getResources().getDisplayMetrics().widthPixels;
		int h = app.getResources().getDisplayMetrics().heightPixels;
		mapScreen.tap(w / 2, h / 2);
		assertFalse(Profile.instance(app).hasCompletedLevel("portals", "T-Portal"));
		mapScreen.tap(w / 2, h / 2);

		// recorded where the menu's Campaign button looks before it opens the star map
		assertTrue(Profile.instance(app).hasCompletedLevel("portals", "T-Portal"));
		Intent starMap = shadowOf(map.get()).getNextStartedActivity();
		assertEquals(CampaignMenuActivity.class.getName(), starMap.getComponent().getClassName());
		assertTrue(map.get().isFinishing());

		CampaignMenuActivity menu = Robolectric.buildActivity(CampaignMenuActivity.class, starMap).setup().get();
		FramePump.start(menu).run(3000);
		StarMapThread thread = (StarMapThread) Hidden.field(menu, "thread");
		assertEquals("campaign1", thread.getCampaignFilename());
		assertTrue(((CampaignIcon) Hidden.field(thread, "currCampaign")).isUnlocked);
	}
}
