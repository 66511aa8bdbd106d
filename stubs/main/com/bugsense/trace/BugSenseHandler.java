package com.bugsense.trace;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the crash-report service's client library, which no package registry here serves.
 * It sends nothing anywhere: crash reports stay on the device, in the system log.
 */
public class BugSenseHandler {

	public static void setup(Context context, String apiKey) {
		Log.i("BugSenseHandler", "Crash reporting stand-in: crash reports stay on the device");
	}
}
