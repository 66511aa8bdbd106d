/*
 * Bzzt is a short-lived textured flicker drawn as one square quad whose texture is swapped at
 * random intervals until it expires. The constructor picks a lifetime of 0.1 to 0.3 seconds, a
 * first swap interval of 0.1 to 0.2 seconds, a size from the node size and a starting texture.
 * Update then advances both timers each frame.
 */
package com.zalvirix.game.gameObjects.particle;

import com.zalvirix.graphics.textureManagement.GameTextureManager;
import com.zalvirix.graphics.vbo.IndexedTexturedQuadVBO;
import com.zalvirix.graphics.vbo.VBO;
import com.zalvirix.sound.GameSFX;
import com.zalvirix.util.Vector2D;

public class Bzzt extends Particle {

	private static final float MAX_TIME_TO_LIVE_VARIATION = 0.2F;
	private static final float MAX_TIME_TO_CHANGE_VARIATION = 0.1F;
	private static final float MIN_TIME_TO_LIVE = 0.1F;
	private static final float MIN_TIME_TO_CHANGE = 0.1F;
	private float changeTimer = 0;
	private BzztTex bzztTexReference;
	
	private float timeToChange;
	
	private int width;
	private int height;
	
	public Bzzt(Vector2D origin, int nodeSize) {
		super(origin);
		timeToLive = MIN_TIME_TO_LIVE + (float) Math.random() * MAX_TIME_TO_LIVE_VARIATION;
		timeToChange = MIN_TIME_TO_CHANGE + (float) Math.random() * MAX_TIME_TO_CHANGE_VARIATION;
		timeAlive = 0;
		// Only node sizes 0, 2, 3 and 4 set a size: 0 gives 55 units square, 2 gives 50, and 3 and
		// 4 both give 64.
		switch(nodeSize) {
		case 0:
			width = 55;
			height = 55;
			break;
		case 2:
			width = 50;
			height = 50;
			break;
		case 3:
			width = 64;
			height = 64;
			break;
		case 4:
			width = 64;
			height = 64;
			break;
		}
		
		// Each of the three textures has roughly a one-in-three chance: below 0.33 picks the
		// first, below 0.66 the second, and the rest the third.
		double chooser = Math.random();
		if(chooser < 0.33) {
			bzztTexReference = BzztTex.BZZT_1;
		} else if(chooser < 0.66){
			bzztTexReference = BzztTex.BZZT_2;
		} else {
			bzztTexReference = BzztTex.BZZT_3;
		}

	}

	public enum BzztTex {
		BZZT_1,
		BZZT_2,
		BZZT_3
	}

	@Override
	public void update(float delta) {
		timeAlive += delta;
		changeTimer += delta;
		// Expiry is checked before swapping, so no swap happens in the frame the particle dies.
		// changeTimer restarts at zero rather than keeping the excess time.
		if(timeAlive >= timeToLive) {
			die();
		} else if(changeTimer > timeToChange){
			changeTimer = 0;
			timeToChange = MIN_TIME_TO_CHANGE + (float) Math.random() * MAX_TIME_TO_CHANGE_VARIATION;
			double chooser = Math.random();
			if(chooser < 0.33) {
				bzztTexReference = BzztTex.BZZT_1;
			} else if(chooser < 0.66){
				bzztTexReference = BzztTex.BZZT_2;
			} else {
				bzztTexReference = BzztTex.BZZT_3;
			}
		}
	}

	@Override
	public void addDrawingGeometry(VBO vbo) {
		((IndexedTexturedQuadVBO) vbo).addQuad(pos.x, pos.y, width, height, GameTextureManager.bzztLookup.get(bzztTexReference));
	}

	@Override
	public boolean usesTexQuads() {
		return true;
	}

	@Override
	public int countVertices() {
		return IndexedTexturedQuadVBO.VERTEX_FLOAT_VALUES_PER_TEX_QUAD;
	}

	@Override
	public int countIndices() {
		return IndexedTexturedQuadVBO.INDEX_SHORT_VALUES_PER_TEX_QUAD;
	}

	@Override
	public void playSound(GameSFX sfx) {
	}

}
