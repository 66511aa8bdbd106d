/*
 * Shows a menu of buttons laid out in an arc around a selected node, and turns taps on those
 * buttons into upgrade changes on that node. displayUpgradeMenu opens the menu on a node. update
 * keeps the menu state in step with what the node allows. draw rebuilds the button list every
 * frame from the current state, placing buttons with getMenuPositions. processUserAction tracks a
 * held touch so draw can highlight the button under it, and processNodeMenuClick hit-tests a
 * release against the same buttons and applies the chosen action. registerVBOs must run before the
 * first draw, because every button draws with the two buffers it creates.
 */
package com.zalvirix.game.uiElements;

import com.zalvirix.R;
import com.zalvirix.game.Camera;
import com.zalvirix.game.GameUI;
import com.zalvirix.game.gameObjects.Node;
import com.zalvirix.game.gameObjects.upgrades.Upgrade;
import com.zalvirix.game.gameObjects.upgrades.Upgrade.UpgradeType;
import com.zalvirix.graphics.Colour;
import com.zalvirix.graphics.Graphics;
import com.zalvirix.graphics.textureManagement.GameTextureManager;
import com.zalvirix.graphics.vbo.IndexedTexturedQuadVBO;
import com.zalvirix.graphics.vbo.TexturedQuadVBO;
import com.zalvirix.graphics.vbo.VBOManager;
import com.zalvirix.sound.GameSFX;
import com.zalvirix.util.SettingSingleton;
import com.zalvirix.util.Vector2D;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL11;

public class RadialMenu
{
	public static enum MenuState { NO_MENU, BASE_MENU, BUILD_MENU, DESTROY_MENU, SW_TARGETING }
	public static enum Action
	{	
		// Add Menu
		OPEN_ADD_MENU,
		/**
		 * The CANT_ actions still appear as tinted buttons, but tapping one only keeps the menu
		 * open.
		 */
		CANT_ADD_FULL,
		CANT_ADD_BUILDING,
		CANT_ADD_NO_SHIPS,
		
		// Remove Menu
		OPEN_REMOVE_MENU,
		
		// Add Buildings
		ADD_SHIPYARD,
		ADD_TURRET,
		ADD_REP_TURRET,
		ADD_HACKING,
		
		// Remove Buildings
		REMOVE_SHIPYARD,
		REMOVE_TURRET,
		REMOVE_REP_TURRET,
		REMOVE_HACKING,
		
		// SW 
		TARGET_SW,
		CANT_FIRE_SW
	}
	
	/**
	 * Tint for a default-coloured button while the held touch lies over it.
	 */
	public static final Colour PRESSED_COLOUR = new Colour(0.6f, 1, 0.6f, 1);
	
	public MenuState menuState;
	public Node upgradeNode;
	/**
	 * Set by processUserAction and cleared by a successful press; draw reads it together with
	 * touchPos to choose the highlight.
	 */
	public boolean aButtonIsBeingPressed = false; 
	/**
	 * World position of the held touch; draw and the hit tests convert it with the camera before
	 * comparing.
	 */
	public Vector2D touchPos;

	/**
	 * closeMenu only raises this flag, and update drops upgradeNode on a later call while the node
	 * is still player controlled.
	 */
	protected boolean clearUpgradeNode;
	/**
	 * Kept as the list passed in, so the build menu, which is rebuilt from it every frame,
	 * reflects later changes to that list.
	 */
	protected ArrayList<UpgradeType> upgrades;	
	protected ArrayList<RadialMenuButton> radialMenuButtons;
	protected ArrayList<Action> availableActions;
	
	/**
	 * Negative base distance of a button from its node; the sign is flipped when building the
	 * rotated positions.
	 */
	private static final float MENU_ITEM_OFFSET = -100.0f;
	/**
	 * Angular step between neighbouring buttons in radians, about 51.4 degrees.
	 */
	private static final float MENU_ITEM_ROTATION = 0.8975979f;
	private static final float RADIAL_BUTTON_INNER_RADIUS = 30;
	private static final float RADIAL_BUTTON_OUTER_RADIUS = 200;
	/**
	 * Half-width in degrees of the wedge a tap must fall in, measured against angleBetween
	 * results.
	 */
	private static final float RADIAL_BUTTON_ANGLE_SPREAD = 20;
	
	/**
	 * These cache density-scaled sizes computed on first use; zero means not yet computed. Being
	 * static, they are shared by every instance and are not recomputed if the density setting
	 * changes later.
	 */
	private static float menuOffset = 0;
	private static float buttonInnerRadius = 0;
	private static float buttonOuterRadius = 0;
	private static int buttonSize = 0;
	private static int buttonBackingSize = 0; 
	
	private TexturedQuadVBO iconBackingVBO;
	private IndexedTexturedQuadVBO actionIconVBO;
	
	private GameSFX sfx;
	private Camera levelCam;
	/**
	 * Refreshed with the node's population on every frame the menu is drawn.
	 */
	protected int nodePreviousTroopCount;
	private boolean offensive_sweapon_enabled;
	
	public RadialMenu(Camera cam, ArrayList<UpgradeType> availableUpgrades, GameSFX sfx)
	{
		levelCam = cam;
		this.upgrades = availableUpgrades;
		this.sfx = sfx;
		nodePreviousTroopCount = 0;
		
		radialMenuButtons = new ArrayList<RadialMenuButton>();
		availableActions = new ArrayList<Action>();
		menuState = MenuState.NO_MENU;
	}
	
	/**
	 * Returns early in effect when no node is set. A node that is no longer player controlled
	 * closes the menu. Otherwise a pending clear is applied, and the build and destroy submenus
	 * fall back to the base menu once the node has nothing left to add or remove.
	 */
	public void update()
	{
		if(this.upgradeNode != null &&
		   !this.upgradeNode.isPlayerControlled())
		{
			this.closeMenu();
		}
		else if(this.upgradeNode != null)
		{
			if(clearUpgradeNode)
			{
				this.upgradeNode = null;
				this.clearUpgradeNode = false;
			}
			
			switch(menuState)
			{
				case BASE_MENU:
					// The base menu's actions come from the node afresh on each update, so draw
					// always lays out the node's current options.
					availableActions = upgradeNode.getAvailableActions();
					break;
				case BUILD_MENU:
					if(!this.upgradeNode.canAddUpgrade())
						this.menuState = MenuState.BASE_MENU;
					break;
				case DESTROY_MENU:
					if(!this.upgradeNode.canRemoveAnyUpgrade())
						this.menuState = MenuState.BASE_MENU;
					break;
			}
		}
	}
	
	public void draw(GL11 gl, Graphics graphics)
	{
		if(this.menuState != MenuState.NO_MENU)
		{
			Vector2D upgradeNodeScreenPos = this.levelCam.worldToScreen(upgradeNode.pos);
			Vector2D menuItemBaseVector = Vector2D.minus(upgradeNodeScreenPos, GameUI.SCREEN_CENTRE);
			menuItemBaseVector.scaledToLength(menuOffset());
			ArrayList<Vector2D> radialMenuPos;
			
			// Buttons are rebuilt below rather than kept, so positions follow the camera and node
			// each frame.
			nodePreviousTroopCount = upgradeNode.getPopulation();
			
			switch(menuState)
			{
				case BASE_MENU:
					// In the build and destroy menus, positions are indexed by the upgrade list,
					// so a type with no matching button leaves its slot empty instead of closing
					// the gap.
					radialMenuPos = this.getMenuPositions(menuItemBaseVector, this.availableActions.size());
					radialMenuButtons.clear();
					for(int i = 0; i < availableActions.size(); i++)
						radialMenuButtons.add(new RadialMenuButton(availableActions.get(i), radialMenuPos.get(i), this.upgradeNode));
					break;
				case BUILD_MENU:
					radialMenuPos = this.getMenuPositions(menuItemBaseVector, this.upgrades.size());
					radialMenuButtons.clear();
					for(int i = 0; i < upgrades.size(); i++)
					{
						if(upgrades.get(i) == UpgradeType.SHIPYARD)
							radialMenuButtons.add(new RadialMenuButton(Action.ADD_SHIPYARD, radialMenuPos.get(i), this.upgradeNode));
						else if(upgrades.get(i) == UpgradeType.TURRET)
							radialMenuButtons.add(new RadialMenuButton(Action.ADD_TURRET, radialMenuPos.get(i), this.upgradeNode));
						else if(upgrades.get(i) == UpgradeType.REPULSOR_TURRET)
							radialMenuButtons.add(new RadialMenuButton(Action.ADD_REP_TURRET, radialMenuPos.get(i), this.upgradeNode));
						else if(upgrades.get(i) == UpgradeType.HACKING)
							radialMenuButtons.add(new RadialMenuButton(Action.ADD_HACKING, radialMenuPos.get(i), this.upgradeNode));
					}
					break;
				case DESTROY_MENU:
					ArrayList<UpgradeType> currentTypes = this.upgradeNode.getCurrentUpgradeTypes();
					radialMenuPos = this.getMenuPositions(menuItemBaseVector, currentTypes.size());
					radialMenuButtons.clear();
					for(int i = 0; i < currentTypes.size(); i++)
					{
						if(this.upgradeNode.canRemoveUpgrade(currentTypes.get(i)))
						{
							if(currentTypes.get(i) == UpgradeType.SHIPYARD)
								radialMenuButtons.add(new RadialMenuButton(Action.REMOVE_SHIPYARD, radialMenuPos.get(i), this.upgradeNode));
							else if(currentTypes.get(i) == UpgradeType.TURRET)
								radialMenuButtons.add(new RadialMenuButton(Action.REMOVE_TURRET, radialMenuPos.get(i), this.upgradeNode));
							else if(currentTypes.get(i) == UpgradeType.REPULSOR_TURRET)
								radialMenuButtons.add(new RadialMenuButton(Action.REMOVE_REP_TURRET, radialMenuPos.get(i), this.upgradeNode));
							else if(currentTypes.get(i) == UpgradeType.HACKING)
								radialMenuButtons.add(new RadialMenuButton(Action.REMOVE_HACKING, radialMenuPos.get(i), this.upgradeNode));
						}
					}
					break;
			}
			
			// In SW_TARGETING no case above matches, so the buttons built on an earlier frame are
			// kept and drawn again.
			for(int i = 0; i < radialMenuButtons.size(); i++)
				radialMenuButtons.get(i).draw(gl, graphics);
		}
	}
	
	/**
	 * Returns false when the tap changed submenu or hit a disabled button, leaving the menu open.
	 * Every other outcome closes the menu and returns true: no node, no button hit, or an add or
	 * remove action, which breaks out of the switch and falls through to closeMenu.
	 */
	public boolean processNodeMenuClick(Vector2D clickPos)
	{
		if(this.upgradeNode != null)
		{
			// Iterates a shallow copy so that changes to radialMenuButtons made while an action
			// runs cannot disturb this loop.
			ArrayList<RadialMenuButton> buttonsCpy = (ArrayList<RadialMenuButton>) this.radialMenuButtons.clone();
			
			for(int i = 0; i < buttonsCpy.size(); i++)
			{
				if(checkForButtonPress(clickPos, buttonsCpy.get(i)))
				{
					switch(buttonsCpy.get(i).action)
					{
						case OPEN_ADD_MENU:
							sfx.playSound(R.raw.button_press, 0.1f, 10);
							this.menuState = MenuState.BUILD_MENU;
							return false;
						case REMOVE_SHIPYARD:
							sfx.playSound(R.raw.button_press, 0.1f, 10);
							this.upgradeNode.removeUpgrade(UpgradeType.SHIPYARD, true);
							break;
						case REMOVE_TURRET:						
							sfx.playSound(R.raw.button_press, 0.1f, 10);
							this.upgradeNode.removeUpgrade(UpgradeType.TURRET, true);
							break;
						case REMOVE_REP_TURRET:
							sfx.playSound(R.raw.button_press, 0.1f, 10);
							this.upgradeNode.removeUpgrade(UpgradeType.REPULSOR_TURRET, true);
							break;
						case ADD_SHIPYARD:
							sfx.playSound(R.raw.button_press, 0.1f, 10);
							this.upgradeNode.addUpgrade(UpgradeType.SHIPYARD);
							break;
						case ADD_TURRET:
							sfx.playSound(R.raw.button_press, 0.1f, 10);
							this.upgradeNode.addUpgrade(UpgradeType.TURRET);
							break;
						// The hacking add and remove cases play no press sound, unlike the other
						// upgrade cases.
						case REMOVE_HACKING:
							this.upgradeNode.removeUpgrade(UpgradeType.HACKING, true);
							break;
						case ADD_HACKING:
							this.upgradeNode.addUpgrade(UpgradeType.HACKING);
							break;
						case ADD_REP_TURRET:
							sfx.playSound(R.raw.button_press, 0.1f, 10);
							this.upgradeNode.addUpgrade(UpgradeType.REPULSOR_TURRET);
							break;
						case OPEN_REMOVE_MENU:
							sfx.playSound(R.raw.button_press, 0.1f, 10);
							this.menuState = MenuState.DESTROY_MENU;
							return false;
						case CANT_ADD_FULL:
							return false;
						case CANT_ADD_BUILDING:
							return false;
						case CANT_ADD_NO_SHIPS:
							return false;
						case CANT_FIRE_SW:
							return false;
						case TARGET_SW:
							sfx.playSound(R.raw.button_press, 0.1f, 10);
							this.menuState = MenuState.SW_TARGETING;
							// Cleared again by closeMenu, so it stays set only until the menu next
							// closes.
							offensive_sweapon_enabled = true;
							return false;
					}
				}
			}
		}
		
		this.closeMenu();
		return true;
	}
	
	public void closeMenu()
	{
		this.offensive_sweapon_enabled = false;
		this.menuState = MenuState.NO_MENU;
		this.clearUpgradeNode = true;
	}
	
	public void displayUpgradeMenu(Node node)
	{
		sfx.playSound(R.raw.button_press, 0.1f, 10);
		this.upgradeNode = node;
		this.menuState = MenuState.BASE_MENU;
		this.clearUpgradeNode = false;
	}

	/**
	 * Builds one offset per option, fanning out from the first at multiples of MENU_ITEM_ROTATION.
	 * An odd count puts the first at baseVector; an even count starts half a step off it. The loop
	 * then alternates sides: relative to the first, i=1 is at -1 step, i=2 at +1, i=3 at +2, i=4
	 * at -2, i=5 at -3. So three options sit at 0, -1 and +1 steps. A count of zero still yields
	 * one position, which callers never read because they loop over their own count.
	 */
	private ArrayList<Vector2D> getMenuPositions(Vector2D baseVector, int noOfOptions)
	{
		ArrayList<Vector2D> menuItemPositions = new ArrayList<Vector2D>();
		
		if(noOfOptions == 1)
			menuItemPositions.add(baseVector);
		else
		{
			Vector2D firstPosition;
			if(noOfOptions % 2 != 0)
			{
				firstPosition = new Vector2D(baseVector);
				menuItemPositions.add(firstPosition);
			}
			else
			{
				firstPosition = new Vector2D(-menuOffset(),0);
				firstPosition.rotateByRadians(baseVector.getAngleRadians()+MENU_ITEM_ROTATION/2.0f);
				menuItemPositions.add(firstPosition);
			}
			
			int backOrForth = -1;
			int scaleFactor = 1;
			
			for(int i=1; i < noOfOptions; i++)
			{
				// i==1 reuses scaleFactor 1 on the negative side; each even i flips direction at
				// the current scale, and each odd i after that first grows the scale before use.
				if(i % 2 == 0 || i == 1)
				{
					if(i % 2 == 0)
						backOrForth *= -1; // Reverse direction when iterating through pairs.
					
					Vector2D menuItemPos = new Vector2D(-menuOffset(), 0);
					menuItemPos.rotateByRadians(firstPosition.getAngleRadians() + (MENU_ITEM_ROTATION * backOrForth * scaleFactor));
					menuItemPositions.add(menuItemPos);
				}
				else
				{
					Vector2D menuItemPos = new Vector2D(-menuOffset(), 0);
					menuItemPos.rotateByRadians(firstPosition.getAngleRadians() + (MENU_ITEM_ROTATION * backOrForth * ++scaleFactor));
					menuItemPositions.add(menuItemPos);
				}
			}
		}
		
		return menuItemPositions;
	}
	
	/**
	 * Degrees between the directions of a and b, wrapped across +-180 degrees, so at most 180.
	 */
	static float angleBetween(Vector2D a, Vector2D b)
	{
		float angleDelta = Math.abs(a.getAngleDegrees() - b.getAngleDegrees());
		// For example, directions of 170 and -170 degrees give a raw difference of 340, which
		// wraps to 20.
		return angleDelta > 180 ? 360 - angleDelta : angleDelta;
	}
	
	/**
	 * Tests the tap in screen space against a ring around the node and a wedge around the button's
	 * direction. A hit also clears the held-touch state, so the highlight drops as the action
	 * fires.
	 */
	private boolean checkForButtonPress(Vector2D clickPos, RadialMenuButton button)
	{
		boolean pressed = false;
		Vector2D clickPosScreen = this.levelCam.worldToScreen(clickPos);
		Vector2D nodePosScreen = this.levelCam.worldToScreen(this.upgradeNode.pos);
		Vector2D clickDistanceFromNode = Vector2D.minus(clickPosScreen, nodePosScreen);
		
		// The ring bounds and the 20 degree spread are inclusive here, while processUserAction and
		// the highlight test in draw use strict bounds. The angle difference is wrapped across
		// +-180 degrees.
		if(!(clickDistanceFromNode.getLength() < buttonInnerRadius()) && !(clickDistanceFromNode.getLength() > buttonOuterRadius()))
		{
			float angleDelta = angleBetween(clickDistanceFromNode, Vector2D.minus(button.pos, nodePosScreen));
			
			if(!(Math.abs(angleDelta) > RADIAL_BUTTON_ANGLE_SPREAD))
			{
				aButtonIsBeingPressed = false;
				touchPos = null;
				pressed = true;
			}
		}
		return pressed;
	}

	/**
	 * Records whether the touch lies over any button, stopping at the first match. If no button
	 * matches, the last miss leaves both fields cleared; with no buttons, the fields are left as
	 * they were.
	 */
	public void processUserAction(Vector2D eventPos)
	{
		ArrayList<RadialMenuButton> buttonsCpy = (ArrayList<RadialMenuButton>) this.radialMenuButtons.clone();
		
		for(RadialMenuButton button : buttonsCpy)
		{
			Vector2D clickPosScreen = this.levelCam.worldToScreen(eventPos);
			// Reads upgradeNode, so callers must only send events while a menu node is set if
			// buttons exist.
			Vector2D nodePosScreen = this.levelCam.worldToScreen(this.upgradeNode.pos);
			Vector2D clickDistanceFromNode = Vector2D.minus(clickPosScreen, nodePosScreen);
			float angleDelta = angleBetween(clickDistanceFromNode, Vector2D.minus(button.pos, nodePosScreen));
			
			if((clickDistanceFromNode.getLength() > buttonInnerRadius() && clickDistanceFromNode.getLength() < buttonOuterRadius()) && (Math.abs(angleDelta) < RADIAL_BUTTON_ANGLE_SPREAD))
			{
				aButtonIsBeingPressed = true;
				touchPos = eventPos;
				break;
			}
			else
			{
				aButtonIsBeingPressed = false;
				touchPos = null;
			}
		}
	}
	
	/**
	 * An inner class, because each button draws with the enclosing menu's camera, buffers and
	 * held-touch state.
	 */
	public class RadialMenuButton
	{
		public static final int MENU_BUTTON_RADIUS = 25;
		
		public Vector2D pos;
		public Vector2D parentScreenPos;
		public Upgrade.UpgradeType upgradeType; 
		public Action action;
		public Node parent;
		
		private int noOfIconVertices;
		private int noOfIconIndices;

		public RadialMenuButton(Action buttonAction, Vector2D offset, Node parentNode)
		{
			this.action = buttonAction;
			this.parent = parentNode;
			// pos is in screen coordinates: the node's screen position plus the layout offset from
			// getMenuPositions.
			parentScreenPos = levelCam.worldToScreen(parent.getPos());
			pos = Vector2D.plus(this.parentScreenPos, offset);
			this.noOfIconVertices = IndexedTexturedQuadVBO.VERTEX_FLOAT_VALUES_PER_TEX_QUAD * 4;
			this.noOfIconIndices = IndexedTexturedQuadVBO.INDEX_SHORT_VALUES_PER_TEX_QUAD;
		}
		
		public void update(Vector2D offset)
		{
			this.pos = Vector2D.plus(this.parent.pos, offset);
		}
		
		/**
		 * Refills the shared icon buffer with this button's icon, looked up by action, then
		 * releases it at the end, so each button rebuilds and frees the buffer every frame.
		 */
		public void draw(GL11 gl, Graphics graphics)
		{
			actionIconVBO.initialiseArrays(noOfIconVertices, noOfIconIndices);
			actionIconVBO.addQuad(0, 0, buttonSize(), buttonSize(), GameTextureManager.menuActionsLookup.get(this.action));
			actionIconVBO.finalisePoints();
			
			gl.glPushMatrix();
			
			gl.glTranslatef(pos.x, pos.y, 0);
			// Turns the backing to point along the direction from the node to the button; the
			// matching negative rotation before the icon keeps the icon upright.
			gl.glRotatef(Vector2D.minus(this.pos, parentScreenPos).getAngleDegrees(), 0, 0, 1);
			
			switch(this.action)
			{
				case CANT_ADD_FULL:
					gl.glColor4f(GameUI.faintRedColour.R, GameUI.faintRedColour.G, GameUI.faintRedColour.B, 1);
					break;
				case CANT_ADD_BUILDING:
					if(this.parent.getUpgradeToAdd() != null)
						gl.glColor4f(	GameUI.faintRedColour.R, 
								GameUI.faintRedColour.G, 
								GameUI.faintRedColour.B,
								(1 - this.parent.getUpgradeToAdd().getTimeToDeployRatio())*0.5f + 0.3f);
					else
						gl.glColor4f(GameUI.faintGreenColour.R, GameUI.faintGreenColour.G, GameUI.faintGreenColour.B, 1);
					
					break;
				case CANT_ADD_NO_SHIPS:
					gl.glColor4f(	GameUI.faintRedColour.R, 
							GameUI.faintRedColour.G, 
							GameUI.faintRedColour.B,
							(this.parent.getPopulation() / 10.0f)*0.5f + 0.3f);	
					break;
				case CANT_FIRE_SW:
					gl.glColor4f(GameUI.faintRedColour.R, GameUI.faintRedColour.G, GameUI.faintRedColour.B, 1);
					break;
				default:
					
					// Highlight this button if the current touch lies over it
					if(aButtonIsBeingPressed && touchPos != null)
					{
						Vector2D touchPosScreen = levelCam.worldToScreen(touchPos);
						Vector2D clickDistanceFromNode = Vector2D.minus(touchPosScreen, this.parentScreenPos);
						float angleDelta = angleBetween(clickDistanceFromNode, Vector2D.minus(this.pos, this.parentScreenPos));
						
						// Uses strict bounds and the node screen position captured at
						// construction, matching processUserAction rather than
						// checkForButtonPress.
						if((clickDistanceFromNode.getLength() > buttonInnerRadius() && clickDistanceFromNode.getLength() < buttonOuterRadius()) && 
						   (Math.abs(angleDelta) < RADIAL_BUTTON_ANGLE_SPREAD))
						{
							gl.glColor4f(PRESSED_COLOUR.R, PRESSED_COLOUR.G, PRESSED_COLOUR.B, PRESSED_COLOUR.A);
							// Leaves the switch early, so the pressed tint is not overwritten by
							// the default green below.
							break;
						}
					}
					gl.glColor4f(GameUI.faintGreenColour.R, GameUI.faintGreenColour.G, GameUI.faintGreenColour.B, 1);
					break;
			}
			
			
			graphics.setTexture(R.drawable.radial_background);
			graphics.drawTexturedQuadVBO(iconBackingVBO);
			// Resets to white so the icon texture is drawn untinted.
			gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
			gl.glRotatef(-Vector2D.minus(this.pos, parentScreenPos).getAngleDegrees(), 0, 0, 1);
			
			graphics.setTexture(R.drawable.action_icons);
			graphics.drawIndexedTexturedQuadVBO(actionIconVBO);
			
			actionIconVBO.release(gl);
			
			gl.glPopMatrix();
		}
	}
	
	/**
	 * Scales with the density factor at two thirds the rate of the factor's excess over 1. A
	 * factor of 1 gives 40; a factor of 2.5 gives 40 × 2 = 80.
	 */
	private static int buttonSize()
	{
		if(buttonSize == 0)
			buttonSize = (int)(40 * ((SettingSingleton.instance().screenDensityScaleFactor-1)/1.5f+1));
		return buttonSize;
	}
	
	private static int buttonBackingSize() 
	{
		if(buttonBackingSize == 0)
			buttonBackingSize = (int)(85 * ((SettingSingleton.instance().screenDensityScaleFactor-1)/1.5f+1));
		return buttonBackingSize;
	}
	
	/**
	 * Scales with half of the factor's excess over 1. A factor of 2.5 gives -100 × 1.75 = -175,
	 * the inner radius 52.5 and the outer radius 350.
	 */
	private static float menuOffset()
	{
		if(menuOffset == 0)
			menuOffset = MENU_ITEM_OFFSET * ((SettingSingleton.instance().screenDensityScaleFactor-1)/2.f+1);
		return menuOffset;
	}
	
	private static float buttonInnerRadius()
	{
		if(buttonInnerRadius == 0)
			buttonInnerRadius = RADIAL_BUTTON_INNER_RADIUS * ((SettingSingleton.instance().screenDensityScaleFactor-1)/2.f+1);
		return buttonInnerRadius;
	}
	
	private static float buttonOuterRadius()
	{
		if(buttonOuterRadius == 0)
			buttonOuterRadius = RADIAL_BUTTON_OUTER_RADIUS * ((SettingSingleton.instance().screenDensityScaleFactor-1)/2.f+1);
		return buttonOuterRadius;
	}
	
	/**
	 * Must be called before draw. The backing quad is made once at the origin, and draw moves it
	 * into place with the matrix translation.
	 */
	public void registerVBOs(VBOManager vboMgr)
	{
		iconBackingVBO = vboMgr.addTexturedQuadVBO(new Vector2D(0, 0), buttonBackingSize(), buttonBackingSize());
		actionIconVBO = vboMgr.addIndexedTexturedQuadVBO();
	}
}
