package com.zalvirix.game.newAI.Move.MoveBuilder;

import com.zalvirix.game.gamestate.GameState;
import com.zalvirix.game.gamestate.data.NodeData;
import com.zalvirix.game.newAI.Move.AttackMove;
import com.zalvirix.game.newAI.Move.BaseMove;
import com.zalvirix.graphics.Colour;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Enumerates attack moves as each source node against the current target, one pair per call, then
 * moves on to the next target.
 */
public class AttackMoveBuilder implements IMoveBuilder
{
	Colour							m_teamColour;
	boolean							m_internalStateCleared;

	ArrayList<NodeData>				m_possibleTargets;
	Iterator<NodeData>				m_currentSource;
	NodeData							m_currentTarget;
	ArrayList<NodeData>				m_possibleSources;

	public AttackMoveBuilder(Colour teamColour)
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

		// Caller must have had true from MovesRemaining; with no targets or no sources
		// m_currentSource stays null.
		NodeData currentNode = m_currentSource.next();

		AttackMove move = new AttackMove(state, m_teamColour, currentNode, m_currentTarget);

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
		// TODO So far no method of dealing with this
		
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

		ArrayList<NodeData> neutralNodes = gs.GetNeutralNodeData();

		// Index of the last damaged node at the front; pre-increment inserts after it. Neutral [A
		// ok, B damaged, C damaged] gives [B, C, A].
		int damagedIdx = -1;

		// Damaged nodes are kept at the front of the target list
		for (NodeData neutralNode : neutralNodes)
		{
			if (neutralNode.isDamaged())
				m_possibleTargets.add(++damagedIdx, neutralNode);
			else
				m_possibleTargets.add(neutralNode);
		}

		ArrayList<Colour> nonNeutralColours = gs.GetNonNeutralColours();

		// Nodes of every non-neutral colour are added as targets, using the same damaged-first
		// ordering.
		for (Colour c : nonNeutralColours)
		{
			for (NodeData enemyNode : gs.GetOwnedNodeData(c))
			{
				if (enemyNode.isDamaged())
					m_possibleTargets.add(++damagedIdx, enemyNode);
				else
					m_possibleTargets.add(enemyNode);

			}
		}

		// The first target is taken out of the list as the current target; with no targets or no
		// sources nothing is set.
		if (m_possibleTargets.size() != 0 && m_possibleSources.size() != 0)
		{
			m_currentTarget = m_possibleTargets.get(0);
			m_possibleTargets.remove(0);
			m_currentSource = m_possibleSources.listIterator();
		}
	}
}
