package com.zalvirix.game.gameObjects.particle;

import com.zalvirix.R;
import com.zalvirix.game.gameObjects.Grunt;
import com.zalvirix.graphics.Colour;
import com.zalvirix.graphics.vbo.ColouredTrianglesVBO;
import com.zalvirix.graphics.vbo.VBO;
import com.zalvirix.sound.GameSFX;
import com.zalvirix.util.Vector2D;

/**
 * This class is a particle created when a Node successfully attaches itself to
 * a Troop using the Repulsor technology. This means that the Node has a 'beam'
 * that pushes Troops away from the Node
 * 
 */

public class RepulsorBeam extends Particle {
	/** Time the Repulsor Beam is visibly on screen for */
	private static final float TIME_TO_LIVE = 0.5f;
	/** Max width of the laser, shrinking over its lifetime */
	private static final int MAX_LASER_WIDTH = 5;
	/** Current width of the beam */
	private float currentThickness;
	/** Colour to draw the inside of the beam */
	public static Colour innerLaserColour = new Colour(0.25f, 0.25f, 1f, 1f);
	/** Colour to draw the outer areas of the beam */
	public static Colour outerLaserColour = new Colour(0.05f, 0.05f, 1f, 0.3f);
	/** Target to cause force on */
	private Grunt target;
	/** Vector from this to target */
	private Vector2D targetVector;
	/** Perpendicular vector to targetVector */
	private Vector2D targetVectorPerpendicular;
	/** Magnitude of repulsor effect */
	private static final float REPULSOR_EFFECT = 500f;
	/** Excess charge to be divided up to increase effect */
	private float m_excessCharge;
	/** Excess charge limit */
	private static final int MAX_EXCESS_CHARGE = 500;
	/** Multiplier to scale excess charge by */
	private static final float CHARGE_SCALE = 2;
	/** 1-timeAlive/timeToLive - used to scale effect size and strength */
	private float invertedLifeRatio;

	/**
	 * Public constructor.
	 * 
	 * @param origin
	 *            Vector origin point (Probably the Node's position).
	 * @param _target
	 *            Target Troop to cause force on
	 * @param excessCharge
	 *            Excess charge to extend the beam effect
	 */
	public RepulsorBeam(Vector2D origin, Grunt _target, float excessCharge) {
		// Width starts at zero, so a beam drawn before its first update has no thickness.
		super(origin);
		target = _target;
		m_excessCharge = excessCharge;
		timeToLive = TIME_TO_LIVE;
		currentThickness = 0f;
	}

	/**
	 * Calculate the direction to the target, then add vertices to draw the
	 * beam as two gradient quads
	 */
	@Override
	public void addDrawingGeometry(VBO vbo) {
		// Calculate repulsor beam vector
		targetVector = Vector2D.minus(target.pos, pos);

		// The outer edges sit this perpendicular offset either side of the centre line. The centre
		// carries the inner colour and the edges the outer colour, which gives the gradient.
		targetVectorPerpendicular = targetVector.getPerpendicular();
		targetVectorPerpendicular.scaledToLength(currentThickness);
		((ColouredTrianglesVBO) vbo).addQuad(
				target.pos.x - targetVectorPerpendicular.x,
				target.pos.y - targetVectorPerpendicular.y, outerLaserColour,
				pos.x - targetVectorPerpendicular.x,
				pos.y - targetVectorPerpendicular.y, outerLaserColour, target.pos.x,
				target.pos.y, innerLaserColour, pos.x, pos.y, innerLaserColour);
		((ColouredTrianglesVBO) vbo).addQuad(
				target.pos.x + targetVectorPerpendicular.x,
				target.pos.y + targetVectorPerpendicular.y, outerLaserColour,
				pos.x + targetVectorPerpendicular.x,
				pos.y + targetVectorPerpendicular.y, outerLaserColour, target.pos.x,
				target.pos.y, innerLaserColour, pos.x, pos.y, innerLaserColour);
	}

	/**
	 * Shrink beam width and apply force
	 */
	@Override
	public void update(float delta) {
		timeAlive += delta;
		// Clears the target's targetedByLaser flag before removing the beam.
		if (timeAlive >= timeToLive) {
			target.targetedByLaser = false;
			die();
		} else {
			// Update beam width
			invertedLifeRatio = 1 - (timeAlive / timeToLive);
			// Shrinks linearly from 5 to 0 over the 0.5 s life. For example, at 0.25 s the width
			// is 2.5.
			currentThickness = MAX_LASER_WIDTH * invertedLifeRatio;

			// Calculate level of force
			Vector2D effectVector = Vector2D.minus(target.pos, pos);
			// The push length is 500 + 2 × excess charge, up to an excess of 500. So 0 gives 500
			// and 500 gives 1500. Any larger excess is capped at 1500 (500 × 3), which joins the
			// formula at the boundary.
			effectVector
					.scaledToLength(m_excessCharge > MAX_EXCESS_CHARGE ? REPULSOR_EFFECT * 3
							: REPULSOR_EFFECT + m_excessCharge * CHARGE_SCALE);
			// The force is added on every update while the beam is alive.
			target.addExternalForce(effectVector);
		}
	}

	@Override
	public int countVertices() {
		// Two quads, one on each side of the centre line. This must match addDrawingGeometry.
		return ColouredTrianglesVBO.VERTEX_FLOATS_PER_QUAD * 2;
	}

	@Override
	public int countIndices() {
		return ColouredTrianglesVBO.INDEX_SHORTS_PER_QUAD * 2;
	}

	@Override
	public boolean usesTexQuads() {
		// Uses color triangles vbo
		return false;
	}

	@Override
	public void playSound(GameSFX sfx) {
		// nextInt(3) returns 0 to 2, so the switch covers every case and each sound is equally
		// likely.
		int laserSound = rnd.nextInt(3);
		switch (laserSound) {
		case 0:
			sfx.playSound(R.raw.force_laser_1, LASER_VOLUME, LASER_SFX_PRIORITY);
			break;
		case 1:
			sfx.playSound(R.raw.force_laser_2, LASER_VOLUME, LASER_SFX_PRIORITY);
			break;
		case 2:
			sfx.playSound(R.raw.force_laser_3, LASER_VOLUME, LASER_SFX_PRIORITY);
			break;
		}
	}
}
