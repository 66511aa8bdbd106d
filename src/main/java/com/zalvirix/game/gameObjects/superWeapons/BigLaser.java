package com.zalvirix.game.gameObjects.superWeapons;

import android.graphics.Paint;

import com.zalvirix.R;
import com.zalvirix.game.gameObjects.Grunt;
import com.zalvirix.game.gameObjects.Level;
import com.zalvirix.game.gameObjects.Node;
import com.zalvirix.game.gameObjects.Squad;
import com.zalvirix.game.gameObjects.Team;
import com.zalvirix.game.gameObjects.particle.PulsingLaser;
import com.zalvirix.game.uiElements.RadialMenu;
import com.zalvirix.graphics.Graphics;
import com.zalvirix.util.Vector2D;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL11;

import org.simpleframework.xml.Root;

/**
 * Node with the Super Weapon BigLaser.
 */
@Root
public class BigLaser extends Node {
	/**
	 * TARGET_SW is offered only when the node holds at least 20 troops.
	 */
	private static final int FIRE_COST = 20;
	private static final int DAMAGE = 25;
	/**
	 * A touch within 40 of an enemy node targets that node.
	 */
	private static final int TOUCH_DISTANCE_THRESHOLD = 40;

	/**
	 * If the player touches a point, find the maximum greater distance of : What
	 * side of the level is, highest or widest? Use that as the length that
	 * we're "away"
	 */
	private static float maximumBeamLength = 0;

	private static Paint laserEbbPaint;

	static {
		laserEbbPaint = new Paint();
		laserEbbPaint.setColor(0);
		laserEbbPaint.setShadowLayer(5f, 0f, 0f, -49088);
	}

	/** List of enemy teams Troops */
	private ArrayList<Grunt> currentGrunts;

	/** The node we are targeting (may be null!) */
	private Node target;

	/** End position of the beam */
	private Vector2D targetPos;

	/** Charge-up time passed to the PulsingLaser */
	private static final float START_FIRING_TIMER = 2f;
	/**
	 * Time in seconds of firing per own troop consumed
	 */
	private static final float FIRING_TIME_PER_SHIP = 1.33f;
	/**
	 * Time in seconds of firing per target troop destroyed
	 */
	private static final float FIRE_PER_SHIP_DESTROYED = 1f;
	/** timers for deciding when we decrement the ships and increment deaths */
	private float timeUntilNextShipDecrement;
	private float timeUntilNextShipDestroyed;

	/** Animation object for the PulsingLaser */
	private PulsingLaser laserAmination;

	/** Whether the laser is currently firing */
	private boolean firing = false;

	/** Default Constructor for serialisation */
	public BigLaser() {
	}

	/**
	 * Constructor specifying all necessary parameters
	 * 
	 * @param owner
	 *            Team owner of Node
	 * @param p
	 *            Position of Node
	 * @param population
	 *            Population of Node when created
	 * @param l
	 *            Level the Node exists in
	 */
	public BigLaser(Team owner, Vector2D p, int population, Level l) {
		super(owner, p, population, 0, l);
		init();
	}

	@Override
	/** Initialise all of our member variables */
	public void init() {
		super.init();
		// We should never grow any new guys
		growRate = 0;
		allEnemySquads = new ArrayList<Squad>();
		currentGrunts = new ArrayList<Grunt>();
		// Both drain timers start at a full period.
		timeUntilNextShipDecrement = FIRING_TIME_PER_SHIP;
		timeUntilNextShipDestroyed = FIRE_PER_SHIP_DESTROYED;
	}

	/** Special initialisation used for when a level is loaded */
	@Override
	public void loadInit(Team t, Level l) {
		super.loadInit(t, l);
		init();
	}

	@Override
	public void update(float delta, boolean paused) {
		super.update(delta, paused);
		// enemyTeams is filled on the first update, and fireAt iterates it, so fireAt relies on an
		// earlier update.
		if (enemyTeams == null) {
			enemyTeams = level.getEnemyTeams(team);
		}

		// Nothing happens until fireAt has set a target position and created the laser.
		if (firing && targetPos != null && laserAmination != null) {
			// get the vector of the beam
			Vector2D beamVector = Vector2D.minus(targetPos, pos);
			// calculate the angle of this beam
			float beamRotation = beamVector.getAngleRadians();

			// rotate this vector so any vector perpendicular to the beam (in an
			// un-rotated address) is relative to a non-rotated Test vector
			beamVector.rotateByRadians(-beamRotation);

			// get the squads of all enemy teams
			allEnemySquads.clear();
			for (Team t : enemyTeams) {
				allEnemySquads.addAll(t.getSquads());
			}

			// check each enemy troop to see if they are in the arc of this beam
			for (Squad s : allEnemySquads) {
				currentGrunts.clear();
				// get all enemy troops in this squad
				currentGrunts.addAll(s.getTroops());
				// Check every enemy troop to see if it is in the area of effect

				for (Grunt g : currentGrunts) {

					// Get a vector to subtract from the position of the Node
					// (because all the rotations I've done assume 0,0 is the
					// centre of rotation)
					Vector2D gruntPos = Vector2D.minus(g.getPos(), pos);
					gruntPos.rotateByRadians(-beamRotation);

					// get the width of the beam
					float beamWidth = laserAmination.getCurrentWidth();

					// The hit test is the same as BarrierNode's: 0 < x < beam length and |y| <
					// beamWidth.
					if (gruntPos.x > 0 && gruntPos.x < beamVector.x
							&& gruntPos.y > -beamWidth && gruntPos.y < beamWidth) {
						// get rid of that Troop
						g.explode();
						g.setDead(true);

					}
				}
			}

			// reduce our troops
			int numberOfShips = 0;

			// Check to see if it is time to kill another ship
			if (timeUntilNextShipDecrement < delta) {
				// add the scheduled deaths from the time remaining, and the
				// time that elapsed in this delta
				numberOfShips++;
				// The += on an int truncates the float quotient. For example, delta 0.1 with 0.05
				// remaining gives 1 ship, tempDelta 0.05, 0.05 / 1.33 truncates to 0, and the
				// remaining time becomes 1.28.
				float tempDelta = delta - timeUntilNextShipDecrement;
				numberOfShips += tempDelta / FIRING_TIME_PER_SHIP;

				// the time still to go to the next ship is its period less
				// what this delta has already spent in it
				timeUntilNextShipDecrement = FIRING_TIME_PER_SHIP - tempDelta % FIRING_TIME_PER_SHIP;
			} else {
				// remove the time since last update
				timeUntilNextShipDecrement -= delta;
			}
			// The node pays for the beam in its own troops, and running out stops the fire.
			troops -= numberOfShips;
			if (troops <= 0) {
				this.ceaseFire();
			}
			numberOfShips = 0;

			// if we have a target, we should destroy some of its ships
			if (target != null) {
				int amountToDestroy = 0;
				// Check to see if it is time to kill another ship
				if (timeUntilNextShipDestroyed < delta) {
					// add the scheduled deaths from the time remaining, and the
					// time that elapsed in this delta
					numberOfShips++;

					// This uses the same timer scheme as above, with a 1 s period.
					float tempDelta = delta - timeUntilNextShipDestroyed;
					numberOfShips += tempDelta / FIRE_PER_SHIP_DESTROYED;

					// the time still to go to the next death is its period
					// less what this delta has already spent in it
					timeUntilNextShipDestroyed = FIRE_PER_SHIP_DESTROYED - tempDelta % FIRE_PER_SHIP_DESTROYED;
				} else {
					// remove the time since last update
					timeUntilNextShipDestroyed -= delta;
				}
				target.destroyTroops(numberOfShips);
			}

		}
	}

	@Override
	public void update(float delta) {
		// The single-argument update always runs as unpaused.
		update(delta, false);
	}

	public void draw(GL11 gl, Graphics graphics) {
		gl.glPushMatrix();
		gl.glTranslatef(pos.x, pos.y, 0.0f);

		// aura drawing
		if (!(team.getTeamType().equals("NEUTRAL"))) {
			graphics.setTexture(R.drawable.aura);
			gl.glColor4f(colour.R, colour.G, colour.B, colour.A);
			gl.glColor4f(1f, 1f, 1f, 1f);
		}
		// Node drawing
		gl.glPushMatrix();
		gl.glRotatef(currRotation, 0, 0, 1);
		graphics.setTexture(R.drawable.laser);
		gl.glPopMatrix();

		gl.glPopMatrix();
	}

	@Override
	public ArrayList<RadialMenu.Action> getAvailableActions() {
		ArrayList<RadialMenu.Action> availableActions = new ArrayList<RadialMenu.Action>();
		// Below 20 troops, only the can't-fire action is shown.
		if (troops < FIRE_COST) {
			availableActions.add(RadialMenu.Action.CANT_FIRE_SW);
		} else {
			availableActions.add(RadialMenu.Action.TARGET_SW);
		}
		return availableActions;
	}

	@Override
	public boolean hasAvailableActions() {
		return true;
	}

	@Override
	/** Aims the Big Laser at a position following a successful touch */
	public void fireAt(Vector2D fingerPos) {

		// The first enemy node found within the threshold wins. If enemyTeams is empty, target
		// keeps its previous value.
		for (Team t : enemyTeams) {
			target = t.getNodeAt(fingerPos, TOUCH_DISTANCE_THRESHOLD);

			if (target != null) {
				break;
			}
		}

		// if we hit an enemy node, our target is its position
		if (target != null) {
			// targetPos is the node's own pos object, so the beam end follows that object.
			targetPos = target.pos;
		}
		// if we hit nothing, our target is inline with the direction of the
		// touch but the touch is extended to outside the level.
		else {
			// if we haven't yet calculated how far to extend the laser, do so
			if (maximumBeamLength <= 0) {
				// Get the width AND the height of the level
				float width = level.getBoundingBox().right
						- level.getBoundingBox().left;
				float height = level.getBoundingBox().bottom
						- level.getBoundingBox().top;
				// maximumBeamLength is static. Once set, every later BigLaser reuses it, even in a
				// level of another size. For example, an 800 × 480 level gives 800.
				if (width > height) {
					maximumBeamLength = width;
				} else {
					maximumBeamLength = height;
				}
			}
			// The end point lies along the touch direction at maximumBeamLength from the node. For
			// example, a touch straight to the right with length 800 gives node + (800, 0).
			Vector2D beamVector = Vector2D.minus(fingerPos, pos);
			beamVector.scaledToLength(maximumBeamLength);
			targetPos = Vector2D.plus(beamVector, pos);
		}

		// The first call creates the beam. Later calls only move its end.
		if (!firing) {
			firing = true;
			// create the laser animation
			laserAmination = new PulsingLaser(pos, targetPos, level,
					START_FIRING_TIMER);
			level.addParticle(laserAmination);

		} else {
			laserAmination.changeTargetPos(targetPos);
		}
	}

	@Override
	public void ceaseFire() {
		firing = false;
		// laserAmination must already exist, which means fireAt has run at least once.
		laserAmination.die();
		// The timers are reset so the next burst starts with full periods.
		timeUntilNextShipDecrement = FIRING_TIME_PER_SHIP;
		timeUntilNextShipDestroyed = FIRE_PER_SHIP_DESTROYED;
	}

	/**
	 * 80 by 80 is the node's size.
	 */
	@Override
	public int getNodeWidth() {
		// The width of any chosen node so we know the touch bounds
		return 80;
	}

	@Override
	public int getNodeHeight() {
		return 80;
	}
}
