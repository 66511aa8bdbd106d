package com.zalvirix.graphics.vbo;

import com.zalvirix.graphics.textureManagement.TexCoordinates;
import com.zalvirix.util.Vector2D;

/**
 * Each vertex holds interleaved x, y, u, v floats, and each quad appends four vertices and six
 * indices. The arrays must first be sized with initialiseArrays, or an overflow throws
 * ArrayIndexOutOfBoundsException. Indices are shorts, so one buffer can address at most 32767
 * vertices.
 */
public class IndexedTexturedQuadVBO extends IndexedVBO {

    /////////////////////////////////////////////////////////////////////////////////
    ////////                        Statics                              ////////////
    /////////////////////////////////////////////////////////////////////////////////


    // 2 * 4 + 2 * 4 = 16
    public static int BYTES_PER_VERTICE = 16;
    /**
     * Texture coordinates start after the two position floats, 8 bytes into each 16-byte vertex.
     */
    public static int TEXTURE_DATA_OFFSET = FLOATS_PER_POS_VERTEX * BYTES_PER_FLOAT;

    // Each quad has a vertice for each corner
    public static int VERTEX_FLOAT_VALUES_PER_TEX_QUAD = 16;

    // Each quad is drawn as 2 triangles sharing two vertices
    public static int INDEX_SHORT_VALUES_PER_TEX_QUAD = 6;


    /////////////////////////////////////////////////////////////////////////////////
    ////////                        PUBLIC                               ////////////
    /////////////////////////////////////////////////////////////////////////////////


    public IndexedTexturedQuadVBO() {
        // Four floats per vertex: two for position and two for texture.
        this.valuesPerVertex = FLOATS_PER_TEXMAP_POS_VERTEX;
        this.bytesPerVertexValue = BYTES_PER_FLOAT;
        this.bytesPerIndexValue = BYTES_PER_SHORT;
    }

    /**
     * Corners are the centre plus or minus half the size. For example, centre (10, 10) with width
     * 4 and height 2 spans x 8 to 12 and y 9 to 11.
     */
    public void addQuad(float centreX, float centreY, float width, float height, TexCoordinates texCo) {

        // Add the 4 quad corners as potential vertices
        vertices[vertexFloatValueCount++] = centreX + (width / 2f);
        vertices[vertexFloatValueCount++] = centreY - (height / 2f);   //Bottom right
        vertices[vertexFloatValueCount++] = texCo.right;
        vertices[vertexFloatValueCount++] = texCo.bottom;


        vertices[vertexFloatValueCount++] = centreX - (width / 2f);
        vertices[vertexFloatValueCount++] = centreY - (height / 2f);   //Bottom left
        vertices[vertexFloatValueCount++] = texCo.left;
        vertices[vertexFloatValueCount++] = texCo.bottom;


        vertices[vertexFloatValueCount++] = centreX + (width / 2f);
        vertices[vertexFloatValueCount++] = centreY + (height / 2f);   //Top right
        vertices[vertexFloatValueCount++] = texCo.right;
        vertices[vertexFloatValueCount++] = texCo.top;


        vertices[vertexFloatValueCount++] = centreX - (width / 2f);
        vertices[vertexFloatValueCount++] = centreY + (height / 2f);   //Top left
        vertices[vertexFloatValueCount++] = texCo.left;
        vertices[vertexFloatValueCount++] = texCo.top;


        // Then add indexes for the triangles
        indices[indexValueCount++] = vertexCount; //Bottom right
        // The second triangle reuses bottom left and top right, so the two triangles meet along
        // that diagonal.
        indices[indexValueCount++] = (short) (vertexCount + 1); //Bottom left
        indices[indexValueCount++] = (short) (vertexCount + 2); //Top right

        indices[indexValueCount++] = (short) (vertexCount + 1); //Bottom left
        indices[indexValueCount++] = (short) (vertexCount + 2); //Top right
        indices[indexValueCount++] = (short) (vertexCount + 3); //Top left

        // Advanced only after the indices are written, because they are offsets from this quad's
        // first vertex.
        vertexCount += 4;

    }

    /**
     * The points must be given in the order bottom right, bottom left, top right, top left. They
     * receive the texture corners in that order, so another order mirrors or twists the image.
     */
    public void addQuad(float p1x, float p1y, float p2x, float p2y, float p3x, float p3y, float p4x, float p4y, TexCoordinates texCo) {

        // Add the 4 quad corners as potential vertices
        vertices[vertexFloatValueCount++] = p1x;
        vertices[vertexFloatValueCount++] = p1y;   //Bottom right
        vertices[vertexFloatValueCount++] = texCo.right;
        vertices[vertexFloatValueCount++] = texCo.bottom;


        vertices[vertexFloatValueCount++] = p2x;
        vertices[vertexFloatValueCount++] = p2y;   //Bottom left
        vertices[vertexFloatValueCount++] = texCo.left;
        vertices[vertexFloatValueCount++] = texCo.bottom;


        vertices[vertexFloatValueCount++] = p3x;
        vertices[vertexFloatValueCount++] = p3y;   //Top right
        vertices[vertexFloatValueCount++] = texCo.right;
        vertices[vertexFloatValueCount++] = texCo.top;


        vertices[vertexFloatValueCount++] = p4x;
        vertices[vertexFloatValueCount++] = p4y;   //Top left
        vertices[vertexFloatValueCount++] = texCo.left;
        vertices[vertexFloatValueCount++] = texCo.top;


        // Then add indexes for the triangles
        indices[indexValueCount++] = vertexCount; //Bottom right
        indices[indexValueCount++] = (short) (vertexCount + 1); //Bottom left
        indices[indexValueCount++] = (short) (vertexCount + 2); //Top right

        indices[indexValueCount++] = (short) (vertexCount + 1); //Bottom left
        indices[indexValueCount++] = (short) (vertexCount + 2); //Top right
        indices[indexValueCount++] = (short) (vertexCount + 3); //Top left

        vertexCount += 4;
    }


    /**
     * Maps the whole texture, with u and v running from 0 to 1 across the quad.
     */
    public void addQuad(Vector2D centre, float width, float height) {

        // Add the 4 quad corners as potential vertices
        vertices[vertexFloatValueCount++] = centre.x + (width / 2f);
        vertices[vertexFloatValueCount++] = centre.y - (height / 2f);   //Bottom right
        vertices[vertexFloatValueCount++] = 1;
        vertices[vertexFloatValueCount++] = 0;


        vertices[vertexFloatValueCount++] = centre.x - (width / 2f);
        vertices[vertexFloatValueCount++] = centre.y - (height / 2f);   //Bottom left
        vertices[vertexFloatValueCount++] = 0;
        vertices[vertexFloatValueCount++] = 0;


        vertices[vertexFloatValueCount++] = centre.x + (width / 2f);
        vertices[vertexFloatValueCount++] = centre.y + (height / 2f);   //Top right
        vertices[vertexFloatValueCount++] = 1;
        vertices[vertexFloatValueCount++] = 1;


        vertices[vertexFloatValueCount++] = centre.x - (width / 2f);
        vertices[vertexFloatValueCount++] = centre.y + (height / 2f);   //Top left
        vertices[vertexFloatValueCount++] = 0;
        vertices[vertexFloatValueCount++] = 1;


        // Then add indexes for the triangles
        indices[indexValueCount++] = vertexCount; //Bottom right
        indices[indexValueCount++] = (short) (vertexCount + 1); //Bottom left
        indices[indexValueCount++] = (short) (vertexCount + 2); //Top right

        indices[indexValueCount++] = (short) (vertexCount + 1); //Bottom left
        indices[indexValueCount++] = (short) (vertexCount + 2); //Top right
        indices[indexValueCount++] = (short) (vertexCount + 3); //Top left

        vertexCount += 4;

    }

    /**
     * Same layout as the Vector2D version, with the full 0 to 1 texture range.
     */
    public void addQuad(float centreX, float centreY, float width, float height) {

        // Add the 4 quad corners as potential vertices
        vertices[vertexFloatValueCount++] = centreX + (width / 2f);
        vertices[vertexFloatValueCount++] = centreY - (height / 2f);   //Bottom right
        vertices[vertexFloatValueCount++] = 1;
        vertices[vertexFloatValueCount++] = 0;


        vertices[vertexFloatValueCount++] = centreX - (width / 2f);
        vertices[vertexFloatValueCount++] = centreY - (height / 2f);   //Bottom left
        vertices[vertexFloatValueCount++] = 0;
        vertices[vertexFloatValueCount++] = 0;


        vertices[vertexFloatValueCount++] = centreX + (width / 2f);
        vertices[vertexFloatValueCount++] = centreY + (height / 2f);   //Top right
        vertices[vertexFloatValueCount++] = 1;
        vertices[vertexFloatValueCount++] = 1;


        vertices[vertexFloatValueCount++] = centreX - (width / 2f);
        vertices[vertexFloatValueCount++] = centreY + (height / 2f);   //Top left
        vertices[vertexFloatValueCount++] = 0;
        vertices[vertexFloatValueCount++] = 1;


        // Then add indexes for the triangles
        indices[indexValueCount++] = vertexCount; //Bottom right
        indices[indexValueCount++] = (short) (vertexCount + 1); //Bottom left
        indices[indexValueCount++] = (short) (vertexCount + 2); //Top right

        indices[indexValueCount++] = (short) (vertexCount + 1); //Bottom left
        indices[indexValueCount++] = (short) (vertexCount + 2); //Top right
        indices[indexValueCount++] = (short) (vertexCount + 3); //Top left

        vertexCount += 4;

    }

    /**
     * The quad extends from the given point by +width in x and +height in y, and that point gets
     * texture coordinate (0, 0).
     */
    public void addTexQuadCornerAnchored(Vector2D topLeft, float width, float height) {
        // Add the 4 quad corners as potential vertices
        vertices[vertexFloatValueCount++] = topLeft.x + (width);
        vertices[vertexFloatValueCount++] = topLeft.y;   //Bottom right
        vertices[vertexFloatValueCount++] = 1;
        vertices[vertexFloatValueCount++] = 0;


        vertices[vertexFloatValueCount++] = topLeft.x;
        vertices[vertexFloatValueCount++] = topLeft.y;   //Bottom left
        vertices[vertexFloatValueCount++] = 0;
        vertices[vertexFloatValueCount++] = 0;


        vertices[vertexFloatValueCount++] = topLeft.x + (width);
        vertices[vertexFloatValueCount++] = topLeft.y + (height);   //Top right
        vertices[vertexFloatValueCount++] = 1;
        vertices[vertexFloatValueCount++] = 1;


        vertices[vertexFloatValueCount++] = topLeft.x;
        vertices[vertexFloatValueCount++] = topLeft.y + (height);   //Top left
        vertices[vertexFloatValueCount++] = 0;
        vertices[vertexFloatValueCount++] = 1;


        // Then add indexes for the triangles
        indices[indexValueCount++] = vertexCount; //Bottom right
        indices[indexValueCount++] = (short) (vertexCount + 1); //Bottom left
        indices[indexValueCount++] = (short) (vertexCount + 2); //Top right

        indices[indexValueCount++] = (short) (vertexCount + 1); //Bottom left
        indices[indexValueCount++] = (short) (vertexCount + 2); //Top right
        indices[indexValueCount++] = (short) (vertexCount + 3); //Top left

        vertexCount += 4;
    }
}
