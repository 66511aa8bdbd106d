/*
 * Builds line-list geometry in which each vertex is two position floats followed by RGBA colour
 * floats, and each segment adds a pair of indices into the vertex array. The add methods append at
 * the vertexFloatValueCount, indexValueCount and vertexCount counters inherited from IndexedVBO,
 * so initialiseArrays must size the arrays first. Only addShipTrail checks the remaining room
 * before writing. addCustomArray instead swaps in ready-made arrays, and the filled arrays then go
 * through finalisePoints and genBuffer.
 */
package com.zalvirix.graphics.vbo;

import android.util.Log;

import com.zalvirix.graphics.Colour;
import com.zalvirix.util.Vector2D;

import java.util.ArrayList;

public class LineSegmentsVBO extends IndexedVBO {


    /////////////////////////////////////////////////////////////////////////////////
    ////////                        Statics                              ////////////
    /////////////////////////////////////////////////////////////////////////////////

    // 6 floats * 4 bytes = 24
    public static int BYTES_PER_VERTEX = 24;
    /**
     * Byte offset of the colour within a vertex, since two 4-byte position floats come before it.
     */
    public static int COLOUR_DATA_OFFSET = 8; // The XY values of the vertices
    public static int SHORTS_PER_LINE_INDEX = 2;

    // Each vertex is made up of 6 floats, but the last 4 are RGBA values
    public static int VERTEX_FLOAT_VALUES_PER_RGBA_POS = 6;
    /**
     * Two shorts per segment; addShipTrail uses this to check for enough index space.
     */
    public static int INDEX_SHORT_VALUES_PER_RGBA_LINE = 2;


    public LineSegmentsVBO() {
        this.bytesPerVertexValue = BYTES_PER_FLOAT;
        this.bytesPerIndexValue = BYTES_PER_SHORT;
        this.valuesPerVertex = FLOATS_PER_RGBA_POS_VERTEX;
    }


    public void addLine(Vector2D from, Vector2D to, Colour c) {

        // init the vertices:
        vertices[vertexFloatValueCount++] = from.x;
        vertices[vertexFloatValueCount++] = from.y;
        vertices[vertexFloatValueCount++] = c.R;
        vertices[vertexFloatValueCount++] = c.G;
        vertices[vertexFloatValueCount++] = c.B;
        vertices[vertexFloatValueCount++] = c.A;

        vertices[vertexFloatValueCount++] = to.x;
        vertices[vertexFloatValueCount++] = to.y;
        vertices[vertexFloatValueCount++] = c.R;
        vertices[vertexFloatValueCount++] = c.G;
        vertices[vertexFloatValueCount++] = c.B;
        vertices[vertexFloatValueCount++] = c.A;

        // vertexCount is the index the next vertex will get, so the two vertices just written are
        // vertexCount and vertexCount + 1.
        indices[indexValueCount++] = vertexCount;
        indices[indexValueCount++] = (short) (vertexCount + 1);

        vertexCount += 2;

    }


    public void addLine(float x1, float y1, float x2, float y2, Colour c) {

        // init the vertices:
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

        indices[indexValueCount++] = vertexCount;
        indices[indexValueCount++] = (short) (vertexCount + 1);

        vertexCount += 2;

    }

    public void addLine(float x1, float y1, Colour c1, float x2, float y2, Colour c2) {

        // init the vertices:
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

        indices[indexValueCount++] = vertexCount;
        indices[indexValueCount++] = (short) (vertexCount + 1);

        vertexCount += 2;

    }

    /**
     * Traces a closed outline of noOfSegments vertices spaced evenly on a circle, adding one
     * vertex and one index pair per segment.
     */
    public void addRegularPolygon(float centreX, float centreY, float radius, int noOfSegments, Colour c) {

        float theta = 0;
        // With noOfSegments at 0, delta is infinite, but the loop then never runs, so nothing is
        // added.
        float delta = (float) ((2 * Math.PI) / (noOfSegments));

        short startPoint = vertexCount;

        for (int i = 0; i < noOfSegments; i++) {

            // x uses sin and y uses cos, so the first vertex sits radius above the centre and
            // later ones move toward +x; e.g. 4 segments of radius 1 at the origin give about
            // (0,1), (1,0), (0,-1), (-1,0).
            vertices[vertexFloatValueCount++] = (float) (centreX + (radius * Math.sin(theta)));
            vertices[vertexFloatValueCount++] = (float) (centreY + (radius * Math.cos(theta)));
            vertices[vertexFloatValueCount++] = c.R;
            vertices[vertexFloatValueCount++] = c.G;
            vertices[vertexFloatValueCount++] = c.B;
            vertices[vertexFloatValueCount++] = c.A;

            theta += delta;

            indices[indexValueCount++] = vertexCount;
            // Each vertex links to the next one, except the last, which links back to startPoint
            // to close the loop; with 4 segments from vertex 0 the pairs are 0-1, 1-2, 2-3, 3-0,
            // and with 1 segment the vertex pairs with itself.
            if (i != noOfSegments - 1) {
                indices[indexValueCount++] = (short) (vertexCount + 1);
            }
            else {
                indices[indexValueCount++] = startPoint;
            }


            vertexCount++;

        }
    }


    /**
     * Adds the trail as connected line segments whose alpha rises from the oldest
     * point up to full opacity at the current position.
     * Nothing is added if the arrays have too little space left.
     *
     * @param trailPoints
     * @param pos
     * @param c
     */
    public void addShipTrail(ArrayList<Vector2D> trailPoints, Vector2D pos, Colour c) {

        // Reserves one vertex for each trail point plus one for pos; e.g. 3 points at 6 floats
        // each need 24 floats.
        if (vertexFloatValueCount + (VERTEX_FLOAT_VALUES_PER_RGBA_POS * (trailPoints.size() + 1)) > vertices.length) {
            Log.e("LineSegmentsVBO", "Underestimated required floats for ship trails: " + (vertexFloatValueCount) + ", " + (vertices.length));
            return;
        }
        // n points make n-1 joins between them plus one join to pos, hence 2n shorts; an empty
        // list needs none.
        if (indexValueCount + (INDEX_SHORT_VALUES_PER_RGBA_LINE * trailPoints.size()) > indices.length) {
            Log.e("LineSegmentsVBO", "Underestimated required shorts for ship trails: " + (indexValueCount) + ", " + (indices.length));
            return;
        }


        // Add the vertex points first:
        for (int i = 0; i < trailPoints.size(); i++) {
            vertices[vertexFloatValueCount++] = trailPoints.get(i).x;
            vertices[vertexFloatValueCount++] = trailPoints.get(i).y;
            vertices[vertexFloatValueCount++] = c.R;
            vertices[vertexFloatValueCount++] = c.G;
            vertices[vertexFloatValueCount++] = c.B;
            // Alpha is i / size, so the oldest point is fully transparent and alpha stays below 1
            // inside the loop; e.g. 4 points give 0, 0.25, 0.5, 0.75, and pos below gets 1.
            vertices[vertexFloatValueCount++] = ((float) i / (float) trailPoints.size());

            // The first point has no predecessor, and each later point is joined to the vertex
            // written just before it.
            if (i != 0) {
                indices[indexValueCount++] = (short) (vertexCount - 1);
                indices[indexValueCount++] = vertexCount;
            }

            vertexCount++;
        }

        // Now from the last of the vertex points, we draw a line to the pos
        vertices[vertexFloatValueCount++] = pos.x;
        vertices[vertexFloatValueCount++] = pos.y;
        vertices[vertexFloatValueCount++] = c.R;
        vertices[vertexFloatValueCount++] = c.G;
        vertices[vertexFloatValueCount++] = c.B;
        vertices[vertexFloatValueCount++] = 1f;

        // Joins the newest trail point to the current position; an empty trail has no point to
        // join, so pos stays a lone vertex.
        if (!trailPoints.isEmpty()) {
            indices[indexValueCount++] = (short) (vertexCount - 1);
            indices[indexValueCount++] = vertexCount;
        }
        vertexCount++;

    }

    public void addCustomArray(float[] vertexPoints, short[] indexPoints) {

        // The caller's arrays are used directly, not copied, and the counters are set to their
        // full lengths, so the arrays count as full.
        vertices = vertexPoints;
        vertexFloatValueCount = vertexPoints.length;
        indices = indexPoints;
        indexValueCount = indexPoints.length;

        // Integer division drops any leftover floats that do not make a whole vertex, and the cast
        // matches vertexCount's short type.
        vertexCount = (short)(vertexFloatValueCount / FLOATS_PER_RGBA_POS_VERTEX);

    }
}
