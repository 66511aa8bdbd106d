package com.zalvirix.testing;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.zalvirix.host.FramePump;

/**
 * A user's finger on a screen that the host pumps.
 */
public class Finger {

	/** Goes down at (x, y) in the view and lifts a few frames later. */
	public static void tap(View view, FramePump pump, float x, float y) {
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		pump.frames(2);
		view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		pump.frames(2);
	}
}
