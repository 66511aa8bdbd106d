package com.zalvirix.game.gameObjects.superWeapons;

import com.zalvirix.R;
import com.zalvirix.game.gameObjects.Grunt;
import com.zalvirix.game.gameObjects.Level;
import com.zalvirix.game.gameObjects.Node;
import com.zalvirix.game.gameObjects.Squad;
import com.zalvirix.game.gameObjects.Team;
import com.zalvirix.game.gameObjects.particle.PulsingLaser;
import com.zalvirix.graphics.Graphics;
import com.zalvirix.util.Vector2D;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL11;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Node with the barrier beam technology activated. Has the ability to fire a
 * beam that can kill Troops
 * 
 */
@Root
public class BarrierNode extends Node {

	/**
	 * Paired node if this is a master pair - this is how we know it's not a
	 * single node
	 */
	@Element(name = "SlaveNode", required = false)
	private BarrierNode m_slaveNode;

	/**
	 * Vector between pair nodes (if i'm not alone I need to point towards my
	 * buddy)
	 */
	private Vector2D m_fireVector;

	/** is this node a master node, or a slave node? */
	private boolean m_isMaster = false;

	/** Firing boolean so our slaves can choose to fire or not */
	private boolean m_firing;

	/** Charged boolean so we know if we are charged up or not */
	private boolean m_isCharged = false;

	/** Boolean for whether the barrier is allowed to fire */
	private boolean m_enabledToFire = false;

	/** Time since the firing state last changed */
	private float timeSinceStateChange;

	/** Time for how long the pair is allowed to fire for */
	private static float ON_TIME = 0.5f;

	/** Time for how long the pair will wait before firing */
	private static float OFF_TIME = 0.75f;

	/** Animation object for the PulsingLaser */
	private PulsingLaser laserAmination;

	/** List of enemy teams Troops */
	private ArrayList<Grunt> currentGrunts;

	/** Charge-up time passed to the PulsingLaser */
	private static final float START_FIRING_TIMER = 2f;

	/** Default constructor for serialisation */
	public BarrierNode() {
	}

	/**
	 * Constructor for a single node
	 * 
	 * @param owner
	 *            Team owner of the Node
	 * @param p
	 *            Vector2D position of the Node
	 * @param population
	 *            Original population of the Node when created
	 * @param l
	 *            Level this Node exists in
	 */
	public BarrierNode(Team owner, Vector2D p, int population, Level l) {
		super(owner, p, population, 0, l);
		init();
	}

	/**
	 * Constructor for the first member of a pair (the master)
	 * 
	 * @param owner
	 *            Team owner of the Node pair
	 * @param p
	 *            Vector2D position of the master Node
	 * @param slavePos
	 *            Vector2D position of the slave Node (the other one in the
	 *            pair)
	 * @param population
	 *            Original population of the master Node
	 * @param slavePop
	 *            Original population of the slave Node
	 * @param l
	 *            Level the Nodes exist in
	 */
	public BarrierNode(Team owner, Vector2D p, Vector2D slavePos,
			int population, int slavePop, Level l) {
		super(owner, p, population, 0, l);
		// The master builds its own partner and registers it with the owning team. The partner has
		// no slave node of its own.
		m_slaveNode = new BarrierNode(owner, slavePos, slavePop, l);
		m_isMaster = true;
		m_slaveNode.setSlave(true);
		// The two fire vectors are opposite, each pointing from one node to the other.
		m_fireVector = Vector2D.minus(m_slaveNode.pos, pos);
		m_slaveNode.setFireVector(Vector2D.minus(pos, m_slaveNode.pos));
		owner.addNode(m_slaveNode);
		init();
	}

	/**
	 * Method for initialising our member variables
	 */
	public void init() {
		super.init();
		// We should never grow any new guys
		growRate = 0;
		// These lists are reused every update to avoid allocating during the firing check.
		allEnemySquads = new ArrayList<Squad>();
		currentGrunts = new ArrayList<Grunt>();
		m_firing = false;
		timeSinceStateChange = 0;
	}

	/** Special initialisation used for when a level is loaded */
	public void loadInit(Team t, Level l) {
		super.loadInit(t, l);
		// A loaded node holding a slave node is the master of its pair; the slave has none
		if (m_slaveNode != null) {
			m_isMaster = true;
			m_slaveNode.setSlave(true);
			m_fireVector = Vector2D.minus(m_slaveNode.pos, pos);
			m_slaveNode.setFireVector(Vector2D.minus(pos, m_slaveNode.pos));
			m_slaveNode.loadInit(t, l);
			t.addNode(m_slaveNode);
		}
		init();
	}

	@Override
	/** update method for our Node - the pair's firing cycle is handled here */
	public void update(float delta, boolean paused) {
		// Only the master runs the firing cycle. The slave just receives the enabled and firing
		// flags.
		super.update(delta, paused);
		// If I am a master node, I need to work out who is doing the firing
		if (m_isMaster) {
			// If we aren't the neutral team, and we are owned by the same team
			// that owns the slave, we may fire
			if (!(team.getTeamType().equals("NEUTRAL"))
					&& team == m_slaveNode.getTeam()) {
				m_enabledToFire = true;
				// I am the master node so I want to enable MY slave
				m_slaveNode.setEnabledToFire(m_enabledToFire);
			} else {
				m_enabledToFire = false;
				m_slaveNode.setEnabledToFire(m_enabledToFire);
				m_firing = false;
				m_slaveNode.setFiring(m_firing);

				// get rid of the laser
				if (laserAmination != null) {
					// Losing either condition removes any active beam immediately.
					laserAmination.die();
				}
			}
			if (m_enabledToFire) {
				// The timer only advances while enabled. So after re-enabling, the off period
				// continues from where it stopped.
				timeSinceStateChange += delta;
				// Ready to fire, so check timers!
				// if I am currently firing
				if (m_firing && timeSinceStateChange > ON_TIME) {
					// Turn off the laser now I'm done
					m_firing = false;
					// now get rid of the laser
					laserAmination.die();
					// The cycle is 0.5 s on and then 0.75 s off, so a full cycle takes 1.25 s.
					timeSinceStateChange = 0;
				} else if (!m_firing && timeSinceStateChange > OFF_TIME) {
					m_firing = true;
					// The beam runs from the master to the slave's position.
					laserAmination = new PulsingLaser(pos, m_slaveNode.pos,
							level, START_FIRING_TIMER);
					level.addParticle(laserAmination);
					timeSinceStateChange = 0;
				}
				// tell the slave what to do too
				m_slaveNode.setFiring(m_firing);
				// update firing getting the slave to do the same as the master
				if (m_firing) {
					// calculate the angle of this beam
					float beamRotation = m_fireVector.getAngleRadians();

					// After rotating by -beamRotation, this lies on the +x axis with x equal to
					// the distance between the nodes. For example, (30, 40) becomes (50, 0).
					Vector2D testVector = new Vector2D(m_fireVector);

					// rotate this vector so any vector perpendicular to the
					// beam (in an un-rotated
					// address) is relative to a non-rotated Test vector
					testVector.rotateByRadians(-beamRotation);

					// get the squads of all enemy teams
					allEnemySquads.clear();
					for (Team t : enemyTeams) {
						allEnemySquads.addAll(t.getSquads());
					}

					// check each enemy troop to see if they are in the arc of
					// this beam
					for (Squad s : allEnemySquads) {
						// The troops are copied into a separate list, so iteration does not run
						// over s.getTroops() itself.
						currentGrunts.clear();
						// get all enemy troops in this squad
						currentGrunts.addAll(s.getTroops());
						// Check every enemy troop to see if it is in the area
						// of effect

						for (Grunt g : currentGrunts) {

							// Get a vector to subtract from the position of the
							// Node (because all the rotations I've done assume
							// 0,0 is the centre of rotation)
							Vector2D gruntPos = Vector2D.minus(g.getPos(), pos);
							// In this frame x is the distance along the beam and y is the distance
							// across it.
							gruntPos.rotateByRadians(-beamRotation);

							// get the width of the beam
							float beamWidth = laserAmination.getCurrentWidth();

							// A hit needs 0 < x < beam length and |y| < beamWidth, so beamWidth
							// acts as a half-width.
							if (gruntPos.x > 0 && gruntPos.x < testVector.x
									&& gruntPos.y > -beamWidth
									&& gruntPos.y < beamWidth) {
								// get rid of that Troop
								g.explode();
								g.setDead(true);

							}
						}
					}
				}
			}
		}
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
		// Rotate to face the laser direction
		gl.glRotatef(m_fireVector.getAngleDegrees() - 90, 0, 0, 1);
		// Later setTexture calls override earlier ones, so firing takes precedence over charging
		// and charging over the base texture.
		graphics.setTexture(R.drawable.barrier_node);

		// If we are ready to fire, we should draw differently
		if (m_enabledToFire) {
			graphics.setTexture(R.drawable.barrier_node_charge);
		}
		if (m_firing) {
			graphics.setTexture(R.drawable.barrier_node_firing);
		}
		gl.glPopMatrix();

		gl.glPopMatrix();
	}

	/**
	 * Set whether we are master or slave in our pair
	 * 
	 * @param isSlave
	 */
	public void setSlave(boolean isSlave) {
		m_isMaster = !isSlave;
	}

	/**
	 * Set our fire vector - the vector from my position towards my pair (where
	 * the laser will fire to)
	 * 
	 * @param fireVector
	 */
	public void setFireVector(Vector2D fireVector) {
		m_fireVector = fireVector;
	}

	/**
	 * Set whether we are firing our barrier laser or not
	 * 
	 * @param isFiring
	 */
	public void setFiring(boolean isFiring) {
		m_firing = isFiring;
	}

	/**
	 * Return the slaveNode of my pair, so I can access its state
	 * 
	 * @return the slaveNode of this pair
	 */
	public Node getSlaveNode() {
		return m_slaveNode;
	}

	@Override
	public int getNodeWidth() {
		// 80 by 80 is the node's size.
		return 80;
	}

	@Override
	public int getNodeHeight() {
		return 80;
	}

	/**
	 * Set whether we are allowed to fire or not
	 * 
	 * @param enabled
	 */
	private void setEnabledToFire(boolean enabled) {
		// Private, so only another BarrierNode (the master) changes it.
		m_enabledToFire = enabled;
	}
}
