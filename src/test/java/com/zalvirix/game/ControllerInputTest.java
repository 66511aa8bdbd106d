package com.zalvirix.game;

import static com.zalvirix.testing.Hidden.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.zalvirix.ActivityBaseClasses.BaseInputHandler.InputState;
import com.zalvirix.game.gameObjects.Node;
import com.zalvirix.game.gameObjects.Team;
import com.zalvirix.host.FramePump;
import com.zalvirix.util.LevelFactory;
import com.zalvirix.util.SettingSingleton;


import org.junit.After;
import com.zalvirix.testing.NewProcess;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The console build (SettingSingleton.buildType 1): a gamepad's keys and sticks drive the game
 * screen, sent through the window as the device sends them.
 */
@RunWith(RobolectricTestRunner.class)
public class ControllerInputTest {

	Activity activity;
	FramePump pump;
	Team player;
	Node home, other, enemy;

	@Before
	public void load() throws Exception {
		NewProcess.start();
		GameFlowTest.xmlLevel("level_plain.xml");
		SettingSingleton.instance().buildType = 1;
	}

	void launch() {
		activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		pump = FramePump.start(activity);
		pump.frames(2);
		player = LevelFactory.instance().getLevel().getPlayerTeam();
		home = player.getNodes().get(0);
		other = player.getNodes().get(1);
		enemy = LevelFactory.instance().getLevel().getAIs().get(0).getTeam().getNodes().get(0);
	}

	@After
	public void standardBuild() {
		SettingSingleton.instance().buildType = 0;
	}

	void button(int keyCode) {
		View decor = activity.getWindow().getDecorView();
		long t = SystemClock.uptimeMillis();
		decor.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, keyCode, 0, 0, 1, 0, 0, InputDevice.SOURCE_GAMEPAD));
		decor.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_UP, keyCode, 0, 0, 1, 0, 0, InputDevice.SOURCE_GAMEPAD));
		pump.frames(1);
	}

	void sticks(float lx, float ly, float rx, float ry) {
		MotionEvent.PointerProperties[] props = { new MotionEvent.PointerProperties() };
		MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords() };
		coords[0].setAxisValue(MotionEvent.AXIS_X, lx);
		coords[0].setAxisValue(MotionEvent.AXIS_Y, ly);
		coords[0].setAxisValue(MotionEvent.AXIS_Z, rx);
		coords[0].setAxisValue(MotionEvent.AXIS_RZ, ry);
		long t = SystemClock.uptimeMillis();
		activity.getWindow().getDecorView().dispatchGenericMotionEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 1,
				props, coords, 0, 0, 1, 1, 1, 0, InputDevice.SOURCE_JOYSTICK, 0));
	}

	Camera camera() throws Exception {
		return (Camera) field(field(activity, "thread"), "cam");
	}

	@Test
	public void gamepadSelectsSendsSharesZoomsAndPans() throws Exception {
		launch();
		GameInputHandler input = GameInputHandler.instance();
		// the reticule starts on the home node
		button(KeyEvent.KEYCODE_BUTTON_A);
		assertTrue(home.isSelected());

		// left stick full right for 150 units (350 a second) puts the reticule on the enemy
		sticks(1, 0, 0, 0);
		pump.frames(27);
		sticks(0, 0, 0, 0);
		pump.frames(1);
		assertSame(enemy, input.targetNode);
		button(KeyEvent.KEYCODE_BUTTON_X);
		assertEquals(1, player.getSquads().size());
		assertFalse(home.isSelected());

		button(KeyEvent.KEYCODE_BUTTON_THUMBL);
		assertTrue(home.isSelected() && other.isSelected());
		assertEquals(InputState.SWIPING_FRIENDLY_NODES, input.getInputState());
		button(KeyEvent.KEYCODE_BUTTON_B);
		assertFalse(home.isSelected() || other.isSelected());
		assertEquals(InputState.IDLE, input.getInputState());

		button(KeyEvent.KEYCODE_BUTTON_R2);
		assertEquals(0.6f, player.getPercentage(), 0.001f);
		button(KeyEvent.KEYCODE_BUTTON_L2);
		assertEquals(0.5f, player.getPercentage(), 0.001f);

		Camera cam = camera();
		button(KeyEvent.KEYCODE_BUTTON_THUMBR);
		pump.run(2000);
		assertEquals(cam.minZoom * 2, cam.zoom, 0.01f);

		float x = cam.translation.x;
		sticks(0, 0, 1, 0);
		pump.run(500);
		sticks(0, 0, 0, 0);
		assertTrue(cam.translation.x < x - 20);
	}

	@Test
	public void yOpensTheUpgradeMenuAndTheDPadBuildsInIt() {
		launch();
		int troops = home.getPopulation();
		button(KeyEvent.KEYCODE_BUTTON_Y);
		assertEquals(InputState.UPGRADE_MENU_DISPLAYED, GameInputHandler.instance().getInputState());
		// left: the add menu, then its first entry, a shipyard
		button(KeyEvent.KEYCODE_DPAD_LEFT);
		button(KeyEvent.KEYCODE_DPAD_LEFT);
		assertNotNull(home.getUpgradeToAdd());
		assertEquals(troops - Node.UPGRADE_COST, home.getPopulation());
		assertEquals(InputState.IDLE, GameInputHandler.instance().getInputState());
	}

	@Test
	public void buttonsWorkOnALevelWithoutUpgrades() {
		// as a tutorial level has it: no building, no removing, so no upgrade menu
		LevelFactory.instance().getLevel().buildingEnabled = false;
		LevelFactory.instance().getLevel().destructionEnabled = false;
		launch();
		button(KeyEvent.KEYCODE_BUTTON_A);
		assertTrue(home.isSelected());
		button(KeyEvent.KEYCODE_BUTTON_B);
		assertFalse(home.isSelected());
	}
}
