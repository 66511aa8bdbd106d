package com.zalvirix.game;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.zalvirix.ActivityBaseClasses.BaseInputHandler;
import com.zalvirix.ActivityBaseClasses.Base_Thread;
import com.zalvirix.game.dialog.GameDialog;
import com.zalvirix.game.gameObjects.Level;
import com.zalvirix.game.gameObjects.Node;
import com.zalvirix.game.gameObjects.Team;
import com.zalvirix.game.uiElements.RadialMenu;
import com.zalvirix.util.Vector2D;

import java.util.ArrayList;

/**
 * Touch, key and gamepad state machine for the game screen. Each handler records its choice in
 * nextState, and the dispatching method applies it after the handler returns. A null nextState
 * leaves inputState unchanged.
 */
public class GameInputHandler extends BaseInputHandler {

	protected static GameInputHandler singleton;

	private Handler handler;

	// input pos, can be either touch or mouse
	public Vector2D eventPos, clickPos;
	public int pointerId;

	public static final int TOUCH_DISTANCE_THRESHOLD = 40;
	public static final int TOUCH_OFF_DISTANCE_THRESHOLD = 100;

	public static final int OUYA_DISTANCE_THRESHOLD = 20;

	private static final int INVALID_POINTER_ID = -1;

	private boolean zoomedIn = false;

	public float rStickXPos = 0.0f;
	public float rStickYPos = 0.0f;

	public float lStickXPos = 0.0f;
	public float lStickYPos = 0.0f;

	private ScaleGestureDetector zoomHandler;
	private GestureDetector percentageHandler;
	private PercentageChoosingListener percentageListener;

	private Level currentLevel;
	private Team playerTeam;

	private Camera levelCam;

	public Node targetNode;
	public Vector2D targetPos;

	public Vector2D sliderFingerPos;

	private GameUI uiOverlay;

	private GameDialog dialog;

	private MotionEvent lastEvent;

	// the pointer id we're using to swipe around the background
	private int primaryPointerId = INVALID_POINTER_ID, secondaryPointerId = INVALID_POINTER_ID;
	public boolean choosingPercentage = false;

	/**
	 * Created on first call, then shared.
	 */
	public static GameInputHandler instance() {
		if (singleton == null) {
			singleton = new GameInputHandler();
		}
		return singleton;
	}

	/**
	 * This must run before any input arrives, because every handler uses these fields. targetPos
	 * starts at the centre of the level box; a 1000x600 box gives (500,300).
	 */
	public void init(Context context, Level theLevel, Camera gameCamera, Team player, GameUI ui, Handler h) {
		levelCam = gameCamera;
		currentLevel = theLevel;
		playerTeam = player;
		uiOverlay = ui;
		handler = h;

		inputState = InputState.IDLE;
		zoomHandler = new ScaleGestureDetector(context, levelCam);
		percentageListener = new PercentageChoosingListener();
		percentageHandler = new GestureDetector(context, percentageListener);

		eventPos = new Vector2D(Base_Thread.SCREEN_WIDTH / 2, Base_Thread.SCREEN_HEIGHT / 2);
		clickPos = new Vector2D(0.0f, 0.0f);
		targetPos = new Vector2D(currentLevel.getBoundingBox().width() / 2.0f, currentLevel.getBoundingBox().height() / 2.0f);

		sliderFingerPos = new Vector2D(Base_Thread.SCREEN_WIDTH / 2, Base_Thread.SCREEN_HEIGHT / 2);

	}

	@Override
	public void processTouch(MotionEvent event) {
		// This event is kept so getPrimaryPointerPos can read pointer positions later. The index
		// decoded below belongs to the pointer that went down or up; for ACTION_MOVE it decodes to
		// 0.
		lastEvent = event;

		// use this pointer id to decide whose position we're tracking
		pointerId = event.getPointerId((event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		// main event position
		eventPos = new Vector2D((int) event.getX(event.findPointerIndex(pointerId)), (int) event.getY(event.findPointerIndex(pointerId)));
		// Cleared for each event so a value left from an earlier event is never applied.
		nextState = null;
		// handle behaviour based on current state
		switch (inputState) {
		case IDLE:
			processIdle(event);
			break;

		case SWIPING_BACKGROUND:
			processSwipingBG(event);
			break;

		case ZOOM:
			processZoom(event);
			break;

		case DOWN_ON_FRIENDLY_NODE:
			processDownOnFriendly(event);
			break;

		case UPGRADE_MENU_DISPLAYED:
			processMenuDisplayed(event);
			break;

		case SWIPING_FRIENDLY_NODES:
			processSwipingFriendlies(event);
			break;

		case CHOOSING_PERCENTAGE:
			processPercentage(event);
			break;

		case DIALOG:
			processDialog(event);
			break;

		case DOWN_ON_SPEED:
			processSpeed(event);
			break;
		}
		// if we have a pending state, we can move to it
		if (nextState != null)
			inputState = nextState;
	}

	private void processIdle(MotionEvent event) {
		if (targetNode != null) {
			targetNode.setTargeted(false);
			targetNode = null;
		}
		if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
			// current node
			primaryPointerId = pointerId;
			// The 40-unit pick radius is applied in world coordinates, after the screen-to-world
			// conversion.
			Node nodeAtEvent = currentLevel.getNodeAt(levelCam.screenToWorld(eventPos), TOUCH_DISTANCE_THRESHOLD);

			if (nodeAtEvent != null && nodeAtEvent.belongsTo(playerTeam)) {
				// if there is a node and its one ours, enter this state to
				// check
				nextState = InputState.DOWN_ON_FRIENDLY_NODE;
				nodeAtEvent.setSelected(true);
			} else if (currentLevel.speedButtonEnabled && uiOverlay.checkForSpeedButton(eventPos))
				nextState = InputState.DOWN_ON_SPEED;
			else {
				// on down with no node and no menu, we drag the background or
				// pinch zoom
				nextState = InputState.SWIPING_BACKGROUND;
				// The long-press detector needs the down event to start timing. Its onLongPress
				// writes inputState directly and skips nextState, so the switch to
				// CHOOSING_PERCENTAGE happens between events.
				percentageHandler.onTouchEvent(event);
				// clickPos and the camera's starting translation form the reference for the drag
				// offset computed on later moves.
				clickPos = eventPos;
				levelCam.storeInitialTranslation();
			}

		} else {
			// messed up somehow, stay in same state
			Log.e("StateMachine", "Error in IDLE state, unexpected event");
			nextState = InputState.IDLE;
		}
	}

	private void processDownOnFriendly(MotionEvent event) {
		// test if a node is there, and if it is ours
		Vector2D nodePos = levelCam.screenToWorld(eventPos);
		Node nodeAtEvent = currentLevel.getNodeAt(nodePos, TOUCH_DISTANCE_THRESHOLD);

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_MOVE:
			if (nodeAtEvent == null) {
				nextState = InputState.SWIPING_FRIENDLY_NODES;
				break;
			}
			// ensure we have a different node to ours targeted
			if (!nodeAtEvent.isSelected()) {
				nextState = InputState.SWIPING_FRIENDLY_NODES;
				targetNode = nodeAtEvent;

				// highlight this node and link to our targeted link
				if (targetNode.belongsTo(playerTeam))
					targetNode.setSelected(true);
				else {
					targetNode.setTargeted(true);
				}
			}
			break;

		case MotionEvent.ACTION_UP:
			// make sure we did begin on a node (sanity check)
			if (nodeAtEvent != null) {
				nodeAtEvent.setSelected(false);
				// if the node has actions available, go to upgrades menu
				if ((currentLevel.buildingEnabled || currentLevel.destructionEnabled) && nodeAtEvent.hasAvailableActions()) {
					uiOverlay.displayUpgradeMenu(nodeAtEvent);
					nextState = InputState.UPGRADE_MENU_DISPLAYED;
				} else
					nextState = InputState.IDLE;
			} else {
				nextState = InputState.IDLE;
				primaryPointerId = INVALID_POINTER_ID;
			}
			break;

		default:
			Log.e("StateMachine", "Error in DOWN_ON_FRIENDLY_NODE state, unexpected event");
			nextState = InputState.IDLE;
			primaryPointerId = INVALID_POINTER_ID;
		}
	}

	/** Handles touches while the node menu is displayed. */
	private void processMenuDisplayed(MotionEvent event) {

		// get click action
		if (event.getAction() == MotionEvent.ACTION_UP) {
			boolean dismissMenu;

			// While targeting, lifting the finger stops firing and always closes the menu.
			if (uiOverlay.getMenuState() == RadialMenu.MenuState.SW_TARGETING) {
				uiOverlay.ceaseFire();
				dismissMenu = true;
			} else
				dismissMenu = uiOverlay.processNodeMenuClick(levelCam.screenToWorld(eventPos));

			if (dismissMenu) {
				nextState = InputState.IDLE;
				primaryPointerId = INVALID_POINTER_ID;
				uiOverlay.closeMenu();
			}
		} else if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE || (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
			// check for sliders change
			if (uiOverlay.getMenuState() == RadialMenu.MenuState.SW_TARGETING) {
				// While targeting, every down or move fires at the touch point in world
				// coordinates.
				uiOverlay.fireAt(levelCam.screenToWorld(eventPos));
			} else {
				uiOverlay.processUserAction(levelCam.screenToWorld(eventPos));

			}
		}
	}

	private void processSwipingBG(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_MOVE:
			percentageHandler.onTouchEvent(event);
			// Only the primary finger pans. Moves reported for a second finger are ignored here.
			if (pointerId == primaryPointerId) {
				// if we're still panning check that we need to be moving the
				// coord
				eventPos = new Vector2D((int) event.getX(event.findPointerIndex(primaryPointerId)), (int) event.getY(event.findPointerIndex(primaryPointerId)));
				// The pan is initialTranslation + (current - click). For example, click (100,200),
				// finger (130,180) and initial (50,50) give a next translation of (80,30).
				Vector2D dragDist = Vector2D.minus(eventPos, clickPos);

				// transform our initial viewing point by the difference
				// between the current touch point and the intial one (the
				// difference provides the relative motion of our finger
				dragDist.plus(levelCam.initialTranslation);

				levelCam.nextTranslation = dragDist;
			}

			break;

		case MotionEvent.ACTION_UP:
			primaryPointerId = INVALID_POINTER_ID;
			nextState = InputState.IDLE;
			break;

		case MotionEvent.ACTION_POINTER_DOWN:
			secondaryPointerId = pointerId;
			// The zoom detector gets this POINTER_DOWN so it sees both fingers from the start of
			// the pinch.
			zoomHandler.onTouchEvent(event);
			nextState = InputState.ZOOM;
			break;

		case MotionEvent.ACTION_POINTER_UP:
			// one finger lifted, if it was our main one stop swiping
			if (pointerId == primaryPointerId) {
				primaryPointerId = INVALID_POINTER_ID;
				nextState = InputState.IDLE;
			}
			break;

		}
	}

	private void processSwipingFriendlies(MotionEvent event) {
		Node nodeAtEvent = currentLevel.getNodeAt(levelCam.screenToWorld(eventPos), TOUCH_DISTANCE_THRESHOLD);
		switch (event.getAction() & MotionEvent.ACTION_MASK) {

		case MotionEvent.ACTION_MOVE:
			// set our target point for the user's action

			if (primaryPointerId == INVALID_POINTER_ID)
				levelCam.stopPanning();
			else {
				// leave this in for movement picking up off screen
				levelCam.checkScreenEdgeTranslation(eventPos);

				// Targeting has hysteresis. A node is caught within 40 units but only released
				// beyond 100, so small finger jitter near a node does not drop the target.
				if (nodeAtEvent != null) {
					// stop the camera from following the touch position
					levelCam.stopPanning();

					// if there was one set, turn highlighting off
					if (targetNode != null && nodeAtEvent != targetNode)
						targetNode.setTargeted(false);

					// new target, set it as target and new highlight
					targetNode = nodeAtEvent;
					if (targetNode.belongsTo(playerTeam))
						targetNode.setSelected(true);
					else {
						targetNode.setTargeted(true);
					}
				} else {
					// check if we are off of our target node by our threshold
					// (larger value)
					if (targetNode != null && currentLevel.getNodeAt(levelCam.screenToWorld(eventPos), TOUCH_OFF_DISTANCE_THRESHOLD) == null) {
						targetNode.setTargeted(false);
						targetNode = null;
					}
				}

				// if target is highlighted, use it as our targetPos, otherwise
				// use screenpos
				if (targetNode != null)
					targetPos = new Vector2D(targetNode.pos);
				else
					targetPos = levelCam.screenToWorld(eventPos);
			}

			// In this state a second finger drives the percentage slider. Once its pointer is
			// missing from the event, the slider stops.
			if (choosingPercentage) {
				if (event.findPointerIndex(secondaryPointerId) != -1) {
					sliderFingerPos.x = (int) event.getX(event.findPointerIndex(secondaryPointerId));
					sliderFingerPos.y = (int) event.getY(event.findPointerIndex(secondaryPointerId));
				} else
					choosingPercentage = false;
			}
			break;

		case MotionEvent.ACTION_POINTER_DOWN:
			// The first extra finger becomes the slider. If the primary finger has already lifted,
			// a later finger takes over as primary.
			if (!choosingPercentage) {
				secondaryPointerId = pointerId;
				choosingPercentage = true;
			} else if (primaryPointerId == INVALID_POINTER_ID)
				primaryPointerId = pointerId;
			break;

		case MotionEvent.ACTION_POINTER_UP:
			if (pointerId == primaryPointerId) {
				primaryPointerId = INVALID_POINTER_ID;
				levelCam.stopPanning();
			} else if (pointerId == secondaryPointerId) {
				secondaryPointerId = INVALID_POINTER_ID;
				choosingPercentage = false;
			}

			break;

		// Lifting the last finger sends the team to the target node, if there is one. The
		// selection is cleared either way.
		case MotionEvent.ACTION_UP:
			nextState = InputState.IDLE;
			primaryPointerId = INVALID_POINTER_ID;
			secondaryPointerId = INVALID_POINTER_ID;
			choosingPercentage = false;
			levelCam.stopPanning();
			if (targetNode != null) {
				targetNode.setTargeted(false);
				playerTeam.moveTo(targetNode);
				targetNode = null;
			}
			playerTeam.deselectAllNodes();
			break;

		}
	}

	private void processZoom(MotionEvent event) {
		// The detector is fed before the switch so it also sees the pointer-up that ends the scale
		// gesture.
		zoomHandler.onTouchEvent(event);
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_POINTER_UP:
			// one finger lifted, keep swiping with the remaining one
			if (pointerId == primaryPointerId) {

				// The remaining finger becomes the new click point, so the next move measures drag
				// from where that finger already is.
				clickPos = new Vector2D(event.getX(event.findPointerIndex(secondaryPointerId)), event.getY(event.findPointerIndex(secondaryPointerId)));

				// move back to swiping, just without 2 fingers
				primaryPointerId = secondaryPointerId;
				secondaryPointerId = INVALID_POINTER_ID;
				nextState = InputState.SWIPING_BACKGROUND;
			} else if (pointerId == secondaryPointerId) {
				nextState = InputState.SWIPING_BACKGROUND;
				secondaryPointerId = INVALID_POINTER_ID;
			}
			break;

		}
	}

	public void processPercentage(MotionEvent event) {
		choosingPercentage = true;
		// choosingPercentage was just set true, so only the pointer check matters here.
		if (choosingPercentage && pointerId == primaryPointerId) {
			sliderFingerPos.x = (int) event.getX(event.findPointerIndex(primaryPointerId));
			sliderFingerPos.y = (int) event.getY(event.findPointerIndex(primaryPointerId));

		}

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_UP:
			choosingPercentage = false;
			nextState = InputState.IDLE;
		}
	}

	private void processDialog(MotionEvent event) {
		dialog.processButtonPress(event);
	}

	private void processSpeed(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_UP:
			if (uiOverlay.checkForSpeedButton(eventPos)) {
				uiOverlay.playButtonSound();
				nextState = InputState.IDLE;
				currentLevel.changeGameSpeed();
				uiOverlay.setDownOnSpeedButton(false);
			} else {
				nextState = InputState.IDLE;
				primaryPointerId = INVALID_POINTER_ID;
			}

			break;

		case MotionEvent.ACTION_MOVE:
			uiOverlay.checkForSpeedButton(eventPos);

		}
	}

	public void setDialog(GameDialog _dialog) {
		dialog = _dialog;
	}

	/**
	 * Returns (0,0) when no primary finger is down. It reads the last touch event, so it needs
	 * processTouch to have run at least once.
	 */
	public Vector2D getPrimaryPointerPos() {
		return primaryPointerId != INVALID_POINTER_ID
				? new Vector2D((int) lastEvent.getX(lastEvent.findPointerIndex(primaryPointerId)), (int) lastEvent.getY(lastEvent.findPointerIndex(primaryPointerId)))
				: new Vector2D(0.0f, 0.0f);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		nextState = null;
		switch (inputState) {
		case IDLE:
			switch (keyCode) {
			case KeyEvent.KEYCODE_BUTTON_A:
				// On a gamepad, targetPos acts as the cursor in world coordinates.
				Node nodeAtTarget = currentLevel.getNodeAt(targetPos, TOUCH_DISTANCE_THRESHOLD);
				if (nodeAtTarget != null && nodeAtTarget.belongsTo(playerTeam)) {
					nodeAtTarget.setSelected(true);
					nextState = InputState.SWIPING_FRIENDLY_NODES;
				}
				break;

			}
			break;
		}

		if (nextState != null)
			inputState = nextState;

		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		nextState = null;

		// The dialog gets the key, and the shared buttons below are still processed.
		if (inputState == InputState.DIALOG) {
			dialog.processKeyPress(event);
		}

		// These buttons act in every input state.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BUTTON_THUMBR:
			if (zoomedIn) {
				levelCam.nextZoom = levelCam.minZoom;
				zoomedIn = false;
			} else {
				levelCam.nextZoom = levelCam.maxZoom;
				zoomedIn = true;
			}
			break;

		case KeyEvent.KEYCODE_BUTTON_R2:
			playerTeam.incrementPercentage(1);
			uiOverlay.setPercentageVisibilityEvent();
			break;

		case KeyEvent.KEYCODE_BUTTON_L2:
			playerTeam.incrementPercentage(-1);
			uiOverlay.setPercentageVisibilityEvent();
			break;

		case KeyEvent.KEYCODE_BUTTON_THUMBL:

			ArrayList<Node> allnodes = currentLevel.getAllNodes();

			for (Node n : allnodes) {
				if (n.getTeam() == playerTeam)
					n.setSelected(true);
			}

			nextState = InputState.SWIPING_FRIENDLY_NODES;

			break;

		}

		switch (inputState) {

		case IDLE:
			switch (keyCode) {
			case KeyEvent.KEYCODE_BUTTON_Y:
				Node selectedNode = currentLevel.getNodeAt(targetPos, TOUCH_DISTANCE_THRESHOLD);
				if (selectedNode != null && selectedNode.belongsTo(playerTeam)) {
					if (currentLevel.buildingEnabled || currentLevel.destructionEnabled) {
						uiOverlay.displayUpgradeMenu(selectedNode);
						nextState = InputState.UPGRADE_MENU_DISPLAYED;
					}
				}
				break;
			}
			// fall through: the face and d-pad buttons are handled below as well

		case SWIPING_FRIENDLY_NODES:
			switch (keyCode) {
			case KeyEvent.KEYCODE_BUTTON_A:
				Node nodeAtTarget = currentLevel.getNodeAt(targetPos, TOUCH_DISTANCE_THRESHOLD);
				if (nodeAtTarget != null && nodeAtTarget.belongsTo(playerTeam)) {
					nodeAtTarget.setSelected(true);
					nextState = InputState.IDLE;
				}
				break;

			case KeyEvent.KEYCODE_BUTTON_B:
				nextState = InputState.IDLE;
				playerTeam.deselectAllNodes();
				break;

			case KeyEvent.KEYCODE_BUTTON_X:
				Node target = currentLevel.getNodeAt(targetPos, TOUCH_DISTANCE_THRESHOLD);
				if (target != null) {
					playerTeam.moveTo(target);
					playerTeam.deselectAllNodes();
					nextState = InputState.IDLE;
				}
			}
			// fall through: d-pad presses drive the menu, other keys close it

		case UPGRADE_MENU_DISPLAYED:
			switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_UP:
			case KeyEvent.KEYCODE_DPAD_DOWN:
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_DPAD_RIGHT:

				boolean dismissMenu;

				if (uiOverlay.getMenuState() == RadialMenu.MenuState.SW_TARGETING) {
					uiOverlay.ceaseFire();
					dismissMenu = true;
				} else
					dismissMenu = uiOverlay.processDPadPress(keyCode);
				if (dismissMenu) {
					nextState = InputState.IDLE;
					primaryPointerId = INVALID_POINTER_ID;
					uiOverlay.closeMenu();
				}
				break;

			// Any other key closes a menu displayed before the key came, and input goes back to
			// IDLE unless the key chose a state above. Keys that fall through from IDLE (Y has just
			// opened the menu) and SWIPING_FRIENDLY_NODES leave it, and a level without building or
			// destruction has no menu at all.
			default:
				if (inputState == InputState.UPGRADE_MENU_DISPLAYED) {
					uiOverlay.closeMenu();
					if (nextState == null)
						nextState = InputState.IDLE;
				}
			}
			break;
		}

		// if we have a pending state, we can move to it
		if (nextState != null)
			inputState = nextState;

		return true;
	}

	/**
	 * getAxisValue needs API 12.
	 */
	@TargetApi(12)
	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {
		lStickXPos = getStickValue(event.getAxisValue(MotionEvent.AXIS_X));
		lStickYPos = getStickValue(event.getAxisValue(MotionEvent.AXIS_Y));

		// The right stick is read only when zoomed in. Otherwise it keeps its last value.
		if (zoomedIn) {
			rStickXPos = getStickValue(event.getAxisValue(MotionEvent.AXIS_Z));
			rStickYPos = getStickValue(event.getAxisValue(MotionEvent.AXIS_RZ));
		}
		return true;
	}

	/**
	 * Dead zone of 0.2: 0.15 becomes 0, while -0.5 passes through unchanged.
	 */
	private float getStickValue(float value) {
		return Math.abs(value) < 0.2 ? 0.0f : value;
	}

	private class PercentageChoosingListener implements GestureDetector.OnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return false;
		}

		/**
		 * This runs from the detector's own timer, outside processTouch. It only promotes a
		 * background swipe, never any other state.
		 */
		@Override
		public void onLongPress(MotionEvent e) {
			if (inputState == InputState.SWIPING_BACKGROUND) {
				inputState = InputState.CHOOSING_PERCENTAGE;
			}
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {

		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

	}

}
