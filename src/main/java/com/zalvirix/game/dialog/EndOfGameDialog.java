/*
 * Shows the end-of-level dialog as a staged animation driven by update: the box widens from a
 * point at the screen centre, grows in height, reveals its title left to right, then fades in the
 * two buttons and the vertical divider. draw regenerates all geometry from the current sizes every
 * frame and releases each buffer after drawing, with title and buttons generated only from the
 * title stage on. Touches are ignored until the button stage; pressing highlights a button and
 * releasing over one sets selectedAction, whose meaning depends on setVictory.
 */
package com.zalvirix.game.dialog;

import android.graphics.RectF;
import android.view.MotionEvent;

import com.zalvirix.R;
import com.zalvirix.graphics.Graphics;
import com.zalvirix.graphics.textureManagement.GameTextureManager;
import com.zalvirix.graphics.textureManagement.TexCoordinates;
import com.zalvirix.graphics.vbo.ColouredTrianglesVBO;
import com.zalvirix.graphics.vbo.IndexedTexturedQuadVBO;
import com.zalvirix.graphics.vbo.LineSegmentsVBO;
import com.zalvirix.graphics.vbo.VBOManager;
import com.zalvirix.sound.GameSFX;
import com.zalvirix.util.SettingSingleton;
import com.zalvirix.util.Vector2D;

import javax.microedition.khronos.opengles.GL11;

public class EndOfGameDialog extends GameDialog {
    /**
     * Stages run in order, each advancing only when its size reaches its maximum; BUTTONS is
     * final.
     */
    private enum AnimState { BOX_W, BOX_H, TITLE, BUTTONS };
    private AnimState currAnimState = AnimState.BOX_W;
    private boolean leftButtonPressed = false;
    private boolean rightButtonPressed = false;
    
    private static final float ALPHA_SPEED = 0.3f;
    private float buttonAlpha = 0.f;
    
    private static final float BOX_X_INFLATE_SPEED = 2500.f;
    private static final float BOX_Y_INFLATE_SPEED = 2000.f;
    /**
     * For a 1200-wide screen: maxWidth 800, maxHeight 320, maxTitleWidth 576 (72% of maxWidth).
     */
    private float maxWidth = (SettingSingleton.instance().screenWidth*2)/3;
    private float maxHeight = maxWidth * 0.4f;
    private float maxTitleWidth = maxWidth - (maxWidth * 0.28f); // Title texs have fixed aspect ratio in the end.. so the bounds x are adjusted to fit.
    private float titleWidth = 0.f;
    private float width=0, height=0;
    private static final float TITLE_RATIO = 0.6f;
    private float dividerYInset, dividerXInset;
    
    private static final float STATUS_INSET_X_RATIO = 0.15f;
    private static final float STATUS_INSET_Y_RATIO = 0.12f;
    private static final float STATUS_TEX_ASPECT_RATIO = 3.5f;
    
    private static final float DIVIDER_INSET_RATIO = 0.07f; 
    
    private static final float TITLE_APPEAR_SPEED = 750.f;
    private static final float BUTTON_IMAGE_RATIO = 1.2f;
    private static final float TITLE_TEX_ASPECT_RATIO = 5.5f;
    private static final float DEFEAT_TEX_RIGHT = 0.86f;
    
    private ColouredTrianglesVBO backingVBO;
    private LineSegmentsVBO lineVBO;
    private IndexedTexturedQuadVBO buttonsVBO;
    private IndexedTexturedQuadVBO titleVBO;
    /**
     * width and height are still 0 here, so both corners start at the screen centre.
     */
    private Vector2D topLeft = new Vector2D(SettingSingleton.instance().screenWidth/2-width/2.f, SettingSingleton.instance().screenHeight/2-height/2.f);
    private Vector2D botRight = new Vector2D(SettingSingleton.instance().screenWidth/2+width/2.f, SettingSingleton.instance().screenHeight/2+height/2.f);
    private float buttonWidth;
    
    /**
     * Computed from the collapsed box, then replaced each frame by genButtonsGeometry from the
     * title stage on; both span from 60% of the full height to the box bottom, at 25–45% and
     * 55–75% of maxWidth.
     */
    private RectF leftButtonBounds = new RectF(topLeft.x+(maxWidth*0.25f), topLeft.y+(maxHeight*TITLE_RATIO), topLeft.x+(maxWidth*0.45f), botRight.y);
    private RectF rightButtonBounds = new RectF(topLeft.x+(maxWidth*0.55f), topLeft.y+(maxHeight*TITLE_RATIO), topLeft.x+(maxWidth*0.75f), botRight.y);
    private TexCoordinates leftTex = GameTextureManager.RESTART_BUTTON;
    private TexCoordinates rightTex = GameTextureManager.PLAY_BUTTON;
    private TexCoordinates titleTexCo;
    
    private boolean victory;
    
    public EndOfGameDialog( GameSFX _sfx ) { super(_sfx); }
    
    @Override
    public void update( float dt ) {
        // With 800×320 the stages take 800/2500 = 0.32 s, 320/2000 = 0.16 s and 576/750 ≈ 0.77 s,
        // then buttonAlpha reaches 1 after about 3.3 s. Overshoot is clamped, and corners are
        // recentred after each growth step so the box stays centred.
        switch ( currAnimState ) {
        case BOX_W:
            width += (BOX_X_INFLATE_SPEED * dt);
            if ( width >= maxWidth ) {
                width = maxWidth;
                currAnimState = AnimState.BOX_H;
            }
            topLeft.x = SettingSingleton.instance().screenWidth/2-width/2.f;
            botRight.x = SettingSingleton.instance().screenWidth/2+width/2.f;
            break;
        case BOX_H:
            height += (BOX_Y_INFLATE_SPEED * dt);
            if ( height >= maxHeight ) {
                height = maxHeight;
                currAnimState = AnimState.TITLE;
            }
            topLeft.y = SettingSingleton.instance().screenHeight/2-height/2.f;
            botRight.y = SettingSingleton.instance().screenHeight/2+height/2.f;
            break;
        case TITLE:
            titleWidth += (TITLE_APPEAR_SPEED * dt);
            if ( titleWidth >= maxTitleWidth ) {
                titleWidth = maxTitleWidth;
                currAnimState = AnimState.BUTTONS;
            }
            break;
        case BUTTONS:
            buttonAlpha += (ALPHA_SPEED * dt);
            if ( buttonAlpha >= 1.f )
                buttonAlpha = 1.f;
            break;
        }
    }
    
    @Override
    public void draw(GL11 gl, Graphics graphics) {
        // Gen/draw backing:
        genBackingGeometry();
        genLinesGeometry();
        // Title and buttons exist only from the title stage on, so generation and drawing share
        // this condition.
        if ( currAnimState == AnimState.TITLE || currAnimState == AnimState.BUTTONS ) {
            genTitleGeometry();
            genButtonsGeometry();
        }

        // Draw the VBOs:
        graphics.drawColouredTrianglesVBO(backingVBO);
        backingVBO.release(gl);
        
        // Applies to the outline and both dividers.
        gl.glLineWidth(3.f);
        graphics.drawLineSegmentsVBO(lineVBO);
        lineVBO.release(gl);
        
        if ( currAnimState == AnimState.TITLE || currAnimState == AnimState.BUTTONS ) {
            graphics.setTexture(R.drawable.end_of_game_title);
            graphics.drawIndexedTexturedQuadVBO(titleVBO);
            titleVBO.release(gl);

            // Buttons fade through the GL tint rather than vertex colours; the tint is restored to
            // opaque afterwards.
            gl.glColor4f(1.f, 1.f, 1.f, buttonAlpha);
            graphics.setTexture(R.drawable.pause_buttons);
            graphics.drawIndexedTexturedQuadVBO(buttonsVBO);
            buttonsVBO.release(gl);

            gl.glColor4f(1.f, 1.f, 1.f, 1.f);
        }
    }
    @Override
    public void processButtonPress(MotionEvent event) {
        if ( currAnimState == AnimState.BUTTONS ) {
            // Actions happen only on a release inside a button: on a win right exits and left
            // restarts, on a loss right restarts and left exits, matching determineButtonTextures.
            if ( (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP ) {
                if ( rightButtonBounds.contains(event.getX(), event.getY()) ) {
                    sfx.playSound(R.raw.button_press, BUTTON_SFX_VOLUME, BUTTON_SFX_PRIORITY);
                    if ( victory )
                        selectedAction = DialogAction.EXIT_LEVEL;
                    else
                        selectedAction = DialogAction.RESTART_LEVEL;
                    rightButtonPressed = false;
                } else if ( leftButtonBounds.contains(event.getX(), event.getY()) ) {
                    sfx.playSound(R.raw.button_press, BUTTON_SFX_VOLUME, BUTTON_SFX_PRIORITY);
                    if ( victory )
                        selectedAction = DialogAction.RESTART_LEVEL;
                    else
                        selectedAction = DialogAction.EXIT_LEVEL;
                    leftButtonPressed = false;
                }
            } else if ( (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE ||
                        (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
                // Down and move only set highlight flags, so dragging off a button clears its
                // highlight before release.
                if ( rightButtonBounds.contains(event.getX(), event.getY()) )
                    rightButtonPressed = true;
                else
                    rightButtonPressed = false;
                if ( leftButtonBounds.contains(event.getX(), event.getY()) )
                    leftButtonPressed = true;
                else
                    leftButtonPressed = false;
            }
        }
    }
    private void genBackingGeometry() {
        backingVBO.initialiseArrays(ColouredTrianglesVBO.VERTEX_FLOATS_PER_QUAD, ColouredTrianglesVBO.INDEX_SHORTS_PER_QUAD);
        backingVBO.addQuad(topLeft.x, topLeft.y, BACKING_COLOUR,
                           topLeft.x, botRight.y, BACKING_COLOUR,
                           botRight.x, topLeft.y, BACKING_COLOUR,
                           botRight.x, botRight.y, BACKING_COLOUR);
        backingVBO.finalisePoints();
    }
    private void genLinesGeometry() {
        // Insets scale with the current size, so the dividers grow with the box.
        dividerYInset = height * 0.06f;
        dividerXInset = width * DIVIDER_INSET_RATIO;
        lineVBO.initialiseArrays(10 * LineSegmentsVBO.FLOATS_PER_RGBA_POS_VERTEX, LineSegmentsVBO.INDEX_SHORT_VALUES_PER_RGBA_LINE * 7);
        float[] lineVertices = { topLeft.x, topLeft.y, LINES_COLOUR.R, LINES_COLOUR.G, LINES_COLOUR.B, LINES_COLOUR.A,
                                 botRight.x, topLeft.y, LINES_COLOUR.R, LINES_COLOUR.G, LINES_COLOUR.B, LINES_COLOUR.A,
                                 botRight.x, botRight.y, LINES_COLOUR.R, LINES_COLOUR.G, LINES_COLOUR.B, LINES_COLOUR.A, 
                                 topLeft.x, botRight.y, LINES_COLOUR.R, LINES_COLOUR.G, LINES_COLOUR.B, LINES_COLOUR.A,
                                 topLeft.x+(width*0.5f), (topLeft.y+(height*TITLE_RATIO)+dividerYInset), LINES_COLOUR.R, LINES_COLOUR.G, LINES_COLOUR.B, buttonAlpha,
                                 topLeft.x+(width*0.5f), botRight.y-dividerYInset, LINES_COLOUR.R, LINES_COLOUR.G, LINES_COLOUR.B, buttonAlpha,
                                 topLeft.x+dividerXInset, topLeft.y+(height*TITLE_RATIO), LINES_COLOUR.R, LINES_COLOUR.G, LINES_COLOUR.B, LINES_COLOUR.A,
                                 botRight.x-dividerXInset, topLeft.y+(height*TITLE_RATIO), LINES_COLOUR.R, LINES_COLOUR.G, LINES_COLOUR.B, LINES_COLOUR.A
                               };
        // Segments: four box edges, the vertical divider between buttons (vertices 4–5, alpha
        // following buttonAlpha so it fades in with them), and the horizontal divider at 60% of
        // the height, inset by dividerXInset at each end. The vertical divider stops 6% of the
        // height short of that divider and of the bottom.
        short[] lineIndices = new short[] { 0, 1, 1, 2, 2, 3, 3, 0, 4, 5, 6, 7 };
        lineVBO.addCustomArray(lineVertices, lineIndices);
        lineVBO.finalisePoints();
    }
    private void genButtonsGeometry() {
        // Hit rectangles follow the current box position with full-size ratios; the button quads
        // below sit at 35% and 65% of the width, the midpoints of these ranges, centred vertically
        // below the title divider.
        leftButtonBounds = new RectF(topLeft.x+(maxWidth*0.25f), topLeft.y+(maxHeight*TITLE_RATIO), topLeft.x+(maxWidth*0.45f), botRight.y);
        rightButtonBounds = new RectF(topLeft.x+(maxWidth*0.55f), topLeft.y+(maxHeight*TITLE_RATIO), topLeft.x+(maxWidth*0.75f), botRight.y);
        // Buttons are 15% of the box width wide and that divided by 1.2 tall; 800 wide gives 120
        // by 100.
        buttonWidth = width * 0.15f;
        determineButtonTextures();

        buttonsVBO.initialiseArrays(IndexedTexturedQuadVBO.VERTEX_FLOAT_VALUES_PER_TEX_QUAD*3, IndexedTexturedQuadVBO.INDEX_SHORT_VALUES_PER_TEX_QUAD*3);
        buttonsVBO.addQuad(topLeft.x+(0.35f*width), topLeft.y+(height*TITLE_RATIO)+((height*(1.f-TITLE_RATIO))/2.f), buttonWidth, buttonWidth / BUTTON_IMAGE_RATIO, leftTex);
        buttonsVBO.addQuad(topLeft.x+(0.65f*width), topLeft.y+(height*TITLE_RATIO)+((height*(1.f-TITLE_RATIO))/2.f), buttonWidth, buttonWidth / BUTTON_IMAGE_RATIO, rightTex);
        buttonsVBO.finalisePoints();
    }
    /**
     * Same win/loss mapping as processButtonPress, each button switching to its selected texture
     * while its pressed flag is set.
     */
    private void determineButtonTextures() {
        if ( victory ) {
            if ( leftButtonPressed )
                leftTex = GameTextureManager.RESTART_BUTTON_SELECTED;
            else
                leftTex = GameTextureManager.RESTART_BUTTON;
            if ( rightButtonPressed )
                rightTex = GameTextureManager.PLAY_BUTTON_SELECTED;
            else
                rightTex = GameTextureManager.PLAY_BUTTON;
        } else {
            if ( leftButtonPressed )
                leftTex = GameTextureManager.EXIT_BUTTON_SELECTED;
            else
                leftTex = GameTextureManager.EXIT_BUTTON;
            if ( rightButtonPressed )
                rightTex = GameTextureManager.RESTART_BUTTON_SELECTED;
            else
                rightTex = GameTextureManager.RESTART_BUTTON;
        }
    }
    private void genTitleGeometry() {
        // For animating the reveal of the title text, adjust the right tex co of the text by the "completeness" of the area which the text fits into:
        if ( victory ) {
            titleTexCo = GameTextureManager.VICTORY_TEXT;
            // titleWidth 288 of 576 gives right 0.5, showing the left half of the texture.
            titleTexCo.right = (titleWidth / maxTitleWidth);
        } else {
            titleTexCo = GameTextureManager.DEFEAT_TEXT;
            // The defeat text ends at 0.86 of its texture width, so the same halfway point gives
            // 0.43.
            titleTexCo.right = (titleWidth / maxTitleWidth) * DEFEAT_TEX_RIGHT; // defeat tex co right
        }
        titleVBO.initialiseArrays(IndexedTexturedQuadVBO.VERTEX_FLOAT_VALUES_PER_TEX_QUAD*2, IndexedTexturedQuadVBO.INDEX_SHORT_VALUES_PER_TEX_QUAD*2);
        // Quad width and texture range widen together, so the text is cropped rather than
        // stretched, with height fixed at maxTitleWidth / 5.5 (about 104.7 for 576). Adding
        // titleWidth / 2 moves the x by half the revealed width, keeping a centre-placed quad's
        // left edge at twice the divider inset.
        titleVBO.addQuad(topLeft.x + (dividerXInset*2.f)+(titleWidth/2.f), topLeft.y + ((height * TITLE_RATIO) * 0.68f), titleWidth, maxTitleWidth / TITLE_TEX_ASPECT_RATIO, titleTexCo);
        // Status label at 15% across and 12% down the box, 20% of its width wide with a 3.5:1
        // aspect.
        titleVBO.addQuad(topLeft.x + (width * STATUS_INSET_X_RATIO), topLeft.y + (height * STATUS_INSET_Y_RATIO), width * 0.2f, (width * 0.2f) / STATUS_TEX_ASPECT_RATIO, GameTextureManager.STATUS_TEXT);
        titleVBO.finalisePoints();
    }
    /**
     * Creates the four buffers draw uses; must be called before the first draw.
     */
    @Override
    public void registerVBOs(VBOManager vboMgr) {
        backingVBO = vboMgr.addColouredTrianglesVBO();
        lineVBO = vboMgr.addLineSegmentsVBO();
        buttonsVBO = vboMgr.addIndexedTexturedQuadVBO();
        titleVBO = vboMgr.addIndexedTexturedQuadVBO();
    }
    public void setVictory(boolean b) { victory = b; }
    /**
     * Sets the exit action directly, without waiting for the button stage or a touch.
     */
    public void setExitTrigger() { selectedAction = DialogAction.EXIT_LEVEL; }
}
