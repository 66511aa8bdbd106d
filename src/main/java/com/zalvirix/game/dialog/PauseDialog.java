/*
 * Draws a pause bar across the top quarter of the screen over a full-screen backing. The bar holds
 * exit, restart and mute buttons from the left, a resume button at the right, and pause text
 * centred in the gap between them. Button rectangles are fixed in the constructor from the screen
 * size, while draw rebuilds all geometry each frame from the current textures and releases it
 * after drawing. Touches on down or move swap button textures to selected versions, and a release
 * inside a button sets selectedAction or toggles mute. registerVBOs must run before the first
 * draw.
 */
package com.zalvirix.game.dialog;

import android.graphics.RectF;
import android.view.MotionEvent;

import com.zalvirix.R;
import com.zalvirix.graphics.Graphics;
import com.zalvirix.graphics.textureManagement.GameTextureManager;
import com.zalvirix.graphics.textureManagement.TexCoordinates;
import com.zalvirix.graphics.vbo.ColouredTrianglesVBO;
import com.zalvirix.graphics.vbo.IndexedTexturedQuadVBO;
import com.zalvirix.graphics.vbo.LineSegmentsVBO;
import com.zalvirix.graphics.vbo.VBOManager;
import com.zalvirix.sound.GameSFX;
import com.zalvirix.util.SettingSingleton;

import javax.microedition.khronos.opengles.GL11;

public class PauseDialog extends GameDialog {
	
	private ColouredTrianglesVBO backingVBO;
	private LineSegmentsVBO linesVBO;
	private IndexedTexturedQuadVBO imagesVBO;

	/**
	 * Fraction of screen height used for the bar; a 480-pixel-high screen gives a 120-pixel bar, a
	 * 24-pixel divider inset and 72-pixel-high button images.
	 */
	private final float DIALOG_HEIGHT_RATIO = 0.25f;
	/**
	 * Width-to-height ratio of each button image quad, so a 72-pixel-high image is 86.4 wide.
	 */
	private final float BUTTON_IMAGE_RATIO = 1.2f;
	private float dialogHeight , lineYInset, screenWidth, buttonHeight;
	
	private TexCoordinates exitTex, resumeTex, restartTex, muteTex;
	
	private RectF exitBounds, resumeBounds, restartBounds, muteBounds;
	
	/**
	 * Screen size is read once here, so bounds and geometry keep these dimensions for the dialog's
	 * lifetime.
	 */
	public PauseDialog(GameSFX sfx){
		super(sfx);
		dialogHeight = SettingSingleton.instance().screenHeight * DIALOG_HEIGHT_RATIO;
		lineYInset = dialogHeight * 0.2f;
		screenWidth = SettingSingleton.instance().screenWidth;
		buttonHeight = dialogHeight * 0.6f;
		
		exitTex = GameTextureManager.EXIT_BUTTON;
		resumeTex = GameTextureManager.PLAY_BUTTON;
		restartTex = GameTextureManager.RESTART_BUTTON;
		// While sound is muted the button shows the unmute image, matching what pressing it
		// toggles to.
		if(SettingSingleton.instance().muted){
			muteTex = GameTextureManager.UNMUTE_BUTTON;
		} else{
			muteTex = GameTextureManager.MUTE_BUTTON;
		}
		genButtonBounds();
	}
	
	@Override
	public void update(float delta) {

	}

	@Override
	public void draw(GL11 gl, Graphics graphics) {
		// Geometry is rebuilt every frame so texture swaps made during touch handling appear on
		// the next draw.
		genBackingGeometry();
		genLinesGeometry();
		genButtonsGeometry();
		
		// The order sets the layering: backing first, then divider lines, then button images on
		// top. Each buffer is released straight after its own draw.
		graphics.drawColouredTrianglesVBO(backingVBO);
		backingVBO.release(gl);
		gl.glLineWidth(3.0f);
		graphics.drawLineSegmentsVBO(linesVBO);
		linesVBO.release(gl);
		graphics.setTexture(R.drawable.pause_buttons);
		graphics.drawIndexedTexturedQuadVBO(imagesVBO);
		imagesVBO.release(gl);
	}
	
	@Override
	public void processButtonPress(MotionEvent event){
		// A release inside a button triggers it and returns its image to the unselected version; a
		// release outside every button does nothing.
		if((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP){
			if(resumeBounds.contains(event.getX(), event.getY())){
				sfx.playSound(R.raw.button_press, BUTTON_SFX_VOLUME, BUTTON_SFX_PRIORITY);
				selectedAction = DialogAction.CLOSE_DIALOG;
				resumeTex = GameTextureManager.PLAY_BUTTON;
			} else if(exitBounds.contains(event.getX(), event.getY())){
				sfx.playSound(R.raw.button_press, BUTTON_SFX_VOLUME, BUTTON_SFX_PRIORITY);
				selectedAction = DialogAction.EXIT_LEVEL;
				exitTex = GameTextureManager.EXIT_BUTTON;
			} else if(restartBounds.contains(event.getX(), event.getY())){
				sfx.playSound(R.raw.button_press, BUTTON_SFX_VOLUME, BUTTON_SFX_PRIORITY);
				selectedAction = DialogAction.RESTART_LEVEL;
				restartTex = GameTextureManager.RESTART_BUTTON;
			} else if(muteBounds.contains(event.getX(), event.getY())){
				// The sound plays only when the toggle leaves sound on, so muting is silent.
				SettingSingleton.instance().toggleMute();
				if(SettingSingleton.instance().muted){
					muteTex = GameTextureManager.UNMUTE_BUTTON;
				} else{
					sfx.playSound(R.raw.button_press, BUTTON_SFX_VOLUME, BUTTON_SFX_PRIORITY);
					muteTex = GameTextureManager.MUTE_BUTTON;
				}
			}
		}
		else if(((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE) ||  ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN)){
			if(resumeBounds.contains(event.getX(), event.getY())){
				resumeTex = GameTextureManager.PLAY_BUTTON_SELECTED;
			} else{
				resumeTex = GameTextureManager.PLAY_BUTTON;
			}
			if(exitBounds.contains(event.getX(), event.getY())){
				exitTex = GameTextureManager.EXIT_BUTTON_SELECTED;
			} else{
				exitTex = GameTextureManager.EXIT_BUTTON;
			}
			if(restartBounds.contains(event.getX(), event.getY())){
				restartTex = GameTextureManager.RESTART_BUTTON_SELECTED;
			} else{
				restartTex = GameTextureManager.RESTART_BUTTON;
			}
			if(muteBounds.contains(event.getX(), event.getY())){
				// The mute image follows the current setting in both the selected and unselected
				// states.
				if(SettingSingleton.instance().muted){
					muteTex = GameTextureManager.UNMUTE_BUTTON_SELECTED;
				} else{
					muteTex = GameTextureManager.MUTE_BUTTON_SELECTED;
				}
			} else{
				if(SettingSingleton.instance().muted){
					muteTex = GameTextureManager.UNMUTE_BUTTON;
				} else{
					muteTex = GameTextureManager.MUTE_BUTTON;
				}
			}
		}
	}
	
	/**
	 * Four square hit areas the height of the bar: on an 800-wide screen with a 120 bar, exit
	 * spans 0–120, restart 120–240, mute 240–360 and resume 680–800.
	 */
	private void genButtonBounds(){
		exitBounds = new RectF(0, 0, dialogHeight, dialogHeight);
		restartBounds = new RectF(dialogHeight, 0, dialogHeight * 2, dialogHeight);
		muteBounds = new RectF(dialogHeight * 2, 0, dialogHeight * 3, dialogHeight);
		resumeBounds = new RectF(screenWidth - dialogHeight, 0, screenWidth, dialogHeight);
	}
	
	private void genBackingGeometry(){
		// Room for two quads: the first covers the whole screen, the second repeats the backing
		// colour over the bar area.
		backingVBO.initialiseArrays(ColouredTrianglesVBO.VERTEX_FLOATS_PER_QUAD * 2, ColouredTrianglesVBO.INDEX_SHORTS_PER_QUAD * 2);
		backingVBO.addQuad(0, 0, BACKING_COLOUR, 0, SettingSingleton.instance().screenHeight, BACKING_COLOUR, screenWidth, 0, BACKING_COLOUR, screenWidth, SettingSingleton.instance().screenHeight, BACKING_COLOUR);
		backingVBO.addQuad(0, 0, BACKING_COLOUR, 0, dialogHeight, BACKING_COLOUR, screenWidth, 0, BACKING_COLOUR, screenWidth, dialogHeight, BACKING_COLOUR);
		backingVBO.finalisePoints();
	}
	
	private void genLinesGeometry(){
		// Eight vertices make four segments: a full-width line along the bar's bottom edge, plus
		// vertical dividers at x = h, x = 2h and the left edge of resume, each inset from top and
		// bottom by lineYInset.
		linesVBO.initialiseArrays(LineSegmentsVBO.FLOATS_PER_RGBA_POS_VERTEX * 8, LineSegmentsVBO.INDEX_SHORT_VALUES_PER_RGBA_LINE * 4);
		float[] lineVertices = {
				0, dialogHeight, LINES_COLOUR.R, LINES_COLOUR.G, LINES_COLOUR.B, LINES_COLOUR.A,
				screenWidth, dialogHeight, LINES_COLOUR.R, LINES_COLOUR.G, LINES_COLOUR.B, LINES_COLOUR.A,
				
				dialogHeight, lineYInset, LINES_COLOUR.R, LINES_COLOUR.G, LINES_COLOUR.B, LINES_COLOUR.A,
				dialogHeight, dialogHeight - lineYInset, LINES_COLOUR.R, LINES_COLOUR.G, LINES_COLOUR.B, LINES_COLOUR.A,
				dialogHeight * 2, lineYInset, LINES_COLOUR.R, LINES_COLOUR.G, LINES_COLOUR.B, LINES_COLOUR.A,
				dialogHeight * 2, dialogHeight - lineYInset, LINES_COLOUR.R, LINES_COLOUR.G, LINES_COLOUR.B, LINES_COLOUR.A,
				screenWidth - dialogHeight, lineYInset, LINES_COLOUR.R, LINES_COLOUR.G, LINES_COLOUR.B, LINES_COLOUR.A,
				screenWidth - dialogHeight, dialogHeight - lineYInset, LINES_COLOUR.R, LINES_COLOUR.G, LINES_COLOUR.B, LINES_COLOUR.A
				};
		short[] lineIndices = {0, 1, 2, 3, 4, 5, 6, 7};
		linesVBO.addCustomArray(lineVertices, lineIndices);
		linesVBO.finalisePoints();
	}
	
	private void genButtonsGeometry(){
		imagesVBO.initialiseArrays(5 * IndexedTexturedQuadVBO.VERTEX_FLOAT_VALUES_PER_TEX_QUAD, 5 * IndexedTexturedQuadVBO.INDEX_SHORT_VALUES_PER_TEX_QUAD);
		
		// Each x is the midpoint of the matching bounds (restart at 1.5 bar heights) and each y is
		// half the bar height, centring the image in its button.
		imagesVBO.addQuad(dialogHeight / 2, dialogHeight/ 2, buttonHeight * BUTTON_IMAGE_RATIO, buttonHeight, exitTex);
		imagesVBO.addQuad(dialogHeight * 3/ 2, dialogHeight/ 2, buttonHeight * BUTTON_IMAGE_RATIO, buttonHeight, restartTex);
		imagesVBO.addQuad(dialogHeight *5 / 2, dialogHeight/ 2, buttonHeight * BUTTON_IMAGE_RATIO, buttonHeight, muteTex);
		// Pause text is twice a button's width and sits midway between mute and resume: with an
		// 800-wide screen and a 120 bar, 360 + (800 − 480) / 2 = 520.
		imagesVBO.addQuad(dialogHeight * 3 + (screenWidth - (4 * dialogHeight))/ 2, dialogHeight/ 2, buttonHeight * BUTTON_IMAGE_RATIO * 2, buttonHeight, GameTextureManager.PAUSE_TEXT);
		imagesVBO.addQuad(screenWidth - dialogHeight / 2, dialogHeight/ 2, buttonHeight * BUTTON_IMAGE_RATIO, buttonHeight, resumeTex);	
		imagesVBO.finalisePoints();
	}

	
	@Override
	public void registerVBOs(VBOManager vboMgr) {
		backingVBO = vboMgr.addColouredTrianglesVBO();
		linesVBO = vboMgr.addLineSegmentsVBO();
		imagesVBO = vboMgr.addIndexedTexturedQuadVBO();
	}
	
	/**
	 * Clears the choice made by the last release on a button.
	 */
	public void resetSelectedAction(){
		selectedAction = DialogAction.NONE;
	}
}
