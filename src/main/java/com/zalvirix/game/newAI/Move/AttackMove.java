/*
 * Stores an attack candidate as a source and target node pair on top of the game state that
 * BaseMove keeps for the team, so it can be ranked against other candidate moves.
 */
package com.zalvirix.game.newAI.Move;

import com.zalvirix.game.gamestate.GameState;
import com.zalvirix.game.gamestate.data.NodeData;
import com.zalvirix.graphics.Colour;

import org.apache.commons.lang.NotImplementedException;

public class AttackMove extends BaseMove
{
	private NodeData m_sourceNode;
	private NodeData m_targetNode;

	public AttackMove(GameState preMoveGameState, Colour teamColour, NodeData sourceNode, NodeData targetNode)
	{
		super(preMoveGameState, teamColour);
		m_sourceNode = sourceNode;
		m_targetNode = targetNode;
	}

	@Override
	public void ExecuteMove()
	{
		throw new NotImplementedException();
	}
}
