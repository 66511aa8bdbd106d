/*
 * Explosion is a spark that flies from its origin, curving under a random constant acceleration.
 * It is drawn as a short trail of filled five-sided polygons that shrink and shift from yellow
 * toward red as it ages. Each update moves it, appends the new position to the trail and drops the
 * oldest point. The vertex and index counts come from the current trail length, so they match what
 * addDrawingGeometry writes in the same frame.
 */
package com.zalvirix.game.gameObjects.particle;

import com.zalvirix.R;
import com.zalvirix.graphics.Colour;
import com.zalvirix.graphics.vbo.ColouredTrianglesVBO;
import com.zalvirix.graphics.vbo.VBO;
import com.zalvirix.sound.GameSFX;
import com.zalvirix.util.Vector2D;

import java.util.ArrayList;

public class Explosion extends Particle {

	private static final float MIN_TIME_TO_LIVE = 0.15F;
	private static final float MAX_TIME_TO_LIVE_VARIATION = 0.3F;
	private static final float SPEED = 30;
	private static final float MAX_RADIUS = 6.0F;
	private static final int MAX_TRAIL_NO = 5;
	private static final int NO_OF_CIRCLE_SEGMENTS = 5;
	private static final float MIN_GREEN_VALUE = 0.2F;
	private static final float MAX_GREEN_VARIANCE = 0.6F;
	private static final float BLUE_VALUE = 0.05F;
	private static final int MAX_STROKE_WIDTH = 2;
	private static final int MAX_GRAVITY_VARIATION = 200;
	private static final int MAX_ARGB_VALUE = 255;

	private Vector2D vel;
	private Colour colour;
	private ArrayList<Vector2D> trail;
	private float radius;
	private float invertedLifeRatio;
	private Vector2D gravity;


	public Explosion(Vector2D origin) {
		super(origin);
		timeToLive = MIN_TIME_TO_LIVE + (float) Math.random() * MAX_TIME_TO_LIVE_VARIATION;
		timeAlive = 0;
		radius = MAX_RADIUS;
		trail = new ArrayList<Vector2D>();
		trail.add(new Vector2D(pos));
		vel = new Vector2D( (float) Math.random(), (float) Math.random());
		vel.scaledToLength(SPEED);
		// Each acceleration component starts between 200 and 400, then the whole vector is turned
		// by a random angle. Its length therefore lies between about 283 and 566, pointing in any
		// direction.
		gravity = new Vector2D( (float) ( Math.random() * MAX_GRAVITY_VARIATION + MAX_GRAVITY_VARIATION), (float) ( MAX_GRAVITY_VARIATION + Math.random() * MAX_GRAVITY_VARIATION));
		gravity.rotateByRadians( (float) (Math.random() * Math.PI * 2.0));
		// The green value of 0.6 set here lasts only until the first update, which recomputes it
		// from the life ratio.
		colour = new Colour(1f, MAX_GREEN_VARIANCE, BLUE_VALUE, 1f); //Yellow / Orange explosion
	}

	public void addDrawingGeometry(VBO vbo) {
		for(int i=0; i < trail.size(); i++) {
			((ColouredTrianglesVBO) vbo).addFilledRegularPolygon(trail.get(i).x, trail.get(i).y, radius, NO_OF_CIRCLE_SEGMENTS, colour);
		}
	}

	public void update(float delta) {
		timeAlive += delta;
		if(timeAlive >= timeToLive) {
			die();
		} else {
			// Example: with timeToLive 0.3 and timeAlive 0.15, the ratio is 0.5, giving radius 3
			// and green 0.2 + 0.6 × 0.5 = 0.5.
			invertedLifeRatio = 1f - timeAlive / timeToLive; //As the particle ages, this value will shrink towards zero
			radius = MAX_RADIUS * invertedLifeRatio; //This should shrink the particle as it ages
			colour.G = MIN_GREEN_VALUE + MAX_GREEN_VARIANCE *  (invertedLifeRatio); //This should make the particle get 'cooler' as it ages
			// Gravity updates the velocity before the velocity moves the position, so each step
			// already uses the newly accelerated velocity.
			vel.plus(Vector2D.multipliedBy(gravity, delta));
			pos.plus(Vector2D.multipliedBy(vel, delta));
			trail.add(new Vector2D(pos));
			// The trail keeps at most five points. Adding a sixth removes the first, so the
			// polygons follow the spark's last five positions.
			if(trail.size() > MAX_TRAIL_NO) {
				trail.remove(0); //Remove old points
			}
		}
	}

	public int countVertices() {
		// One triangle per segment for each trail point. Example: 5 points × 5 segments = 25
		// triangles' worth of vertex floats.
		return trail.size() * ColouredTrianglesVBO.VERTEX_FLOATS_PER_TRIANGLE * NO_OF_CIRCLE_SEGMENTS;
	}

	public int countIndices() {
		return trail.size() * ColouredTrianglesVBO.INDEX_SHORTS_PER_TRIANGLE * NO_OF_CIRCLE_SEGMENTS;
	}

	public boolean usesTexQuads() {
		return false;
	}

	@Override
	public void playSound(GameSFX sfx) {
		// Picks one of the five explosion sounds with equal chance, each at the shared explosion
		// volume and priority.
		int splosionSound = rnd.nextInt(5);
		switch(splosionSound) {
		case 0:
			sfx.playSound(R.raw.explosion_1, EXPLOSION_VOLUME, EXPLOSION_SFX_PRIORITY);
			break;
		case 1:
			sfx.playSound(R.raw.explosion_2, EXPLOSION_VOLUME, EXPLOSION_SFX_PRIORITY);
			break;
		case 2:
			sfx.playSound(R.raw.explosion_3, EXPLOSION_VOLUME, EXPLOSION_SFX_PRIORITY);
			break;
		case 3:
			sfx.playSound(R.raw.explosion_4, EXPLOSION_VOLUME, EXPLOSION_SFX_PRIORITY);
			break;
		case 4:
			sfx.playSound(R.raw.explosion_5, EXPLOSION_VOLUME, EXPLOSION_SFX_PRIORITY);
			break;
		}
	}
}
