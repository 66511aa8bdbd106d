package com.zalvirix.game.dialog;

import android.graphics.RectF;
import android.view.MotionEvent;

import com.zalvirix.R;
import com.zalvirix.graphics.Colour;
import com.zalvirix.graphics.Graphics;
import com.zalvirix.graphics.vbo.ColouredTrianglesVBO;
import com.zalvirix.graphics.vbo.IndexedTexturedQuadVBO;
import com.zalvirix.graphics.vbo.TextVBO;
import com.zalvirix.graphics.vbo.VBOManager;
import com.zalvirix.sound.GameSFX;
import com.zalvirix.sound.SFX;
import com.zalvirix.util.SettingSingleton;
import com.zalvirix.util.Vector2D;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL11;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * When Simple XML builds this object, it uses the no-argument constructor. That leaves sfx null
 * and currentScreen null until setSFX and initialiseForScreen are called.
 */
@Root
public class InfoDialog extends GameDialog {

	// Animation states
	private enum AnimState {
		/**
		 * States advance in the order declared. CHAR_FADE_IN is skipped when the character image
		 * is unchanged from the previous screen.
		 */
		CHAR_FADE_IN, BOX_W, BOX_H, TEXT_APPEAR, TAP_TO_CONTINUE
	};

	// Speed constants
	private static final float CHAR_ALPHA_SPEED = 2.0f;
	/**
	 * Both speeds are in pixels per second. On a 1280-wide screen, maxWidth is 704, so the width
	 * opens in about 0.23 s.
	 */
	private static final float BOX_X_INFLATE_SPEED = 3000;
	private static final float BOX_Y_INFLATE_SPEED = 2500;

	// Timing constants
	private static final float CHAR_APPEAR_TIMER = 0.01f;
	private static final float CONTINUE_TIP_WAIT_TIME = 2;
	private static final float CONTINUE_TIP_FADE_IN_TIME = 1.5f; // after wait

	// Appearance
	private static final float DIALOG_OUTLINE_WIDTH = 15.0f;
	/**
	 * The scale is screenWidth / 1200, capped at 1.5. An 800-wide screen gives 0.667, and 1800 or
	 * wider gives 1.5.
	 */
	private static final float MIN_SCREEN_WIDTH_FOR_NO_TEXT_SCALING = 1200.0f;
	private static final float TEXT_AREA_VERTICAL_BUFFER = 15.0f;
	private static final float SPEECH_WIDTH_RATIO = 0.1f;
	private static Colour backingColour = new Colour(0.1f, 0.1f, 0.1f, .8f);
	private static Colour outlineColour = new Colour(
			com.zalvirix.graphics.Colour.ColourName.ZALVIRIX_GREEN);
	private static Colour transparent = new Colour(0, 0, 0, 0);

	// Trackers
	private AnimState currAnimState = AnimState.CHAR_FADE_IN;
	private float charAlpha = 0.0f;
	/**
	 * This sentinel differs from any real image name in practice, so the first screen with a
	 * character always fades in.
	 */
	private String lastCharTex = "NO_REF";
	int currentScreenNumber = 0;

	// Dialog info
	@ElementList(name = "screens")
	ArrayList<InfoDialogScreen> screens;
	/**
	 * This is null after XML loading until initialiseForScreen fetches screen 0.
	 */
	InfoDialogScreen currentScreen;

	// Generated/stored geometry
	private ColouredTrianglesVBO dialogBackingVBO;
	private TextVBO textVBO;
	private IndexedTexturedQuadVBO characterVBO;
	private IndexedTexturedQuadVBO continueVBO;

	// Dynamic position/size info for dialog
	private RectF charAreaBounds;
	private float width;
	private float height;
	private float maxWidth;
	private float maxHeight;

	// Text for current dialog
	private int dialogTextCharCount;
	private String formattedText;
	private String iterativeText = "";
	private int charAddedCount = 0;
	private boolean allTextWritten = false;

	// Timers
	private float charAddTimer = 0.0f;
	private float continueTimer = 0.0f;

	// Geometry to display
	private float[] dialogBoxVertices;
	private short[] dialogBoxIndices;

	// Positions of boxes based on screen layout
	private Vector2D textCentre;
	private Vector2D textTopLeft;
	private Vector2D textBotRight;
	private float textScaleFactor;
	private Vector2D continuePosLeft;
	private Vector2D continuePosRight;

	// Number of lines in the dialog
	private int noOfTextLines;

	// Default constructor, without sound effects
	public InfoDialog() {
		// Sound stays null until setSFX is called.
		super(null);
	}

	// If this constructor is used then multiple dialogs can be presented
	public InfoDialog(ArrayList<InfoDialogScreen> _screens, GameSFX _sfx) {
		super(_sfx);
		// The list must be non-empty, because the first screen is fetched immediately.
		screens = _screens;

		// Set the correct initial values for the screen
		currentScreen = _screens.get(currentScreenNumber);
	}

	/**
	 * Resets all layout and animation state for currentScreen. It must run before update or draw,
	 * and again whenever the screen changes.
	 */
	public void initialiseForScreen() {

		// Get the current screen from the list if null
		if (currentScreen == null) {
			// Only reached after XML loading, when currentScreenNumber is still 0.
			currentScreen = screens.get(0);
		}

		// Get the initial set up data for the text bounds
		float charHeight = SettingSingleton.instance().screenHeight * 0.75f;
		// The character occupies a square of 0.75 screen height in a bottom corner. For example, a
		// 720-high screen gives a 540 x 540 area.
		if (currentScreen.orientation == InfoDialogScreen.CHAR_ON_LEFT) {
			charAreaBounds = new RectF(0, SettingSingleton.instance().screenHeight
					- charHeight, charHeight,
					SettingSingleton.instance().screenHeight);
			// Once fully open, the 0.55-wide box spans 0.35 to 0.9 of the screen width.
			textCentre = new Vector2D(
					SettingSingleton.instance().screenWidth * 0.625f,
					SettingSingleton.instance().screenHeight * 0.5f);
		} else if (currentScreen.orientation == InfoDialogScreen.CHAR_ON_RIGHT) {
			charAreaBounds = new RectF(SettingSingleton.instance().screenWidth
					- charHeight, SettingSingleton.instance().screenHeight
					- charHeight, SettingSingleton.instance().screenWidth,
					SettingSingleton.instance().screenHeight);
			textCentre = new Vector2D(
					SettingSingleton.instance().screenWidth * 0.375f,
					SettingSingleton.instance().screenHeight * 0.5f);
		} else {
			// With no character, charAreaBounds is left as it was, and draw skips the character
			// for CENTRE_NO_CHAR.
			textCentre = new Vector2D(
					SettingSingleton.instance().screenWidth * 0.5f,
					SettingSingleton.instance().screenHeight * 0.5f);
		}
		// Both corners start as copies of the centre, so the box grows outward from a point.
		textTopLeft = new Vector2D(textCentre);
		textBotRight = new Vector2D(textCentre);
		allTextWritten = false;

		// Set bounds based on text centre and screen width
		width = 0.0f;
		maxWidth = SettingSingleton.instance().screenWidth * 0.55f;
		// Text is wrapped to the full final width up front, so lines don't reflow while the box
		// opens.
		textScaleFactor = Math
				.min(1.5f, SettingSingleton.instance().screenWidth
						/ MIN_SCREEN_WIDTH_FOR_NO_TEXT_SCALING);
		// Format the text
		formattedText = TextVBO.formatTextForBounds(currentScreen.text,
				textCentre.x - maxWidth / 2, textCentre.x + maxWidth / 2,
				textScaleFactor);
		// The line count drives maxHeight below.
		noOfTextLines = formattedText.split("\n").length;

		// Set up text animation
		iterativeText = "";
		charAddTimer = 0.0f;
		charAddedCount = 0;
		continueTimer = 0.0f;
		// This count includes the newline characters, so each line break also takes one character
		// tick.
		dialogTextCharCount = formattedText.length();
		continuePosRight = new Vector2D(
				SettingSingleton.instance().screenWidth * 0.8f,
				SettingSingleton.instance().screenHeight * 0.8f);
		continuePosLeft = new Vector2D(
				SettingSingleton.instance().screenWidth * 0.2f,
				SettingSingleton.instance().screenHeight * 0.8f);
		height = 0.0f;
		// Each line is 35 px times the scale, plus a 15 px buffer above and below. For example, 3
		// lines at scale 1 gives 135.
		maxHeight = noOfTextLines * TextVBO.NEWLINE_HEIGHT * textScaleFactor
				+ TEXT_AREA_VERTICAL_BUFFER * 2;

		// Ensure that if it is the same character to open after, then we skip
		// the fade
		if (currentScreen.imageName != null
				&& currentScreen.imageName.equals(lastCharTex) == false) {
			// Fade-in happens only for a new image. A null imageName goes straight to BOX_W.
			currAnimState = AnimState.CHAR_FADE_IN;
			charAlpha = 0.0f;
		} else {
			currAnimState = AnimState.BOX_W;
			// The fade branch plays this sound when the fade ends instead, so exactly one appear
			// sound is played either way.
			if (sfx != null) {
				sfx.playSound(R.raw.dialog_appear, BUTTON_SFX_VOLUME,
						BUTTON_SFX_PRIORITY);
			}
		}
	}

	@Override
	public void update(float elapsedTime) {

		// Advance the current stage of the dialog animation
		switch (currAnimState) {
		case CHAR_FADE_IN:
			// At 2 per second, the fade takes 0.5 s.
			charAlpha += CHAR_ALPHA_SPEED * elapsedTime;
			if (charAlpha >= 1.0f) {
				charAlpha = 1.0f;
				// Alpha is clamped because the last step can overshoot past 1.
				currAnimState = AnimState.BOX_W;
				if (sfx != null)
					sfx.playSound(R.raw.dialog_appear, BUTTON_SFX_VOLUME,
							BUTTON_SFX_PRIORITY);
			}
			break;

		case BOX_W:
			// Height is still 0 during this state, so the box draws as a horizontal line while it
			// widens.
			width += BOX_X_INFLATE_SPEED * elapsedTime;
			if (width >= maxWidth) {
				width = maxWidth;
				currAnimState = AnimState.BOX_H;
			}
			// Update bounds of the text area
			textTopLeft.x = textCentre.x - width / 2;
			textBotRight.x = textCentre.x + width / 2;
			break;

		case BOX_H:
			height += BOX_Y_INFLATE_SPEED * elapsedTime;
			if (height >= maxHeight) {
				height = maxHeight;
				currAnimState = AnimState.TEXT_APPEAR;
			}
			// Update bounds of the text area
			textTopLeft.y = textCentre.y - height / 2;
			textBotRight.y = textCentre.y + height / 2;
			break;

		case TEXT_APPEAR:

			// If not all the text has been written then write some more
			if (allTextWritten == false) {

				// Timer counter for text appearance
				charAddTimer += elapsedTime;

				// Add some more text if timer is up
				if (charAddTimer >= CHAR_APPEAR_TIMER) {

					// Reset the timer
					charAddTimer = 0.0f;

					// Extract the next character and append
					String newChar = formattedText.substring(charAddedCount,
							++charAddedCount);
					// The substring above took the character at the old count and then advanced
					// it. This keeps iterativeText equal to the first charAddedCount characters of
					// formattedText.
					iterativeText += newChar;

					// Check whether the whole string has been written
					if (charAddedCount >= dialogTextCharCount) {
						// Once this is set, the else branch starts timing the continue prompt.
						allTextWritten = true;
					}
				}
			} else {

				// All the text has been written so start the timer for the
				// 'Continue' flash to indicate it can be skipped
				continueTimer += elapsedTime;
			}
			break;

		case TAP_TO_CONTINUE:

			// Do nothing, text is entirely written
			break;
		}
	}

	/**
	 * The geometry and all four buffers are rebuilt and released on every frame from the current
	 * bounds.
	 */
	@Override
	public void draw(GL11 gl, Graphics gfx) {

		// Determine the geometry to draw based on the dialog size
		this
				.determineDialogBoxGeometry();

		// Draw the backing and lining based on the current width and height
		if (currAnimState != AnimState.CHAR_FADE_IN) {

			// Clear and reload the data from VBO pools
			dialogBackingVBO.initialiseArrays(dialogBoxVertices.length,
					dialogBoxIndices.length);
			dialogBackingVBO.addCustomArray(dialogBoxVertices,
					dialogBoxIndices);
			dialogBackingVBO.finalisePoints();

			// Draw the backing of the dialog
			gfx.drawColouredTrianglesVBO(dialogBackingVBO);

			// Release the vbo linked to the pools
			dialogBackingVBO.release(gl);
		}

		// Now write out the character image if this screen has a character
		if (currentScreen.orientation != InfoDialogScreen.CENTRE_NO_CHAR) {

			// Initialise the arrays for a single quad
			characterVBO.initialiseArrays(
					IndexedTexturedQuadVBO.VERTEX_FLOAT_VALUES_PER_TEX_QUAD,
					IndexedTexturedQuadVBO.INDEX_SHORT_VALUES_PER_TEX_QUAD);

			// Write the character quad centred on the correct position and at
			// the correct size
			characterVBO.addQuad(new Vector2D(charAreaBounds.centerX(),
					charAreaBounds.centerY()), charAreaBounds.width(),
					charAreaBounds.height());

			// Finalise all the points
			characterVBO.finalisePoints();

			// Set the character's fade alpha
			gl.glColor4f(1.0f, 1.0f, 1.0f, charAlpha);

			// Set the correct texture
			gfx.setTexture(currentScreen.imageName);

			// Draw the VBO
			gfx.drawIndexedTexturedQuadVBO(characterVBO);

			// Remove the VBO from the pool
			characterVBO.release(gl);

			// Set the alpha back to 1.0
			gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);

		}

		// Determine if text should be written out
		if (currAnimState == AnimState.TEXT_APPEAR) {

			// Set up the text VBO
			textVBO.initialiseArrays(formattedText.length()
					* IndexedTexturedQuadVBO.VERTEX_FLOAT_VALUES_PER_TEX_QUAD,
					formattedText.length()
							* IndexedTexturedQuadVBO.INDEX_SHORT_VALUES_PER_TEX_QUAD);

			// Add the text
			textVBO.addText(iterativeText, (int) textTopLeft.x,
					(int) textTopLeft.y, textScaleFactor);

			// Finalise all the points
			textVBO.finalisePoints();

			// Set the correct texture
			gfx.setTexture(R.drawable.font);

			// Draw the VBO
			gfx.drawIndexedTexturedQuadVBO(textVBO);

			// Remove the VBO from the pool
			textVBO.release(gl);

			// Now put out the timed 'continue' message if needed
			if (allTextWritten && continueTimer > CONTINUE_TIP_WAIT_TIME) {

				// Adjust the alpha if still fading in - if not fading in the
				// message just shows
				if (continueTimer < CONTINUE_TIP_WAIT_TIME
						+ CONTINUE_TIP_FADE_IN_TIME) {

					// Set alpha based on timings
					gl.glColor4f(
							1.0f,
							1.0f,
							1.0f,
							(continueTimer - CONTINUE_TIP_WAIT_TIME)
									/ CONTINUE_TIP_FADE_IN_TIME);
				}

				// Set up the continue message VBO
				continueVBO.initialiseArrays(
						IndexedTexturedQuadVBO.VERTEX_FLOAT_VALUES_PER_TEX_QUAD,
						IndexedTexturedQuadVBO.INDEX_SHORT_VALUES_PER_TEX_QUAD);

				// Different position if char is on right
				if (currentScreen.orientation == InfoDialogScreen.CHAR_ON_RIGHT) {

					// Add the text
					continueVBO.addQuad(continuePosLeft,
							SettingSingleton.instance().screenWidth * 0.2f,
							SettingSingleton.instance().screenWidth * 0.1f);
				} else {

					// Add the text
					continueVBO.addQuad(continuePosRight,
							SettingSingleton.instance().screenWidth * 0.2f,
							SettingSingleton.instance().screenWidth * 0.1f);
				}

				// Finalise
				continueVBO.finalisePoints();

				// Set the correct texture
				gfx.setTexture(R.drawable.tap_to_continue);

				// Draw the VBO
				gfx.drawIndexedTexturedQuadVBO(continueVBO);

				// Make sure to set colour back to normal
				gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);

				// Remove the VBO from the pool
				continueVBO.release(gl);
			}

		}

	}

	/**
	 * Each vertex is x, y, r, g, b, a. Vertices 0-3 are the backing, 4-7 the inner outline edge
	 * and 8-11 the transparent outer edge, each ordered clockwise from top-left.
	 */
	private void determineDialogBoxGeometry() {

		// Fill in the vertices
		dialogBoxVertices = new float[] {

		// Backing colour values
				textTopLeft.x, textTopLeft.y, backingColour.R,
				backingColour.G, backingColour.B, backingColour.A,
				textBotRight.x, textTopLeft.y, backingColour.R,
				backingColour.G, backingColour.B, backingColour.A,
				textBotRight.x, textBotRight.y, backingColour.R,
				backingColour.G, backingColour.B, backingColour.A,
				textTopLeft.x, textBotRight.y, backingColour.R,
				backingColour.G, backingColour.B, backingColour.A,

				// Line colour values (inside)
				textTopLeft.x, textTopLeft.y, outlineColour.R,
				outlineColour.G, outlineColour.B, outlineColour.A,
				textBotRight.x, textTopLeft.y, outlineColour.R,
				outlineColour.G, outlineColour.B, outlineColour.A,
				textBotRight.x, textBotRight.y, outlineColour.R,
				outlineColour.G, outlineColour.B, outlineColour.A,
				textTopLeft.x, textBotRight.y, outlineColour.R,
				outlineColour.G, outlineColour.B, outlineColour.A,

				// Line colour values (outside)
				textTopLeft.x - DIALOG_OUTLINE_WIDTH, textTopLeft.y
						- DIALOG_OUTLINE_WIDTH, transparent.R, transparent.G,
				transparent.B, transparent.A, textBotRight.x
						+ DIALOG_OUTLINE_WIDTH, textTopLeft.y
						- DIALOG_OUTLINE_WIDTH, transparent.R, transparent.G,
				transparent.B, transparent.A,
				textBotRight.x + DIALOG_OUTLINE_WIDTH, textBotRight.y
						+ DIALOG_OUTLINE_WIDTH, transparent.R, transparent.G,
				transparent.B, transparent.A, textTopLeft.x
						- DIALOG_OUTLINE_WIDTH, textBotRight.y
						+ DIALOG_OUTLINE_WIDTH, transparent.R, transparent.G,
				transparent.B, transparent.A, };
		// The outer ring sits 15 px outside the box, so the green outline fades to transparent
		// across that distance.

		// These are pre-defined indices for the backing and the fading outline
		dialogBoxIndices = new short[] {

		// Backing rectangle
				0, 1, 2, 2, 3, 0,

				// Top line rectangle
				4, 5, 8, 8, 9, 5,

				// Left line rectangle
				4, 7, 8, 11, 8, 7,

				// Bottom line rectangle
				7, 6, 11, 10, 11, 6,

				// Right line rectangle
				6, 5, 10, 9, 10, 5,

		};
		// That is 30 indices. Each side is two triangles joining an inner edge pair to its
		// matching outer pair.
	}

	/**
	 * Only a release counts. The first tap skips the animation, and a tap after all text is
	 * written advances the screen.
	 */
	@Override
	public void processButtonPress(MotionEvent event) {

		// Detect that the screen has been released
		if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
			if (currAnimState == AnimState.TEXT_APPEAR && allTextWritten) {

				// Dialog is finished, skip to next dialog or close
				currentScreenNumber++;
				// This is recorded before moving on, so the next screen skips the fade if it shows
				// the same image.
				lastCharTex = currentScreen.imageName;

				// If there are no more screens to display, exit the dialog
				if (currentScreenNumber >= screens.size()) {
					// currentScreenNumber is left past the end, and the owner closes the dialog on
					// seeing this action.
					selectedAction = DialogAction.CLOSE_DIALOG;
				} else {

					// Initialise everything again
					currentScreen = screens.get(currentScreenNumber);
					initialiseForScreen();
				}
			} else {

				// Skip to end of animation
				currAnimState = AnimState.TEXT_APPEAR;
				// Everything jumps to its final value so draw shows the full box, character and
				// text at once.
				charAlpha = 1.0f;
				height = maxHeight;
				width = maxWidth;
				textTopLeft.x = textCentre.x - width / 2;
				textBotRight.x = textCentre.x + width / 2;
				textTopLeft.y = textCentre.y - height / 2;
				textBotRight.y = textCentre.y + height / 2;
				// The bounds now equal the full width, so this produces the same text as
				// formattedText. charAddedCount is left as is, but allTextWritten stops further
				// appending.
				iterativeText = TextVBO.formatTextForBounds(
						currentScreen.text, textTopLeft.x, textBotRight.x,
						textScaleFactor);
				allTextWritten = true;
			}
		}
	}

	@Override
	public void registerVBOs(VBOManager mgr) {
		// Each part gets its own buffer from the manager, so the four draws in one frame don't
		// share arrays.
		dialogBackingVBO = mgr.addColouredTrianglesVBO();
		textVBO = mgr.addTextVBO();
		characterVBO = mgr.addIndexedTexturedQuadVBO();
		continueVBO = mgr.addIndexedTexturedQuadVBO();
	}

	public void setSFX(SFX _sfx) {
		sfx = _sfx;
	}
}
