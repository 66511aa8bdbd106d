/*
 * Common frame driver for a screen: it holds the screen size, camera, VBO manager and input
 * handler, forwards key, generic motion and touch events to the handler, and leaves update and
 * draw to subclasses. Touches are dropped while firstRun is set, which updateLastTime does on
 * resume. In debug mode evaluateFPS keeps the last 20 frame rates, and drawDebugInfo periodically
 * rebuilds a text VBO with their average, the input state and the zoom.
 */
package com.zalvirix.ActivityBaseClasses;

import android.content.Context;
import android.graphics.RectF;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.zalvirix.ActivityBaseClasses.BaseInputHandler.InputState;
import com.zalvirix.R;
import com.zalvirix.game.Camera;
import com.zalvirix.graphics.Graphics;
import com.zalvirix.graphics.vbo.IndexedTexturedQuadVBO;
import com.zalvirix.graphics.vbo.TextVBO;
import com.zalvirix.graphics.vbo.VBOManager;
import com.zalvirix.util.SettingSingleton;
import com.zalvirix.util.Vector2D;

import java.util.ArrayList;
import java.util.Hashtable;

import javax.microedition.khronos.opengles.GL11;

public abstract class Base_Thread
{
	/**
	 * Static, so every thread instance shares one screen size; the constructor and setSurfaceSize
	 * overwrite these defaults.
	 */
	public static int SCREEN_WIDTH = 800;
	public static int SCREEN_HEIGHT = 400;

	protected VBOManager vboMgr;
	protected Camera cam;
	protected BaseInputHandler inputHandler;

	protected static Hashtable<InputState, String> stateLookUp;

	protected float delta;
	protected long lastTime;
	protected boolean firstRun = true;
	public RectF bounds;

	// smooth out fps rate
	protected ArrayList<Integer> smoothedFPS;

	// variables for debug info
	protected Vector2D debugTextPos;
	protected TextVBO debugVBO;
	protected int countSinceLastDebugUpdate = 0;
	protected float textScaleFactor;

	static
	{
		// Names printed in the debug text; for a state not put here, such as DOWN_ON_LEVEL, get
		// returns null and the text shows null.
		stateLookUp = new Hashtable<InputState, String>();
		stateLookUp.put(InputState.IDLE, "IDLE");
		stateLookUp.put(InputState.SWIPING_BACKGROUND, "SWIPING_BACKGROUND");
		stateLookUp.put(InputState.DOWN_ON_FRIENDLY_NODE, "DOWN_ON_FRIENDLY_NODE");
		stateLookUp.put(InputState.UPGRADE_MENU_DISPLAYED, "UPGRADE_MENU_DISPLAYED");
		stateLookUp.put(InputState.SWIPING_FRIENDLY_NODES, "SWIPING_FRIENDLY_NODES");
		stateLookUp.put(InputState.ZOOM, "ZOOM");
		stateLookUp.put(InputState.CHOOSING_PERCENTAGE, "CHOOSING_PERCENTAGE");
		stateLookUp.put(InputState.DIALOG, "DIALOG");
		stateLookUp.put(InputState.DISABLED, "DISABLED");
	}

	public Base_Thread(Context context)
	{
		SCREEN_WIDTH = SettingSingleton.instance().screenWidth;
		SCREEN_HEIGHT = SettingSingleton.instance().screenHeight;
		
		// Text is scaled against a 1200-pixel-wide reference, e.g. a 1920-pixel screen gives 1.6
		// and an 800-pixel one about 0.67.
		textScaleFactor = (float) SCREEN_WIDTH / 1200.0f;
		
		smoothedFPS = new ArrayList<Integer>();
		
	}
	
	

	public abstract void update();

	public void setSurfaceSize(int w, int h)
	{
		SCREEN_WIDTH = w;
		SCREEN_HEIGHT = h;
	}
	
	protected void evaluateFPS()
	{
		// smooth out the fps display
		if (SettingSingleton.instance().debugMode)
		{
			// The cast truncates, so a delta of 0.016 seconds records 62; adding before trimming
			// keeps at most 20 samples.
			smoothedFPS.add((int) (1.0f / delta));

			if (smoothedFPS.size() > 20)
			{
				smoothedFPS.remove(0);
			}
		}
	}

	public abstract void draw(GL11 gl, Graphics graphics);

	protected void drawDebugInfo(GL11 gl, Graphics graphics)
	{
		// Rebuilding only once the counter reaches 50 means the text is regenerated on every 51st
		// call and drawn unchanged in between.
		if (countSinceLastDebugUpdate >= 50)
		{
			debugVBO.release(gl);

			float sumFPS = 0;

			for (Integer f : smoothedFPS)
			{
				sumFPS += f;
			}

			// With no samples, as when debug mode was off during evaluateFPS, this divides 0 by 0
			// and gives NaN.
			float avgFPS = sumFPS / smoothedFPS.size();

			String debugString = "FPS: " + avgFPS + "  state: " + stateLookUp.get(inputHandler.getInputState()) + "  Zoom: " + cam.zoom;

			// iniialise array and generate text to be rendered on screen for the first time or when any values are changed
			debugVBO.initialiseArrays(debugString.length() * IndexedTexturedQuadVBO.VERTEX_FLOAT_VALUES_PER_TEX_QUAD, debugString.length()
					* IndexedTexturedQuadVBO.INDEX_SHORT_VALUES_PER_TEX_QUAD);

			debugVBO.addText(debugString, 0, 0, textScaleFactor);
			debugVBO.finalisePoints();

			graphics.setTexture(R.drawable.font);
			graphics.drawIndexedTexturedQuadVBO(debugVBO);

			// reset counter
			countSinceLastDebugUpdate = 0;
		}
		else
		{
			// otherwise, only render the VBO
			graphics.setTexture(R.drawable.font);
			graphics.drawIndexedTexturedQuadVBO(debugVBO);
			countSinceLastDebugUpdate++;
		}
	}

	public void updateLastTime()
	{
		firstRun = true;
	}

	public void regenBuffers(GL11 gl)
	{
		vboMgr.genAllBuffers(gl);
	}

	public void processTouch(MotionEvent event)
	{
		if (!firstRun)
		{
			inputHandler.processTouch(event);
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return inputHandler.onKeyDown(keyCode, event);
	}
	
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		return inputHandler.onKeyUp(keyCode, event);
	}
	
	public boolean onGenericMotionEvent(MotionEvent event)
	{
		return inputHandler.onGenericMotionEvent(event);
	}
}
