/*
 * Draws a scaled-down map of a level as coloured node icons, one batch per team colour. Callers
 * call registerVBOs once to get the five batches from a VBOManager, then set the display bounds,
 * level bounds and node list through the constructor, the setters or update. Each draw runs
 * genPositions, which fits the level into the display rectangle and refills every batch from the
 * current node list. Draw then issues one textured draw per colour and releases each batch, so the
 * geometry is rebuilt on every frame.
 */
package com.zalvirix.quickplay;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.zalvirix.R;
import com.zalvirix.campaign.NodeMetadata;
import com.zalvirix.graphics.Colour;
import com.zalvirix.graphics.Graphics;
import com.zalvirix.graphics.textureManagement.LevelPreviewTexMgr;
import com.zalvirix.graphics.vbo.IndexedTexturedQuadVBO;
import com.zalvirix.graphics.vbo.VBOManager;
import com.zalvirix.util.Vector2D;

import java.util.ArrayList;
import java.util.HashMap;

import javax.microedition.khronos.opengles.GL11;

public class LevelPreview {

	private static final Colour playerColour = new Colour(Colour.ColourName.ZALVIRIX_GREEN);
	private static final Colour ai1Colour = new Colour(Colour.ColourName.ORANGE);
	private static final Colour ai2Colour = new Colour(Colour.ColourName.PURPLE);
	private static final Colour ai3Colour = new Colour(Colour.ColourName.LIGHT_BLUE);
	private static final Colour neutralColour = new Colour(Colour.ColourName.GREY);
	
	/**
	 * Relative icon size for each node size. Each node.size must be a key here (0, 2, 3 or 4),
	 * because get returns null for any other key and unboxing that null throws.
	 */
	private static HashMap<Integer, Float> nodeSpriteScaleLookup = new HashMap<Integer, Float>();
	      
	static {
		nodeSpriteScaleLookup.put(0, 1.0f);
		nodeSpriteScaleLookup.put(2, 1.15f);
		nodeSpriteScaleLookup.put(3, 1.9f);
		nodeSpriteScaleLookup.put(4, 1.5f);
	};
	
	private RectF levelDimensions;
	private RectF mapInsetBounds;
	private float mapScaleFactor;
	private ArrayList<NodeMetadata> nodes;
	private Rect levelDisplayBounds;
	private Paint paint;
	/**
	 * Icon edge in pixels for a size-0 node on a 1600x960 level. It can be changed with
	 * setBaseIconSize.
	 */
	private float baseIconSize = 40.0f;
	private float iconScaleFactor;
	
	private IndexedTexturedQuadVBO playerVBO;
	private IndexedTexturedQuadVBO ai1VBO;
	private IndexedTexturedQuadVBO ai2VBO;
	private IndexedTexturedQuadVBO ai3VBO;
	private IndexedTexturedQuadVBO neutralsVBO;
	
	/**
	 * Starts with an empty level rectangle and no nodes. A draw before real bounds are set would
	 * divide by a zero level width or height.
	 */
	public LevelPreview(Rect outerBounds) {
		levelDisplayBounds = outerBounds;
		paint = new Paint();
		paint.setColor(Color.WHITE);
		levelDimensions = new RectF();
		nodes = new ArrayList<NodeMetadata>();
		iconScaleFactor = baseIconSize;
	}
	
	public LevelPreview(Rect outerBounds, RectF _levelDimensions, ArrayList<NodeMetadata> _nodes) {
		levelDisplayBounds = outerBounds;
		paint = new Paint();
		paint.setColor(Color.WHITE);
		levelDimensions = _levelDimensions;
		nodes = _nodes;
	}
	
	public void update(ArrayList<NodeMetadata> nodeMetadata) {
		setNodeMetadata(nodeMetadata);
	}
	
	/**
	 * Requires registerVBOs to have run first, because genPositions dereferences all five batch
	 * fields.
	 */
	public void draw(javax.microedition.khronos.opengles.GL11 gl, Graphics graphics) {
		genPositions();
		
		// REMEMBER TO RELEASE THE VBOs!
		
		graphics.setTexture(R.drawable.nodes_spritesheet);
		gl.glColor4f(playerColour.R, playerColour.G, playerColour.B, playerColour.A);
		graphics.drawIndexedTexturedQuadVBO(playerVBO);
		playerVBO.release(gl);
		
		gl.glColor4f(ai1Colour.R, ai1Colour.G, ai1Colour.B, ai1Colour.A);
		graphics.drawIndexedTexturedQuadVBO(ai1VBO);
		ai1VBO.release(gl);
		
		gl.glColor4f(ai2Colour.R, ai2Colour.G, ai2Colour.B, ai2Colour.A);
		graphics.drawIndexedTexturedQuadVBO(ai2VBO);
		ai2VBO.release(gl);
		
		gl.glColor4f(ai3Colour.R, ai3Colour.G, ai3Colour.B, ai3Colour.A);
		graphics.drawIndexedTexturedQuadVBO(ai3VBO);
		ai3VBO.release(gl);
		
		gl.glColor4f(neutralColour.R, neutralColour.G, neutralColour.B, neutralColour.A);
		graphics.drawIndexedTexturedQuadVBO(neutralsVBO);
		neutralsVBO.release(gl);
	}
	
	public void setLevelDimensions(RectF levelBounds) {
		levelDimensions = levelBounds;
	}
	
	public void setNodeMetadata(ArrayList<NodeMetadata> nodeMetadata) {
		nodes = nodeMetadata;
	}
	
	/**
	 * Rebuilds all five batches from nodes. A first pass sizes each batch's arrays and a second
	 * pass fills them. Both passes must classify colours the same way so the counts match the
	 * quads added. A node whose colour matches none of the five is skipped in both passes.
	 */
	private void genPositions() {
		int playerVerticesCount = 0;
		int playerIndexCount = 0;
		int ai1VerticesCount = 0;
		int ai1IndexCount = 0;
		int ai2VerticesCount = 0;
		int ai2IndexCount = 0;
		int ai3VerticesCount = 0;
		int ai3IndexCount = 0;
		int neutralsVerticesCount = 0;
		int neutralsIndexCount = 0;
		
		
		// The average of the width and height ratios to a 1600x960 level. A 1600x960 level gives
		// 1.0, so a size-0 icon is 1.0*40/1.0 = 40 pixels. Larger levels get smaller icons.
		iconScaleFactor = (levelDimensions.width()/1600.0f + levelDimensions.height()/960.0f)/2.0f;
		
		// Chooses the axis that limits the fit so the whole level fits while keeping its aspect
		// ratio. Example: a 1600x960 level in an 800x800 display gives 2.0 > 1.2, so the scale is
		// 0.5. The map then spans the full width and is 480 tall, with top = 400 - 240 = 160 and
		// bottom = 640.
		if (	(levelDimensions.width()/levelDisplayBounds.width()) 
				> 	(levelDimensions.height()/levelDisplayBounds.height()) ) 
		{
			mapScaleFactor = levelDisplayBounds.width()/levelDimensions.width();
			mapInsetBounds = new RectF(		levelDisplayBounds.left, 
					(int)(levelDisplayBounds.top + ( levelDisplayBounds.height()/2.0f ) - ( mapScaleFactor*levelDimensions.height()/2.0f )),
					levelDisplayBounds.right, 
					(int)(levelDisplayBounds.top + ( levelDisplayBounds.height()/2.0f ) + ( mapScaleFactor*levelDimensions.height()/2.0f )) );
		} else {
			// In this branch height is the limiting axis, so the map fills the display height and
			// is centred horizontally. The (int) casts truncate the inset edges to whole pixels.
			mapScaleFactor = levelDisplayBounds.height()/levelDimensions.height();
			mapInsetBounds = new RectF((int)(levelDisplayBounds.left + ( levelDisplayBounds.width()/2 ) - ( mapScaleFactor*levelDimensions.width()/2.0f )), 
					levelDisplayBounds.top, 
					(int)(levelDisplayBounds.left + ( levelDisplayBounds.width()/2 ) + ( mapScaleFactor*levelDimensions.width()/2.0f )),
					levelDisplayBounds.bottom );
		}
		
		// Each quad adds a fixed number of vertex floats and index shorts, so every batch's totals
		// grow in step with its node count.
		for (NodeMetadata node : nodes) {
			if (node.colour.equals(playerColour)) {
				playerVerticesCount += IndexedTexturedQuadVBO.VERTEX_FLOAT_VALUES_PER_TEX_QUAD;
				playerIndexCount += IndexedTexturedQuadVBO.INDEX_SHORT_VALUES_PER_TEX_QUAD;
			} else if (node.colour.equals(ai1Colour)) {
				ai1VerticesCount += IndexedTexturedQuadVBO.VERTEX_FLOAT_VALUES_PER_TEX_QUAD;
				ai1IndexCount += IndexedTexturedQuadVBO.INDEX_SHORT_VALUES_PER_TEX_QUAD;
			} else if (node.colour.equals(ai2Colour)) {
				ai2VerticesCount += IndexedTexturedQuadVBO.VERTEX_FLOAT_VALUES_PER_TEX_QUAD;
				ai2IndexCount += IndexedTexturedQuadVBO.INDEX_SHORT_VALUES_PER_TEX_QUAD;
			} else if (node.colour.equals(ai3Colour)) {
				ai3VerticesCount += IndexedTexturedQuadVBO.VERTEX_FLOAT_VALUES_PER_TEX_QUAD;
				ai3IndexCount += IndexedTexturedQuadVBO.INDEX_SHORT_VALUES_PER_TEX_QUAD;
			} else if (node.colour.equals(neutralColour)) {
				neutralsVerticesCount += IndexedTexturedQuadVBO.VERTEX_FLOAT_VALUES_PER_TEX_QUAD;
				neutralsIndexCount += IndexedTexturedQuadVBO.INDEX_SHORT_VALUES_PER_TEX_QUAD;
			}
		}		
		playerVBO.initialiseArrays(playerVerticesCount, playerIndexCount);
		ai1VBO.initialiseArrays(ai1VerticesCount, ai1IndexCount);
		ai2VBO.initialiseArrays(ai2VerticesCount, ai2IndexCount);
		ai3VBO.initialiseArrays(ai3VerticesCount, ai3IndexCount);
		neutralsVBO.initialiseArrays(neutralsVerticesCount, neutralsIndexCount);
			
		for (NodeMetadata node : nodes) {
			// Maps level coordinates into the inset rectangle by offsetting from the level's
			// top-left corner and then scaling.
			Vector2D drawPos = new Vector2D(mapInsetBounds.left + ((node.pos.x-levelDimensions.left)*mapScaleFactor),
											mapInsetBounds.top + ((node.pos.y-levelDimensions.top)*mapScaleFactor));
			
			if (node.colour.equals(playerColour)) {
				// The quad edge is the size multiplier times baseIconSize, divided by
				// iconScaleFactor. Example: a size-3 node on a 3200x1920 level gives a factor of
				// (2 + 2) / 2 = 2, so the edge is 1.9 * 40 / 2 = 38 pixels.
				playerVBO.addQuad(drawPos.x, drawPos.y, 
						( ( nodeSpriteScaleLookup.get(node.size)*baseIconSize)/iconScaleFactor ), 
						( ( nodeSpriteScaleLookup.get(node.size)*baseIconSize)/iconScaleFactor ), 
						LevelPreviewTexMgr.nodeSpriteLookup.get(node.size));
				
			} else if (node.colour.equals(ai1Colour) ) {
				ai1VBO.addQuad(drawPos.x, drawPos.y, 
						( ( nodeSpriteScaleLookup.get(node.size)*baseIconSize)/iconScaleFactor ), 
						( ( nodeSpriteScaleLookup.get(node.size)*baseIconSize)/iconScaleFactor ), 
						LevelPreviewTexMgr.nodeSpriteLookup.get(node.size));
				
			} else if ( node.colour.equals(ai2Colour) ) {
				ai2VBO.addQuad(drawPos.x, drawPos.y, 
						( ( nodeSpriteScaleLookup.get(node.size)*baseIconSize)/iconScaleFactor ), 
						( ( nodeSpriteScaleLookup.get(node.size)*baseIconSize)/iconScaleFactor ), 
						LevelPreviewTexMgr.nodeSpriteLookup.get(node.size));
				
			} else if ( node.colour.equals(ai3Colour) ) {
				ai3VBO.addQuad(drawPos.x, drawPos.y, 
						( ( nodeSpriteScaleLookup.get(node.size)*baseIconSize)/iconScaleFactor ), 
						( ( nodeSpriteScaleLookup.get(node.size)*baseIconSize)/iconScaleFactor ), 
						LevelPreviewTexMgr.nodeSpriteLookup.get(node.size));
				
			} else if ( node.colour.equals(neutralColour) ) {
				neutralsVBO.addQuad(drawPos.x, drawPos.y, 
						( ( nodeSpriteScaleLookup.get(node.size)*baseIconSize)/iconScaleFactor ), 
						( ( nodeSpriteScaleLookup.get(node.size)*baseIconSize)/iconScaleFactor ), 
						LevelPreviewTexMgr.nodeSpriteLookup.get(node.size));
			}
		}
		playerVBO.finalisePoints();
		ai1VBO.finalisePoints();
		ai2VBO.finalisePoints();
		ai3VBO.finalisePoints();
		neutralsVBO.finalisePoints();
	}
	
	/**
	 * Each call takes five new batches from the manager and replaces the existing references.
	 */
	public void registerVBOs(VBOManager vboMgr) {
		playerVBO = vboMgr.addIndexedTexturedQuadVBO();
		ai1VBO = vboMgr.addIndexedTexturedQuadVBO();
		ai2VBO = vboMgr.addIndexedTexturedQuadVBO();
		ai3VBO = vboMgr.addIndexedTexturedQuadVBO();
		neutralsVBO = vboMgr.addIndexedTexturedQuadVBO();
	}
	
	public void setLevelDisplayBounds(Rect levelDisplayBounds) {
		this.levelDisplayBounds = levelDisplayBounds;
	}
	
	public Rect getLevelDisplayBounds() {
		return levelDisplayBounds;
	}
	
	/**
	 * The int is stored as a float. It takes effect from the next draw, when the quads are
	 * rebuilt.
	 */
	public void setBaseIconSize(int size) {
		baseIconSize = size;
	}
}
