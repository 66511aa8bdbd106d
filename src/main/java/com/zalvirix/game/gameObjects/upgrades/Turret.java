/*
 * Builds through Upgrade.update, then every 1.2 s fires a Laser particle at the first grunt in the
 * base's potentialTurretTargets that is within RANGE and not targetedByLaser. Its 18 by 18 body
 * goes into the shared node VBO through addGeometry, using corners that updatePositions recomputes
 * on every update. On the first deployed update it spawns one LaserGlow, which reads glowCenterPos
 * while drawing. prepareToDie kills that glow.
 */
package com.zalvirix.game.gameObjects.upgrades;

import com.zalvirix.game.gameObjects.Grunt;
import com.zalvirix.game.gameObjects.Level;
import com.zalvirix.game.gameObjects.Node;
import com.zalvirix.game.gameObjects.particle.Laser;
import com.zalvirix.graphics.Graphics;
import com.zalvirix.graphics.textureManagement.GameTextureManager;
import com.zalvirix.graphics.vbo.IndexedTexturedQuadVBO;
import com.zalvirix.graphics.vbo.TexturedQuadVBO;
import com.zalvirix.util.Vector2D;

import javax.microedition.khronos.opengles.GL11;

public class Turret extends Upgrade{
	
	public static final int RANGE = 100;
	private static final int TURRET_WIDTH = 18;
	private static final int TURRET_HEIGHT = 18;
	
	private static final float ZAP_TIMER = 1.2f;

	private float timeSinceLastZap = 0.0f;
	

	
	public static TexturedQuadVBO turretGlowVBO;

	private Vector2D p1, p2, p3, p4;
	/**
	 * Unlike p1 to p4, this is in world coordinates because base.pos is added; LaserGlow reads it
	 * directly.
	 */
	public Vector2D glowCenterPos;
	/**
	 * Makes sure only one LaserGlow is spawned per turret.
	 */
	private boolean glowDeployed = false;
	private LaserGlow glow;
	
	private Level level;
	
    boolean expectingTrouble;


	public Turret() {
        super();
	}

    public Turret(Node home, int p, Level l) {
        super(home, p);
        type = UpgradeType.TURRET;
        this.level = l;
        expectingTrouble = false;
        // updatePositions reads base.currRotation, so base must already be set, as the super call
        // does here.
        updatePositions();
    }

    @Override
    public void update(float tslf, boolean paused) {
        super.update(tslf, paused);
        if (deployed){
            timeSinceLastZap += tslf;
            // True whenever the list is non-empty, even if every grunt is out of range.
            expectingTrouble = base.potentialTurretTargets.size() > 0;
            if (timeSinceLastZap >= ZAP_TIMER){
                for (Grunt g : base.potentialTurretTargets) {
                    if (Vector2D.getLengthOfDifference(g.pos, base.pos) <= RANGE) {
                        if (!g.targetedByLaser){
                            // Uses the full draw radius, which buildingUpgradeRadius equals once
                            // the upgrade is deployed.
                            Vector2D laserPos = new Vector2D(0, base.getUpgradeDrawRadius()
                                    + LaserGlow.GLOW_POS_RADIUS);
                            laserPos.rotateByDegrees(upgradeRotation * position + base.currRotation);
                            laserPos.plus(base.pos);
                            level.addParticle(new Laser(laserPos, g));
                            g.targetedByLaser = true;
                            timeSinceLastZap = 0.0f;
                            // Only one laser per interval; the timer resets only on a shot.
                            break;
                        }
                    }
                }
            }
            // The glow is created on the first deployed update, so it needs level set by the
            // constructor or init.
            if (!glowDeployed){
                glow = new LaserGlow(base.pos, this);
                level.addParticle(glow);
                glowDeployed = true;
            }
        }
        // Runs even during the build, so the body follows the growing radius.
        updatePositions();
    }

    @Override 	
    public void init(Node n, Level l){
        super.init(n, l);
        this.level = l;
        expectingTrouble = false;
        updatePositions();
    }		

    private void updatePositions() {

        
        // Integer half sizes are 9, so with radius 40 the corners span y 31 to 49 before rotation.
        p1 = new Vector2D(-TURRET_WIDTH / 2, buildingUpgradeRadius - TURRET_HEIGHT / 2);
        p2 = new Vector2D(TURRET_WIDTH / 2, buildingUpgradeRadius - TURRET_HEIGHT / 2);
        p3 = new Vector2D(-TURRET_WIDTH / 2, buildingUpgradeRadius + TURRET_HEIGHT / 2);
        p4 = new Vector2D(TURRET_WIDTH / 2, buildingUpgradeRadius + TURRET_HEIGHT / 2);

        // A point 4 units beyond the build radius, where the laser tip and the glow sit.
        glowCenterPos = new Vector2D(0, buildingUpgradeRadius + LaserGlow.GLOW_POS_RADIUS);
        
        // Turned by the slot angle plus the base's current rotation; rebuilding the vectors each
        // call stops the rotations from adding up.
        p1.rotateByDegrees(upgradeRotation * position + base.currRotation);
        p2.rotateByDegrees(upgradeRotation * position + base.currRotation);
        p3.rotateByDegrees(upgradeRotation * position + base.currRotation);
        p4.rotateByDegrees(upgradeRotation * position + base.currRotation);

        glowCenterPos.rotateByDegrees(upgradeRotation * position + base.currRotation);
        glowCenterPos.plus(base.pos);
    }

    @Override
    public void addGeometry(IndexedTexturedQuadVBO allNodesVBO) {
        // Offsets each corner by the base position and passes them in p1 to p4 order.
        float xa = p1.x + base.pos.x;
        float ya = p1.y + base.pos.y;
        float xb = p2.x + base.pos.x;
        float yb = p2.y + base.pos.y;
        float xc = p3.x + base.pos.x;
        float yc = p3.y + base.pos.y;
        float xd = p4.x + base.pos.x;
        float yd = (p4.y + base.pos.y);
        allNodesVBO.addQuad(xa, ya, xb, yb, xc, yc, xd, yd,
                GameTextureManager.UPGRADE_TURRET);
    }

    /**
     * The body is drawn through addGeometry and the glow by LaserGlow, so nothing is drawn here.
     */
    @Override
    public void draw(GL11 gl, Graphics g) {
    }

    @Override
    public void prepareToDie() {
        // glow is null until the first deployed update, hence the guard.
        if (glowDeployed)
            glow.die();
    }



}
