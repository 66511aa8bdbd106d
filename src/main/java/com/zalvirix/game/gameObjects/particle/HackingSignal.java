/*
 * HackingSignal draws a beam from its origin to a target grunt for half a second, then hands that
 * grunt to the owning team. The beam's far end is read from the target at every draw, so it
 * follows the grunt as it moves. Update shrinks the beam's thickness linearly from 5 to 0 and, on
 * expiry, applies the team change.
 */
package com.zalvirix.game.gameObjects.particle;

import com.zalvirix.game.gameObjects.Grunt;
import com.zalvirix.game.gameObjects.Team;
import com.zalvirix.graphics.Colour;
import com.zalvirix.graphics.vbo.ColouredTrianglesVBO;
import com.zalvirix.graphics.vbo.VBO;
import com.zalvirix.sound.GameSFX;
import com.zalvirix.util.Vector2D;

public class HackingSignal extends Particle {

	private static final int MAX_LASER_WIDTH = 5;
	private static final float TIME_TO_LIVE = 0.5F;
	
	private static final float CHARGE_SCALE = 2F;
	
	private static final int MAX_EXCESS_CHARGE = 500;
	
	private static final float REPULSOR_EFFECT = 500;

	private float invertedLifeRatio;
	public static Colour innerLaserColour = new Colour(1f, 0f, 0.92f, 1f);
	public static Colour outerLaserColour = new Colour(1f, 0f, 0.8f, 0.3f);
	private float currentThickness;

	private Vector2D targetVector;
	private Vector2D targetVectorPerpendicular;

	private Grunt target;
	private Team m_owner;

	public HackingSignal(Vector2D origin, Grunt g, Team owner) {
		super(origin);
		target = g;
		m_owner = owner;
		timeToLive = TIME_TO_LIVE;
		currentThickness = 0;
	}

	public void addDrawingGeometry(VBO vbo) {
		// The beam is two quads sharing the centre line, each reaching one thickness out to one
		// side. The centre uses the opaque inner colour and the edges the translucent outer
		// colour, so the beam fades toward its edges. Before the first update the thickness is 0,
		// so both quads are flat.
		targetVector = Vector2D.minus(target.pos, pos);
		targetVectorPerpendicular = targetVector.getPerpendicular();
		targetVectorPerpendicular.scaledToLength(currentThickness);

		//Outer outlines
		((ColouredTrianglesVBO) vbo).addQuad(
				target.pos.x - targetVectorPerpendicular.x, target.pos.y - targetVectorPerpendicular.y, outerLaserColour,
				pos.x - targetVectorPerpendicular.x, pos.y - targetVectorPerpendicular.y, outerLaserColour,
				target.pos.x, target.pos.y, innerLaserColour,
				pos.x, pos.y, innerLaserColour);

		((ColouredTrianglesVBO) vbo).addQuad(
				target.pos.x + targetVectorPerpendicular.x, target.pos.y + targetVectorPerpendicular.y, outerLaserColour,
				pos.x + targetVectorPerpendicular.x, pos.y + targetVectorPerpendicular.y, outerLaserColour,
				target.pos.x, target.pos.y, innerLaserColour,
				pos.x, pos.y, innerLaserColour);

	}

	/**
	 * Update the signal. When it expires, the target grunt joins the owner's team.
	 */
	public void update(float delta) {
		timeAlive += delta;
		// On expiry, the laser flag on the grunt is cleared and the signal is marked dead. The
		// grunt then takes the owner's team and that team's colour.
		if(timeAlive >= timeToLive) {
			target.targetedByLaser = false;
			die();
			target.setTeam(m_owner);
			target.setColour(m_owner.getTeamColour());
		} else {
			// Example: at timeAlive 0.25 of 0.5, the ratio is 0.5 and the thickness is 5 × 0.5 =
			// 2.5.
			invertedLifeRatio = 1f - timeAlive / timeToLive; //As the particle ages, this value will shrink towards zero
			currentThickness = MAX_LASER_WIDTH * invertedLifeRatio; //This line should shrink the laser.
		}
	}

	public int countVertices() {
		// Two quads are counted here, matching the two addQuad calls in addDrawingGeometry.
		return ColouredTrianglesVBO.VERTEX_FLOATS_PER_QUAD * 2; //One for each part on but on the same trajectory
	}

	public int countIndices() {
		return ColouredTrianglesVBO.INDEX_SHORTS_PER_QUAD * 2;
	}

	public boolean usesTexQuads() {
		return false;
	}

	@Override
	public void playSound(GameSFX sfx) {
	}
}
