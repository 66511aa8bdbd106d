/*
 * Enumerates reinforce moves between the team's own nodes: for each target it walks every source,
 * then pulls the next target off the front of the list. With n owned nodes that gives n×n moves,
 * e.g. owned A and B yield (A,A), (B,A), (A,B), (B,B). The lists are built lazily on the first
 * MovesRemaining or EvaluateNextMove after construction or Clear.
 */
package com.zalvirix.game.newAI.Move.MoveBuilder;

import com.zalvirix.game.gamestate.GameState;
import com.zalvirix.game.gamestate.data.NodeData;
import com.zalvirix.game.newAI.Move.BaseMove;
import com.zalvirix.game.newAI.Move.ReinforceMove;
import com.zalvirix.graphics.Colour;

import java.util.ArrayList;
import java.util.Iterator;

public class ReinforceMoveBuilder implements IMoveBuilder
{
	Colour							m_teamColour;
	boolean							m_internalStateCleared;

	ArrayList<NodeData>				m_possibleTargets;
	Iterator<NodeData>				m_currentSource;
	NodeData							m_currentTarget;
	ArrayList<NodeData>				m_possibleSources;

	public ReinforceMoveBuilder(Colour teamColour)
	{
		m_internalStateCleared = true;
		m_teamColour = teamColour;
		m_possibleTargets = new ArrayList<NodeData>();
		m_possibleSources = new ArrayList<NodeData>();
	}

	/**
	 * This method will not check if more moves are possible as it's performance
	 * critical
	 */
	@Override
	public BaseMove EvaluateNextMove(GameState state)
	{
		if (m_internalStateCleared == true)
		{
			BuildInternalState(state, m_teamColour);
			m_internalStateCleared = false;
		}

		// Throws if MovesRemaining was not true first, because with no owned nodes m_currentSource
		// stays null.
		NodeData currentNode = m_currentSource.next();

		ReinforceMove move = new ReinforceMove(state, m_teamColour, currentNode, m_currentTarget);

		// We're at the end of the sources
		if (m_currentSource.hasNext() == false)
		{
			// Reset currentSource to begin
			m_currentSource = m_possibleSources.listIterator();

			// Move to a new target
			if (m_possibleTargets.size() != 0)
			{
				m_currentTarget = m_possibleTargets.get(0);
				m_possibleTargets.remove(0);
			}
			else
				m_currentTarget = null;
		}

		return move;
	}

	@Override
	public boolean MovesRemaining(GameState state)
	{
		boolean hasMoves = false;

		// After the first build the flag stays false, so once m_currentTarget becomes null this
		// returns false until Clear.
		if (m_internalStateCleared == true || m_currentTarget != null)
		{
			if (m_internalStateCleared == true)
			{
				BuildInternalState(state, m_teamColour);
				m_internalStateCleared = false;
			}

			if (m_currentTarget != null)
				hasMoves = true;
		}

		return hasMoves;
	}

	@Override
	public void UpdateFromNewGameState(GameState gs)
	{
	}

	@Override
	public void Clear()
	{
		m_internalStateCleared = true;
		m_possibleTargets.clear();
		m_possibleSources.clear();
		m_currentSource = null;
		m_currentTarget = null;
	}

	private void BuildInternalState(GameState gs, Colour teamColour)
	{
		// Get some source nodes
		m_possibleSources = gs.GetOwnedNodeData(teamColour);
		// These lookups replace the constructor's lists; the target list loses its head below
		// while the sources are kept whole for iteration.
		m_possibleTargets = gs.GetOwnedNodeData(teamColour);

		// Both lists come from the same query, so checking targets alone also covers sources.
		if (m_possibleTargets.size() != 0)
		{
			m_currentTarget = m_possibleTargets.get(0);
			m_possibleTargets.remove(0);
			m_currentSource = m_possibleSources.listIterator();
		}
	}
}
