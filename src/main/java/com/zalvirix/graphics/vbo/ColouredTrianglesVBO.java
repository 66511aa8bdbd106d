/*
 * Builds interleaved position-and-colour vertex data and triangle index lists for 2D shapes,
 * appending into the vertices and indices arrays and counters inherited from IndexedVBO. Each
 * vertex is written as six floats, x, y, R, G, B, A. Every add method except addCustomArray writes
 * its vertices at vertexFloatValueCount, then writes triangle indices offset from the current
 * vertexCount, and only then advances vertexCount, so shapes stack one after another in one
 * buffer. These counters are the shared state: vertexCount has to keep matching the number of
 * vertices written, or later shapes index the wrong vertices. Nothing checks capacity, so the
 * arrays must already be large enough for everything added, while addCustomArray swaps in whole
 * caller arrays instead of appending.
 */
package com.zalvirix.graphics.vbo;

import android.graphics.RectF;

import com.zalvirix.graphics.Colour;
import com.zalvirix.util.Vector2D;

/**
 * Indices are shorts built from vertexCount plus a small offset, so the highest vertex number used
 * has to stay within the short range.
 */
public class ColouredTrianglesVBO extends IndexedVBO {

	/**
	 * Stride from one vertex to the next in the interleaved array; COLOUR_DATA_OFFSET gives where
	 * colour starts inside that stride.
	 */
	public static int BYTES_PER_VERTEX = 24; // 4 bytes in a float, 6 - x, y, R, G, B, A 

	/**
	 * The 8 bytes skipped are the two position floats, x and y, that come before R, G, B, A.
	 */
	public static int COLOUR_DATA_OFFSET = 8; // 8 bytes along in each vertice's position is the colour data
	public static int SHORTS_PER_TRIANGLE_INDEX = 3;

	/**
	 * Four vertices of six floats, the amount each addQuad overload writes; its six index shorts
	 * are two triangles sharing the edge between the second and third vertex.
	 */
	public static int VERTEX_FLOATS_PER_QUAD = 24;
	public static int INDEX_SHORTS_PER_QUAD = 6;
	
	/**
	 * Three vertices of six floats, as written by addTriangle and addEquilateralTriangle.
	 */
	public static int VERTEX_FLOATS_PER_TRIANGLE = 18;
	public static int INDEX_SHORTS_PER_TRIANGLE = 3;
	
	public static int VERTEX_FLOATS_PER_RGBA_POS = 6;
	
	/**
	 * Matches addDoubleSymetricallyGradientedLine exactly: eight triangles, two for each of the
	 * four bands.
	 */
	public static int VERTEX_FLOATS_PER_2xGRADIENT_LINE = 60; // 10 vertices of 6 floats
	public static int INDEX_SHORTS_PER_2xGRADIENT_LINE = 3*8;
	
	/**
	 * Per-segment amounts for addGradientedRegularPolygon: one inner and one outer vertex (12
	 * floats) and the two triangles (6 shorts) joining that pair to its neighbour, counting the
	 * closing pair for the last segment.
	 */
	public static int VERTEX_FLOATS_PER_UNFILLED_CIRCLE_SEGMENT = 12;
	public static int INDEX_SHORTS_PER_UNFILLED_CIRCLE_SEGMENT = 6;

	/**
	 * Per-segment amounts for add2xGradientedRegularPolygon: inner, middle and outer vertices (18
	 * floats) and four triangles (12 shorts), two per band.
	 */
	public static int VERTEX_FLOATS_PER_2xGRADIENT_CIRCLE_SEGMENT = 18;
	public static int INDEX_SHORTS_PER_2xGRADIENT_CIRCLE_SEGMENT = 12;
	
	/**
	 * Nine vertices in a 3 by 3 grid and eight triangles, the amounts addChevron appends.
	 */
	public static int VERTEX_FLOATS_PER_CHEVRON = 54;
	public static int INDEX_SHORTS_PER_CHEVRON = 24;

	/**
	 * Sets the inherited size fields: each vertex value is a float, each index value a short, and
	 * a vertex holds FLOATS_PER_RGBA_POS_VERTEX values.
	 */
	public ColouredTrianglesVBO() {
		super();
		bytesPerVertexValue = ColouredTrianglesVBO.BYTES_PER_FLOAT;
		bytesPerIndexValue = ColouredTrianglesVBO.BYTES_PER_SHORT;
		valuesPerVertex = FLOATS_PER_RGBA_POS_VERTEX;
	}

	/**
	 * Writes an axis-aligned rectangle around centre in one colour. Corners go in the order
	 * (+x,-y), (-x,-y), (+x,+y), (-x,+y) relative to centre, so vertices 1 and 2 are opposite
	 * corners and triangles 0-1-2 and 1-2-3 meet along that diagonal. Example: centre (10, 20),
	 * width 4, height 2 gives (12,19), (8,19), (12,21), (8,21).
	 */
	public void addQuad(Vector2D centre, float width, float height, Colour c) {
		vertices[vertexFloatValueCount++] = (centre.x + width / 2);
		vertices[vertexFloatValueCount++] = (centre.y - height / 2);
		vertices[vertexFloatValueCount++] = c.R;
		vertices[vertexFloatValueCount++] = c.G;
		vertices[vertexFloatValueCount++] = c.B;
		vertices[vertexFloatValueCount++] = c.A;
		vertices[vertexFloatValueCount++] = (centre.x - width / 2);
		vertices[vertexFloatValueCount++] = (centre.y - height / 2);
		vertices[vertexFloatValueCount++] = c.R;
		vertices[vertexFloatValueCount++] = c.G;
		vertices[vertexFloatValueCount++] = c.B;
		vertices[vertexFloatValueCount++] = c.A;
		vertices[vertexFloatValueCount++] = (centre.x + width / 2);
		vertices[vertexFloatValueCount++] = (centre.y + height / 2);
		vertices[vertexFloatValueCount++] = c.R;
		vertices[vertexFloatValueCount++] = c.G;
		vertices[vertexFloatValueCount++] = c.B;
		vertices[vertexFloatValueCount++] = c.A;
		vertices[vertexFloatValueCount++] = (centre.x - width / 2);
		vertices[vertexFloatValueCount++] = (centre.y + height / 2);
		vertices[vertexFloatValueCount++] = c.R;
		vertices[vertexFloatValueCount++] = c.G;
		vertices[vertexFloatValueCount++] = c.B;
		vertices[vertexFloatValueCount++] = c.A;
		
		// Indices are taken before vertexCount advances, so they point at the four vertices just
		// written; the first needs no cast because vertexCount is already a short.
		indices[indexValueCount++] = vertexCount;
		indices[indexValueCount++] = (short)(vertexCount+1);
		indices[indexValueCount++] = (short)(vertexCount+2);
		indices[indexValueCount++] = (short)(vertexCount+1);
		indices[indexValueCount++] = (short)(vertexCount+2);
		indices[indexValueCount++] = (short)(vertexCount+3);
		
		// Moves the base past this quad so the next shape's indices start at the following vertex.
		vertexCount += 4;
	}
	
	/**
	 * Each corner gets its own position and colour. Because the triangles are 1-2-3 and 2-3-4,
	 * corners 2 and 3 must be diagonally opposite, a zigzag order; going round the edge 1-2-3-4
	 * would make the triangles overlap and leave part of the shape uncovered.
	 */
	public void addQuad(float x1, float y1, Colour c1,
						float x2, float y2, Colour c2,
						float x3, float y3, Colour c3,
						float x4, float y4, Colour c4) {
		vertices[vertexFloatValueCount++] = x1;
		vertices[vertexFloatValueCount++] = y1;
		vertices[vertexFloatValueCount++] = c1.R;
		vertices[vertexFloatValueCount++] = c1.G;
		vertices[vertexFloatValueCount++] = c1.B;
		vertices[vertexFloatValueCount++] = c1.A;
		vertices[vertexFloatValueCount++] = x2;
		vertices[vertexFloatValueCount++] = y2;
		vertices[vertexFloatValueCount++] = c2.R;
		vertices[vertexFloatValueCount++] = c2.G;
		vertices[vertexFloatValueCount++] = c2.B;
		vertices[vertexFloatValueCount++] = c2.A;
		vertices[vertexFloatValueCount++] = x3;
		vertices[vertexFloatValueCount++] = y3;
		vertices[vertexFloatValueCount++] = c3.R;
		vertices[vertexFloatValueCount++] = c3.G;
		vertices[vertexFloatValueCount++] = c3.B;
		vertices[vertexFloatValueCount++] = c3.A;
		vertices[vertexFloatValueCount++] = x4;
		vertices[vertexFloatValueCount++] = y4;
		vertices[vertexFloatValueCount++] = c4.R;
		vertices[vertexFloatValueCount++] = c4.G;
		vertices[vertexFloatValueCount++] = c4.B;
		vertices[vertexFloatValueCount++] = c4.A;
		
		indices[indexValueCount++] = vertexCount;
		indices[indexValueCount++] = (short)(vertexCount+1);
		indices[indexValueCount++] = (short)(vertexCount+2);
		indices[indexValueCount++] = (short)(vertexCount+1);
		indices[indexValueCount++] = (short)(vertexCount+2);
		indices[indexValueCount++] = (short)(vertexCount+3);
		
		vertexCount += 4;
	}
	
	/**
	 * Corners go left-top, left-bottom, right-top, right-bottom, so the shared diagonal runs from
	 * left-bottom to right-top. Example: left 0, top 0, right 5, bottom 3 gives (0,0), (0,3),
	 * (5,0), (5,3).
	 */
	public void addQuad(RectF bounds, Colour c) {
		vertices[vertexFloatValueCount++] = bounds.left;
		vertices[vertexFloatValueCount++] = bounds.top;
		vertices[vertexFloatValueCount++] = c.R;
		vertices[vertexFloatValueCount++] = c.G;
		vertices[vertexFloatValueCount++] = c.B;
		vertices[vertexFloatValueCount++] = c.A;
		vertices[vertexFloatValueCount++] = bounds.left;
		vertices[vertexFloatValueCount++] = bounds.bottom;
		vertices[vertexFloatValueCount++] = c.R;
		vertices[vertexFloatValueCount++] = c.G;
		vertices[vertexFloatValueCount++] = c.B;
		vertices[vertexFloatValueCount++] = c.A;
		vertices[vertexFloatValueCount++] = bounds.right;
		vertices[vertexFloatValueCount++] = bounds.top;
		vertices[vertexFloatValueCount++] = c.R;
		vertices[vertexFloatValueCount++] = c.G;
		vertices[vertexFloatValueCount++] = c.B;
		vertices[vertexFloatValueCount++] = c.A;
		vertices[vertexFloatValueCount++] = bounds.right;
		vertices[vertexFloatValueCount++] = bounds.bottom;
		vertices[vertexFloatValueCount++] = c.R;
		vertices[vertexFloatValueCount++] = c.G;
		vertices[vertexFloatValueCount++] = c.B;
		vertices[vertexFloatValueCount++] = c.A;
		
		indices[indexValueCount++] = vertexCount;
		indices[indexValueCount++] = (short)(vertexCount+1);
		indices[indexValueCount++] = (short)(vertexCount+2);
		indices[indexValueCount++] = (short)(vertexCount+1);
		indices[indexValueCount++] = (short)(vertexCount+2);
		indices[indexValueCount++] = (short)(vertexCount+3);
		
		vertexCount += 4;
	}

	/**
	 * Places three vertices at 120-degree steps on a circle of the given radius, with sin for x
	 * and cos for y, so the first vertex lies along +y from centre. Example: centre (0,0), radius
	 * 2 gives (0,2), then about (1.73,-1), then about (-1.73,-1).
	 */
	public void addEquilateralTriangle(Vector2D centre, float radius, Colour c) {
		float theta = 0.0f;
		float delta = (float) (Math.PI * 2)/3;

		for(int i=0;i<3;i++) {
			vertices[vertexFloatValueCount++] = (float)(centre.x + radius*Math.sin(theta));
			vertices[vertexFloatValueCount++] = (float)(centre.y + radius*Math.cos(theta));
			vertices[vertexFloatValueCount++] = c.R;
			vertices[vertexFloatValueCount++] = c.G;
			vertices[vertexFloatValueCount++] = c.B;
			vertices[vertexFloatValueCount++] = c.A;
			theta += delta;			
		}
		
		indices[indexValueCount++] = vertexCount;
		indices[indexValueCount++] = (short)(vertexCount+1);
		indices[indexValueCount++] = (short)(vertexCount+2);
		
		vertexCount += 3;
	}

	/**
	 * Builds a ring between innerRadius and outerRadius from noOfSegments pairs of vertices, each
	 * an inner vertex in innerColour followed by an outer one in outerColour at the same angle.
	 * The ring is closed by indices back to the first pair rather than a repeated vertex, so it
	 * appends 2·noOfSegments vertices and 6·noOfSegments indices; with noOfSegments 0 the loop
	 * does not run and nothing is added.
	 */
	public void addGradientedRegularPolygon(float centreX, float centreY, float innerRadius, float outerRadius, int noOfSegments, Colour innerColour, Colour outerColour) {
		float theta = 0.0f;
		float delta = (float) ((Math.PI * 2)/noOfSegments);
		
		// The first pair's indices are kept because the closing triangles of the last segment
		// point back to them.
		short pointZero = vertexCount;
		short pointOne = (short)(vertexCount+1);
		
		for(int i=0;i<noOfSegments;i++) {
			vertices[vertexFloatValueCount++] = (float)(centreX + innerRadius*Math.sin(theta));
			vertices[vertexFloatValueCount++] = (float)(centreY + innerRadius*Math.cos(theta));
			vertices[vertexFloatValueCount++] = innerColour.R;
			vertices[vertexFloatValueCount++] = innerColour.G;
			vertices[vertexFloatValueCount++] = innerColour.B;
			vertices[vertexFloatValueCount++] = innerColour.A;
			vertices[vertexFloatValueCount++] = (float)(centreX + outerRadius*Math.sin(theta));
			vertices[vertexFloatValueCount++] = (float)(centreY + outerRadius*Math.cos(theta));
			vertices[vertexFloatValueCount++] = outerColour.R;
			vertices[vertexFloatValueCount++] = outerColour.G;
			vertices[vertexFloatValueCount++] = outerColour.B;
			vertices[vertexFloatValueCount++] = outerColour.A;			
			theta += delta;
			
			// A band needs a previous pair, so the first segment writes no triangles; later ones
			// join the previous pair (vertexCount-2, vertexCount-1) to the pair just written.
			if(i!=0) {			
				indices[indexValueCount++] = (short)(vertexCount-2);
				indices[indexValueCount++] = (short)(vertexCount-1);
				indices[indexValueCount++] = vertexCount;
				indices[indexValueCount++] = (short)(vertexCount-1);
				indices[indexValueCount++] = vertexCount;
				indices[indexValueCount++] = (short)(vertexCount+1);
			}
			
			// The last segment also joins itself to the first pair. Example: noOfSegments 4 from
			// vertexCount 10 uses vertices 10 to 17; the final iteration, at vertexCount 16,
			// writes 14-15-16 and 15-16-17, then the closing 16-17-10 and 17-10-11, and
			// vertexCount ends at 18.
			if(i==(noOfSegments-1)) {
				indices[indexValueCount++] = vertexCount;
				indices[indexValueCount++] = (short)(vertexCount+1);
				indices[indexValueCount++] = pointZero;
				indices[indexValueCount++] = (short)(vertexCount+1);
				indices[indexValueCount++] = pointZero;
				indices[indexValueCount++] = pointOne;
			}
			
			// Advances past the pair just written so vertexCount points at the next pair's inner
			// vertex.
			vertexCount+=2;			
		}		
	}
	
	/**
	 * Same ring scheme as addGradientedRegularPolygon but with three vertices per angle, inner,
	 * middle and outer, giving two concentric bands that share the middle vertices at
	 * middleRadius. Each angle adds 3 vertices and, counting the closing step, 12 indices.
	 */
	public void add2xGradientedRegularPolygon(float centreX, float centreY, float innerRadius, float middleRadius, float outerRadius, int noOfSegments, Colour innerColour, Colour middleColour, Colour outerColour) {
		float theta = 0.0f;
		float delta = (float) ((Math.PI * 2) / noOfSegments);
		
		final short pointZero = vertexCount;
		final short pointOne = (short)(vertexCount+1);
		final short pointTwo = (short)(vertexCount+2);
		
		for(int i=0;i<noOfSegments;i++) {
			vertices[vertexFloatValueCount++] = (float)(centreX + innerRadius*Math.sin(theta));
			vertices[vertexFloatValueCount++] = (float)(centreY + innerRadius*Math.cos(theta));
			vertices[vertexFloatValueCount++] = innerColour.R;
			vertices[vertexFloatValueCount++] = innerColour.G;
			vertices[vertexFloatValueCount++] = innerColour.B;
			vertices[vertexFloatValueCount++] = innerColour.A;
			
			vertices[vertexFloatValueCount++] = (float)(centreX + middleRadius*Math.sin(theta));
			vertices[vertexFloatValueCount++] = (float)(centreY + middleRadius*Math.cos(theta));
			vertices[vertexFloatValueCount++] = middleColour.R;
			vertices[vertexFloatValueCount++] = middleColour.G;
			vertices[vertexFloatValueCount++] = middleColour.B;
			vertices[vertexFloatValueCount++] = middleColour.A;
			
			vertices[vertexFloatValueCount++] = (float)(centreX + outerRadius*Math.sin(theta));
			vertices[vertexFloatValueCount++] = (float)(centreY + outerRadius*Math.cos(theta));
			vertices[vertexFloatValueCount++] = outerColour.R;
			vertices[vertexFloatValueCount++] = outerColour.G;
			vertices[vertexFloatValueCount++] = outerColour.B;
			vertices[vertexFloatValueCount++] = outerColour.A;
			theta += delta;
			
			// Offsets -3, -2 and -1 are the previous angle's inner, middle and outer vertices; the
			// first two triangles fill the inner band and the next two the outer band.
			if(i!=0) {			
				indices[indexValueCount++] = (short)(vertexCount-3);
				indices[indexValueCount++] = (short)(vertexCount-2);
				indices[indexValueCount++] = vertexCount;
				indices[indexValueCount++] = (short)(vertexCount-2);
				indices[indexValueCount++] = vertexCount;
				indices[indexValueCount++] = (short)(vertexCount+1);
				
				indices[indexValueCount++] = (short)(vertexCount-2);
				indices[indexValueCount++] = (short)(vertexCount-1);
				indices[indexValueCount++] = (short)(vertexCount+1);
				indices[indexValueCount++] = (short)(vertexCount-1);
				indices[indexValueCount++] = (short)(vertexCount+1);
				indices[indexValueCount++] = (short)(vertexCount+2);
			}
			
			// Closes both bands against pointZero, pointOne and pointTwo, the first angle's three
			// vertices.
			if(i==(noOfSegments-1)) {
				indices[indexValueCount++] = vertexCount;
				indices[indexValueCount++] = (short)(vertexCount+1);
				indices[indexValueCount++] = pointZero;
				indices[indexValueCount++] = (short)(vertexCount+1);
				indices[indexValueCount++] = pointZero;
				indices[indexValueCount++] = pointOne;
				
				indices[indexValueCount++] = (short)(vertexCount+1);
				indices[indexValueCount++] = (short)(vertexCount+2);
				indices[indexValueCount++] = pointOne;
				indices[indexValueCount++] = (short)(vertexCount+2);
				indices[indexValueCount++] = pointOne;
				indices[indexValueCount++] = pointTwo;
			}
			
			vertexCount+=3;			
		}		
	}
	
	/**
	 * Builds a triangle fan: one centre vertex then noOfSegments rim vertices, all in innerColour,
	 * giving noOfSegments + 1 vertices and 3·noOfSegments indices.
	 */
	public void addFilledRegularPolygon(float centreX, float centreY, float radius, int noOfSegments, Colour innerColour) {
		float theta = 0.0f;
		float delta = (float) ((Math.PI * 2) / noOfSegments);
		
		// The centre vertex is written before the loop without advancing vertexCount, so inside
		// the loop vertexCount lags one behind the rim vertex being written.
		final short centrePoint = vertexCount;
		final short firstPoint = (short)(vertexCount+1);
		
		vertices[vertexFloatValueCount++] = centreX;
		vertices[vertexFloatValueCount++] = centreY;
		vertices[vertexFloatValueCount++] = innerColour.R;
		vertices[vertexFloatValueCount++] = innerColour.G;
		vertices[vertexFloatValueCount++] = innerColour.B;
		vertices[vertexFloatValueCount++] = innerColour.A;
		
		for(int i=0;i<noOfSegments;i++) {
			vertices[vertexFloatValueCount++] = (float)(centreX + radius*Math.sin(theta));
			vertices[vertexFloatValueCount++] = (float)(centreY + radius*Math.cos(theta));
			vertices[vertexFloatValueCount++] = innerColour.R;
			vertices[vertexFloatValueCount++] = innerColour.G;
			vertices[vertexFloatValueCount++] = innerColour.B;
			vertices[vertexFloatValueCount++] = innerColour.A;
			theta += delta;			
			
			// Because of that lag, vertexCount and vertexCount+1 are the previous and current rim
			// vertices. Example: noOfSegments 3 from 0 gives centre 0 and rim 1, 2, 3; iteration 1
			// writes 0-1-2 and iteration 2 writes 0-2-3.
			if(i!=0) {			
				indices[indexValueCount++] = centrePoint;
				indices[indexValueCount++] = vertexCount;
				indices[indexValueCount++] = (short)(vertexCount+1);				
			}
			
			vertexCount++;			
		}		

		// After the loop vertexCount is the last rim vertex, so this triangle closes the fan
		// against the first rim vertex; in the example it is 0-1-3.
		indices[indexValueCount++] = centrePoint;
		indices[indexValueCount++] = firstPoint;
		indices[indexValueCount++] = vertexCount;

		// Accounts for the centre vertex, bringing vertexCount to the centre index plus
		// noOfSegments + 1, which is 4 in the example.
		vertexCount++;
	}
	
	/**
	 * Same fan and index layout as the one-colour overload, except the centre vertex takes
	 * innerColour and every rim vertex outerColour, so the colour differs between centre and edge.
	 */
	public void addFilledRegularPolygon(float centreX, float centreY, float radius, int noOfSegments, Colour innerColour, Colour outerColour) {
		float theta = 0.0f;
		float delta = (float) ((Math.PI * 2) / noOfSegments);
		
		final short centrePoint = vertexCount;
		final short firstPoint = (short)(vertexCount+1);
		
		vertices[vertexFloatValueCount++] = centreX;
		vertices[vertexFloatValueCount++] = centreY;
		vertices[vertexFloatValueCount++] = innerColour.R;
		vertices[vertexFloatValueCount++] = innerColour.G;
		vertices[vertexFloatValueCount++] = innerColour.B;
		vertices[vertexFloatValueCount++] = innerColour.A;
		
		for(int i=0;i<noOfSegments;i++) {
			vertices[vertexFloatValueCount++] = (float)(centreX + radius*Math.sin(theta));
			vertices[vertexFloatValueCount++] = (float)(centreY + radius*Math.cos(theta));
			vertices[vertexFloatValueCount++] = outerColour.R;
			vertices[vertexFloatValueCount++] = outerColour.G;
			vertices[vertexFloatValueCount++] = outerColour.B;
			vertices[vertexFloatValueCount++] = outerColour.A;
			theta += delta;			
			
			if(i!=0) {			
				indices[indexValueCount++] = centrePoint;
				indices[indexValueCount++] = vertexCount;
				indices[indexValueCount++] = (short)(vertexCount+1);				
			}
			
			vertexCount++;			
		}		

		indices[indexValueCount++] = centrePoint;
		indices[indexValueCount++] = firstPoint;
		indices[indexValueCount++] = vertexCount;

		vertexCount++;
	}
	
	/**
	 * One triangle with its vertices in argument order, so the caller sets its winding.
	 */
	public void addTriangle(float x1, float y1, float x2, float y2, float x3, float y3, Colour c) {
		vertices[vertexFloatValueCount++] = x1;
		vertices[vertexFloatValueCount++] = y1;
		vertices[vertexFloatValueCount++] = c.R;
		vertices[vertexFloatValueCount++] = c.G;
		vertices[vertexFloatValueCount++] = c.B;
		vertices[vertexFloatValueCount++] = c.A;
		vertices[vertexFloatValueCount++] = x2;
		vertices[vertexFloatValueCount++] = y2;
		vertices[vertexFloatValueCount++] = c.R;
		vertices[vertexFloatValueCount++] = c.G;
		vertices[vertexFloatValueCount++] = c.B;
		vertices[vertexFloatValueCount++] = c.A;
		vertices[vertexFloatValueCount++] = x3;
		vertices[vertexFloatValueCount++] = y3;
		vertices[vertexFloatValueCount++] = c.R;
		vertices[vertexFloatValueCount++] = c.G;
		vertices[vertexFloatValueCount++] = c.B;
		vertices[vertexFloatValueCount++] = c.A;
			
		indices[indexValueCount++] = vertexCount;
		indices[indexValueCount++] = (short)(vertexCount+1);
		indices[indexValueCount++] = (short)(vertexCount+2);
		
		vertexCount += 3;
	}
	
	/**
	 * Replaces the buffer contents rather than appending: the vertices and indices fields are set
	 * to the caller's arrays and the counts to their full lengths. vertexCount is the float count
	 * divided by FLOATS_PER_RGBA_POS_VERTEX, and integer division drops any partial vertex. Since
	 * the counts then equal the array lengths, an add call made afterwards would write past the
	 * end and throw ArrayIndexOutOfBoundsException.
	 */
	public void addCustomArray(float[] vertexPoints, short[] indexPoints) {
		vertices = vertexPoints;
		vertexFloatValueCount = vertexPoints.length;
		indices = indexPoints;
		indexValueCount = indexPoints.length;
		
		vertexCount = (short) (vertexFloatValueCount/FLOATS_PER_RGBA_POS_VERTEX);
	}

	/**
	 * Builds a line from six vertices: start and end down the middle in innerLineColour, then a
	 * start/end pair offset to one side along the perpendicular and a pair offset to the other,
	 * both in outerLineColour. The offsets come from Vector2D.scaledToLength with thicknessAtStart
	 * and thicknessAtEnd, so the two ends can differ in width while both sides stay
	 * mirror-matched.
	 */
	public void addSymetricallyGradientedLine(Vector2D lineStartPos, Vector2D lineEndPos, Colour innerLineColour, Colour outerLineColour, float thicknessAtStart, float thicknessAtEnd) {	
		// Computed once and reused for all four edge vertices.
		Vector2D targetVectorPerpendicular = Vector2D.minus(lineStartPos, lineEndPos).getPerpendicular();
		
		vertices[vertexFloatValueCount++] = lineStartPos.x;
		vertices[vertexFloatValueCount++] = lineStartPos.y;
		vertices[vertexFloatValueCount++] = innerLineColour.R;
		vertices[vertexFloatValueCount++] = innerLineColour.G;
		vertices[vertexFloatValueCount++] = innerLineColour.B;
		vertices[vertexFloatValueCount++] = innerLineColour.A;
		vertices[vertexFloatValueCount++] = lineEndPos.x;
		vertices[vertexFloatValueCount++] = lineEndPos.y;
		vertices[vertexFloatValueCount++] = innerLineColour.R;
		vertices[vertexFloatValueCount++] = innerLineColour.G;
		vertices[vertexFloatValueCount++] = innerLineColour.B;
		vertices[vertexFloatValueCount++] = innerLineColour.A;
		
		vertices[vertexFloatValueCount++] = (lineStartPos.x-Vector2D.scaledToLength(targetVectorPerpendicular, thicknessAtStart).x);
		vertices[vertexFloatValueCount++] = (lineStartPos.y-Vector2D.scaledToLength(targetVectorPerpendicular, thicknessAtStart).y);
		vertices[vertexFloatValueCount++] = outerLineColour.R;
		vertices[vertexFloatValueCount++] = outerLineColour.G;
		vertices[vertexFloatValueCount++] = outerLineColour.B;
		vertices[vertexFloatValueCount++] = outerLineColour.A;
		vertices[vertexFloatValueCount++] = (lineEndPos.x-Vector2D.scaledToLength(targetVectorPerpendicular, thicknessAtEnd).x);
		vertices[vertexFloatValueCount++] = (lineEndPos.y-Vector2D.scaledToLength(targetVectorPerpendicular, thicknessAtEnd).y);
		vertices[vertexFloatValueCount++] = outerLineColour.R;
		vertices[vertexFloatValueCount++] = outerLineColour.G;
		vertices[vertexFloatValueCount++] = outerLineColour.B;
		vertices[vertexFloatValueCount++] = outerLineColour.A;
		
		vertices[vertexFloatValueCount++] = (lineStartPos.x+Vector2D.scaledToLength(targetVectorPerpendicular, thicknessAtStart).x);
		vertices[vertexFloatValueCount++] = (lineStartPos.y+Vector2D.scaledToLength(targetVectorPerpendicular, thicknessAtStart).y);
		vertices[vertexFloatValueCount++] = outerLineColour.R;
		vertices[vertexFloatValueCount++] = outerLineColour.G;
		vertices[vertexFloatValueCount++] = outerLineColour.B;
		vertices[vertexFloatValueCount++] = outerLineColour.A;
		vertices[vertexFloatValueCount++] = (lineEndPos.x+Vector2D.scaledToLength(targetVectorPerpendicular, thicknessAtEnd).x);
		vertices[vertexFloatValueCount++] = (lineEndPos.y+Vector2D.scaledToLength(targetVectorPerpendicular, thicknessAtEnd).y);
		vertices[vertexFloatValueCount++] = outerLineColour.R;
		vertices[vertexFloatValueCount++] = outerLineColour.G;
		vertices[vertexFloatValueCount++] = outerLineColour.B;
		vertices[vertexFloatValueCount++] = outerLineColour.A;
				
		// Vertices are 0 start, 1 end, 2 and 3 on the minus side, 4 and 5 on the plus side;
		// triangles 0-1-2 and 1-2-3 fill one half and 0-1-4 and 1-4-5 the other.
		indices[indexValueCount++] = vertexCount;
		indices[indexValueCount++] = (short)(vertexCount+1);
		indices[indexValueCount++] = (short)(vertexCount+2);		
		
		indices[indexValueCount++] = (short)(vertexCount+1);
		indices[indexValueCount++] = (short)(vertexCount+2);
		indices[indexValueCount++] = (short)(vertexCount+3);
		
		indices[indexValueCount++] = vertexCount;
		indices[indexValueCount++] = (short)(vertexCount+1);
		indices[indexValueCount++] = (short)(vertexCount+4);		
		
		indices[indexValueCount++] = (short)(vertexCount+1);
		indices[indexValueCount++] = (short)(vertexCount+4);
		indices[indexValueCount++] = (short)(vertexCount+5);		
		
		// Six vertices and twelve indices per line.
		vertexCount += 6;
	}
	
	/**
	 * Like addSymetricallyGradientedLine with one more band per side: a middle edge in
	 * outerLineColour at thickness times middleColourRatio and an outer edge in
	 * outermostLineColour at the full thickness. Example: thicknessAtStart 10 and
	 * middleColourRatio 0.4 pass lengths 4 and 10 to scaledToLength at the start point, on each
	 * side. A ratio between 0 and 1 keeps the middle edge inside the outer one.
	 */
	public void addDoubleSymetricallyGradientedLine(Vector2D lineStartPos, Vector2D lineEndPos, Colour innerLineColour, Colour outerLineColour, Colour outermostLineColour, float thicknessAtStart, float thicknessAtEnd, float middleColourRatio) {	
		Vector2D targetVectorPerpendicular = Vector2D.minus(lineStartPos, lineEndPos).getPerpendicular();
		
		vertices[vertexFloatValueCount++] = lineStartPos.x;
		vertices[vertexFloatValueCount++] = lineStartPos.y;
		vertices[vertexFloatValueCount++] = innerLineColour.R;
		vertices[vertexFloatValueCount++] = innerLineColour.G;
		vertices[vertexFloatValueCount++] = innerLineColour.B;
		vertices[vertexFloatValueCount++] = innerLineColour.A;
		vertices[vertexFloatValueCount++] = lineEndPos.x;
		vertices[vertexFloatValueCount++] = lineEndPos.y;
		vertices[vertexFloatValueCount++] = innerLineColour.R;
		vertices[vertexFloatValueCount++] = innerLineColour.G;
		vertices[vertexFloatValueCount++] = innerLineColour.B;
		vertices[vertexFloatValueCount++] = innerLineColour.A;
		
		vertices[vertexFloatValueCount++] = (lineStartPos.x-Vector2D.scaledToLength(targetVectorPerpendicular, thicknessAtStart*middleColourRatio).x);
		vertices[vertexFloatValueCount++] = (lineStartPos.y-Vector2D.scaledToLength(targetVectorPerpendicular, thicknessAtStart*middleColourRatio).y);
		vertices[vertexFloatValueCount++] = outerLineColour.R;
		vertices[vertexFloatValueCount++] = outerLineColour.G;
		vertices[vertexFloatValueCount++] = outerLineColour.B;
		vertices[vertexFloatValueCount++] = outerLineColour.A;
		vertices[vertexFloatValueCount++] = (lineEndPos.x-Vector2D.scaledToLength(targetVectorPerpendicular, thicknessAtEnd*middleColourRatio).x);
		vertices[vertexFloatValueCount++] = (lineEndPos.y-Vector2D.scaledToLength(targetVectorPerpendicular, thicknessAtEnd*middleColourRatio).y);
		vertices[vertexFloatValueCount++] = outerLineColour.R;
		vertices[vertexFloatValueCount++] = outerLineColour.G;
		vertices[vertexFloatValueCount++] = outerLineColour.B;
		vertices[vertexFloatValueCount++] = outerLineColour.A;
		
		vertices[vertexFloatValueCount++] = (lineStartPos.x-Vector2D.scaledToLength(targetVectorPerpendicular, thicknessAtStart).x);
		vertices[vertexFloatValueCount++] = (lineStartPos.y-Vector2D.scaledToLength(targetVectorPerpendicular, thicknessAtStart).y);
		vertices[vertexFloatValueCount++] = outermostLineColour.R;
		vertices[vertexFloatValueCount++] = outermostLineColour.G;
		vertices[vertexFloatValueCount++] = outermostLineColour.B;
		vertices[vertexFloatValueCount++] = outermostLineColour.A;
		vertices[vertexFloatValueCount++] = (lineEndPos.x-Vector2D.scaledToLength(targetVectorPerpendicular, thicknessAtEnd).x);
		vertices[vertexFloatValueCount++] = (lineEndPos.y-Vector2D.scaledToLength(targetVectorPerpendicular, thicknessAtEnd).y);
		vertices[vertexFloatValueCount++] = outermostLineColour.R;
		vertices[vertexFloatValueCount++] = outermostLineColour.G;
		vertices[vertexFloatValueCount++] = outermostLineColour.B;
		vertices[vertexFloatValueCount++] = outermostLineColour.A;
		
		vertices[vertexFloatValueCount++] = (lineStartPos.x+Vector2D.scaledToLength(targetVectorPerpendicular, thicknessAtStart*middleColourRatio).x);
		vertices[vertexFloatValueCount++] = (lineStartPos.y+Vector2D.scaledToLength(targetVectorPerpendicular, thicknessAtStart*middleColourRatio).y);
		vertices[vertexFloatValueCount++] = outerLineColour.R;
		vertices[vertexFloatValueCount++] = outerLineColour.G;
		vertices[vertexFloatValueCount++] = outerLineColour.B;
		vertices[vertexFloatValueCount++] = outerLineColour.A;
		vertices[vertexFloatValueCount++] = (lineEndPos.x+Vector2D.scaledToLength(targetVectorPerpendicular, thicknessAtEnd*middleColourRatio).x);
		vertices[vertexFloatValueCount++] = (lineEndPos.y+Vector2D.scaledToLength(targetVectorPerpendicular, thicknessAtEnd*middleColourRatio).y);
		vertices[vertexFloatValueCount++] = outerLineColour.R;
		vertices[vertexFloatValueCount++] = outerLineColour.G;
		vertices[vertexFloatValueCount++] = outerLineColour.B;
		vertices[vertexFloatValueCount++] = outerLineColour.A;
		
		vertices[vertexFloatValueCount++] = (lineStartPos.x+Vector2D.scaledToLength(targetVectorPerpendicular, thicknessAtStart).x);
		vertices[vertexFloatValueCount++] = (lineStartPos.y+Vector2D.scaledToLength(targetVectorPerpendicular, thicknessAtStart).y);
		vertices[vertexFloatValueCount++] = outermostLineColour.R;
		vertices[vertexFloatValueCount++] = outermostLineColour.G;
		vertices[vertexFloatValueCount++] = outermostLineColour.B;
		vertices[vertexFloatValueCount++] = outermostLineColour.A;
		vertices[vertexFloatValueCount++] = (lineEndPos.x+Vector2D.scaledToLength(targetVectorPerpendicular, thicknessAtEnd).x);
		vertices[vertexFloatValueCount++] = (lineEndPos.y+Vector2D.scaledToLength(targetVectorPerpendicular, thicknessAtEnd).y);
		vertices[vertexFloatValueCount++] = outermostLineColour.R;
		vertices[vertexFloatValueCount++] = outermostLineColour.G;
		vertices[vertexFloatValueCount++] = outermostLineColour.B;
		vertices[vertexFloatValueCount++] = outermostLineColour.A;
				
		// Vertex order is 0 start, 1 end, 2-3 middle minus side, 4-5 outer minus side, 6-7 middle
		// plus side, 8-9 outer plus side. Each band between consecutive pairs is two triangles, so
		// these four fill the minus side from the centre outwards.
		indices[indexValueCount++] = vertexCount;
		indices[indexValueCount++] = (short)(vertexCount+1);
		indices[indexValueCount++] = (short)(vertexCount+2);		
		
		indices[indexValueCount++] = (short)(vertexCount+1);
		indices[indexValueCount++] = (short)(vertexCount+2);
		indices[indexValueCount++] = (short)(vertexCount+3);
		
		indices[indexValueCount++] = (short)(vertexCount+2);
		indices[indexValueCount++] = (short)(vertexCount+3);
		indices[indexValueCount++] = (short)(vertexCount+4);		
		
		indices[indexValueCount++] = (short)(vertexCount+3);
		indices[indexValueCount++] = (short)(vertexCount+4);
		indices[indexValueCount++] = (short)(vertexCount+5);		
		
		// The plus side reuses the centre pair 0-1 and continues through 6-7 and 8-9 the same way.
		indices[indexValueCount++] = vertexCount;
		indices[indexValueCount++] = (short)(vertexCount+1);
		indices[indexValueCount++] = (short)(vertexCount+6);		
		
		indices[indexValueCount++] = (short)(vertexCount+1);
		indices[indexValueCount++] = (short)(vertexCount+6);
		indices[indexValueCount++] = (short)(vertexCount+7);		
		
		indices[indexValueCount++] = (short)(vertexCount+6);
		indices[indexValueCount++] = (short)(vertexCount+7);
		indices[indexValueCount++] = (short)(vertexCount+8);		
		
		indices[indexValueCount++] = (short)(vertexCount+7);
		indices[indexValueCount++] = (short)(vertexCount+8);
		indices[indexValueCount++] = (short)(vertexCount+9);		
		
		// Ten vertices and 24 indices, matching the 2xGRADIENT_LINE constants.
		vertexCount += 10;
	}
	
	/**
	 * Builds a V-shaped arrowhead as a 3 by 3 grid of vertices: a column at each wing tip and one
	 * at the point, each holding the tip plus two steps back along the reversed direction. angle
	 * is in degrees and is the turn applied to each wing relative to direction.
	 */
	public void addChevron(Vector2D pos, Vector2D direction, float angle, float width, float thickness, Colour headColour, Colour endColour) {			
		// Example: angle 60 and width 3 give height cos(60°)·3 = 1.5, so scaledToLength below gets
		// 2·1.5/3 = 1.0; Math.abs keeps that length positive when angle is past 90 degrees and the
		// cosine is negative.
		float height = (float) (Math.cos(angle*Math.PI/180)*width);
		direction.scaledToLength(Math.abs(2f*height/3)); // top of chevron is at 2/3 of the height
		Vector2D pointPos = Vector2D.plus(pos, direction);
		
		// The wing tips are pointPos plus a width/2 vector turned by -angle here and by +angle
		// below, so the wings open to opposite sides of direction.
		Vector2D leftWingVector = new Vector2D(direction);
		leftWingVector.scaledToLength(width/2f);
		leftWingVector.rotateByDegrees(-angle);
		Vector2D leftWing = Vector2D.plus(pointPos, leftWingVector);
		
		Vector2D rightWingVector = new Vector2D(direction);
		rightWingVector.scaledToLength(width/2f);
		rightWingVector.rotateByDegrees(angle);
		Vector2D rightWing = Vector2D.plus(pointPos, rightWingVector);
		
		// Turned by π radians, so each step goes against direction, away from the point; the grid
		// rows are the tips, one thickness behind and two thicknesses behind.
		Vector2D thicknessVector = new Vector2D(direction);
		thicknessVector.scaledToLength(thickness);
		thicknessVector.rotateByRadians((float) Math.PI);
			
		// first vertex at the left outer point
		vertices[vertexFloatValueCount++] = (leftWing.x);
		vertices[vertexFloatValueCount++] = (leftWing.y);
		vertices[vertexFloatValueCount++] = headColour.R;
		vertices[vertexFloatValueCount++] = headColour.G;
		vertices[vertexFloatValueCount++] = headColour.B;
		vertices[vertexFloatValueCount++] = headColour.A;
		// The row one thickness back keeps headColour, so colour changes only across the back
		// band, which ends in endColour.
		vertices[vertexFloatValueCount++] = leftWing.x+thicknessVector.x;
		vertices[vertexFloatValueCount++] = leftWing.y+thicknessVector.y;
		vertices[vertexFloatValueCount++] = headColour.R;
		vertices[vertexFloatValueCount++] = headColour.G;
		vertices[vertexFloatValueCount++] = headColour.B;
		vertices[vertexFloatValueCount++] = headColour.A;
		vertices[vertexFloatValueCount++] = leftWing.x+2*thicknessVector.x;
		vertices[vertexFloatValueCount++] = leftWing.y+2*thicknessVector.y;
		vertices[vertexFloatValueCount++] = endColour.R;
		vertices[vertexFloatValueCount++] = endColour.G;
		vertices[vertexFloatValueCount++] = endColour.B;
		vertices[vertexFloatValueCount++] = endColour.A;
		
		vertices[vertexFloatValueCount++] = pointPos.x;
		vertices[vertexFloatValueCount++] = pointPos.y;
		vertices[vertexFloatValueCount++] = headColour.R;
		vertices[vertexFloatValueCount++] = headColour.G;
		vertices[vertexFloatValueCount++] = headColour.B;
		vertices[vertexFloatValueCount++] = headColour.A;
		vertices[vertexFloatValueCount++] = pointPos.x+thicknessVector.x;
		vertices[vertexFloatValueCount++] = pointPos.y+thicknessVector.y;
		vertices[vertexFloatValueCount++] = headColour.R;
		vertices[vertexFloatValueCount++] = headColour.G;
		vertices[vertexFloatValueCount++] = headColour.B;
		vertices[vertexFloatValueCount++] = headColour.A;
		vertices[vertexFloatValueCount++] = pointPos.x+2*thicknessVector.x;
		vertices[vertexFloatValueCount++] = pointPos.y+2*thicknessVector.y;
		vertices[vertexFloatValueCount++] = endColour.R;
		vertices[vertexFloatValueCount++] = endColour.G;
		vertices[vertexFloatValueCount++] = endColour.B;
		vertices[vertexFloatValueCount++] = endColour.A;
		
		vertices[vertexFloatValueCount++] = rightWing.x;
		vertices[vertexFloatValueCount++] = rightWing.y;
		vertices[vertexFloatValueCount++] = headColour.R;
		vertices[vertexFloatValueCount++] = headColour.G;
		vertices[vertexFloatValueCount++] = headColour.B;
		vertices[vertexFloatValueCount++] = headColour.A;
		vertices[vertexFloatValueCount++] = rightWing.x+thicknessVector.x;
		vertices[vertexFloatValueCount++] = rightWing.y+thicknessVector.y;
		vertices[vertexFloatValueCount++] = headColour.R;
		vertices[vertexFloatValueCount++] = headColour.G;
		vertices[vertexFloatValueCount++] = headColour.B;
		vertices[vertexFloatValueCount++] = headColour.A;
		vertices[vertexFloatValueCount++] = rightWing.x+2*thicknessVector.x;
		vertices[vertexFloatValueCount++] = rightWing.y+2*thicknessVector.y;
		vertices[vertexFloatValueCount++] = endColour.R;
		vertices[vertexFloatValueCount++] = endColour.G;
		vertices[vertexFloatValueCount++] = endColour.B;
		vertices[vertexFloatValueCount++] = endColour.A;

		// Grid indices: left column 0-2, point column 3-5, right column 6-8, each listed front to
		// back. Every cell between neighbouring columns is two triangles, such as 0-1-3 and 3-4-1
		// for the front cell of the left wing.
		indices[indexValueCount++] = vertexCount;
		indices[indexValueCount++] = (short)(vertexCount+1);
		indices[indexValueCount++] = (short)(vertexCount+3);
		indices[indexValueCount++] = (short)(vertexCount+3);
		indices[indexValueCount++] = (short)(vertexCount+4);
		indices[indexValueCount++] = (short)(vertexCount+1);
		
		indices[indexValueCount++] = (short)(vertexCount+1);
		indices[indexValueCount++] = (short)(vertexCount+2);
		indices[indexValueCount++] = (short)(vertexCount+4);
		indices[indexValueCount++] = (short)(vertexCount+4);
		indices[indexValueCount++] = (short)(vertexCount+5);
		indices[indexValueCount++] = (short)(vertexCount+2);
		
		// The right wing's cells join the point column 3-5 to the right column 6-8 in the same
		// pattern.
		indices[indexValueCount++] = (short)(vertexCount+3);
		indices[indexValueCount++] = (short)(vertexCount+4);
		indices[indexValueCount++] = (short)(vertexCount+6);
		indices[indexValueCount++] = (short)(vertexCount+6);
		indices[indexValueCount++] = (short)(vertexCount+7);
		indices[indexValueCount++] = (short)(vertexCount+4);
		
		indices[indexValueCount++] = (short)(vertexCount+4);
		indices[indexValueCount++] = (short)(vertexCount+5);
		indices[indexValueCount++] = (short)(vertexCount+7);
		indices[indexValueCount++] = (short)(vertexCount+7);
		indices[indexValueCount++] = (short)(vertexCount+8);
		indices[indexValueCount++] = (short)(vertexCount+5);
		
		// Nine vertices and 24 indices, matching the CHEVRON constants.
		vertexCount += 9;
	}
		
}
