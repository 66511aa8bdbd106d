/*
 * Exercises the quickplay setup screen end to end: reaching it from the menu, regenerating the
 * level by tapping, sliding or switching AI teams, editing settings panels, the hint dialog,
 * starting a game and coming back. open builds the activity, starts a FramePump on it and runs two
 * frames. Every check of the level reads LevelFactory.instance(), the single place the screen
 * keeps the current level. assertPreviewDraws ties that level to the preview thread's vertex
 * buffers, so each change is shown to reach the drawing. Settings survive a full destroy and
 * reopen, which several tests use to prove they are persisted rather than held in views.
 */
package com.zalvirix.quickplay;

import static com.zalvirix.testing.Hidden.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Parcel;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.List;

import com.zalvirix.testing.NewProcess;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.zalvirix.R;
import com.zalvirix.campaign.NodeMetadata;
import com.zalvirix.game.AI.AI;
import com.zalvirix.game.GameActivity;
import com.zalvirix.game.gameObjects.Level;
import com.zalvirix.game.gameObjects.Node;
import com.zalvirix.game.gameObjects.Team;
import com.zalvirix.graphics.Colour;
import com.zalvirix.graphics.vbo.IndexedTexturedQuadVBO;
import com.zalvirix.host.FramePump;
import com.zalvirix.menu.mainmenu.MenuActivity;
import com.zalvirix.menu.viewmodels.TeamParams_ViewModel;
import com.zalvirix.quickplay.settings.PlayerTeamSettings_NoFragment;
import com.zalvirix.util.LevelFactory;
import com.zalvirix.util.LevelParams;
import com.zalvirix.util.TeamParams;
import com.zalvirix.testing.Finger;

/**
 * The quickplay setup screen's jobs, each through the preview's frame pump and the views a finger
 * presses. Landscape, as the manifest holds the screen: on the host's default portrait screen the
 * side buttons leave the sliders no width.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickplayActivityTest {

	/**
	 * Replaced by every call to open; the tests drive its lifecycle to leave and return to the
	 * screen.
	 */
	private ActivityController<QuickplayActivity> controller;
	private QuickplayActivity activity;
	private FramePump pump;

	/**
	 * Runs before each test, so LevelFactory.instance() and other process-wide state begin fresh,
	 * which the regeneration test also relies on mid-test.
	 */
	@Before
	public void resetStatics() throws Exception {
		NewProcess.start();
	}

	@Test
	public void menuQuickplayButtonOpensARandomLevelThatThePreviewDraws() {
		Activity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		FramePump menuPump = FramePump.start(menu);
		// 4600 ms of frames brings the menu far enough through its intro for the quickplay tap
		// below to act.
		menuPump.run(4600);
		int w = menu.getResources().getDisplayMetrics().widthPixels;
		int h = menu.getResources().getDisplayMetrics().heightPixels;
		// The tap goes to the content view at three quarters across, and at 0.6 of the height plus
		// a twentieth of the width down.
		Finger.tap(menu.getWindow().getDecorView().findViewById(android.R.id.content), menuPump, w * 0.75f, h * 0.6f + w * 0.05f);
		// A first visit offers the tutorial; "not the boss of me" goes on to quickplay.
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.not_boss_of_me), menuPump);
		Intent next = shadowOf(menu).getNextStartedActivity();
		assertEquals(QuickplayActivity.class.getName(), next.getComponent().getClassName());

		// Passing the menu's intent starts quickplay the way the menu does.
		open(next);
		Level level = LevelFactory.instance().getLevel();
		assertEquals(LevelFactory.QUICKPLAY_LEVEL_ID, level.getName());
		// The player and orange, the one AI enabled on a first visit, besides the neutrals.
		assertEquals(3, level.getTeams().size());
		assertPreviewDraws(level);
		// "Level preview..." has 15 glyphs besides its space.
		IndexedTexturedQuadVBO caption = (IndexedTexturedQuadVBO) field(thread(), "debugVBO");
		// Each glyph is one textured quad of INDEX_SHORT_VALUES_PER_TEX_QUAD index values, so the
		// caption's index count is 15 times that.
		assertEquals(15 * IndexedTexturedQuadVBO.INDEX_SHORT_VALUES_PER_TEX_QUAD, caption.indexValueCount);
	}

	@Test
	public void tapOnThePreviewMakesANewLevel() {
		// A null intent starts the screen without any extras.
		open(null);
		Level first = LevelFactory.instance().getLevel();
		tap(activity.findViewById(R.id.preview), pump);
		Level second = LevelFactory.instance().getLevel();
		// Identity, not equality: the tap must have built a new Level object.
		assertNotSame(first, second);
		assertPreviewDraws(second);
	}

	@Test
	public void slidersRebuildTheLevelAndComeBackOnTheNextVisit() {
		open(null);
		SeekBar size = (SeekBar) activity.findViewById(R.id.levelSizeSeeker);
		SeekBar density = (SeekBar) activity.findViewById(R.id.levelDensitySeeker);
		// A drag to the full track sets progress to 100, which makes a 1600 by 960 bounding box.
		drag(size, 1f);
		assertEquals(100, size.getProgress());
		assertEquals(1600f, LevelFactory.instance().getLevel().getBoundingBox().width(), 0f);
		assertEquals(960f, LevelFactory.instance().getLevel().getBoundingBox().height(), 0f);
		drag(density, 0f);
		int sparse = LevelFactory.instance().getLevel().getNeutrals().getNodes().size();
		drag(density, 1f);
		int dense = LevelFactory.instance().getLevel().getNeutrals().getNodes().size();
		// The message shows both counts if a denser setting fails to add neutrals.
		assertTrue(sparse + " neutrals, then " + dense, dense > sparse);
		assertPreviewDraws(LevelFactory.instance().getLevel());
		// A mid-track drag, recorded afterwards, since the exact progress depends on the slider's
		// pixel width.
		drag(size, 0.5f);
		int sizeKept = size.getProgress();
		tap(activity.findViewById(R.id.ai3_enable), pump);

		// A full teardown, so the reopened screen can only get its sliders and switches from what
		// was saved.
		controller.pause().stop().destroy();
		open(null);
		assertEquals(sizeKept, ((SeekBar) activity.findViewById(R.id.levelSizeSeeker)).getProgress());
		// Density comes back at 100 because the last density drag went to the full track.
		assertEquals(100, ((SeekBar) activity.findViewById(R.id.levelDensitySeeker)).getProgress());
		assertTrue(teamOf(LevelFactory.instance().getLevel(), Colour.ColourName.LIGHT_BLUE) != null);
		assertEquals(R.drawable.ai_toggle_switch_on, imageOf(R.id.ai3_enable));
	}

	@Test
	public void aiSwitchesAddAndRemoveTheirTeams() {
		open(null);
		// where the hints say: the switches on the right of the screen, level settings in the bottom left
		View column = activity.findViewById(R.id.right_column);
		// The right column lies wholly to the right of the main area, and the bottom row starts at
		// the left edge.
		assertTrue(column.getLeft() > 0 && column.getLeft() >= activity.findViewById(R.id.main_screen_area).getRight());
		assertEquals(0, activity.findViewById(R.id.bottom_row).getLeft());
		tap(activity.findViewById(R.id.ai2_enable), pump);
		// Orange is on at first, so switching purple on makes two AIs.
		assertEquals(2, LevelFactory.instance().getLevel().getAIs().size());
		assertNotNull(teamOf(LevelFactory.instance().getLevel(), Colour.ColourName.PURPLE));
		assertEquals(R.drawable.ai_toggle_switch_on, imageOf(R.id.ai2_enable));
		assertEquals(R.drawable.purple_settings_button, imageOf(R.id.ai2_advanced));

		tap(activity.findViewById(R.id.ai1_enable), pump);
		Level level = LevelFactory.instance().getLevel();
		// Switching orange off leaves purple as the only AI, and its settings button turns to the
		// disabled image.
		assertEquals(1, level.getAIs().size());
		assertEquals(null, teamOf(level, Colour.ColourName.ORANGE));
		assertEquals(R.drawable.ai_toggle_switch_off, imageOf(R.id.ai1_enable));
		assertEquals(R.drawable.settings_button_disabled, imageOf(R.id.ai1_advanced));
		assertPreviewDraws(level);

		// A disabled team's settings button does nothing.
		tap(activity.findViewById(R.id.ai1_advanced), pump);
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.settings_area).getVisibility());
		// The same Level object proves the disabled button also caused no regeneration.
		assertSame(level, LevelFactory.instance().getLevel());
	}

	@Test
	public void settingsPanelsChangeTheNextLevel() {
		open(null);
		// The player's panel, closed by its own button: an advantage gives three stations and
		// 30 to 49 ships.
		tap(activity.findViewById(R.id.player_advanced), pump);
		// Opening a panel hides the preview and sets the screen title to the panel's name.
		assertPanelOpen(R.id.player_settings, "Player team settings");
		((ListPreference) panel(R.id.player_settings).findPreference("handicap")).setValue("3");
		// Pressing the same button again closes the panel, which rebuilds the level with the new
		// handicap.
		tap(activity.findViewById(R.id.player_advanced), pump);
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.settings_area).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.preview).getVisibility());
		Team player = LevelFactory.instance().getLevel().getPlayerTeam();
		assertEquals(3, player.getNodes().size());
		int ships = 0;
		for (Node n : player.getNodes()) {
			ships += n.getPopulation();
		}
		assertTrue(ships + " ships", ships >= 30 && ships <= 49);

		// Orange's panel, closed by the back button: AI1 plays hardcore.
		tap(activity.findViewById(R.id.ai1_advanced), pump);
		assertPanelOpen(R.id.ai1_settings, "Orange team settings");
		((ListPreference) panel(R.id.ai1_settings).findPreference("ai_type")).setValue("AI1");
		tap(activity.findViewById(R.id.screen_back_button), pump);
		// With only orange enabled by default, the first AI in the list is orange's.
		assertEquals(AI.AI_DIFFICULTY.HARDCORE, ((AI) LevelFactory.instance().getLevel().getAIs().get(0)).getDifficulty());

		// The level panel, closed by a slider's release: no upgrades, fixed start positions.
		tap(activity.findViewById(R.id.levelsettings_button), pump);
		assertPanelOpen(R.id.level_settings, "Level settings");
		((CheckBoxPreference) panel(R.id.level_settings).findPreference("upgrades_enabled")).setChecked(false);
		((CheckBoxPreference) panel(R.id.level_settings).findPreference("fix_pos")).setChecked(true);
		SeekBar size = (SeekBar) activity.findViewById(R.id.levelSizeSeeker);
		// A drag to the slider's current fraction keeps its value, so the release only closes the
		// panel and rebuilds the level. For example, progress 50 maps back to 0.5 of the track.
		drag(size, size.getProgress() / 100f);
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.settings_area).getVisibility());
		Level level = LevelFactory.instance().getLevel();
		assertFalse(level.buildingEnabled);
		Node first = level.getPlayerTeam().getNodes().get(0);
		// With fixed positions, the player's first node sits at STARTING_POS_INSET on both axes.
		assertEquals(LevelFactory.STARTING_POS_INSET, first.pos.x, 0f);
		assertEquals(LevelFactory.STARTING_POS_INSET, first.pos.y, 0f);
		assertPreviewDraws(level);
	}

	@Test
	public void hintDialogShowsAHintUntilTheUserTurnsHintsOff() {
		open(null);
		Dialog hint = ShadowDialog.getLatestDialog();
		assertTrue(hint.isShowing());
		// A generator made fresh with the same activity gives the title and text the dialog should
		// show.
		QuickplayHintGenerator hints = new QuickplayHintGenerator(activity);
		assertEquals(hints.GenerateTitle(), ((TextView) hint.findViewById(R.id.qplay_hint_title)).getText().toString());
		assertEquals(hints.GenerateHint(), ((TextView) hint.findViewById(R.id.qplay_hint_desc)).getText().toString());
		// Ticking the box before OK turns hints off for later visits.
		tap(hint.findViewById(R.id.qplay_hint_chk), pump);
		tap(hint.findViewById(R.id.qplay_hint_OK), pump);
		assertFalse(hint.isShowing());

		controller.pause().stop().destroy();
		open(null);
		// The latest dialog is still the old one, so reopening the screen showed no new hint.
		assertSame(hint, ShadowDialog.getLatestDialog());
	}

	@Test
	public void goPlaysTheLevelShownAndComingBackBuildsANewOne() {
		open(null);
		Dialog firstHint = ShadowDialog.getLatestDialog();
		tap(firstHint.findViewById(R.id.qplay_hint_OK), pump);
		drag((SeekBar) activity.findViewById(R.id.levelDensitySeeker), 0.8f);
		Level shown = LevelFactory.instance().getLevel();
		// The level in the factory is the one the preview thread will load next, read through the
		// thread's field.
		assertSame(shown, field(thread(), "nextLevelToLoad"));

		tap(activity.findViewById(R.id.positiveButton), pump);
		Intent game = shadowOf(activity).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
		// Go starts the game with the shown level, with no regeneration on the way.
		assertSame(shown, LevelFactory.instance().getLevel());

		// Back from the game: a new level, and the next hint now that the sliders were used.
		controller.pause().stop().restart().resume();
		// Two frames let the return from the game build the new level and show the next hint.
		pump.frames(2);
		assertNotSame(shown, LevelFactory.instance().getLevel());
		assertPreviewDraws(LevelFactory.instance().getLevel());
		Dialog nextHint = ShadowDialog.getLatestDialog();
		assertNotSame(firstHint, nextHint);
		assertEquals("Quickplay hint: All-in brawl!", ((TextView) nextHint.findViewById(R.id.qplay_hint_title)).getText().toString());
	}

	@Test
	public void aSettingsActivityChangeReachesTheLevelOnComingBack() {
		// Without fragments each settings button opens one of these activities instead of a panel.
		open(null);
		// Quickplay is left stopped, as it would be under the settings activity.
		controller.pause().stop();
		ActivityController<PlayerTeamSettings_NoFragment> settings = Robolectric
				.buildActivity(PlayerTeamSettings_NoFragment.class).setup();
		((ListPreference) settings.get().findPreference("handicap")).setValue("1");
		settings.pause().stop().destroy();
		// Returning to quickplay reads the settings the other activity saved and rebuilds the
		// level from them.
		controller.restart().resume();
		// A disadvantage gives one station.
		assertEquals(1, LevelFactory.instance().getLevel().getPlayerTeam().getNodes().size());
		assertPreviewDraws(LevelFactory.instance().getLevel());
	}

	@Test
	public void aGameRevertsToItsStartAgainAndAFreshFactoryRegeneratesALevel() {
		open(null);
		tap(activity.findViewById(R.id.positiveButton), pump);
		// the game screen captures the level's start
		GameActivity game = Robolectric.buildActivity(GameActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		LevelFactory factory = LevelFactory.instance();
		factory.revertLevelToBase(game);
		Node first = factory.getLevel().getPlayerTeam().getNodes().get(0);
		int ships = first.getPopulation();
		// Seven ships are added after the base is taken, so the second revert must undo them.
		first.setPopulation(ships + 7);
		factory.revertLevelToBase(game);
		assertEquals(ships, factory.getLevel().getPlayerTeam().getNodes().get(0).getPopulation());

		// regenerating before any level was loaded or generated: the default teams on a random level
		NewProcess.start();
		LevelFactory.instance().regenLevel(game);
		Level level = LevelFactory.instance().getLevel();
		assertEquals(LevelFactory.QUICKPLAY_LEVEL_ID, level.getName());
		// With nothing saved, the defaults give three AIs and one player station of 20 ships.
		assertEquals(3, level.getAIs().size());
		assertEquals(1, level.getPlayerTeam().getNodes().size());
		assertEquals(20, level.getPlayerTeam().getNodes().get(0).getPopulation());
	}

	@Test
	public void levelParamsKeepTheirSettingsThroughAParcel() {
		Parcel parcel = Parcel.obtain();
		new LevelParams(60, 30, null, true, true, false).writeToParcel(parcel, 0);
		// Writing leaves the parcel's position at the end, so it is rewound before reading back.
		parcel.setDataPosition(0);
		LevelParams read = LevelParams.CREATOR.createFromParcel(parcel);
		assertTrue(read.upgradesEnabled);
		assertTrue(read.useFixedStartPositions);
		assertFalse(read.addBigLaser);
		parcel.recycle();
	}

	@Test
	public void aTeamViewModelShowsItsTeamAndTakesACheckBoxWithoutADifficultyButton() {
		Context c = RuntimeEnvironment.getApplication();
		TeamParams team = new TeamParams(new Colour(Colour.ColourName.ORANGE), "AI", 1, 30, 2, 0);
		SeekBar ships = new SeekBar(c), stations = new SeekBar(c);
		TextView shipsLabel = new TextView(c), stationsLabel = new TextView(c);
		CheckBox box = new CheckBox(c);
		// The three nulls leave out the views this test does not use, the difficulty button among
		// them.
		TeamParams_ViewModel model = new TeamParams_ViewModel(new Handler(), team, box, null, null, new TextView(c),
				ships, shipsLabel, stations, stationsLabel, new Button(c), new String[] { "Small", "Medium", "Large" });
		assertEquals(30, ships.getProgress());
		assertEquals("Starting Ships - 30", shipsLabel.getText().toString());
		assertEquals(2, stations.getProgress());
		assertEquals("Starting Stations - 2", stationsLabel.getText().toString());
		assertEquals(30, model.getTeamParams().startingShips);
		// Clicking the box disables the team, which hides its sliders with GONE.
		box.performClick();
		assertFalse(model.isEnabled());
		assertEquals(View.GONE, ships.getVisibility());
	}

	// ---- helpers

	private void open(Intent intent) {
		controller = Robolectric.buildActivity(QuickplayActivity.class, intent).setup();
		// Gives the window focus, as a screen shown to the user has, before the pump starts.
		controller.windowFocusChanged(true);
		activity = controller.get();
		pump = FramePump.start(activity);
		// Two frames let the preview thread pick up the level made at creation.
		pump.frames(2);
	}

	/** The preview's last frame drew one quad per node of the level, in its owner's colour. */
	private void assertPreviewDraws(Level level) {
		// One more frame, so the buffers reflect the level as it is now and not a frame earlier.
		pump.frames(1);
		Object preview = field(thread(), "preview");
		int drawn = 0;
		for (String vbo : new String[] { "playerVBO", "ai1VBO", "ai2VBO", "ai3VBO", "neutralsVBO" }) {
			// Each quad takes INDEX_SHORT_VALUES_PER_TEX_QUAD index values, so the buffer's
			// capacity divided by that is its quad count. Summed over the five team buffers, this
			// must equal the level's node count.
			drawn += ((IndexedTexturedQuadVBO) field(preview, vbo)).indexBuffer.capacity()
					/ IndexedTexturedQuadVBO.INDEX_SHORT_VALUES_PER_TEX_QUAD;
		}
		assertEquals(level.getNodeMetadata().size(), drawn);
		assertEquals(level.getPlayerTeam().getNodes().size(), quads(preview, "playerVBO"));
		assertEquals(level.getNeutrals().getNodes().size(), quads(preview, "neutralsVBO"));
		List<?> nodes = (List<?>) field(preview, "nodes");
		// The same position object, not an equal copy, shows the preview was built from this very
		// level.
		assertSame(level.getPlayerTeam().getNodes().get(0).pos, ((NodeMetadata) nodes.get(0)).pos);
	}

	private static int quads(Object preview, String vbo) {
		return ((IndexedTexturedQuadVBO) field(preview, vbo)).indexBuffer.capacity()
				/ IndexedTexturedQuadVBO.INDEX_SHORT_VALUES_PER_TEX_QUAD;
	}

	private void assertPanelOpen(int panelId, String title) {
		// An open panel shows the settings area and its own view in place of the preview, under
		// its own title.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.settings_area).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(panelId).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.preview).getVisibility());
		assertEquals(title, ((TextView) activity.findViewById(R.id.screen_title)).getText().toString());
	}

	private PreferenceFragment panel(int id) {
		// Each panel is a PreferenceFragment found by the id of the view it fills.
		return (PreferenceFragment) activity.getFragmentManager().findFragmentById(id);
	}

	private static Team teamOf(Level level, Colour.ColourName name) {
		for (Team t : level.getTeams()) {
			// Colours are matched by equals against a new Colour of the name; a team missing from
			// the level gives null.
			if (t.getTeamColour().equals(new Colour(name))) {
				return t;
			}
		}
		return null;
	}

	private int imageOf(int id) {
		// Gives the resource id the button's current drawable was made from, so switch and
		// settings images compare as ids.
		return shadowOf(((ImageButton) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private Object thread() {
		return field(activity, "previewThread");
	}

	/** A finger's press and release at the view's centre. */
	private static void tap(View view, FramePump pump) {
		// The coordinates are relative to the view, so its centre is half its width and height.
		Finger.tap(view, pump, view.getWidth() / 2f, view.getHeight() / 2f);
	}

	/** A finger drags the slider's thumb from the left end to a fraction of its track, then lets go. */
	private void drag(SeekBar bar, float fraction) {
		float left = bar.getPaddingLeft();
		// The track runs between the paddings, so, for example, a 500-pixel bar with 20 pixels of
		// padding each side puts 0.5 at x = 20 + 0.5 × 460 = 250.
		float x = left + fraction * (bar.getWidth() - left - bar.getPaddingRight());
		float y = bar.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, left, y, 0));
		// A frame after each event lets the screen handle it before the next one arrives.
		pump.frames(1);
		bar.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
		pump.frames(1);
		bar.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		// Two frames after the release let the rebuilt level reach the preview.
		pump.frames(2);
	}

}
