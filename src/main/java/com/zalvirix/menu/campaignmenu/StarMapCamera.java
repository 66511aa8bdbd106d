/*
 * Tracks the star map's horizontal translation and eases it toward a target set either by
 * single-finger drags or by callers. It clamps the translation so the map does not scroll past
 * either edge. It starts from the translation saved in SettingSingleton, and the bounds depend on
 * the map and canvas widths that StarMap passes in.
 */
package com.zalvirix.menu.campaignmenu;

import android.view.MotionEvent;

import com.zalvirix.util.SettingSingleton;
import com.zalvirix.util.Vector2D;

public class StarMapCamera {
    private static final int INVALID_POINTER_ID = -1;
    private static final float PAN_SPEED = 2.0f;

    private int primaryPointerId = INVALID_POINTER_ID;

    private boolean swiping = false;

    /**
     * x is the current translation, nextX is the target it eases toward, and initialX is the
     * translation when the current drag began.
     */
    private float x, initialX, nextX;

    private float mapWidth;
    private float canvasWidth;

    private Vector2D touchPos;

    public StarMapCamera() {
        mapWidth = 0;
        canvasWidth = 0;

        x = SettingSingleton.instance().starMapTranslation;
        nextX = x;
    }

    public void update(float delta) {
        // Closes delta * PAN_SPEED of the gap on each step: going from 0 toward -600 with delta
        // 0.1, x moves 20% of the way, to -120.
        x += (nextX - x) * delta * PAN_SPEED;

        checkBounds();
    }

    /**
     * Clamps only x, not nextX, to the range -(mapWidth - canvasWidth) to 0, which is -600 to 0
     * for widths 1500 and 900. Before the widths are set both are 0, so x is held at 0.
     */
    private void checkBounds() {
        if(x < -(mapWidth-canvasWidth)) {
            x = -(mapWidth-canvasWidth);
        }
        else if(x > 0) {
            x = 0;
        }
    }

    // processes touch events to move the camera
    public void processTouchEvent(MotionEvent event) {
        // The pointer index comes from the action bits; it is 0 for ACTION_DOWN, ACTION_UP and
        // ACTION_MOVE.
        final int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >>
            MotionEvent.ACTION_POINTER_ID_SHIFT;
        final int pointerId = event.getPointerId(pointerIndex);

        // Only ACTION_DOWN starts a swipe; while a swipe runs, further downs are ignored.
        if(!swiping) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN: {
                    swiping = true;
                    primaryPointerId = pointerId;
                    touchPos = new Vector2D(event.getX(), event.getY());
                    initialX = x;
                    break;
                }
            }
        }
        else {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP: {
                    primaryPointerId = INVALID_POINTER_ID;
                    swiping = false;
                    break;
                }

                case MotionEvent.ACTION_MOVE: {
                    if(pointerId == primaryPointerId) {
                        Vector2D eventPos = new Vector2D(event.getX(), event.getY());
                        // Only horizontal movement of the first pointer counts: touching at 400
                        // with x at -100 and dragging to 250 sets nextX to -250.
                        float xDragDist = Vector2D.minus(eventPos, touchPos).x;
                        nextX = initialX + xDragDist;
                    }
                    break;
                }

                case MotionEvent.ACTION_POINTER_UP: {
                    // Lifting a secondary finger leaves the swipe running.
                    if(pointerId == primaryPointerId) {
                        primaryPointerId = INVALID_POINTER_ID;
                        swiping = false;
                    }
                    break;
                }
            }
        }
    }

    public float trans() {
        return x;
    }

    public void setMapWidth(float _mapWidth) {
        mapWidth = _mapWidth;
    }

    public void setCanvasWidth(float _canvasWidth) {
        canvasWidth = _canvasWidth;
    }

    /**
     * Sets both values so the map jumps to the new translation without easing.
     */
    public void setTranslation(float _trans) {
        x = _trans;
        nextX = x;
    }

    public void setNextTranslation(float trans) {
        nextX = trans;
    }
}
