/*
 * Drives GameActivity under Robolectric through its pause, lifecycle, end-of-game and intro-dialog
 * flows, checking the level state and the shared input handler's state after each key or tap. Each
 * test first builds the level singleton, either a random quickplay level or one copied from a test
 * resource into the app's files directory and loaded from there. It then launches the activity and
 * hands it to a FramePump, which advances the game by frames or by milliseconds. Touches go
 * through Finger.tap on the content view's first child. Private fields such as the game thread's
 * camera and menu are read by reflection through Hidden.field.
 */
package com.zalvirix.game;

import static com.zalvirix.testing.Hidden.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zalvirix.ActivityBaseClasses.BaseInputHandler.InputState;
import com.zalvirix.game.UI_Animation.Animation;
import com.zalvirix.game.UI_Animation.AnimationState;
import com.zalvirix.game.UI_Animation.AnimationState.AnimType;
import com.zalvirix.game.dialog.InfoDialog;
import com.zalvirix.game.gameObjects.Level;
import com.zalvirix.game.gameObjects.Level.LevelState;
import com.zalvirix.game.gameObjects.Node;
import com.zalvirix.game.uiElements.RadialMenu;
import com.zalvirix.graphics.Colour;
import com.zalvirix.graphics.textureManagement.CampaignTextureManager;
import com.zalvirix.host.FramePump;
import com.zalvirix.util.LevelFactory;
import com.zalvirix.util.LevelParams;
import com.zalvirix.util.Profile;
import com.zalvirix.util.SettingSingleton;
import com.zalvirix.util.TeamParams;
import com.zalvirix.util.Vector2D;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import com.zalvirix.testing.NewProcess;
import com.zalvirix.testing.Finger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.simpleframework.xml.core.Persister;

/**
 * The game screen's pause, end and intro flows, its node menu and hint animations, through
 * GameActivity and the frame pump.
 */
@RunWith(RobolectricTestRunner.class)
public class GameFlowTest {

	/**
	 * Kept after launch so lifecycle steps such as focus loss, pause and resume can be driven
	 * later; only leavingTheScreenLeavesTheGamePaused uses it.
	 */
	ActivityController<GameActivity> controller;
	Activity activity;
	FramePump pump;
	/**
	 * Screen size in pixels from the display metrics; the tap helpers place bar and dialog buttons
	 * as fractions of these.
	 */
	int width, height;

	@Before
	public void reset() throws Exception {
		// Runs first in every test, before any level or setting is made.
		NewProcess.start();
		DisplayMetrics dm = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
		width = dm.widthPixels;
		height = dm.heightPixels;
		// Copied into the settings so the size the game is given matches the size the tap
		// positions below are computed from.
		SettingSingleton.instance().screenWidth = width;
		SettingSingleton.instance().screenHeight = height;
	}

	/** A quickplay level as QuickplayActivity.generateLevel makes it: the player against one AI. */
	static void quickplayLevel() {
		// Four team slots with only the player and one AI filled; the other two entries stay null.
		TeamParams[] teams = new TeamParams[4];
		teams[0] = new TeamParams(new Colour(Colour.ColourName.ZALVIRIX_GREEN), "PLAYER", 1, 30, 2, 0);
		teams[1] = new TeamParams(new Colour(Colour.ColourName.ORANGE), "AI", 2, 20, 1, 0);
		LevelFactory.instance().createRandomLevel(new LevelParams(60, 30, teams, false, true, false),
				RuntimeEnvironment.getApplication());
	}

	/** A level read from an XML file, as the campaign screen reads one once its textures are made. */
	static void xmlLevel(String name) throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		// Made only for what its constructor does, so the campaign textures exist before the level
		// loads; the instance is dropped.
		new CampaignTextureManager(c);
		File file = new File(c.getFilesDir(), name);
		// The level is a classpath resource beside this class; it is copied to a real file because
		// loadLevel is given a File.
		InputStream in = GameFlowTest.class.getResourceAsStream(name);
		FileOutputStream out = new FileOutputStream(file);
		byte[] buf = new byte[4096];
		// Copies in 4096-byte chunks until read returns -1 at the end of the stream.
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		out.close();
		in.close();
		LevelFactory.instance().loadLevel(c, file);
	}

	void launch() {
		// setup() takes the activity through create, start and resume and makes it visible, so its
		// views exist before the pump starts.
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		activity = controller.get();
		pump = FramePump.start(activity);
		// Two frames run before returning, so every test starts with the game already stepped.
		pump.frames(2);
	}

	Level level() {
		return LevelFactory.instance().getLevel();
	}

	InputState input() {
		return GameInputHandler.instance().getInputState();
	}

	void key(int keyCode) {
		View decor = activity.getWindow().getDecorView();
		long t = SystemClock.uptimeMillis();
		decor.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, keyCode, 0));
		// Down and up share one timestamp, so they read as a single press; one frame follows so
		// the key is acted on before the caller asserts.
		decor.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_UP, keyCode, 0));
		pump.frames(1);
	}

	void tap(float x, float y) {
		Finger.tap(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0), pump, x, y);
	}

	/**
	 * Taps the end-of-game dialog's left (at 0.35: restart on a victory, exit on a defeat) or right
	 * button (at 0.65: the reverse).
	 */
	void tapEndDialog(float at) {
		// The dialog is taken as two thirds of the screen wide, in integer division, and 0.4 of
		// that high, centred; the tap lands at fraction at across it and 0.8 of its height down.
		// On 480x800: w is 320 and h is 128, so at 0.65 the tap lands at x = 80 + 208 = 288 and y
		// = 336 + 102.4 = 438.4.
		float w = width * 2 / 3, h = w * 0.4f;
		tap(width / 2 - w / 2 + w * at, height / 2 - h / 2 + h * 0.8f);
	}

	@Test
	public void pauseDialogResumesMutesRestartsAndExits() {
		quickplayLevel();
		launch();
		Level first = level();
		// The pause bar is a quarter of the screen height tall, with square buttons of that size
		// counted from the left. Centres: exit at 0.5 bar, restart at 1.5, mute at 2.5; resume
		// sits half a bar in from the right edge.
		float bar = height * 0.25f;

		// Back pauses the level and hands input to the dialog.
		key(KeyEvent.KEYCODE_BACK);
		assertEquals(LevelState.PAUSED, first.getLevelState());
		assertEquals(InputState.DIALOG, input());

		// mute button, third from the left
		tap(bar * 2.5f, bar / 2);
		assertTrue(SettingSingleton.instance().muted);
		tap(bar * 2.5f, bar / 2);
		assertFalse(SettingSingleton.instance().muted);

		// resume button, at the right
		tap(width - bar / 2, bar / 2);
		assertEquals(LevelState.RUNNING, first.getLevelState());
		assertEquals(InputState.IDLE, input());

		// the options menu pauses too; restart, second from the left
		key(KeyEvent.KEYCODE_MENU);
		assertEquals(LevelState.PAUSED, first.getLevelState());
		tap(bar * 1.5f, bar / 2);
		// Restart puts a new Level in the factory, which is why the test holds the first one and
		// compares it with level().
		pump.frames(2);
		assertNotSame(first, level());
		assertEquals(LevelState.RUNNING, level().getLevelState());
		assertEquals(InputState.IDLE, input());
		assertFalse(activity.isFinishing());

		// exit, at the left
		key(KeyEvent.KEYCODE_BACK);
		tap(bar / 2, bar / 2);
		pump.frames(2);
		assertTrue(activity.isFinishing());
		// Reaches the activity's private handler; after the exit, no message with what 0 is still
		// queued.
		assertFalse("the exit is sent once", ((Handler) field(activity, "mHandler")).hasMessages(0));
	}

	@Test
	public void leavingTheScreenLeavesTheGamePaused() {
		quickplayLevel();
		launch();
		// home: the window loses its focus, then the activity pauses
		controller.windowFocusChanged(false).pause();
		assertEquals(LevelState.PAUSED, level().getLevelState());
		// Resuming and regaining focus does not unpause; after two frames the pause dialog still
		// holds input.
		controller.resume().windowFocusChanged(true);
		pump.frames(2);
		assertEquals(LevelState.PAUSED, level().getLevelState());
		assertEquals(InputState.DIALOG, input());
	}

	@Test
	public void aNodeMenuOpensAfterTheLastOneClosedOnANodeLost() throws Exception {
		xmlLevel("play_upgrades.xml");
		launch();
		// Two seconds let the camera settle before world positions are turned into screen taps.
		pump.run(2000);
		Level level = level();
		Node lost = level.getPlayerTeam().getNodes().get(1), next = level.getPlayerTeam().getNodes().get(2);
		// the enemy takes the node whose menu is open; a tap away, then one on another own node
		tapWorld(lost.pos);
		// The node changes owner directly, not by combat, while its menu is still open.
		lost.setTeam(level.getAIs().get(0).getTeam());
		pump.frames(2);
		// A tap on open ground, as upgradeMenu in GamePlayTest uses to close a menu, leaves input
		// idle.
		tapWorld(new Vector2D(700, 550));
		assertEquals(InputState.IDLE, input());
		tapWorld(next.pos);
		// Reached as thread.ui.menu by reflection; the menu must now belong to the second node and
		// show its base ring.
		RadialMenu menu = (RadialMenu) field(field(field(activity, "thread"), "ui"), "menu");
		assertSame(next, menu.upgradeNode);
		assertEquals(RadialMenu.MenuState.BASE_MENU, menu.menuState);
	}

	void tapWorld(Vector2D world) {
		// Converts through the camera as it is at the moment of the call, so the result follows
		// its current zoom and pan.
		Vector2D at = ((Camera) field(field(activity, "thread"), "cam")).worldToScreen(world);
		tap(at.x, at.y);
	}

	@Test
	public void aSilentIntroDialogAndAReinitialisedHintAnimationPlay() throws Exception {
		// a dialog as a level file gives it, with no sound set: its character fades in
		new CampaignTextureManager(RuntimeEnvironment.getApplication());
		// Simple XML's Persister builds the dialog from inline XML that has no sound element.
		InfoDialog dialog = new Persister().read(InfoDialog.class, "<IntroDialog><screens><screen><text>Hello</text>"
				+ "<imageName>commander</imageName><orientation>0</orientation></screen></screens></IntroDialog>");
		dialog.initialiseForScreen();
		// No assertion follows; the check is that initialising and one update with 1 throw
		// nothing.
		dialog.update(1);

		// a hint animation reinitialised after its states were added plays them
		Animation hint = new Animation(false, 0);
		hint.addState(new AnimationState(AnimType.STATIC, "arrow", 1, new Vector2D(0, 0), new Vector2D(0, 0), 10, 10));
		// loadInit runs after the state was added and is given null; half a unit into its one
		// state, the animation must still be alive.
		hint.loadInit(null);
		hint.update(0.5f);
		assertFalse(hint.isDead());
	}

	@Test
	public void victoryExitRecordsACampaignLevel() throws Exception {
		xmlLevel("level_plain.xml");
		// the player captures the AI's last node
		Level level = level();
		// The nodes are copied first, so the loop does not walk a list that setTeam may change.
		for (Node n : new ArrayList<Node>(level.getAIs().get(0).getTeam().getNodes()))
			n.setTeam(level.getPlayerTeam());
		launch();
		// Capturing before launch means the level is already won when the first frames run.
		assertEquals(LevelState.WON, level.getLevelState());
		assertEquals(InputState.DIALOG, input());

		// Two seconds pass before the tap, so the dialog is shown when the tap arrives.
		pump.run(2000);
		tapEndDialog(0.65f);
		assertTrue(activity.isFinishing());
		// On a victory the right button exits, and a campaign level loaded from XML is then
		// recorded in the profile.
		assertTrue(Profile.instance(activity).hasCompletedLevel("F-", "F-1"));
	}

	@Test
	public void quickplayVictoryIsNotRecordedAndBackLeavesADefeat() {
		quickplayLevel();
		Level first = level();
		for (Node n : new ArrayList<Node>(first.getAIs().get(0).getTeam().getNodes()))
			n.setTeam(first.getPlayerTeam());
		launch();
		assertEquals(LevelState.WON, first.getLevelState());

		pump.run(2000);
		// On a victory 0.35 is restart, which puts a new level in the factory.
		tapEndDialog(0.35f);
		pump.frames(2);
		Level second = level();
		assertNotSame(first, second);
		assertEquals(LevelState.RUNNING, second.getLevelState());
		// A quickplay win adds no completed level; the cursor is closed once it has been counted.
		Cursor completed = Profile.instance(activity).getCompletedLevels();
		assertEquals(0, completed.getCount());
		completed.close();

		// Removes every player node through a copy of the list, so the level is lost within the
		// next frames.
		for (Node n : new ArrayList<Node>(second.getPlayerTeam().getNodes()))
			second.getPlayerTeam().removeNode(n);
		pump.frames(2);
		assertEquals(LevelState.LOST, second.getLevelState());
		assertEquals(InputState.DIALOG, input());
		// Back on the defeat dialog leaves the activity.
		key(KeyEvent.KEYCODE_BACK);
		pump.frames(2);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void introDialogStepsThroughItsScreensThenPlayStarts() throws Exception {
		xmlLevel("level_intro.xml");
		launch();
		Node home = level().getPlayerTeam().getNodes().get(0);
		int troops = home.getPopulation();
		// With the intro dialog up for three seconds, the home node's troops stay where they were.
		pump.run(3000);
		assertEquals(InputState.DIALOG, input());
		assertEquals(troops, home.getPopulation());

		// the first screen is written out by now: a tap moves on; on the second a tap shows it
		// whole and the next closes the dialog
		tap(width / 2, height - 10);
		assertEquals(InputState.DIALOG, input());
		tap(width / 2, height - 10);
		assertEquals(InputState.DIALOG, input());
		tap(width / 2, height - 10);
		assertEquals(InputState.IDLE, input());
		assertEquals(LevelState.RUNNING, level().getLevelState());
		// Once the dialog closes and the level runs, three seconds are enough for the home node to
		// grow.
		pump.run(3000);
		assertTrue(home.getPopulation() > troops);
	}
}
