/*
 * Pairs a source and target node; executing sends a squad from the source's node to the target's
 * only while both nodes still belong to the team.
 */
package com.zalvirix.game.newAI.Move;

import com.zalvirix.game.gamestate.GameState;
import com.zalvirix.game.gamestate.data.NodeData;
import com.zalvirix.graphics.Colour;

public class ReinforceMove extends BaseMove
{
	private NodeData	m_sourceNode;
	private NodeData	m_targetNode;
	private float		m_percentage;

	public ReinforceMove(GameState preMoveGameState, Colour teamColour, NodeData sourceNode, NodeData targetNode)
	{
		super(preMoveGameState, teamColour);
		m_sourceNode = sourceNode;
		m_targetNode = targetNode;
	}

	@Override
	public void ExecuteMove()
	{
		if (MoveStillValid())
			m_sourceNode.m_node.sendSquad(m_targetNode.m_node);
	}

	/**
	 * Both nodes must currently list the team colour as m_currentOwner; losing either one makes
	 * ExecuteMove do nothing.
	 */
	@Override
	public boolean MoveStillValid()
	{
		// Check if the move is still valid
		return (m_sourceNode.m_currentOwner.equals(m_teamColour) && m_targetNode.m_currentOwner.equals(m_teamColour));
	}

	@Override
	public void UpdateFromNewGamesState(GameState gs)
	{
		super.UpdateFromNewGamesState(gs);
	}
}
