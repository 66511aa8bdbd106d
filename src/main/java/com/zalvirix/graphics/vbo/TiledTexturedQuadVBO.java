/*
 * Builds a quad like TexturedQuadVBO, but with texture coordinates above 1, so that a tile repeats
 * across it. For example, a width of 300 with a tileWidth of 100 gives 3. The first texture
 * coordinate grows with height/tileHeight, and the second with width/tileWidth.
 */
package com.zalvirix.graphics.vbo;

import com.zalvirix.util.Vector2D;

public class TiledTexturedQuadVBO extends VBO {	
	public TiledTexturedQuadVBO(Vector2D centre, float width, float height, float tileWidth, float tileHeight) {
		vertexCount = 4;
		valuesPerVertex = FLOATS_PER_TEXMAP_POS_VERTEX;
		bytesPerVertexValue = BYTES_PER_FLOAT;
				
		vertices = new float[vertexCount*valuesPerVertex];		
		vertices[0] = centre.x + width/2;
		vertices[1] = centre.y - height/2;
		vertices[2] = 0f;
		vertices[3] = width/tileWidth;
		vertices[4] = centre.x - width/2;
		vertices[5] = centre.y - height/2;
		vertices[6] = 0f;
		vertices[7] = 0f;
		vertices[8] = centre.x + width/2;
		vertices[9] = centre.y + height/2;
		vertices[10] = height/tileHeight;
		vertices[11] = width/tileWidth;
		vertices[12] = centre.x - width/2;
		vertices[13] = centre.y + height/2;
		vertices[14] = height/tileHeight;
		vertices[15] = 0f;
			
		vertexBuffer = makeFloatBuffer(vertices);	
	}	
}
