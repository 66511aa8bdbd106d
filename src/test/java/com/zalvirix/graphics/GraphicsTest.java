package com.zalvirix.graphics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.zalvirix.graphics.vbo.LineSegmentsVBO;
import com.zalvirix.util.Vector2D;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GraphicsTest {

	/**
	 * Ship trails sized as Grunt counts them, (n + 1) vertices and 2n indices a trail: one of two
	 * points, then one with none yet, which adds only its position and no segment.
	 */
	@Test
	public void anEmptyShipTrailAddsNoSegment() {
		LineSegmentsVBO trails = new LineSegmentsVBO();
		trails.initialiseArrays(3 * 6 + 6, 2 * 2);
		ArrayList<Vector2D> points = new ArrayList<Vector2D>();
		points.add(new Vector2D(0, 0));
		points.add(new Vector2D(10, 0));
		Colour green = new Colour(Colour.ColourName.ZALVIRIX_GREEN);
		trails.addShipTrail(points, new Vector2D(20, 0), green);
		trails.addShipTrail(new ArrayList<Vector2D>(), new Vector2D(50, 50), green);

		assertArrayEquals(new short[] { 0, 1, 1, 2 }, trails.indices);
		assertEquals(4, trails.indexValueCount);
		assertEquals(4, trails.vertexCount);
	}
}
