/*
 * Callback that the master game state calls with itself after each data refresh.
 */
package com.zalvirix.game.gamestate;

public interface IGameStateListener
{
	public void UpdateGameState(GameState gs);
}
