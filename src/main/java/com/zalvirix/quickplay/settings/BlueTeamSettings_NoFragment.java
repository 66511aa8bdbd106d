/*
 * Binds preference screen ai3_settings to private file blue_prefs, as an activity.
 */
package com.zalvirix.quickplay.settings;

import com.zalvirix.R;

public class BlueTeamSettings_NoFragment extends SettingsPanel_NoFragment {

	public BlueTeamSettings_NoFragment() {
		super("blue_prefs", R.xml.ai3_settings);
	}
}
