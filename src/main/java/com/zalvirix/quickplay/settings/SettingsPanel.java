package com.zalvirix.quickplay.settings;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceFragment;

/**
 * An in-place quickplay settings panel: one preference screen over its own preferences file.
 */
public class SettingsPanel extends PreferenceFragment {

	private final String prefsName;
	private final int screenRef;

	protected SettingsPanel(String prefsName, int screenRef) {
		this.prefsName = prefsName;
		this.screenRef = screenRef;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The file name must be set before the screen is added, or the entries bind to the
		// default preferences file.
		getPreferenceManager().setSharedPreferencesMode(Context.MODE_PRIVATE);
		getPreferenceManager().setSharedPreferencesName(prefsName);
		addPreferencesFromResource(screenRef);
	}
}
