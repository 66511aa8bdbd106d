/*
 * Creates each kind of VBO and keeps it in a list, so that all of them can be uploaded together
 * with genAllBuffers and released one at a time. Each add method builds the VBO, registers it and
 * returns it for the caller to fill or draw. genBuffer(gl, shapes) uploads a given VBO without
 * adding it to the list.
 */
package com.zalvirix.graphics.vbo;

import com.zalvirix.graphics.textureManagement.TexCoordinates;
import com.zalvirix.util.Vector2D;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL11;

public class VBOManager {
	private ArrayList<VBO> vbos;
	
	
	public VBOManager() {
		vbos = new ArrayList<VBO>();
	}
	public TexturedQuadVBO addTexturedQuadVBO(Vector2D centrePos, float width, float height) {
		TexturedQuadVBO quadVBO = new TexturedQuadVBO(centrePos, width, height);
		vbos.add(quadVBO);
		return quadVBO;
	}
	
	public TexturedQuadVBO addTexturedQuadVBO(Vector2D centrePos, float width, float height, TexCoordinates texCo) {
		TexturedQuadVBO quadVBO = new TexturedQuadVBO(centrePos, width, height, texCo);
		vbos.add(quadVBO);
		return quadVBO;
	}
	
	public IndexedTexturedQuadVBO addIndexedTexturedQuadVBO() {
		IndexedTexturedQuadVBO quadVBO = new IndexedTexturedQuadVBO();
		vbos.add(quadVBO);
		return quadVBO;
	}
	
	public TextVBO addTextVBO() {
		TextVBO textVBO = new TextVBO();
		vbos.add(textVBO);
		return textVBO;
	}
	
	public TiledTexturedQuadVBO addTiledTexturedQuadVBO(Vector2D centrePos, float width, float height, float tileWidth, float tileHeight) {
		TiledTexturedQuadVBO quadVBO = new TiledTexturedQuadVBO(centrePos, width, height, tileWidth, tileHeight);
		vbos.add(quadVBO);
		return quadVBO;
	}
	public ColouredTrianglesVBO addColouredTrianglesVBO() {
		ColouredTrianglesVBO trianglesVBO = new ColouredTrianglesVBO();
		vbos.add(trianglesVBO);
		return trianglesVBO;
	}
	
	public LineSegmentsVBO addLineSegmentsVBO() {
		LineSegmentsVBO linesVBO = new LineSegmentsVBO();
		vbos.add(linesVBO);
		return linesVBO;
	}
	
	/**
	 * The GL buffer is deleted before the VBO is dropped from the list.
	 */
	public void releaseVBO(GL11 gl, VBO vbo) {
		vbo.release(gl);
		vbos.remove(vbo);
	}
	
	/**
	 * Calls genBuffer on every registered VBO, whatever its loadedToHardware flag.
	 */
	public void genAllBuffers(GL11 gl) {
		for(VBO vbo : vbos) {
			vbo.genBuffer(gl);
		}
	}
	public void genBuffer(GL11 gl, VBO shapes) {
		shapes.genBuffer(gl);
	}
}
