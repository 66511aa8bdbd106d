/*
 * Process-wide holder of screen metrics, build type and user settings, reached through instance().
 * initPrefs stores the SharedPreferences and loads each stored setting. The setters dereference
 * that stored object to commit, so initPrefs must run before any of them. SettingListener calls
 * initPrefs on every preference change, which keeps the fields in step with what the setters
 * commit.
 */
package com.zalvirix.util;

import android.content.SharedPreferences;

public class SettingSingleton {
	
	private static SettingSingleton singleton;	
	protected SettingSingleton(){};	
	public static SettingSingleton instance(){
		if(singleton == null){
			singleton = new SettingSingleton();
		}
		return singleton;
	}
	
	// Screen parameters
	public int screenWidth;
	public int screenHeight;
	public float screenDensityScaleFactor;
	public static final int STANDARD_VERSION = 0;
	public static final int OUYA_VERSION = 1;
	/**
	 * Defaults to the standard build; nothing here changes it.
	 */
	public int buildType = STANDARD_VERSION;
	
	// Settings
	public boolean unlockAll;
	public boolean debugMode;
	public boolean traceEnabled;
	public boolean muted;
	public boolean advancedSettings;
	public boolean tuteWarningOffered;
	/**
	 * Neither volume is loaded by initPrefs, so both stay at 1 unless set directly.
	 */
	public float musicVolume = 1f;
	public float sfxVolume = 1f;
	public float starMapTranslation;

	/**
	 * The toggled value is written with commit(), which saves synchronously and notifies
	 * registered preference listeners such as SettingListener.
	 */
	public void toggleMute(){
		muted = !muted;
    	prefs.edit().putBoolean(SettingSingleton.PREFERENCE_MUTE, muted).commit();
	}
	
	public void setTuteWarningOffered(boolean tuteWarned){
		tuteWarningOffered = tuteWarned;
		prefs.edit().putBoolean(SettingSingleton.PREFERENCE_TUTE_WARNING, tuteWarningOffered).commit();
	}
	
	public void setStarMapTrans(float translation){
		starMapTranslation = translation;
		prefs.edit().putFloat(SettingSingleton.PREFERENCE_STARMAP_TRANSLATION, starMapTranslation).commit();
	}
	
	public void setAdvancedSettings(boolean enabled){
		advancedSettings = enabled;
		prefs.edit().putBoolean(SettingSingleton.PREFERENCE_SHOW_ADVANCED, advancedSettings).commit();
	}
	
	
	/*
	 * Preference information and defaults
	 */
	private SharedPreferences prefs;
	
	/**
	 * Each missing key falls back to false, or 0 for the star map translation. The screen fields,
	 * build type and volumes are left untouched.
	 */
	public void initPrefs(SharedPreferences _prefs){
		// Setup preferences
    	prefs = _prefs;
    	
		// Load setting values:
		muted = prefs.getBoolean(SettingSingleton.PREFERENCE_MUTE, false);
		tuteWarningOffered = prefs.getBoolean(SettingSingleton.PREFERENCE_TUTE_WARNING, false);
		starMapTranslation = prefs.getFloat(SettingSingleton.PREFERENCE_STARMAP_TRANSLATION, 0f);
		advancedSettings = prefs.getBoolean(SettingSingleton.PREFERENCE_SHOW_ADVANCED, false);
		debugMode = prefs.getBoolean(SettingSingleton.PREFERENCE_DEBUG, false);
		traceEnabled = prefs.getBoolean(SettingSingleton.PREFERENCE_TRACE, false);
		unlockAll = prefs.getBoolean(SettingSingleton.PREFERENCE_UNLOCK, false);
    }
	
    /**
     * The name under which the settings are stored
     */
    public static final String PREFERENCE_NAME = "NodeTaker";
    // keys
    public static final String PREFERENCE_MUTE = "mute";
    public static final String PREFERENCE_TUTE_WARNING = "tuteWarning";
    public static final String PREFERENCE_STARMAP_TRANSLATION = "starMapPos";
    /**
     * SettingListener compares incoming keys against this one to decide whether to show the
     * password dialog.
     */
    public static final String PREFERENCE_SHOW_ADVANCED = "advancedSettings";
    public static final String PREFERENCE_DEBUG = "debug";
    public static final String PREFERENCE_TRACE = "trace";
    public static final String PREFERENCE_UNLOCK = "unlock_all";
}
