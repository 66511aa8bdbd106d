/*
 * Draws the info panel for the selected campaign: a title, a description below it, and a button
 * whose texture shows whether the campaign is open, locked or coming soon. Layout is in percent
 * units of the panel, xUnit and yUnit, recomputed by updateCoords. Text is word-wrapped into its
 * bounds by the bounds initialisers, which also rewrite title and desc with the wrapped text, so
 * setNewCampaign or the setters need a later updateTextBounds before draw shows wrapped text.
 * processTouch reacts only while the state is OPEN and reports a release on the button as an
 * action.
 */
package com.zalvirix.menu.campaignmenu;

import android.graphics.RectF;
import android.view.MotionEvent;

import com.zalvirix.R;
import com.zalvirix.graphics.Graphics;
import com.zalvirix.graphics.textureManagement.StarMapTexMgr;
import com.zalvirix.graphics.textureManagement.TexCoordinates;
import com.zalvirix.graphics.vbo.IndexedTexturedQuadVBO;
import com.zalvirix.graphics.vbo.TextVBO;
import com.zalvirix.graphics.vbo.VBOManager;
import com.zalvirix.sound.MenuSFX;
import com.zalvirix.util.Vector2D;

import javax.microedition.khronos.opengles.GL11;

// Contains a scrollable display of campaign title, description, and a button to go to the campaign in question
public class CampaignInfoDisplay {
	
	/**
	 * Chosen by setNewCampaign; BLANK means no campaign is selected and no button is drawn.
	 */
	private enum CampState {
		BLANK,
		OPEN,
		LOCKED,
		COMING_SOON,
	}

	private CampState currCampState;
	
	public static final	String 	DEFAULT_TITLE			= "Scanning ...";
	public static final String	DEFAULT_DESC			= "";
	/**
	 * These layout constants are percentages of the panel width or height, multiplied by xUnit or
	 * yUnit.
	 */
	public static final float	TEXTAREA_WIDTH			= 75.0f;
	public static final float	Y_TEXT_INSET			= 5.0f;
	public static final float	X_TEXT_INSET			= 3.0f;
	public static final float	BUTTON_X_INSET			= 4.0f;
	
	private String title;
	private String desc;
	
	private TextVBO titleVBO;
	private TextVBO descVBO;
	private float titleScaleFactor;
	private float descScaleFactor;
	private RectF titleBounds;
	private RectF descBounds;
	
	public float width;
	public float height;
	
	/**
	 * One percent of the panel width and height, so a width of 1000 gives an xUnit of 10.
	 */
	private float 	xUnit;
	private float	yUnit;

	private RectF buttonBounds;
	/**
	 * Swapped between the normal and selected go-button textures by processTouch to show the
	 * press.
	 */
	private TexCoordinates currButtonTexRef;
	private IndexedTexturedQuadVBO buttonVBO;
	
	private MenuSFX sfx;
	
	/**
	 * Starts with the placeholder title and empty description and lays them out once.
	 */
	public CampaignInfoDisplay(float screenWidth, float screenHeight, MenuSFX menuSfx) {
		title = DEFAULT_TITLE;
		desc = DEFAULT_DESC;
		currButtonTexRef = StarMapTexMgr.GO_BUTTON;
		this.width = screenWidth;
		this.height = screenHeight;
		xUnit = width/100;
		yUnit = height/100;
		this.sfx=menuSfx;
		initialiseTitleBounds();
		initialiseDescBounds();
	}
	
	public void update(float deltaTime) {
		
	}
	
	/**
	 * Text buffers are sized from the current string lengths and refilled on every frame, so
	 * changed strings need no extra buffer step.
	 */
	public void draw(GL11 gl, Graphics graphics) {
		gl.glColor4f(
				StarMapThread.textColour.R,
				StarMapThread.textColour.G,
				StarMapThread.textColour.B,
				StarMapThread.textColour.A);
	    graphics.setTexture(R.drawable.font);
		titleVBO.initialiseArrays(
				title.length()* TextVBO.VERTEX_FLOAT_VALUES_PER_TEX_QUAD, 
				title.length()* TextVBO.INDEX_SHORT_VALUES_PER_TEX_QUAD);
		titleVBO.addText(title, titleBounds, titleScaleFactor);
		titleVBO.finalisePoints();
		
		graphics.drawIndexedTexturedQuadVBO(titleVBO);
		titleVBO.release(gl);
		
		descVBO.initialiseArrays(
				desc.length()* TextVBO.VERTEX_FLOAT_VALUES_PER_TEX_QUAD, 
				desc.length()* TextVBO.INDEX_SHORT_VALUES_PER_TEX_QUAD);
		descVBO.addText(desc, descBounds, descScaleFactor);
		descVBO.finalisePoints();
		
		graphics.drawIndexedTexturedQuadVBO(descVBO);
		descVBO.release(gl);
		
		// Resets the tint so the button texture is drawn in its own colours.
		gl.glColor4f(1, 1, 1, 1);
		
		if( currCampState != CampState.BLANK ) {
			// Bounds are recomputed per frame because their shape depends on the current state.
			initialiseButtonBounds();
			buttonVBO.initialiseArrays(IndexedTexturedQuadVBO.VERTEX_FLOAT_VALUES_PER_TEX_QUAD, IndexedTexturedQuadVBO.INDEX_SHORT_VALUES_PER_TEX_QUAD);
			if(currCampState == CampState.OPEN) {
				graphics.setTexture(R.drawable.camp_go_button);
				buttonVBO.addQuad(buttonBounds.centerX(),buttonBounds.centerY(), buttonBounds.width(), buttonBounds.height(), currButtonTexRef);
				buttonVBO.finalisePoints();
			}
			else if(currCampState == CampState.LOCKED) {
				graphics.setTexture(R.drawable.lock);
				buttonVBO.addQuad(buttonBounds.centerX(),buttonBounds.centerY(), buttonBounds.width(), buttonBounds.height());
				buttonVBO.finalisePoints();
			}
			else if(currCampState == CampState.COMING_SOON) {
				graphics.setTexture(R.drawable.coming_soon);
				buttonVBO.addQuad(buttonBounds.centerX(),buttonBounds.centerY(), buttonBounds.width(), buttonBounds.height());
				buttonVBO.finalisePoints();
			}
			graphics.drawIndexedTexturedQuadVBO(buttonVBO);
			buttonVBO.release(gl);
		}
	}
	
	public void registerVBOs(VBOManager vboMgr) {
		titleVBO = vboMgr.addTextVBO();
		descVBO = vboMgr.addTextVBO();
		buttonVBO = vboMgr.addIndexedTexturedQuadVBO();
	}

	// returns true if there is an action to perform
	// param: yOffset  is in pixels
	public boolean processTouch(MotionEvent event, float yOffset) {
		
		// eventPos subtracts yOffset so screen coordinates match the panel's own coordinates, in
		// which buttonBounds is laid out.
		if( currCampState == CampState.OPEN ) {
			// get the point we touched onscreen
			Vector2D eventPos = new Vector2D(event.getX(), event.getY() - yOffset);
	
			if(buttonBounds.contains(eventPos.x, eventPos.y) ) {
	
				// Masking the action drops the pointer index bits so multi-touch events match
				// these cases.
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					currButtonTexRef = StarMapTexMgr.GO_BUTTON_SELECTED;
					break;
				case MotionEvent.ACTION_POINTER_UP:
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					break;
				case MotionEvent.ACTION_MOVE:
					currButtonTexRef = StarMapTexMgr.GO_BUTTON_SELECTED;
					break;
				// Lifting inside the button plays the click, restores the normal texture and is
				// the only path that returns true.
				case MotionEvent.ACTION_UP:
					this.sfx.playSound(R.raw.button_press, MenuSFX.BUTTON_SFX_VOLUME, MenuSFX.UI_SFX_PRIORITY);
					currButtonTexRef = StarMapTexMgr.GO_BUTTON;
					return true;
				}
			} else {
				// Dragging off the button cancels the highlight, so a later release outside does
				// nothing.
				currButtonTexRef = StarMapTexMgr.GO_BUTTON;
			}
		}
		
		return false;
	}
	
	/**
	 * The rectangle first spans the text column for wrapping; the bottom is then shrunk to fit the
	 * wrapped lines, e.g. two lines give top plus twice the newline height times the scale, plus
	 * one inset.
	 */
	private void initialiseTitleBounds() {
		titleBounds = new RectF(
				X_TEXT_INSET*xUnit, 
				Y_TEXT_INSET*yUnit, 
				TEXTAREA_WIDTH*xUnit - X_TEXT_INSET*xUnit, 
				height-Y_TEXT_INSET*yUnit );
		// Scales text with panel width relative to a reference width, with titles 1.2 times and
		// descriptions 0.9 times that.
		titleScaleFactor = (width/StarMapThread.A_BIG_SCREEN_WIDTH) * 1.2f;
		title = TextVBO.formatTextForBounds(title, titleBounds.left, titleBounds.right, titleScaleFactor);
		int noOfTextLines = title.split("\n").length;
		titleBounds.top = Y_TEXT_INSET*yUnit;
		titleBounds.bottom = titleBounds.top + noOfTextLines * TextVBO.NEWLINE_HEIGHT * titleScaleFactor + Y_TEXT_INSET*yUnit;
	}
	
	/**
	 * Must run after initialiseTitleBounds because the description starts one inset below
	 * titleBounds.bottom.
	 */
	private void initialiseDescBounds() {
		descBounds = new RectF(
				X_TEXT_INSET*xUnit, 
				Y_TEXT_INSET*yUnit + titleBounds.height(), 
				TEXTAREA_WIDTH*xUnit - X_TEXT_INSET*xUnit, 
				titleBounds.height() + height-Y_TEXT_INSET*yUnit );
		descScaleFactor = (width/StarMapThread.A_BIG_SCREEN_WIDTH) * 0.9f;
		desc = TextVBO.formatTextForBounds(desc, descBounds.left, descBounds.right, descScaleFactor);
		int noOfTextLines = desc.split("\n").length;
		descBounds.top = Y_TEXT_INSET*yUnit + titleBounds.bottom;
		descBounds.bottom = descBounds.top + noOfTextLines * TextVBO.NEWLINE_HEIGHT * descScaleFactor + Y_TEXT_INSET*yUnit;
	}
	
	/**
	 * The button fills the column right of the text area, centred three sevenths down the panel.
	 * Example: width 1000 and height 300 give xUnit 10, left 790, right 960, buttonWidth 170 and
	 * centre about 128.6; OPEN then spans 85 high and LOCKED 170.
	 */
	private void initialiseButtonBounds() {

		float left = TEXTAREA_WIDTH*xUnit + BUTTON_X_INSET*xUnit;
		float right = width - BUTTON_X_INSET*xUnit;
		float buttonWidth = right - left;

		float buttonVerticalCentreLine = height * 3/7.0f;
		
		if( currCampState == CampState.OPEN ) {
			buttonBounds = new RectF( 
				left, 
				buttonVerticalCentreLine - buttonWidth/4, 
				right, 
				buttonVerticalCentreLine + buttonWidth/4 );	
		}
		else if(currCampState == CampState.LOCKED ) {
			buttonBounds = new RectF( 
				left,
				buttonVerticalCentreLine - buttonWidth/2, 
				right, 
				buttonVerticalCentreLine + buttonWidth/2);
		}
		else if(currCampState == CampState.COMING_SOON ) {
			// COMING_SOON widens leftward by half the button width and stands one and a half
			// button widths tall.
			buttonBounds = new RectF( 
				left - buttonWidth/2 , 
				buttonVerticalCentreLine - buttonWidth*3/4, 
				right, 
				buttonVerticalCentreLine + buttonWidth*3/4);
		}
	}
	
	/**
	 * Stores the raw text; updateTextBounds must run for it to be wrapped.
	 */
	public void setTitle(String title) {
		this.title = title;
	}
	
	public void setDescription(String desc) {
		this.desc = desc;
	}

	public void updateCoords(int canvasWidth, int canvasHeight) {
		
		width =  canvasWidth;
		// The panel takes only INFO_HEIGHT_RATIO of the canvas height, so yUnit is a percent of
		// that share.
		height = canvasHeight * StarMapThread.INFO_HEIGHT_RATIO;

		xUnit = width/100;
		yUnit = height/100;

		updateTextBounds();
		initialiseButtonBounds();
	}
	
	public void updateTextBounds() {		
		initialiseTitleBounds();
		initialiseDescBounds();
	}

	/**
	 * A null campaign resets the panel to the placeholder text with no button.
	 */
	public void setNewCampaign(CampaignIcon currCampaign) {
		if(currCampaign!=null) {
			title = currCampaign.getTitle();
			desc = currCampaign.getDesc();
			
			if( currCampaign.isUnlocked ) {
				currCampState = CampState.OPEN;
			}
			else if( currCampaign.getUnlockTrigger() == CampaignIcon.UnlockTrigger.COMING_SOON) {
				currCampState = CampState.COMING_SOON;
			}
			else {
				currCampState = CampState.LOCKED;
			}
		}
		else {
			title = DEFAULT_TITLE;
			desc = DEFAULT_DESC;
			currCampState = CampState.BLANK;
		}
	}
}
