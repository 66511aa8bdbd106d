package com.zalvirix.game.uiElements;

import com.zalvirix.ActivityBaseClasses.Base_Thread;
import com.zalvirix.game.Camera;
import com.zalvirix.game.gameObjects.Node;
import com.zalvirix.graphics.Colour;
import com.zalvirix.graphics.Graphics;
import com.zalvirix.graphics.vbo.ColouredTrianglesVBO;
import com.zalvirix.graphics.vbo.VBOManager;
import com.zalvirix.util.Vector2D;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL11;

/**
 * Edge arrows pointing toward nodes outside the camera view. update rebuilds the list and draw
 * turns it into one triangle per arrow, so draw shows the state of the last update.
 */
public class OffScreenIndicators {

    /**
     * Distance in screen pixels from the screen edge to an arrow's tip, on whichever axis the node
     * is out.
     */
    public static final int INDICATOR_INSET     = 15;                                       // inset on screen where indicators are drawn

	private ColouredTrianglesVBO    indicatorVBO;                                           // the VBO to contain all the node indicators

	private ArrayList<Node>         allNodes;
	private Camera                  levelCam;                                               // the main level camera used for conversions between screen to world etc

	
    // An enum of types used to position and determine how to draw the arrow indicating a node is out of view.
	public enum ArrowType {
	    
	    NO_TYPE,
	    DOWN,                     
	    UP,
	    LEFT,
	    RIGHT,
	    DOWN_RIGHT,
	    DOWN_LEFT,
	    UP_LEFT,
	    UP_RIGHT
	}
	
    // arrow indicator for when a node is off screen
	
	public class Indicator {
	    public Vector2D pos;
	    public ArrowType type;
	    public Colour c;
	    
	    public Indicator() {
	        pos = new Vector2D();
	    }
	    
	    /**
	     * Copies pos into a new vector so resetting the scratch indicator in update leaves the
	     * stored one unchanged. c still refers to the same Colour object.
	     */
	    public Indicator(Indicator other) {
	        pos = new Vector2D(other.pos);
	        type = other.type;
	        c = other.c;
	    }
	    
	    /**
	     * Appends exactly one triangle for any set direction and none for NO_TYPE. The tip is at
	     * pos and the base lies 10 units toward the screen interior, e.g. on the left edge (pos.x
	     * = 15) the base sits at x = 25. Diagonals offset the base along both axes.
	     */
	    public void addGeometry(ColouredTrianglesVBO vbo) {
	        
	        switch(type) {
	            case DOWN:
	                vbo.addTriangle(pos.x,      pos.y,
    	                                pos.x + 4,  pos.y - 10,
    	                                pos.x - 4,  pos.y - 10,
	                                          c);
	                break;
	            case UP:
	                vbo.addTriangle(pos.x,      pos.y,
                                        pos.x + 4,  pos.y + 10,
                                        pos.x - 4,  pos.y + 10,
	                                          c);
	                break;
	            case LEFT:
	                vbo.addTriangle(pos.x,      pos.y,
                                        pos.x + 10, pos.y + 4,
                                        pos.x + 10, pos.y - 4,
	                                          c);
	                break;
	            case RIGHT:
	                vbo.addTriangle(pos.x,      pos.y,
                                        pos.x - 10, pos.y + 4,
                                        pos.x - 10, pos.y - 4,
	                                          c);
	                break;
	            case DOWN_RIGHT:
	                vbo.addTriangle(pos.x,          pos.y,
	                                        pos.x - 4.4f,   pos.y - 8.15f,
                                        pos.x - 8.15f,  pos.y - 4.4f,
	                                            c);
	                break;
	            case DOWN_LEFT:
	                vbo.addTriangle(pos.x,          pos.y,
	                                        pos.x + 4.4f,   pos.y - 8.15f,
                                        pos.x + 8.15f,  pos.y - 4.4f,
	                                            c);
	                break;
	            case UP_LEFT:
	                vbo.addTriangle(pos.x,          pos.y,
	                                        pos.x + 4.4f,   pos.y + 8.15f,
                                        pos.x + 8.15f,  pos.y + 4.4f,
	                                            c);
	                break;
	            case UP_RIGHT:
	                vbo.addTriangle(pos.x,          pos.y,
	                                        pos.x - 4.4f,   pos.y + 8.15f,
                                        pos.x - 8.15f,  pos.y + 4.4f,
	                                            c);
	                break;
	            default:
	                break;
	                                
	        }
	    }
	    
	    /**
	     * Colour is left as is because update overwrites it before every add.
	     */
	    public void reset() {
	        type = ArrowType.NO_TYPE;
            pos.x = 0.0f;
            pos.y = 0.0f;
	    }
	}
	
	private ArrayList<Indicator> offScreenIndicators;

	// Creates a Indicator set for a collection of nodes
	public OffScreenIndicators(Camera cam, ArrayList<Node> all) {
	    allNodes                = all;
	    levelCam                = cam;
	    offScreenIndicators     = new ArrayList<Indicator>();
	}
		
	
	// After all nodes are updated and were added to the camera list call this function to determine which are off screen.
	// Overlapping nodes may be added twice and will be rendered twice so ensure nodes are not overlapping.
    public void update() {
        offScreenIndicators.clear();

        // Indicators appear only when zoomed at least 10% past the minimum, e.g. minZoom 0.5 needs
        // zoom of at least 0.55. Otherwise the list stays empty and draw adds no triangles.
        if(levelCam.zoom >= (levelCam.minZoom * 1.1)) {
            
            Vector2D    screenTopLeft       = levelCam.getLefttop_Worldcorner();                //  Both these points in world coordinates - used to determine node overlap
            Vector2D    screenBottomRight   = levelCam.getRightBottom_Worldcorner();
            // One scratch indicator reused for every node; only copies go into the list.
            Indicator   newIndicator        = new Indicator();
            
            
            for (int i = 0; i < allNodes.size(); i++) {
            
                boolean insideScreen = true;                            // when true do not update the indicator list with a new indicator
                Vector2D nodePos = allNodes.get(i).pos;           

                // determine x-coordinate
                if (nodePos.x < screenTopLeft.x) {
                    insideScreen = false;
                    newIndicator.pos.x = INDICATOR_INSET;
                    newIndicator.type = ArrowType.LEFT;
                }
                else if (nodePos.x > screenBottomRight.x) {
                    insideScreen = false;
                    newIndicator.pos.x = Base_Thread.SCREEN_WIDTH - INDICATOR_INSET;
                    newIndicator.type = ArrowType.RIGHT;    
                }
                else {
                    // node is within bounds on a screen
                    newIndicator.pos.x = (nodePos.x - screenTopLeft.x) * levelCam.zoom;
                }
                
                // determine y-coordinate
                if (nodePos.y < screenTopLeft.y) {
                    insideScreen = false;
                    newIndicator.pos.y = INDICATOR_INSET;
                    
                    // also determine type of indicator, combining with LEFT/RIGHT if already set
                    if(newIndicator.type == ArrowType.LEFT) {
                        newIndicator.type = ArrowType.UP_LEFT;
                    }
                    else if(newIndicator.type == ArrowType.RIGHT) {
                        newIndicator.type = ArrowType.UP_RIGHT;
                    }
                    else {
                        newIndicator.type = ArrowType.UP;
                    }
                }
                else if (nodePos.y > screenBottomRight.y) {
                    insideScreen = false;
                    newIndicator.pos.y = Base_Thread.SCREEN_HEIGHT - INDICATOR_INSET;
                    
                    // also determine type of indicator, combining with LEFT/RIGHT if already set
                    if(newIndicator.type == ArrowType.LEFT) {
                        newIndicator.type = ArrowType.DOWN_LEFT;
                    }
                    else if(newIndicator.type == ArrowType.RIGHT) {
                        newIndicator.type = ArrowType.DOWN_RIGHT;
                    }
                    else {
                        newIndicator.type = ArrowType.DOWN;
                    }
                    
                }
                else {
                    // node is within bounds on a screen
                    newIndicator.pos.y = (nodePos.y - screenTopLeft.y) * levelCam.zoom;
                }
                
                // if node not on screen add an indicator to the list
                if (!insideScreen) {
                    
                    newIndicator.c = allNodes.get(i).getColour();
                    
                    offScreenIndicators.add(new Indicator(newIndicator));
                    
                    // Must follow every add. Otherwise a stale LEFT or RIGHT would turn the next
                    // node's UP or DOWN into a diagonal.
                    newIndicator.reset(); 
                }
            }
        }
	}
    
    
    // loop over all objects and add indicate to node geometry to the VBO, make draw call, and release VBO
    public void draw(GL11 gl, Graphics graphics) {
                
        // Sized for exactly one triangle per indicator, which holds because every stored indicator
        // has a direction set. registerVBOs must have run before the first draw.
        indicatorVBO.initialiseArrays( ColouredTrianglesVBO.VERTEX_FLOATS_PER_TRIANGLE * offScreenIndicators.size(), 
                                       ColouredTrianglesVBO.INDEX_SHORTS_PER_TRIANGLE * offScreenIndicators.size());

        for(int i = 0; i < offScreenIndicators.size(); i++) {
            offScreenIndicators.get(i).addGeometry(indicatorVBO);
        }
        
        indicatorVBO.finalisePoints();
        graphics.drawColouredTrianglesVBO(indicatorVBO);
        indicatorVBO.release(gl);
    }

	

    // called once to register the vbo's on startup - vertex data is dynamic as nodes are constantly moving
    public void registerVBOs(VBOManager vboMgr) {
        indicatorVBO = vboMgr.addColouredTrianglesVBO();
    }

}
