/*
 * Draws a fading coloured band along each screen edge where the camera has gone out of bounds.
 * update reads the camera's four out-of-bounds flags each frame and keeps a side lit while its
 * flag holds. Once the flag clears, that side's timer counts up to TIME_TO_FADE and the side
 * switches off. draw turns each lit side into one gradient quad whose outer alpha falls as the
 * timer grows, so registerVBOs must run before the first draw.
 */
package com.zalvirix.game.uiElements;

import com.zalvirix.game.Camera;
import com.zalvirix.graphics.Colour;
import com.zalvirix.graphics.Graphics;
import com.zalvirix.graphics.vbo.ColouredTrianglesVBO;
import com.zalvirix.graphics.vbo.VBOManager;
import com.zalvirix.util.SettingSingleton;

import javax.microedition.khronos.opengles.GL11;

public class OutOfBoundsIndicator {
	
    /**
     * Band depth is 8% of the screen size, read once when the class loads; a screen 1000 wide
     * gives X_INSET 80.
     */
    private static final float Y_INSET = SettingSingleton.instance().screenHeight * 0.08f;
    private static final float X_INSET = SettingSingleton.instance().screenWidth * 0.08f;

	private ColouredTrianglesVBO indicatorVBO;
	private static final float TIME_TO_FADE = 0.3f;
	
	/**
	 * Per-side time since the camera was last out on that side, in the same units as update's
	 * delta.
	 */
	private float leftTimer = 0.0f;
	private float rightTimer = 0.0f;
	private float topTimer = 0.0f;
	private float bottomTimer = 0.0f;

    private Camera  cam;
    private boolean leftOut = false;
    private boolean rightOut = false;
    private boolean topOut = false;
    private boolean bottomOut = false;
    
    private Colour outerColour;
    private Colour innerColour;

    
    public OutOfBoundsIndicator(Camera _cam) {
        cam = _cam;
        outerColour = new Colour(Colour.ColourName.ZALVIRIX_GREEN);
        // This alpha is replaced before every quad in draw, so it only matters until the first
        // draw.
        outerColour.A = 0.6f;
        innerColour = new Colour(0.0f, 0.0f, 0.0f, 0.0f);
    }
    public void update(float delta)
    {
    	//mark the side as out and restart its timer while the camera is out of bounds there
    	if(cam.outOnLeft)
    	{
    		// Restarting the timer each frame the camera stays out keeps the band at full
    		// strength; fading begins only once the flag clears.
    		leftOut = true;
    		leftTimer = 0.0f;
    	}
    	if(cam.outOnRight)
    	{
    		rightOut = true;
    		rightTimer = 0.0f;
    	}
    	if(cam.outOnTop)
    	{
    		topOut = true;
    		topTimer = 0.0f;
    	}
    	if(cam.outOnBottom)
    	{
    		bottomOut = true;
    		bottomTimer = 0.0f;
    	}
    	
    	//update timers
    	if(leftTimer < TIME_TO_FADE)
    	{
    		leftTimer += delta;
    	}
    	else
    	{
    		// The side is hidden once its timer reaches TIME_TO_FADE, so a band lasts about that
    		// long after the camera returns.
    		leftOut = false;
    	}
    	
    	if(rightTimer < TIME_TO_FADE)
    	{
    		rightTimer += delta;
    	}
    	else
    	{
    		rightOut = false;
    	}
    	
    	if(topTimer < TIME_TO_FADE)
    	{
    		topTimer += delta;
    	}
    	else
    	{
    		topOut = false;
    	}
    	
    	if(bottomTimer < TIME_TO_FADE)
    	{
    		bottomTimer += delta;
    	}
    	else
    	{
    		bottomOut = false;
    	}
    	
    }

    public void draw(GL11 gl, Graphics graphics) {
            	
    	//first get the number of objects to draw
        int vertexCount = 0;
        int indexCount = 0;

        
        // The first pass sizes the arrays at one quad per lit side, so the VBO holds between zero
        // and four quads.
        if(leftOut)
        {
        	 vertexCount += ColouredTrianglesVBO.VERTEX_FLOATS_PER_QUAD;
             indexCount += ColouredTrianglesVBO.INDEX_SHORTS_PER_QUAD; 
        }
        if(rightOut)
        {
        	 vertexCount += ColouredTrianglesVBO.VERTEX_FLOATS_PER_QUAD;
             indexCount += ColouredTrianglesVBO.INDEX_SHORTS_PER_QUAD; 
        }
        if(topOut)
        {
        	 vertexCount += ColouredTrianglesVBO.VERTEX_FLOATS_PER_QUAD;
             indexCount += ColouredTrianglesVBO.INDEX_SHORTS_PER_QUAD; 
        }
        if(bottomOut)
        {
        	 vertexCount += ColouredTrianglesVBO.VERTEX_FLOATS_PER_QUAD;
             indexCount += ColouredTrianglesVBO.INDEX_SHORTS_PER_QUAD; 
        }
        
        indicatorVBO.initialiseArrays( vertexCount, indexCount );
        
        if(leftOut)
        {
	        // Alpha falls linearly with the timer: at 0 it is 1 and at 0.15 it is 0.5. The one
	        // outerColour object has its alpha set afresh before each side's quad.
	        outerColour.A = 1.0f - (leftTimer / TIME_TO_FADE);
        	// Outer corners sit on the screen edge and inner corners sit at the inset with zero
        	// alpha, giving a gradient that fades toward the middle.
        	indicatorVBO.addQuad( 0.0f ,SettingSingleton.instance().screenHeight, outerColour,
                    0.0f, 0.0f, outerColour,
                    X_INSET, SettingSingleton.instance().screenHeight - Y_INSET, innerColour,
                    X_INSET, Y_INSET, innerColour ); 
        }
        if(rightOut)
        {
        	outerColour.A = 1.0f - (rightTimer / TIME_TO_FADE);
        	indicatorVBO.addQuad( SettingSingleton.instance().screenWidth ,SettingSingleton.instance().screenHeight, outerColour,
                    SettingSingleton.instance().screenWidth, 0.0f, outerColour,
                    SettingSingleton.instance().screenWidth-X_INSET, SettingSingleton.instance().screenHeight - Y_INSET, innerColour,
                    SettingSingleton.instance().screenWidth-X_INSET, Y_INSET, innerColour ); 
        }
        if(topOut)
        {
        	outerColour.A = 1.0f - (topTimer / TIME_TO_FADE);
        	indicatorVBO.addQuad( 0.0f ,SettingSingleton.instance().screenHeight, outerColour,
                    SettingSingleton.instance().screenWidth, SettingSingleton.instance().screenHeight, outerColour,
                    X_INSET, SettingSingleton.instance().screenHeight - Y_INSET, innerColour,
                    SettingSingleton.instance().screenWidth-X_INSET, SettingSingleton.instance().screenHeight - Y_INSET, innerColour );
        }
        if(bottomOut)
        {
        	outerColour.A = 1.0f - (bottomTimer / TIME_TO_FADE);
        	indicatorVBO.addQuad( 0.0f ,0.0f, outerColour,
                    SettingSingleton.instance().screenWidth, 0.0f, outerColour,
                    X_INSET, Y_INSET, innerColour,
                    SettingSingleton.instance().screenWidth-X_INSET, Y_INSET, innerColour );
        }
        
        // The VBO is rebuilt and released every frame because the lit sides and their alpha change
        // from frame to frame.
        indicatorVBO.finalisePoints();
        graphics.drawColouredTrianglesVBO(indicatorVBO);
        indicatorVBO.release(gl);
    }

    public void registerVBOs(VBOManager vboMgr){
        indicatorVBO = vboMgr.addColouredTrianglesVBO();
    }

}
