/*
 * Runs a node upgrade menu for a D-pad controller, with up to four buttons placed left, right,
 * above and below the selected node. displayUpgradeMenu opens it at BASE_MENU, draw rebuilds
 * radialMenuButtons from menuState on every frame, and processNodeMenuClick or processDPadPress
 * carry out the chosen button. Buttons that open a submenu switch menuState and keep the menu
 * open, while add and remove actions change the node and then call closeMenu. upgradeNode itself
 * is dropped only later, in update, once closeMenu has set clearUpgradeNode.
 */
package com.zalvirix.game.uiElements;

import android.view.KeyEvent;

import com.zalvirix.game.Camera;
import com.zalvirix.game.gameObjects.Node;
import com.zalvirix.game.gameObjects.upgrades.Upgrade;
import com.zalvirix.game.gameObjects.upgrades.Upgrade.UpgradeType;
import com.zalvirix.graphics.Graphics;
import com.zalvirix.sound.GameSFX;
import com.zalvirix.util.Vector2D;

import java.util.ArrayList;
import java.util.HashMap;

import javax.microedition.khronos.opengles.GL11;

public class OuyaRadialMenu extends RadialMenu {

	/**
	 * Distance of each slot from the node centre, which lies inside the 30 to 180 band that
	 * checkForButtonPress accepts.
	 */
	private final static int OUYA_MENU_ITEM_OFFSET = 70;

	/**
	 * Slot numbers match the order of radialMenuPos, so a key picks the button drawn on that side.
	 * Any key code not in the map counts as no button.
	 */
	private static HashMap<Integer, Integer> dpad_map = new HashMap<Integer, Integer>();
	static {
		// map D-pad key codes to radial menu slots
		dpad_map.put(KeyEvent.KEYCODE_DPAD_LEFT, 0);
		dpad_map.put(KeyEvent.KEYCODE_DPAD_RIGHT, 1);
		dpad_map.put(KeyEvent.KEYCODE_DPAD_UP, 2);
		dpad_map.put(KeyEvent.KEYCODE_DPAD_DOWN, 3);
	}

	public static final Vector2D[] radialMenuPos =  {
	/*LEFT*/	 new Vector2D(-OUYA_MENU_ITEM_OFFSET,  	 0), 
	/*RIGHT*/	 new Vector2D(OUYA_MENU_ITEM_OFFSET, 	 0),
	/*UP*/		 new Vector2D(0,  	-OUYA_MENU_ITEM_OFFSET), 
	/*DOWN*/	 new Vector2D(0, 	 OUYA_MENU_ITEM_OFFSET)}; 

	public OuyaRadialMenu(Camera cam, ArrayList<Upgrade.UpgradeType> availableUpgrades, GameSFX _sfx ) {
		super(cam, availableUpgrades, _sfx);
	}

	@Override
	public void update() {
		// The node is released here rather than in closeMenu, so it stays set until the next
		// update after the menu closes.
		if(upgradeNode != null && clearUpgradeNode)
		{
			upgradeNode = null;
			clearUpgradeNode = false;
		}
			
	}
	
	@Override
	public void draw(GL11 gl, Graphics graphics) {
		if(menuState != MenuState.NO_MENU)
		{
			// This and the rebuild below dereference upgradeNode, so it must be non-null whenever
			// menuState is not NO_MENU, as displayUpgradeMenu ensures.
			nodePreviousTroopCount = upgradeNode.getPopulation();
			switch(menuState)
			{
			case BASE_MENU:
				// Action i goes to slot i, so the node offers at most four actions here.
				availableActions = upgradeNode.getAvailableActions();	
				radialMenuButtons.clear();
				for(int i = 0; i < availableActions.size(); i++)
					radialMenuButtons.add(new RadialMenuButton(availableActions.get(i), radialMenuPos[i], upgradeNode));
				break;
			case BUILD_MENU:
				radialMenuButtons.clear();
				// Only SHIPYARD and TURRET get buttons. Each new button takes the next free slot,
				// so skipped types leave no gap. For example, with upgrades [HACKING, TURRET], the
				// turret button goes in slot 0, on the left.
				for(int i = 0; i < upgrades.size(); i++)
				{
					if(upgrades.get(i) == UpgradeType.SHIPYARD)
						radialMenuButtons.add(new RadialMenuButton(Action.ADD_SHIPYARD, radialMenuPos[radialMenuButtons.size()], upgradeNode));
					else if(upgrades.get(i) == UpgradeType.TURRET)
						radialMenuButtons.add(new RadialMenuButton(Action.ADD_TURRET, radialMenuPos[radialMenuButtons.size()], upgradeNode));					
				}
				break;
			case DESTROY_MENU:
				ArrayList<UpgradeType> currentTypes = upgradeNode.getCurrentUpgradeTypes();
				radialMenuButtons.clear();
				// Only upgrades the node allows to be removed are listed, and they are packed into
				// slots the same way as in the build menu.
				for(int i = 0; i < currentTypes.size(); i++)
				{
					if(upgradeNode.canRemoveUpgrade(currentTypes.get(i)))
					{
						if(currentTypes.get(i) == UpgradeType.SHIPYARD)
							radialMenuButtons.add(new RadialMenuButton(Action.REMOVE_SHIPYARD, radialMenuPos[radialMenuButtons.size()], upgradeNode));
						else if(currentTypes.get(i) == UpgradeType.TURRET)
							radialMenuButtons.add(new RadialMenuButton(Action.REMOVE_TURRET, radialMenuPos[radialMenuButtons.size()], upgradeNode));				
						else if(currentTypes.get(i) == UpgradeType.REPULSOR_TURRET)
							radialMenuButtons.add(new RadialMenuButton(Action.REMOVE_REP_TURRET, radialMenuPos[radialMenuButtons.size()], upgradeNode));	
					}
				}
				break;
			case SW_TARGETING:
				// The button list is not rebuilt in this state, so the previous buttons keep being
				// drawn.
				break;
			default:
				break;
			}
			for(int i = 0; i < radialMenuButtons.size(); i++)
				radialMenuButtons.get(i).draw(gl, graphics);
		}
	}

	public boolean processNodeMenuClick(Vector2D clickPos) {
		if(upgradeNode != null)
		{
			@SuppressWarnings("unchecked")
			ArrayList<RadialMenuButton> buttonsCpy = (ArrayList<RadialMenuButton>)radialMenuButtons.clone();
			for(int i = 0; i < buttonsCpy.size(); i++)
			{
				if(checkForButtonPress(clickPos, buttonsCpy.get(i)))
				{
					switch(buttonsCpy.get(i).action)
					{
					case OPEN_ADD_MENU:
						menuState = MenuState.BUILD_MENU;
						// Returning false means the menu stays open, now showing the build options
						// on the next draw.
						return false;
					case CANT_ADD_FULL:
						return false;
					case CANT_ADD_BUILDING:
						return false;
					case CANT_ADD_NO_SHIPS:
						return false;
					case OPEN_REMOVE_MENU:
						menuState = MenuState.DESTROY_MENU;
						return false;
					case ADD_SHIPYARD:
						upgradeNode.addUpgrade(UpgradeType.SHIPYARD);
						break;
					case ADD_TURRET:
						upgradeNode.addUpgrade(UpgradeType.TURRET);
						break;
					case ADD_REP_TURRET:
						upgradeNode.addUpgrade(UpgradeType.REPULSOR_TURRET);
						break;
					case ADD_HACKING:
						upgradeNode.addUpgrade(UpgradeType.HACKING);
						break;
					case REMOVE_SHIPYARD:
						upgradeNode.removeUpgrade(UpgradeType.SHIPYARD, true);
						break;
					case REMOVE_TURRET:
						upgradeNode.removeUpgrade(UpgradeType.TURRET, true);
						break;
					case REMOVE_REP_TURRET:
						upgradeNode.removeUpgrade(UpgradeType.REPULSOR_TURRET, true);
						break;
					case REMOVE_HACKING:
						upgradeNode.removeUpgrade(UpgradeType.HACKING, true);
						break;
					case TARGET_SW:
						menuState = MenuState.SW_TARGETING;
						return false;
					case CANT_FIRE_SW:
						return false;
						
					default:
						break;
					
					}
				}
			}
		}
		// Reached after an add or remove, after a click that hits no button, or when no node is
		// set. Returning true reports that the menu closed.
		closeMenu();
		return true;
	}

	public void closeMenu()
	{
		menuState = MenuState.NO_MENU;
		clearUpgradeNode = true;
	}
	
	public void displayUpgradeMenu(Node node)
	{
		upgradeNode = node;
		menuState = MenuState.BASE_MENU;
		clearUpgradeNode = false;
	}

	
	private boolean checkForButtonPress(Vector2D clickPos, RadialMenuButton button)
	{
		boolean pressed = false;
		// The click is measured from the node. A hit needs a distance from 30 to 180 and a
		// direction within 20 degrees of the button's. For example, a click at (60, 5) from the
		// node has length of about 60.2 and is about 4.8 degrees from the right button's (70, 0),
		// so it counts as pressed.
		Vector2D clickDistanceFromNode =  Vector2D.minus(clickPos, upgradeNode.pos);
		if((clickDistanceFromNode.getLength() < 30) || (clickDistanceFromNode.getLength() > 180))
			;// if the click is too close or too far just continue
		else
		{
			float angleDelta = angleBetween(clickDistanceFromNode, Vector2D.minus(button.pos, button.parentScreenPos));
			if(Math.abs(angleDelta) > 20) 
				;// click is more than 20 degrees away from the button's direction
			else 
				pressed = true;
		}
			
		return pressed;
	}	


	
	/**
	 * Applies the menu button mapped to the given D-pad key code.
	 * Returns true if the menu was closed.
	 */
	public boolean processDPadPress(int keyCode) 
	{
		if(upgradeNode != null)
		{
			@SuppressWarnings("unchecked")
			ArrayList<RadialMenuButton> buttonsCpy = (ArrayList<RadialMenuButton>)radialMenuButtons.clone();
			
			// Unmapped keys and slots with no button return false without closing. For example,
			// DPAD_RIGHT maps to slot 1, so with only one removable upgrade listed it is ignored.
			if(dpad_map.get(keyCode) == null || dpad_map.get(keyCode) >= buttonsCpy.size())
				return false;

			RadialMenuButton button = buttonsCpy.get(dpad_map.get(keyCode));
			
			switch(button.action)
			{
			case OPEN_ADD_MENU:
				menuState = MenuState.BUILD_MENU;
				return false;
			case CANT_ADD_FULL:
				return false;
			case CANT_ADD_BUILDING:
				return false;
			case CANT_ADD_NO_SHIPS:
				return false;
			case OPEN_REMOVE_MENU:
				menuState = MenuState.DESTROY_MENU;
				return false;
			case ADD_SHIPYARD:
				upgradeNode.addUpgrade(UpgradeType.SHIPYARD);
				break;
			case ADD_TURRET:
				upgradeNode.addUpgrade(UpgradeType.TURRET);
				break;
			case ADD_REP_TURRET:
				upgradeNode.addUpgrade(UpgradeType.REPULSOR_TURRET);
				break;
			case ADD_HACKING:
				upgradeNode.addUpgrade(UpgradeType.HACKING);
				break;
			case REMOVE_SHIPYARD:
				upgradeNode.removeUpgrade(UpgradeType.SHIPYARD, true);
				break;
			case REMOVE_TURRET:
				upgradeNode.removeUpgrade(UpgradeType.TURRET, true);
				break;
			case REMOVE_REP_TURRET:
				upgradeNode.removeUpgrade(UpgradeType.REPULSOR_TURRET, true);
				break;
			case REMOVE_HACKING:
				upgradeNode.removeUpgrade(UpgradeType.HACKING, true);
				break;
			case TARGET_SW:
				menuState = MenuState.SW_TARGETING;
				return false;
			case CANT_FIRE_SW:
				return false;
				
			default:
				break;
			
			}
				
		}
		// Also closes the menu when no node is selected, so a D-pad press with no menu open
		// returns true.
		closeMenu();
	
		return true;
	}

}
