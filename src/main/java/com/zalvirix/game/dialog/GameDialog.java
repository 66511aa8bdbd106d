package com.zalvirix.game.dialog;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.zalvirix.graphics.Colour;
import com.zalvirix.graphics.Graphics;
import com.zalvirix.graphics.vbo.VBOManager;
import com.zalvirix.sound.GameSFX;
import com.zalvirix.sound.SFX;

import javax.microedition.khronos.opengles.GL11;

/**
 * Subclasses report what the player chose through selectedAction; the owning level polls it
 * instead of receiving a callback.
 */
public abstract class GameDialog {

	// Colours
	protected final Colour BACKING_COLOUR = new Colour(0, 0, 0, 0.45f);
	protected final Colour LINES_COLOUR = new Colour(Colour.ColourName.ZALVIRIX_GREEN);

	// Used to indicate to the parent when the player wants to close the dialog,
	// exit the level or restart the level. If this is set to any of those,
	// then the level class will detect this, stop rendering the dialog as
	// if it was open, and do the necessary action. For game dialogs this is
	// a pause menu, for regular dialog this is close
	public DialogAction selectedAction = DialogAction.NONE;

	// SFX
	protected SFX sfx;
	protected static final float BUTTON_SFX_VOLUME = 0.5f;
	protected static final int BUTTON_SFX_PRIORITY = 10;

	// Enumerators
	public enum DialogAction {
		NONE,
		EXIT_LEVEL,
		RESTART_LEVEL,
		CLOSE_DIALOG,
		NEXT_DIALOG,
		MUTE,
		UNMUTE
	}

	// Constructor
	public GameDialog(GameSFX _sfx) {
		// May be null, because InfoDialog's no-argument constructor passes null here, so any sound
		// playback has to check it first.
		sfx = _sfx;
	}

	// Abstracts
	public abstract void draw(GL11 gl, Graphics gfx);

	public abstract void update(float elapsedTime);

	/**
	 * InfoDialog's draw uses the buffers obtained here, so this must run before the first draw.
	 */
	public abstract void registerVBOs(VBOManager mgr);

	public abstract void processButtonPress(MotionEvent event);

	public void processKeyPress(KeyEvent event) {

		// Default does nothing, so must be overriden to do anything.
	}

}
