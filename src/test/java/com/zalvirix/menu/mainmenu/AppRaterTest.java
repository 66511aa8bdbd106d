/*
 * Drives AppRater.app_launched against the same preferences file it reads, seeding the launch
 * count and first-launch time beforehand. It then checks the dialog Robolectric recorded and what
 * the rater wrote back. Each button of a due dialog gets its own test, showing whether asking
 * stops for good or the count starts over.
 */
package com.zalvirix.menu.mainmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.zalvirix.R;

@RunWith(RobolectricTestRunner.class)
public class AppRaterTest {

	/**
	 * Built fresh for every test by setUp, so no test sees another's dialog or preferences.
	 */
	private Activity activity;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Opens the rater's own file under its own mode, so values seeded here are exactly what
		// app_launched reads.
		prefs = activity.getSharedPreferences(AppRater.PREFS_NAME, Context.MODE_PRIVATE);
	}

	/** Launches enough times, the first of them long enough ago, for the rater to ask. */
	private Dialog dueDialog() {
		// The count is one launch short of the threshold, since app_launched adds one itself, as
		// the first test shows going from 0 to 1. The first launch is one day past
		// DAYS_UNTIL_PROMPT, at 86400000 ms a day. commit writes synchronously, so the call below
		// already sees both values.
		prefs.edit().putLong(AppRater.LAUNCH_COUNT_KEY, AppRater.LAUNCHES_UNTIL_PROMPT - 1)
				.putLong(AppRater.FIRST_LAUNCH_KEY, System.currentTimeMillis() - (AppRater.DAYS_UNTIL_PROMPT + 1) * 86400000L)
				.commit();
		AppRater.app_launched(activity);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	@Test
	public void aFirstLaunchShowsNoDialogButIsCounted() {
		AppRater.app_launched(activity);
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(1, prefs.getLong(AppRater.LAUNCH_COUNT_KEY, 0));
	}

	@Test
	public void enoughLaunchesWithoutEnoughDaysShowNoDialog() {
		// Fifty launches is plenty, but the first launch is set to now, so no days have passed and
		// the day rule alone keeps the dialog back.
		prefs.edit().putLong(AppRater.LAUNCH_COUNT_KEY, 50).putLong(AppRater.FIRST_LAUNCH_KEY, System.currentTimeMillis()).commit();
		AppRater.app_launched(activity);
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void rateOpensTheMarketPageAndStopsAsking() {
		dueDialog().findViewById(R.id.rate_us).performClick();
		assertEquals("market://details?id=com.zalvirix", shadowOf(activity).getNextStartedActivity().getDataString());
		assertTrue(prefs.getBoolean(AppRater.DONT_SHOW_KEY, false));
	}

	@Test
	public void laterClosesTheDialogAndStartsCountingAgain() {
		Dialog dialog = dueDialog();
		dialog.findViewById(R.id.delay_rate).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(prefs.getBoolean(AppRater.DONT_SHOW_KEY, false));
		// The -1 default tells a stored zero apart from a missing key.
		assertEquals(0, prefs.getLong(AppRater.LAUNCH_COUNT_KEY, -1));
	}

	@Test
	public void noThanksStopsAsking() {
		dueDialog().findViewById(R.id.no_rating).performClick();
		assertTrue(prefs.getBoolean(AppRater.DONT_SHOW_KEY, false));
		prefs.edit().putLong(AppRater.LAUNCH_COUNT_KEY, 100).commit();
		// Drops the dialog dueDialog showed, so the null below means this new launch showed none,
		// even at 100 launches.
		ShadowDialog.reset();
		AppRater.app_launched(activity);
		assertNull(ShadowDialog.getLatestDialog());
	}
}
