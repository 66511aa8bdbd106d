/*
 * Runs one level of the game from the render loop. The constructor widens the level's bounding box
 * and then calls init, which builds the camera, UI, input handler and dialogs and registers their
 * VBOs with one shared manager. Each update measures elapsed time, advances camera, level and UI,
 * and then either checks the level's outcome or waits for the active dialog's exit or restart
 * choice and reports it to the activity through the handler. The gameDialog field points at
 * whichever dialog (intro, pause or end-of-game) owns input, and it is shown only while
 * dialogIsActive is set.
 */
package com.zalvirix.game;

import android.content.Context;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.zalvirix.ActivityBaseClasses.BaseInputHandler.InputState;
import com.zalvirix.ActivityBaseClasses.Base_Activity;
import com.zalvirix.ActivityBaseClasses.Base_Thread;
import com.zalvirix.R;
import com.zalvirix.game.dialog.EndOfGameDialog;
import com.zalvirix.game.dialog.GameDialog;
import com.zalvirix.game.dialog.GameDialog.DialogAction;
import com.zalvirix.game.dialog.PauseDialog;
import com.zalvirix.game.gameObjects.Level;
import com.zalvirix.game.gameObjects.Level.LevelState;
import com.zalvirix.game.gameObjects.Node;
import com.zalvirix.game.gameObjects.Team;
import com.zalvirix.graphics.Colour;
import com.zalvirix.graphics.Colour.ColourName;
import com.zalvirix.graphics.Graphics;
import com.zalvirix.graphics.vbo.IndexedTexturedQuadVBO;
import com.zalvirix.graphics.vbo.VBOManager;
import com.zalvirix.sound.GameSFX;
import com.zalvirix.util.SettingSingleton;
import com.zalvirix.util.Vector2D;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL11;

public class NTThread extends Base_Thread {

	private EndOfGameDialog endGameDialog;
	private PauseDialog pauseDialog;
	/**
	 * The one dialog currently drawn, updated and fed input; update and checkForEndOfLevel read
	 * its selectedAction to decide what happens next.
	 */
	private GameDialog    gameDialog;
	
	private GameUI  ui;
	private Level   currentLevel;
	private Team    playerTeam;
	
	private Handler handler;

	/**
	 * Set only in evaluateLevelState on WON or LOST and never cleared here, so it also blocks
	 * togglePause for the rest of the level.
	 */
	private boolean gameOver        = false;
	private boolean dialogIsActive  = false;

	/**
	 * World-space corners of the visible screen, recomputed every frame only in ouyaUpdate, where
	 * they clamp the reticule.
	 */
	private Vector2D screenTopLeft;
	private Vector2D screenBottomRight;

	private static Colour SALIENT_TIMER_COLOUR = new Colour( ColourName.RED);
	
	private GameInputHandler gameInputHandler;
	
	private String debugString = "";
	
	public NTThread( Context context, Handler _handler, Level level, GameSFX sfx) {
		super(context);
		handler = _handler;
		currentLevel = level;
		currentLevel.setSFX(sfx);
		// Widens the level box by 75 units on each side, e.g. a level spanning 0 to 1000
		// horizontally gets bounds from -75 to 1075.
		bounds = currentLevel.getBoundingBox();
		bounds.left -= 75;
		bounds.right += 75;
		bounds.top -= 75;
		bounds.bottom += 75;
		
		playerTeam = currentLevel.getPlayerTeam();
		vboMgr = new VBOManager();
		// One text VBO reused each frame for the timer and debug readout.
		debugVBO = vboMgr.addTextVBO();
		
		// Must run last, because init uses currentLevel, playerTeam and vboMgr set above.
		init(context, sfx);
	}

	public void init(Context context, GameSFX sfx) {

		cam = new Camera( this );
        
        //only correct until first change in camera-zoom
        screenTopLeft = cam.screenToWorld(new Vector2D(0,0));
        screenBottomRight = cam.screenToWorld(new Vector2D(SCREEN_WIDTH, SCREEN_HEIGHT));
        
        // The level and UI get the camera before registering VBOs so they share its transform.
        currentLevel.setCamera( cam );
        ui = new GameUI(currentLevel, context, cam, sfx);
        
        currentLevel.registerVBOs(vboMgr);
        ui.registerVBOs(vboMgr);
        
        // The input handler is a shared instance, so init rebinds it to this level, camera, team
        // and UI.
        inputHandler = GameInputHandler.instance();
        gameInputHandler = (GameInputHandler)inputHandler;
        
        gameInputHandler.init( context, currentLevel, cam, playerTeam, ui, handler);
        
        debugTextPos = new Vector2D(10,30);
        
        // An intro dialog takes input first; update closes it once its action becomes
        // CLOSE_DIALOG, setting the level to RUNNING and input to IDLE.
        if( currentLevel.introDialog != null){
        	currentLevel.introDialog.setSFX(sfx);
        	dialogIsActive = true;
        	gameDialog = currentLevel.introDialog;
        	gameInputHandler.setDialog( gameDialog );
        	gameInputHandler.setInputState( InputState.DIALOG);
        }
        
        // Both dialogs are built up front so their VBOs are registered before any frame can show
        // them.
        pauseDialog = new PauseDialog( sfx);
        pauseDialog.registerVBOs(vboMgr);
        
        endGameDialog = new EndOfGameDialog( sfx);
        endGameDialog.registerVBOs(vboMgr);
    }
	
	@Override
	public void update() {
		// Seeds lastTime on the first frame so the first delta is near zero rather than measured
		// from an unset time.
		if (firstRun) {
			lastTime = SystemClock.uptimeMillis();
			firstRun = false;
		}
		
		if( dialogIsActive){
			if( gameDialog.selectedAction == DialogAction.CLOSE_DIALOG ){
				dialogIsActive = false;
				currentLevel.setLevelState(LevelState.RUNNING);
				gameInputHandler.setInputState( InputState.IDLE);
			}
		}
		
		long now = SystemClock.uptimeMillis();
		// Delta is in seconds, e.g. 33 ms gives 0.033, doubled to 0.066 at DOUBLE_SPEED for
		// camera, level, UI and dialog alike.
		delta = (now - lastTime)/1000.0f;
		
		switch( currentLevel.currentSpeed ){
		case DOUBLE_SPEED:
			delta *= 2;
			break;
		default:
			break;
		}
	
		if( SettingSingleton.instance().buildType == SettingSingleton.OUYA_VERSION)
			ouyaUpdate();
		
		
		//FPS DEBUGGING
		if( SettingSingleton.instance().debugMode)
		evaluateFPS();
			
		
		cam.update(delta, gameInputHandler.eventPos);
		
		// Paused levels do not advance; while a dialog such as the intro is up before game over,
		// the two-argument update is used.
		if( currentLevel.getLevelState() != LevelState.PAUSED){
			if( dialogIsActive && !gameOver){
				currentLevel.update(delta, true);
			} else {
				currentLevel.update( delta);
			}
		}
		// The outcome is checked only while playing; after game over or during a pause the
		// dialog's choice is polled instead.
		if( !gameOver && currentLevel.getLevelState() != LevelState.PAUSED){
			evaluateLevelState();
		}
		else {
			checkForEndOfLevel();
		}
		
		ui.setTargetedNode(gameInputHandler.targetNode);
		ui.update(delta);
		
		if(dialogIsActive) gameDialog.update(delta);
		
		// Assigned at the end, so time spent inside this update counts toward the next delta.
		lastTime = now;
	}
	
	@Override
	public void draw(GL11 gl, Graphics graphics ) {
		currentLevel.drawBackground( gl, graphics);
		ui.drawBackdrop(gl, graphics);
		currentLevel.drawBackdropElements( gl, graphics);
		
		// The push and pop confine the camera transform to the world and in-world UI; the HUD
		// drawn after the pop stays in screen space.
		gl.glPushMatrix();
		gl.glTranslatef( cam.zoomedTranslation.x, cam.zoomedTranslation.y, 0);
	
		// Zooms about the screen centre: x maps to W/2 + zoom*(x - W/2), e.g. width 800, zoom 2, x
		// 500 gives 600, before the camera translation is applied.
		gl.glTranslatef(SCREEN_WIDTH/2, SCREEN_HEIGHT/2, 0);
		gl.glScalef( cam.zoom, cam.zoom, 0);
		gl.glTranslatef(-SCREEN_WIDTH/2, -SCREEN_HEIGHT/2, 0);
		
		currentLevel.draw( gl, graphics);
		ui.drawUIElements(gl, graphics);
		
		gl.glPopMatrix();
		
		ui.drawHUD(gl, graphics, currentLevel.currentSpeed);
		
		if( dialogIsActive) gameDialog.draw(gl, graphics);
		
		float time = currentLevel.levelTimeToDisplay();
		// NO_TIMER means the level shows no timer. Debug text then takes its place, as it
		// also does while paused.
		if( time != Level.NO_TIMER && currentLevel.getLevelState() != LevelState.PAUSED)
			drawLevelTimeInfo(gl, graphics, time);
		else if (SettingSingleton.instance().debugMode)
			drawDebugInfo( gl, graphics);
	}
	
	/**
	 * Resetting the pause dialog's action first keeps a choice from an earlier pause from firing
	 * again; resuming returns input to IDLE.
	 */
	public void togglePause(){
		if( !gameOver){
			if( currentLevel.getLevelState() != LevelState.PAUSED){
				currentLevel.setLevelState(LevelState.PAUSED);
				pauseDialog.resetSelectedAction();
				gameDialog = pauseDialog;
				dialogIsActive = true;
				gameInputHandler.setDialog( gameDialog);
				gameInputHandler.setInputState( InputState.DIALOG);
			} else {
				dialogIsActive = false;
				currentLevel.setLevelState(LevelState.RUNNING);
				gameInputHandler.setInputState( InputState.IDLE);
			}
		}
	}
	
	/**
	 * Asks the activity, through its handler, to show msg as a toast.
	 */
	private void sendToastMessage( String msg){
		Message activityMessage = Message.obtain(handler);
		activityMessage.arg1 = Base_Activity.DISPLAY_TOAST;
		activityMessage.obj = msg;
		handler.sendMessage(activityMessage);
	}
	
	/**
	 * Rebuilds the text VBO on every call: release, size arrays to the string length, add text,
	 * finalise. The time is truncated, so 12.7 shows as 12.
	 */
	protected void drawLevelTimeInfo(GL11 gl, Graphics graphics, float time) {
		debugVBO.release(gl);

		boolean salientTimer = false;
		if( time < Level.SALIENT_TIMER_THRESHOLD){
			salientTimer = true;
		}
		
		String timerString = "Time Left: "+((int)time);
		
		//display fps information
		if( SettingSingleton.instance().debugMode){
			// Recomputes the readout on every 51st call: the counter climbs from 0 to 50, then the
			// refresh resets it. An empty smoothedFPS gives 0/0, which is NaN.
			if( countSinceLastDebugUpdate >= 50){
				float sumFPS = 0;
				for( Integer f : smoothedFPS){
					sumFPS += f.intValue();
				}
				float avgFPS = sumFPS/smoothedFPS.size();
				
				debugString = "FPS: "+avgFPS
					+"  state: "+
						stateLookUp.get( inputHandler.getInputState())+
							"  Zoom: "+cam.zoom;
				countSinceLastDebugUpdate = 0;
			} else {
				countSinceLastDebugUpdate ++;
			}
		}
		
		// When debug mode is off, debugString keeps its last value, which starts empty.
		timerString+="\n"+debugString;
		
		RectF textBounds = new RectF( 0,0,SCREEN_WIDTH, SCREEN_HEIGHT);
		
		// Array sizes count every character, including the newline, at one textured quad each.
		debugVBO.initialiseArrays(timerString.length()*IndexedTexturedQuadVBO.VERTEX_FLOAT_VALUES_PER_TEX_QUAD, timerString.length()*IndexedTexturedQuadVBO.INDEX_SHORT_VALUES_PER_TEX_QUAD);
		
		//draw level time readout
		debugVBO.addText(timerString, textBounds, textScaleFactor );
		
		debugVBO.finalisePoints();
		
		// Below the threshold the timer is drawn only when the fractional part exceeds 0.5, e.g.
		// 9.7 shows and 9.3 does not, so it blinks once per second of level time.
		if( salientTimer){
			// blink the timer while time is running out
			if(time - (int)time >0.5f){
				gl.glColor4f(SALIENT_TIMER_COLOUR.R, SALIENT_TIMER_COLOUR.G, 
		    			SALIENT_TIMER_COLOUR.B, SALIENT_TIMER_COLOUR.A);
				graphics.setTexture( R.drawable.font );
				graphics.drawIndexedTexturedQuadVBO(debugVBO);
				//reset colour
				gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
			}
		} else {
			graphics.setTexture( R.drawable.font );
			graphics.drawIndexedTexturedQuadVBO(debugVBO);

		}
	}
	
	/**
	 * WON and LOST switch input to the end-of-game dialog and end the game; each team-defeat state
	 * shows a toast and returns to RUNNING, so it is reported only once.
	 */
	private void evaluateLevelState(){
		currentLevel.evaluateLevelState();
		LevelState state = currentLevel.getLevelState();
		if( state != LevelState.RUNNING){
			switch( state){
			case WON:
				endGameDialog.setVictory(true);
				gameDialog = endGameDialog;
				gameInputHandler.setDialog( gameDialog);
				gameInputHandler.setInputState( InputState.DIALOG);
				dialogIsActive = true;
				gameOver = true;
				break;
			case LOST:
				endGameDialog.setVictory(false);
				gameDialog = endGameDialog;
				gameInputHandler.setDialog( gameDialog);
				gameInputHandler.setInputState( InputState.DIALOG);
				dialogIsActive = true;
				gameOver = true;
				break;
			case BLUE_DEFEAT:
				sendToastMessage("Blue Team Defeated!");
				currentLevel.setLevelState( LevelState.RUNNING);
				break;
			case GREEN_DEFEAT:
				sendToastMessage("Green Team Defeated!");
				currentLevel.setLevelState( LevelState.RUNNING);
				break;
			case ORANGE_DEAFEAT:
				sendToastMessage("Orange Team Defeated!");
				currentLevel.setLevelState( LevelState.RUNNING);
				break;
			case PURPLE_DEFEAT:
				sendToastMessage("Purple Team Defeated!");
				currentLevel.setLevelState( LevelState.RUNNING);
				break;
			case TEAL_DEFEAT:
				sendToastMessage("Teal Team Defeated!");
				currentLevel.setLevelState( LevelState.RUNNING);
				break;
			default:
				break;
			}
		}
	}
	
	private void checkForEndOfLevel(){
		// arg1 tells the activity which action was chosen (END_GAME, RESTART_LEVEL). LEVEL_WON in arg2 with
		// campaign and level ids is attached only on a win. The action is cleared once sent.
		if( gameDialog.selectedAction == DialogAction.EXIT_LEVEL){
			Message activityMessage = Message.obtain(handler);
			activityMessage.arg1 = Base_Activity.END_GAME;
			
			if( currentLevel.getLevelState() == LevelState.WON){
				activityMessage.arg2 = Base_Activity.LEVEL_WON;
				ArrayList<String> campAndLevelID = new ArrayList<String>();
				campAndLevelID.add( currentLevel.campaignID);
				campAndLevelID.add( currentLevel.id);
				activityMessage.obj = campAndLevelID;
			}
			
			handler.sendMessage(activityMessage);
			// This runs every frame after game over or while paused, so without clearing the
			// action the same message would be sent again on the next frame.
			gameDialog.selectedAction = DialogAction.NONE;
		} else if( gameDialog.selectedAction == DialogAction.RESTART_LEVEL){
			Message activityMessage = Message.obtain(handler);
			activityMessage.arg1 = Base_Activity.RESTART_LEVEL;
			
			if( currentLevel.getLevelState() == LevelState.WON){
				activityMessage.arg2 = Base_Activity.LEVEL_WON;
				ArrayList<String> campAndLevelID = new ArrayList<String>();
				campAndLevelID.add( currentLevel.campaignID);
				campAndLevelID.add( currentLevel.id);
				activityMessage.obj = campAndLevelID;
			}
			
			handler.sendMessage(activityMessage);
			gameDialog.selectedAction = DialogAction.NONE;
		}
	}
	
	/**
	 * Forwards to the end-of-game dialog when one exists.
	 */
	public void setEndGameTrigger(){
		if( endGameDialog != null)
			endGameDialog.setExitTrigger();
	}
	
	/**
	 * The right stick pans the camera's next translation, and the left stick moves the reticule at
	 * 350 world units per second, e.g. full deflection 1.0 over a delta of 0.02 moves it 7 units.
	 */
	private void ouyaUpdate(){
		cam.nextTranslation.x -= gameInputHandler.rStickXPos * Camera.JOYSTICK_TRANSLATE_SPEED * (delta);
		cam.nextTranslation.y -= gameInputHandler.rStickYPos * Camera.JOYSTICK_TRANSLATE_SPEED * (delta);
		
		gameInputHandler.targetPos.x += gameInputHandler.lStickXPos * 350 * (delta);
		gameInputHandler.targetPos.y += gameInputHandler.lStickYPos * 350 * (delta);
		
		// Recomputed here because zoom and pan change the visible area, which the clamps below
		// rely on.
		screenTopLeft = cam.screenToWorld(new Vector2D(0,0));
		screenBottomRight = cam.screenToWorld(new Vector2D(SCREEN_WIDTH, SCREEN_HEIGHT));
		
		// keep the reticule on screen
		if( gameInputHandler.targetPos.x > screenBottomRight.x){
			gameInputHandler.targetPos.x = screenBottomRight.x;
		} else if( gameInputHandler.targetPos.x < screenTopLeft.x){
			gameInputHandler.targetPos.x = screenTopLeft.x;
		}
		
		if( gameInputHandler.targetPos.y > screenBottomRight.y){
			gameInputHandler.targetPos.y = screenBottomRight.y;
		} else if( gameInputHandler.targetPos.y < screenTopLeft.y){
			gameInputHandler.targetPos.y = screenTopLeft.y;
		}
		
		// A node near the reticule becomes the target, clearing the old target's flag first. A
		// friendly node is also selected while swiping friendly nodes. With no node nearby the
		// target is cleared.
		Node nodeAtReticule = currentLevel.getNodeAt(gameInputHandler.targetPos, GameInputHandler.OUYA_DISTANCE_THRESHOLD);
		
		if( nodeAtReticule != null){
			if( gameInputHandler.targetNode != null) gameInputHandler.targetNode.setTargeted(false);
			gameInputHandler.targetNode = nodeAtReticule;
			if( gameInputHandler.targetNode.belongsTo(playerTeam) 
					&& gameInputHandler.getInputState() == InputState.SWIPING_FRIENDLY_NODES){
				nodeAtReticule.setSelected(true);
			}
		} else if( gameInputHandler.targetNode != null){
			gameInputHandler.targetNode.setTargeted(false);
			gameInputHandler.targetNode = null;
		}
	}

	public boolean isGameOver() {
		return gameOver;
	}
	
}
