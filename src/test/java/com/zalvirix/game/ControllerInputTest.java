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
import com.zalvirix.game.gameObjects.upgrades.Upgrade.UpgradeType;
import com.zalvirix.game.uiElements.OuyaRadialMenu;
import com.zalvirix.game.uiElements.RadialMenu;
import com.zalvirix.host.FramePump;
import com.zalvirix.util.LevelFactory;
import com.zalvirix.util.SettingSingleton;

import java.util.ArrayList;

import org.junit.After;
import com.zalvirix.testing.Finger;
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
		key(KeyEvent.ACTION_DOWN, keyCode);
		key(KeyEvent.ACTION_UP, keyCode);
		pump.frames(1);
	}

	/** One key event, with no frame after it. */
	void key(int action, int keyCode) {
		long t = SystemClock.uptimeMillis();
		activity.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(t, t, action, keyCode, 0, 0, 1, 0, 0, InputDevice.SOURCE_GAMEPAD));
	}

	OuyaRadialMenu menu() {
		return (OuyaRadialMenu) field(field(field(activity, "thread"), "ui"), "menu");
	}

	@SuppressWarnings("unchecked")
	RadialMenu.RadialMenuButton drawnButton(int i) {
		return ((ArrayList<RadialMenu.RadialMenuButton>) field(menu(), "radialMenuButtons")).get(i);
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
	public void holdingASweepsOwnNodesAndAKeyLeavesTheEndDialogUp() {
		launch();
		GameInputHandler input = GameInputHandler.instance();
		// A held on the home node; the reticule slides onto the other own node and selects it too
		key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A);
		sticks(-1, 0, 0, 0);
		pump.frames(27);
		sticks(0, 0, 0, 0);
		pump.frames(1);
		assertTrue(home.isSelected() && other.isSelected());
		key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A);
		assertEquals(InputState.IDLE, input.getInputState());

		// R2 held while B is pressed; the player takes the last enemy node, and R2 released under
		// the end dialog keeps it there
		key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_R2);
		button(KeyEvent.KEYCODE_BUTTON_B);
		enemy.setTeam(player);
		pump.frames(2);
		assertEquals(InputState.DIALOG, input.getInputState());
		key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_R2);
		assertEquals(InputState.DIALOG, input.getInputState());
	}

	@Test
	public void menuButtonsAreTakenWhereTheyAreDrawn() {
		launch();
		// a hacking transmitter, then a turret, on the home node
		for (UpgradeType type : new UpgradeType[] { UpgradeType.HACKING, UpgradeType.TURRET }) {
			home.addUpgrade(type, false);
			home.getUpgradeToAdd().cancelBuildTimer();
			pump.frames(1);
		}
		// the remove menu's one button, for the turret, is pressed toward where it is drawn
		button(KeyEvent.KEYCODE_BUTTON_Y);
		button(KeyEvent.KEYCODE_DPAD_RIGHT);
		RadialMenu.RadialMenuButton remove = drawnButton(0);
		float dx = remove.pos.x - remove.parentScreenPos.x, dy = remove.pos.y - remove.parentScreenPos.y;
		int toward = Math.abs(dx) > Math.abs(dy) ? (dx < 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT)
				: (dy < 0 ? KeyEvent.KEYCODE_DPAD_UP : KeyEvent.KEYCODE_DPAD_DOWN);
		key(KeyEvent.ACTION_DOWN, toward);
		key(KeyEvent.ACTION_UP, toward);
		// Y at once, before a frame, opens the menu again
		key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_Y);
		key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_Y);
		pump.frames(2);
		assertEquals(1, home.getActiveUpgrades().size());
		assertEquals(UpgradeType.HACKING, home.getActiveUpgrades().get(0).type);
		assertSame(home, menu().upgradeNode);

		// a touch just above the left button, to add, takes it
		RadialMenu.RadialMenuButton add = drawnButton(0);
		Finger.tap((View) field(activity, "glsv"), pump, add.pos.x, add.pos.y - 6);
		assertEquals(RadialMenu.MenuState.BUILD_MENU, menu().menuState);
		// B closes the menu, and Y opens it again
		button(KeyEvent.KEYCODE_BUTTON_B);
		assertEquals(RadialMenu.MenuState.NO_MENU, menu().menuState);
		button(KeyEvent.KEYCODE_BUTTON_Y);
		assertEquals(RadialMenu.MenuState.BASE_MENU, menu().menuState);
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
