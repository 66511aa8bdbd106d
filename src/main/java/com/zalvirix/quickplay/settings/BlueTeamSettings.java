/*
 * Binds preference screen ai3_settings to private file blue_prefs, as a fragment.
 */
package com.zalvirix.quickplay.settings;

import com.zalvirix.R;

public class BlueTeamSettings extends SettingsPanel {

	public BlueTeamSettings() {
		super("blue_prefs", R.xml.ai3_settings);
	}
}
