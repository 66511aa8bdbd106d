/*
 * Binds preference screen ai1_settings to private file orange_prefs, as a fragment.
 */
package com.zalvirix.quickplay.settings;

import com.zalvirix.R;

public class OrangeTeamSettings extends SettingsPanel {

	public OrangeTeamSettings() {
		super("orange_prefs", R.xml.ai1_settings);
	}
}
