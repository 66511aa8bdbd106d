/*
 * Drives one computer team: each update frame spends about a millisecond collecting candidate
 * moves from the factory, and once EVAL_TIME_ALLOCATION ms have passed since the window began it
 * sorts them, executes the first and starts a fresh window. A new state pushed through
 * UpdateGameState parks pending moves in m_movesRequiringUpdate, and later frames feed them back
 * before telling the factory.
 */
package com.zalvirix.game.newAI;

import android.os.SystemClock;
import android.util.Log;

import com.zalvirix.game.AI.AI;
import com.zalvirix.game.AI.Flag.AI_Flag;
import com.zalvirix.game.AI.IAI;
import com.zalvirix.game.gameObjects.Level;
import com.zalvirix.game.gameObjects.Team;
import com.zalvirix.game.gameObjects.upgrades.Upgrade;
import com.zalvirix.game.gamestate.GameState;
import com.zalvirix.game.gamestate.IGameStateListener;
import com.zalvirix.game.gamestate.MasterGameState;
import com.zalvirix.game.newAI.Move.BaseMove;
import com.zalvirix.game.newAI.Move.MoveBuilder.MoveFactory;

import java.util.ArrayList;
import java.util.Collections;

public class NewAi implements IGameStateListener, IAI
{
	private AI.AI_DIFFICULTY	m_difficulty;

	private boolean				m_dead;

	private Team						m_team;

	private GameState				m_currentGameState;

	private long						m_evaluationStartTime;

	private ArrayList<BaseMove>				m_currentMoves;
	private ArrayList<BaseMove>				m_movesRequiringUpdate;

	private boolean				m_gameStateUpdated;

	private MoveFactory				m_moveFactory;

	private static final float	EVAL_TIME_ALLOCATION	= 6000f;		// Time allocation between moves
	private static final float	FRAME_TIME_ALLOCATION	= 1f;			// Time allocation for calcuating
																					// moves per frame

	public NewAi(Team team, MasterGameState masterGS, ArrayList<Upgrade.UpgradeType> availableUpgrades)
	{
		m_team = team;

		m_currentGameState = masterGS.GetCopy(m_team.getTeamColour());
		m_evaluationStartTime = SystemClock.uptimeMillis();

		m_currentMoves = new ArrayList<BaseMove>();
		m_movesRequiringUpdate = new ArrayList<BaseMove>();

		masterGS.RegisterGSListener(this);
		m_gameStateUpdated = false;

		m_moveFactory = new MoveFactory(m_team.getTeamColour(), availableUpgrades);
	}

	@Override
	public void update(float delta)
	{
		// die runs once: m_dead is set inside it, so later frames skip both the check and all
		// evaluation.
		if (m_dead == false && isDead())
			die();

		if (m_dead == false)
		{
			long frameEvaluationStartTime = SystemClock.uptimeMillis();

			// Time to perform a move
			if (frameEvaluationStartTime - m_evaluationStartTime > EVAL_TIME_ALLOCATION)
			{
				Log.i("AI", "Time to move!");
				// Sorts ascending by BaseMove.compareTo, so index 0 holds the move whose state
				// gives the lowest team score.
				Collections.sort(m_currentMoves);

				if (m_currentMoves.size() != 0)
					m_currentMoves.get(0).ExecuteMove();

				// Throw away old moves and build a new list
				m_currentMoves.clear();
				// Clearing the builders makes them rebuild their node lists from
				// m_currentGameState on the next MovesRemaining.
				m_moveFactory.Clear();
				m_evaluationStartTime = SystemClock.uptimeMillis();
			}
			// Else calculate more moves
			else
			{
				// We've had a new gamestate, first we update our list of
				// possible moves
				if (m_gameStateUpdated == true)
				{
					Log.i("AI", "New GameState, reevaulate moves!");

					for (BaseMove move : m_movesRequiringUpdate)
					{
						move.UpdateFromNewGamesState(m_currentGameState);
						// The budget check comes after the add, so at least one parked move is
						// restored per frame even if the frame is already over budget.
						m_currentMoves.add(move);

						// Only perform as many updates as we have CPU
						// allocated,
						// wait over to the next frame
						if (WithinFrameAllocation(frameEvaluationStartTime) == false)
							break;
					}

					// BaseMove does not override equals, so this removes exactly the restored move
					// objects and leaves the rest for the next frame.
					m_movesRequiringUpdate.removeAll(m_currentMoves);

					// All moves updated
					if (m_movesRequiringUpdate.size() == 0)
					{
						m_moveFactory.UpdateFromNewGameState(m_currentGameState);
						m_gameStateUpdated = false;

						Log.i("AI", "!!! update from new gamestate complete");
					}
				}

				// We must still have allocation after updating,
				// so lets get calculating...
				while (WithinFrameAllocation(frameEvaluationStartTime) == true)
				{
					// Only bother checking for more moves
					if (m_moveFactory.MovesRemaining(m_currentGameState) == false)
					{
						Log.i("AI", "No more moves possible!");
						break;
					}

					// MovesRemaining was just true and the factory tries all three builders, so
					// the added move is never null.
					m_currentMoves.add(m_moveFactory.EvaluateNextMove(m_currentGameState));
				}

				Log.i("AI", "Allocation up. Current moves: " + m_currentMoves.size());
			}
		}
	}

	/**
	 * uptimeMillis steps by 1 ms, so this stays true only while the clock still reads the start
	 * value: start 1000 and now 1000 gives 0 and true, while 1001 gives false.
	 */
	public boolean WithinFrameAllocation(long startTime)
	{
		long timeDifference = SystemClock.uptimeMillis() - startTime;

		if (timeDifference < FRAME_TIME_ALLOCATION)
			return true;
		else
			return false;
	}

	@Override
	public void flagHandler(AI_Flag flag)
	{
	}

	@Override
	public void UpdateGameState(GameState gs)
	{
		m_gameStateUpdated = true;

		m_currentGameState = gs.GetCopy(m_team.getTeamColour());
		// The shallow clone keeps the existing move objects for update() to refresh and re-add.
		m_movesRequiringUpdate = (ArrayList<BaseMove>) m_currentMoves.clone();

		m_currentMoves.clear();
	}

	// ------------- START OF AI INTERFACE REQUIRED FUNCTIONS
	// ---------------

	@Override
	public void init(Level level)
	{
		m_team.setAI(this);
	}

	@Override
	public void loadInit(Level level)
	{
	}

	@Override
	public Team getTeam()
	{
		return m_team;
	}

	@Override
	public AI.AI_DIFFICULTY getDifficulty()
	{
		return m_difficulty;
	}

	@Override
	public boolean isDead()
	{
		return m_team.getNumberOfNodes() == 0 && m_team.getSquads().size() == 0;
	}

	@Override
	public void die()
	{
		m_dead = true;

		m_team.deselectAllNodes();
		m_team.die();
	}
}
