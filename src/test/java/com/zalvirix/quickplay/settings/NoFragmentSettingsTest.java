/*
 * Opens each settings activity that works without fragments, changes preferences through its
 * screen, and reads the named SharedPreferences file back to show where the change landed. The
 * four team activities share one helper; only the AI teams have an ai_type to check. The level
 * activity writes its two checkboxes to level_prefs.
 */
package com.zalvirix.quickplay.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NoFragmentSettingsTest {

	@SuppressWarnings("deprecation")
	private static void assertEditsOwnFile(Class<? extends PreferenceActivity> type, String prefsName, boolean ai) {
		PreferenceActivity activity = Robolectric.buildActivity(type).setup().get();
		((ListPreference) activity.findPreference("handicap")).setValue("3");
		assertEquals("3", activity.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString("handicap", null));
		// Only the AI teams are checked for ai_type, since the player's activity is not asked for
		// one.
		if (ai) {
			((ListPreference) activity.findPreference("ai_type")).setValue("AI1");
			assertEquals("AI1", activity.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString("ai_type", null));
		}
	}

	@Test
	public void eachTeamActivityEditsItsOwnPreferencesFile() {
		// The player and three AI colours each get their own file, so one team's handicap cannot
		// change another's.
		assertEditsOwnFile(PlayerTeamSettings_NoFragment.class, "player_prefs", false);
		assertEditsOwnFile(OrangeTeamSettings_NoFragment.class, "orange_prefs", true);
		assertEditsOwnFile(PurpleTeamSettings_NoFragment.class, "purple_prefs", true);
		assertEditsOwnFile(BlueTeamSettings_NoFragment.class, "blue_prefs", true);
	}

	@SuppressWarnings("deprecation")
	@Test
	public void theLevelActivityEditsLevelPrefs() {
		PreferenceActivity activity = Robolectric.buildActivity(LevelSettings_NoFragment.class).setup().get();
		CheckBoxPreference upgrades = (CheckBoxPreference) activity.findPreference("upgrades_enabled");
		upgrades.setChecked(false);
		((CheckBoxPreference) activity.findPreference("fix_pos")).setChecked(true);
		// Defaults opposite to the values set, so a missing key would fail both checks.
		assertFalse(activity.getSharedPreferences("level_prefs", Context.MODE_PRIVATE).getBoolean("upgrades_enabled", true));
		assertEquals(true, activity.getSharedPreferences("level_prefs", Context.MODE_PRIVATE).getBoolean("fix_pos", false));
	}
}
