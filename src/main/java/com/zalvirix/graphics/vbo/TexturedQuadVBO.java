/*
 * Builds a single four-vertex quad, each vertex holding x, y and then the texture u, v, in the
 * order right-low, left-low, right-high, left-high. The vertices are then packed into a native
 * float buffer for upload by VBO.genBuffer. The first constructor maps the whole texture from 0 to
 * 1. The second maps a TexCoordinates region, with right and bottom at the first vertex and left
 * and top at the last.
 */
package com.zalvirix.graphics.vbo;

import com.zalvirix.graphics.textureManagement.TexCoordinates;
import com.zalvirix.util.Vector2D;

public class TexturedQuadVBO extends VBO {	
	/**
	 * The stride of one vertex is 4 floats times 4 bytes, which is 16 bytes.
	 */
	public static int BYTES_PER_VERTICE = FLOATS_PER_TEXMAP_POS_VERTEX * BYTES_PER_FLOAT; 
	/**
	 * The texture pair starts 8 bytes into each vertex, after x and y.
	 */
	public static int TEXTURE_DATA_OFFSET = FLOATS_PER_TEXMAP_VERTEX *  BYTES_PER_FLOAT;
	public TexturedQuadVBO(Vector2D centre, float width, float height) {
		vertexCount = 4;
		valuesPerVertex = FLOATS_PER_TEXMAP_POS_VERTEX;
		bytesPerVertexValue = BYTES_PER_FLOAT;
		
		vertices = new float[vertexCount*valuesPerVertex];		
		vertices[0] = centre.x + width/2;
		vertices[1] = centre.y - height/2;
		vertices[2] = 1f;
		vertices[3] = 0f;
		vertices[4] = centre.x - width/2;
		vertices[5] = centre.y - height/2;
		vertices[6] = 0f;
		vertices[7] = 0f;
		vertices[8] = centre.x + width/2;
		vertices[9] = centre.y + height/2;
		vertices[10] = 1f;
		vertices[11] = 1f;
		vertices[12] = centre.x - width/2;
		vertices[13] = centre.y + height/2;
		vertices[14] = 0f;
		vertices[15] = 1f;
			
		vertexBuffer = makeFloatBuffer(vertices);
	}	
	
	public TexturedQuadVBO(Vector2D centre, float width, float height, TexCoordinates texCo) {
		vertexCount = 4;
		valuesPerVertex = FLOATS_PER_TEXMAP_POS_VERTEX;
		bytesPerVertexValue = BYTES_PER_FLOAT;
		
		vertices = new float[vertexCount*valuesPerVertex];		
		vertices[0] = centre.x + width/2;
		vertices[1] = centre.y - height/2;
		vertices[2] = texCo.right;
		vertices[3] = texCo.bottom;
		vertices[4] = centre.x - width/2;
		vertices[5] = centre.y - height/2;
		vertices[6] = texCo.left;
		vertices[7] = texCo.bottom;
		vertices[8] = centre.x + width/2;
		vertices[9] = centre.y + height/2;
		vertices[10] = texCo.right;
		vertices[11] = texCo.top;
		vertices[12] = centre.x - width/2;
		vertices[13] = centre.y + height/2;
		vertices[14] = texCo.left;
		vertices[15] = texCo.top;
			
		vertexBuffer = makeFloatBuffer(vertices);	
	}
}
