package com.zalvirix.game.UI_Animation;

import android.content.Context;

import com.zalvirix.ActivityBaseClasses.BaseInputHandler;
import com.zalvirix.game.GameInputHandler;
import com.zalvirix.graphics.Graphics;
import com.zalvirix.graphics.vbo.IndexedTexturedQuadVBO;
import com.zalvirix.graphics.vbo.VBOManager;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL11;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Represents a series of (1 or more) Animation States which are executed sequentially.
 * @see AnimationState
 */
@Root
public class Animation 
{
	/**
	 * States play in list order.
	 */
	@ElementList(name="states")
	private ArrayList<AnimationState> states;
	@ElementList(name="visibleInputStates", required=false)
	private ArrayList<BaseInputHandler.InputState> visisbleInputStates;
	@Element(name="onlyShowInSomeStates", required=false)
	private boolean onlyShowInSomeStates = false;
	/**
	 * noOfRepeats counts total plays including the first. 3 means three plays, then die. The
	 * default 0 plays once.
	 */
	@Element(name="limitedRepeat", required=true)
	private boolean limitedRepeat = false;
	@Element(name="noOfRepeats", required=false)
	private int noOfRepeats = 0; private int currRepeatNo = 0;
	private boolean animPaused = false;
	/**
	 * Seconds of hidden pause between plays.
	 */
	@Element(name="repeatDelay")
	private float repeatDelay;
	private float timeElapsedSinceAnimEnd;
	
	
	private int currentStateIdx;
	private IndexedTexturedQuadVBO imageVBO;
	private boolean isDead;
	
	/**
	 * Default Constructor. 
	 * It is necessary for the SimpleFramework XML Serialiser to have a no-arg Constructor.
	 */
	public Animation()
	{
	
	}
	
	/**
	 * An Animation Constructor which, if r is true, sets a cooldown time after the animation has finished before it repeats.
	 */
	public Animation(boolean r, float _repeatDelay)
	{
		// When r is false, repeatDelay stays 0 and the pause ends on the next update with a
		// positive delta.
		if (r)
		{
			repeatDelay = _repeatDelay;
			timeElapsedSinceAnimEnd = 0;
		}

		this.init();
	}

	/**
	 * Initialises the Animation for the first time.
	 */
	public void init()
	{
		currentStateIdx = 0;
		states = new ArrayList<AnimationState>();
	}
	
	/**
	 * (Re)Initialises the Animation.<BR>
	 * This method will set the current index and then initialise all states independently from one another.  
	 * @param context Not used.
	 */
	public void loadInit(Context context)
	{
		currentStateIdx = 0;

		for (AnimationState state : states)
		{
			state.init();
		}
	}
	
	/**
	 * Updates the current Animation State and moves on to the next state once it has finished.
	 * After the last state the Animation either restarts after the repeat delay or dies.  
	 * @param delta The time elapsed (in seconds) from the last loop update to the current update.
	 */
	public void update(float delta)
	{
		if (!animPaused)
		{
			// A nonzero return means the current state has finished.
			float remainingdelta = states.get(currentStateIdx).update(delta);
			if(remainingdelta != 0)
			{

				currentStateIdx++;
				//if we have done all states
				if (currentStateIdx > states.size()-1)
				{
					//if we have no repetition limit or the repeat no is still lower than the required number of repeats
					currRepeatNo++;
					if (!limitedRepeat || currRepeatNo < noOfRepeats)
					{
						//reset
						currentStateIdx = 0;
						for (AnimationState state : states)
						{
							state.init();
						}

						//pause for the repeat delay
						timeElapsedSinceAnimEnd = 0;
						// While paused the animation is hidden, since draw skips it.
						animPaused = true;
					}
					else
						die();
				}
			}
		}
		else
		{
			timeElapsedSinceAnimEnd += delta;
			// The update that ends the pause only advances the timer; states resume on the
			// following update.
			if(timeElapsedSinceAnimEnd > repeatDelay)
			{
				animPaused = false;
			}
		}
		
	}
	
	/**
	 * Draws the current AnimationState onto the game screen.
	 * @param gl A reference to the main GL11 instance. This is required, so that the colour for the drawn sprite can be set.
	 * @param graphics A reference to the main Graphics instance.  This is required so that the sprite for this state can be set.
	 */
	public void draw(GL11 gl, Graphics graphics)
	{ 
		// visisbleInputStates must be set whenever onlyShowInSomeStates is true, or contains
		// fails.
		if (!animPaused && !isDead && (!onlyShowInSomeStates || visisbleInputStates.contains(GameInputHandler.instance().getInputState())))
		{
			// The quad is rebuilt each frame from the current state's position and released
			// afterwards.
			imageVBO.initialiseArrays(IndexedTexturedQuadVBO.VERTEX_FLOAT_VALUES_PER_TEX_QUAD, IndexedTexturedQuadVBO.INDEX_SHORT_VALUES_PER_TEX_QUAD);
			
			states.get(currentStateIdx).addGeometry(imageVBO);
			imageVBO.finalisePoints();
			
			gl.glColor4f(1.0f,1.0f,1.0f, states.get(currentStateIdx).getAlpha());
			graphics.setTexture(states.get(currentStateIdx).imageResName);
			graphics.drawIndexedTexturedQuadVBO(imageVBO);
			// Reset so later draws are not tinted with this state's alpha.
			gl.glColor4f(1,1,1,1); // reset colour to default
			
			imageVBO.release(gl);
		}
	}
	
	/**
	 * Registers the buffer for this Animation in the main VBO Manager instance and initialises all of its AnimationStates.
	 * @param vboMgr A reference to the VBO Manager Instance, into which this Animation will store its Vertex Buffer Object.
	 */
	public void registerVBOs(VBOManager vboMgr)
	{
		// Must run before draw, which uses imageVBO.
		imageVBO = vboMgr.addIndexedTexturedQuadVBO();
		for(AnimationState state : states)
			state.init();
	}
	
	/**
	 * Adds a state to the Animations that are executed sequentially.
	 * @param state The AnimationState to be added.
	 */
	public void addState(AnimationState state) 
	{
		states.add(state);
	}
	
	/**
	 * Marks the Animation as finished.
	 */
	private void die()
	{
		isDead = true;
	}
	
	/**
	 * Checks to see if this Animation has finished.
	 * @return True if no more states need to be executed
	 */
	public boolean isDead()
	{
		return isDead;
	}
}
