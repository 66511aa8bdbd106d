/*
 * Draws and hit-tests a small round button placed between a source level and a connected target
 * level on the campaign map. update places it a fixed scaled distance from the source toward the
 * target. LevelInfoOverlay resolves overlaps between buttons and then calls addGeometry, which
 * writes a filled circle, a soft fading rim and a chevron whose colour shows the target's status.
 * All sizes scale by the camera zoom and the source level's parallax.
 */
package com.zalvirix.campaign;

import com.zalvirix.game.GameUI;
import com.zalvirix.graphics.Colour;
import com.zalvirix.graphics.vbo.ColouredTrianglesVBO;
import com.zalvirix.util.Vector2D;

public class NextLevelButton {


    public static final int NO_OF_CIRCLE_SEGMENTS = 20;

    private static final float CHEVRON_WIDTH = 14;
    private static final float CHEVRON_THICKNESS = 3.5f;
    private static final float CHEVRON_ANGLE = 120; //Degrees

    /**
     * These counts must match what the three add calls in addGeometry write, since the shared VBO
     * is sized from them: a fan of 20 segments plus its centre, a 20-segment ring with inner and
     * outer vertices, and one chevron.
     */
    public static final int NO_OF_BUTTON_VERTICES = ColouredTrianglesVBO.VERTEX_FLOATS_PER_RGBA_POS * (NO_OF_CIRCLE_SEGMENTS + 1) +
            ColouredTrianglesVBO.VERTEX_FLOATS_PER_RGBA_POS * NO_OF_CIRCLE_SEGMENTS * 2 +
            ColouredTrianglesVBO.VERTEX_FLOATS_PER_CHEVRON;
    public static final int NO_OF_BUTTON_INDICES = ColouredTrianglesVBO.INDEX_SHORTS_PER_TRIANGLE * NO_OF_CIRCLE_SEGMENTS +
            ColouredTrianglesVBO.INDEX_SHORTS_PER_QUAD * NO_OF_CIRCLE_SEGMENTS +
            ColouredTrianglesVBO.INDEX_SHORTS_PER_CHEVRON;
    /**
     * Extra separation added on top of the exact overlap, so pushed-apart buttons end with a small
     * gap.
     */
    private static final float SAFETY_FACTOR = 2.0f;
    private static final float STANDARD_BUTTON_RADIUS = 10;
    private static final float STANDARD_POS_RADIUS = 60;
    private static final Colour BLACK = new Colour(0,0,0,1F);
    private static final Colour TRANSPARENT = new Colour(0,0,0,0);

    private boolean beingPressed = false;
    private Vector2D pos;
    private Vector2D pathVector;
    private CampaignCamera cam;
    public Connectable fromLevel;
    public Connectable toLevel;

    public NextLevelButton(Connectable _fromLevel, Connectable _toLevel, CampaignCamera _cam) {
        fromLevel = _fromLevel;
        toLevel = _toLevel;
        cam = _cam;
        update();
    }

    public void update() {

        // pathVector is scaledToLength with 60 times zoom times parallax, then added to the source
        // position to give the button centre.
        pathVector = Vector2D.minus(toLevel.screenPos, fromLevel.screenPos);
        pathVector.scaledToLength(STANDARD_POS_RADIUS * cam.zoom * fromLevel.parallax);
        pos = Vector2D.plus(fromLevel.screenPos, pathVector);

    }

    public void addGeometry(ColouredTrianglesVBO buttonVBO) {
        // Statuses other than the three listed keep the complete colour.
        Colour chevronColour = CampaignOverlay.COMPLETE_COLOUR;
        switch (toLevel.getStatus()) {

            case COMPLETE:
                chevronColour = CampaignOverlay.COMPLETE_COLOUR;
                break;
            case AVAILABLE:
                chevronColour = CampaignOverlay.AVAILABLE_COLOUR;
                break;
            case LOCKED:
                chevronColour = CampaignOverlay.LOCK_COLOUR;
                break;
        }


        //Filled circle
        if (beingPressed) buttonVBO.addFilledRegularPolygon(this.pos.x, this.pos.y, (STANDARD_BUTTON_RADIUS * cam.zoom) * fromLevel.parallax, NO_OF_CIRCLE_SEGMENTS, GameUI.faintGreenColour);
        else buttonVBO.addFilledRegularPolygon(this.pos.x, this.pos.y, (STANDARD_BUTTON_RADIUS * cam.zoom) * fromLevel.parallax, NO_OF_CIRCLE_SEGMENTS, LevelInfoOverlay.backingColour);

        //Soft edge
        buttonVBO.addGradientedRegularPolygon(this.pos.x, this.pos.y, STANDARD_BUTTON_RADIUS * cam.zoom * fromLevel.parallax, STANDARD_BUTTON_RADIUS * cam.zoom * fromLevel.parallax * 1.2f, NO_OF_CIRCLE_SEGMENTS, GameUI.faintGreenColour, TRANSPARENT);

        //Chevron
        buttonVBO.addChevron(this.pos, pathVector, CHEVRON_ANGLE, CHEVRON_WIDTH * cam.zoom * fromLevel.parallax, CHEVRON_THICKNESS * cam.zoom * fromLevel.parallax, chevronColour, TRANSPARENT);
    }


    public boolean checkButtonPress(Vector2D eventPos) {

        boolean pressed = false;
        Vector2D distanceFromButton = Vector2D.minus(eventPos, this.pos);
        // A hit is any point strictly inside the scaled radius; with zoom and parallax both 1 that
        // is under 10 pixels.
        if (Math.abs(distanceFromButton.getLength()) < STANDARD_BUTTON_RADIUS * cam.zoom * fromLevel.parallax) {
            // A successful press clears the pressed look.
            beingPressed = false;
            pressed = true;
        }

        return pressed;
    }

    public boolean checkOverlapWith(NextLevelButton other) {

        boolean overlapping = false;

        // Two buttons overlap when their centres are within two scaled radii of each other.
        if (this.pos.checkWithinDistance(other.pos, STANDARD_BUTTON_RADIUS * cam.zoom * fromLevel.parallax * 2.0f)) {

            Vector2D distVector = Vector2D.minus(this.pos, other.pos);
            // The push length is half the shortfall plus SAFETY_FACTOR; with radius 10 and centres
            // 12 apart it is (20-12)/2+2 = 6. It is added to this centre and subtracted from the
            // other, so the two move in opposite directions.
            distVector.scaledToLength((((STANDARD_BUTTON_RADIUS * cam.zoom * fromLevel.parallax * 2.0f) - distVector.getLength()) / 2.0f) + SAFETY_FACTOR);
            this.pos.plus(distVector);
            other.pos.minus(distVector);

            overlapping = true;
        }

        return overlapping;

    }


    public void processUserMovement(Vector2D eventPos) {

        Vector2D distanceFromButton = Vector2D.minus(eventPos, this.pos);
        if (Math.abs(distanceFromButton.getLength()) < STANDARD_BUTTON_RADIUS * cam.zoom * fromLevel.parallax) {
            beingPressed = true;
        } else {
            beingPressed = false;
        }
    }
}
