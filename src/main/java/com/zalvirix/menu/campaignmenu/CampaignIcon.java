/*
 * Models one campaign marker on the campaign menu: its text, file name, screen position, unlock
 * rule and a ring drawn in OpenGL. evaluateAvailability sets isUnlocked from the unlock rule and
 * the player Profile, and draw picks the ring colours from that flag. registerVBOs must run before
 * draw, because draw sizes, fills, renders and releases the coloured-triangles buffer on every
 * frame.
 */
package com.zalvirix.menu.campaignmenu;

import android.content.Context;

import com.zalvirix.campaign.CampaignOverlay;
import com.zalvirix.graphics.Colour;
import com.zalvirix.graphics.Graphics;
import com.zalvirix.graphics.vbo.ColouredTrianglesVBO;
import com.zalvirix.graphics.vbo.VBOManager;
import com.zalvirix.util.Profile;
import com.zalvirix.util.Vector2D;

import javax.microedition.khronos.opengles.GL11;

public class CampaignIcon {

	// graphicsnumbers
	private static final int POINT_CIRCLE_SEGMENTS				= 10;
	/**
	 * The three radii shape the two colour bands of the ring drawn around pos.
	 */
	public static final  float POINT_RADIUS_INNER				= 10;
	public static final  float POINT_RADIUS_MID 				= 13;
	public static final  float POINT_RADIUS_OUTER				= 15;

	/**
	 * evaluateAvailability handles only AUTO_UNLOCK, LEVEL_COMPLETION and COMING_SOON; the two
	 * paywall values leave isUnlocked as it was.
	 */
	public enum UnlockTrigger {
		AUTO_UNLOCK,
		LEVEL_COMPLETION,
		PAYWALL,
		PAYWALL_AND_LEVEL,
		COMING_SOON
	}
	
	private String imageName;
	private String campFilename;
	private String title;
	private String desc;
	private UnlockTrigger unlockTrigger;
	private String levelPrereqCampaign;
	private String levelPrereq;
	
	/**
	 * pos is the drawn centre set through setX and setY, while offset holds layout data: x read by
	 * getOffsetX and y returned as getHeightPercentage.
	 */
	public Vector2D pos, offset;
	public boolean isUnlocked;
	
	private ColouredTrianglesVBO linesVBO;

	private Colour campaignColourInner, campaignColourOuter;
	
	public CampaignIcon() {
		pos 	= null;
		offset	= null;
		isUnlocked = false;
	}
	
	/**
	 * Used for icons that need no level prerequisite; pos starts at the origin until setX and setY
	 * place it.
	 */
	public CampaignIcon(
			String imageName,
			Vector2D offset, 
			String campFilename, 
			String title, 
			String desc, 
			UnlockTrigger unlockTrigger) {
		this.imageName = imageName;
		this.offset = offset;
		this.campFilename = campFilename;
		this.title = title;
		this.desc = desc;
		this.unlockTrigger = unlockTrigger;
		this.pos = new Vector2D(0,0);
	}
	
	/**
	 * Adds the campaign and level that LEVEL_COMPLETION checks in the player Profile.
	 */
	public CampaignIcon(
			String imageName,
			Vector2D offset, 
			String campFilename, 
			String title, 
			String desc, 
			UnlockTrigger unlockTrigger,
			String levelPrereqCampaign,
			String levelPrereq) {
		this.imageName = imageName;
		this.offset = offset;
		this.campFilename = campFilename;
		this.title = title;
		this.desc = desc;
		this.unlockTrigger = unlockTrigger;
		this.levelPrereq = levelPrereq;
		this.levelPrereqCampaign = levelPrereqCampaign;
		this.pos = new Vector2D(0,0);
	}
	
	
	public void update(float timeSinceLastFrame) {

	}

	/**
	 * Sizes the buffer, picks colours from isUnlocked, adds one gradient polygon, draws it and
	 * releases it, so the buffer is refilled on every call.
	 */
	public void draw(GL11 gl, Graphics graphics) {
		calculateGeometryNumbers();
		if( isUnlocked ) {
			campaignColourInner = CampaignOverlay.WON_LINE_INNER;
			campaignColourOuter = CampaignOverlay.WON_LINE_OUTER;
		}
		else {
			campaignColourInner = CampaignOverlay.UNAVAIL_LINE_INNER;
			campaignColourOuter = CampaignOverlay.UNAVAIL_LINE_OUTER;
		}
		
		// Inner colour to mid radius, outer colour to outer radius, then fading to the invisible
		// colour, across ten segments.
		linesVBO.add2xGradientedRegularPolygon(
				pos.x, 
				pos.y, 
				POINT_RADIUS_INNER, 
				POINT_RADIUS_MID, 
				POINT_RADIUS_OUTER, 
				POINT_CIRCLE_SEGMENTS, 
				campaignColourInner,
				campaignColourOuter,
				CampaignOverlay.INVISIBLE);
		linesVBO.finalisePoints();
		graphics.drawColouredTrianglesVBO(linesVBO);
		linesVBO.release(gl);
	}
	
	/**
	 * Buffer sizes scale with the segment count: each segment needs a fixed number of vertex
	 * floats and index shorts, multiplied by ten.
	 */
	private void calculateGeometryNumbers() {
		
		int noOfTriVertices	= ColouredTrianglesVBO.VERTEX_FLOATS_PER_2xGRADIENT_CIRCLE_SEGMENT 	* 	POINT_CIRCLE_SEGMENTS;
		int noOfTriIndices	= ColouredTrianglesVBO.INDEX_SHORTS_PER_2xGRADIENT_CIRCLE_SEGMENT 	* 	POINT_CIRCLE_SEGMENTS;
				
		linesVBO.initialiseArrays(noOfTriVertices, noOfTriIndices);
	}
		
	/**
	 * Must be called before draw reflects the current profile; the switch reads unlockTrigger,
	 * which only the argument constructors set.
	 */
	public void evaluateAvailability(Context context) {
		switch( unlockTrigger ) {
		case AUTO_UNLOCK:
			isUnlocked = true;
			break;
		// Unlocked exactly when the profile records the prerequisite level of the prerequisite
		// campaign as completed.
		case LEVEL_COMPLETION:
			if( Profile.instance(context).hasCompletedLevel(levelPrereqCampaign, levelPrereq) )
				isUnlocked = true;
			else
				isUnlocked = false;
			break;
		case COMING_SOON:
			isUnlocked = false;
			break;
		}
	}
	
	/**
	 * Takes a buffer from the manager; draw and calculateGeometryNumbers depend on it.
	 */
	public void registerVBOs(VBOManager vboMgr) {
		this.linesVBO	= vboMgr.addColouredTrianglesVBO();
	}
	
	public void setX(float xCoord) {
		pos.x = xCoord;
	}
	
	public void setY(float yCoord) {
		pos.y = yCoord;
	}
	
	public String getTitle() {
		return title;
	}
	
	public String getDesc() {
		return desc;
	}
	
	public String getFilename() {
		return campFilename;
	}
	
	public String getImageName() {
		return imageName;
	}
	
	public float getOffsetX() {
		return offset.x;
	}

	public float getHeightPercentage(){
		return offset.y;
	}

	public UnlockTrigger getUnlockTrigger() {
		return unlockTrigger;
	}
}
