package com.zalvirix.game.gameObjects.particle;

import com.zalvirix.graphics.vbo.VBO;
import com.zalvirix.sound.GameSFX;
import com.zalvirix.util.Vector2D;

import java.io.Serializable;
import java.util.Random;

public abstract class Particle implements Serializable {

	protected static final int LASER_SFX_PRIORITY = 2;
	protected static final float LASER_VOLUME = 1.0F;
	protected static final float BIG_LASER_VOLUME = 0.5F;
	protected static final int EXPLOSION_SFX_PRIORITY = 1;
	protected static final float EXPLOSION_VOLUME = 0.03F;
	protected static final int BIG_LASER_SFX_PRIORITY = 3;

	protected boolean isDead;
	protected Vector2D pos;
	protected float timeAlive;
	protected float timeToLive;
	protected Random rnd;


	public Particle(Vector2D origin) {
		// Subclasses move pos in place, so a shared vector would drag the caller's origin along
		// with it.
		pos = new Vector2D(origin); //Always create new vectors from others.
		rnd = new Random();
	}

	/**
	 * Updates the particle's existance, removing it when its time has expired.
	 * @param delta : The time that has passed since the last call.
	 */
	public abstract void update(float delta);

	/**
	 * Adds the geometry, texture references, colours, sizes, shapes, etc... needed to draw this particle.
	 * All of the geometry is added to the same VBO, so there is only one without having to do any copying.
	 */
	public abstract void addDrawingGeometry(VBO vbo);

	/**
	 * This only sets a flag. The manager drops the particle on a later update pass.
	 */
	public void die() {
		isDead = true;
	}

	public boolean isDead() {
		return isDead;
	}

	/**
	 * These must equal what addDrawingGeometry writes, because the manager sizes its buffers from
	 * them before any geometry is added.
	 */
	public abstract int countVertices();
	public abstract int countIndices();

	/**
	 *
	 * @return : True if this quad uses a texture quad. (Default should be false - use primitives).
	 */
	public abstract boolean usesTexQuads();
	
	public abstract void playSound(GameSFX sfx);
}
