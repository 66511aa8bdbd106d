/*
 * A particle that draws a pulsing glow at the glowCenterPos of its parent Turret. update advances
 * a 1.2 s timer whose phase flips each time it elapses, and from it derives the alpha of red (0 to
 * 0.7) and the scale of the inner polygon. addDrawingGeometry writes a scaled filled octagon plus
 * a fixed 14-segment gradient polygon. countVertices and countIndices must match exactly what
 * addDrawingGeometry adds. glowCenterPos is read when geometry is built, so the glow follows the
 * turret as it moves.
 */
package com.zalvirix.game.gameObjects.upgrades;

import com.zalvirix.game.gameObjects.particle.Particle;
import com.zalvirix.graphics.Colour;
import com.zalvirix.graphics.vbo.ColouredTrianglesVBO;
import com.zalvirix.graphics.vbo.VBO;
import com.zalvirix.sound.GameSFX;
import com.zalvirix.util.Vector2D;

public class LaserGlow extends Particle {

    private boolean pulseEbbing = false;
    private float pulseTimer = 0.0f;
    private static final float PULSE_RESET_TIME = 1.2f;

    public static final int GLOW_MAX_RADIUS = 25;
    public static final int GLOW_POS_RADIUS = 4;
    public static final int NO_OF_SEGMENTS_INNER_CIRCLE = 8;
    public static final int NO_OF_SEGMENTS_OUTER_CIRCLE = 14;

    private float scale = 0.0f;
    /**
     * Per-instance because update rewrites its alpha; sharing one colour would make every glow
     * pulse together.
     */
    private Colour red = new Colour(1.0f, 0.3f, 0.3f, 1.0f);
    private static final Colour TRANSPARENT =  new Colour(0f, 0f, 0f, 0f);
    private Turret parent;

    public LaserGlow(Vector2D o, Turret _turret) {
        super(o);
        parent = _turret;
    }

    @Override
    public void update(float tslf){
        pulseTimer += tslf;
        if (pulseTimer >= PULSE_RESET_TIME){
            pulseEbbing = !pulseEbbing;
            pulseTimer = 0.001f;
        }

        // Example: growing with pulseTimer 0.3 gives ratio 0.25, alpha 0.175 and scale 0.25;
        // ebbing at the same time gives alpha 0.525 and scale 0.75.
        float timerRatio = pulseTimer / PULSE_RESET_TIME;
        if (pulseEbbing){
            red.A = (1 - timerRatio) * 0.7f;
            scale = 1 - timerRatio;
        } else {
            red.A = (timerRatio) * 0.7f;
            scale = timerRatio;
        }
    }


    @Override
    public void playSound(GameSFX gSFX) {
    }

    @Override
    public boolean usesTexQuads() {
        return false;
    }

    @Override
    public int countVertices() {
        // The inner polygon needs a centre plus 8 rim vertices (9); the outer one needs two per
        // segment (28); each vertex takes VERTEX_FLOATS_PER_RGBA_POS floats.
        return ColouredTrianglesVBO.VERTEX_FLOATS_PER_RGBA_POS * (1 + NO_OF_SEGMENTS_INNER_CIRCLE)
                        + ColouredTrianglesVBO.VERTEX_FLOATS_PER_RGBA_POS *
                        NO_OF_SEGMENTS_OUTER_CIRCLE * 2;
    }

    @Override
    public int countIndices() {
        // 8 triangles for the inner polygon and 2 per segment (28) for the outer one.
        return ColouredTrianglesVBO.INDEX_SHORTS_PER_TRIANGLE * NO_OF_SEGMENTS_INNER_CIRCLE +
                ColouredTrianglesVBO.INDEX_SHORTS_PER_TRIANGLE * NO_OF_SEGMENTS_OUTER_CIRCLE * 2;
    }

    @Override
    public void addDrawingGeometry(VBO vbo) {
        // usesTexQuads returns false, so this particle is given a coloured-triangle VBO; any other
        // VBO type here throws ClassCastException.
        ColouredTrianglesVBO colourVBO = (ColouredTrianglesVBO) vbo;

        colourVBO.addFilledRegularPolygon(parent.glowCenterPos.x, parent.glowCenterPos.y,
                GLOW_MAX_RADIUS * scale, NO_OF_SEGMENTS_INNER_CIRCLE, red, TRANSPARENT);
        // Its sizes are fixed (45/4 = 11.25 and 25/2 = 12.5), so unlike the inner polygon it does
        // not change size; it pulses only through red's alpha.
        colourVBO.addGradientedRegularPolygon(parent.glowCenterPos.x, parent.glowCenterPos.y, 45f / 4,
                GLOW_MAX_RADIUS / 2f, NO_OF_SEGMENTS_OUTER_CIRCLE, red, TRANSPARENT);

    }
}
