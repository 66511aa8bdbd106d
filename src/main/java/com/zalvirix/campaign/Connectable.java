package com.zalvirix.campaign;

import android.graphics.RectF;

import com.zalvirix.game.Camera;
import com.zalvirix.graphics.Graphics;
import com.zalvirix.graphics.vbo.VBOManager;
import com.zalvirix.util.SettingSingleton;
import com.zalvirix.util.Vector2D;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL11;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Abstract base class for an item on the campaign star map,
 * such as portals and level nodes.
 */
@Root
public abstract class Connectable {
	
	/**
	 * These fields are filled from XML. Connections is optional, and the list is left empty when
	 * the element is absent.
	 */
	@Element(name="Position")
	public Vector2D pos;
	
	@Element(name="parallax")
	public float parallax;
	 
	@ElementList(name="Connections", required=false)
	public ArrayList<String> connections = new ArrayList<String>();
	
	@Attribute(name="Filename")
	public String levelFilename;
	
	@Attribute(name="ID")
	public String levelID;
	
	@Attribute(name="Title")
	public String title;
	
	/**
	 * This is set in loadInit, which must run before update, since update dereferences it.
	 */
	protected Vector2D screenCentre;
	
	public Vector2D screenPos;
	
	/**
	 * The action for the 'Connectable' to take when
	 * selected on the map.
	 */
	public enum Action {
		LOAD_LEVEL,
		PORTAL
	}
	
	public enum ItemStatus {
		COMPLETE,
		AVAILABLE,
		LOCKED
	}
	
	protected ItemStatus status;
	
	/**
	 * This is recomputed in every update from the camera zoom and parallax.
	 */
	float zoomToApply;
	
	/**
	 * Called each frame to perform any updating or 
	 * calculation that this connectable needs
	 * @param delta the time taken since the last frame was rendered
	 * @param cam the camera
	 */
	public void update(float delta, Camera cam) {
		//work out the 'screen' position (x and y from top left of screen)
		//first of all work out what zoom level the nodes should be drawn at
		zoomToApply = (((cam.zoom - 1.0f) * parallax)) + 1.0f;
		
		// For example, pos (500,300) with centre (400,240) gives offset (100,60). Scaled by 1.5
		// this is (150,90), then translation is added, then the centre again.
		screenPos = Vector2D.minus(pos, screenCentre);
		
		screenPos.multipliedBy(zoomToApply);
		
		
		//translation is multiplied by parallax, which should be a number between 0.0 and 1.0
		//if it is 0 then the position of the node on screen is not affected by camera translation
		//if 1.0 then it moves fully in line with the camera
		screenPos.plus(Vector2D.multipliedBy(cam.translation, parallax * zoomToApply));
		
		//now add the screen centre so that when zoomed out fully the map is central on the screen
		screenPos.plus(screenCentre);
		
	}
		
	public void loadInit() {
		// Every item starts LOCKED until its status is set.
		status = ItemStatus.LOCKED;
		
		screenCentre = new Vector2D(SettingSingleton.instance().screenWidth / 2, SettingSingleton.instance().screenHeight / 2);
		
		//create a new vector that doesn't refer to the same objects so that 
		//modifying the original doesn't modify the screen position one too
		screenPos = Vector2D.minus(pos, screenCentre);
				
	}
	
	/**
	 * Sets this connectable to be available, complete etc
	 * @param st the new status
	 */
	public void setStatus(ItemStatus st) {
		status = st;
	}
	
	/**
	 * Gets the status of this connectable
	 * @return the current status
	 */
	public ItemStatus getStatus() {
		return status;
	}
	
	/**
	 * Sets the metadata loaded from an xml file
	 * @param metadata
	 */
	public abstract void setNodeMetadata(ArrayList<NodeMetadata> metadata);
	
	
	/**
	 * Gets the metadata loaded from an xml file
	 * @return
	 */
	public abstract ArrayList<NodeMetadata> getNodeMetadata();

	/**
	 * Adds this item's geometry to the VBO manager
	 * @param vboMgr
	 */
	public abstract void registerVBOs(VBOManager vboMgr);
	
	public abstract void draw(GL11 gl, Graphics graphics);
	
	public abstract int getIndexCount();
	
	public abstract int getVertexCount();
	
	public abstract Connectable.Action getAction();
	
	public abstract RectF getLevelBounds();
	
	public abstract void setLevelBounds(RectF bounds);
	
}
