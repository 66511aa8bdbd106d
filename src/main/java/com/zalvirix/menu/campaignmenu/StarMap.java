/*
 * Lays out campaign icons along a horizontally scrolling star map, picks the icon near a fixed
 * screen position as the current campaign, and draws a zoomed view of it joined to the icon by two
 * lines. updateCoords places the icons and sets the layout values that the camera, the selection
 * and the zoom animation read. registerVBOs creates the buffers that drawOverlay fills. Each
 * update moves the camera and icons, reselects the campaign and advances a 0.4 second zoom
 * animation. drawBGandIcons draws in map space shifted by the camera, and drawOverlay rebuilds its
 * geometry on each call in screen space.
 */
package com.zalvirix.menu.campaignmenu;

import android.content.Context;
import android.view.MotionEvent;

import com.zalvirix.R;
import com.zalvirix.campaign.CampaignOverlay;
import com.zalvirix.game.gameObjects.Level;
import com.zalvirix.graphics.Colour;
import com.zalvirix.graphics.Graphics;
import com.zalvirix.graphics.vbo.ColouredTrianglesVBO;
import com.zalvirix.graphics.vbo.IndexedTexturedQuadVBO;
import com.zalvirix.graphics.vbo.VBOManager;
import com.zalvirix.util.Vector2D;

import java.util.LinkedHashMap;

import javax.microedition.khronos.opengles.GL11;

public class StarMap {
	/**
	 * Ring radii and image size as fractions of the zoom radius: the backing fills to 0.8, the
	 * ring's gradient runs from 0.8 through 0.9 to 1.0, and the image quad spans 1.3 times the
	 * radius.
	 */
	private static final float RADIUS_OUTER_RATIO = 1.0f;
	private static final float RADIUS_MID_RATIO = 0.9f;
	private static final float RADIUS_INNER_RATIO = 0.8f;
	private static final float IMAGE_SIZE_RATIO = 1.3f;

	/**
	 * Seconds the zoom view takes to travel from the icon to zoomEndPos and grow to its full
	 * radius.
	 */
	private static final float NEW_CAMP_ANIM_TIME = 0.4f;

	private static final int CIRCLE_SEGMENTS = 32;

	private IndexedTexturedQuadVBO bgVBO;

	/**
	 * Insertion order sets each icon's left-to-right slot in updateCoords, and decides which icon
	 * wins when two fall in the selection window.
	 */
	private LinkedHashMap<String, CampaignIcon> icons;
	private StarMapCamera mapCam;

	private CampaignIcon currCampaign;
	private CampaignIcon lastCampaign = null;
	/**
	 * True while the zoom animation runs; campAnimTimer counts up to NEW_CAMP_ANIM_TIME and stays
	 * clamped there afterwards.
	 */
	private boolean runCampaignAnim = false;
	private float campAnimTimer = 0;

	/**
	 * zoomPos and zoomPosRadius are the animated screen position and radius of the zoom view; the
	 * End values are their targets, set in updateCoords.
	 */
	private Vector2D zoomPos, zoomEndPos;
	private float zoomPosRadius, zoomPosEndRadius;

	private ColouredTrianglesVBO linesVBO;
	private IndexedTexturedQuadVBO iconImageVBO;
	private Colour campaignColourOuter, campaignColourInner;

	/**
	 * One third of the canvas width; it is the spacing between icons and the half-width of the
	 * selection window.
	 */
	public float oneThirdMapWidth;

	public float mapWidth, mapHeight;

	public StarMap(LinkedHashMap<String, CampaignIcon> campaigns, float width, float height) {
        mapWidth = width;
        mapHeight = height;

        icons = campaigns;

        mapCam = new StarMapCamera();
        // Starts on the first icon in map order; an empty map makes next() throw
        // NoSuchElementException.
        currCampaign = icons.values().iterator().next();
    }

    public void update(float delta) {
        mapCam.update(delta);
        for(CampaignIcon i : icons.values()) {
            i.update(delta);
        }

        // update currCampaign
        updateCurrentCampaign();

        // get position relative to screen of currCampaign
        if(runCampaignAnim) {
            // Reselection runs first, so a change of campaign resets the timer to zero before this
            // step; the clamp makes the last frame land exactly on the targets.
            campAnimTimer += delta;
            if(campAnimTimer >= NEW_CAMP_ANIM_TIME) {
                runCampaignAnim = false;
                campAnimTimer = NEW_CAMP_ANIM_TIME;
            }
            // The icon's screen position is its map position plus the camera translation, so the
            // zoom view starts on the icon even while the map scrolls.
            Vector2D screenPos = Vector2D.plus(currCampaign.pos, new Vector2D(mapCam.trans(), 0));
            Vector2D deltaVector = Vector2D.minus(zoomEndPos, screenPos);
            // The gap from icon to target is scaled to the elapsed fraction t = timer / 0.4 of its
            // length, and the radius grows by the same t, so at 0.2 seconds the radius is half of
            // zoomPosEndRadius.
            deltaVector.scaledToLength(campAnimTimer / NEW_CAMP_ANIM_TIME * deltaVector.getLength());
            zoomPos = Vector2D.plus(screenPos, deltaVector);
            zoomPosRadius = (campAnimTimer / NEW_CAMP_ANIM_TIME) * zoomPosEndRadius;
        }
	}

    /**
     * Draws in map coordinates by shifting by the camera translation, then shifts back so that
     * later drawing, such as the overlay, works in screen coordinates.
     */
    public void drawBGandIcons(GL11 gl, Graphics graphics) {
        // translate map to new position
        gl.glTranslatef(mapCam.trans(), 0, 0);

        // draw background
        gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
        graphics.setTexture(R.drawable.bg_tile);
        graphics.drawIndexedTexturedQuadVBO(bgVBO);

        for(CampaignIcon i : icons.values()) {
            i.draw(gl, graphics);
        }

        // return world to previous state
        gl.glTranslatef(-mapCam.trans(), 0, 0);
    }

	/**
	 * Fills and releases both overlay buffers on every call: first the triangle buffer for the
	 * backing circle, ring and lines, then one textured quad for the campaign image. addZoomLines
	 * runs before the ring because it sets the ring's colours from the campaign's lock state.
	 */
	public void drawOverlay(GL11 gl, Graphics graphics) {
		// Sizes the triangle buffer for exactly what follows: the ring, the backing circle and two
		// lines. Any geometry added here must also be counted there.
		calculateGeometryNumbers();

        // add requisite lines
        addZoomLines();

        // create backing for image display
		linesVBO.addFilledRegularPolygon(zoomPos.x, zoomPos.y, zoomPosRadius*RADIUS_INNER_RATIO, CIRCLE_SEGMENTS, CampaignOverlay.BACKING_COLOUR);

		// create outer ring
        linesVBO.add2xGradientedRegularPolygon(zoomPos.x, zoomPos.y, zoomPosRadius*RADIUS_INNER_RATIO, zoomPosRadius*RADIUS_MID_RATIO,
				zoomPosRadius*RADIUS_OUTER_RATIO, CIRCLE_SEGMENTS, campaignColourInner, campaignColourOuter, CampaignOverlay.INVISIBLE);

		// finish creation of triangle geometry
        linesVBO.finalisePoints();

        // draw triangle geometry
        graphics.drawColouredTrianglesVBO(linesVBO);

        // release triangle geometry
        linesVBO.release(gl);

        // initiate arrays from zoom icon image geometry
        iconImageVBO.initialiseArrays(IndexedTexturedQuadVBO.VERTEX_FLOAT_VALUES_PER_TEX_QUAD, IndexedTexturedQuadVBO.INDEX_SHORT_VALUES_PER_TEX_QUAD);

        // add zoom icon image geometry
        iconImageVBO.addQuad(zoomPos, zoomPosRadius*IMAGE_SIZE_RATIO, zoomPosRadius*IMAGE_SIZE_RATIO);

		// finish creation of image geometry
        iconImageVBO.finalisePoints();

        // set texture
        if(currCampaign.isUnlocked) {
            graphics.setTexture(currCampaign.getImageName());
        }
        else {
            // Locked campaigns show the lock image in place of their own.
            graphics.setTexture(R.drawable.lock);
        }

        // draw image
        graphics.drawIndexedTexturedQuadVBO(iconImageVBO);

        // release image geometry
        iconImageVBO.release(gl);
	}

	public void processTouch(MotionEvent event) {
		mapCam.processTouchEvent(event);
	}

	public void updateCurrentCampaign() {
		// Selects the icon whose screen x lies within half a third of the canvas width of 2.1666
		// thirds, which is about 13/18 of the width. On a 900 wide canvas the window is about 500
		// to 800, so at translation 0 an icon at x 650 is chosen; the first match in map order
		// wins.
		float adjustedTranslation = mapCam.trans() - (oneThirdMapWidth * 2.1666f);
		currCampaign = null;
		for(CampaignIcon i : icons.values()) {
			if(Math.abs(-adjustedTranslation - i.pos.x) <= oneThirdMapWidth/2) {
				currCampaign = i;
				break;
			}
		}

		// The animation restarts only when the selection changes to a new icon; moving into a gap
		// clears the selection and stops the animation.
		if(currCampaign != lastCampaign) {
			lastCampaign = currCampaign;
			if(currCampaign != null) {
				runCampaignAnim = true;
				campAnimTimer = 0;
			}
			else {
				runCampaignAnim = false;
			}
		}
	}

	/**
	 * Selection, moveToCampaign and the zoom animation read the positions and sizes set here.
	 */
	public void updateCoords(int canvasWidth, int canvasHeight) {
		float emptySpace = 0;

		for(CampaignIcon i : icons.values()) {
			emptySpace += i.getOffsetX();
		}

		oneThirdMapWidth = canvasWidth / 3.0f;

		// Two extra thirds pad the map beyond the icons: a 900 wide canvas with three icons and no
		// offsets gives 300 * 5 = 1500.
		mapWidth = oneThirdMapWidth * (icons.size() + 2) + emptySpace;
		mapHeight = canvasHeight * StarMapThread.MAP_HEIGHT_RATIO;

		int count = 0;
		float ongoingOffset = 0;
		for(CampaignIcon i : icons.values()) {
			// canvasWidth*13/18 uses integer division (1000 gives 722). Each icon is shifted by
			// the offsets of all earlier icons plus its own. On a 900 canvas with no offsets the
			// icons sit at 650, 950 and 1250, and the last one is centred in the selection window
			// at the camera's limit of -600.
			i.setX(oneThirdMapWidth * count + canvasWidth*13/18 + ongoingOffset + i.getOffsetX());
			// Maps a height percentage of 0 to 100 onto 30% to 70% of the map height.
			i.setY(i.getHeightPercentage() / 100.0f * mapHeight * 0.4f + mapHeight * 0.3f);
			ongoingOffset += i.getOffsetX();
			count++;
		}

		mapCam.setMapWidth(mapWidth);
		mapCam.setCanvasWidth(canvasWidth);

        // Integer division again: a 900 wide canvas puts the zoom target at x 225.
        zoomEndPos = new Vector2D(canvasWidth * 3 / 12, mapHeight / 2.0f);
		zoomPosEndRadius = mapHeight * 0.4f;
	}

    /**
     * Creates the two overlay buffers that drawOverlay fills and releases.
     */
    public void registerVBOs(VBOManager vboMgr) {
        iconImageVBO = vboMgr.addIndexedTexturedQuadVBO();
        linesVBO =vboMgr.addColouredTrianglesVBO();
        for(CampaignIcon i : icons.values()) {
            i.registerVBOs(vboMgr);
        }
    }

    private void calculateGeometryNumbers() {
        // counts the vertex floats and index shorts needed for the overlay geometry
        int noOfTriVertices = ColouredTrianglesVBO.VERTEX_FLOATS_PER_2xGRADIENT_CIRCLE_SEGMENT * CIRCLE_SEGMENTS;
        int noOfTriIndices = ColouredTrianglesVBO.INDEX_SHORTS_PER_2xGRADIENT_CIRCLE_SEGMENT * CIRCLE_SEGMENTS;

        noOfTriVertices += ColouredTrianglesVBO.VERTEX_FLOATS_PER_TRIANGLE * CIRCLE_SEGMENTS; // filled backing circle
        noOfTriIndices += ColouredTrianglesVBO.INDEX_SHORTS_PER_TRIANGLE * CIRCLE_SEGMENTS;

        noOfTriVertices += ColouredTrianglesVBO.VERTEX_FLOATS_PER_2xGRADIENT_LINE * 2; // 2 connecting lines for zoom icon
        noOfTriIndices += ColouredTrianglesVBO.INDEX_SHORTS_PER_2xGRADIENT_LINE * 2;

        linesVBO.initialiseArrays(noOfTriVertices, noOfTriIndices);
    }

    private void addZoomLines() {
        // The lines run from either side of the zoom circle to either side of the icon, offset
        // along the perpendicular of the icon-to-zoom vector.
        Vector2D screenPos = Vector2D.plus(currCampaign.pos, new Vector2D(mapCam.trans(), 0));

        Vector2D distanceBetween = Vector2D.minus(zoomPos, screenPos);
        Vector2D perp = distanceBetween.getPerpendicular();

        // Starts at half the gap between the inner and mid rings, 0.05 of the radius, and narrows
        // to 1.5 at the icon.
        float thicknessAtStart = (zoomPosRadius * RADIUS_MID_RATIO - zoomPosRadius * RADIUS_INNER_RATIO) / 2;
        float thicknessAtEnd = 1.5f;    // constant amount

        // symetrical along line
        // (vector from zoomPos to screenPos) PERP

        // check whether the campaign is unlocked, change colours accordingly
        float lineStartPosRadiusRatio;
        // Also sets the colours that drawOverlay then uses for the outer ring. Lines for unlocked
        // campaigns start at the mid ring, lines for locked ones at the inner ring.
        if(currCampaign.isUnlocked) {
            campaignColourInner = CampaignOverlay.WON_LINE_INNER;
            campaignColourOuter = CampaignOverlay.WON_LINE_OUTER;
            lineStartPosRadiusRatio = RADIUS_MID_RATIO;
        }
        else {
            campaignColourInner = CampaignOverlay.UNAVAIL_LINE_INNER;
            campaignColourOuter = CampaignOverlay.UNAVAIL_LINE_OUTER;
            lineStartPosRadiusRatio = RADIUS_INNER_RATIO;
        }

        // left line
        Vector2D lineStartPos = Vector2D.minus(zoomPos, Vector2D.scaledToLength(perp, zoomPosRadius * lineStartPosRadiusRatio));
        // Lines end on the icon's mid ring, to either side of its centre.
        Vector2D lineEndPos = Vector2D.minus(screenPos, Vector2D.scaledToLength(perp, CampaignIcon.POINT_RADIUS_MID));
        linesVBO.addDoubleSymetricallyGradientedLine(lineStartPos, lineEndPos,
                campaignColourInner, campaignColourOuter, CampaignOverlay.INVISIBLE,
                thicknessAtStart, thicknessAtEnd, 0.3f);

        // right line
        lineStartPos = Vector2D.plus(zoomPos, Vector2D.scaledToLength(perp, zoomPosRadius * lineStartPosRadiusRatio));
        lineEndPos = Vector2D.plus(screenPos, Vector2D.scaledToLength(perp, CampaignIcon.POINT_RADIUS_MID));
        linesVBO.addDoubleSymetricallyGradientedLine(lineStartPos, lineEndPos,
                campaignColourInner, campaignColourOuter, CampaignOverlay.INVISIBLE,
                thicknessAtStart, thicknessAtEnd, 0.3f);
    }

	/**
	 * Tiles the background over whatever mapWidth and mapHeight hold when called, truncated to
	 * int.
	 */
	public void initialiseBGStars(VBOManager vboMgr) {
		bgVBO = vboMgr.addIndexedTexturedQuadVBO();
		Level.initialiseBackgroundTiledGeometry(bgVBO, (int) mapWidth, (int) mapHeight);
	}

	public CampaignIcon getCurrentCampaign() {
		return currCampaign;
	}

	public float getStarMapTranslation() {
		return mapCam.trans();
	}

	public void setStarMapTranslation(float trans) {
		mapCam.setTranslation(trans);
	}

    public void moveToCampaign(String moveToCampaign) {
        CampaignIcon nextCampaign = icons.get(moveToCampaign);
        if(nextCampaign != null) {
            // Targets the translation that puts the icon at the centre of the selection window;
            // the camera eases there, and an unknown name is ignored.
            mapCam.setNextTranslation(-nextCampaign.pos.x + oneThirdMapWidth * 2.1666f);
        }
    }

    /**
     * Delegates to each icon; drawOverlay and addZoomLines read isUnlocked from the icons.
     */
    public void evaulateAvailabiltities(Context context) {
        for(CampaignIcon i : icons.values()) {
            i.evaluateAvailability(context);
        }
    }
}
