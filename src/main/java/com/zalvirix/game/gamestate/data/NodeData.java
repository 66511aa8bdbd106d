/*
 * Snapshots one Node for simulation. Refresh copies upgrades, damage, free slot and population
 * from the live node. EvaluateScore turns the upgrade list into a ship production rate, and
 * AddShip uses that rate to grow ships and to resolve an arriving ship. Production stays 0 until
 * EvaluateScore has run, so AddShip adds no growth before then.
 */
package com.zalvirix.game.gamestate.data;

import com.zalvirix.game.gameObjects.Node;
import com.zalvirix.game.gameObjects.upgrades.Upgrade;
import com.zalvirix.game.gameObjects.upgrades.Upgrade.UpgradeType;
import com.zalvirix.game.gamestate.ITurretScoreEvaluator;
import com.zalvirix.graphics.Colour;

import java.util.ArrayList;

public class NodeData
{
	/**
	 * EvaluateScore computes production only while this is true, then reuses the stored value; a
	 * change of the upgrades sets it again.
	 */
	private boolean m_dirty = true;
	private float m_timeSinceLastGrowth = 0;
	public Node m_node;
	public Colour m_currentOwner;
	public int m_id;
	
	private float m_shipProduction;
	private ArrayList<Upgrade.UpgradeType> m_upgrades;
	private boolean m_damaged;
	private boolean m_hasFreeUpgradeSlot;
	private int m_shipEstimate;
	private int m_currentShips;
	
	public NodeData(Node n, int id)
	{
		m_node=n;
		m_currentOwner=m_node.getColour();
		m_id=id;
		m_upgrades = new ArrayList<>();
	}
	
	public NodeData(NodeData other)
	{
		// Copies counts and owner, but rebuilds the upgrades from the live node rather than from
		// other, and leaves production at 0 with the dirty flag set.
		this.m_node=other.m_node;
		this.m_currentOwner=other.m_currentOwner;
		this.m_id=other.m_id;
		this.m_timeSinceLastGrowth=other.m_timeSinceLastGrowth;
		this.m_damaged=other.m_damaged;
		this.m_hasFreeUpgradeSlot=other.m_hasFreeUpgradeSlot;
		this.m_currentShips=other.m_currentShips;
		m_upgrades = new ArrayList<Upgrade.UpgradeType>();
		for(Upgrade u : m_node.getActiveUpgrades())
			m_upgrades.add(u.type);
	}

	public void Refresh()
	{
		m_dirty = true;
		m_upgrades.clear();
		for(Upgrade u : m_node.getActiveUpgrades())
			m_upgrades.add(u.type);
		m_damaged = m_node.getDamaged();				
		m_hasFreeUpgradeSlot = m_node.hasFreeUpgradeSlot();				
		// The owner is not refreshed here; only the simulated count is reset to the live
		// population.
		m_currentShips = m_node.getPopulation();
	}
		
	public void AddUpgrade(UpgradeType type)
	{
		m_upgrades.add(type);
		m_dirty = true;
	}
	
	public void RemoveUpgrade(UpgradeType type)
	{
		m_upgrades.remove(type);	
		m_dirty = true;
	}
	
	public boolean isDamaged()
	{
		return m_damaged;
	}
	
	public boolean hasFreeUpgradeSlot()
	{
		return m_hasFreeUpgradeSlot;
	}
	
	public boolean canUpgradeByGameState()
	{
		// The test is strictly greater, so a node holding exactly UPGRADE_COST ships cannot
		// upgrade.
		return m_hasFreeUpgradeSlot && m_currentShips>Node.UPGRADE_COST;
	}
	
	public boolean canUpgradeByModel()
	{
		return m_node.canAddUpgrade();
	}

	public float EvaluateScore(ITurretScoreEvaluator turretEvaluator)
	{
		if(m_dirty)
		{
			m_dirty=false;
			//reset
			m_shipProduction = Node.BASE_GROW_RATE;
			for(UpgradeType type:m_upgrades)
			{
				// TODO: don't guess value, use proper system with impact values
				switch (type)
				{
					// turret will be constructed, determine how good it is
					case TURRET:
					case REPULSOR_TURRET:
					case HACKING:
						// All three turret-like types take their value from the evaluator, which
						// is cached until the next dirty flag; upgrade types not listed add
						// nothing.
						m_shipProduction += turretEvaluator.DetermineTurretScore(m_node.pos);
						break;
					case SHIPYARD:
						m_shipProduction += Node.SHIPYARD_GROWTH_RATE_INC;
						break;
				}
			}
		}
		return m_shipProduction;
	}
	
	//returns true if ownership switches
	public boolean AddShip(ShipData ship, float elapsedTime)
	{
		//update droid spawn
		float floatShipsCreated = (m_timeSinceLastGrowth+elapsedTime) * m_shipProduction;
		// Truncation keeps the fraction in m_timeSinceLastGrowth, which is added to the next
		// elapsed time. With 0 stored, elapsed 1.3 and production 2, the product 2.6 gives 2 ships
		// and stores 0.6; a later elapsed 0.2 gives 1.6, which is one ship.
		int growthShips = (int)floatShipsCreated;
		m_timeSinceLastGrowth=floatShipsCreated-growthShips;
        //add droids
		m_currentShips+=growthShips;
		//subtract new ship
        if (!m_currentOwner.equals(ship.m_currentOwner))
        {
            // An enemy ship captures only an empty node and becomes its single ship; otherwise it
            // destroys one defender.
            if (m_currentShips==0)
            {
                m_currentOwner=ship.m_currentOwner;
                m_currentShips++;
            	return true;
            }
            else
                m_currentShips--;
        }
        else
            m_currentShips++;
		return false;
	}
	
	public boolean BuildUpgrade(UpgradeType type)
	{
		boolean built;
		if(m_node.canAddUpgrade())
		{
			// This acts on the live Node, not on m_upgrades in this snapshot.
			m_node.addUpgrade(type);
			built=true;
		}
		else
		{
			built=false;
		}
		return built;
	}
	
	public boolean StillOwned()
	{
		// This is false once a simulated capture has moved the owner away from the live node's
		// colour.
		return m_currentOwner.equals(m_node.getColour());
	}
}
