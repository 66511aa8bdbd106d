/*
 * Draws help text inside a shaded box with an outlined, soft-edged border, optionally shown only
 * in chosen input states and optionally fading out after a set time. Position, text, maximum width
 * and display options come from XML through Simple XML annotations, and registerVBOs must then
 * attach the buffers and build the first bounds. update advances the lifetime and fade alpha,
 * which draw reads. On the first draw the text is wrapped and the box fitted to it; every draw
 * then rebuilds, draws and releases both buffers.
 */
package com.zalvirix.game.UI_Animation;

import android.graphics.RectF;

import com.zalvirix.ActivityBaseClasses.BaseInputHandler;
import com.zalvirix.R;
import com.zalvirix.game.GameInputHandler;
import com.zalvirix.graphics.Colour;
import com.zalvirix.graphics.Graphics;
import com.zalvirix.graphics.vbo.ColouredTrianglesVBO;
import com.zalvirix.graphics.vbo.IndexedTexturedQuadVBO;
import com.zalvirix.graphics.vbo.TextVBO;
import com.zalvirix.graphics.vbo.VBOManager;
import com.zalvirix.util.Vector2D;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL11;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class Tooltip {

    /**
     * Read only when onlyShowInSomeStates is true.
     */
    @ElementList(name="visibleInputStates", required=false)
    private ArrayList<BaseInputHandler.InputState> visisbleInputStates;
    /**
     * Starts as a zero-height strip maxWidth wide centred on pos.x, used to wrap the text, then
     * refitted to the wrapped text on the first draw.
     */
    private RectF bounds;
    /**
     * Guards the one-time wrap, since tip is overwritten with its wrapped form.
     */
    private boolean textFormatted = false;
    
    @Element(name="onlyShowInSomeStates", required=false)
    private boolean onlyShowInSomeStates =  false;
    
    @Element(name="fadeAfterTime", required=true)
    private boolean fadeAfterTime = false;
    
    /**
     * Seconds at full opacity before fading; the default 0 starts the fade on the first update
     * with positive dt.
     */
    @Element(name="longevity", required=false)
    private float longevity = 0.f;
    private float timeAlive = 0.f;
    private float fadeTimer = 0.f;
    private int noOfTextLines;
    /**
     * Serves both as the GL tint while fading and as the alpha of the backing and outline
     * vertices.
     */
    private float alpha = 1.f;
    
    private TextVBO textVBO;
    private ColouredTrianglesVBO dialogBackingVBO;
    private float[] dialogBoxVertices;
    private short[] dialogBoxIndices;
    
    private boolean startFading = false;
    private boolean isDead = false;
    private float textScaleFactor;
    
    private static final float DIALOG_OUTLINE_WIDTH=15.f;
    private static final float TEXT_AREA_VERTICAL_BUFFER=5.f;
    
    private static final float TIME_TO_FADE = 2.5f;
    
    private static Colour backingColour = new Colour(0.1f, 0.1f, 0.1f, 0.8f);
    private static Colour outlineColour = new Colour(Colour.ColourName.ZALVIRIX_GREEN);
    private static Colour transparent = new Colour(0.f, 0.f, 0.f, 0.f);
    
    @Element(name="pos")
    private Vector2D pos;

    @Element(name="tip")
    private String tip;

    @Element(name="width")
    private float maxWidth;

    /**
     * Used by XML deserialisation; bounds stay null until init or registerVBOs runs.
     */
    public Tooltip( ) {  }
    public Tooltip( Vector2D centrePos, float width, String text ) {
        this.pos = centrePos;
        tip = text;
        maxWidth = width;
        
        init();
    }
    
    public void init( ) {
        bounds = new RectF(pos.x-(maxWidth/2.f), pos.y, pos.x+(maxWidth/2.f), pos.y);
    }
    
    /**
     * timeAlive grows until it passes longevity, then fadeTimer grows and alpha falls linearly
     * over TIME_TO_FADE; fadeTimer 1.0 gives alpha 1 - 1.0/2.5 = 0.6. Past 2.5 s the tooltip is
     * dead and never updates or draws again.
     */
    public void update( float dt ) {
        if ( !isDead && fadeAfterTime ) {
            if ( !startFading ) {
                timeAlive += dt;
                if ( timeAlive > longevity )
                    startFading = true;
            } else {
                fadeTimer += dt;
                alpha = 1.f - (fadeTimer / TIME_TO_FADE);
                if ( fadeTimer > TIME_TO_FADE )
                    isDead = true;
            }
        }
    }
    
    public void draw(GL11 gl, Graphics graphics) {
        if ( !isDead && ( !onlyShowInSomeStates || visisbleInputStates.contains(GameInputHandler.instance().getInputState()) ) ) {
            // The tint affects the text drawn below and is reset to opaque white at the end so
            // later drawing is unaffected.
            if ( startFading )
                gl.glColor4f(1.f, 1.f, 1.f, alpha);
            
            textScaleFactor = 0.6f;

            if ( !textFormatted ) {
                tip = TextVBO.formatTextForBounds(tip, bounds.left, bounds.right, textScaleFactor);
                textFormatted = true;
                
                String lines[] = tip.split("\n");
                noOfTextLines = lines.length;
                
                float longestLine = textVBO.getLengthOfLongestLine(lines, textScaleFactor);
                // Height is lines × NEWLINE_HEIGHT × 0.6, split evenly about pos.y, plus 5 extra
                // units on the top edge; 3 lines give 1.8 × NEWLINE_HEIGHT + 5. Width then shrinks
                // to the longest wrapped line.
                bounds.bottom = pos.y+((noOfTextLines*TextVBO.NEWLINE_HEIGHT*textScaleFactor)/2.f);
                bounds.top = pos.y-((noOfTextLines*TextVBO.NEWLINE_HEIGHT*textScaleFactor)/2.f)-TEXT_AREA_VERTICAL_BUFFER;
                
                bounds.left = pos.x-(longestLine/2.f);
                bounds.right = pos.x+(longestLine/2.f);
            }
            
            // Dialog box backing:
            determineDialogBoxGeometry();
            // Rebuilt every frame because alpha is baked into the vertex colours; each buffer is
            // sized, filled, finalised, drawn and released in that order.
            dialogBackingVBO.initialiseArrays(dialogBoxVertices.length, dialogBoxIndices.length);
            dialogBackingVBO.addCustomArray(dialogBoxVertices, dialogBoxIndices);
            dialogBackingVBO.finalisePoints();
            
            graphics.drawColouredTrianglesVBO(dialogBackingVBO);
            dialogBackingVBO.release(gl);
            
            // Dialog box text:
            textVBO.initialiseArrays(tip.length() * IndexedTexturedQuadVBO.VERTEX_FLOAT_VALUES_PER_TEX_QUAD, tip.length() * IndexedTexturedQuadVBO.INDEX_SHORT_VALUES_PER_TEX_QUAD);
            // Capacity above is one textured quad per character of tip, newlines included.
            textVBO.addCentredText(tip, bounds, textScaleFactor);
            textVBO.finalisePoints();
            graphics.setTexture(R.drawable.font);
            
            graphics.drawIndexedTexturedQuadVBO(textVBO);
            textVBO.release(gl);
            
            if ( startFading )
                gl.glColor4f(1.f, 1.f, 1.f, 1.f);
        }
    }
    
    private void determineDialogBoxGeometry() {
        // At the fixed 0.6 scale this is -10.2, so subtracting it adds 10.2 to every y of the box.
        float yOffset = -17.f*textScaleFactor;
        
        // gen backing:
        dialogBoxVertices = new float[] { bounds.left, bounds.top-yOffset, backingColour.R, backingColour.G, backingColour.B, alpha,    // x, y, r, g, b, a
                                          bounds.right, bounds.top-yOffset, backingColour.R, backingColour.G, backingColour.B, alpha,   // x, y, r, g, b, a
                                          bounds.right, bounds.bottom-yOffset, backingColour.R, backingColour.G, backingColour.B, alpha,  // x, y, r, g, b, a
                                          bounds.left, bounds.bottom-yOffset, backingColour.R, backingColour.G, backingColour.B, alpha,    // x, y, r, g, b, a
                                          // gen outline:
                                          bounds.left, bounds.top-yOffset, outlineColour.R, outlineColour.G, outlineColour.B, alpha,    // x, y, r, g, b, a
                                          bounds.right, bounds.top-yOffset, outlineColour.R, outlineColour.G, outlineColour.B, alpha,  // x, y, r, g, b, a
                                          bounds.right, bounds.bottom-yOffset, outlineColour.R, outlineColour.G, outlineColour.B, alpha,  // x, y, r, g, b, a
                                          bounds.left, bounds.bottom-yOffset, outlineColour.R, outlineColour.G, outlineColour.B, alpha,    // x, y, r, g, b, a
                                          // and just to give that extra faded edge, add in transparent vertices outside the backing and outline.
                                          bounds.left-DIALOG_OUTLINE_WIDTH, bounds.top-DIALOG_OUTLINE_WIDTH-yOffset, transparent.R, transparent.G, transparent.B, transparent.A,
                                          bounds.right+DIALOG_OUTLINE_WIDTH, bounds.top-DIALOG_OUTLINE_WIDTH-yOffset, transparent.R, transparent.G, transparent.B, transparent.A,
                                          bounds.right+DIALOG_OUTLINE_WIDTH, bounds.bottom+DIALOG_OUTLINE_WIDTH-yOffset, transparent.R, transparent.G, transparent.B, transparent.A,
                                          bounds.left-DIALOG_OUTLINE_WIDTH, bounds.bottom+DIALOG_OUTLINE_WIDTH-yOffset, transparent.R, transparent.G, transparent.B, transparent.A };
        // Vertices 0–3 are the backing corners, 4–7 the same corners in outline colour, 8–11 those
        // corners pushed 15 units outward with zero alpha. The first two triangles fill the
        // backing; each later pair joins one outline edge to its outer edge (top, right, bottom,
        // left), blending from outline colour to transparent.
        dialogBoxIndices = new short[] { 0, 1, 2, 2, 3, 0, // backing
                                         4, 5, 8, 8, 9, 5, 5, 6, 9, 9, 10, 6, // faded edge
                                         6, 7, 10, 10, 11, 7, 7, 4, 11, 11, 8, 4 };
    }
    
    /**
     * Must run before the first draw, which needs both buffers and the bounds init builds.
     */
    public void registerVBOs(VBOManager vboMgr) {
        dialogBackingVBO = vboMgr.addColouredTrianglesVBO();
        textVBO = vboMgr.addTextVBO();
        
        init();
    }
}
