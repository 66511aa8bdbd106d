package com.zalvirix.testing;

import static com.zalvirix.testing.Hidden.field;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.zalvirix.host.FramePump;
import com.zalvirix.host.StandInGL;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.opengles.GL11;

/**
 * What the star map and campaign map tests share: one screen pumped by the host, a finger on its
 * GLSurfaceView, and the textures that a frame binds.
 */
public class MapScreens {

	public final FramePump pump;
	public final View view;
	private final List<Integer> bound = new ArrayList<Integer>();
	private long downTime;

	public MapScreens(Activity activity) {
		final GL11 gl = StandInGL.create();
		GL11 recording = (GL11) Proxy.newProxyInstance(GL11.class.getClassLoader(), new Class<?>[] { GL11.class },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						if (method.getName().equals("glBindTexture")) {
							bound.add((Integer) args[1]);
						}
						try {
							return method.invoke(gl, args);
						} catch (InvocationTargetException e) {
							throw e.getCause();
						}
					}
				});
		pump = FramePump.start(activity, recording);
		view = (View) field(activity, "glsv");
	}

	/** Whether the next frame binds the texture made from this drawable. */
	public boolean draws(int drawable) {
		Object texMgr = field(pump.renderer(), "texMgr");
		Map<?, ?> slots = (Map<?, ?>) field(texMgr, "textureLookup");
		int name = ((int[]) field(texMgr, "textures"))[(Integer) slots.get(drawable)];
		bound.clear();
		pump.frames(1);
		return bound.contains(name);
	}

	/** A finger that goes down and up at one point. */
	public void tap(float x, float y) {
		Finger.tap(view, pump, x, y);
	}

	/** A finger that goes down, slides in a few moves and lifts. */
	public void swipe(float x0, float y0, float x1, float y1) {
		touch(MotionEvent.ACTION_DOWN, x0, y0);
		for (int i = 1; i <= 5; i++) {
			pump.frames(2);
			touch(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5);
		}
		pump.frames(2);
		touch(MotionEvent.ACTION_UP, x1, y1);
		pump.frames(2);
	}

	/** A finger held at (x, y) and a second on its right that moves from one gap to another. */
	public void pinch(float x, float y, float fromGap, float toGap) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		pump.frames(2);
		two(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, fromGap);
		for (int i = 1; i <= 5; i++) {
			pump.frames(2);
			two(MotionEvent.ACTION_MOVE, x, y, fromGap + (toGap - fromGap) * i / 5);
		}
		pump.frames(2);
		two(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, toGap);
		pump.frames(2);
		touch(MotionEvent.ACTION_UP, x, y);
		pump.frames(2);
	}

	public void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		if (action == MotionEvent.ACTION_DOWN) {
			downTime = now;
		}
		MotionEvent event = MotionEvent.obtain(downTime, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	private void two(int action, float x, float y, float gap) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = x + i * gap;
			coords[i].y = y;
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, 2, properties, coords,
				0, 0, 1, 1, 0, 0, 0, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

}
