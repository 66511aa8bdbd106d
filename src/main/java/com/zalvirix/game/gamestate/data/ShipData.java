/*
 * Snapshot of one grunt in flight. It holds the owner, the straight-line distance to its squad's
 * target divided by the maximum squad speed, and the target node id, which the caller fills in.
 */
package com.zalvirix.game.gamestate.data;

import com.zalvirix.game.gameObjects.Grunt;
import com.zalvirix.game.gameObjects.Squad;
import com.zalvirix.graphics.Colour;
import com.zalvirix.util.Vector2D;

public class ShipData implements Comparable<ShipData>
{
	public Grunt m_ship;
	public Colour m_currentOwner;
	public float m_approxTimeToTarget_sec;
	public int m_targetNodeDataId;
	
	public ShipData(Grunt g, Colour c)
	{
		m_ship=g;
		m_currentOwner=c;
		// distance divided by the assumed ship speed
		m_approxTimeToTarget_sec = Vector2D.getLengthOfDifference(m_ship.getParent().getTargetPos(), m_ship.getPos())/Squad.MAX_SQUAD_SPEED;		
	}
	
	public ShipData(ShipData other)
	{
		m_ship=other.m_ship;
		m_currentOwner=other.m_currentOwner;
		m_approxTimeToTarget_sec=other.m_approxTimeToTarget_sec;
		m_targetNodeDataId=other.m_targetNodeDataId;
	}
	
	@Override
	public int compareTo(ShipData o)
	{
		// Orders by ascending arrival time, so sorting puts the ship that arrives first at the
		// front.
		return Float.compare(m_approxTimeToTarget_sec, o.m_approxTimeToTarget_sec);
	}
	
}
