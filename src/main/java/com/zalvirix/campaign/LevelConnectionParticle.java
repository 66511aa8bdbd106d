package com.zalvirix.campaign;

import com.zalvirix.game.Camera;
import com.zalvirix.graphics.Colour;
import com.zalvirix.graphics.vbo.ColouredTrianglesVBO;
import com.zalvirix.util.Vector2D;

/**
 * Represents the particles that make up the connection
 * line between a level.  They animate between two levels
 *
 */
public class LevelConnectionParticle {
	protected Vector2D pos;
	
	protected Connectable fromLevel;
	protected Connectable toLevel;
	protected Vector2D betweenVector;
	protected Vector2D unitVector;
	
	protected Vector2D lineStartPos;
	protected Vector2D lineEndPos;
	
	private Colour fullColour; 
	private Colour endColour;
	private Camera cam;
	
	protected Vector2D pulsePos;
	
	//the direction we're going
	// either 1 (from 'from' to 'to') or -1(vice versa)
	protected int direction;
	
	private float cumulativeDistance;
	private float distanceAllowed;
	
	//particle appearance
	public static final int PARTICLE_SEGMENTS = 6;
	private float particleRadius;
	
	static final float PARTICLE_SPEED = 100.0f;
	static final float MAX_WAIT_TIME = 1.0f;
	private float waitTimer;
	private float timeToWait;
	
	static final float PARTICLE_END_POINT_SAFETY_FACTOR = 10.0f;
	
	public LevelConnectionParticle(Connectable from,
										Connectable to, Camera camera) {
		
		fullColour = new Colour(1.0f, 1.0f, 1.0f, 0.8f);
		endColour = new Colour(fullColour.R, fullColour.G, fullColour.B, 0.0f);
		particleRadius = 15.0f;
		
		waitTimer = 0.0f;
		timeToWait = 0.0f;
								
		fromLevel = from;
		toLevel = to;
		
		direction = -1;
		
		// These hold the screenPos objects as they are now. Connectable.update replaces screenPos
		// each frame, so update reads them again.
		lineStartPos = fromLevel.screenPos;
		lineEndPos = toLevel.screenPos;
		betweenVector = Vector2D.minus(lineStartPos, lineEndPos);				
		unitVector = betweenVector.getUnitVector();		

		//offset the particle's end points away from the level nodes
		Vector2D offsetFromStart = Vector2D.scaledToLength(unitVector, CampaignOverlay.LINE_CONNECTION_RADIUS);
		pulsePos = Vector2D.minus(lineStartPos, offsetFromStart);
		
		cam = camera;
		
		cumulativeDistance = 0.0f;
	
	}
	
	public void update(float delta) {
		
		// The first trip starts straight away because timeToWait begins at 0. While waiting, the
		// particle keeps its last position and fade.
		if (waitTimer < timeToWait) {
			waitTimer += delta;
		} else {
		//particle positions
			lineStartPos = fromLevel.screenPos;
			lineEndPos = toLevel.screenPos;
			betweenVector = Vector2D.minus(lineStartPos, lineEndPos);				
			unitVector = betweenVector.getUnitVector();					
						
					
			// The 35-unit gap at each node scales with zoom and that node's parallax, for example
			// zoom 2 and parallax 0.5 give 35.
			Vector2D offsetFromStart = Vector2D.scaledToLength(unitVector, (cam.zoom * CampaignOverlay.LINE_CONNECTION_RADIUS * fromLevel.parallax));
			Vector2D offsetFromEnd = Vector2D.scaledToLength(unitVector, (cam.zoom * CampaignOverlay.LINE_CONNECTION_RADIUS * toLevel.parallax));
					
			Vector2D pulseStartVector = Vector2D.minus(lineStartPos, offsetFromStart);	
			Vector2D pulseEndVector = Vector2D.plus(lineEndPos, offsetFromEnd);
			
		//how far we're allowed to go, taking into account the offset we added
			distanceAllowed = Math.abs(Vector2D.getLengthOfDifference(pulseStartVector, pulseEndVector));
		
			// At 100 units per second, a clamped 0.1 s frame moves the particle 10 units.
			float linePulseOffset = delta * PARTICLE_SPEED;
		
			cumulativeDistance += linePulseOffset;
		
		
		//if we've run out of our distance then reverse direction and reset the distance and wait timer
			if (Math.abs(cumulativeDistance) > distanceAllowed) {
				direction = direction * -1;
				cumulativeDistance = 0.0f;
				waitTimer = 0.0f;
				// After each trip the particle pauses for a random time from 0 up to, but not
				// including, 1 s.
				timeToWait = (float) (Math.random() * MAX_WAIT_TIME); //set a random wait time up to a maximum amount of time
			}
		
			if (direction == -1) {
				pulsePos = Vector2D.plus(pulseEndVector, Vector2D.scaledToLength(unitVector, cumulativeDistance)); 
			} else {
				pulsePos = Vector2D.minus(pulseStartVector, Vector2D.scaledToLength(unitVector, cumulativeDistance));
			}
		}
	}

	public void addGeometry(ColouredTrianglesVBO triangleVBO) {
		
		boolean closeToEachOther = false;
		
		// No particle is drawn when the nodes are no further apart than their two gaps, for
		// example 70 at zoom 1 with both parallaxes at 1.
		if (betweenVector.getLength() <= ((cam.zoom * CampaignOverlay.LINE_CONNECTION_RADIUS * fromLevel.parallax)
									+ (cam.zoom * CampaignOverlay.LINE_CONNECTION_RADIUS * toLevel.parallax))) {
			closeToEachOther = true;
		}
		
		if (!closeToEachOther) {
			// The particle is largest and most opaque at the midpoint and shrinks to nothing at
			// each end. For example, with distanceAllowed 200, a distance of 50 gives a ratio of
			// 0.5, and 100 gives 1.
			float innerRatio = Math.abs(Math.abs(cumulativeDistance) - (distanceAllowed / 2.0f));
			float nearEndRatio = 1.0f - (innerRatio / (distanceAllowed / 2.0f));
				
			fullColour.A = nearEndRatio;
		
			triangleVBO.addFilledRegularPolygon(pulsePos.x, pulsePos.y,  particleRadius * cam.zoom * nearEndRatio, PARTICLE_SEGMENTS, fullColour, endColour);
		}
	}
}
