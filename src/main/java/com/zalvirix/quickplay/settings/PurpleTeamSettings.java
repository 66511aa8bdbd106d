/*
 * Binds preference screen ai2_settings to private file purple_prefs, as a fragment.
 */
package com.zalvirix.quickplay.settings;

import com.zalvirix.R;

public class PurpleTeamSettings extends SettingsPanel {

	public PurpleTeamSettings() {
		super("purple_prefs", R.xml.ai2_settings);
	}
}
