/*
 * Binds preference screen ai1_settings to private file orange_prefs, as a standalone activity.
 */
package com.zalvirix.quickplay.settings;

import com.zalvirix.R;

public class OrangeTeamSettings_NoFragment extends SettingsPanel_NoFragment {

	public OrangeTeamSettings_NoFragment() {
		super("orange_prefs", R.xml.ai1_settings);
	}
}
