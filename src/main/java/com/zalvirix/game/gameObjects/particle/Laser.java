/*
 * Laser draws a red beam from its origin to a target grunt, using the same two-quad layout as
 * HackingSignal. The beam narrows from 4 to 0 over 0.2 seconds. When that time is up it marks
 * itself dead, makes the grunt explode and flags the grunt dead.
 */
package com.zalvirix.game.gameObjects.particle;

import com.zalvirix.R;
import com.zalvirix.game.gameObjects.Grunt;
import com.zalvirix.graphics.Colour;
import com.zalvirix.graphics.vbo.ColouredTrianglesVBO;
import com.zalvirix.graphics.vbo.VBO;
import com.zalvirix.sound.GameSFX;
import com.zalvirix.util.Vector2D;

public class Laser extends Particle {

	private static final int MAX_LASER_WIDTH = 4;
	private static final float TIME_TO_LIVE = 0.2F;

	private float invertedLifeRatio;
	public static Colour innerLaserRed = new Colour(1f, 0.2f, 0.2f, 1f);
	public static Colour outerLaserRed = new Colour(1f, 0f, 0f, 0.3f);
	private float currentThickness;

	private Vector2D targetVector;
	private Vector2D targetVectorPerpendicular;

	private Grunt target;

	public Laser(Vector2D origin, Grunt g) {
		super(origin);
		target = g;
		timeToLive = TIME_TO_LIVE;
		currentThickness = 0;
	}

	public void addDrawingGeometry(VBO vbo) {
		// The target's position is read on each draw, so the beam tracks a moving grunt. The
		// perpendicular is scaled to the current thickness to place both outer edges.
		targetVector = Vector2D.minus(target.pos, pos);
		targetVectorPerpendicular = targetVector.getPerpendicular();
		targetVectorPerpendicular.scaledToLength(currentThickness);

		//Outer outlines
		((ColouredTrianglesVBO) vbo).addQuad(
				target.pos.x - targetVectorPerpendicular.x, target.pos.y - targetVectorPerpendicular.y, outerLaserRed,
				pos.x - targetVectorPerpendicular.x, pos.y - targetVectorPerpendicular.y, outerLaserRed,
				target.pos.x, target.pos.y, innerLaserRed,
				pos.x, pos.y, innerLaserRed);

		((ColouredTrianglesVBO) vbo).addQuad(
				target.pos.x + targetVectorPerpendicular.x, target.pos.y + targetVectorPerpendicular.y, outerLaserRed,
				pos.x + targetVectorPerpendicular.x, pos.y + targetVectorPerpendicular.y, outerLaserRed,
				target.pos.x, target.pos.y, innerLaserRed,
				pos.x, pos.y, innerLaserRed);

	}

	public void update(float delta) {
		timeAlive += delta;
		if(timeAlive >= timeToLive) {
			// The particle is marked dead first, then the grunt's explosion is triggered, then the
			// grunt is flagged dead.
			die();
			target.explode();
			target.setDead(true);

		} else {
			// Example: at timeAlive 0.05 of 0.2, the ratio is 0.75 and the thickness is 4 × 0.75 =
			// 3.
			invertedLifeRatio = 1f - timeAlive / timeToLive; //As the particle ages, this value will shrink towards zero
			currentThickness = MAX_LASER_WIDTH * invertedLifeRatio; //This line should shrink the laser.
		}
	}

	public int countVertices() {
		// The counts match the two quads written in addDrawingGeometry, one on each side of the
		// centre line.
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
		// One of three laser sounds is chosen with equal chance, all at the shared laser volume
		// and priority.
		switch(rnd.nextInt(3)) {
		case 0:
			sfx.playSound(R.raw.laser_1, LASER_VOLUME, LASER_SFX_PRIORITY);
			break;
		case 1:
			sfx.playSound(R.raw.laser_2, LASER_VOLUME, LASER_SFX_PRIORITY);
			break;
		case 2:
			sfx.playSound(R.raw.laser_3, LASER_VOLUME, LASER_SFX_PRIORITY);
			break;
		}
	}
}
