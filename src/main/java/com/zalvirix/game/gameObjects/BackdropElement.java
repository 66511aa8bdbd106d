/*
 * Holds one backdrop image described through Simple XML annotations, which moves by its velocity
 * and spins at its rotation speed on each update. Drawing applies a parallax share of the camera's
 * zoom and translation, so elements with a smaller parallaxEffect follow the camera less. The
 * image is then placed at pos and rotated. registerVBOs builds the image quad and must run before
 * draw.
 */
package com.zalvirix.game.gameObjects;

import com.zalvirix.game.Camera;
import com.zalvirix.graphics.Graphics;
import com.zalvirix.graphics.textureManagement.TexCoordinates;
import com.zalvirix.graphics.vbo.TexturedQuadVBO;
import com.zalvirix.graphics.vbo.VBOManager;
import com.zalvirix.util.SettingSingleton;
import com.zalvirix.util.Vector2D;

import java.io.Serializable;

import javax.microedition.khronos.opengles.GL11;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class BackdropElement implements Serializable{
	@Element(name = "Potition")
	public Vector2D pos;
	
	@Element(name = "ParallaxEffect")
	public float parallaxEffect;
	
	@Element(name = "ResourceId")
	private String resourceName;
	
	@Element(name = "ImageRotationFactor")
	private float rotation;
	
	
	@Element(name = "ImageWidth")
	private float width;
	@Element(name = "ImageHeight")
	private float height;
	@Element(name = "RotationSpeed")
	private float rotationSpeed;
	@Element(name = "Velocity")
	public Vector2D vel;
	/**
	 * Optional; when absent the quad is built with the VBO manager's default texture coordinates.
	 */
	@Element(name = "texCo", required=false)
	private TexCoordinates texCo;
	
	/**
	 * Not serialised; created in registerVBOs.
	 */
	private TexturedQuadVBO imageVBO;
	
	public BackdropElement(){
	}
	
	public BackdropElement(String resName, Vector2D p, float parallaxScale, float w, float h, float rot ){
		pos = p;
		parallaxEffect = parallaxScale;
		resourceName = resName;
		rotation = rot;
		width = w;
		height = h;
		rotationSpeed = 0;
		vel = new Vector2D(0, 0);
		// Null makes registerVBOs fall back to default texture coordinates.
		texCo = null;
	}
	
	public BackdropElement(String resName, TexCoordinates texCoordinates, Vector2D p, float parallaxScale, float w, float h, float rot, float rotSpeed, Vector2D v ){
		pos = p;
		parallaxEffect = parallaxScale;
		resourceName = resName;
		rotation = rot;
		width = w;
		height = h;
		rotationSpeed = rotSpeed;
		vel = v;
		texCo = texCoordinates;
	}
	
	public void update(float delta){
		rotation += rotationSpeed * delta;
		// Rotation resets to zero rather than subtracting 360, so 361 becomes 0; negative speeds
		// are not wrapped.
		if(rotation > 360){
			rotation = 0f;
		}
		
		pos.plus(Vector2D.multipliedBy(vel, delta));
	}
	
	public void draw(GL11 gl, Graphics graphics, Camera cam){
		gl.glPushMatrix();
		
			// Zoom is blended by parallax: camera zoom 2 with parallaxEffect 0.5 gives 1.5, and
			// parallaxEffect 0 leaves the image unscaled.
			float zoomToApply = 1 + (cam.zoom - 1)* parallaxEffect;
			// Scaling between the two opposite translations zooms about the screen centre rather
			// than the origin.
			gl.glTranslatef(SettingSingleton.instance().screenWidth/2, SettingSingleton.instance().screenHeight/ 2, 0);
			
			gl.glScalef(zoomToApply, zoomToApply, 0);
			
			gl.glTranslatef(-SettingSingleton.instance().screenWidth/2, -SettingSingleton.instance().screenHeight/2, 0);
			gl.glTranslatef(cam.translation.x * parallaxEffect	+ pos.x, cam.translation.y * parallaxEffect+ pos.y, 0);
			// Rotation comes after translation, so the image spins about its own position.
			gl.glRotatef(rotation, 0, 0, 1);
			graphics.setTexture(resourceName);
			graphics.drawTexturedQuadVBO(imageVBO);
		gl.glPopMatrix();
	
	}
	
	public void registerVBOs(VBOManager vboMgr){
		if(texCo != null){
			imageVBO = vboMgr.addTexturedQuadVBO(new Vector2D(0, 0), width, height, texCo);
		} else{
			imageVBO = vboMgr.addTexturedQuadVBO(new Vector2D(0, 0), width, height);
		}
	}

	/**
	 * @return the pos
	 */
	public Vector2D getPos() {
		return pos;
	}

	/**
	 * @param pos the pos to set
	 */
	public void setPos(Vector2D pos) {
		this.pos = pos;
	}

	/**
	 * @return the parallaxEffect
	 */
	public float getParallaxEffect() {
		return parallaxEffect;
	}

	/**
	 * @param parallaxEffect the parallaxEffect to set
	 */
	public void setParallaxEffect(float parallaxEffect) {
		this.parallaxEffect = parallaxEffect;
	}

}
