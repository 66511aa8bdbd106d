package com.zalvirix.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import javax.microedition.khronos.opengles.GL11;

import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host's part of the device's GL thread for one GLSurfaceView, which Robolectric never draws:
 * it calls the view's Renderer as a device does, onSurfaceCreated once, onSurfaceChanged with the
 * screen size, then onDrawFrame once a frame, and between frames it lets the clock run and the
 * main looper's due messages run.
 */
public class FramePump {

	public static final long FRAME_MS = 16;

	private final GLSurfaceView.Renderer renderer;
	private final GL11 gl;
	private int errorsSeen;

	/**
	 * The host's media: every data source that a MediaPlayer opens plays for an hour (Robolectric
	 * schedules a looping track's restart twice, so a short track doubles its events each loop).
	 */
	public static void registerMedia() {
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(org.robolectric.shadows.util.DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(3600000, 0);
			}
		});
	}

	/** Pumps the first GLSurfaceView in the activity's window, at the size of the screen. */
	public static FramePump start(Activity activity) {
		return start(activity, StandInGL.create());
	}

	/** The same, drawing to the given GL. */
	public static FramePump start(Activity activity, GL11 gl) {
		GLSurfaceView view = find(activity.getWindow().getDecorView());
		if (view == null) {
			throw new IllegalStateException("no GLSurfaceView in " + activity);
		}
		android.util.DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		return new FramePump(view, dm.widthPixels, dm.heightPixels, gl);
	}

	public FramePump(GLSurfaceView view, int width, int height) {
		this(view, width, height, StandInGL.create());
	}

	public FramePump(GLSurfaceView view, int width, int height, GL11 gl) {
		this.gl = gl;
		try {
			Field field = GLSurfaceView.class.getDeclaredField("mRenderer");
			field.setAccessible(true);
			renderer = (GLSurfaceView.Renderer) field.get(view);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		errorsSeen = rendererErrors().size();
		renderer.onSurfaceCreated(gl, null);
		renderer.onSurfaceChanged(gl, width, height);
	}

	/** Runs n frames and throws the first exception that the Renderer logged meanwhile. */
	public void frames(int n) {
		for (int i = 0; i < n; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MS));
			renderer.onDrawFrame(gl);
		}
		List<ShadowLog.LogItem> errors = rendererErrors();
		if (errors.size() > errorsSeen) {
			ShadowLog.LogItem first = errors.get(errorsSeen);
			errorsSeen = errors.size();
			throw new IllegalStateException("the Renderer logged: " + first.msg, first.throwable);
		}
	}

	/** Runs frames for the given time. */
	public void run(long millis) {
		frames((int) (millis / FRAME_MS) + 1);
	}

	public GLSurfaceView.Renderer renderer() {
		return renderer;
	}

	private static List<ShadowLog.LogItem> rendererErrors() {
		return ShadowLog.getLogsForTag("Renderer");
	}

	private static GLSurfaceView find(View view) {
		if (view instanceof GLSurfaceView) {
			return (GLSurfaceView) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				GLSurfaceView found = find(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
