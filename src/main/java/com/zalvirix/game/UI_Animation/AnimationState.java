package com.zalvirix.game.UI_Animation;

import com.zalvirix.graphics.vbo.IndexedTexturedQuadVBO;
import com.zalvirix.util.Vector2D;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Represents a singular display entity of an animation.
 * The state takes the image and moves it / fades it / etc to provide a means of animating the state.
 * A state has the following properties:
 * <ul>
 * <li> <b>type:</b> How the image is animated (static, moving, fading in or out).
 * <li> <b>imageResName:</b> The name of the image used for this state.
 * <li> <b>duration:</b> The duration of the state in seconds.
 * </ul>
 */
@Root
public class AnimationState 
{
	public enum AnimType
	{
		STATIC,
		MOVE,
		FADE_IN,
		FADE_OUT,
		FADE_IN_AND_MOVE,
		FADE_OUT_AND_MOVE,
	}
	
	@Element(name="animType", required=true)
	public AnimType type;
	@Element(name="resourceID", required=true)
	public String imageResName;
	@Element(name="stateDuration", required=true)
	private float duration;
	@Element(name="startPosition", required=true)
	private Vector2D startPos;
	@Element(name="finishPosition", required=true)
	private Vector2D endPos;
	/**
	 * Runtime-only fields set by init, not read from XML.
	 */
	private float elapsedTime;
	private Vector2D transitionVector;
	@Element(name="width", required=true)
	private float width;
	@Element(name="height", required=true)
	private float height;
	public float transparency;
	private Vector2D pos;
	
	/**
	 * Default Constructor. 
	 * It is necessary for the SimpleFramework XML Serialiser to have a no-arg Constructor.
	 */
	public AnimationState()
	{
	
	}
	
	/**
	 * Constructor for AnimationState. 
	 * @param animType The type of the AnimationState
	 * @param imageRef The name of the image used for this state
	 * @param d The duration for which this state will be executed (in seconds)
	 * @param spos The starting position of this state, at which the image's corner is anchored
	 * @param epos The end position of this state. See above
	 * @param stdWidth The width by which the image will be drawn.
	 * @param stdHeight The height by which the image will be drawn. 
	 */
	public AnimationState(AnimType animType, String imageRef, float d, Vector2D spos, Vector2D epos, float stdWidth, float stdHeight)
	{
		type = animType;
		
		imageResName = imageRef;
		duration = d;
		startPos = spos;
		endPos = epos;
		
		//override with actual height parameters
		width = stdWidth;
		height = stdHeight;
		
		this.init();
	}
	
	/**
	 * Resets the state to its start position and clears its elapsed time.
	 */
	public void init()
	{
		elapsedTime = 0;
		pos = startPos;
		// Must run before update, or transitionVector is unset. Deserialized states rely on
		// Animation calling init.
		transitionVector = Vector2D.minus(endPos, startPos);
	}
	
	/**
	 * Updates the current AnimationState and returns the time by which it has exceeded its duration.
	 * @param delta The time elapsed (in seconds) from the last loop update to the current update.
	 * @return The time by which this state overran its duration, or 0 if it has not finished.
	 */
	public float update(float delta) 
	{
		elapsedTime += delta;			
		// Linear progress. With duration 2, elapsed 0.5 gives 25% of the way. This is not clamped,
		// so past the duration pos moves beyond endPos.
		float percentageComplete = elapsedTime / duration;
		pos = Vector2D.plus(startPos, Vector2D.multipliedBy(transitionVector, percentageComplete));
		
		//return the time that goes over this state's duration
		return (percentageComplete > 1) ? elapsedTime - duration : 0;
	}
	
	public float getAlpha() 
	{
		float alpha;
		
		switch (type)
    	{
    		case FADE_IN:
    		{
    			// Rises from 0 to 1. Values above 1 only occur after overrun, when Animation has
    			// already moved past this state.
    			alpha = elapsedTime / duration;
    			break;
    		}  
    		case FADE_OUT:
			{
    			// Falls from 1 to 0 over the duration.
    			alpha = 1-(elapsedTime / duration);
    			break;
			}
    		case FADE_IN_AND_MOVE:
			{
    			alpha = elapsedTime / duration;
    			break;
			}	
    		case FADE_OUT_AND_MOVE:
			{
    			alpha = 1-(elapsedTime / duration);
				break;
			}	
			default:
			{
				// STATIC and MOVE are drawn fully opaque.
				alpha = 1;
				break;
			}
    	}

		return alpha;
	}
	
	public void addGeometry(IndexedTexturedQuadVBO imageVBO) 
	{
		// pos anchors the image's corner, not its centre.
		imageVBO.addTexQuadCornerAnchored(pos, width, height);
	}
	
}
