package com.zalvirix.campaign;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.zalvirix.ActivityBaseClasses.BaseInputHandler;
import com.zalvirix.ActivityBaseClasses.Base_Activity;
import com.zalvirix.ActivityBaseClasses.Base_Thread;
import com.zalvirix.game.dialog.GameDialog;
import com.zalvirix.game.dialog.InfoDialog;
import com.zalvirix.graphics.Colour;
import com.zalvirix.graphics.Graphics;
import com.zalvirix.graphics.vbo.ColouredTrianglesVBO;
import com.zalvirix.graphics.vbo.VBOManager;
import com.zalvirix.sound.MenuSFX;
import com.zalvirix.util.SettingSingleton;
import com.zalvirix.util.Vector2D;

import java.util.Hashtable;

import javax.microedition.khronos.opengles.GL11;

/**
 * Controls the campaign screen thread and class instances
 */
public class CampaignThread extends Base_Thread {
	/**
	 * The current state of the campaign
	 */
	private CampaignState campState;
	
	/**
	 * a handler to any other activity that needs to be messaged
	 */
	private Handler handler;
	
	/**
	 * The instance of the campaign that we are using
	 */
	private Campaign currCampaign;
	
	/**
	 * The user interface instance
	 */
	private CampaignOverlay ui;
	
	/**
	 * The input handler that we get user input from
	 */
	private CampaignInputHandler campaignInput;
	
	/**
	 * A VBO used for drawing overlay quads to fade out the screen
	 */
	private ColouredTrianglesVBO faderVBO;
	
	/**
	 * The fade in length, in seconds
	 */
	private static final float FADE_IN_TIME = 2.0f;
	
	/**
	 * The timer for the fade in
	 */
	private float fadeInTimer;
	
	/**
	 * Colour used to fade in at first
	 */
	private Colour fadeColour;
	
	/**
	 *Dialog related to completing levels
	 */
	private InfoDialog outroDialog;
	
	/**
	 * Enumeration for the campaign state
	 */
	enum CampaignState {
		PRE_DIALOG,
		FADE_IN,
		INTRO_DIALOG,
		NORMAL,
		OUTRO_DIALOG
	}
	
	/**
	 * The connectable node instance that we should be doing an action with
	 */
	private Connectable itemToAction;
	
	/**
	 * Sound instance
	 */
	private MenuSFX sfx;
	
	/**
	 * Whether the buffers still need to be generated on the next draw
	 */
	boolean firstDraw;
	
	
	/**
	 * Keeps the campaign's level and UI buffers and runs init, which picks the starting state.
	 * Buffer upload waits for the first draw, because that is the first call that has a GL11
	 * instance.
	 */
	public CampaignThread(android.content.Context context, Handler _handler, Campaign camp, MenuSFX _sfx) { 
		super(context);
		fadeInTimer = 0;
		fadeColour = new Colour(0.0f,0.0f,0.0f,1.0f);
		
		//handle messages from the campaign screen - e.g. loading levels
		handler = _handler;
		
		//instance of sound class used for playing sounds and toggling music
		sfx = _sfx;
		
		//get the campaign instance
		currCampaign = camp;
		
		//set the bounding box of the campaign
		bounds = currCampaign.getBoundingBox();
				
		//create the VBOManager instance which is used to cope with vertex
		//buffering and drawing
		vboMgr = new VBOManager();
		
		//create a text VBO used for debugging text only
		debugVBO = vboMgr.addTextVBO();
		
		//add a triangle colour VBO for fading out the screen at the beginning
		faderVBO = vboMgr.addColouredTrianglesVBO();
		
		// Cleared after the first draw, so genAllBuffers runs once per thread instance.
		firstDraw = true;
		
		init(context);
		
	}
	
	public void init(android.content.Context context) { 
		//get the camera instance
		cam = new CampaignCamera(this);
		
		//zoom out for beginning
		cam.zoom = cam.minZoom;
		
		// This is the default. It is replaced by PRE_DIALOG below when the campaign has a
		// pre-intro dialog and no completed levels.
		campState = CampaignState.FADE_IN;
		
		//pass the camera instance to the campaign
		currCampaign.setCamera(cam);
		
		//set the camera to centre on the starting level
		cam.centreOnPoint(currCampaign.getStartingLevel().pos, 1.5f);
		
		//get the user interface overlay instance
		ui = new CampaignOverlay(currCampaign, context, (CampaignCamera)cam, sfx);
		
		//register the campaign level geometry
		currCampaign.registerVBOs(vboMgr);
		
		//register the user interface geometry
		ui.registerVBOs(vboMgr);
		
		//calculate the collision areas
		ui.initialiseConnections();
				
		stateLookUp = new Hashtable<BaseInputHandler.InputState, String>();
		stateLookUp.put(BaseInputHandler.InputState.IDLE, "IDLE");
		stateLookUp.put(BaseInputHandler.InputState.SWIPING_BACKGROUND, "SWIPING_BACKGROUND");
		stateLookUp.put(BaseInputHandler.InputState.DOWN_ON_LEVEL, "DOWN_ON_LEVEL");
		stateLookUp.put(BaseInputHandler.InputState.LEVEL_SELECTED, "LEVEL_SELECTED");
		stateLookUp.put(BaseInputHandler.InputState.ZOOM, "ZOOM");
	
		// position for the debug text
		debugTextPos = new Vector2D(10, 30);
		
				
		inputHandler = CampaignInputHandler.instance();
		campaignInput = (CampaignInputHandler) inputHandler;
		campaignInput.init(context, currCampaign, cam, ui);
		
		//disable input until a dialog is loaded or the state is normal
		campaignInput.setInputState(BaseInputHandler.InputState.DISABLED);
		
		//check to see if there's a dialog message for the user to read
		//and show that if it exists
		if (currCampaign.hasNoCompletedLevels()) {
			// The intro dialog is prepared and registered here, but it is only shown after the
			// fade. FADE_IN then just hands it back to the input handler.
			if (currCampaign.introDialog != null) {
				currCampaign.introDialog.setSFX(sfx);
				campaignInput.setDialog(currCampaign.introDialog);
				campaignInput.setInputState(BaseInputHandler.InputState.DIALOG);
				currCampaign.introDialog.initialiseForScreen();
				currCampaign.introDialog.registerVBOs(vboMgr);
			}
			
			
			// This check must come after the intro one, so the pre-intro dialog wins the input
			// handler and is shown first.
			if (currCampaign.preIntroDialog != null) {
				currCampaign.preIntroDialog.setSFX(sfx);
				currCampaign.preIntroDialog.initialiseForScreen();
				currCampaign.preIntroDialog.registerVBOs(vboMgr);
				campaignInput.setDialog(currCampaign.preIntroDialog);
				campaignInput.setInputState(BaseInputHandler.InputState.DIALOG);
				campState = CampaignState.PRE_DIALOG;
			}
		}
		
			
						
	}
	
	@Override
	public void update() { 
		// Seeding lastTime on the first frame makes the first delta zero rather than the whole
		// uptime.
		if (firstRun) {
			lastTime = SystemClock.uptimeMillis();
			firstRun = false;
		}
		
		long now = SystemClock.uptimeMillis();
		delta = (float) (now - lastTime) / 1000.0f; 
		
		//a safety in case there's a problem or execution was paused for a second
		//so we don't get enormous delta values
		if (delta > 0.1f) {
			// For example, a 2.5 s stall is treated as a 0.1 s step, so the fade and the particles
			// never jump more than one tenth of a second.
			delta = 0.1f;
		}

		if (SettingSingleton.instance().debugMode) {
			smoothedFPS.add((int) ( 1.0f / delta) );
		
			// Only the latest 20 samples are kept for the smoothed FPS.
			if (smoothedFPS.size() > 20) {
				smoothedFPS.remove(0);
			}
		}
		
		// The state is advanced before the camera and UI, so a dialog that closed this frame
		// already sees IDLE input.
		updateCampState();
		
		//update the camera position, passing in the latest touched screen position
		cam.update(delta, campaignInput.eventPos);
		
		//update the star map nodes and level connections
		currCampaign.update(delta);
		
		//update the UI
		ui.update(delta);
				
		//see if a node has been selected and if an action related to it needs to take place
		Connectable actionedItem = ui.getLoadLevelEvent();
		if (actionedItem != null) {
			// Kept so msgGoToStarMap can attach it later, even frames later once the outro dialog
			// closes.
			itemToAction = actionedItem;
			if (actionedItem.getAction() == Connectable.Action.LOAD_LEVEL) {
				//go to the level
				msgLoadLevel(actionedItem.levelFilename);
			} else if (actionedItem.getAction() == Connectable.Action.PORTAL) {
				//show the portal outro dialog unless the portal is complete
				ui.setSelectedLevel(null);
				// A completed portal, or one with no outro dialog, goes straight to the star map.
				if (((Portal) actionedItem).outroDialog != null && actionedItem.getStatus() != Connectable.ItemStatus.COMPLETE) {
					outroDialog = ((Portal)actionedItem).outroDialog;
					outroDialog.setSFX(sfx);
					outroDialog.initialiseForScreen();
					outroDialog.registerVBOs(vboMgr);
					campaignInput.setDialog(outroDialog);
					campaignInput.setInputState(BaseInputHandler.InputState.DIALOG);
					campState= CampaignState.OUTRO_DIALOG;
				} else {
					msgGoToStarMap();
				}
			}
		}
		
		if (SettingSingleton.instance().debugMode) {
			evaluateFPS();
		}
		
		// This is updated at the end, so the next delta covers this whole frame.
		lastTime = now;
	}
	
	private void msgGoToStarMap() {
		Message activityMessage = Message.obtain(handler);
		//message code for going to the star map screen
		activityMessage.arg1 = Base_Activity.GO_TO_STARMAP;
		
		//store the connectable instance with the message
		activityMessage.obj = itemToAction;
		handler.sendMessage(activityMessage);
	}
	
	private void msgLoadLevel(String levelFilename) {
		Message activityMessage = Message.obtain(handler);
		//message code for loading a level
		activityMessage.arg1 = Base_Activity.LEVEL_TO_LOAD;
		activityMessage.obj = levelFilename;
		handler.sendMessage(activityMessage);
	}
	
	private void updateCampState() {
		//update the dialogue if it's open/not closed
		switch (campState) {
		case PRE_DIALOG:
			currCampaign.preIntroDialog.update(delta);
			if (currCampaign.preIntroDialog.selectedAction == GameDialog.DialogAction.CLOSE_DIALOG) {
				campState = CampaignState.FADE_IN;
				// Input stays disabled until the fade that follows the pre-intro dialog finishes.
				campaignInput.setInputState(BaseInputHandler.InputState.DISABLED);
			}
			break;
		case FADE_IN:
			fadeInTimer += delta;
			
			if (fadeInTimer >= FADE_IN_TIME) {
				//proceed to intro dialog if a dialog exists and the player hasn't completed
				//any levels
				if (currCampaign.introDialog != null && currCampaign.hasNoCompletedLevels()) {
					campState = CampaignState.INTRO_DIALOG;
					campaignInput.setDialog(currCampaign.introDialog);
					campaignInput.setInputState(BaseInputHandler.InputState.DIALOG);
				} else {
					campState = CampaignState.NORMAL;
					campaignInput.setInputState(BaseInputHandler.InputState.IDLE);
				}
			} else {
				// The alpha falls linearly, for example 0.5 s into the 2 s fade gives 1 - 0.25 =
				// 0.75. It is only set while the timer is under FADE_IN_TIME. Once the timer
				// reaches it, the state leaves FADE_IN and the fader is no longer drawn.
				fadeColour.A = 1.0f - (fadeInTimer / FADE_IN_TIME);
			}
			break;
		case INTRO_DIALOG:
			currCampaign.introDialog.update(delta);
			if (currCampaign.introDialog.selectedAction == GameDialog.DialogAction.CLOSE_DIALOG) {
				campState = CampaignState.NORMAL;
				campaignInput.setInputState(BaseInputHandler.InputState.IDLE);
			}
			
			break;
		case OUTRO_DIALOG:
			outroDialog.update(delta);
			if (outroDialog.selectedAction == GameDialog.DialogAction.CLOSE_DIALOG) {
				// Changing the state the same frame means the star map message is sent only once.
				msgGoToStarMap();
				campState = CampaignState.NORMAL;
			}
			
			break;
		default:
			break;
		}
	}

	@Override
	public void draw(GL11 gl, Graphics graphics) { 

		if (firstDraw) {
			//generate all needed buffer objects
			vboMgr.genAllBuffers(gl);
			
			firstDraw = false;
		}
						
		//draw the background
		currCampaign.drawBackground(gl, graphics);
		
		//draw the UI
		ui.draw(gl, graphics);
		
		//draw the UI overlay
		ui.drawOverlay(gl, graphics);
		
		//draw the star map nodes and connections
		currCampaign.draw(gl, graphics);
		
		switch(campState) {
		case PRE_DIALOG:
			// The fader quad is drawn twice on top of itself. During PRE_DIALOG the alpha keeps
			// whatever value it already had, because the timer only runs in FADE_IN.
			drawFader(gl, graphics);
			drawFader(gl, graphics);		
			currCampaign.preIntroDialog.draw(gl, graphics);
			break;
		case FADE_IN:
			drawFader(gl, graphics);	
			drawFader(gl, graphics);	
			break;
		case INTRO_DIALOG:
			currCampaign.introDialog.draw(gl, graphics);
			break;
		case OUTRO_DIALOG:
			outroDialog.draw(gl, graphics);
			break;
		default:
			break;
		}
				
		if (SettingSingleton.instance().debugMode == true) {
			drawDebugInfo(gl, graphics);
		}
	}
	
	private void drawFader(GL11 gl, Graphics graphics) {
		// The quad covers the whole screen. It is rebuilt from fadeColour on every call and
		// released afterwards, so each pass picks up the current alpha.
		faderVBO.initialiseArrays(ColouredTrianglesVBO.VERTEX_FLOATS_PER_QUAD, ColouredTrianglesVBO.INDEX_SHORTS_PER_QUAD);
		faderVBO.addQuad(0,0,fadeColour,
						SCREEN_WIDTH,0,fadeColour,
						 0,SCREEN_HEIGHT,fadeColour,
						 SCREEN_WIDTH,SCREEN_HEIGHT,fadeColour
						);
		faderVBO.finalisePoints();
		graphics.drawColouredTrianglesVBO(faderVBO);
		faderVBO.release(gl);
	}
	
	public void reInit(android.content.Context context) {
		currCampaign.updateCompletedLevels(context);
		currCampaign.evaluateLevelStatuses();
		ui.initialiseConnections();
		// Resetting both zoom and nextZoom starts the camera zoomed out rather than animating
		// there.
		cam.zoom = cam.minZoom;
		cam.nextZoom = cam.minZoom;
		// An intro or pre-intro dialog already showing is left alone. Any other state, including
		// OUTRO_DIALOG, restarts the fade from zero with input disabled.
		if (campState != CampaignState.INTRO_DIALOG && campState != CampaignState.PRE_DIALOG) {
			campState = CampaignState.FADE_IN;
			fadeInTimer = 0.0f;
			campaignInput.setInputState(BaseInputHandler.InputState.DISABLED);
		}
		ui.setSelectedLevel(null);
	}
	
	public String getCampaignID() {
		return currCampaign.getCampaignCode();
	}

}
