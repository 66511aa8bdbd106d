/*
 * Models a team-owned node that holds troops, grows them over time, sends them out rank by rank as
 * squads, and hosts upgrades in numbered slots. Each frame, update(delta, paused) plays the damage
 * effects, updates upgrades and turret targets, sends ranks, grows troops and rotates the quad,
 * then applies any queued upgrade addition or removal. Adding or removing a shipyard changes
 * maxTroops, growRate and rankSize, which other methods then read. init, called from the
 * constructor or from loadInit after XML loading, must run before update, and team and level must
 * be set first.
 */
package com.zalvirix.game.gameObjects;

import android.util.Log;

import com.zalvirix.game.AI.Flag.Node_Weakened_Flag;
import com.zalvirix.game.AI.Flag.Ship_Limit_Reached_Flag;
import com.zalvirix.game.gameObjects.particle.Bzzt;
import com.zalvirix.game.gameObjects.particle.Explosion;
import com.zalvirix.game.gameObjects.particle.Spark;
import com.zalvirix.game.gameObjects.upgrades.HackingTransmitter;
import com.zalvirix.game.gameObjects.upgrades.RepulsorTurret;
import com.zalvirix.game.gameObjects.upgrades.Shipyard;
import com.zalvirix.game.gameObjects.upgrades.Turret;
import com.zalvirix.game.gameObjects.upgrades.Upgrade;
import com.zalvirix.game.gameObjects.upgrades.Upgrade.UpgradeType;
import com.zalvirix.game.uiElements.RadialMenu.Action;
import com.zalvirix.graphics.Colour;
import com.zalvirix.graphics.Colour.ColourName;
import com.zalvirix.graphics.textureManagement.GameTextureManager;
import com.zalvirix.graphics.textureManagement.TexCoordinates;
import com.zalvirix.graphics.vbo.IndexedTexturedQuadVBO;
import com.zalvirix.util.Vector2D;

import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class Node extends Ownable
{
	/**
	 * Troops sent per rank; each active shipyard adds one.
	 */
	private static final int BASE_RANK_SIZE = 4;
	/**
	 * Seconds that hasBeenAttacked reports true after the node is captured.
	 */
	private static final float INITIAL_DAMAGE_TIMER = 2.0f;
	/**
	 * Seconds between spark particles while a pending upgrade is still building.
	 */
	private static final float SPARK_TIMER = 0.1f; 

	/**
	 * Degrees per second.
	 */
	private static final float ROTATION_SPEED = 25.0f;
	
	public static final int UPGRADE_COST = 10;
	
	/**
	 * A node becomes damaged when troops fall below this and recovers once troops exceed it.
	 */
	private static final int DAMAGED_THRESHOLD = 10;
	
	/**
	 * Growth stops once troops reach this value plus any shipyard bonuses.
	 */
	private static final int BASE_MAX_TROOPS = 25;
	
	private static final int FOUR_UPGRADE_DRAW_RADIUS = 32;
	private static final int THREE_UPGRADE_DRAW_RADIUS = 28;
	private static final int TWO_UPGRADE_DRAW_RADIUS = 26;
	
	/**
	 * Troops per second: a troop is added once the elapsed time exceeds 1 / growRate, so 0.5 gives
	 * one troop every 2 seconds or more.
	 */
	public static final float BASE_GROW_RATE = 0.5f;
	
	private static final int SHIPYARD_MAX_TROOP_INC = 5;
	public static final float SHIPYARD_GROWTH_RATE_INC = 0.15f;
	private static final int SHIPYARD_RANK_SIZE_INC = 1;
	
	/**
	 * Static, so every node shares it: the minimum seconds between ranks sent from one node.
	 */
	public static float outputRate = 1.5f;

	protected Level level;	

	protected boolean selected = false;
	protected boolean targeted = false;
	
	@Element(required = false, name = "IsObjective")
	private boolean levelObjective = false;
	
	/**
	 * Degrees, accumulated without wrapping.
	 */
	public float currRotation;
	public float deltaRotation = 0.0f;
	private float timeSinceLastSpark = 0.0f;
	
	protected float growRate = BASE_GROW_RATE;
	private int rankSize = BASE_RANK_SIZE;
		
	/**
	 * Counts down from INITIAL_DAMAGE_TIMER after a capture.
	 */
	private float damageTimer;
	
	/**
	 * One timer for all of this node's pending squads, so the node as a whole sends at most one
	 * rank per outputRate.
	 */
	private double timeSinceLastRank;
	private float timeSinceLastGrowth;
	
	@Element(name="TroopsInside")
	protected int troops;
	
	/**
	 * Optional in XML; init only creates a new list when this is null, so a loaded list is kept.
	 */
	@ElementList(required = false, name = "Upgrades")
	private ArrayList<Upgrade> activeUpgrades;
	/**
	 * At most one upgrade is pending at a time; hasFreeUpgradeSlot counts it as taking a slot.
	 */
	private Upgrade upgradeToAdd;
	/**
	 * Queued by removeUpgrade and applied on the next unpaused update.
	 */
	private Upgrade upgradeToRemove;
	
	/**
	 * Number of upgrade slots; also selects the texture, quad size and draw radii.
	 */
	@Element(name="Size")
	public int nodeSize;
	private boolean damaged = false;
	private float lastNearDeathEffectTime;

	//Pause in rotation after a near-death effect
	private float damagePauseTimer = 0.0f;

	//Squads still being deployed from this node
	private ArrayList<Squad> activeSquads;

	/**
	 * Scratch list rebuilt by updatePotentialTurretTargets.
	 */
	protected ArrayList<Squad> allEnemySquads;
	/**
	 * Filled lazily in update and recomputed on capture.
	 */
	protected ArrayList<Team> enemyTeams;
	
	//Squad connected variables
	public ArrayList<Grunt> potentialTurretTargets;
	
	//Max troops allowed at this node
	private int maxTroops;

	//Total population growth throttle
	private boolean isOverPopulationLimit;
	
	//Texture coordinates for the node image
	private TexCoordinates nodeImageTexCo;
	
	//Rotating points
	private Vector2D p1;
	private Vector2D p2;
	private Vector2D p3;
	private Vector2D p4;
	
	/**
	 * Class constructor
	 * @param owner	team which owns this node
	 * @param p	position of this node
	 * @param population	number of troops to initialise with
	 * @param size	size for this node
	 * @param l	level this node belongs to
	 */
	public Node(Team owner, Vector2D p, int population, int size, Level l)
	{	
		team = owner;
		pos = p;
		troops = population;
		nodeSize = size;
		level = l;
		
		// init reads team's colour, so team must be assigned before this call.
		init();
	}
	
	/**
	 * Leaves team and level unset; loadInit must run before the node is updated.
	 */
	public Node()
	{
		
	}
	
	/**
	 * Resets runtime state to base values, including maxTroops, growRate and rankSize, so shipyard
	 * bonuses must be reapplied afterwards, as loadInit does.
	 */
	public void init()
	{
		setColour(team.getTeamColour());
		allEnemySquads = new ArrayList<Squad>();
				
		if (activeUpgrades == null)
			activeUpgrades = new ArrayList<Upgrade>();

		maxTroops = BASE_MAX_TROOPS;
		isOverPopulationLimit = false;
		
		growRate = BASE_GROW_RATE;
		timeSinceLastGrowth = 0.0f;
		
		// Random start angle so nodes don't spin in step.
		currRotation = (float)(Math.random() * 360d);		
		activeSquads = new ArrayList<Squad>();
		timeSinceLastRank = 0.0f;
		
		potentialTurretTargets = new ArrayList<Grunt>();
		
		nodeImageTexCo = getNodeImageTexCo();
		
		//Corners of the node image quad
		p1 = new Vector2D(-getNodeWidth() / 2, -getNodeHeight() / 2);
		p2 = new Vector2D(getNodeWidth() / 2, -getNodeHeight() / 2);
		p3 = new Vector2D(-getNodeWidth() / 2, getNodeHeight() / 2);
		p4 = new Vector2D(getNodeWidth() / 2, getNodeHeight() / 2);
		
		// Rotate the corners to the starting angle; applyRotation then adds only the per-frame
		// increments.
		p1.rotateByDegrees(currRotation);
		p2.rotateByDegrees(currRotation);
		p3.rotateByDegrees(currRotation);
		p4.rotateByDegrees(currRotation);
	}
	
	/**
	 * Used after XML loading: sets team and level, runs init, then re-inits each loaded upgrade
	 * and re-adds the shipyard bonuses that init reset.
	 */
	public void loadInit(Team t, Level l)
	{
		this.team = t;
		this.level = l;
		
		init();
		
		//Setup Upgrades
		for (int i = 0; i < activeUpgrades.size(); i++)
		{
			activeUpgrades.get(i).init(this, level);

			//Setup effects
			switch (activeUpgrades.get(i).type)
			{
				case SHIPYARD:
					maxTroops += SHIPYARD_MAX_TROOP_INC;
					growRate += SHIPYARD_GROWTH_RATE_INC;
					rankSize++;
					break;
				default:
					break;
			}			
		}
	}
	
	@Override
	public void update(float delta)
	{
		// A plain update is always unpaused.
		update(delta, false);
	}
	
	public void update(float delta, boolean paused)
	{
		//Because we can't do this before loading
		if (enemyTeams == null)
			enemyTeams = level.getEnemyTeams(team);
		
		if (!paused)
		{
			//If damage, process it
			if (damaged)
			{
				// Recovery needs more than DAMAGED_THRESHOLD troops, so a node at exactly 10 stays
				// damaged.
				if (troops > DAMAGED_THRESHOLD)
				{
					damaged = false;
					damagePauseTimer = 0.0f;
				}
				else
				{
					lastNearDeathEffectTime += delta;					
					// Buzz interval shrinks as troops fall: with 8 troops it is 1.1 to 1.3
					// seconds, with 0 troops 0.1 to 0.3.
					if (lastNearDeathEffectTime > (troops / 8.0f) + (Math.random() * 0.2f) + 0.1f)
					{
						level.addParticle(new Bzzt(pos, nodeSize));
						lastNearDeathEffectTime = 0.0f;
						// Briefly stops rotation, for up to 0.15 seconds, as a jolt.
						damagePauseTimer = (float)(Math.random() * 0.15f);
					}
				}
			}
			
			//Cycle through active upgrades, updating
			boolean alreadyEvaluatedTargets = false;
			for (int i = 0; i < activeUpgrades.size(); i++)
			{
				//If necessary, check to see turrets for targets
				if (!alreadyEvaluatedTargets && Upgrade.isTurrentType(activeUpgrades.get(i).type))
				{
					updatePotentialTurretTargets();
					alreadyEvaluatedTargets = true;
				}
				
				activeUpgrades.get(i).update(delta);
			}
			
			//Update pending upgrade, if one exists
			if (upgradeToAdd != null)
			{
				// The pending upgrade is updated too, before it becomes active.
				upgradeToAdd.update(delta, paused);
			}
	
			updateActiveSquads(delta);
			
			//Generate more troops if applicable
			if (team.getTeamType().equals("NEUTRAL") == false)
				grow(delta);
			
			//Process damage timer
			if (damageTimer > 0.0f)
			{
				damageTimer -= delta;
			}
			
			//If damage pause is active, wait to rotate
			if (damagePauseTimer <= 0.0f)
			{
				deltaRotation = delta * ROTATION_SPEED;
				currRotation += deltaRotation;
				applyRotation();
			}
			else
				damagePauseTimer -= delta;
			
			// Runs last, so a newly finished upgrade first gets its own update on the next frame.
			processAddOrRemoveUpgrades(delta);
		}
		else
		{
			// While paused only the visuals continue: rotation and paused upgrade updates. There
			// is no growth, squad sending or damage processing.
			deltaRotation = delta * ROTATION_SPEED;
			currRotation += deltaRotation;
			applyRotation();
			
			if (upgradeToAdd != null)
			{
				upgradeToAdd.update(delta, paused);
			}
			
			for (Upgrade i : activeUpgrades)
			{
				i.update(delta, paused);
			}
		}
	}
	
	/**
	 * Adds upgrade geometry first, then the node quad; getVertexCount and getIndexCount assume
	 * this same set of items.
	 */
	public void addGeometry(IndexedTexturedQuadVBO allNodesVBO)
	{
		//Add upgrade geometry
		for (Upgrade i : activeUpgrades)
		{
			i.addGeometry(allNodesVBO);
		}
		//Add geometry for upgrade to add, if any
		if (upgradeToAdd != null)
		{
			upgradeToAdd.addGeometry(allNodesVBO);
		}
		
		// Relative corners offset by the node position.
		allNodesVBO.addQuad(pos.x + p1.x, pos.y + p1.y,
				 			pos.x + p2.x, pos.y + p2.y,
				 			pos.x + p3.x, pos.y + p3.y,
				 			pos.x + p4.x, pos.y + p4.y,
				 			getNodeImageTexCo());
	}
	
	/**
	 * Rotates the corners by the last step only, so they keep the accumulated angle.
	 */
	private void applyRotation()
	{
		p1.rotateByDegrees(deltaRotation);
		p2.rotateByDegrees(deltaRotation);
		p3.rotateByDegrees(deltaRotation);
		p4.rotateByDegrees(deltaRotation);
	}
	
	/**
	 * Gathers every grunt of each enemy squad whose path passes this node, as candidates for the
	 * turrets.
	 */
	private void updatePotentialTurretTargets()
	{
		potentialTurretTargets.clear();
		allEnemySquads.clear();
		
		for (int i = 0; i < enemyTeams.size(); i++)
		{
			allEnemySquads.addAll(enemyTeams.get(i).getSquads());
		}
		
		for (int i = 0; i < allEnemySquads.size(); i++)
		{
			if (allEnemySquads.get(i).goesPastNode(this))
				potentialTurretTargets.addAll(allEnemySquads.get(i).getOwnedTroops());
		}
	}
	
	private void processAddOrRemoveUpgrades(float delta)
	{
		if (upgradeToAdd != null)
		{
			//Check upgrade to add
			if (upgradeToAdd.upgradingTimeout <= 0.0f)
			{
				activeUpgrades.add(upgradeToAdd);
				
				//Setup any effects here
				switch (upgradeToAdd.type)
				{
					case SHIPYARD:
						maxTroops += SHIPYARD_MAX_TROOP_INC;
						growRate += SHIPYARD_GROWTH_RATE_INC;
						rankSize += SHIPYARD_RANK_SIZE_INC;
						break;
					default:
						break;
				}
				upgradeToAdd = null;
			}
			else
			{
				timeSinceLastSpark += delta;
				if (timeSinceLastSpark >= SPARK_TIMER)
				{
					timeSinceLastSpark = 0.0f;
					//If the pending upgrade still has time left before it adds, show sparks!
					level.addParticle(new Spark(pos, getColour(), currRotation + 90.0f + ((360 / nodeSize) * upgradeToAdd.position), 30.0f));
				}
			}
		}
		
		//If a pending upgrade removal exists
		if (this.upgradeToRemove != null)
		{
			//Spawn some explosions
			upgradeToRemove.prepareToDie();
			activeUpgrades.remove(upgradeToRemove);
			// Explosion point: the upgrade draw radius, rotated to the slot angle (without the
			// 90-degree offset the sparks use), then moved to the node position.
			Vector2D splosionPos = new Vector2D(0, getUpgradeDrawRadius());
			splosionPos.rotateByDegrees(currRotation + (360 / nodeSize) * upgradeToRemove.position);
			splosionPos.plus(pos);
			level.addParticle(new Explosion(splosionPos));
			level.addParticle(new Explosion(splosionPos));
			level.addParticle(new Explosion(splosionPos));
			level.addParticle(new Explosion(splosionPos));
			
			// Reverses the shipyard bonuses applied when it was added.
			switch (upgradeToRemove.type)
			{
				case SHIPYARD:
					maxTroops -= SHIPYARD_MAX_TROOP_INC;
					growRate -= SHIPYARD_GROWTH_RATE_INC;
					rankSize--;
					break;
				default:
					break;
			}			
			
			upgradeToRemove = null;
		}
	}

	/**
	 * Adds troops while under maxTroops; at the limit it holds the timer at zero and raises the AI
	 * flag once each time the limit is reached.
	 */
	private void grow(float delta)
	{
		if (troops < maxTroops)
		{
			//Ship spawning
			timeSinceLastGrowth += delta;
			// The zero check prevents division by zero. With growRate 0.65 (one shipyard), a troop
			// arrives after more than about 1.54 seconds.
			if (timeSinceLastGrowth != 0.0f && ((1.0f) / timeSinceLastGrowth) < growRate)
			{		
				troops += 1;
				timeSinceLastGrowth = 0.0f;
			}
			
			// Clearing the latch lets the flag fire again the next time the limit is reached.
			if (isOverPopulationLimit)
				isOverPopulationLimit = false;
		}
		else
		{
			if (!isOverPopulationLimit)
			{
				//If AI player
				if (team.getTeamType().equals("AI"))
				{
					//Be alert, we've hit a limit.
					team.getAI().flagHandler(new Ship_Limit_Reached_Flag(this));
				}
				
				isOverPopulationLimit = true;
			}
			
			// Timer stays at zero while full, so growth restarts from zero once troops drop.
			timeSinceLastGrowth = 0.0f;
		}
	}
	
	private void updateActiveSquads(float delta)
	{
		// Squads earlier in the list are served first, because a sent rank resets the shared
		// timer.
		timeSinceLastRank += delta;		
		
		//Process dispatching ranks of all pending squads
		for (int i = 0; i < activeSquads.size(); i++)
		{
			Squad currSquad = activeSquads.get(i);
			
			if (troops > 0)
			{
				// Troops this squad still needs.
				int stillToSend = currSquad.intendedSize - currSquad.numberGiven;
				if (stillToSend > 0 && timeSinceLastRank >= outputRate)
				{	
					//If few troops left
					if (troops < rankSize)
					{
						currSquad.addRank(troops);
						troops = 0;
						currSquad.setFullyDeployed(true);
						activeSquads.remove(i);
					}
					else if (stillToSend <= rankSize)
					{
						currSquad.addRank(stillToSend);
						troops -= stillToSend;
						currSquad.setFullyDeployed(true);
						activeSquads.remove(i);
					}
					else
					{
						currSquad.addRank(rankSize);
						troops -= rankSize;
					}
					timeSinceLastRank = 0.0f;
				}
			}
			else
			{
				//No troops left - kill squad
				currSquad.setFullyDeployed(true);
				activeSquads.remove(i);
			}
		}
	}
	
	/**
	 * Troops are not taken here; they leave rank by rank in updateActiveSquads. Example: 25 troops
	 * at 0.5 gives Math.round(12.5) = 13. A size of 0 creates no squad.
	 */
	public void sendSquad(Ownable target)
	{
		if (target != this)
		{
			//Add squad
			int intendedSize = Math.round(troops * team.currentPercentage);
			
			if (intendedSize != 0)
				activeSquads.add(team.addSquad(target, intendedSize, this, rankSize));
		}
	}
	
	public void addGrunt()
	{
		troops += 1;
	}
	
	public void addGrunts(int noOfGrunts)
	{
		troops += noOfGrunts;
	}
	
	public void removeGrunt()
	{
		// Never goes below zero.
		if (troops >= 1)
			troops -= 1;
	}
	
	public void addUpgrade(UpgradeType upgradeType)
	{
		addUpgrade(upgradeType, true);
	}
	
	/**
	 * Needs a free slot and no pending upgrade. The cost is taken at once unless useTroops is
	 * false. Too few troops silently does nothing; only a missing slot is logged.
	 */
	public void addUpgrade(UpgradeType upgradeType, boolean useTroops)
	{
		//Check node's budget, and whether an upgrade is free to add
		if ((hasFreeUpgradeSlot() && upgradeToAdd == null))
		{
			if (troops >= UPGRADE_COST || useTroops == false)
			{
				//Remove cost from budget (if necessary)				
				if (useTroops)
					troops -= UPGRADE_COST;
				
				//Queue upgrades for addition
				upgradeToAdd = buildUpgrade(upgradeType);
			}
		}
		else
		{
			Log.e("NodeTaker", "NO space to upgrade!! " + upgradeType.toString());
		}
	}
	
	/**
	 * Returns null for types not listed. The slot is the lowest one not used by an active upgrade.
	 */
	public Upgrade buildUpgrade(UpgradeType upgradeType)
	{
		Upgrade upgrade = null;
		//Queue upgrades for addition based on UpgradeType
		switch (upgradeType)
		{
			case SHIPYARD:
				upgrade = new Shipyard(this, getFirstAvailablePosition());
				break;
			case TURRET:
				upgrade = new Turret(this, getFirstAvailablePosition(), level);
				break;
			case REPULSOR_TURRET:
				upgrade = new RepulsorTurret(this, getFirstAvailablePosition(), level);
				break;
			case HACKING:
				upgrade = new HackingTransmitter(this, getFirstAvailablePosition(), level);
				break;
			default:
				break;
		}
		
		return upgrade;
	}
	
	/**
	 * Adds a finished upgrade straight into the active list, skipping the pending stage, the cost
	 * and the slot check. Types other than the three listed add nothing.
	 */
	public void addInstantUpgrade(UpgradeType upgradeType)
	{
		//Add a finished upgrade based on UpgradeType
		Upgrade newUpgrade;
		switch (upgradeType)
		{
			case SHIPYARD:
				newUpgrade = new Shipyard(this, getFirstAvailablePosition());
				newUpgrade.cancelBuildTimer();
				activeUpgrades.add(newUpgrade);
				maxTroops += SHIPYARD_MAX_TROOP_INC;
				growRate += SHIPYARD_GROWTH_RATE_INC;
				rankSize += SHIPYARD_RANK_SIZE_INC;
				break;
			case TURRET:
				newUpgrade = new Turret(this, getFirstAvailablePosition(), level);
				newUpgrade.cancelBuildTimer();
				activeUpgrades.add(newUpgrade);
				break;
			case REPULSOR_TURRET:
				newUpgrade = new RepulsorTurret(this, getFirstAvailablePosition(), level);
				newUpgrade.cancelBuildTimer();
				activeUpgrades.add(newUpgrade);
				break;
			default:
				break;
		}
	}
	
	/**
	 * Slots are numbered 1 to nodeSize. Example: with slots 1 and 3 taken on a size-3 node it
	 * returns 2; when all are taken it returns nodeSize.
	 */
	private int getFirstAvailablePosition()
	{
		int backupLocation = nodeSize;
		//Cycle through possible locations that aren't 0
		for (int i = 1; i < nodeSize + 1; i++)
		{
			boolean posAvailable = true;
			for (int j = 0; j < activeUpgrades.size(); j++)
			{
				if (activeUpgrades.get(j).position == i)
					posAvailable = false;
			}
			if (posAvailable)
				return i;
		}
		
		return backupLocation;
	}
	
	/**
	 * Queues the first active upgrade of that type; a second call before the next update replaces
	 * the queued one. The refund is added at once, before the removal takes effect.
	 */
	public void removeUpgrade(UpgradeType upgrade, boolean applyRefund)
	{
		//Cycle through upgrades
		for (int i = 0; i < activeUpgrades.size(); i++)
		{
			if (activeUpgrades.get(i).type == upgrade)
			{
				upgradeToRemove = activeUpgrades.get(i);
				
				//Refund ship
				if (applyRefund)
					troops += 5;
				
				return;
			}
		}
	}
	
	//Returns true if attack results in node lose/revolt
	public boolean attackedBy(Grunt attacker)
	{		
		//Check if node has any defenders left
		if (troops > 0)
		{
			//Kill a troop, not much else
			troops -= 1;
			
			// Triggers on the step below the threshold, for example 10 to 9. The AI is notified
			// once each time the node becomes damaged.
			if (troops < DAMAGED_THRESHOLD && damaged == false)
			{
				damaged = true;
				lastNearDeathEffectTime = 0.0f;
				damagePauseTimer = 0.0f;
				
				if (team.getTeamType().equals("AI"))
				{
					//Notify the AI there's a damaged node on the field
					team.getAI().flagHandler(new Node_Weakened_Flag(this));
				}
			}
			
			return false;
		}
		else
		{
			//No defenders, let's get this over with
			boolean notNeutral = false;
			if (team.getTeamType().equals("NEUTRAL") == false)
				notNeutral = true;
			
			//Handle conquer
			team.removeNode(this);
			team = attacker.getTeam();
			enemyTeams = level.getEnemyTeams(team);
			team.addNode(this);
			damaged = false;
			setColour(team.getTeamColour());
			
			if (notNeutral)
			{
				//Die random, ensure only one goes
				double randomNumber = Math.random();
				// Picks slot index floor(r * n): with 3 upgrades, r = 0.5 passes at i = 2 and
				// targets index 1. removeUpgrade then removes the first upgrade of that type.
				// Neutral nodes and nodes with no upgrades lose nothing.
				for (int i = 1; i <= activeUpgrades.size(); i++)
				{
					if (randomNumber < ((double) i / activeUpgrades.size()))
					{
						removeUpgrade(activeUpgrades.get(i - 1).type, false);
						break;
					}
				}
			}
			
			damageTimer = INITIAL_DAMAGE_TIMER;
			return true;
		}
	}
	
	public void destroyTroops(int amountToDestroy)
	{
		// Clamped at zero.
		troops -= amountToDestroy;
		
		if (troops < 0)
			troops = 0;
	}
	
	public void fireAt(Vector2D targetPos)
	{
		return;
	}
	
	public void ceaseFire()
	{
		return;
	}

	public void setSelected(boolean s)
	{
		selected = s;
	}
	
	public boolean isSelected()
	{
		return selected;
	}
	
	/**
	 * Only active upgrades count; a pending one does not.
	 */
	public boolean canRemoveUpgrade(UpgradeType checkUpgrade)
	{
		//Cycle through upgrades
		for (int i = 0; i < activeUpgrades.size(); i++)
		{
			if (activeUpgrades.get(i).type == checkUpgrade)
			{
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Same test addUpgrade applies when troops pay the cost.
	 */
	public boolean canAddUpgrade()
	{
		//Check conditions
		if (this.troops >= UPGRADE_COST && hasFreeUpgradeSlot() && this.upgradeToAdd == null)
		{
			return true;
		}
		else
			return false;
	}
	
	public boolean hasFreeUpgradeSlot()
	{
		int pendingUpgradeCounter = 0;
		if (upgradeToAdd != null)
		{
			pendingUpgradeCounter = 1;
		}
		// Example: nodeSize 2 with one active and one pending gives 2 < 2, which is false.
		return (this.activeUpgrades.size() + pendingUpgradeCounter) < nodeSize;
	}
	
	@Override
	public void setColour(Colour colour)
	{
		this.colour = colour;
	}
	
	public TexCoordinates getNodeImageTexCo()
	{
		TexCoordinates nodeTexCo;
		// Sizes without their own texture fall back to NODE_0.
		switch (nodeSize)
		{
			case 0:
				nodeTexCo = GameTextureManager.NODE_0;
				break;
			case 2: 
				nodeTexCo = GameTextureManager.NODE_2;
				break;
			case 3:
				nodeTexCo = GameTextureManager.NODE_3;
				break;
			case 4:
				nodeTexCo = GameTextureManager.NODE_4;
				break;
			default:
				nodeTexCo = GameTextureManager.NODE_0;
				break;
		}
		
		return nodeTexCo;
	}
	
	public int getNodeAuraDrawRadius()
	{
		// 64 is used for sizes other than 2 to 4.
		int radius = 64;
		switch (nodeSize)
		{
			case 2:
				radius = 70;
				break;
			case 3:
				radius = 80;
				break;
			case 4:
				radius = 74;
				break;
		}
		
		return radius;
	}
	
	public int getUpgradeDrawRadius()
	{
		// 0 for sizes outside 2 to 4, which places explosions at the node centre.
		int radius = 0;
		switch (nodeSize)
		{
			case 2:
				radius = TWO_UPGRADE_DRAW_RADIUS;
				break;
			case 3:
				radius = THREE_UPGRADE_DRAW_RADIUS;
				break;
			case 4:
				radius = FOUR_UPGRADE_DRAW_RADIUS;
				break;
		}
		
		return radius;
	}
	
	public void setTargeted(boolean b)
	{
		// Colour changes only on a transition: red while targeted, back to the team colour
		// afterwards.
		if (targeted && !b)
		{
			setColour(team.getTeamColour());
		}
		else if (b && !targeted)
		{
			setColour(new Colour(ColourName.RED));
		}
		targeted = b;
	}
	
	public boolean belongsTo(Team testTeam)
	{
		if (testTeam == team)
			return true;
		else
			return false;
	}
	
	public boolean belongsTo(String teamType)
	{
		if (teamType.equals(team.getTeamType()))
			return true;
		else
			return false;
	}
	public int getPopulation()
	{
		return troops;
	}
	
	public void setPopulation(int pop)
	{
		// Steps one at a time to pop, so the net effect is the same as assigning it, negative
		// values included.
		if (this.troops > pop)
		{
			while (this.troops != pop)
			{
				this.troops--;
			}
		}
		else if (this.troops < pop)
		{
			while (this.troops != pop)
			{
				this.troops++;
			}
		}
	}
	
	public int getNodeSize()
	{
		return nodeSize;
	}
	
	public void setNodeSize(int size)
	{
		// Values outside 0 to 4 are ignored.
		if (size >= 0 && size <= 4)
		{
			nodeSize = size;
		}
	}
	
	public boolean hasTurret()
	{
		//Cycle through upgrades
		for (int i = 0; i < activeUpgrades.size(); i++)
		{
			if (Upgrade.isTurrentType(activeUpgrades.get(i).type))
				return true;
		}
		
		return false;
	}
	
	public ArrayList<Action> getAvailableActions()
	{
		// Only player nodes with a nonzero size get actions. Either the add menu is offered or the
		// reason it can't be, and the remove menu is added at most once, when destruction is
		// enabled and an upgrade of an available type is active.
		ArrayList<Action> availableActions = new ArrayList<Action>();
		
		//If node (not spawnpoint) and controlled by player
		if (team.getTeamType().equals("PLAYER") && nodeSize != 0)
		{
			if (canAddUpgrade())
				availableActions.add(Action.OPEN_ADD_MENU);
			else if (hasFreeUpgradeSlot())
			{
				if (upgradeToAdd != null)
					availableActions.add(Action.CANT_ADD_BUILDING);
				else if (troops < UPGRADE_COST)
					availableActions.add(Action.CANT_ADD_NO_SHIPS);
			}
			
			if (level.destructionEnabled)
			{
				ArrayList<UpgradeType> upgradeTypes = level.availableUpgrades;
				for (int i = 0; i < upgradeTypes.size(); i++)
				{
					if (canRemoveUpgrade(upgradeTypes.get(i)))
					{
						availableActions.add(Action.OPEN_REMOVE_MENU);
						break;
					}
				}
			}
		}
		
		return availableActions;
	}
	
	public ArrayList<UpgradeType> getCurrentUpgradeTypes()
	{
		// Distinct types, in slot-list order.
		ArrayList<UpgradeType> types = new ArrayList<UpgradeType>();
		for (int i = 0; i < activeUpgrades.size(); i++)
		{
			if (types.contains(activeUpgrades.get(i).type) == false)
			{
				types.add(activeUpgrades.get(i).type);
			}
		}
		return types;
	}
	
	public ArrayList<Upgrade> getActiveUpgrades()
	{
		// Returns the live list, not a copy.
		return activeUpgrades;
	}
	
	public Upgrade getUpgradeToAdd()
	{
		return upgradeToAdd;
	}
	
	@Override
	public void setTeam(Team t)
	{
		// Removes the node from the old team before adding it to the new one.
		if (team != null)
			team.removeNode(this);
		
		this.team = t;
		team.addNode(this);
		setColour(team.getTeamColour());
	}
	
	public void moveNode(Vector2D moveBy)
	{
		// Moves pos in place; the corners are relative, so the quad follows.
		pos.plus(moveBy);
	}
	
	public boolean getDamaged()
	{
		return damaged;
	}
	
	public boolean isOverPopulationLimit()
	{
		return isOverPopulationLimit;
	}
	
	public boolean hasBeenAttacked()
	{
		return this.damageTimer > 0.0f;
	}
	
	public int getNodeWidth()
	{
		// 40 is used for sizes other than 3 and 4.
		int width = 40;
		switch (nodeSize)
		{
			case 3:
				width = 85;
				break;
			case 4:
				width = 50;
				break;
		}
		
		return width;
	}
	
	public int getNodeHeight()
	{
		int height = 40;
		switch (nodeSize)
		{
			case 3:
				height = 85;
				break;
			case 4:
				height = 50;
				break;
		}
		
		return height;
	}
	
	public boolean isObjective()
	{
		return this.levelObjective;
	}
	
	public boolean hasAvailableActions()
	{
		//if building is enabled and there's a free upgrade slot, return true
		//OR
		//if destruction is enabled and there's at least one upgrade on this node, return true
		if ((level.buildingEnabled && hasFreeUpgradeSlot() == true) || (level.destructionEnabled && activeUpgrades.size() > 0))
			return true;
		else
			return false;
	}
	
	public float getGrowRate()
	{
		return growRate;
	}
	
	public boolean canRemoveAnyUpgrade()
	{
		if (level.destructionEnabled)
		{
			ArrayList<UpgradeType> upgradeTypes = level.availableUpgrades;
			for (int i = 0; i < upgradeTypes.size(); i++)
			{
				if (canRemoveUpgrade(upgradeTypes.get(i)))
					return true;
			}
		}
		
		return false;
	}
	
	public boolean isPlayerControlled()
	{
		return team.getTeamType().equals("PLAYER");
	}
	
	public int getVertexCount()
	{
		// One quad for the node, plus one per active upgrade and one for a pending upgrade.
		int vertexCount = IndexedTexturedQuadVBO.VERTEX_FLOAT_VALUES_PER_TEX_QUAD;
		vertexCount += activeUpgrades.size() * IndexedTexturedQuadVBO.VERTEX_FLOAT_VALUES_PER_TEX_QUAD;
		if (upgradeToAdd != null)
			vertexCount += IndexedTexturedQuadVBO.VERTEX_FLOAT_VALUES_PER_TEX_QUAD;
		
		return vertexCount;
	}
	
	public int getIndexCount()
	{
		// Same quad count as getVertexCount, measured in index values.
		int indexCount = IndexedTexturedQuadVBO.INDEX_SHORT_VALUES_PER_TEX_QUAD;
		indexCount += activeUpgrades.size() * IndexedTexturedQuadVBO.INDEX_SHORT_VALUES_PER_TEX_QUAD;
		if (upgradeToAdd != null)
			indexCount += IndexedTexturedQuadVBO.INDEX_SHORT_VALUES_PER_TEX_QUAD;
		
		return indexCount;
	}
}
