/*
 * Base for AI candidate moves: each keeps the state GetCopy returns for its team and ranks against
 * other moves by that state's team score.
 */
package com.zalvirix.game.newAI.Move;

import com.zalvirix.game.gamestate.GameState;
import com.zalvirix.graphics.Colour;

public class BaseMove implements Comparable<BaseMove>
{
	protected GameState			m_gameState;
	protected Colour				m_teamColour;

	// Not used yet
	protected float				m_moveTime;

	public BaseMove(GameState preMoveGameState, Colour teamColour)
	{
		m_gameState = preMoveGameState.GetCopy(teamColour);
		m_teamColour = teamColour;
	}

	public void ExecuteMove()
	{
	}

	public boolean MoveStillValid()
	{
		return true;
	}

	public void UpdateFromNewGamesState(GameState gs)
	{

	}

	@Override
	public int compareTo(BaseMove other)
	{
		// Both scores use this move's team colour; e.g. 3.5 against 5 gives -1, so sorting puts
		// lower scores first.
		float pointDifference = m_gameState.getScore(m_teamColour) - other.m_gameState.getScore(m_teamColour);

		if (pointDifference < 0)
			return -1;
		else if (pointDifference > 0)
			return 1;
		else
			return 0;
	}
}
