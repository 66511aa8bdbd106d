package com.zalvirix.game.gamestate;

import com.zalvirix.util.Vector2D;

/*
 * This interface defines a function that returns a GUESS of how good constructing a certain turrets is in a given location
 */
public interface ITurretScoreEvaluator
{
	/**
	 * GameState implements this and is passed into NodeData.EvaluateScore.
	 */
	public float DetermineTurretScore(Vector2D location);
}
