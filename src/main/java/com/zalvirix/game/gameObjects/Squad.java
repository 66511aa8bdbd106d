package com.zalvirix.game.gameObjects;

import android.util.FloatMath;

import com.zalvirix.R;
import com.zalvirix.graphics.Graphics;
import com.zalvirix.util.Vector2D;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL11;

/**
 * A squad is one dispatched group of grunts, split into ranks that each steer and hold their own
 * formation. It stays alive until it has been marked fully deployed and every rank has died.
 */
public class Squad extends Ownable
{
	// CONSTANTS
	public static final float SQUAD_RESISTENCE = 1.9f;
	/**
	 * Distances from a rank to its target. Under 120 the rank uses the OFFENSE formation, under 40
	 * the ATTACK formation.
	 */
	public static final int OFFENSE_FORMATION_THRESHOLD = 120;
	public static final int ATTACK_THRESHOLD = 40;
	public static final float MAX_SQUAD_SPEED = 40;
	public static final int FORMATION_SCALE = 15;

	// Status
	public static int outputRate = 30;
	private boolean m_squadHasEvaluatedOwnedGrunt = false;

	// Squad "ranks"
	private ArrayList<Rank> ranks; // Squads are made up of "ranks"

	// Reroute info
	private Ownable target;
	private Node home;

	private Level level;

	// Squad life
	private boolean fullyDeployed;
	private boolean stillAlive;

	public int intendedSize;
	/**
	 * Running total of the troops passed to addRank.
	 */
	public int numberGiven;

	// Grunts currently owned by this squad
	private ArrayList<Grunt> m_squadOwnedGrunts;

	/**
	 * Squads are key to strategy. Each time a new group of troops is dispatched, it is counted as a
	 * new 'squad'.
	 * 
	 * @param t
	 *            - Target ownable
	 * @param size
	 *            - Intended size
	 * @param h
	 *            - Home node
	 * @param owner
	 *            - Owner
	 * @param rs
	 *            - Rank size
	 * @param l
	 *            - Level
	 */
	public Squad(Ownable t, int size, Node h, Team owner, int rs, Level l)
	{
		// Initialise troops array
		ranks = new ArrayList<Rank>();

		// Level
		level = l;

		// Set owner
		team = owner;

		// Set home
		home = h;

		// Set position
		pos = new Vector2D(home.getPos());

		// Set target
		target = t;

		// Set color
		colour = team.getTeamColour();

		m_squadOwnedGrunts = new ArrayList<Grunt>();

		// Add troops
		intendedSize = size;
		numberGiven = 0;

		// Not added all troops yet
		fullyDeployed = false;

		// Squad is alive
		stillAlive = true;
	}

	// PUBLIC METHODS
	public void draw(GL11 gl, Graphics graphics)
	{
		for (int i = 0; i < ranks.size(); i++)
		{
			// Set desired texture
			graphics.setTexture(R.drawable.grunt);

			if (!ranks.get(i).isDead())
			{
				ranks.get(i).draw(gl, graphics);
			}
		}
	}

	/**
	 * The death check runs before dead ranks are removed. So stillAlive turns false one update
	 * after the last rank empties.
	 */
	@Override
	public void update(float delta)
	{
		// Reset last update value
		m_squadHasEvaluatedOwnedGrunt = false;

		// Handle death
		if (fullyDeployed && ranks.size() == 0)
		{
			stillAlive = false;
		}

		// Update individual ranks
		for (int i = 0; i < ranks.size(); i++)
		{
			if (ranks.get(i).isDead())
			{
				// Remove dead rank
				ranks.remove(i--);
			}
			else
			{
				ranks.get(i).update(delta);
			}
		}
	}

	public void setTarget(Ownable t)
	{
		target = t;
	}

	public Vector2D getTargetPos()
	{
		return target.pos;
	}

	public Ownable getTarget()
	{
		return target;
	}

	public int getSize()
	{
		int size = 0;
		for (int i = 0; i < ranks.size(); i++)
		{
			size += ranks.get(i).getSize();
		}

		return size;
	}

	public ArrayList<Grunt> getTroops()
	{
		// Get ranked grunts
		ArrayList<Grunt> allMyGrunts = new ArrayList<Grunt>();
		for (int i = 0; i < ranks.size(); i++)
		{
			allMyGrunts.addAll(ranks.get(i).getTroops());
		}
		return allMyGrunts;
	}

	public ArrayList<Grunt> getOwnedTroops()
	{
		// Built at most once per update. The flag is cleared at the start of update, and the same
		// list object is refilled each time.
		if (!m_squadHasEvaluatedOwnedGrunt)
		{
			m_squadOwnedGrunts.clear();

			for (Rank r : ranks)
			{
				m_squadOwnedGrunts.addAll(r.getOwnedTroops());
			}

			m_squadHasEvaluatedOwnedGrunt = true;
		}

		return m_squadOwnedGrunts;
	}

	public boolean stillAlive()
	{
		return stillAlive;
	}

	public boolean isFullyDeployed()
	{
		return fullyDeployed;
	}

	public void setFullyDeployed(boolean fullyDeployed)
	{
		this.fullyDeployed = fullyDeployed;
	}

	public void addRank(int troops)
	{
		numberGiven += troops;
		ranks.add(new Rank(troops));
	}

	/**
	 * Solves |home + t*(target - home) - node|^2 = 150^2 for t. A real root means the line through
	 * home and target passes within 150 units of the node. The square root of a negative
	 * discriminant is NaN, and NaN >= 0 is false.
	 */
	public boolean goesPastNode(Node node)
	{
		Vector2D endToStart = Vector2D.minus(target.pos, home.pos);
		Vector2D startToTurret = Vector2D.minus(node.pos, home.pos);

		float a = endToStart.dot(endToStart);
		float b = 2 * startToTurret.dot(endToStart);
		float c = startToTurret.dot(startToTurret) - 150 * 150;

		float discriminant = (b * b) - (4 * a * c);

		return FloatMath.sqrt(discriminant) >= 0;
	}

	public void countShipTrails()
	{
		for (int i = 0; i < ranks.size(); i++)
		{
			ranks.get(i).countShipTrails();
		}
	}

	public void addTrailGeometry()
	{
		for (int i = 0; i < ranks.size(); i++)
		{
			ranks.get(i).addTrailGeometry();
		}
	}

	public enum Formation {
		ATTACK, OFFENSE, TRAVEL
	}

	/**
	 * A sub-group of grunts that flies as one body with its own position, velocity and steering
	 * force. The grunts are given this rank's formation list.
	 */
	public class Rank
	{
		// Swarm's current formation
		ArrayList<Vector2D> formation;

		// Ship details
		private ArrayList<Grunt> troops;
		private int rankSize;

		public Vector2D pos = new Vector2D(0, 0);
		public Vector2D force = new Vector2D(0, 0);
		public Vector2D vel = new Vector2D(0, 0);
		public float currSpeed; // absolute value

		// Owned grunts held by this rank.
		private ArrayList<Grunt> m_rankOwnedGrunts;

		// Has this rank been evaluated in it's current frame?
		private boolean m_rankHasEvaluatedOwnedGrunts = false;

		// Current formation
		private Formation currFormation;

		/**
		 * Seperate ship sub-group of squad.
		 * 
		 * @param troopsAvailable
		 *            - Number of grunts in this rank
		 */
		public Rank(int troopsAvailable)
		{
			// Init pos
			pos = new Vector2D(getPos());

			// Set velocity
			vel = Vector2D.minus(target.pos, pos);
			vel.scaledToLength(MAX_SQUAD_SPEED);

			// Grunt list
			m_rankOwnedGrunts = new ArrayList<Grunt>();

			// Set rank size
			rankSize = troopsAvailable;

			// Init formation
			formation = new ArrayList<Vector2D>();

			// Init formation type
			currFormation = Formation.TRAVEL;

			// Init ship array
			troops = new ArrayList<Grunt>();

			// Fill it with troops
			generateTroops();

			// Set up formation positions
			initialiseFormation();
		}

		/**
		 * The formation is moved with the velocity from before this frame's force is applied.
		 * Velocity is then updated before position.
		 */
		public void update(float delta)
		{
			m_rankHasEvaluatedOwnedGrunts = false;

			// Update formation
			updateFormation(delta);

			// Apply velocity
			vel.plus(Vector2D.multipliedBy(force, delta));

			// Apply position
			pos.plus(Vector2D.multipliedBy(vel, delta));

			for (int i = 0; i < troops.size(); i++)
			{
				if (troops.get(i).isDead())
					troops.remove(i--); // Remove the dead
				else
					troops.get(i).update(delta); // Update!
			}
		}

		public void draw(GL11 gl, Graphics graphics)
		{
			for (int i = 0; i < troops.size(); i++)
			{
				// Draw
				if (!troops.get(i).isDead())
				{
					troops.get(i).draw(gl, graphics);
				}
			}
		}

		/**
		 * This list object is the one given to each Grunt in generateTroops. It is cleared and
		 * refilled, never replaced.
		 */
		private void initialiseFormation()
		{
			// Clear formation
			formation.clear();

			// Set formation information for flocking
			if (!(currFormation == Formation.ATTACK))
			{
				// In OFFENSE and TRAVEL, grunt k is given slot k. Troops are only ever removed, so
				// k stays below rankSize, the number of slots built.
				for (int k = 0; k < troops.size(); k++)
				{
					troops.get(k).formationPos = k;
				}
			}

			switch (currFormation)
			{
				// Initialise attack formation
				// * Everyone gets the same formation position.
				case ATTACK:
					formation.add(new Vector2D(target.pos));
					for (int i = 0; i < troops.size(); i++)
					{
						troops.get(i).formationPos = 0;
					}

					// Steer towards target
					determineForce();
					break;

				// Slots lie on a half circle of radius 45 (3 * 15) centred 45 units ahead of the
				// rank, then rotated to its heading. For rankSize 4 the angles are -pi/8, -3pi/8,
				// -5pi/8 and -7pi/8.
				case OFFENSE:
					for (int i = 1; i <= rankSize; i++)
					{
						// Determine position
						int scaledFormationScale = 3 * FORMATION_SCALE;
						Vector2D newPos = new Vector2D(0, -scaledFormationScale);

						// Rotate up
						newPos.rotateByRadians((float) (-Math.PI / rankSize * i + (Math.PI / rankSize / 2)));

						// Rotate for velocity
						newPos.rotateByRadians(vel.getAngleRadians());

						// Set position relative to centre/rank's position
						newPos.plus(Vector2D.plus(pos, Vector2D.scaledToLength(vel, scaledFormationScale)));

						// Add to formation array list
						formation.add(newPos);
					}
					break;

				// Initialise travelling formation
				case TRAVEL:
					// rankSize / 2 is integer division. With rankSize 5, midPoint is 2, so slots 0
					// and 1 are offset 2 and 1 to one side, slot 2 sits at pos, and slots 3 and 4
					// are offset 1 and 2 to the other side, each trailing back by offset * 15.
					float midPoint = rankSize / 2;
					for (int i = 0; i < rankSize; i++)
					{
						int leftOrRight;
						float offset;

						// Determine sign/leftRight
						if (i > midPoint)
						{
							leftOrRight = -1;
							offset = i - midPoint;
						}
						else
						{
							leftOrRight = 1;
							offset = midPoint - i; // Positive.
						}

						// Determine position
						Vector2D newPos = new Vector2D(-offset * FORMATION_SCALE, -offset * FORMATION_SCALE * leftOrRight);

						// Rotate for velocity
						newPos.rotateByRadians(vel.getAngleRadians());

						// Set position relative to centre/rank's position
						newPos.plus(pos);

						// Add to formation array list
						formation.add(newPos);
					}
					break;
				default:
					break;
			}
		}

		/**
		 * The formation is rebuilt on every update while the rank is within 120 of the target.
		 * Beyond that, the existing slots only drift with the velocity.
		 */
		private void updateFormation(float delta)
		{
			// Update formation types
			float distanceToTarget = Vector2D.getLengthOfDifference(target.pos, pos);
			if (distanceToTarget < ATTACK_THRESHOLD)
			{
				currFormation = Formation.ATTACK;
				initialiseFormation();
			}
			else if (distanceToTarget < OFFENSE_FORMATION_THRESHOLD)
			{
				currFormation = Formation.OFFENSE;
				initialiseFormation();
			}

			// Update formation positions
			for (Vector2D formationPos : formation)
			{
				Vector2D effect = Vector2D.multipliedBy(vel, delta);
				formationPos.plus(effect);
			}
		}

		/**
		 * Steering: the desired speed is distance / 1.9, capped at 40, so at distance 38 it is 20.
		 * The force is the desired velocity minus the current velocity. It is only recomputed from
		 * the ATTACK branch.
		 */
		private void determineForce()
		{
			float distance = Vector2D.getLengthOfDifference(target.pos, pos);

			if (distance > 2)
			{
				// New speed
				currSpeed = distance / SQUAD_RESISTENCE;
				if (currSpeed > MAX_SQUAD_SPEED)
					currSpeed = MAX_SQUAD_SPEED;

				// New velocity
				force = Vector2D.minus(target.pos, pos);
				force.dividedBy(distance);
				force.multipliedBy(currSpeed);

				// Subtract current vel
				force.minus(vel);
			}
			else
			{
				// Don't waste CPU to calculate. It's already going to be small.
				force.zero();
			}
		}

		private void generateTroops()
		{
			for (int i = 0; i < rankSize; i++)
			{
				Grunt grunt = new Grunt(home.pos, Squad.this, formation, level);

				// Set initial velocities
				Vector2D velocityAngle = new Vector2D(0, 1);
				// Launch directions are spread evenly around the home node's rotation. i * 360 /
				// rankSize is integer division, so rankSize 7 gives 0, 51, 102 and so on degrees.
				velocityAngle.rotateByDegrees(home.currRotation + (i * 360 / rankSize));
				grunt.setInitialVelocity(velocityAngle);

				// Store
				troops.add(grunt);
			}
		}

		public int getSize()
		{
			return troops.size();
		}

		public boolean isDead()
		{
			return troops.isEmpty();
		}

		public ArrayList<Grunt> getTroops()
		{
			return troops;
		}

		/**
		 * Only grunts whose team is still the squad's team are kept. Cached per update, like the
		 * squad-level list.
		 */
		public ArrayList<Grunt> getOwnedTroops()
		{
			if (!m_rankHasEvaluatedOwnedGrunts)
			{
				m_rankOwnedGrunts.clear();

				for (Grunt g : troops)
				{
					if (g.getTeam() == Squad.this.team)
					{
						m_rankOwnedGrunts.add(g);
					}
				}

				m_rankHasEvaluatedOwnedGrunts = true;
			}

			return m_rankOwnedGrunts;
		}

		public void countShipTrails()
		{
			for (int i = 0; i < troops.size(); i++)
			{
				troops.get(i).countShipTrails();
			}
		}

		public void addTrailGeometry()
		{
			for (int i = 0; i < troops.size(); i++)
			{
				troops.get(i).addTrailGeometry();
			}
		}
	} // End of embedded 'rank' class
}
