/*
 * Counts launches in a private preferences file and shows a three-button rating dialog once there
 * have been at least seven launches and three days have passed since the first counted one. Rating
 * or declining sets a flag that stops all later counting and prompting. Delaying clears the count
 * and the first-launch time, so both thresholds start over.
 */
package com.zalvirix.menu.mainmenu;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

import com.zalvirix.R;

/**
 * Asks the user to rate the game once it has been launched often enough over enough days, until
 * the user rates it or declines.
 */
public class AppRater {

	public static final String PREFS_NAME = "apprater";
	public static final String LAUNCH_COUNT_KEY = "launch_count";
	public static final String FIRST_LAUNCH_KEY = "date_firstlaunch";
	public static final String DONT_SHOW_KEY = "dontshowagain";

	public static final int DAYS_UNTIL_PROMPT = 3;
	public static final int LAUNCHES_UNTIL_PROMPT = 7;

	/**
	 * Call this once per launch: it counts this launch before testing the thresholds, so the
	 * seventh call is the first that can prompt. For example, seven launches within days 0 to 2
	 * still wait until 3 days (259,200,000 ms) after the first.
	 */
	public static void app_launched(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs.getBoolean(DONT_SHOW_KEY, false)) {
			return;
		}
		SharedPreferences.Editor editor = prefs.edit();

		long launchCount = prefs.getLong(LAUNCH_COUNT_KEY, 0) + 1;
		editor.putLong(LAUNCH_COUNT_KEY, launchCount);

		long firstLaunch = prefs.getLong(FIRST_LAUNCH_KEY, 0);
		// Zero means no first launch is stored, either because none was ever set or because the
		// delay button cleared it, so the current time becomes the start.
		if (firstLaunch == 0) {
			firstLaunch = System.currentTimeMillis();
			editor.putLong(FIRST_LAUNCH_KEY, firstLaunch);
		}
		editor.commit();

		if (launchCount >= LAUNCHES_UNTIL_PROMPT
				&& System.currentTimeMillis() >= firstLaunch + DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000) {
			showRateDialog(context, prefs);
		}
	}

	private static void showRateDialog(final Context context, final SharedPreferences prefs) {
		final Dialog dialog = new Dialog(context);
		dialog.setTitle("Rate Zalvirix");
		dialog.setContentView(R.layout.app_rater);

		((Button) dialog.findViewById(R.id.rate_us)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				prefs.edit().putBoolean(DONT_SHOW_KEY, true).commit();
				context.startActivity(new Intent("android.intent.action.VIEW",
						Uri.parse("market://details?id=com.zalvirix")));
				dialog.dismiss();
			}
		});
		((Button) dialog.findViewById(R.id.delay_rate)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Counting starts again, so the next prompt waits as long as the first.
				prefs.edit().putLong(LAUNCH_COUNT_KEY, 0).putLong(FIRST_LAUNCH_KEY, 0).commit();
				dialog.dismiss();
			}
		});
		((Button) dialog.findViewById(R.id.no_rating)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				prefs.edit().putBoolean(DONT_SHOW_KEY, true).commit();
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
