/*
 * Base activity for the game's screens: onCreate hooks crash reporting and records preferences and
 * display size in SettingSingleton, while onPause and onResume pause and resume the GL surface and
 * reset the thread's timing. Subclasses must assign glsv and thread in their own onCreate before
 * the first onResume, since both lifecycle methods use them without checks. The integer constants
 * are message codes that screens read from Message.arg1, and the two strings are Intent extra
 * keys.
 */
package com.zalvirix.ActivityBaseClasses;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.bugsense.trace.BugSenseHandler;
import com.zalvirix.R;
import com.zalvirix.util.SettingListener;
import com.zalvirix.util.SettingSingleton;

public class Base_Activity extends Activity
{

	/**
	 * Codes carried in Message.arg1 from a game thread to an activity's Handler; CampaignActivity
	 * switches on LEVEL_TO_LOAD and GO_TO_STARMAP.
	 */
	public static final int END_GAME = 1;
	public static final int RESTART_LEVEL = 2;
	public static final int LEVEL_WON = 3;
	public static final int DISPLAY_TOAST = 5;
	public static final int LEVEL_TO_LOAD = 6;
	public static final int GO_TO_CAMPAIGN = 7;
	public static final int GO_TO_QPLAY = 8;
	public static final int GO_TO_SETTINGS = 9;
	public static final int TOGGLE_SOUND = 10;
	public static final int LOAD_CAMPAIGN = 11;
	public static final int GO_TO_STARMAP = 12;
	public static final String STAR_MAP_TARGET_PARAM = "Starmap_target";
	public static final String CAMPAIGN_PARAM = "Campaign_name";
	// One for the process, so a change is handled once however many screens registered it.
	private static final SettingListener settingListener = new SettingListener();

	protected GLSurfaceView glsv;
	protected Base_Thread thread;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Bugsense initialisation
		BugSenseHandler.setup(this, this.getString(R.string.BugSenseId));
		
		// The display size stored below is what Base_Thread's constructor copies into SCREEN_WIDTH
		// and SCREEN_HEIGHT, so it must be set before a subclass creates its thread.
		SharedPreferences prefs = getSharedPreferences("NodeTaker", MODE_PRIVATE);
		SettingSingleton.instance().initPrefs(prefs);
		
		DisplayMetrics dm = new DisplayMetrics();        
    	getWindowManager().getDefaultDisplay().getMetrics(dm);

    	SettingSingleton.instance().screenWidth = dm.widthPixels;
    	SettingSingleton.instance().screenHeight = dm.heightPixels;
    	SettingSingleton.instance().screenDensityScaleFactor = dm.density;
    	
    	prefs.registerOnSharedPreferenceChangeListener(settingListener);
	}

	protected void createExitDialog()
	{
		AlertDialog.Builder exitConfirmDialog = new AlertDialog.Builder(this);
		exitConfirmDialog.setTitle("Sure you want to exit?");

		// Setting Positive "Exit" Button
		exitConfirmDialog.setPositiveButton("Exit", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				onPause();
				finish();
			}
		});

		// Setting Negative "Resume" Button
		exitConfirmDialog.setNegativeButton("Resume", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				onResume();
			}
		});

		// Resume game on cancel
		exitConfirmDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			public void onCancel(DialogInterface dialog)
			{
				onResume();
			}
		});

		// Showing Alert Message
		exitConfirmDialog.show();
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		glsv.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();

		glsv.onResume();
		// Sets the thread's firstRun flag, which makes Base_Thread.processTouch drop touches until
		// a subclass clears it.
		thread.updateLastTime();
	}
}
