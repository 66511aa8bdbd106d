/*
 * Binds preference screen player_settings to private file player_prefs, as a standalone activity.
 */
package com.zalvirix.quickplay.settings;

import com.zalvirix.R;

public class PlayerTeamSettings_NoFragment extends SettingsPanel_NoFragment {

	public PlayerTeamSettings_NoFragment() {
		super("player_prefs", R.xml.player_settings);
	}
}
