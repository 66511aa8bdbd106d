/*
 * Base for input handlers: subclasses turn key, generic motion and touch events into changes of
 * inputState, while Base_Thread forwards each event here and reads the state back for its debug
 * text.
 */
package com.zalvirix.ActivityBaseClasses;

import android.view.KeyEvent;
import android.view.MotionEvent;

public abstract class BaseInputHandler
{
	public enum InputState
	{
		IDLE, SWIPING_BACKGROUND, DOWN_ON_LEVEL, ZOOM, LEVEL_SELECTED, DOWN_ON_FRIENDLY_NODE,
		UPGRADE_MENU_DISPLAYED, SWIPING_FRIENDLY_NODES, CHOOSING_PERCENTAGE, DIALOG, DOWN_ON_SPEED, DISABLED
	}

	protected InputState inputState;
	protected InputState nextState;

	protected BaseInputHandler()
	{

	}

	public void setInputState(InputState state)
	{
		inputState = state;
	}

	public InputState getInputState()
	{
		return inputState;
	}

	public abstract boolean onKeyDown(int keyCode, KeyEvent event);

	public abstract boolean onKeyUp(int keyCode, KeyEvent event);

	public abstract boolean onGenericMotionEvent(MotionEvent event);

	public abstract void processTouch(MotionEvent event);
}
