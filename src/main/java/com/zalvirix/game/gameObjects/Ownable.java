/*
 * Base for positioned game objects with velocity, force, team and colour; position is optional
 * when read from XML, and subclasses supply update.
 */
package com.zalvirix.game.gameObjects;

import com.zalvirix.graphics.Colour;
import com.zalvirix.util.Vector2D;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public abstract class Ownable{
	@Element(name="Position", required=false)
	public Vector2D pos;
	
	public Vector2D externalForce;
	public float misfireProb;
	
	public Vector2D vel;
	public Vector2D force;
	protected Team team;
	protected Colour colour;
	
	public float speedMod;
	
	public Team getTeam(){
		return team;
	}
	
	public void setTeam(Team team){
		this.team = team;
	}
	
	public Vector2D getPos(){
		return pos;
	}
	
	public Colour getColour(){
		return colour;
	}
	
	public void setColour(Colour colour){
		this.colour = colour;
	}
	
	public abstract void update(float delta);
	
	/**
	 * Compares by position only; taking an Ownable makes this an overload of Object.equals, not an
	 * override.
	 */
	public boolean equals(Ownable test){
		return (pos.equals(test.pos));
	}
	
}
