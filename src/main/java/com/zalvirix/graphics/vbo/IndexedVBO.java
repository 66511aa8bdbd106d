/*
 * Keeps a vertex array and a short index array that subclasses fill, wraps both into buffers and
 * uploads them into two GL buffer objects for indexed drawing. The expected order is
 * initialiseArrays, then the subclass add calls, then finalisePoints, genBuffer, and release when
 * done. release nulls the arrays, so initialiseArrays must run again before the object is reused.
 */
package com.zalvirix.graphics.vbo;

import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL11;

public abstract class IndexedVBO extends VBO {

    //The float pointer to iterate through the vertice array
    public int vertexFloatValueCount = 0;
    public short[] indices;

    public ShortBuffer indexBuffer;

    public int indicesBufferID;




    public IndexedVBO() {
        this.vertexCount = 0;
        this.indexValueCount = 0;
        this.vertexFloatValueCount = 0;
    }


    public void initialiseArrays(int vertexSize, int indexSize) {
        vertices = new float[vertexSize];
        indices = new short[indexSize];
        this.vertexCount = 0;
        this.vertexFloatValueCount = 0;
        this.indexValueCount = 0;
    }

    public void finalisePoints() {

        this.indexBuffer = makeShortBuffer(this.indices);
        this.vertexBuffer = makeFloatBuffer(this.vertices);
    }

    @Override
    public int genBuffer(GL11 gl) {

        buffers = new int[2];
        gl.glGenBuffers(2, buffers, 0);

        bufferID = buffers[0];

        gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, bufferID);
        // Only vertexCount vertices are uploaded, so unused space at the end of a presized array
        // is not sent; the indices likewise use indexValueCount.
        gl.glBufferData(GL11.GL_ARRAY_BUFFER, vertexCount * valuesPerVertex * bytesPerVertexValue, vertexBuffer, GL11.GL_STATIC_DRAW);
        // Binding 0 afterwards keeps later buffer calls from writing into this buffer.
        gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);

        indicesBufferID = buffers[1];

        gl.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, indicesBufferID);
        gl.glBufferData(GL11.GL_ELEMENT_ARRAY_BUFFER, indexValueCount * bytesPerIndexValue, indexBuffer, GL11.GL_STATIC_DRAW);
        gl.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);

        loadedToHardware = true;

        return bufferID;
    }

    @Override
    public void release(GL11 gl) {
        vertices = null;
        indices = null;
        gl.glDeleteBuffers(2, buffers, 0);
        loadedToHardware = false;
        vertexCount = 0;
        vertexFloatValueCount = 0;
        indexValueCount = 0;
    }
}
