/*
 * Draws the targeting feedback in world coordinates: a crosshair and ring at the target, a circle
 * round each selected friendly node, and animated dashed lines from those nodes toward the target.
 * update must run before each draw: it refreshes the target, the list of selected nodes and the
 * dash animation offset. drawRelativeElements then sizes, fills, draws and releases two dynamic
 * buffers whose handles registerVBOs creates. The sizes of the ring, arms, circles and dashes all
 * grow with the team's current percentage.
 */
package com.zalvirix.game.uiElements;

import com.zalvirix.game.Camera;
import com.zalvirix.game.GameInputHandler;
import com.zalvirix.game.GameUI;
import com.zalvirix.game.NTThread;
import com.zalvirix.game.gameObjects.Node;
import com.zalvirix.game.gameObjects.Team;
import com.zalvirix.graphics.Colour;
import com.zalvirix.graphics.Graphics;
import com.zalvirix.graphics.vbo.ColouredTrianglesVBO;
import com.zalvirix.graphics.vbo.LineSegmentsVBO;
import com.zalvirix.graphics.vbo.VBOManager;
import com.zalvirix.util.Vector2D;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL11;

public class TargetingOverlay
{
	/**
	 * Each dash and the gap after it are both this long, so the dash pattern repeats every 40
	 * world units.
	 */
	private static final float DOTTED_LINE_LENGTH = 20.0f;
	private static final float DOTTED_LINE_SPEED = 50.0f;
	private static final float DOTTED_LINE_MIN_WIDTH = 2.0f;
	private static final float DOTTED_LINE_VARIANCE = 3.0f;
	private static final float RETICULE_LINE_WIDTH = 10.0f;
	private static final float RETICULE_CIRCLE_INNER_RADIUS = 50.0f;
	private static final float RETICULE_CIRCLE_MIDDLE_RADIUS = 60.0f;
	private static final float RETICULE_CIRCLE_OUTER_RADIUS = 70.0f;
	private static final float TARGET_OVERLAY_RADIUS = 35.0f;
	private static final int POINTS_PER_OVERLAY_CIRCLE = 20;
	private static final int POINTS_PER_RETICULE_CIRCLE = 30;
	
	private LineSegmentsVBO targetingLinesVBO;
	private ColouredTrianglesVBO targetingTriVBO;
	private Team playerTeam;
	private Node targetNode;
	/**
	 * Rebuilt from scratch on every update, so it holds only nodes selected on this frame.
	 */
	private ArrayList<Node> selectedNodes = new ArrayList<Node>();
	private float dottedLineOffset = 0;
	private Camera levelCam;
	public Vector2D screenTopLeft;
	public Vector2D screenBottomRight;
	private Colour targetingColour;
	private Colour transparentColour;
	
	public TargetingOverlay(Team player, Camera cam)
	{
		playerTeam = player;
		levelCam = cam;
		transparentColour = new Colour(0, 0, 0, 0f);
	}
	
	/**
	 * Reads isSelected on every node the player's team returns and keeps those nodes in order.
	 */
	public void update(float delta, Node target)
	{
		targetNode = target;
		selectedNodes.clear();
		ArrayList<Node> playersNodes = playerTeam.getNodes();
		
		for (int i = 0; i < playersNodes.size(); i++)
		{
			if (playersNodes.get(i).isSelected())
			{
				selectedNodes.add(playersNodes.get(i));
			}
		}
		
		if (targetNode != null)
		{
			// The offset only runs while there is a target. At 60 frames per second, delta 0.016
			// adds 0.8 per frame and wraps after 50 frames; the overshoot past 40 is discarded.
			dottedLineOffset += DOTTED_LINE_SPEED * delta;
			if (dottedLineOffset >= 2*DOTTED_LINE_LENGTH)
			{
				dottedLineOffset = 0;
			}
		}
		else
		{
			dottedLineOffset = 0;
		}
	}
	
	/**
	 * Builds the triangle buffer first because its size is fixed, then counts the line buffer's
	 * size before initialising it. The counting pass and the filling pass must produce the same
	 * number of dashes and circles.
	 */
	public void drawRelativeElements( final GL11 gl, final Graphics g )
	{
		int vertices = 0;
		int indices = 0;
		int triVertices = 0;
		int triIndices = 0;
		
		triVertices += ColouredTrianglesVBO.VERTEX_FLOATS_PER_QUAD * 4;
		triIndices += ColouredTrianglesVBO.INDEX_SHORTS_PER_QUAD * 4;

		triVertices += ColouredTrianglesVBO.VERTEX_FLOATS_PER_2xGRADIENT_CIRCLE_SEGMENT * POINTS_PER_RETICULE_CIRCLE;
		triIndices += ColouredTrianglesVBO.INDEX_SHORTS_PER_2xGRADIENT_CIRCLE_SEGMENT * POINTS_PER_RETICULE_CIRCLE;
		targetingTriVBO.initialiseArrays(triVertices, triIndices);
		
		// The scale grows from 1 at percentage 0 to about 1.33 at percentage 1; 0.75 gives 1.25.
		float scaleFactor = playerTeam.currentPercentage/3 + 1.0f;
		
		// With no target node the reticule stays green.
		if( targetNode != null && !targetNode.belongsTo(playerTeam) )
		{
			targetingColour = GameUI.faintRedColour;
		}
		else
		{
			targetingColour = GameUI.faintGreenColour;
		}
		
		// These world-space screen corners let the crosshair arms reach exactly to the visible
		// edge at any camera position. They are stored in public fields.
		screenTopLeft = levelCam.screenToWorld( new Vector2D(0,0));
		screenBottomRight = levelCam.screenToWorld( new Vector2D(NTThread.SCREEN_WIDTH, NTThread.SCREEN_HEIGHT));
		
		Vector2D targetCentre;
		
		// Without a target node the reticule follows the input handler's target position instead.
		if(targetNode != null)
			targetCentre = targetNode.pos;
		else
			targetCentre = GameInputHandler.instance().targetPos;
		
		// At scale 1 the arms are 10 units wide and start 60 units from the centre, on the ring's
		// middle radius. They fade from targetingColour to full transparency at the screen edge.
		float halfScaledLineWidth = (RETICULE_LINE_WIDTH*scaleFactor) / 2;
		
		//add quads
		targetingTriVBO.addQuad(	targetCentre.x - halfScaledLineWidth,	targetCentre.y - (RETICULE_CIRCLE_MIDDLE_RADIUS*scaleFactor),		targetingColour,
									targetCentre.x + halfScaledLineWidth,	targetCentre.y - (RETICULE_CIRCLE_MIDDLE_RADIUS*scaleFactor),		targetingColour,
									targetCentre.x - halfScaledLineWidth,	screenTopLeft.y,															transparentColour,
									targetCentre.x + halfScaledLineWidth,	screenTopLeft.y,															transparentColour	);

		targetingTriVBO.addQuad(	targetCentre.x - halfScaledLineWidth,	targetCentre.y + (RETICULE_CIRCLE_MIDDLE_RADIUS*scaleFactor),		targetingColour,
									targetCentre.x + halfScaledLineWidth,	targetCentre.y + (RETICULE_CIRCLE_MIDDLE_RADIUS*scaleFactor),		targetingColour,
									targetCentre.x - halfScaledLineWidth,	screenBottomRight.y,														transparentColour,
									targetCentre.x + halfScaledLineWidth,	screenBottomRight.y,														transparentColour	);

		targetingTriVBO.addQuad(	targetCentre.x - (RETICULE_CIRCLE_MIDDLE_RADIUS*scaleFactor),	targetCentre.y + halfScaledLineWidth,									targetingColour,
									targetCentre.x - (RETICULE_CIRCLE_MIDDLE_RADIUS*scaleFactor),	targetCentre.y - halfScaledLineWidth,									targetingColour,
									screenTopLeft.x,												targetCentre.y + halfScaledLineWidth,									transparentColour,
									screenTopLeft.x,												targetCentre.y - halfScaledLineWidth,									transparentColour	);
		
		targetingTriVBO.addQuad(	targetCentre.x + (RETICULE_CIRCLE_MIDDLE_RADIUS*scaleFactor),	targetCentre.y + halfScaledLineWidth,									targetingColour,
									targetCentre.x + (RETICULE_CIRCLE_MIDDLE_RADIUS*scaleFactor),	targetCentre.y - halfScaledLineWidth,									targetingColour,
									screenBottomRight.x,											targetCentre.y + halfScaledLineWidth,									transparentColour,
									screenBottomRight.x,											targetCentre.y - halfScaledLineWidth,									transparentColour	);
		
		// The ring is opaque from the inner radius to the middle radius, then fades out by the
		// outer radius.
		targetingTriVBO.add2xGradientedRegularPolygon(	targetCentre.x, targetCentre.y, RETICULE_CIRCLE_INNER_RADIUS*scaleFactor, RETICULE_CIRCLE_MIDDLE_RADIUS*scaleFactor, RETICULE_CIRCLE_OUTER_RADIUS*scaleFactor, POINTS_PER_RETICULE_CIRCLE, targetingColour, targetingColour, transparentColour);
		
		//lineSegmentsVBO
		for (int i = 0; i < selectedNodes.size(); i++)
		{
			// overlay circle around each selected node
			vertices += LineSegmentsVBO.VERTEX_FLOAT_VALUES_PER_RGBA_POS*POINTS_PER_OVERLAY_CIRCLE;
			indices += LineSegmentsVBO.SHORTS_PER_LINE_INDEX*POINTS_PER_OVERLAY_CIRCLE;
		}
		
		// The line width rises from 2 at percentage 0 to 5 at percentage 1 and applies to both
		// dashes and circles.
		gl.glLineWidth(DOTTED_LINE_MIN_WIDTH + playerTeam.currentPercentage*DOTTED_LINE_VARIANCE);
		
		if (!selectedNodes.isEmpty() && this.targetNode != null)
		{
			
			if( targetNode.belongsTo(playerTeam) )
			{
				targetingColour = GameUI.faintGreenColour;
			}
			else
			{
				targetingColour = GameUI.faintRedColour;
			}
				
			for (int i = 0; i < selectedNodes.size(); i++)
			{
				Vector2D distanceBetweenNodes = Vector2D.minus(selectedNodes.get(i).pos, targetNode.pos);
				
				// Dashes fill only the gap between the node's circle and the ring's outer edge. At
				// scale 1, a distance of 500 gives (500 - 105) / 40 = 9.875, so 9 dashes;
				// distances under 105 give no dashes.
				int noOfSegments = (int) (((distanceBetweenNodes.getLength())-(TARGET_OVERLAY_RADIUS*scaleFactor) - (RETICULE_CIRCLE_OUTER_RADIUS*scaleFactor))/(DOTTED_LINE_LENGTH*2));
				
				for (int j = 0; j < noOfSegments ; j++ )
				{
					vertices += LineSegmentsVBO.VERTEX_FLOAT_VALUES_PER_RGBA_POS*2;
					indices += LineSegmentsVBO.INDEX_SHORT_VALUES_PER_RGBA_LINE;
				}
			}
			
			// This size covers every node's circle plus all the dashes counted above.
			targetingLinesVBO.initialiseArrays(vertices, indices);
				
			for (int i = 0; i < selectedNodes.size(); i++)
			{	
				// The vector is reversed relative to the counting loop but has the same length, so
				// both loops agree on noOfSegments.
				Vector2D distanceBetweenNodes = Vector2D.minus(targetNode.pos, selectedNodes.get(i).pos);
				
				Vector2D segmentVector = Vector2D.scaledToLength(distanceBetweenNodes , DOTTED_LINE_LENGTH);
				
				Vector2D offsetVector = Vector2D.scaledToLength(distanceBetweenNodes , dottedLineOffset);
				
				int noOfSegments = (int) (((distanceBetweenNodes.getLength())-(TARGET_OVERLAY_RADIUS*scaleFactor) - (RETICULE_CIRCLE_OUTER_RADIUS*scaleFactor))/(DOTTED_LINE_LENGTH*2));
				
				for (int j = 0; j < noOfSegments ; j++ )
				{
					// Dash j starts 2j dash lengths along the line, shifted by the animation
					// offset and pushed out past the node's circle radius.
					Vector2D startPos = Vector2D.plus(selectedNodes.get(i).pos, Vector2D.multipliedBy(segmentVector,j*2));
					startPos.plus(offsetVector);
					startPos.plus(Vector2D.scaledToLength(distanceBetweenNodes , (TARGET_OVERLAY_RADIUS*scaleFactor)));
					Vector2D endPos = Vector2D.plus(startPos, segmentVector);
					
					targetingLinesVBO.addLine(startPos, endPos, targetingColour);
					
				}
			}
		}
		else	
		{
			// With no target or no selection there are no dashes, but selected nodes still need
			// room for their circles.
			targetingLinesVBO.initialiseArrays(vertices, indices);
		}

		// Circles use the current targetingColour, so they turn red along with the dashes when the
		// target is an enemy node.
		for (int i = 0; i < selectedNodes.size(); i++)
		{
			targetingLinesVBO.addRegularPolygon(selectedNodes.get(i).pos.x, selectedNodes.get(i).pos.y, (TARGET_OVERLAY_RADIUS*scaleFactor), POINTS_PER_OVERLAY_CIRCLE, targetingColour);
		}
		targetingLinesVBO.finalisePoints();
		
		// Lines are drawn before triangles, so the reticule and arms appear over any dashes they
		// cross. Each buffer is released straight after its draw call.
		g.drawLineSegmentsVBO(targetingLinesVBO);
		targetingLinesVBO.release(gl);
		
		targetingTriVBO.finalisePoints();
		
		g.drawColouredTrianglesVBO(targetingTriVBO);
		targetingTriVBO.release(gl);
	}

	/**
	 * Must run before the first draw; both buffers are refilled and released on every
	 * drawRelativeElements call.
	 */
	public void registerVBOs(VBOManager vboMgr)
	{
		targetingLinesVBO = vboMgr.addLineSegmentsVBO();
		targetingTriVBO = vboMgr.addColouredTrianglesVBO();
	}
	
	
}
