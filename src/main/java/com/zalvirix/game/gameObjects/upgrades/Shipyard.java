/*
 * A non-firing upgrade that places a 36 by 18 textured quad into the shared node VBO. The four
 * corners p1 to p4 are built around the slot at buildingUpgradeRadius and then rotated. The
 * constructor and init use only the slot angle, while update rebuilds them on every call with the
 * base's current rotation added, so the quad follows both the growing build radius and the
 * spinning base. addGeometry then adds the base position to each corner.
 */
package com.zalvirix.game.gameObjects.upgrades;

import com.zalvirix.R;
import com.zalvirix.game.gameObjects.Level;
import com.zalvirix.game.gameObjects.Node;
import com.zalvirix.graphics.Graphics;
import com.zalvirix.graphics.textureManagement.GameTextureManager;
import com.zalvirix.graphics.vbo.IndexedTexturedQuadVBO;
import com.zalvirix.util.Vector2D;

import javax.microedition.khronos.opengles.GL11;

public class Shipyard extends Upgrade{
	
	private static final int SHIPYARD_WIDTH = 36;
	private static final int SHIPYARD_HEIGHT = 18;
	
	/**
	 * Corners relative to the base centre: p1 and p2 on the inner edge (radius - 9), p3 and p4 on
	 * the outer edge (radius + 9).
	 */
	private Vector2D p1, p2, p3, p4;
	
	

	public Shipyard() {
        super();
	}

    /**
     * The Upgrade constructor does not set buildingUpgradeRadius, so it is still 0 here and these
     * corners sit around the base centre until the first update.
     */
    public Shipyard(Node home, int p) {
        super(home, p);
        type = UpgradeType.SHIPYARD;
        
        // Integer halves: 36/2 = 18 and 18/2 = 9; with radius 40 the inner edge is at y 31 and the
        // outer edge at y 49 before rotation.
        p1 = new Vector2D(-SHIPYARD_WIDTH / 2, buildingUpgradeRadius - SHIPYARD_HEIGHT / 2);
        p2 = new Vector2D(SHIPYARD_WIDTH / 2, buildingUpgradeRadius - SHIPYARD_HEIGHT / 2);
        p3 = new Vector2D(-SHIPYARD_WIDTH / 2, buildingUpgradeRadius + SHIPYARD_HEIGHT / 2);
        p4 = new Vector2D(SHIPYARD_WIDTH / 2, buildingUpgradeRadius + SHIPYARD_HEIGHT / 2);
        
        p1.rotateByDegrees(upgradeRotation * position);
        p2.rotateByDegrees(upgradeRotation * position);
        p3.rotateByDegrees(upgradeRotation * position);
        p4.rotateByDegrees(upgradeRotation * position);
    }

    @Override 	
    public void init(Node n, Level l){
        super.init(n, l);
        // Sets the type regardless of what was loaded into the field.
        type = UpgradeType.SHIPYARD;
        
        p1 = new Vector2D(-SHIPYARD_WIDTH / 2, buildingUpgradeRadius - SHIPYARD_HEIGHT / 2);
        p2 = new Vector2D(SHIPYARD_WIDTH / 2, buildingUpgradeRadius - SHIPYARD_HEIGHT / 2);
        p3 = new Vector2D(-SHIPYARD_WIDTH / 2, buildingUpgradeRadius + SHIPYARD_HEIGHT / 2);
        p4 = new Vector2D(SHIPYARD_WIDTH / 2, buildingUpgradeRadius + SHIPYARD_HEIGHT / 2);
        
        p1.rotateByDegrees(upgradeRotation * position);
        p2.rotateByDegrees(upgradeRotation * position);
        p3.rotateByDegrees(upgradeRotation * position);
        p4.rotateByDegrees(upgradeRotation * position);
    }		

    @Override
    public void update(float tslf, boolean paused) {
        super.update(tslf, paused);
         // Rebuilt from scratch each frame; rotating the previous vectors again would add the
         // angle twice.
         p1 = new Vector2D(-SHIPYARD_WIDTH / 2, buildingUpgradeRadius - SHIPYARD_HEIGHT / 2);
        p2 = new Vector2D(SHIPYARD_WIDTH / 2, buildingUpgradeRadius - SHIPYARD_HEIGHT / 2);
        p3 = new Vector2D(-SHIPYARD_WIDTH / 2, buildingUpgradeRadius + SHIPYARD_HEIGHT / 2);
        p4 = new Vector2D(SHIPYARD_WIDTH / 2, buildingUpgradeRadius + SHIPYARD_HEIGHT / 2);
        
        // The base rotation is included here, unlike in the constructor and init, so the quad
        // turns with the base.
        p1.rotateByDegrees(upgradeRotation * position + base.currRotation);
        p2.rotateByDegrees(upgradeRotation * position + base.currRotation);
        p3.rotateByDegrees(upgradeRotation * position + base.currRotation);
        p4.rotateByDegrees(upgradeRotation * position + base.currRotation);
    }

    @Override
    public void addGeometry(IndexedTexturedQuadVBO allNodesVBO) {
        // World corners in p1 to p4 order, as addQuad receives them.
        float xa = p1.x + base.pos.x;
        float ya = p1.y + base.pos.y;
        float xb = p2.x + base.pos.x;
        float yb = p2.y + base.pos.y;
        float xc = p3.x + base.pos.x;
        float yc = p3.y + base.pos.y;
        float xd = p4.x + base.pos.x;
        float yd = (p4.y + base.pos.y);
        allNodesVBO.addQuad(xa, ya, xb, yb, xc, yc, xd, yd,
                GameTextureManager.UPGRADE_SHIPYARD);
    }

    @Override
    public void draw(GL11 gl, Graphics g) {
        // The visible quad comes from addGeometry; this method only sets a texture inside a
        // balanced push and pop.
        gl.glPushMatrix();
        gl.glRotatef(upgradeRotation * position, 0, 0, 1);
        gl.glTranslatef(0, buildingUpgradeRadius, 0);
        g.setTexture(R.drawable.shipyard);
        gl.glPopMatrix();
    }


    /**
     * Holds no particles or other resources, so there is nothing to release.
     */
    @Override
    public void prepareToDie() {
    }

}
