/*
 * Keeps a game state mirrored from the live Level and pushes it to registered listeners. PostInit
 * builds one node list and one ship list per team colour, assigns node ids and notifies listeners.
 * After that, update refreshes node fields and rebuilds the ship lists once more than half a
 * second has built up, then notifies listeners again. PostInit must run before update, because
 * RefreshFromLevel looks up the per-team lists that PostInit creates.
 */
package com.zalvirix.game.gamestate;

import com.zalvirix.game.gameObjects.Grunt;
import com.zalvirix.game.gameObjects.Level;
import com.zalvirix.game.gameObjects.Node;
import com.zalvirix.game.gameObjects.Squad;
import com.zalvirix.game.gameObjects.Team;
import com.zalvirix.game.gamestate.data.NodeData;
import com.zalvirix.game.gamestate.data.ShipData;
import com.zalvirix.graphics.Colour;

import java.util.ArrayList;

public class MasterGameState extends GameState
{
	/**
	 * This is the seconds of summed dt before a refresh; with dt of 0.2 per frame, the third call
	 * reaches 0.6 and refreshes.
	 */
	private static final float STALE_GS_TIMEOUT = 0.5f;
	
	private Level m_level;
	private float m_timeSinceRefresh;
	private ArrayList<IGameStateListener> m_gsListeners;
	
	public MasterGameState(Level level)
	{
		m_level = level;
		m_timeSinceRefresh = 0;
		m_gsListeners = new ArrayList<>();
	}
	
	public void update(float dt)
	{
		m_timeSinceRefresh += dt;
		if(m_timeSinceRefresh > STALE_GS_TIMEOUT)
		{
			// The counter is reset to zero rather than reduced by the timeout, so the 0.1
			// overshoot in that example is dropped.
			m_timeSinceRefresh = 0;
			//Refresh data from Level
			RefreshFromLevel();
			//Notify listeners to generate a new game state from master
			for(IGameStateListener listener:m_gsListeners)
			{
				// Listeners receive this master object itself.
				listener.UpdateGameState(this);
			}
		}
	}
	
	public void PostInit()
	{
		ArrayList<Team> teams = m_level.getTeams();
		for(Team t:teams)
		{
			Colour teamColour = t.getTeamColour();
			m_teamColours.add(teamColour);
			m_teamNodeData.put(teamColour, new ArrayList<NodeData>());
			m_teamShipData.put(teamColour, new ArrayList<ShipData>());
		}
		
		//Initialise gamestate from Level
		InitialiseFromLevel();
		//Notify listeners to generate initial gamestates from master
		for(IGameStateListener listener:m_gsListeners)
		{
			// Only listeners registered before PostInit get this initial call.
			listener.UpdateGameState(this);
		}
		
	}
	
	public void RegisterGSListener(IGameStateListener listener)
	{
		m_gsListeners.add(listener);
	}
	
	private void InitialiseFromLevel()
	{
		int nodeId=0;
		ArrayList<Team> teams = m_level.getTeams();
		for(Team t:teams)
		{
			// get data structures
			Colour teamColour = t.getTeamColour();
			ArrayList<NodeData> teamNodeData = m_teamNodeData.get(teamColour);
			// clear old data
			teamNodeData.clear();
			// copy node data from Level to game state
			for(Node n:t.getNodes())
			{
				// Ids count up from 0 across all teams, and nodes are appended in the same order,
				// so each node's id equals its index in m_teamNodeDataById; GameState's copy
				// constructor relies on this.
				NodeData nd = new NodeData(n,nodeId++);
				teamNodeData.add(nd);
				m_teamNodeDataById.add(nd);
			}						
		}
		RefreshFromLevel();		
	}
	
	private void RefreshFromLevel()
	{
		ArrayList<Team> teams = m_level.getTeams();
		for(Team t:teams)
		{
			// get data structures
			Colour teamColour = t.getTeamColour();
			ArrayList<NodeData> teamNodeData = m_teamNodeData.get(teamColour);
			for(NodeData nd:teamNodeData)
			{
				nd.Refresh();
			}
			// clear old data
			ArrayList<ShipData> teamShipData = m_teamShipData.get(teamColour);
			teamShipData.clear();
			for(Squad s:t.getSquads())
			{
				for(Grunt g:s.getOwnedTroops())
				{
					ShipData shipdata = new ShipData(g,teamColour);
					teamShipData.add(shipdata);
					// the target may belong to any team
					for(NodeData nodedata:m_teamNodeDataById)
					{
						// The match is by reference to the live Node that the grunt's squad
						// targets.
						if(nodedata.m_node == g.getParent().getTarget())
						{
							shipdata.m_targetNodeDataId=nodedata.m_id;
						}
					}
				}
			}
		}		
	}
}
