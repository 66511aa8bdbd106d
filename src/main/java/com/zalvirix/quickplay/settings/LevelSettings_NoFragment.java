/*
 * Binds preference screen level_settings to private file level_prefs, as an activity.
 */
package com.zalvirix.quickplay.settings;

import com.zalvirix.R;

public class LevelSettings_NoFragment extends SettingsPanel_NoFragment {

	public LevelSettings_NoFragment() {
		super("level_prefs", R.xml.level_settings);
	}
}
