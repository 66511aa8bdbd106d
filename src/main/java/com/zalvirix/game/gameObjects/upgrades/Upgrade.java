/*
 * The abstract base for anything attached to a slot of a Node: it holds the slot index and type
 * (the two fields serialised with simpleframework @Element), the build timer and the build radius.
 * New upgrades come from the two-argument constructor and grow through update until the timer runs
 * out. Loaded ones come from the no-argument constructor plus init, which deploys them at full
 * radius at once. Subclass updates call super.update first and act only once deployed is true.
 */
package com.zalvirix.game.gameObjects.upgrades;

import com.zalvirix.game.gameObjects.Level;
import com.zalvirix.game.gameObjects.Node;
import com.zalvirix.game.gameObjects.particle.Spark;
import com.zalvirix.graphics.Graphics;
import com.zalvirix.graphics.vbo.IndexedTexturedQuadVBO;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL11;

import org.simpleframework.xml.Element;

public abstract class Upgrade{
	
	public Node base;
	@Element(name="Position")
	public int position;
	/**
	 * Angle per slot; a slot sits at upgradeRotation * position degrees, for example 90 * 2 = 180
	 * on a four-slot node.
	 */
	public float upgradeRotation;
	
	public boolean deployed = false;
	
	/**
	 * Distance from the base centre to the slot; subclasses draw and aim from it.
	 */
	public int buildingUpgradeRadius;
	/**
	 * Counts down from UPGRADE_TIMEOUT_INITIAL_VALUE in update; deployment happens at or below
	 * zero.
	 */
	public float upgradingTimeout;
	public static float UPGRADE_TIMEOUT_INITIAL_VALUE = 8.0f;

	private static final UpgradeType[] TYPES = UpgradeType.values();
	
	@Element(name="Type")
	public UpgradeType type;
    protected ArrayList<Spark> sparks;
	
	public Upgrade(){	
	}

    public Upgrade(Node b, int p){
        base = b;
        position = p;
        upgradeRotation = 360 / b.getNodeSize();
        upgradingTimeout = UPGRADE_TIMEOUT_INITIAL_VALUE;
        deployed = false;
    }
	
    public void update(float tslf) {
        update(tslf, false);
    }

    /**
     * While building, the radius grows from half to full. Example: draw radius 40 with 4 of 8 s
     * left gives 40 - 0.5 * 40 * 0.5 = 30. paused finishes the build at once.
     */
    public void update(float tslf, boolean paused) {
        if (!deployed){
            upgradingTimeout -= tslf;
            buildingUpgradeRadius = (int) (base.getUpgradeDrawRadius()
                    - (upgradingTimeout / UPGRADE_TIMEOUT_INITIAL_VALUE
                    * base.getUpgradeDrawRadius() * 0.5));
            if (upgradingTimeout <= 0 || paused){
                deployed = true;
                buildingUpgradeRadius = base.getUpgradeDrawRadius();
            }
        }
    }

    /**
     * No build phase for loaded upgrades: they start deployed at the full draw radius, and
     * upgradingTimeout is left untouched.
     */
    public void init(Node n, Level l){
        base = n;
        upgradeRotation = 360 / base.getNodeSize();
        buildingUpgradeRadius = base.getUpgradeDrawRadius();
        deployed = true;
    }	
    
    public abstract void draw(GL11 gl, Graphics g);
	
    /**
     * Starts at 1 and falls toward 0; the last step can overshoot, for example 0.01 s left with a
     * 0.02 s step gives -0.00125.
     */
    public float getTimeToDeployRatio() {
            return (upgradingTimeout / UPGRADE_TIMEOUT_INITIAL_VALUE);
    }
    
    /**
     * Skips the rest of the build at once, with the same end state as a natural finish.
     */
    public void cancelBuildTimer() {
    	upgradingTimeout = 0;
    	deployed = true;
        buildingUpgradeRadius = base.getUpgradeDrawRadius();
    }

    public abstract void prepareToDie();
        
    public abstract void addGeometry(IndexedTexturedQuadVBO allNodesVBO);
	
	
    public enum UpgradeType {
    	
    SHIPYARD, TURRET, REPULSOR_TURRET, HACKING;

    }

    /**
     * True for the three firing types; false for SHIPYARD and null.
     */
    public static boolean isTurrentType(UpgradeType type) {
        if (type == UpgradeType.TURRET ||
                type == UpgradeType.REPULSOR_TURRET ||
                type == UpgradeType.HACKING) return true;
        return false;
    }

}
