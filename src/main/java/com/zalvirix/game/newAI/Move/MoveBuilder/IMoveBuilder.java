/*
 * Move generator contract: callers check MovesRemaining before each EvaluateNextMove, and Clear
 * makes the builder rebuild from the next state.
 */
package com.zalvirix.game.newAI.Move.MoveBuilder;

import com.zalvirix.game.gamestate.GameState;
import com.zalvirix.game.newAI.Move.BaseMove;

public interface IMoveBuilder
{
	public BaseMove EvaluateNextMove(GameState state);
	public boolean MovesRemaining(GameState state);
	public void UpdateFromNewGameState(GameState gs);
	public void Clear();
}
