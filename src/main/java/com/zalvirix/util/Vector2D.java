package com.zalvirix.util;

import android.util.FloatMath;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class Vector2D {
	@Element(name="x", required=false)
	public float x;
    @Element(name="y", required=false)
	public float y;
	/**
	 * x and y are public; writing them directly leaves the cached length stale, so every mutator
	 * must clear lengthCached.
	 */
	private boolean lengthCached = false;
	private float length = 0;
	
	// Constructors ------------------------------------
	public Vector2D(){
		this.x = 0;
		this.y = 0;
	}
	
	public Vector2D(float _x, float _y){
		x = _x;
		y = _y;
	}
	
	/**
	 * The cache is not copied; the copy recomputes its length on first use.
	 */
	public Vector2D(Vector2D copy){
		x = copy.x;
		y = copy.y;
		lengthCached = false;
	}
	
	//Arithmetic methods ------------
	
	
	public static Vector2D plus(Vector2D v1,Vector2D v2){
		return new Vector2D(v1.x + v2.x, v1.y + v2.y);
	}
	
	public void plus(Vector2D v){
		x += v.x;
		y += v.y;
		lengthCached = false;
	}
	
	public static Vector2D minus(Vector2D desintation, Vector2D origin){
		return new Vector2D(desintation.x - origin.x, desintation.y - origin.y);
	}
	
	public void minus(Vector2D v){
		x -= v.x;
		y -= v.y;
		lengthCached = false;
	}
	
	public static Vector2D multipliedBy(Vector2D v,float scalar){
		return new Vector2D(v.x * scalar, v.y * scalar);
	}
	
	public void multipliedBy(float scalar){
		x *= scalar;
		y *= scalar;
		lengthCached = false;
	}
	
	public static Vector2D dividedBy(Vector2D v,float scalar){
		return new Vector2D(v.x/scalar, v.y/scalar);
	}
	
	public void dividedBy(float scalar){
		x /= scalar;
		y /= scalar;
		lengthCached = false;
	}
	
	/*This doesn't need to be static because it shouldn't
	 * affect the original object at all
	 */
	public float getLength(){
		if(!lengthCached){
			this.length = FloatMath.sqrt(this.x * this.x + this.y * this.y);
			this.lengthCached = true;
		}
		return this.length;		
	}
	
	public static float getLengthOfDifference(Vector2D v1, Vector2D v2){
		float diffX = v1.x-v2.x;
		float diffY = v1.y-v2.y;
		return FloatMath.sqrt(diffX * diffX + diffY * diffY);
	}
	
	/**
	 * Rotation keeps the length, so lengthCached is left set. Example: (1,0) rotated by PI/2 gives
	 * about (0,1).
	 */
	public void rotateByRadians(float radians){
		float angle = getAngleRadians(); //In Radians
		float length = getLength();
		angle += radians;
		this.x = FloatMath.cos(angle) * length;
		this.y = FloatMath.sin(angle) * length;		
	}
	
	public void rotateByDegrees(float degrees){
		float angle = getAngleRadians(); //In Radians
		float length = getLength();
		// Degrees to radians: 90 becomes PI/2.
		angle += degrees*Math.PI/180;
		this.x = FloatMath.cos(angle) * length;
		this.y = FloatMath.sin(angle) * length;
	}
	
	public boolean checkWithinDistance(Vector2D otherPos, float distance){
		float diffX = this.x -otherPos.x;
		float diffY = this.y -otherPos.y;
		// Strict test: a point exactly at distance counts as outside.
		return (FloatMath.sqrt((diffX*diffX) + (diffY*diffY)) < distance);
	}
	
	public static boolean checkWithinDistance(int x1, int y1, int x2, int y2, int distance){
		// Differences must stay within ±46340 so the squares fit in an int.
		int diffX = x1-x2;
		int diffY = y1-y2;
		return (Math.sqrt((diffX*diffX) + (diffY*diffY)) < distance);
	}
	
	/* returns a Vector2D that is the original vector2D rotated right by 90 degrees
	 * 
	 ***WARNING***
	 * This is different to the usual right-hand-rule. As we
	 * are working with left-handed coordinates (for graphical
	 * convenience) the resulting perpendicular is different
	 */
	public Vector2D getPerpendicular(){
		// (1,0) becomes (0,1) and (0,1) becomes (-1,0).
		return new Vector2D(-this.y, this.x);
	}
	
	public void zero(){
		this.x = 0;
		this.y = 0;
		this.lengthCached = false;
	}
	
	public float getAngleDegrees(){
		return (float)Math.toDegrees((Math.atan2(y, x)));
	}
	
	public float getAngleRadians(){
		return (float)Math.atan2(y, x);
	}
	
	/*
	 * Unlike several of the other methods, this doesn't change the Vector2D, it returns a new one
	 */
	public Vector2D getUnitVector(){
		// A zero vector divides by 0 and yields NaN components.
		return Vector2D.dividedBy(this, this.getLength());
	}
	
	/*
	 * Unlike several of the other methods, this doesn't change the Vector2D, it returns a new one
	 */
	public static Vector2D scaledToLength(Vector2D v, float scalar){
		Vector2D returnVector = v.getUnitVector();
		returnVector.multipliedBy(scalar);
		return returnVector;
	}
	
	/*
	 * Unlike most of the other methods, this actually changes the values of the Vector2D you call it on
	 */
	public void scaledToLength(float scalar){
		// A zero length gives NaN components here too.
		this.dividedBy(this.getLength());
		this.multipliedBy(scalar);
		lengthCached = false;
	}
	
	/*
	 * Returns the dot product of the two Vector2D objects
	 */
	public float dot(Vector2D v2){
        return x*v2.x + y*v2.y;
	}

	public boolean equals(Vector2D test){
		// Exact comparison; 0 and -0 compare equal.
		return ((this.x - test.x == 0) && (this.y - test.y==0));
	}
	
	public String toString(){
		return "("+x+","+y+")";
	}
}
