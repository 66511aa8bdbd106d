/*
 * ParticleManager owns a list of particles, steps them each frame and renders them through two
 * VBOs: one of coloured triangles and one of textured quads. registerVBOs must run before draw,
 * which obtains both buffers. Each draw sums every particle's counts into the matching buffer,
 * sizes the arrays and lets each particle write its geometry. It then finalises, draws and
 * releases both buffers. Particles are routed by usesTexQuads.
 */
package com.zalvirix.game.gameObjects.particle;

import com.zalvirix.graphics.Graphics;
import com.zalvirix.graphics.vbo.ColouredTrianglesVBO;
import com.zalvirix.graphics.vbo.IndexedTexturedQuadVBO;
import com.zalvirix.graphics.vbo.VBOManager;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL11;

public class ParticleManager {

	protected ArrayList<Particle> particleList;
	protected int textureReference;
	private int noOfTriVertices;
	private int noOfTriIndices;
	private ColouredTrianglesVBO particleTriangles;
	private IndexedTexturedQuadVBO particleQuads;
	private int noOfQuadVertices;
	private int noOfQuadIndices;

	public ParticleManager() {
		particleList = new ArrayList<Particle>();
		textureReference = -1;
	}

	public ParticleManager(int texRef) {
		textureReference = texRef;
		particleList = new ArrayList<Particle>();
	}

	public void update(float delta) {
		// Dead particles are removed here, and i is stepped back so the element shifted into slot
		// i is not skipped. A particle that dies during its own update stays in the list until the
		// next update call, so it is drawn once more.
		for(int i=0; i < particleList.size(); i++) {
			if(!particleList.get(i).isDead()) {
				particleList.get(i).update(delta);
			} else {
				particleList.remove(i--);
			}
		}
	}

	public void draw(GL11 gl, Graphics graphics) {
		// The initialise methods add to these totals with +=, so they must be zeroed first. The
		// arrays are sized before any geometry is added, so each particle's counts must match what
		// it writes.
		resetGeometryCounts();
		initialiseTriangleVertices();
		initialiseQuadVertices();

		for(Particle i : particleList) {
			if(i.usesTexQuads()) {
				i.addDrawingGeometry(particleQuads);
			} else {
				i.addDrawingGeometry(particleTriangles);
			}
		}

		particleTriangles.finalisePoints();
		particleQuads.finalisePoints();

		graphics.drawColouredTrianglesVBO(particleTriangles);
		// With the no-argument constructor, textureReference is -1. The quad buffer is still built
		// and released, but it is never drawn.
		if(textureReference != -1) { //Don't draw the texture quads if they are not wanted.
			graphics.setTexture(textureReference);
			graphics.drawIndexedTexturedQuadVBO(particleQuads);
		}

		particleTriangles.release(gl);
		particleQuads.release(gl);
	}

	private void initialiseTriangleVertices() {
		for(Particle i : particleList) {
			if(!i.usesTexQuads()) {
				noOfTriVertices += i.countVertices();
				noOfTriIndices += i.countIndices();
			}
		}
		particleTriangles.initialiseArrays(noOfTriVertices, noOfTriIndices);
	}

	private void initialiseQuadVertices() {
		for(Particle i : particleList) {
			if(i.usesTexQuads()) {
				noOfQuadVertices += i.countVertices();
				noOfQuadIndices += i.countIndices();
			}
		}
		particleQuads.initialiseArrays(noOfQuadVertices, noOfQuadIndices);
	}

	private void resetGeometryCounts() {
		noOfTriVertices = 0;
		noOfTriIndices = 0;
		noOfQuadVertices = 0;
		noOfQuadIndices = 0;
	}

	public void add(Particle p) {
		particleList.add(p);
	}

	/*
	 * Be aware that this only adds references for your particles. It does not add any geometry data yet.
	 */
	public void registerVBOs(VBOManager vboMgr) {
		 // draw uses both fields, so this must be called before the first draw.
		 particleTriangles = vboMgr.addColouredTrianglesVBO();
		 particleQuads = vboMgr.addIndexedTexturedQuadVBO();
	}


}
