/*
 * Binds preference screen player_settings to private file player_prefs, as a fragment.
 */
package com.zalvirix.quickplay.settings;

import com.zalvirix.R;

public class PlayerTeamSettings extends SettingsPanel {

	public PlayerTeamSettings() {
		super("player_prefs", R.xml.player_settings);
	}
}
