package com.zalvirix.quickplay.settings;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * A quickplay settings screen as an activity of its own, for devices without fragments.
 */
public class SettingsPanel_NoFragment extends PreferenceActivity {

	private final String prefsName;
	private final int screenRef;

	protected SettingsPanel_NoFragment(String prefsName, int screenRef) {
		this.prefsName = prefsName;
		this.screenRef = screenRef;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The file name must be set before the screen is added, or the entries bind to the
		// default preferences file.
		getPreferenceManager().setSharedPreferencesMode(MODE_PRIVATE);
		getPreferenceManager().setSharedPreferencesName(prefsName);
		addPreferencesFromResource(screenRef);
	}
}
