/*
 * Tests drive the settings screen under Robolectric as a user reaches it: each test starts a new
 * process, lets the main menu's intro play under a frame pump, taps its Settings button with a
 * finger, then clicks preference rows, alert buttons and view buttons. The shared fields hold
 * whichever menu and settings screens are current, so the helpers need an order: openMenu before
 * any menu touch, openSettingsFromMenu before click or a settings button. Results are read from
 * SettingSingleton, shared preferences, Profile, started intents and shadow SoundPools, covering
 * mute, the dev password, debug overlays, profile reset, the about dialog and outgoing links.
 */
package com.zalvirix.menu;

import static com.zalvirix.testing.Hidden.field;
import static com.zalvirix.testing.Hidden.musicPlaying;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;


import com.zalvirix.testing.NewProcess;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import com.zalvirix.ActivityBaseClasses.BaseInputHandler.InputState;
import com.zalvirix.R;
import com.zalvirix.campaign.Campaign;
import com.zalvirix.campaign.CampaignActivity;
import com.zalvirix.campaign.CampaignInputHandler;
import com.zalvirix.campaign.Connectable;
import com.zalvirix.game.GameActivity;
import com.zalvirix.game.gameObjects.Level;
import com.zalvirix.game.gameObjects.particle.Explosion;
import com.zalvirix.graphics.Colour;
import com.zalvirix.host.FramePump;
import com.zalvirix.menu.mainmenu.MenuActivity;
import com.zalvirix.sound.GameSFX;
import com.zalvirix.util.LevelFactory;
import com.zalvirix.util.LevelParams;
import com.zalvirix.util.Profile;
import com.zalvirix.util.SettingSingleton;
import com.zalvirix.util.TeamParams;
import com.zalvirix.util.Vector2D;
import com.zalvirix.testing.Finger;

/**
 * The settings screen, each job started from the main menu's Settings button.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	/**
	 * Set by openMenu and kept for the whole test, so later taps and resumes act on the same menu.
	 */
	private ActivityController<MenuActivity> menu;
	private FramePump menuPump;
	/**
	 * Replaced by each openSettingsFromMenu; backToMenu destroys the current one.
	 */
	private ActivityController<SettingsActivity> settingsController;
	private SettingsActivity settings;

	@Before
	public void setUp() throws Exception {
		// A fresh process: no settings, profile or music left from another test.
		NewProcess.start();
	}

	@Test
	public void muteSilencesMusicAndEffectsAndSurvivesARestart() throws Exception {
		openSettings();
		// The menu's music and button sound are playing before mute, so their absence later comes
		// from the setting.
		assertTrue(musicPlaying(0));
		assertTrue(shadowOf(menuSounds()).wasResourcePlayed(R.raw.button_press));

		click("mute");
		assertTrue(SettingSingleton.instance().muted);
		assertFalse(musicPlaying(0));
		// A fresh level's explosion plays none of the five explosion sounds while muted.
		assertFalse(exploded(addExplosion()));
		// Back on the menu, its Settings button makes no sound.
		backToMenu();
		shadowOf(menuSounds()).clearPlayed();
		// The menu keeps running under mute, so its own sound pool must fall silent too, not only
		// the settings screen.
		openSettingsFromMenu();
		assertFalse(shadowOf(menuSounds()).wasResourcePlayed(R.raw.button_press));

		click("mute");
		assertTrue(musicPlaying(0));
		assertTrue(exploded(addExplosion()));
		// Muted again, so the restart below has a stored true to read back.
		click("mute");

		// The app is closed and its process ends; the next launch reads the stored setting.
		settingsController.pause().stop().destroy();
		menu.stop().destroy();
		NewProcess.start();
		Robolectric.buildActivity(MenuActivity.class).setup();
		assertTrue(SettingSingleton.instance().muted);
		assertFalse(musicPlaying(0));
	}

	@Test
	public void rightPasswordShowsTheDevSettings() {
		openSettings();
		assertFalse(shown("debug"));

		click("advancedSettings");
		answerPassword("a", DialogInterface.BUTTON_POSITIVE);

		assertTrue(SettingSingleton.instance().advancedSettings);
		assertTrue(shown("debug") && shown("trace") && shown("unlock_all"));
	}

	@Test
	public void wrongPasswordOrCancelHidesTheDevSettings() {
		openSettings();
		click("advancedSettings");
		answerPassword("b", DialogInterface.BUTTON_POSITIVE);
		assertFalse(SettingSingleton.instance().advancedSettings);
		// The default is true, so this passes only if false was really written, not merely left
		// unset.
		assertFalse(settings.getSharedPreferences("NodeTaker", 0).getBoolean("advancedSettings", true));
		assertFalse(shown("debug"));

		click("advancedSettings");
		answerPassword("a", DialogInterface.BUTTON_NEGATIVE);
		assertFalse(SettingSingleton.instance().advancedSettings);
		assertFalse(shown("debug"));
	}

	@Test
	public void passwordIsAskedOnceAfterTheCampaignWasVisited() {
		openMenu();
		ActivityController<CampaignActivity> campaign = openCampaign();
		campaign.get().onBackPressed();
		campaign.pause();
		menu.resume();
		campaign.stop().destroy();
		openSettingsFromMenu();

		// Counting dialogs before the click shows that exactly one appears, the password question,
		// after the campaign visit.
		int dialogs = ShadowDialog.getShownDialogs().size();
		click("advancedSettings");
		assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void devSettingsReachTheCampaignAndTheGame() throws Exception {
		openSettings();
		click("advancedSettings");
		answerPassword("a", DialogInterface.BUTTON_POSITIVE);
		click("debug");
		click("unlock_all");
		backToMenu();

		CampaignActivity campaign = openCampaign().get();
		FramePump pump = FramePump.start(campaign);
		// The overlay is drawn every frame and its text rebuilt on the 51st: 60 frames leave the
		// count at 9.
		pump.frames(60);
		assertEquals(9, field(field(campaign, "thread"), "countSinceLastDebugUpdate"));

		// After the fade, two taps a screen read the intro dialog; then the locked level T-2 is
		// tapped and played.
		View map = contentOf(campaign);
		float w = SettingSingleton.instance().screenWidth, h = SettingSingleton.instance().screenHeight;
		// 1100 ms of frames let the fade finish before any tap is taken.
		pump.run(1100);
		for (int i = 0; i < 4; i++) {
			Finger.tap(map, pump, w / 2, h / 2);
		}
		Connectable locked = ((Campaign) field(field(campaign, "thread"), "currCampaign")).campaignItems.get("T-2");
		assertEquals(Connectable.ItemStatus.LOCKED, locked.getStatus());
		// With unlock_all on, a tap on a locked level still selects it, as the next line checks.
		Finger.tap(map, pump, locked.screenPos.x, locked.screenPos.y);
		assertEquals(InputState.LEVEL_SELECTED, CampaignInputHandler.instance().getInputState());
		// The tap at 85% width and 88% height must start the game, as the started intent and level
		// name then confirm.
		Finger.tap(map, pump, w * 0.85f, h * 0.88f);

		Intent play = shadowOf(campaign).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("T-2", LevelFactory.instance().getLevel().getName());
		GameActivity game = Robolectric.buildActivity(GameActivity.class, play).setup().get();
		FramePump.start(game).frames(60);
		// The same count of 9 in the game shows the debug setting reaches its thread too.
		assertEquals(9, field(field(game, "thread"), "countSinceLastDebugUpdate"));
	}

	@Test
	public void resetAsksFirstAndYesClearsTheProfile() {
		openSettings();
		// A completed level gives the reset something to clear, and No must leave it.
		Profile.instance(settings).addCompletedLevel("T-", "T-1", settings);

		settings.findViewById(R.id.reset_button).performClick();
		clickLatestAlert(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(Profile.instance(settings).hasCompletedLevel("T-", "T-1"));

		settings.findViewById(R.id.reset_button).performClick();
		clickLatestAlert(DialogInterface.BUTTON_POSITIVE);
		assertFalse(Profile.instance(settings).hasCompletedLevel("T-", "T-1"));
	}

	@Test
	public void aboutOpensTheAboutDialogAndOkClosesIt() {
		openSettings();
		settings.findViewById(R.id.about_button).performClick();
		Dialog about = ShadowDialog.getLatestDialog();
		assertTrue(about.isShowing());

		about.findViewById(R.id.about_ok_button).performClick();
		assertFalse(about.isShowing());
	}

	@Test
	public void feedbackRateAndSocialButtonsOpenTheirPages() {
		openSettings();
		settings.findViewById(R.id.email_button).performClick();
		Intent chooser = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The mail intent is wrapped inside the chooser's extra, so its scheme and address are
		// read from there.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("mailto", mail.getScheme());
		assertEquals("contact@studio.example", mail.getData().getSchemeSpecificPart());

		assertEquals("market://details?id=com.zalvirix", pageOpenedBy(R.id.rate_button));
		assertEquals("https://social.example/studio-page", pageOpenedBy(R.id.facebook_button));
		assertEquals("https://community.example/studio-community", pageOpenedBy(R.id.g_plus_button));
		assertEquals("https://microblog.example/studio", pageOpenedBy(R.id.twitter_button));
	}

	/** The main menu plays its intro, then a finger presses its Settings button. */
	private void openSettings() {
		openMenu();
		openSettingsFromMenu();
	}

	/** The main menu, once its intro has played and it takes touches. */
	private void openMenu() {
		menu = Robolectric.buildActivity(MenuActivity.class).setup();
		menuPump = FramePump.start(menu.get());
		// 4600 ms of frames let the intro end; touches before that would not reach the Settings
		// button.
		menuPump.run(4600);
	}

	private void openSettingsFromMenu() {
		touchSettingsButton();
		Intent next = shadowOf(menu.get()).getNextStartedActivity();
		assertNotNull(next);
		// The menu is paused before the settings screen is set up, as Android orders a start of
		// another screen.
		menu.pause();
		settingsController = Robolectric.buildActivity(SettingsActivity.class, next).setup();
		settings = settingsController.get();
		// Work the new screen posts to the main looper runs before the test inspects it.
		idle();
	}

	private void touchSettingsButton() {
		float w = SettingSingleton.instance().screenWidth, h = SettingSingleton.instance().screenHeight;
		// The button sits at 90% of the width and 80% of the height plus 5% of the width; on an
		// 800 by 480 screen that is x 720, y 384 + 40 = 424.
		Finger.tap(menuView(), menuPump, w * 0.9f, h * 0.8f + w * 0.05f);
	}

	/** With no tutorial done, the menu's Campaign button opens the tutorial campaign. */
	private ActivityController<CampaignActivity> openCampaign() {
		float w = SettingSingleton.instance().screenWidth, h = SettingSingleton.instance().screenHeight;
		// The Campaign button: on an 800 by 480 screen, x 600 and y 168 + 40 = 208.
		Finger.tap(menuView(), menuPump, w * 0.75f, h * 0.35f + w * 0.05f);
		menu.pause();
		return Robolectric.buildActivity(CampaignActivity.class, shadowOf(menu.get()).getNextStartedActivity()).setup();
	}

	/** Back from the settings screen to the menu. */
	private void backToMenu() {
		// Settings pauses before the menu resumes, and stops only after, matching Android's order
		// on Back.
		settings.onBackPressed();
		settingsController.pause();
		menu.resume();
		settingsController.stop().destroy();
	}

	private View menuView() {
		return contentOf(menu.get());
	}

	private static View contentOf(Activity activity) {
		return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** Taps the preference's row in the settings list. */
	private void click(String key) {
		assertTrue(key + " is not on the screen", shown(key));
		// The row's list position is clicked; the view is null and the id 0.
		settings.getListView().performItemClick(null, row(key), 0);
		idle();
	}

	private boolean shown(String key) {
		return row(key) >= 0;
	}

	/**
	 * Only Preference items are matched by key; any other row is skipped. The result is -1 when no
	 * row has the key, which is how shown finds hidden dev settings.
	 */
	private int row(String key) {
		ListAdapter rows = settings.getListView().getAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			if (rows.getItem(i) instanceof Preference && key.equals(((Preference) rows.getItem(i)).getKey())) {
				return i;
			}
		}
		return -1;
	}

	private void answerPassword(String answer, int button) {
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(question.isShowing());
		((EditText) shadowOf(question).getView()).setText(answer);
		clickLatestAlert(button);
	}

	private void clickLatestAlert(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
	}

	private String pageOpenedBy(int button) {
		settings.findViewById(button).performClick();
		Intent page = shadowOf(settings).getNextStartedActivity();
		// Each social or rate button must open its page with a plain view intent, whose data
		// string is returned.
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		return page.getDataString();
	}

	/** A level is made and an explosion added to it, as a node's destruction does in game. */
	private SoundPool addExplosion() throws Exception {
		Level level = makeLevel();
		GameSFX sfx = new GameSFX(settings);
		level.setSFX(sfx);
		level.addParticle(new Explosion(new Vector2D(0, 0)));
		// The GameSFX's sound pool is returned so the shadow can tell which raw resources it
		// played.
		return (SoundPool) field(sfx, "sounds");
	}

	/** A quickplay level: the player against one AI, as the quickplay screen's defaults make it. */
	private Level makeLevel() {
		// Four team slots: the last two null, so only the player and one AI play.
		TeamParams[] teams = { new TeamParams(new Colour(Colour.ColourName.ZALVIRIX_GREEN), "PLAYER", 1, 15, 1, 0),
				new TeamParams(new Colour(Colour.ColourName.ORANGE), "AI", 1, 15, 1, 0), null, null };
		LevelFactory.instance().createRandomLevel(new LevelParams(50, 50, teams, false, true, false), settings);
		return LevelFactory.instance().getLevel();
	}

	private static boolean exploded(SoundPool sounds) {
		// Any of the five explosion sounds counts, since one is enough to show that sound was not
		// muted.
		for (int sound : new int[] { R.raw.explosion_1, R.raw.explosion_2, R.raw.explosion_3, R.raw.explosion_4, R.raw.explosion_5 }) {
			if (shadowOf(sounds).wasResourcePlayed(sound)) {
				return true;
			}
		}
		return false;
	}

	private SoundPool menuSounds() throws Exception {
		// The menu's sounds live in its thread's sfx object, reached through three private fields.
		return (SoundPool) field(field(field(menu.get(), "thread"), "sfx"), "sounds");
	}

	private static void idle() {
		// Runs every task queued on the main looper, so clicks and dialog answers finish before
		// the next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

}
