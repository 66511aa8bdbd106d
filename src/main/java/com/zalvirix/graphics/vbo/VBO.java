/*
 * Base for the vertex buffers, holding CPU-side vertex data and a GL buffer id. Subclasses fill
 * vertices, vertexCount, valuesPerVertex and bytesPerVertexValue, then wrap the vertices with
 * makeFloatBuffer. genBuffer copies that buffer into GPU memory and records the id. release
 * deletes the GPU buffer, which needs buffers to have been set by genBuffer first.
 */
package com.zalvirix.graphics.vbo;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL11;

public abstract class VBO {
	public static int FLOATS_PER_TEXMAP_POS_VERTEX = 4;
	public static int FLOATS_PER_POS_VERTEX = 2;
	public static int FLOATS_PER_RGBA_POS_VERTEX = 6;
	public static int FLOATS_PER_TEXMAP_VERTEX = 2;
	public static int FLOATS_PER_RGBA_VERTEX = 4;
	public static int BYTES_PER_FLOAT = 4;
	public static int BYTES_PER_SHORT = 2;
	
	public FloatBuffer vertexBuffer;		
	public float[] vertices;
	protected int[] buffers;	
	public short vertexCount;
	public int valuesPerVertex;
	protected int bytesPerVertexValue;
	public int indexValueCount;
	public int bytesPerIndexValue;
	public int bufferID;
	public boolean loadedToHardware = false;
	
	public int genBuffer(GL11 gl) {
		buffers = new int[1];
		gl.glGenBuffers(1, buffers, 0);
		bufferID = buffers[0];
		gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, bufferID);
		// The byte size is count times values times bytes; a textured quad gives 4 times 4 times
		// 4, which is 64. The buffer is unbound afterwards so later array draws are not affected.
		gl.glBufferData(GL11.GL_ARRAY_BUFFER, vertexCount * valuesPerVertex * bytesPerVertexValue, vertexBuffer, GL11.GL_STATIC_DRAW); 
		gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
		loadedToHardware = true;
		return bufferID;
	}
		public static FloatBuffer makeFloatBuffer(float[] coOrds) {		
			// GL reads from a direct buffer in native byte order. Resetting the position to 0
			// makes the reads start at the first value.
			ByteBuffer bb = ByteBuffer.allocateDirect(coOrds.length*BYTES_PER_FLOAT);
			bb.order(ByteOrder.nativeOrder());
			FloatBuffer fb = bb.asFloatBuffer();
			fb.put(coOrds);
			((Buffer) fb).position(0);
			
			return fb;
		}
		
		public static ShortBuffer makeShortBuffer(short[] coOrds) {		
			ByteBuffer bb = ByteBuffer.allocateDirect(coOrds.length*BYTES_PER_SHORT);
			bb.order(ByteOrder.nativeOrder());
			ShortBuffer sb = bb.asShortBuffer();
			sb.put(coOrds);
			((Buffer) sb).position(0);
			
			return sb;
			}
		public void release(GL11 gl) {
			
			// After release, the vertices array is gone, so the object cannot be uploaded again
			// from it.
			vertices = null;
			gl.glDeleteBuffers(1, buffers, 0);
			loadedToHardware = false;
		}
}
