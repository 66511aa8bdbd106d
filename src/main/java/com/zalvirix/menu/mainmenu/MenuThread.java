/*
 * Runs the animated main menu: a black fade over two rotating nodes, a crosshair that slides onto
 * the small node and flashes, a title wiped in from left to right, then three buttons that fade in
 * and respond to touch. update advances a delta-timed state machine through MenuState in
 * declaration order. draw layers the graphics according to the current state, and processTouch
 * reacts only once the buttons are showing. processTouch writes menuState-gated button texture
 * names that genButtonGeometry reads when drawing. registerVBOs builds the static geometry once
 * from the constructor; the fader, targeting, title and button buffers are rebuilt and released
 * each time they are drawn.
 */
package com.zalvirix.menu.mainmenu;

import android.content.Context;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.zalvirix.ActivityBaseClasses.Base_Activity;
import com.zalvirix.ActivityBaseClasses.Base_Thread;
import com.zalvirix.R;
import com.zalvirix.game.gameObjects.Level;
import com.zalvirix.graphics.Colour;
import com.zalvirix.graphics.Graphics;
import com.zalvirix.graphics.textureManagement.MainMenuTexMgr;
import com.zalvirix.graphics.textureManagement.TexCoordinates;
import com.zalvirix.graphics.vbo.ColouredTrianglesVBO;
import com.zalvirix.graphics.vbo.IndexedTexturedQuadVBO;
import com.zalvirix.graphics.vbo.VBOManager;
import com.zalvirix.sound.MenuSFX;
import com.zalvirix.util.SettingSingleton;
import com.zalvirix.util.Vector2D;

import javax.microedition.khronos.opengles.GL11;

public class MenuThread extends Base_Thread{
	
	/**
	 * All durations are in seconds, because update converts the millisecond clock difference into
	 * seconds before any timer uses it.
	 */
	private static final float MENU_APPEAR_TIME = 1.8f, // How long the menu takes to fade in
	FADE_IN_TIME = 2.0f, // How long the nodes take to fade in
	TARGETING_FOCUS_TIME = 0.5f, // How long the targeting focus effect lasts
	COLOUR_SWITCH_PERIOD = 0.15f, // How long the targetting system waits before switching colour
	TITLE_WIPE_TIME = 1.5f; // How long the title takes to wipe
	public static final float TITLE_ROTATION_SPEED = 8.0f; // How fast the title node rotates
	public static final float ROTATION_SPEED = 5.0f; // How fast the giant node rotates
	private static final int CIRCLE_SEGMENTS = 35; // How many segments to use when rendering the circle element of the targetting graphic
	
	/**
	 * updateMenuState only ever moves to the next constant in this order, and NORMAL is never
	 * left.
	 */
	enum MenuState {
		NODE_FADE_IN, TARGETING, LOCK_ON, TITLE_WIPE, MENU_FADE_IN, NORMAL;
	}
	
	
	private int scrWidth, scrHeight;
	private float maxTitleWidth, halfScaledLineWidth;
	private Handler handler;
	/**
	 * targetCentre is the moving crosshair position. toPositionVector is the fixed offset from
	 * screen centre to the title node, set once in the constructor.
	 */
	private Vector2D targetCentre, toPositionVector, titleNodeCentrePos, giantNodeCentrePos;
	private float reticuleRadiusMid,reticuleRadiusInner, reticuleRadiusOuter;
	private ColouredTrianglesVBO faderVBO, targetingVBO;
	private IndexedTexturedQuadVBO giantNodeVBO, titleNodeVBO, titleVBO, buttonsVBO, bgVBO;
	
	
	/**
	 * Set by processTouch and read by genButtonGeometry, so the buttons drawn in the next frame
	 * show whichever one is pressed.
	 */
	private MainMenuTexMgr.TextureMapName currCampTex = MainMenuTexMgr.TextureMapName.CAMP_BUTTON, 
			currQplayTex = MainMenuTexMgr.TextureMapName.QPLAY_BUTTON, 
			currSettingsTex = MainMenuTexMgr.TextureMapName.SETTINGS_BUTTON;
		
	private float gnCurrRotation = 0;
	private float tnCurrRotation = 90.0f;
	
	private Colour transparentColour = new Colour(0f,0f,0f,0f), 
			greenTarget = new Colour(Colour.ColourName.ZALVIRIX_GREEN), 
			redTarget = new Colour(Colour.ColourName.RED),
			targetingColour = greenTarget;
	private RectF campButtonBounds, qplayButtonBounds, settingsButtonBounds;
	/**
	 * Alpha for the buttons, used only while in MENU_FADE_IN.
	 */
	float menuAlpha = 000f;
	private MenuState menuState = MenuState.NODE_FADE_IN;
	private int colourSwitchCount = 0;
	private MenuSFX sfx;
	/**
	 * fadeInTimer is shared by NODE_FADE_IN, TITLE_WIPE and MENU_FADE_IN and reset to zero between
	 * them. targetingTimer is shared by TARGETING and LOCK_ON.
	 */
	private float fadeInTimer = 0.0f, targetingTimer = 0.0f, titleWidth = 0.0f;
	private TexCoordinates titleTexCo = new TexCoordinates(0.0f,1.0f, 1.0f, 0.0f);
	private Colour fadeColour = new Colour(0.0f,0.0f,0.0f,1.0f);
	
	// Finds the centre point and size params of the circular target and calculates its movement vector
	public MenuThread(Context context, Handler _handler, MenuSFX _sfx) {
		super(context);
		handler = _handler;
		sfx = _sfx;
		vboMgr = new VBOManager();
		

		scrWidth = SettingSingleton.instance().screenWidth;
		scrHeight = SettingSingleton.instance().screenHeight;
		// Must run after scrWidth and scrHeight are read, since all geometry scales from them, and
		// before toPositionVector is computed, because registerVBOs is what creates
		// titleNodeCentrePos.
		registerVBOs(vboMgr);
			
		
		maxTitleWidth = scrWidth*0.8f;	// Calculate the title width once so it doesn't need doing again
		
		targetCentre =  new Vector2D(scrWidth/2, scrHeight/2); // Set initialTargetCentre to centre of screen
		
		// Move targetCentre to where the title node is
	    toPositionVector = Vector2D.minus(titleNodeCentrePos, targetCentre);
	    
		// With scrWidth 1000 the reticule ring spans radii 68 (inner), 80 (mid) and 91.2 (outer).
		reticuleRadiusMid = scrWidth*0.08f;
	    reticuleRadiusInner = reticuleRadiusMid*0.85f; 
	    reticuleRadiusOuter = reticuleRadiusMid*1.14f;
	    
	    // Both operands are int, so this is integer division: a 1000-pixel screen gives a half
	    // width of 9, not 9.09.
	    halfScaledLineWidth = scrWidth/110; // Lines are 1/55th the screen width wide	    	    
	}
	
	
	
	/*
	 * Check for button presses when the menu is fading in / normal
	 */
	@Override
	public void processTouch(MotionEvent event) {
		// Touches during the intro animation are ignored entirely.
		if (menuState == MenuState.MENU_FADE_IN || menuState == MenuState.NORMAL) {
			// On release every button returns to its normal texture first. Only a release inside a
			// button's bounds plays the sound and sends a message, so lifting a finger outside all
			// bounds just clears the highlight.
			if ( (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP ) {    
				
				// Reset all texture maps
				currCampTex = MainMenuTexMgr.TextureMapName.CAMP_BUTTON;
				currQplayTex = MainMenuTexMgr.TextureMapName.QPLAY_BUTTON;
				currSettingsTex = MainMenuTexMgr.TextureMapName.SETTINGS_BUTTON;
				
				if (campButtonBounds.contains(event.getX(), event.getY())) {
					sfx.playSound(R.raw.button_press, MenuSFX.BUTTON_SFX_VOLUME, MenuSFX.UI_SFX_PRIORITY); // SFX
					
					// Send caller a message
					Message activityMessage = Message.obtain(handler);
					// The caller tells the three buttons apart by arg1: GO_TO_CAMPAIGN, GO_TO_QPLAY or
					// GO_TO_SETTINGS. dispatchMessage runs the handler synchronously on this thread, not
					// through the queue.
					activityMessage.arg1 = Base_Activity.GO_TO_CAMPAIGN;
					handler.dispatchMessage(activityMessage);					
				} else if (qplayButtonBounds.contains(event.getX(), event.getY())) {
					sfx.playSound(R.raw.button_press, MenuSFX.BUTTON_SFX_VOLUME, MenuSFX.UI_SFX_PRIORITY); // SFX

					// Send caller a message
					Message activityMessage = Message.obtain(handler);
					activityMessage.arg1 = Base_Activity.GO_TO_QPLAY;
					handler.dispatchMessage(activityMessage);					
				} else if (settingsButtonBounds.contains(event.getX(), event.getY())) {
					sfx.playSound(R.raw.button_press, MenuSFX.BUTTON_SFX_VOLUME, MenuSFX.UI_SFX_PRIORITY); // SFX

					// Send caller a message
					Message activityMessage = Message.obtain(handler);
					activityMessage.arg1 = Base_Activity.GO_TO_SETTINGS;
					handler.dispatchMessage(activityMessage);					
				}		
			} else if ( (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN ) {					
				// Press highlights at most one button, checked in camp, quick play, settings
				// order.
				if (campButtonBounds.contains(event.getX(), event.getY())) {							
					currCampTex = MainMenuTexMgr.TextureMapName.CAMP_BUTTON_SELECTED;
				} else if (qplayButtonBounds.contains(event.getX(), event.getY())) {
					currQplayTex = MainMenuTexMgr.TextureMapName.QPLAY_BUTTON_SELECTED;
				} else if (settingsButtonBounds.contains(event.getX(), event.getY())) {
					currSettingsTex = MainMenuTexMgr.TextureMapName.SETTINGS_BUTTON_SELECTED;
				}
			} else if ( (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE ) {
				// Each button is tested separately while dragging, so sliding off a button
				// un-highlights it and sliding onto one highlights it.
				if (campButtonBounds.contains(event.getX(), event.getY())) {
					currCampTex = MainMenuTexMgr.TextureMapName.CAMP_BUTTON_SELECTED;
				} else {
					currCampTex = MainMenuTexMgr.TextureMapName.CAMP_BUTTON;
				}
				if (qplayButtonBounds.contains(event.getX(), event.getY())) {
					currQplayTex = MainMenuTexMgr.TextureMapName.QPLAY_BUTTON_SELECTED;
				} else {
					currQplayTex = MainMenuTexMgr.TextureMapName.QPLAY_BUTTON;
				}
				if (settingsButtonBounds.contains(event.getX(), event.getY())) {
					currSettingsTex = MainMenuTexMgr.TextureMapName.SETTINGS_BUTTON_SELECTED;
				} else {
					currSettingsTex = MainMenuTexMgr.TextureMapName.SETTINGS_BUTTON;
				}
			}	
		}		   
	}
	
	
	// Update the state of the menu
	@Override
	public void update() {
		// Setting lastTime to now on the first frame makes the first delta zero instead of the
		// whole time since boot.
		if (firstRun) {
			lastTime = SystemClock.uptimeMillis();
			firstRun = false;		
		}
		long now = SystemClock.uptimeMillis(); // Calculate game loop delta time
		delta = (now - lastTime)/1000f;
		
		updateMenuState();
		
		// The giant node turns 5 degrees per second one way and the title node 8 degrees per
		// second the other, each wrapped to stay within one turn.
		gnCurrRotation += delta*ROTATION_SPEED;
		if (gnCurrRotation >= 360.0f) { gnCurrRotation -= 360.0f; }
		
		tnCurrRotation -= delta*TITLE_ROTATION_SPEED;
		if (tnCurrRotation <= -360.0f) { tnCurrRotation += 360.0f; }
		
		lastTime = now;
	}
	
	private void updateMenuState() {
		switch (menuState) {
		case NODE_FADE_IN:
			fadeInTimer += delta;
			// The black overlay's alpha falls linearly from 1 to 0 over 2 seconds; at 1.0 s it is
			// 0.5.
			if (fadeInTimer >= FADE_IN_TIME)	{
				menuState = MenuState.TARGETING;
				fadeInTimer = 0;
			} else {
				fadeColour.A = (1-fadeInTimer/FADE_IN_TIME);
			}
			break;
		case TARGETING:
			targetingTimer += delta;
			// Each frame moves the crosshair by the fraction delta/0.5 of the full offset, so a
			// 200-pixel offset at delta 0.016 moves 6.4 pixels and covers the distance in about
			// half a second.
			if (targetingTimer >= TARGETING_FOCUS_TIME)	{
				// Snaps to the exact node position to absorb any frame-step overshoot or
				// shortfall.
				targetCentre = titleNodeCentrePos; // Incase it's not quite ended up in the right place
				menuState = MenuState.LOCK_ON;					
			} else {
				Vector2D deltaVector = Vector2D.scaledToLength(toPositionVector, toPositionVector.getLength()*delta/TARGETING_FOCUS_TIME);			
				targetCentre.plus(deltaVector);					
			}
			break;
		case LOCK_ON:
			targetingTimer += delta;
			// targetingTimer is not reset on entering LOCK_ON and is already at least 0.5, so the
			// first toggle happens on the first LOCK_ON frame, then every 0.15 s. Four toggles go
			// green, red, green, red, green, ending green before TITLE_WIPE.
			if (targetingTimer >= COLOUR_SWITCH_PERIOD) {
				colourSwitchCount++;
				toggleTargetColour();
				targetingTimer = 0;
				if (colourSwitchCount >= 4) {
					menuState = MenuState.TITLE_WIPE;
				}													
			}			
			break;
		case TITLE_WIPE:
			fadeInTimer += delta;
			if (fadeInTimer >= TITLE_WIPE_TIME)	{
				menuState = MenuState.MENU_FADE_IN;
				fadeInTimer = 0;
			} else {
				// With scrWidth 1000, maxTitleWidth is 800, so at 0.75 s of the 1.5 s wipe the
				// title is 400 wide.
				titleWidth = (fadeInTimer/TITLE_WIPE_TIME)*maxTitleWidth; // Wipe the title across the width of the screen					
			}
			break;
		case MENU_FADE_IN:
			fadeInTimer += delta;
			// fadeInTimer is not reset on reaching NORMAL, but menuAlpha is only applied in
			// MENU_FADE_IN, so the stale value is harmless.
			if (fadeInTimer >= MENU_APPEAR_TIME) {
				menuState = MenuState.NORMAL;
			} else {
				menuAlpha = fadeInTimer / MENU_APPEAR_TIME; // Fade menu in
			}
			break;				
		default: break;
		}
	}
	
	// Toggles the targetting system colour
	private void toggleTargetColour() {
		// Compares references, so targetingColour must always be one of these two field objects
		// for the toggle to work.
		if (targetingColour == greenTarget) {
			targetingColour = redTarget;
		} else if (targetingColour == redTarget) {
			targetingColour = greenTarget;
		}
	}
	
	
	@Override
	public void draw(GL11 gl, Graphics graphics) {

		graphics.setTexture(R.drawable.bg_tile);
		graphics.drawIndexedTexturedQuadVBO(bgVBO);
		
		// Translate to the centre, rotate, translate back, so the quad spins about its own centre
		// rather than the screen origin. Push and pop keep the rotation from affecting later
		// draws.
		gl.glPushMatrix(); // Rotate the giant background node
		gl.glTranslatef(giantNodeCentrePos.x, giantNodeCentrePos.y, 0.0f);
		gl.glRotatef(gnCurrRotation, 0.0f, 0.0f, 1.0f); //Rotate it!
		gl.glTranslatef(-giantNodeCentrePos.x, -giantNodeCentrePos.y, 0.0f);
		graphics.setTexture(R.drawable.giant_menu_node);
		graphics.drawIndexedTexturedQuadVBO(giantNodeVBO);
		gl.glPopMatrix();
		
		gl.glPushMatrix(); // Rotate the node behind where the title will be
		gl.glTranslatef(titleNodeCentrePos.x, titleNodeCentrePos.y, 0.0f);
		gl.glRotatef(tnCurrRotation, 0.0f, 0.0f, 1.0f);
		gl.glTranslatef(-titleNodeCentrePos.x, -titleNodeCentrePos.y, 0.0f);
		graphics.setTexture(R.drawable.giant_menu_node);
		graphics.drawIndexedTexturedQuadVBO(titleNodeVBO);
		gl.glPopMatrix();
		
		if (menuState == MenuState.NODE_FADE_IN) {
			drawFader(gl, graphics); // Fade-in black overlay
		} else {
			drawTargeting(gl, graphics); // Target focus on the title node
			
			// From TITLE_WIPE on, the title is drawn every frame; the buttons are added only once
			// the wipe is finished.
			if (menuState != MenuState.TARGETING && menuState != MenuState.LOCK_ON) {
				drawTitle(gl, graphics); // Title wipe
				
				if (menuState != MenuState.TITLE_WIPE) {
					if (menuState == MenuState.MENU_FADE_IN) {
						gl.glColor4f(1.0F, 1.0F, 1.0F, menuAlpha); // Fade in menu
					}
					
					// Draw buttons
					genButtonGeometry();				
					// The button buffer was just rebuilt so it reflects the textures chosen by
					// processTouch, and it is released right after drawing.
					graphics.setTexture(R.drawable.main_menu_buttons);
					graphics.drawIndexedTexturedQuadVBO(buttonsVBO);			
					buttonsVBO.release(gl);
					
					// Restores opaque white so later draws are not left semi-transparent.
					if (menuState == MenuState.MENU_FADE_IN) {
						gl.glColor4f(1.0F, 1.0F, 1.0F, 1.0f);
					}
				}
			}
		}
	}
	
	private void drawFader(GL11 gl, Graphics graphics) {		
		faderVBO.initialiseArrays(ColouredTrianglesVBO.VERTEX_FLOATS_PER_QUAD, ColouredTrianglesVBO.INDEX_SHORTS_PER_QUAD);
		// One quad with corners at the origin and SCREEN_WIDTH/SCREEN_HEIGHT, all four vertices
		// sharing fadeColour, so the whole overlay fades uniformly.
		faderVBO.addQuad(0, 			0, 				fadeColour, 
					SCREEN_WIDTH, 	0, 				fadeColour,
					0, 				SCREEN_HEIGHT, 	fadeColour,
					SCREEN_WIDTH, 	SCREEN_HEIGHT, 	fadeColour);
		faderVBO.finalisePoints();
		graphics.drawColouredTrianglesVBO(faderVBO);		
		faderVBO.release(gl);
	}
	
	private void drawTitle(GL11 gl, Graphics graphics) {
		// The texture's right edge follows the same fraction as the width, so the title is
		// revealed rather than stretched. The quad centre at 0.2*scrWidth + titleWidth/2 keeps its
		// left edge fixed at 0.2*scrWidth: at width 400 on a 1000-pixel screen the centre is 400
		// and the texture right edge 0.5.
		titleTexCo.right = titleWidth/maxTitleWidth;		
		titleVBO.initialiseArrays(IndexedTexturedQuadVBO.VERTEX_FLOAT_VALUES_PER_TEX_QUAD, IndexedTexturedQuadVBO.INDEX_SHORT_VALUES_PER_TEX_QUAD);
		titleVBO.addQuad(0.2f*scrWidth + titleWidth/2, 0.1f*scrWidth, titleWidth, 0.2f*scrWidth, titleTexCo);
		titleVBO.finalisePoints();

		
		graphics.setTexture(R.drawable.menu_title);
		graphics.drawIndexedTexturedQuadVBO(titleVBO); // Draw title
		
		titleVBO.release(gl);
	}
	
	// Draws the targeting focus on the title
	private void drawTargeting(GL11 gl, Graphics graphics) {
		// Sized for exactly what follows: four arm quads plus 35 segments of the two-gradient
		// ring.
		targetingVBO.initialiseArrays(ColouredTrianglesVBO.VERTEX_FLOATS_PER_QUAD * 4 + 
					ColouredTrianglesVBO.VERTEX_FLOATS_PER_2xGRADIENT_CIRCLE_SEGMENT * CIRCLE_SEGMENTS, 
					ColouredTrianglesVBO.INDEX_SHORTS_PER_QUAD * 4 + 
					ColouredTrianglesVBO.INDEX_SHORTS_PER_2xGRADIENT_CIRCLE_SEGMENT * CIRCLE_SEGMENTS );
		
		// Add 4x quad vertical and horizontal components 
		targetingVBO.addQuad(targetCentre.x-halfScaledLineWidth, targetCentre.y-reticuleRadiusMid,			targetingColour, 
				targetCentre.x+halfScaledLineWidth, targetCentre.y-reticuleRadiusMid, 						targetingColour,
				targetCentre.x-halfScaledLineWidth, 			0,						transparentColour,
				targetCentre.x+halfScaledLineWidth, 			0,						transparentColour);			
		// Each arm runs from the mid radius out to one screen edge, with targetingColour at the
		// inner end and transparentColour at the edge, so the lines fade out toward the edges. The
		// ring after them is opaque between the inner and mid radii and fades to transparent at
		// the outer radius.
		targetingVBO.addQuad(targetCentre.x-halfScaledLineWidth, targetCentre.y+reticuleRadiusMid,			targetingColour, 
				targetCentre.x+halfScaledLineWidth, targetCentre.y+reticuleRadiusMid,						targetingColour,
				targetCentre.x-halfScaledLineWidth, 			scrHeight,				transparentColour,
				targetCentre.x+halfScaledLineWidth, 			scrHeight,				transparentColour);
		targetingVBO.addQuad(targetCentre.x-reticuleRadiusMid, targetCentre.y+halfScaledLineWidth, 		targetingColour, 
				targetCentre.x-reticuleRadiusMid, targetCentre.y-halfScaledLineWidth, 						targetingColour,
				0, 										targetCentre.y+halfScaledLineWidth, 		transparentColour,
				0, 										targetCentre.y-halfScaledLineWidth, 		transparentColour);
		targetingVBO.addQuad(targetCentre.x+reticuleRadiusMid, targetCentre.y+halfScaledLineWidth, 		targetingColour, 
				targetCentre.x+reticuleRadiusMid, targetCentre.y-halfScaledLineWidth, 						targetingColour,
				scrWidth, 								targetCentre.y+halfScaledLineWidth, 		transparentColour,
				scrWidth, 								targetCentre.y-halfScaledLineWidth, 		transparentColour);
		// Circle
		targetingVBO.add2xGradientedRegularPolygon(targetCentre.x, targetCentre.y, 
						   reticuleRadiusInner, reticuleRadiusMid, reticuleRadiusOuter, CIRCLE_SEGMENTS,
						   targetingColour, targetingColour, transparentColour);
		
		targetingVBO.finalisePoints();
		
		graphics.drawColouredTrianglesVBO(targetingVBO);
		
		targetingVBO.release(gl);
	}
	
	public void registerVBOs(VBOManager vboMgr) {
		
		faderVBO = vboMgr.addColouredTrianglesVBO();
		
		bgVBO = vboMgr.addIndexedTexturedQuadVBO();		
		Level.initialiseBackgroundTiledGeometry(bgVBO, SettingSingleton.instance().screenWidth, SettingSingleton.instance().screenHeight);
		
		titleVBO = vboMgr.addIndexedTexturedQuadVBO();
		
		// Largest node, background of everything else		
		giantNodeVBO = vboMgr.addIndexedTexturedQuadVBO();
		// Centred near the bottom-left corner with a size equal to the screen width, so most of
		// the node lies off screen.
		giantNodeCentrePos = new Vector2D(0 + scrWidth*0.05f, scrHeight - scrWidth*0.05f);
		giantNodeVBO.initialiseArrays(IndexedTexturedQuadVBO.VERTEX_FLOAT_VALUES_PER_TEX_QUAD, IndexedTexturedQuadVBO.INDEX_SHORT_VALUES_PER_TEX_QUAD);
		giantNodeVBO.addQuad(giantNodeCentrePos.x, giantNodeCentrePos.y, scrWidth, scrWidth);
		giantNodeVBO.finalisePoints();
		
		titleNodeVBO = vboMgr.addIndexedTexturedQuadVBO();
		// Both coordinates scale with width only, placing the node near the top right at a tenth
		// of the screen width across.
		titleNodeCentrePos = new Vector2D(scrWidth*0.74f, scrWidth*0.084f);
		titleNodeVBO.initialiseArrays(IndexedTexturedQuadVBO.VERTEX_FLOAT_VALUES_PER_TEX_QUAD, IndexedTexturedQuadVBO.INDEX_SHORT_VALUES_PER_TEX_QUAD);
		titleNodeVBO.addQuad(titleNodeCentrePos.x, titleNodeCentrePos.y, scrWidth*0.1f, scrWidth*0.1f);
		titleNodeVBO.finalisePoints();
		
		targetingVBO = vboMgr.addColouredTrianglesVBO();
		
		// Button bounds
		campButtonBounds = new RectF(scrWidth*0.55f, scrHeight*0.35f, 
				scrWidth*0.95f, 
				scrHeight*0.35f + 1.0f*scrWidth*0.1f);
		// Buttons are positioned by fractions of both width and height, with a height of 0.1 of
		// the width. On a 1000x600 screen the camp button spans (550,210) to (950,310).
		qplayButtonBounds = new RectF(scrWidth*0.55f, scrHeight*0.6f, 
				scrWidth*0.95f, 
				scrHeight*0.6f + 1.0f*scrWidth*0.1f);
		settingsButtonBounds = new RectF(scrWidth*0.85f, scrHeight*0.8f, 
				scrWidth*0.95f, 
				scrHeight*0.8f + 1.0f*scrWidth*0.1f);
		buttonsVBO = vboMgr.addIndexedTexturedQuadVBO();
		genButtonGeometry();	
	}
	
	private void genButtonGeometry() {
		// Room for exactly three quads. Each quad is centred on its button bounds so the drawn
		// image and the touch area coincide, with the texture looked up from the current pressed
		// or normal name.
		buttonsVBO.initialiseArrays(IndexedTexturedQuadVBO.VERTEX_FLOAT_VALUES_PER_TEX_QUAD * 3, IndexedTexturedQuadVBO.INDEX_SHORT_VALUES_PER_TEX_QUAD * 3); 
		
		// Draw buttons
		buttonsVBO.addQuad(campButtonBounds.centerX(), campButtonBounds.centerY(), 
				campButtonBounds.width(), campButtonBounds.height(),
				MainMenuTexMgr.buttonTextureLookup.get(currCampTex));
		
		buttonsVBO.addQuad(qplayButtonBounds.centerX(), qplayButtonBounds.centerY(), 
				qplayButtonBounds.width(), qplayButtonBounds.height(),
				MainMenuTexMgr.buttonTextureLookup.get(currQplayTex));
		
		buttonsVBO.addQuad(settingsButtonBounds.centerX(), settingsButtonBounds.centerY(), 
				settingsButtonBounds.width(), settingsButtonBounds.height(),
				MainMenuTexMgr.buttonTextureLookup.get(currSettingsTex));
		
		buttonsVBO.finalisePoints();
	}
	
}
