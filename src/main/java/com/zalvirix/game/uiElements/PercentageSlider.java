/*
 * Draws a vertical percentage gauge along one screen edge and moves it to the side away from the
 * player's swipe. registerVBO must run before draw: it creates all four buffers and builds the
 * fixed outline for both sides once. draw then rebuilds the marker and fill buffers every frame
 * from the team's percentage and releases them afterwards. update flips sliderOnRight, and draw
 * reads it to pick the outline, marker x position and fill geometry. All layout values are fixed
 * at construction from the screen size held by SettingSingleton.
 */
package com.zalvirix.game.uiElements;

import com.zalvirix.ActivityBaseClasses.BaseInputHandler;
import com.zalvirix.R;
import com.zalvirix.game.GameInputHandler;
import com.zalvirix.game.gameObjects.Team;
import com.zalvirix.graphics.Colour;
import com.zalvirix.graphics.Graphics;
import com.zalvirix.graphics.vbo.ColouredTrianglesVBO;
import com.zalvirix.graphics.vbo.IndexedTexturedQuadVBO;
import com.zalvirix.graphics.vbo.LineSegmentsVBO;
import com.zalvirix.graphics.vbo.VBOManager;
import com.zalvirix.util.SettingSingleton;

import javax.microedition.khronos.opengles.GL11;

public class PercentageSlider
{	
	/**
	 * SLIDER_PERSPECTIVE and SLIDER_OUTER are multiplied by xUnit, so they are hundredths of the
	 * screen width; SLIDER_GRADIENT_BEGIN is the fraction of the fill height drawn at full slider
	 * alpha before the fade starts.
	 */
	private static final float	SLIDER_PERSPECTIVE					= 2.0f;
	private static final float	SLIDER_LINE_WIDTH					= 3.0f;
	private static final float	SLIDER_OUTER						= 6.0f;
	private static final float	SLIDER_INNER						= 2.0f;
	private static final float	SLIDER_GRADIENT_BEGIN				= 0.6f;
	private static final float	SLIDER_TEXT_X_OFFSET				= -15.0f;
	private static final float	SLIDER_TEXT_Y_OFFSET				= 60.0f;
	/**
	 * Applied in raw pixels rather than through xUnit, so the fill keeps the same margin inside
	 * the outline on every screen size; the transparency below is the alpha of the fill's two top
	 * vertices.
	 */
	private static final float BAR_FILL_INSET = 4.0f;
	private static final float BAR_FILL_GRADIENT_TRANSPARENCY = 0.2f;
	
	/**
	 * Both marker sides are multiplied by xUnit (not yUnit), so the marker stays square in pixels
	 * whatever the aspect ratio.
	 */
	public static final int		SLIDER_MARKER_WIDTH					= 7;
	public static final int    SLIDER_MARKER_HEIGHT                = 7;
	public static final int    SLIDER_MARKER_X_INSET                = 4;
	public static final int MIN_HUD_ALPHA							= 100;
	public static final int MAX_HUD_ALPHA_VARIATION					= 130;

	private IndexedTexturedQuadVBO sliderVBO;
	private LineSegmentsVBO	leftSliderVBO;
	private LineSegmentsVBO	rightSliderVBO;
	/**
	 * Recomputed in draw each frame from currentPercentage; it is not read anywhere else.
	 */
	private float				sliderMarkerYPos;
	
	private Team playerTeam;

	private ColouredTrianglesVBO barFillVBO;
	/**
	 * Shared by both sides because the left and right fill vertex arrays use the same vertex
	 * order.
	 */
	private short[] barFillIndices;
	
	private int screenWidth;
	private int screenHeight;
	private float xUnit;
	private float yUnit;
	private int sliderYInset;
	private int sliderHeight;
	private Colour sliderBGColour;
	public boolean sliderOnRight;
	
	public PercentageSlider(Team player)
	{
		// Four triangles over the six fill vertices: (0,1,2) and (0,2,3) form the solid body,
		// (2,3,4) and (2,4,5) the fading top; slots 0 and 3 keep their default of 0.
		barFillIndices = new short[12];
		
		barFillIndices[1]=1;
		barFillIndices[2]=2;
		barFillIndices[4]=2;
		barFillIndices[5]=3;
		barFillIndices[6]=2;
		barFillIndices[7]=3;
		barFillIndices[8]=4;
		barFillIndices[9]=2;
		barFillIndices[10]=4;
		barFillIndices[11]=5;
		
		playerTeam = player;
		
		screenWidth = SettingSingleton.instance().screenWidth;
		screenHeight = SettingSingleton.instance().screenHeight;
		// The integer division happens before the float conversion, so a 1366-pixel-wide screen
		// gives an xUnit of 13, not 13.66.
		xUnit = screenWidth / 100;
		yUnit = screenHeight / 100;
		// Example: a 720-pixel-tall screen gives yUnit 7, a 70-pixel inset at top and bottom, and
		// a sliderHeight of 580.
		sliderYInset =(int)( 10.0f * yUnit );
		sliderHeight = screenHeight - 2 * sliderYInset;
		sliderBGColour = new Colour(Colour.ColourName.ZALVIRIX_GREEN);
		// This half alpha is baked into the outline and into the solid part of the fill.
		sliderBGColour.A = 0.5f;
		
		sliderOnRight = true;
	}

	public void update()
	{
		// move the slider to the opposite side when the swipe crosses into its third of the screen
		if (GameInputHandler.instance().getInputState() == BaseInputHandler.InputState.SWIPING_FRIENDLY_NODES)
		{
			// The middle third of the screen changes nothing, so the slider cannot flicker between
			// sides. On a 1200-pixel screen it leaves the right edge once the pointer passes x 800
			// and returns only when the pointer drops below x 400.
			if (sliderOnRight)
			{
				if(GameInputHandler.instance().getPrimaryPointerPos().x > 2 * screenWidth / 3)
					sliderOnRight = false;
			}
			else
			{
				if(GameInputHandler.instance().getPrimaryPointerPos().x < screenWidth / 3)
					sliderOnRight = true;
			}
		}
	}

	public void draw( final GL11 gl, final Graphics g )
	{
		// Both dynamic buffers are sized afresh every frame for one marker quad and six fill
		// vertices, because their contents follow the percentage.
		sliderVBO.initialiseArrays(IndexedTexturedQuadVBO.VERTEX_FLOAT_VALUES_PER_TEX_QUAD, IndexedTexturedQuadVBO.INDEX_SHORT_VALUES_PER_TEX_QUAD);
		barFillVBO.initialiseArrays(ColouredTrianglesVBO.VERTEX_FLOATS_PER_RGBA_POS*6, ColouredTrianglesVBO.INDEX_SHORTS_PER_QUAD*2);
		
		// Clamps the input handler's shared finger position into the slider's vertical range, so
		// any code that later reads sliderFingerPos sees the clamped value.
		if( GameInputHandler.instance().sliderFingerPos.y > screenHeight - sliderYInset )
		{
			GameInputHandler.instance().sliderFingerPos.y = screenHeight - sliderYInset;
		}
		else if ( GameInputHandler.instance().sliderFingerPos.y < sliderYInset )
		{
			GameInputHandler.instance().sliderFingerPos.y = sliderYInset;
		}
		// Percentage 0 puts the marker at the bottom end, 1 at the top. With the 720-pixel
		// example, 0.5 gives 720 - 290 - 70 = 360.
		sliderMarkerYPos = screenHeight - playerTeam.currentPercentage * sliderHeight - sliderYInset;

		// Must be set before the outline below is drawn, because the line width is global GL
		// state.
		gl.glLineWidth( SLIDER_LINE_WIDTH );
		
		if (sliderOnRight)
		{
			// slider marker quad
			sliderVBO.addQuad(screenWidth - xUnit * SLIDER_MARKER_X_INSET,sliderMarkerYPos ,xUnit * SLIDER_MARKER_WIDTH,xUnit * SLIDER_MARKER_HEIGHT);
			barFillVBO.addCustomArray(this.getRightBarFillVertices(),barFillIndices);
			g.drawLineSegmentsVBO(rightSliderVBO);
		}
		else
		{
			// slider marker quad
			sliderVBO.addQuad(xUnit * SLIDER_MARKER_X_INSET,sliderMarkerYPos ,xUnit * SLIDER_MARKER_WIDTH,xUnit * SLIDER_MARKER_HEIGHT);
			barFillVBO.addCustomArray(this.getLeftBarFillVertices(),barFillIndices);
			g.drawLineSegmentsVBO(leftSliderVBO);
		}
		
		// Both dynamic buffers must be finalised before they are drawn; the fill is drawn first so
		// the textured marker lands on top of it.
		sliderVBO.finalisePoints();
		barFillVBO.finalisePoints();
		
		
		g.drawColouredTrianglesVBO(barFillVBO);
		
		g.setTexture( R.drawable.slider_marker );
		g.drawIndexedTexturedQuadVBO( sliderVBO );
		
		
		// Only the per-frame buffers are released; the two outline buffers from registerVBO are
		// reused every frame.
		sliderVBO.release(gl);
		barFillVBO.release(gl);
		
	}
	
	/**
	 * Must run before the first draw, which otherwise finds its buffer fields null. The outline
	 * geometry is fixed here because it depends only on screen size and colour.
	 */
	public void registerVBO(VBOManager vboMgr)
	{
		sliderVBO = vboMgr.addIndexedTexturedQuadVBO();
		barFillVBO = vboMgr.addColouredTrianglesVBO();
		leftSliderVBO = vboMgr.addLineSegmentsVBO();
		rightSliderVBO = vboMgr.addLineSegmentsVBO();
		
		// Each outline is four vertices joined by four line segments.
		leftSliderVBO.initialiseArrays(LineSegmentsVBO.VERTEX_FLOAT_VALUES_PER_RGBA_POS * 4, LineSegmentsVBO.INDEX_SHORT_VALUES_PER_RGBA_LINE * 4 );
		rightSliderVBO.initialiseArrays(LineSegmentsVBO.VERTEX_FLOAT_VALUES_PER_RGBA_POS * 4, LineSegmentsVBO.INDEX_SHORT_VALUES_PER_RGBA_LINE * 4 );

		//VERTICES
		
		float[] leftSliderLineVertices = new float []
		{
					/*0 TL:*/			xUnit * SLIDER_PERSPECTIVE,								sliderYInset + yUnit,									sliderBGColour.R, sliderBGColour.G, sliderBGColour.B, sliderBGColour.A,
					/*1 TR:*/			xUnit * SLIDER_OUTER,			sliderYInset + yUnit * 2.0f,								sliderBGColour.R, sliderBGColour.G, sliderBGColour.B, sliderBGColour.A,
					/*2 BR:*/			xUnit * SLIDER_OUTER,			screenHeight - sliderYInset - yUnit * 2.0f,		sliderBGColour.R, sliderBGColour.G, sliderBGColour.B, sliderBGColour.A,
					/*3 BL:*/			xUnit * SLIDER_PERSPECTIVE,								screenHeight - sliderYInset - yUnit,			sliderBGColour.R, sliderBGColour.G, sliderBGColour.B, sliderBGColour.A
		};
		
	
		float[] rightSliderLineVertices = new float[]
		{						
					/*0 TL:*/			screenWidth - xUnit * SLIDER_PERSPECTIVE,								yUnit + sliderYInset,									sliderBGColour.R, sliderBGColour.G, sliderBGColour.B, sliderBGColour.A,
					/*1 TR:*/			screenWidth - xUnit * SLIDER_OUTER,	 yUnit * 2.0f + sliderYInset,								sliderBGColour.R, sliderBGColour.G, sliderBGColour.B, sliderBGColour.A,
					/*2 BR:*/			screenWidth - xUnit * SLIDER_OUTER,	 screenHeight - sliderYInset - yUnit * 2.0f,		sliderBGColour.R, sliderBGColour.G, sliderBGColour.B, sliderBGColour.A,
					/*3 BL:*/			screenWidth - xUnit * SLIDER_PERSPECTIVE,								screenHeight - sliderYInset - yUnit,			sliderBGColour.R, sliderBGColour.G, sliderBGColour.B, sliderBGColour.A	
		};
		
		// After the assignments below, each array reads 0-1, 1-2, 2-3, 3-0; the last slot keeps
		// its default 0 and closes the loop.
		short[] leftSliderLineIndices = new short[8];
		short[] rightSliderLineIndices = new short[8];
		
		leftSliderLineIndices[1]=1;
		leftSliderLineIndices[2]=1;
		leftSliderLineIndices[3]=2;
		leftSliderLineIndices[4]=2;
		leftSliderLineIndices[5]=3;
		leftSliderLineIndices[6]=3;

		rightSliderLineIndices[1]=1;
		rightSliderLineIndices[2]=1;
		rightSliderLineIndices[3]=2;
		rightSliderLineIndices[4]=2;
		rightSliderLineIndices[5]=3;
		rightSliderLineIndices[6]=3;
		
		leftSliderVBO.addCustomArray(leftSliderLineVertices,leftSliderLineIndices);
		rightSliderVBO.addCustomArray(rightSliderLineVertices,rightSliderLineIndices);
				
		// Finalised once here and never released in draw, so these buffers persist for the
		// slider's lifetime.
		leftSliderVBO.finalisePoints();
		rightSliderVBO.finalisePoints();
	}
	
	/**
	 * Builds the left fill bottom-up from the outline's bottom edge; the right version mirrors the
	 * x values around the screen width. The fill height uses getPercentage(), while the marker
	 * uses the currentPercentage field.
	 */
	private float[] getLeftBarFillVertices()
	{
		// With height 720 (inset 70, yUnit 7, sliderHeight 580) and percentage 0.5, vertices 0 and
		// 1 sit at y 632 and 639. Vertices 2 and 3 rise 0.6 of the fill to 458, and the faded
		// vertices 4 and 5 rise the full 290 to 342. Math.max stops 4 and 5 at 98 and 77 when the
		// percentage approaches 1.
		float[] barFillVertices = new float [] 
				{
					/*0 TL:*/			xUnit * SLIDER_OUTER - BAR_FILL_INSET,								screenHeight - sliderYInset - yUnit * 2.0f - BAR_FILL_INSET,						sliderBGColour.R, sliderBGColour.G, sliderBGColour.B, sliderBGColour.A,
					/*1 TR:*/			(xUnit * SLIDER_PERSPECTIVE) + BAR_FILL_INSET,	screenHeight - sliderYInset - yUnit - BAR_FILL_INSET,							sliderBGColour.R, sliderBGColour.G, sliderBGColour.B, sliderBGColour.A,
					/*2 BR:*/			(xUnit * SLIDER_PERSPECTIVE) + BAR_FILL_INSET,	screenHeight - sliderYInset - yUnit * 2.0f - BAR_FILL_INSET - playerTeam.getPercentage()*sliderHeight*SLIDER_GRADIENT_BEGIN,	sliderBGColour.R, sliderBGColour.G, sliderBGColour.B, sliderBGColour.A,
					/*3 BL:*/			(xUnit * SLIDER_OUTER) - BAR_FILL_INSET,							screenHeight - sliderYInset - yUnit * 2.0f - BAR_FILL_INSET - playerTeam.getPercentage()*sliderHeight*SLIDER_GRADIENT_BEGIN,	sliderBGColour.R, sliderBGColour.G, sliderBGColour.B, sliderBGColour.A,
					/*4 BR GRADIENT:*/			(xUnit * SLIDER_OUTER) - BAR_FILL_INSET,	Math.max(screenHeight - sliderYInset - yUnit * 2.0f - BAR_FILL_INSET - playerTeam.getPercentage()*sliderHeight, sliderYInset + 4.0f * yUnit),	sliderBGColour.R, sliderBGColour.G, sliderBGColour.B, BAR_FILL_GRADIENT_TRANSPARENCY,
					/*5 BL GRADIENT:*/			(xUnit * SLIDER_PERSPECTIVE) + BAR_FILL_INSET,							Math.max(screenHeight - sliderYInset - yUnit * 2.0f - BAR_FILL_INSET - playerTeam.getPercentage()*sliderHeight, sliderYInset + yUnit),	sliderBGColour.R, sliderBGColour.G, sliderBGColour.B, BAR_FILL_GRADIENT_TRANSPARENCY,
					
				};
		
		return barFillVertices;
	}
	
	/**
	 * Mirror of the left fill, with each x measured back from screenWidth; the y values and the
	 * clamping are identical.
	 */
	private float[] getRightBarFillVertices()
	{		
		float[] barFillVertices = new float[] 
				{						
					/*0 TL:*/			screenWidth - xUnit * SLIDER_OUTER + BAR_FILL_INSET,								screenHeight - sliderYInset - yUnit * 2.0f - BAR_FILL_INSET,						sliderBGColour.R, sliderBGColour.G, sliderBGColour.B, sliderBGColour.A,
					/*1 TR:*/			screenWidth - xUnit * SLIDER_PERSPECTIVE - BAR_FILL_INSET,	 screenHeight - sliderYInset - yUnit - BAR_FILL_INSET,							sliderBGColour.R, sliderBGColour.G, sliderBGColour.B, sliderBGColour.A,
					/*2 BR:*/			screenWidth - xUnit * SLIDER_PERSPECTIVE - BAR_FILL_INSET,	 screenHeight - sliderYInset - yUnit * 2.0f - BAR_FILL_INSET - playerTeam.getPercentage()*sliderHeight*SLIDER_GRADIENT_BEGIN,							sliderBGColour.R, sliderBGColour.G, sliderBGColour.B, sliderBGColour.A,
					/*3 BL:*/			screenWidth - xUnit * SLIDER_OUTER + BAR_FILL_INSET,								screenHeight - sliderYInset - yUnit * 2.0f - BAR_FILL_INSET - playerTeam.getPercentage()*sliderHeight*SLIDER_GRADIENT_BEGIN,		sliderBGColour.R, sliderBGColour.G, sliderBGColour.B, sliderBGColour.A,
					/*4 BR GRADIENT:*/			screenWidth - xUnit * SLIDER_OUTER + BAR_FILL_INSET,	 Math.max(screenHeight - sliderYInset - yUnit * 2.0f - BAR_FILL_INSET - playerTeam.getPercentage()*sliderHeight, sliderYInset + 4.0f * yUnit),							sliderBGColour.R, sliderBGColour.G, sliderBGColour.B, BAR_FILL_GRADIENT_TRANSPARENCY,
					/*5 BL GRADIENT:*/			screenWidth - xUnit * SLIDER_PERSPECTIVE - BAR_FILL_INSET,								Math.max(screenHeight - sliderYInset - yUnit * 2.0f - BAR_FILL_INSET - playerTeam.getPercentage()*sliderHeight, sliderYInset + yUnit),	sliderBGColour.R, sliderBGColour.G, sliderBGColour.B, BAR_FILL_GRADIENT_TRANSPARENCY,
				};
		
		return barFillVertices;
	}
	

}
