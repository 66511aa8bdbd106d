/*
 * Builds in place through Upgrade.update, then every 1.0 s fires a RepulsorBeam from its tip at
 * the first grunt in the base's potentialTurretTargets that is within RANGE and not
 * targetedByLaser. It draws its own turret quad and a pulsing blue glow from the static VBOs.
 * update advances pulseTimer and pulseEbbing, and draw reads them. level comes from the
 * three-argument constructor or init and must be set before the first shot.
 */
package com.zalvirix.game.gameObjects.upgrades;

import com.zalvirix.R;
import com.zalvirix.game.gameObjects.Grunt;
import com.zalvirix.game.gameObjects.Level;
import com.zalvirix.game.gameObjects.Node;
import com.zalvirix.game.gameObjects.particle.RepulsorBeam;
import com.zalvirix.graphics.Graphics;
import com.zalvirix.graphics.vbo.IndexedTexturedQuadVBO;
import com.zalvirix.graphics.vbo.TexturedQuadVBO;
import com.zalvirix.graphics.vbo.VBOManager;
import com.zalvirix.util.SettingSingleton;
import com.zalvirix.util.Vector2D;

import javax.microedition.khronos.opengles.GL11;

public class RepulsorTurret extends Upgrade{
	
	/**
	 * Measured from the base centre to the grunt.
	 */
	public static final int RANGE = 100;
	private static final int TURRET_WIDTH = 18;
	private static final int TURRET_HEIGHT = 18;
	
	private static final int GLOW_MAX_RADIUS = 25;
	private static final int GLOW_POS_RADIUS = 4;
	
	/**
	 * The shortest interval of the turret classes here; the timer resets only on a shot, so time
	 * piles up while no target qualifies.
	 */
	private static final float ZAP_TIMER = 1.0f;

	private float timeSinceLastZap = 0.0f;
	
	/**
	 * Half of a 2.4 s pulse cycle; each elapse flips pulseEbbing.
	 */
	private static final float PULSE_RESET_TIME = 1.2f;
	private float pulseTimer = 0.0f;
	private boolean pulseEbbing = false;
	
	private Level level;
	
    /**
     * True whenever the base lists any potential target, even one out of range.
     */
    boolean expectingTrouble;


	
	/**
	 * Shared by all instances and filled by registerVBOs, which must run before draw.
	 */
	public static TexturedQuadVBO turretVBO;
	public static TexturedQuadVBO turretGlowVBO;


	/**
	 * base and level stay null until init is called.
	 */
	public RepulsorTurret() {
        super();
	}

    public RepulsorTurret(Node home, int p, Level l) {
        super(home, p);
        type = UpgradeType.REPULSOR_TURRET;
        this.level = l;
        expectingTrouble = false;
    }

    @Override
    public void update(float tslf, boolean paused) {
        super.update(tslf, paused);
        if (deployed){
            pulseTimer += tslf;
            if (pulseTimer >= PULSE_RESET_TIME){
                pulseEbbing = !pulseEbbing;
                pulseTimer = 0.001f;
            }

            timeSinceLastZap += tslf;
            expectingTrouble = base.potentialTurretTargets.size() > 0;
            
            if (timeSinceLastZap >= ZAP_TIMER){
                // Stops at the first valid grunt, so at most one beam per interval.
                for (Grunt g : base.potentialTurretTargets) {
                    if (Vector2D.getLengthOfDifference(g.pos, base.pos) <= RANGE) {
                        if (!g.targetedByLaser){
                            // Tip point: draw radius plus 4 along y, turned by the slot angle plus
                            // the base's current rotation, then offset by the base position.
                            Vector2D laserPos = new Vector2D(0,
                                    base.getUpgradeDrawRadius() + GLOW_POS_RADIUS);
                            laserPos.rotateByDegrees(upgradeRotation * position + base.currRotation);
                            laserPos.plus(base.pos);
                            // Passes the overshoot past the interval, a zero or negative value;
                            // for example, a timer of 1.03 gives -0.03.
                            level.addParticle(new RepulsorBeam(laserPos, g, timeSinceLastZap - ZAP_TIMER));
                            // The mark keeps this and the other turret classes from picking the
                            // same grunt.
                            g.targetedByLaser = true;
                            timeSinceLastZap = 0.0f;
                            break;
                        }
                    }
                }
            }
        }
    }
	
	public static void registerVBOs(VBOManager vboMgr){
		turretVBO = vboMgr.addTexturedQuadVBO(
                new Vector2D(0f, 0f), TURRET_WIDTH, TURRET_HEIGHT);
		turretGlowVBO = vboMgr.addTexturedQuadVBO(
                new Vector2D(0f, 0f), GLOW_MAX_RADIUS, GLOW_MAX_RADIUS);
	}

    @Override
    public void init(Node n, Level l){
        super.init(n, l);
        this.level = l;
        expectingTrouble = false;
    }		

    @Override
    public void draw(GL11 gl, Graphics g) {
        if (deployed){
            final boolean debugMode = SettingSingleton.instance().debugMode;
        }

        gl.glPushMatrix();
        // Only the slot angle and the growing build radius are applied here, so the turret moves
        // outward while it is being built.
        gl.glRotatef(upgradeRotation * position, 0, 0, 1);
        gl.glTranslatef(0, buildingUpgradeRadius, 0);
        g.setTexture(R.drawable.turret);
        g.drawTexturedQuadVBO(turretVBO);

        
        if (deployed){

            // Nested so the glow's translate and scale are undone before the outer pop.
            gl.glPushMatrix();

            gl.glTranslatef(0, GLOW_POS_RADIUS, 0);
            float timerRatio = 0.0f;
            timerRatio = pulseTimer / PULSE_RESET_TIME;
            
            // Alpha and scale share the ratio; pulseTimer 0.3 gives 0.25 while growing and 0.75
            // while ebbing.
            if (pulseEbbing){
                gl.glColor4f(0.1f, 0.1f, 1f, 1 - timerRatio);
                gl.glScalef(1 - timerRatio, 1 - timerRatio, 0);
            } else {
                gl.glColor4f(0.1f, 0.1f, 1f, timerRatio);
                gl.glScalef(timerRatio, timerRatio, 0);
            }
            
            g.setTexture(R.drawable.turret_glow);
            g.drawTexturedQuadVBO(turretGlowVBO);
            // Back to opaque white so later draws are not tinted blue.
            gl.glColor4f(1, 1, 1, 1);
            
            gl.glPopMatrix();

        }

        gl.glPopMatrix();
    }

    @Override
    public void prepareToDie() {
    }

    /**
     * Adds nothing to the shared node VBO; everything is drawn in draw.
     */
    @Override
    public void addGeometry(IndexedTexturedQuadVBO allNodesVBO) {
    }


}
