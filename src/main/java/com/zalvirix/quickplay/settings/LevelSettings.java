/*
 * Binds preference screen level_settings to private file level_prefs, as a fragment.
 */
package com.zalvirix.quickplay.settings;

import com.zalvirix.R;

public class LevelSettings extends SettingsPanel {

	public LevelSettings() {
		super("level_prefs", R.xml.level_settings);
	}
}
