package com.zalvirix.graphics;

import com.zalvirix.graphics.textureManagement.TextureManager;
import com.zalvirix.graphics.vbo.ColouredTrianglesVBO;
import com.zalvirix.graphics.vbo.IndexedTexturedQuadVBO;
import com.zalvirix.graphics.vbo.LineSegmentsVBO;
import com.zalvirix.graphics.vbo.TexturedQuadVBO;
import com.zalvirix.graphics.vbo.TiledTexturedQuadVBO;
import com.zalvirix.graphics.vbo.VBO;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
* Wrapper for the  graphics library - introduces a layer of separation
* between the underlying toolkit and the game
*/

public class Graphics 
{
	protected GL11 gl;
	/**
	 * This mirrors the last value passed to setAlpha. It reads 0 until setAlpha is first called,
	 * even though GL's own current colour starts opaque.
	 */
	private float currAlpha;
	private TextureManager textureMgr;
	
	public Graphics(GL11 _gl, TextureManager mgr)
	{
		gl = _gl;
		textureMgr = mgr;
	}
	
    public void drawColouredTrianglesVBO(ColouredTrianglesVBO vbo)
    {
    	// Buffers are uploaded lazily on their first draw, so this must run on the thread that
    	// owns the GL context.
    	if (!vbo.loadedToHardware)
    		vbo.genBuffer(gl);
    
    	// Enable colour arrays
    	gl.glEnableClientState(GL11.GL_COLOR_ARRAY);
    	
    	gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, vbo.bufferID);
    	
    	// Set vertex and color pointers to the starting values
    	gl.glVertexPointer(VBO.FLOATS_PER_POS_VERTEX, GL10.GL_FLOAT,
    			ColouredTrianglesVBO.BYTES_PER_VERTEX, 0);    	
    	// Offsets are byte offsets into the bound array buffer. Position and colour are
    	// interleaved, with a stride of BYTES_PER_VERTEX.
    	gl.glColorPointer(VBO.FLOATS_PER_RGBA_VERTEX, GL10.GL_FLOAT,
    			ColouredTrianglesVBO.BYTES_PER_VERTEX, ColouredTrianglesVBO.COLOUR_DATA_OFFSET);
    	
    	// Indices are read as unsigned shorts, so one VBO can address at most 65536 vertices.
    	gl.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, vbo.indicesBufferID);    	
    	
    	gl.glDrawElements(GL10.GL_TRIANGLES,
    			vbo.indexValueCount, GL10.GL_UNSIGNED_SHORT, 0);    	
    	
    	// Clear VBOs
    	gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
    	gl.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);

    	
    	
    	// The colour array is disabled again so later draws use the current colour set by setAlpha
    	// instead of this buffer's colours.
    	gl.glDisableClientState(GL11.GL_COLOR_ARRAY);
    }

	
	public void drawTexturedQuadVBO(TexturedQuadVBO vbo)
	{
		if (!vbo.loadedToHardware)
			vbo.genBuffer(gl);
				
		// Bind the buffer
		gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, vbo.bufferID);
		
		// Enable texture coordinate arrays and texturing
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glEnable(GL10.GL_TEXTURE_2D);				
		
		// Set the Vertex and Texture pointers.
		// Go by stride between the two sets of data
		gl.glVertexPointer(VBO.FLOATS_PER_POS_VERTEX, GL10.GL_FLOAT, TexturedQuadVBO.BYTES_PER_VERTICE, 0);
		gl.glTexCoordPointer(VBO.FLOATS_PER_TEXMAP_VERTEX, GL10.GL_FLOAT, TexturedQuadVBO.BYTES_PER_VERTICE,
				TexturedQuadVBO.TEXTURE_DATA_OFFSET);
		
		// Draw triangles from the verteces
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, vbo.vertexCount);
		
		// Clean up Arrays and buffer
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		// Texturing is switched off so that later coloured draws are not sampled from the bound
		// texture.
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
	}
	
public void drawIndexedTexturedQuadVBO(IndexedTexturedQuadVBO vbo)
{
	if (!vbo.loadedToHardware)
		vbo.genBuffer(gl);
	
	// Enable Texture Arrays
	gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	gl.glEnable(GL10.GL_TEXTURE_2D);
	
	// Bind the buffer
	gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, vbo.bufferID);
	
	// Set the Vertex and Texture pointers.
	// Go by stride between the sets of data
	gl.glVertexPointer(VBO.FLOATS_PER_POS_VERTEX, GL10.GL_FLOAT, IndexedTexturedQuadVBO.BYTES_PER_VERTICE, 0);
	gl.glTexCoordPointer(VBO.FLOATS_PER_TEXMAP_VERTEX, GL10.GL_FLOAT, IndexedTexturedQuadVBO.BYTES_PER_VERTICE,
			IndexedTexturedQuadVBO.TEXTURE_DATA_OFFSET);
	
	// Indices arrays
	gl.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, vbo.indicesBufferID);
	
	// Draw triangles from the verteces
	gl.glDrawElements(GL10.GL_TRIANGLES, vbo.indexValueCount, GL11.GL_UNSIGNED_SHORT, 0);
	
	// Clean up Arrays and buffer
	gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	gl.glDisable(GL10.GL_TEXTURE_2D);
	gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
	gl.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);
}

	public void drawLineSegmentsVBO(LineSegmentsVBO vbo)
	{
		if (!vbo.loadedToHardware)
    		vbo.genBuffer(gl);
    
    	// Enable colour arrays
    	gl.glEnableClientState(GL11.GL_COLOR_ARRAY);
    	
    	gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, vbo.bufferID);
    	
    	// Set vertex and color pointers to the starting values
    	gl.glVertexPointer(VBO.FLOATS_PER_POS_VERTEX, GL10.GL_FLOAT, LineSegmentsVBO.BYTES_PER_VERTEX, 0);    	
    	gl.glColorPointer(VBO.FLOATS_PER_RGBA_VERTEX, GL10.GL_FLOAT, LineSegmentsVBO.BYTES_PER_VERTEX,
    			LineSegmentsVBO.COLOUR_DATA_OFFSET);
    	
    	gl.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, vbo.indicesBufferID);
    	
    	gl.glDrawElements(GL10.GL_LINES, vbo.indexValueCount, GL10.GL_UNSIGNED_SHORT, 0);
    	
    	// Clear VBOs
    	gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
    	gl.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);

    	
    	
    	gl.glDisableClientState(GL11.GL_COLOR_ARRAY);
	}
	
	public void drawTiledTexturedQuad(TiledTexturedQuadVBO vbo)
	{
		if (!vbo.loadedToHardware)
			vbo.genBuffer(gl);
				
		// Bind the buffer
		gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, vbo.bufferID);
		
		// Enable texture coordinate arrays and texturing
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		
		// Repeat the texture in both directions
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
		// Wrap mode is stored on the currently bound texture, so it stays set to repeat for that
		// texture after this call. Coordinates beyond 1.0 tile the image.
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);
		
		// Set the Vertex and Texture pointers.
		// Go by stride between the two sets of data
		gl.glVertexPointer(VBO.FLOATS_PER_POS_VERTEX, GL10.GL_FLOAT, TexturedQuadVBO.BYTES_PER_VERTICE, 0);
		// This reuses TexturedQuadVBO's stride and offset, so the tiled VBO must keep the same
		// vertex layout.
		gl.glTexCoordPointer(VBO.FLOATS_PER_TEXMAP_VERTEX, GL10.GL_FLOAT, TexturedQuadVBO.BYTES_PER_VERTICE,
				TexturedQuadVBO.TEXTURE_DATA_OFFSET);
		
		// Draw triangles from the verteces
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, vbo.vertexCount);
		
		// Clean up Arrays and buffer
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
	}
	
	/**
	 * Draw calls use whichever texture is bound, so set the texture before drawing.
	 */
	public void setTexture(int textureRef) {textureMgr.setTexture(textureRef);}
	public void setTexture(String textureName) { textureMgr.setTexture(textureName); }

	public float getAlpha() { return currAlpha; }
	
	// Set global alpha
	public void setAlpha(float currAlpha) {
		this.currAlpha = currAlpha;
		// This resets the current colour to white with the given alpha. While a colour array is
		// enabled, that array overrides it.
		gl.glColor4f(1.0f,1.0f,1.0f,currAlpha);
	}
}
