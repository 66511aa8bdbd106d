package com.zalvirix.game.gameObjects.particle;

import com.zalvirix.graphics.Colour;
import com.zalvirix.graphics.vbo.ColouredTrianglesVBO;
import com.zalvirix.graphics.vbo.VBO;
import com.zalvirix.sound.GameSFX;
import com.zalvirix.util.Vector2D;

/**
 * Used to create a particle spark when a Troop is destroyed
 * 
 */
public class Spark extends Particle {
	/** Initial position in front of launch origin to begin */
	private static final float INIT_POS_OFFSET = 20;
	/** Colour of Spark */
	private Colour colour;
	/** Maximum amount added to the green value, fading over the lifetime */
	private static final float MAX_GREEN_VARIANCE = .6f;
	/** Minimum green value */
	private static final float MIN_GREEN_VALUE = .2f;
	/** Blue value of Spark */
	private static final float BLUE_VALUE = 0.05f;
	/** Position recorded periodically during the lifetime of the Spark */
	private Vector2D endPoint;
	/** Speed the spark is ejected at */
	private static final float SPEED = 100;
	/** Velocity vector (+ speed) */
	private Vector2D vel;
	/** Perpendicular vector to velocity */
	private Vector2D velocityPerpendicular;
	/** Gravity vector */
	private Vector2D gravity;
	/** Varies gravity force */
	private static final int MAX_GRAVITY_VARIATION = 400;
	/** Width of Spark */
	private static final int WIDTH = 40;
	/** Time after which the endpoint is updated */
	private static final float END_POINT_TIME = 0.15f;
	/** Time since endpoint last updated */
	private float timeSinceUpdateEndPoint;
	/** Minimum lifetime */
	private static final float MIN_TIME_TO_LIVE = 0.35f;
	/** Maximum variation in lifetime */
	private static final float MAX_TIME_TO_LIVE_VARIATION = 0.45f;
	private float invertedLifeRatio;

	/**
	 * Public constructor
	 * 
	 * @param origin
	 *            Origin of the Spark
	 * @param _colour
	 *            Color of the Troop/Node that died (not used)
	 * @param initialAngle
	 *            Degrees away from horizontal to shoot Spark at
	 * @param angleRange
	 *            Degree variation in the direction the Spark is ejected at
	 */
	public Spark(Vector2D origin, Colour _colour, float initialAngle,
			float angleRange) {
		super(origin);
		// This assigns the same Vector2D object as pos, not a copy.
		endPoint = pos;
		// Green starts at 0.6. The first update replaces it with a value falling from 0.8 towards
		// 0.2.
		colour = new Colour(1f, MAX_GREEN_VARIANCE, BLUE_VALUE, 1f);
		// Lifetime is between 0.35 s and 0.8 s.
		timeToLive = MIN_TIME_TO_LIVE
				+ (float) Math.random() * MAX_TIME_TO_LIVE_VARIATION;
		timeAlive = 0;
		vel = new Vector2D(1, 0);
		// The direction is uniform within initialAngle ± angleRange / 2. For example, 90 and 60
		// give 60 to 120 degrees.
		vel.rotateByDegrees((float) (Math.random() * angleRange - (angleRange / 2))
				+ initialAngle);
		pos.plus(Vector2D.scaledToLength(vel, INIT_POS_OFFSET));// give it a
																// small
																// initial push
		vel.multipliedBy(SPEED);
		// Each gravity component is between 400 and 800, giving a magnitude of roughly 566 to
		// 1131. It is then turned in a random direction, so each spark bends its own way.
		gravity = new Vector2D((float) (MAX_GRAVITY_VARIATION + Math.random()
				* MAX_GRAVITY_VARIATION), MAX_GRAVITY_VARIATION
				+ (float) (Math.random() * MAX_GRAVITY_VARIATION));
		gravity.rotateByRadians((float) (Math.random() * Math.PI * 2));
		timeSinceUpdateEndPoint = 0;
	}

	/**
	 * Draw Spark as a filled regular polygon at its position. The velocity
	 * perpendicular vector is calculated first.
	 */
	@Override
	public void addDrawingGeometry(VBO vbo) {
		velocityPerpendicular = vel.getPerpendicular();
		velocityPerpendicular.scaledToLength(WIDTH);
		((ColouredTrianglesVBO) vbo).addFilledRegularPolygon(pos.x, pos.y,
				(int) (Math.random() * 5), 5, colour);
	}

	@Override
	public void update(float delta) {
		timeAlive += delta;
		if (timeAlive >= timeToLive) {
			die();
		} else {
			invertedLifeRatio = 1 - (timeAlive / timeToLive);
			// Alpha falls from 1.0 to 0.2 over the lifetime.
			colour.A = 0.2f + (0.8f * invertedLifeRatio);
			// Velocity is updated before position, so this frame's move already includes this
			// frame's gravity.
			vel.plus(Vector2D.multipliedBy(gravity, delta));
			timeSinceUpdateEndPoint += delta;
			// if enough time has passed since updating the end point, update it
			if (timeSinceUpdateEndPoint >= END_POINT_TIME) {
				timeSinceUpdateEndPoint = 0;
				endPoint = pos;
			}
			colour.G = MIN_GREEN_VALUE + invertedLifeRatio * MAX_GREEN_VARIANCE;
			pos.plus(Vector2D.multipliedBy(vel, delta));
		}
	}

	@Override
	public void playSound(GameSFX sfx) {
		// No sound played
	}

	@Override
	public boolean usesTexQuads() {
		return false;
	}

	@Override
	public int countVertices() {
		// Five triangles. This must stay in step with the five passed to addFilledRegularPolygon.
		return ColouredTrianglesVBO.VERTEX_FLOATS_PER_TRIANGLE * 5;
	}

	@Override
	public int countIndices() {
		return ColouredTrianglesVBO.INDEX_SHORTS_PER_TRIANGLE * 5;
	}
}
