/*
 * Binds preference screen ai2_settings to private file purple_prefs, as a standalone activity.
 */
package com.zalvirix.quickplay.settings;

import com.zalvirix.R;

public class PurpleTeamSettings_NoFragment extends SettingsPanel_NoFragment {

	public PurpleTeamSettings_NoFragment() {
		super("purple_prefs", R.xml.ai2_settings);
	}
}
