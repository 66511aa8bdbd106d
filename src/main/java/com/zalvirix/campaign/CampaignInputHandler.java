/*
 * Turns raw touch events on the campaign map into camera panning, pinch zoom, level selection and
 * overlay or dialog button presses. Every event enters processTouch, which records the acting
 * pointer and its position in the public fields, then dispatches to one handler per InputState.
 * Handlers do not change inputState directly; they write nextState, and processTouch applies it
 * only after the handler returns. The Camera is shared state: swiping writes its nextTranslation,
 * selecting a level centres it, and it also serves as the ScaleGestureDetector listener. init must
 * run before the first event.
 */
package com.zalvirix.campaign;

import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.zalvirix.ActivityBaseClasses.BaseInputHandler;
import com.zalvirix.game.Camera;
import com.zalvirix.game.dialog.GameDialog;
import com.zalvirix.util.SettingSingleton;
import com.zalvirix.util.Vector2D;

public class CampaignInputHandler extends BaseInputHandler {

    /**
     * Together with STANDARD_XRES this makes the selection zoom grow in proportion to screen
     * width, measured against a 1000-pixel-wide reference.
     */
    private static final float STANDARD_ZOOM = 4;
    private static final float STANDARD_XRES = 1000.0f;
    /**
     * Hit radius in screen pixels, passed to getLevelAtScreenPos for every level test.
     */
    private static final int TOUCH_DISTANCE_THRESHOLD = 80;

    private Campaign currCampaign;
    private Connectable currLevel;
    private CampaignOverlay ui;
    private GameDialog dialog;

    public int pointerId;
    public Vector2D eventPos;
    public Vector2D clickPos;
    public Vector2D targetPos;

    /**
     * The primary pointer drives panning, and the secondary is the second finger of a pinch;
     * INVALID_POINTER_ID marks a slot that is empty.
     */
    private final int INVALID_POINTER_ID = -1;
    private int primaryPointerId;
    private int secondaryPointerId;

    private ScaleGestureDetector zoomHandler;
    private Camera campaignCam;

    protected static CampaignInputHandler singleton;
    /**
     * The instance is created on the first call and is shared after that.
     */
    public static CampaignInputHandler instance() {
        if (singleton == null) {
            singleton = new CampaignInputHandler();
        }
        return singleton;
    }

    public CampaignInputHandler() {
        primaryPointerId = INVALID_POINTER_ID;
        secondaryPointerId = INVALID_POINTER_ID;
    }

    /**
     * Resets the state to IDLE and replaces the position vectors. The camera is passed as the
     * scale listener, so pinch gestures change the camera directly.
     */
    public void init(Context context, Campaign theCampaign, Camera gameCamera, CampaignOverlay overlay) {
        campaignCam = gameCamera;

        currCampaign = theCampaign;
        inputState = BaseInputHandler.InputState.IDLE;
        zoomHandler = new ScaleGestureDetector(context, campaignCam);
        eventPos = new Vector2D(0,0);
        clickPos = new Vector2D(0,0);
        targetPos = new Vector2D(0,0);

        ui = overlay;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void processTouch(MotionEvent event)
    {
        int action = event.getAction();
        // On POINTER_DOWN and POINTER_UP this gives the index of the finger that changed; for
        // other actions the index bits are zero, so the first pointer is used.
        int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        pointerId = event.getPointerId(pointerIndex);
        eventPos = new Vector2D((int)event.getX(event.findPointerIndex(pointerId)), (int)event.getY(event.findPointerIndex(pointerId)));
        // Cleared so that a handler which sets nothing leaves inputState unchanged.
        nextState = null;

        switch (inputState) {
            case IDLE:
                processIdle(event);
                break;
            case SWIPING_BACKGROUND:
                processSwipingBG(event);
                break;
            case DOWN_ON_LEVEL:
                processDownOnLevel(event);
                break;
            case ZOOM:
                processZoom(event);
                break;
            case LEVEL_SELECTED:
                processLevelSelected(event);
                break;
            case DIALOG:
                processDialog(event);
                break;
        }

        if (nextState != null) {
            inputState = nextState;
        }
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return false;
    }

    private void processIdle(MotionEvent event) {

        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
            primaryPointerId = pointerId;
            // A touch near a level arms selection. A touch on the zoom-out button stays IDLE. Any
            // other touch starts a background swipe.
            Connectable levelAtEvent = currCampaign.getLevelAtScreenPos(eventPos, TOUCH_DISTANCE_THRESHOLD);
            if (levelAtEvent != null) {
                nextState = InputState.DOWN_ON_LEVEL;
            }
            else if (!ui.checkZoomOutButtonMovement(eventPos)) {
                nextState = InputState.SWIPING_BACKGROUND;
                clickPos = eventPos;
                // The drag is measured from clickPos and added to this stored translation, so it
                // must be captured at the moment of touch-down.
                campaignCam.storeInitialTranslation();
            }
        }
        else if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
            ui.checkZoomOutPress(eventPos);
        }
        else {
            // Any action other than DOWN or UP returns to IDLE.
            Log.w("StateMachine", "Error in IDLE state, unexpected event");
            nextState = InputState.IDLE;
        }
    }

    private void processDownOnLevel(MotionEvent event) {
        // The level is found again from the current position, so moving off the level cancels the
        // press.
        Connectable levelAtEvent = currCampaign.getLevelAtScreenPos(eventPos, TOUCH_DISTANCE_THRESHOLD);

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_MOVE:
                // If not over a level button then go back to idle
                if (levelAtEvent == null) {
                    nextState = InputState.IDLE;
                }
                break;
            case MotionEvent.ACTION_UP:
                // If was over a level button, then select it
                if (levelAtEvent != null && (levelAtEvent.getStatus() != Connectable.ItemStatus.LOCKED
                        || SettingSingleton.instance().unlockAll)) {
                    setSelectedLevel(levelAtEvent);
                }
                else {
                    nextState = InputState.IDLE;
                    primaryPointerId = INVALID_POINTER_ID;
                }
                break;
            default:
                nextState = InputState.IDLE;
                primaryPointerId = INVALID_POINTER_ID;
        }
    }

    /**
     * Besides the internal touch path, this can be called directly to select a level and move to
     * LEVEL_SELECTED. The camera centres only on AVAILABLE or COMPLETE levels, or on any level
     * when unlockAll is set. The zoom is screenWidth / 1000 * 4 / parallax: for a width of 2000
     * and a parallax of 0.5, this gives 2 * 4 / 0.5 = 16.
     */
    public void
    setSelectedLevel(Connectable nextLevel) {
        // Select the level and pan camera to it
        currLevel = nextLevel;
        nextState = InputState.LEVEL_SELECTED;
        ui.setSelectedLevel(nextLevel);
        if (currLevel.getStatus() == Connectable.ItemStatus.AVAILABLE
                || currLevel.getStatus() == Connectable.ItemStatus.COMPLETE
                || SettingSingleton.instance().unlockAll) {
            campaignCam.centreOnPoint(nextLevel.pos,
                    SettingSingleton.instance().screenWidth / STANDARD_XRES * STANDARD_ZOOM / nextLevel.parallax,
                    nextLevel.parallax);
        }
    }

    private void processLevelSelected(MotionEvent event) {
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
            primaryPointerId = pointerId;
            // A release that the level menu does not take goes to the level hit test.
            if (!ui.checkLevelMenuEvent(eventPos)) {
                Connectable levelAtEvent = currCampaign.getLevelAtScreenPos(eventPos, TOUCH_DISTANCE_THRESHOLD);
                // Tapping another unlocked level switches the selection. Tapping the current level
                // or empty space clears the selection and returns to IDLE.
                if (levelAtEvent != null && levelAtEvent != currLevel && (levelAtEvent.getStatus() != Connectable.ItemStatus.LOCKED
                        || SettingSingleton.instance().unlockAll)) {
                    setSelectedLevel(levelAtEvent);
                } else {
                    nextState = InputState.IDLE;
                    ui.setSelectedLevel(null);
                    currLevel = null;
                }
            }
        }
        else if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE
                || (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
            ui.processMovement(eventPos);
        }
    }

    private void processSwipingBG(MotionEvent event) {
        Vector2D dragDist;

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_MOVE:
                // On MOVE, pointerId comes from index 0, so only a move whose first pointer is the
                // primary pans the map. For example, clickPos (100,200) and a current position of
                // (130,180) give a drag of (30,-20), which is added to initialTranslation.
                if (pointerId == primaryPointerId) {
                    eventPos = new Vector2D((int)event.getX(event.findPointerIndex(primaryPointerId)),
                                            (int)event.getY(event.findPointerIndex(primaryPointerId)));
                    dragDist = Vector2D.minus(eventPos, clickPos);
                    campaignCam.nextTranslation = Vector2D.plus(campaignCam.initialTranslation, dragDist);
                }
                break;

            case MotionEvent.ACTION_UP:
                primaryPointerId = INVALID_POINTER_ID;
                nextState = InputState.IDLE;
                break;

            // The second finger is handed to the detector at once so the pinch starts from this
            // event.
            case MotionEvent.ACTION_POINTER_DOWN:
                secondaryPointerId = pointerId;
                zoomHandler.onTouchEvent(event);
                nextState = InputState.ZOOM;
                break;

            case MotionEvent.ACTION_POINTER_UP:
                if (pointerId == primaryPointerId) {
                    primaryPointerId = INVALID_POINTER_ID;
                    nextState = InputState.IDLE;
                }
                break;
        }
    }

    private void processZoom(MotionEvent event) {

        // The detector sees every event in ZOOM, including the release that ends it.
        zoomHandler.onTouchEvent(event);

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_UP:
                // When the first finger lifts, the remaining finger becomes primary. Its position
                // becomes the new drag origin and the translation is stored again, so panning
                // continues without a jump.
                if (pointerId == primaryPointerId) {
                    clickPos = new Vector2D(event.getX(event.findPointerIndex(secondaryPointerId)),
                                            event.getY(event.findPointerIndex(secondaryPointerId)));
                    campaignCam.storeInitialTranslation();
                    primaryPointerId = secondaryPointerId;
                    secondaryPointerId = INVALID_POINTER_ID;
                    nextState = BaseInputHandler.InputState.SWIPING_BACKGROUND;
                }
                else if (pointerId == secondaryPointerId) {
                    nextState = BaseInputHandler.InputState.SWIPING_BACKGROUND;
                    secondaryPointerId = INVALID_POINTER_ID;
                }
                break;
        }
    }

    /**
     * While a dialog is shown, raw events go only to the dialog and this handler sets no
     * nextState.
     */
    private void processDialog(MotionEvent event) {
        dialog.processButtonPress(event);
    }

    public void setDialog(GameDialog gameDialog) {
        dialog = gameDialog;
    }
}
