/*
 * Base for positioned effects that act on an Ownable and draw themselves through GL.
 */
package com.zalvirix.game.gameObjects;

import com.zalvirix.graphics.Graphics;
import com.zalvirix.util.Vector2D;

import javax.microedition.khronos.opengles.GL11;

public abstract class EnvironmentalEffect {
	protected Vector2D pos;
	
	public abstract void affectObject(Ownable obj);
	
	public abstract void draw(GL11 gl, Graphics graphics);

}
