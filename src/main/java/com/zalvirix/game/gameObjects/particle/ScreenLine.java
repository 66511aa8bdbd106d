package com.zalvirix.game.gameObjects.particle;

import com.zalvirix.graphics.Colour;
import com.zalvirix.graphics.vbo.ColouredTrianglesVBO;
import com.zalvirix.graphics.vbo.VBO;
import com.zalvirix.sound.GameSFX;
import com.zalvirix.util.Vector2D;

/**
 * A horizontal line that sweeps along the y axis and fades out over its
 * lifetime
 * 
 */
public class ScreenLine extends Particle {
	/** Speed the line moves along the y axis */
	private static final float LINE_SPEED = 130f;
	/** Maximum width (in pixels) */
	private static final int MAX_WIDTH = 20;
	/** Time the line stays on screen for */
	private static final float TIME_TO_LIVE = 5;
	/** Left X coordinate of line */
	private float left;
	/** Right X coordinate of line */
	private float right;
	/** Y coordinate of line */
	private float yPos;
	/** Y position past which the line dies */
	private float yLimit;
	/** Inner colour of the line */
	public static Colour innerColour = new Colour(
			Colour.ColourName.ZALVIRIX_GREEN);
	/** Outer colour of the line */
	public static Colour outerColour = new Colour(0f, 0f, 0f, 0f);
	/**
	 * 1 - timeAlive/timeToLive Used for scaling how big the line is
	 */
	private float invertedLifeRatio;
	private float currentThickness;

	public ScreenLine(Vector2D origin, float _left, float _right, float minY,
			float maxY) {
		super(origin);
		timeToLive = TIME_TO_LIVE;
		timeAlive = 0;
		currentThickness = 0;
		// innerColour is static, so this alpha change affects every ScreenLine and anything else
		// using the shared colour.
		innerColour.A = 0.2f;
		left = _left;
		right = _right;
		yLimit = maxY;
		float yRange = maxY - minY;
		// The start is chosen only from the lower half of the range. For example, minY 0 and maxY
		// 800 give a start between 0 and 400.
		yPos = (float) (minY + Math.random() * (yRange / 2));
	}

	@Override
	public void update(float delta) {
		yPos += LINE_SPEED * delta;
		timeAlive += delta;
		// The line dies at whichever comes first: 5 s of life or passing yLimit. At 130 per
		// second, moving 400 takes about 3.1 s.
		if (timeAlive >= timeToLive || yPos > yLimit) {
			die();
		} else {
			invertedLifeRatio = 1 - (timeAlive / timeToLive);
			// Thickness falls linearly from 20 to 0, so the line thins as it fades.
			currentThickness = MAX_WIDTH * invertedLifeRatio;
		}
	}

	/**
	 * Two quads share the centre edge. Each fades from the inner colour to fully transparent, one
	 * below the line and one above it.
	 */
	@Override
	public void addDrawingGeometry(VBO vbo) {
		// Add vertices for bottom gradient
		((ColouredTrianglesVBO) vbo).addQuad(left, yPos, innerColour, left, yPos
				- currentThickness, outerColour, right, yPos, innerColour,
				right, yPos - currentThickness, outerColour);
		// Add vertices for top gradient
		((ColouredTrianglesVBO) vbo).addQuad(left, yPos, innerColour, left, yPos
				+ currentThickness, outerColour, right, yPos, innerColour,
				right, yPos + currentThickness, outerColour);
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
		return ColouredTrianglesVBO.VERTEX_FLOATS_PER_QUAD * 2;
	}

	@Override
	public int countIndices() {
		return ColouredTrianglesVBO.INDEX_SHORTS_PER_QUAD * 2;
	}
}
