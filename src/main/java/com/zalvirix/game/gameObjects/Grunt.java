/*
 * Moves a squad unit toward its slot in a shared formation list. It steers with a capped speed
 * plus any external forces queued since the last update, and records a short trail of past
 * positions. Once close to the squad's target, it joins or attacks that target and marks itself
 * dead. The ship quad and trail buffer are static and shared. Each frame expects countShipTrails
 * on every grunt, then initialiseTrailsVBO, then addTrailGeometry, then drawAndReleaseTrails,
 * which also resets the counts.
 */
package com.zalvirix.game.gameObjects;

import android.graphics.Paint;
import android.util.Log;

import com.zalvirix.game.gameObjects.particle.Explosion;
import com.zalvirix.graphics.Graphics;
import com.zalvirix.graphics.vbo.LineSegmentsVBO;
import com.zalvirix.graphics.vbo.TexturedQuadVBO;
import com.zalvirix.graphics.vbo.VBOManager;
import com.zalvirix.util.Vector2D;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL11;

public class Grunt extends Ownable{	
	private final static float MAX_SPEED = 120;
	private final static float EXIT_SPEED = 60;
	private final static float RESISTANCE = 1;
	public static float TRAIL_SEGMENT_TIMER = 0.2f;
	public static int TRAIL_SEGMENTS = 4;
	/**
	 * Integer division gives 63 with four segments.
	 */
	static int ALPHA_LEVEL = (255/ TRAIL_SEGMENTS);
	
	private Paint paint;
	
	private boolean dead;
	private Squad squad;
	public float currSpeed;
	private float timeSinceLastSegment = 0;
	
	private Level level;
	
	private int alpha = ALPHA_LEVEL;
	
	private ArrayList <Vector2D> externalForceThisUpdate;
	
	private static TexturedQuadVBO shipVBO;
	public static LineSegmentsVBO shipTrailsVBO;
	
	
	private ArrayList<Vector2D> trail;
	
	private static int trailVertexCount;
	private static int trailIndexCount;
	
	/**
	 * Trails added and trails counted since the last release; adding more than were counted logs
	 * an error.
	 */
	private static int debugAddTrailCounter = 0;
	private static int debugMakeRoomCounter = 0;
	
	private ArrayList <Vector2D> formation;
	public int formationPos;
	public Vector2D targetPos;
	
	public boolean targetedByLaser = false;
	
	public Grunt(Vector2D p, Squad par, ArrayList <Vector2D> f, Level l){
		pos = new Vector2D(p);
		level = l;
		squad = par;
		colour = squad.getColour();
		team = squad.getTeam();
		dead = false;
		this.vel = new Vector2D(0, 0);
		trail = new ArrayList<Vector2D>();
		externalForceThisUpdate = new ArrayList<Vector2D>();
		paint = new Paint();
		paint.setAlpha(alpha);
		paint.setStrokeWidth(3);
		targetPos = null;
		force = new Vector2D(0, 0);
		formation = f;
	}
	
	@Override
	public void update(float delta){
		// Read again on each update, so a changed formationPos or formation entry takes effect at
		// once.
		targetPos = formation.get(formationPos);
		
		determineForce();
		// Velocity is updated before position, so the new velocity moves the ship in this step.
		vel.plus(Vector2D.multipliedBy(force, delta));
		pos.plus(Vector2D.multipliedBy(vel, delta));
		
		timeSinceLastSegment += delta;
		// A point is stored every 0.2 seconds, and only the newest four are kept.
		if(timeSinceLastSegment >= TRAIL_SEGMENT_TIMER){
			trail.add(new Vector2D(pos));
			timeSinceLastSegment = 0;
			if(trail.size() > TRAIL_SEGMENTS){
				trail.remove(0);
			}
		}
		
		// Within 15 units of the squad's target position, the grunt resolves its arrival and is
		// marked dead.
		if(Vector2D.getLengthOfDifference(pos, squad.getTargetPos()) < 15){
			goToTarget(squad.getTarget());
		}
	}
	
	
	
	public void countShipTrails(){
		debugMakeRoomCounter++;
		Grunt.trailIndexCount += trail.size() * LineSegmentsVBO.INDEX_SHORT_VALUES_PER_RGBA_LINE; // one line per trail point
		Grunt.trailVertexCount += (trail.size() + 1) * LineSegmentsVBO.VERTEX_FLOAT_VALUES_PER_RGBA_POS; // trail points plus one for the current pos
	}
	
	public void addTrailGeometry(){
		if(trail.size() > 0 && !dead){
			debugAddTrailCounter++;
			
			if(debugAddTrailCounter > debugMakeRoomCounter){
				Log.e("Grunt", "trying to draw more than expected");
			}
			shipTrailsVBO.addShipTrail(trail, pos, this.getColour());
		}
	}
	
	
	
	public void draw(GL11 gl, Graphics graphics){
		gl.glPushMatrix();
		gl.glTranslatef(pos.x, pos.y, 0);
		gl.glRotatef(vel.getAngleDegrees(), 0, 0, 1);
		graphics.drawTexturedQuadVBO(shipVBO);
		gl.glPopMatrix();
	}
	
	/**
	 * Desired speed is distance divided by RESISTANCE, capped at 120, so a target 60 away asks for
	 * 60 and one 300 away asks for 120. Force is that desired velocity minus the current velocity,
	 * plus queued external forces. Within 5 units the force is zero. Queued forces are discarded
	 * in both cases.
	 */
	private void determineForce(){
		float distToTarget = Vector2D.getLengthOfDifference(this.targetPos, this.pos);
		if(distToTarget > 5){
			this.currSpeed = distToTarget/ RESISTANCE;
			if(currSpeed > MAX_SPEED){
				currSpeed = MAX_SPEED;
			}
			force = Vector2D.minus(targetPos, pos);
			force.dividedBy(distToTarget);
			force.multipliedBy(currSpeed);
			
			force.minus(vel);
			
			for(Vector2D externalForce : externalForceThisUpdate){
				force.plus(externalForce);
			}
			externalForceThisUpdate.clear();
		} else{
			force.zero();
			externalForceThisUpdate.clear();
		}
	}
	
	private void goToTarget(Ownable target){
		// An enemy target either accepts the grunt when attackedBy returns true or makes it
		// explode; a same-coloured target just gains a grunt. Either way the grunt dies.
		if(target.getColour() != colour){
			if(((Node)target).attackedBy(this)){
				((Node)target).addGrunt();
			} else{
				this.explode();
			}
		} else{
			((Node)target).addGrunt();
		}
		this.dead = true;
	}
	
	
	
	public static void registerVBO(VBOManager vboMgr){
		// One 9 by 7 ship quad is drawn for every grunt.
		shipVBO = vboMgr.addTexturedQuadVBO(new Vector2D(0, 0), 9, 7);
		shipTrailsVBO = vboMgr.addLineSegmentsVBO();

	}
	
	
	public static void initialiseTrailsVBO(){
		shipTrailsVBO.initialiseArrays(trailVertexCount, trailIndexCount);
	}
	
	public static void drawAndReleaseTrails(GL11 gl, Graphics graphics){
		shipTrailsVBO.finalisePoints();
		graphics.drawLineSegmentsVBO(shipTrailsVBO);
		shipTrailsVBO.release(gl);
		
		Grunt.trailVertexCount = 0;
		Grunt.trailIndexCount = 0;
		debugAddTrailCounter = 0;
		debugMakeRoomCounter = 0;
	}
	
	
	public Squad getParent(){
		return squad;
	}
	
	public boolean isDead(){
		return dead;
	}
	
	public void setDead(boolean d){
		dead = d;
	}
	
	public void setInitialVelocity(Vector2D angle){
		// A unit direction gives a launch speed of 60.
		vel = Vector2D.multipliedBy(angle, EXIT_SPEED);
	}

	public void explode(){
		// Between 2 and 5 explosions, since the value lies in [2, 5) before rounding.
		int noOfDebris = Math.round((float)Math.random() * 3 + 2);
		for(int i = 0; i < noOfDebris; i++){
			level.addParticle(new Explosion(pos));
		}
	}
	
	public void addExternalForce(Vector2D force){
		externalForceThisUpdate.add(force);
	}
}
