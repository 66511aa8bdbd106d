/*
 * Drives the quickplay preview screen. On each update it times the frame, sizes the preview to the
 * canvas, loads a newly chosen level into the preview, and spawns drifting screen lines at
 * slightly random intervals. On each draw it paints the lines, then the level preview, then a
 * fixed caption. Level changes arrive through updateLevel and are applied lazily on the next
 * update, not at the moment of the call.
 */
package com.zalvirix.quickplay;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;

import com.zalvirix.ActivityBaseClasses.Base_Thread;
import com.zalvirix.R;
import com.zalvirix.game.gameObjects.Level;
import com.zalvirix.game.gameObjects.particle.ParticleManager;
import com.zalvirix.game.gameObjects.particle.ScreenLine;
import com.zalvirix.graphics.Colour;
import com.zalvirix.graphics.Graphics;
import com.zalvirix.graphics.vbo.IndexedTexturedQuadVBO;
import com.zalvirix.graphics.vbo.VBOManager;
import com.zalvirix.sound.MenuSFX;
import com.zalvirix.util.SettingSingleton;
import com.zalvirix.util.Vector2D;

import javax.microedition.khronos.opengles.GL11;

public class LevelPreviewThread extends Base_Thread {
	private final static String levelPreview = "Level preview...";
	
	private final static float TEXT_INSET = 30.0f;
	private final static float A_BIG_SCREEN_WIDTH = 1200.0f;
	private static Vector2D zeroVector = new Vector2D(0.0f, 0.0f);
	
	private float lineTimer = 0.0f;
	/**
	 * Seconds until the next line is spawned. It is re-rolled after each spawn.
	 */
	private float nextLineTime = LINE_FREQ;
	private final static float LINE_FREQ = 0.45f;
	private final static float LINE_FREQ_VARIANCE = 0.15f;
	
	private ParticleManager lineManager;
	private Level nextLevelToLoad;
	
	private LevelPreview preview;
	private GLSurfaceView previewCanvas;
	
	private boolean canvasSizeInitialised = false;
	private boolean reinitOnNextUpdate;
	
	private Colour textColour;
	private MenuSFX sfx;
	
	public LevelPreviewThread(Context context, GLSurfaceView _previewCanvas, MenuSFX _sfx) {
		super(context);
		
		vboMgr = new VBOManager();
		
		// The zero-size bounds are replaced by the canvas size on the first update.
		preview = new LevelPreview(new Rect(0, 0, 0, 0));
		
		preview.registerVBOs(vboMgr);
		
		previewCanvas = _previewCanvas;
		
		reinitOnNextUpdate = true;
		
		sfx = _sfx;
		
		debugVBO = vboMgr.addTextVBO();
		
		RectF textBounds = new RectF(TEXT_INSET, TEXT_INSET, SCREEN_WIDTH, SCREEN_HEIGHT);
		// Sized for one textured quad per caption character.
		debugVBO.initialiseArrays(levelPreview.length()*IndexedTexturedQuadVBO.VERTEX_FLOAT_VALUES_PER_TEX_QUAD, 
				levelPreview.length()*IndexedTexturedQuadVBO.INDEX_SHORT_VALUES_PER_TEX_QUAD);
		// Text scale is the screen width relative to a 1200-pixel width. For example, a
		// 600-pixel-wide screen gives 0.5.
		debugVBO.addText(levelPreview, textBounds, SettingSingleton.instance().screenWidth/A_BIG_SCREEN_WIDTH);
		debugVBO.finalisePoints();
		
		textColour = new Colour(Colour.ColourName.ZALVIRIX_GREEN);
		
		lineManager = new ParticleManager();
		
		lineManager.registerVBOs(vboMgr);
	}
	
	/**
	 * Only stores the level. The preview's bounds and nodes are replaced on the next update.
	 */
	public void updateLevel(Level level) {
		nextLevelToLoad = level;
		reinitOnNextUpdate = true;
	}
	
	@Override
	public void update() 
	{	
		final long now = SystemClock.uptimeMillis();
		// Frame time in seconds. For example, 16 ms gives 0.016.
		delta = (now-lastTime)/1000.0f;
		
		// While this flag is false, the display bounds are reset to the canvas's current size on
		// every update.
		if (!canvasSizeInitialised) {
			preview.setLevelDisplayBounds(new Rect(0, 0, previewCanvas.getWidth(), previewCanvas.getHeight()));
		}
		
		// Nothing is loaded until a level has been supplied. The flag stays set until then.
		if (reinitOnNextUpdate && preview != null && nextLevelToLoad != null) {		
			preview.setLevelDimensions(nextLevelToLoad.getBoundingBox());
			preview.setNodeMetadata(nextLevelToLoad.getNodeMetadata());
			reinitOnNextUpdate = false;
		}
		
		lineTimer += delta;
		
		if (lineTimer >= nextLineTime) {
			lineManager.add(	new ScreenLine(	zeroVector, 0.0f, previewCanvas.getWidth(), 
					0.0f, previewCanvas.getHeight() ));
			lineTimer = 0.0f;
			// The next interval falls in [0.45, 0.60) seconds.
			nextLineTime = (float)(LINE_FREQ + Math.random()*LINE_FREQ_VARIANCE);
		}
		lineManager.update(delta);
		
		lastTime=now;
	}
	
	@Override
	public void draw(javax.microedition.khronos.opengles.GL11 gl, Graphics graphics) {
		lineManager.draw(gl, graphics);
		
		if (preview != null) {
			preview.draw(gl, graphics);
		}
		
		// The font texture is bound after the preview, which leaves the node spritesheet bound.
		graphics.setTexture(R.drawable.font);
		gl.glColor4f(textColour.R, textColour.G, textColour.B, textColour.A);
		graphics.drawIndexedTexturedQuadVBO(debugVBO);
	}
	
	/**
	 * Asks the surface view to render a frame.
	 */
	public void updateNeeded() {
		if (previewCanvas != null) {
			previewCanvas.requestRender();
		}
	}
}
