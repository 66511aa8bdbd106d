/*
 * Shows a campaign level's detail screen with a framed title, go and cancel buttons, a level
 * preview, and small arrow buttons that lead to connected levels. setLevel must be called before
 * update or draw, and registerVBOs must run before draw. setLevel builds one NextLevelButton for
 * each reachable connection. update moves the preview and buttons to follow the camera. draw first
 * pushes overlapping buttons apart and then fills, draws and releases each VBO in turn.
 * processMovement and resetButtonStates set the pressed looks, and checkNextLevelButtons reports
 * which connected level was tapped.
 */
package com.zalvirix.campaign;

import android.graphics.Rect;
import android.graphics.RectF;

import com.zalvirix.R;
import com.zalvirix.graphics.Colour;
import com.zalvirix.graphics.Graphics;
import com.zalvirix.graphics.textureManagement.CampaignTextureManager;
import com.zalvirix.graphics.vbo.ColouredTrianglesVBO;
import com.zalvirix.graphics.vbo.IndexedTexturedQuadVBO;
import com.zalvirix.graphics.vbo.TextVBO;
import com.zalvirix.graphics.vbo.VBOManager;
import com.zalvirix.quickplay.LevelPreview;
import com.zalvirix.sound.MenuSFX;
import com.zalvirix.util.SettingSingleton;
import com.zalvirix.util.Vector2D;

import java.util.ArrayList;
import java.util.HashMap;

import javax.microedition.khronos.opengles.GL11;

public class LevelInfoOverlay {

    /**
     * Shared with NextLevelButton, which fills its idle circles with backingColour.
     */
    public static Colour backingColour = new Colour(0.1F, 0.1F, 0.1F, 0.8F);
    public static Colour outlineColour = new Colour(Colour.ColourName.ZALVIRIX_GREEN);
    public static Colour transparent = new Colour(0, 0, 0, 0);

    /**
     * Distance in pixels by which the title frame's outer, fully transparent edge sits outside
     * titleBounds.
     */
    private static final float DIALOG_OUTLINE_WIDTH = 15;

    /**
     * Screen width at which title text is drawn at scale 1; see initialiseTitleGeometry.
     */
    private static final float MIN_SCREEN_WIDTH_FOR_NO_TEXT_SCALING = 800;
    private static final float TEXT_AREA_VERTICAL_BUFFER = 15;

    private Connectable level;


    /**
     * Fixed at construction as fractions of the screen size; titleBounds.bottom is later changed
     * to fit the wrapped title.
     */
    public Rect goButtonBounds, cancelButtonBounds, titleBounds;

    public Rect levelDisplayBounds;

    private IndexedTexturedQuadVBO buttonsVBO;

    private boolean titleInitialised = false;
    private TextVBO titleVBO;

    private boolean userIsPressingGo = false;
    private boolean userIsPressingCancel = false;
    private LevelPreview preview;
    private ColouredTrianglesVBO titleBacking;
    private float[] titleBackingVertices;
    private short[] titleBackingIndices;
    private float textScaleFactor;
    private int noOfTextLines;
    private ArrayList<NextLevelButton> nextLevelButtons;
    private HashMap<String, Connectable> levelLookup;
    private ColouredTrianglesVBO nextLevelButtonsVBO;
    private CampaignCamera cam;
    private MenuSFX sfx;


    public LevelInfoOverlay(HashMap<String, Connectable> _levelLookup, CampaignCamera _cam, MenuSFX _sfx) {

        int scrWidth = SettingSingleton.instance().screenWidth;
        int scrHeight = SettingSingleton.instance().screenHeight;

        sfx = _sfx;
        // On an 800x480 screen go is (600,384)-(768,460) and cancel is (32,384)-(200,460); integer
        // division truncates, so 480*24/25 gives 460.
        this.goButtonBounds = new Rect(scrWidth * 3 / 4, scrHeight * 4 / 5, scrWidth * 24 / 25, scrHeight * 24 / 25);
        this.cancelButtonBounds = new Rect(scrWidth / 25, scrHeight * 4 / 5, scrWidth / 4, scrHeight * 24 / 25);

        // At 800x480 this is (66,19)-(733,68) before the bottom is recomputed from the line count.
        this.titleBounds = new Rect(scrWidth / 12, scrHeight / 25, scrWidth * 11 / 12, scrHeight / 7);
        this.preview = new LevelPreview(new Rect(scrWidth * 6 / 24, scrHeight * 6 / 25, scrWidth * 18 / 24, scrHeight * 19 / 25));
        this.preview.setBaseIconSize(30);

        // Not read anywhere in this class.
        this.levelDisplayBounds = new Rect(scrWidth / 3, scrHeight / 5, scrWidth * 7 / 8, scrHeight * 3 / 4);

        nextLevelButtons = new ArrayList<>();

        levelLookup = _levelLookup;
        cam = _cam;
    }

    public void update() {
        // Recomputed each frame from zoom and parallax so that the preview's level-display square
        // tracks the level circle as the camera moves.
        float circleRadius = CampaignOverlay.LEVEL_CIRCLE_RADIUS * cam.zoom * level.parallax;

        preview.setLevelDisplayBounds(new Rect((int) (level.screenPos.x - (circleRadius * 0.8f)),
                (int) (level.screenPos.y - (circleRadius * 0.8f)),
                (int) (level.screenPos.x + (circleRadius * 0.8f)),
                (int) (level.screenPos.y + (circleRadius * 0.8f)))
        );

        // This recomputes each button's position from scratch, which undoes the separation done in
        // draw; draw separates them again before drawing.
        for (NextLevelButton i : nextLevelButtons) {
            i.update();
        }

    }

    public void draw(GL11 gl, Graphics graphics) {

        // checkOverlapWith moves both buttons of a pair apart as it tests them, and checkOverlaps
        // stops at the first overlapping pair, so passes repeat until a full pass finds no
        // overlap.
        boolean thereAreOverlaps = true;
        while (thereAreOverlaps) {
            thereAreOverlaps = checkOverlaps();
        }


        // Arrays are sized from the per-button vertex and index counts, so the VBO holds exactly
        // what addGeometry writes for every button.
        nextLevelButtonsVBO.initialiseArrays(nextLevelButtons.size() * NextLevelButton.NO_OF_BUTTON_VERTICES, nextLevelButtons.size() * NextLevelButton.NO_OF_BUTTON_INDICES);
        for (NextLevelButton i : nextLevelButtons) {
            i.addGeometry(nextLevelButtonsVBO);
        }

        nextLevelButtonsVBO.finalisePoints();
        graphics.drawColouredTrianglesVBO(nextLevelButtonsVBO);
        nextLevelButtonsVBO.release(gl);


        // The geometry is built lazily on the first draw after setLevel, because setLevel clears
        // the flag.
        if (titleInitialised == false) initialiseTitleGeometry();

        // The backing arrays are cached, but the VBO is refilled and released every frame, like
        // every other VBO here.
        titleBacking.initialiseArrays(titleBackingVertices.length,titleBackingIndices.length);
        titleBacking.addCustomArray(titleBackingVertices,titleBackingIndices);
        titleBacking.finalisePoints();
        graphics.drawColouredTrianglesVBO(titleBacking);
        titleBacking.release(gl);



        //Draw title text
        titleVBO.initialiseArrays(level.title.length() * IndexedTexturedQuadVBO.VERTEX_FLOAT_VALUES_PER_TEX_QUAD, level.title.length() * IndexedTexturedQuadVBO.INDEX_SHORT_VALUES_PER_TEX_QUAD);
        // textScaleFactor is only valid here because initialiseTitleGeometry has already run.
        titleVBO.addCentredText(level.title, new RectF(titleBounds), textScaleFactor);
        titleVBO.finalisePoints();
        graphics.setTexture(R.drawable.font);
        graphics.drawIndexedTexturedQuadVBO(titleVBO);
        titleVBO.release(gl);


        //Draw go and cancel buttons
        buttonsVBO.initialiseArrays(IndexedTexturedQuadVBO.VERTEX_FLOAT_VALUES_PER_TEX_QUAD * 2, IndexedTexturedQuadVBO.INDEX_SHORT_VALUES_PER_TEX_QUAD * 2);
        // Each button takes its black texture while the finger is over it, as set by
        // processMovement.
        if (userIsPressingGo) {
            buttonsVBO.addQuad(this.goButtonBounds.exactCenterX(), this.goButtonBounds.exactCenterY(),
                    this.goButtonBounds.width(), this.goButtonBounds.height(), CampaignTextureManager.buttonTextureLookup.get(CampaignTextureManager.TextureMapName.GO_BUTTON_BLACK));
        } else {
            buttonsVBO.addQuad(this.goButtonBounds.exactCenterX(), this.goButtonBounds.exactCenterY(),
                    this.goButtonBounds.width(), this.goButtonBounds.height(), CampaignTextureManager.buttonTextureLookup.get(CampaignTextureManager.TextureMapName.GO_BUTTON));
        }

        if (userIsPressingCancel) {
            buttonsVBO.addQuad(this.cancelButtonBounds.exactCenterX(), this.cancelButtonBounds.exactCenterY(),
                    this.cancelButtonBounds.width(), this.cancelButtonBounds.height(), CampaignTextureManager.buttonTextureLookup.get(CampaignTextureManager.TextureMapName.CANCEL_BUTTON_BLACK));
        } else {
            buttonsVBO.addQuad(this.cancelButtonBounds.exactCenterX(), this.cancelButtonBounds.exactCenterY(),
                    this.cancelButtonBounds.width(), this.cancelButtonBounds.height(), CampaignTextureManager.buttonTextureLookup.get(CampaignTextureManager.TextureMapName.CANCEL_BUTTON));
        }
        buttonsVBO.finalisePoints();
        graphics.setTexture(R.drawable.campaign_buttons);
        graphics.drawIndexedTexturedQuadVBO(buttonsVBO);
        buttonsVBO.release(gl);

       // Only LOAD_LEVEL entries show the preview; any other action leaves that area empty.
       if (level.getAction() == Connectable.Action.LOAD_LEVEL) preview.draw(gl, graphics);

    }

    /**
     * Returns true at the first overlapping pair, with that pair already nudged apart; returns
     * false only when no pair overlaps, including when there are fewer than two buttons.
     */
    private boolean checkOverlaps() {

        for (int i = 0; i < nextLevelButtons.size(); i++) {
            for (int j = i+1; j < nextLevelButtons.size(); j++) {

                if (nextLevelButtons.get(i).checkOverlapWith(nextLevelButtons.get(j))) return true;

            }
        }

        return false;
    }

    /**
     * circleRadius sizes the preview's display square here, while update later derives its own
     * radius from the camera.
     */
    public void setLevel(Connectable l, float circleRadius) {
        level = l;
        titleInitialised = false;

        // The square is centred on the level with half-side 0.8 times the radius; for a radius of
        // 50 at (300,200) it is (260,160)-(340,240).
        preview.setLevelDisplayBounds(new Rect((int) (level.screenPos.x - (circleRadius * 0.8f)),
                (int) (level.screenPos.y - (circleRadius * 0.8f)),
                (int) (level.screenPos.x + (circleRadius * 0.8f)),
                (int) (level.screenPos.y + (circleRadius * 0.8f))));
        preview.setLevelDimensions(level.getLevelBounds());
        preview.setNodeMetadata(level.getNodeMetadata());

        // The buttons are rebuilt from the new level's connections; each connection name is looked
        // up in levelLookup.
        nextLevelButtons.clear();
        for (String i : level.connections) {
            // Locked targets get no button unless the unlockAll setting is on.
            if (levelLookup.get(i).getStatus() == Connectable.ItemStatus.LOCKED && SettingSingleton.instance().unlockAll ==false)continue;
            nextLevelButtons.add(new NextLevelButton(level, levelLookup.get(i), cam));
        }

    }

    /**
     * Wraps the title, grows titleBounds to fit it and builds a filled rectangle with a fading
     * outline around it.
     */
    private void initialiseTitleGeometry() {

        // The scale is width/800, capped at 1.5: 480 gives 0.6, 800 gives 1.0 and 1600 gives 1.5.
        textScaleFactor = Math.min(1.5f, (SettingSingleton.instance().screenWidth / MIN_SCREEN_WIDTH_FOR_NO_TEXT_SCALING));
        // The wrapped text is written back into level.title, so the line breaks stay on the level
        // for later draws.
        level.title = TextVBO.formatTextForBounds(level.title, titleBounds.left, titleBounds.right, textScaleFactor);
        titleInitialised = true;
        noOfTextLines = level.title.split("\n").length;
        // The height is the line count times the scaled newline height plus a 15-pixel buffer
        // above and below, and it is set before the vertices below read the bounds.
        titleBounds.bottom = (int) (titleBounds.top + (noOfTextLines * TextVBO.NEWLINE_HEIGHT * textScaleFactor) + 2 * TEXT_AREA_VERTICAL_BUFFER);

        // Each vertex is six floats: x, y and RGBA. Vertices 0 to 3 are the backing corners.
        // Vertices 4 to 7 are the same corners in the outline colour, and 8 to 11 are those
        // corners pushed outward by DIALOG_OUTLINE_WIDTH with zero alpha.
        float[] verticesToAssign = new float[]{
                titleBounds.left, titleBounds.top, backingColour.R, backingColour.G, backingColour.B, backingColour.A,
                titleBounds.right, titleBounds.top, backingColour.R, backingColour.G, backingColour.B, backingColour.A,
                titleBounds.right, titleBounds.bottom, backingColour.R, backingColour.G, backingColour.B, backingColour.A,
                titleBounds.left, titleBounds.bottom, backingColour.R, backingColour.G, backingColour.B, backingColour.A,
                titleBounds.left, titleBounds.top, outlineColour.R, outlineColour.G, outlineColour.B, outlineColour.A,
                titleBounds.right, titleBounds.top, outlineColour.R, outlineColour.G, outlineColour.B, outlineColour.A,
                titleBounds.right, titleBounds.bottom, outlineColour.R, outlineColour.G, outlineColour.B, outlineColour.A,
                titleBounds.left, titleBounds.bottom, outlineColour.R, outlineColour.G, outlineColour.B, outlineColour.A,
                titleBounds.left - DIALOG_OUTLINE_WIDTH, titleBounds.top - DIALOG_OUTLINE_WIDTH, transparent.R, transparent.G, transparent.B, transparent.A,
                titleBounds.right + DIALOG_OUTLINE_WIDTH, titleBounds.top - DIALOG_OUTLINE_WIDTH, transparent.R, transparent.G, transparent.B, transparent.A,
                titleBounds.right + DIALOG_OUTLINE_WIDTH, titleBounds.bottom + DIALOG_OUTLINE_WIDTH, transparent.R, transparent.G, transparent.B, transparent.A,
                titleBounds.left - DIALOG_OUTLINE_WIDTH, titleBounds.bottom + DIALOG_OUTLINE_WIDTH, transparent.R, transparent.G, transparent.B, transparent.A,
        };

        // The first two triangles fill the backing. Each later pair joins one inner edge to its
        // outer edge, top, right, bottom and then left, so the outline colour fades to transparent
        // across the band.
        short[] indicesToAssign = new short[]{
                0, 1, 2,
                2, 3, 0,
                4, 5, 8,
                8, 9, 5,
                5, 6, 9,
                9, 10, 6,
                6, 7, 10,
                10, 11, 7,
                7, 4, 11,
                11, 8, 4,
        };

        this.titleBackingVertices = verticesToAssign;
        this.titleBackingIndices = indicesToAssign;

    }

    /**
     * Must run before draw; it also registers the preview's own VBOs.
     */
    public void registerVBOs(VBOManager vboMgr) {
        buttonsVBO = vboMgr.addIndexedTexturedQuadVBO();
        titleVBO = vboMgr.addTextVBO();
        titleBacking = vboMgr.addColouredTrianglesVBO();
        nextLevelButtonsVBO = vboMgr.addColouredTrianglesVBO();

        preview.registerVBOs(vboMgr);
    }


    /**
     * Go takes priority over cancel. Connected-level buttons only get hover updates when the point
     * is outside both, so they keep their last state while the finger is on go or cancel.
     */
    public void processMovement(Vector2D eventPos) {

        if (goButtonBounds.contains((int) eventPos.x, (int) eventPos.y)) {
            userIsPressingGo = true;
            userIsPressingCancel = false;
        } else if (cancelButtonBounds.contains((int) eventPos.x, (int) eventPos.y)) {
            userIsPressingCancel = true;
            userIsPressingGo = false;
        } else {
            userIsPressingGo = false;
            userIsPressingCancel = false;
            for (NextLevelButton i : nextLevelButtons) {

                i.processUserMovement(eventPos);

            }
        }
    }

    /**
     * Only go and cancel are cleared; the connected-level buttons keep their pressed flags.
     */
    public void resetButtonStates () {
        userIsPressingGo = false;
        userIsPressingCancel = false;

    }



    /**
     * Buttons are checked in connection order, and the first whose circle contains the point wins;
     * returns null when none does or when there are no buttons.
     */
    public Connectable checkNextLevelButtons(Vector2D eventPos) {

        for (NextLevelButton i : nextLevelButtons) {
            if (i.checkButtonPress(eventPos)) return i.toLevel;
        }

        return null;
    }
}
