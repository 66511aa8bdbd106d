/*
 * PulsingLaser is a red beam from a fixed origin to a replaceable target position, with the same
 * two-quad layout as Laser. Its width does not fade out. Instead it grows as a countdown timer
 * runs from the start value to zero, then holds at its peak. Update never calls die, so time alone
 * does not remove it. It also sets the stroke width of a shared Paint to the current width.
 */
package com.zalvirix.game.gameObjects.particle;

import android.graphics.Paint;

import com.zalvirix.R;
import com.zalvirix.game.gameObjects.Level;
import com.zalvirix.graphics.Colour;
import com.zalvirix.graphics.vbo.ColouredTrianglesVBO;
import com.zalvirix.graphics.vbo.VBO;
import com.zalvirix.sound.GameSFX;
import com.zalvirix.util.Vector2D;

public class PulsingLaser extends Particle {
	private static final long serialVersionUID = 7910940163720299327L;

	public static final float PEAK_LASER_WIDTH = 4;

	public static Colour innerLaserRed = new Colour(1f, 0.2f, 0.2f, 1f);
	public static Colour outerLaserRed = new Colour(1f, 0f, 0f, 0.3f);
	private float currentWidth;

	/**
	 * laserPaint is static, so every instance's update writes the same stroke width, and the last
	 * one updated wins.
	 */
	private static Paint laserPaint;

	private Vector2D targetVector;
	private Vector2D targetVectorPerpendicular;
	private Vector2D targetPos;

	private Level level;

	private float timer_start;
	private float timer;

	static {
		laserPaint = new Paint();
		laserPaint = new Paint();
		laserPaint.setColor(0xBBFF2800); //Red
	}

	//---------------------------------------------------------------

	public PulsingLaser( Vector2D origin, Vector2D target, Level level, float start) {
		super(origin);
		// The target vector is kept by reference, unlike the origin, which Particle copies. Later
		// changes to the passed vector therefore move the beam's end.
		targetPos = target;
		this.level = level;
		this.timer_start = start;
		timer = start;
	}

	//---------------------------------------------------------------

	public void addDrawingGeometry(VBO vbo) {
		targetVector = Vector2D.minus(targetPos, pos);
		targetVectorPerpendicular = targetVector.getPerpendicular();
		targetVectorPerpendicular.scaledToLength(currentWidth);

		//Outer outlines
		((ColouredTrianglesVBO) vbo).addQuad(
				targetPos.x - targetVectorPerpendicular.x, targetPos.y - targetVectorPerpendicular.y, outerLaserRed,
				pos.x - targetVectorPerpendicular.x, pos.y - targetVectorPerpendicular.y, outerLaserRed,
				targetPos.x, targetPos.y, innerLaserRed,
				pos.x, pos.y, innerLaserRed);

		((ColouredTrianglesVBO) vbo).addQuad(
				targetPos.x + targetVectorPerpendicular.x, targetPos.y + targetVectorPerpendicular.y, outerLaserRed,
				pos.x + targetVectorPerpendicular.x, pos.y + targetVectorPerpendicular.y, outerLaserRed,
				targetPos.x, targetPos.y, innerLaserRed,
				pos.x, pos.y, innerLaserRed);

	}

	public void update(float delta) {
		// The width is computed before this frame's decrement, so it lags the timer by one frame.
		// Example: start 0.5, after 0.25 seconds the width is 4 × 0.25 = 1. Once the timer reaches
		// 0, the width stays at 4 × 0.5 = 2.
		currentWidth = PEAK_LASER_WIDTH * (timer_start - timer); //This line should pulse the laser.
		laserPaint.setStrokeWidth(currentWidth);

		timer -= delta;

		// Clamping at zero stops the width from growing past PEAK_LASER_WIDTH times the start
		// value.
		if ( timer <= 0 ){
			timer = 0;
		}
	}

	public float getCurrentWidth() {
		return currentWidth;
	}

	public void changeTargetPos( Vector2D target ){
		// The new vector replaces the old reference and is not copied, and it takes effect at the
		// next draw.
		this.targetPos = target;
	}

	@Override
	public int countVertices() {
		return ColouredTrianglesVBO.VERTEX_FLOATS_PER_QUAD * 2; //One for each part on but on the same trajectory
	}

	@Override
	public int countIndices() {
		return ColouredTrianglesVBO.INDEX_SHORTS_PER_QUAD * 2;
	}

	@Override
	public boolean usesTexQuads() {
		return false;
	}

	@Override
	public void playSound(GameSFX sfx) {
		// There is one fixed sound, played at the big-laser volume and the highest priority among
		// the particle sound constants.
		sfx.playSound(R.raw.big_laser, BIG_LASER_VOLUME, BIG_LASER_SFX_PRIORITY);
	}
}
