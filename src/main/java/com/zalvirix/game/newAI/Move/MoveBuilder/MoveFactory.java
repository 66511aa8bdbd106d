/*
 * Hands out candidate moves by rotating between the attack, reinforce and upgrade builders, one
 * move per call, so each kind gets a turn instead of one builder being drained first.
 * EvaluateNextMove returns null only after all three builders report no moves, while Clear and
 * UpdateFromNewGameState just forward to every builder.
 */
package com.zalvirix.game.newAI.Move.MoveBuilder;

import com.zalvirix.game.gameObjects.upgrades.Upgrade;
import com.zalvirix.game.gamestate.GameState;
import com.zalvirix.game.newAI.Move.BaseMove;
import com.zalvirix.graphics.Colour;

import java.util.ArrayList;

public class MoveFactory implements IMoveBuilder
{
	public enum MoveType
	{
		/**
		 * UPGRADE overrides next() to wrap back to ATTACK, because the shared next() would index
		 * values()[3] and fail.
		 */
		ATTACK, REINFORCE, UPGRADE
		{
			@Override
			public MoveType next()
			{
				return ATTACK;
			}
		};

		public MoveType next()
		{
			return values()[this.ordinal() + 1];
		}

		static int size()
		{
			return values().length;
		}

	}

	private MoveType					m_moveType				= MoveType.ATTACK;

	private AttackMoveBuilder			m_attackBuilder;
	private UpgradeMoveBuilder			m_upgradeBuilder;
	private ReinforceMoveBuilder		m_reinforceBuilder;

	public MoveFactory(Colour teamColour, ArrayList<Upgrade.UpgradeType> availableUpgrades)
	{
		m_attackBuilder = new AttackMoveBuilder(teamColour);
		m_upgradeBuilder = new UpgradeMoveBuilder(teamColour, availableUpgrades);
		m_reinforceBuilder = new ReinforceMoveBuilder(teamColour);
	}

	@Override
	public BaseMove EvaluateNextMove(GameState state)
	{
		// Search until we find a move
		int movesChecked = 0;
		// The counter caps the search at one try per type; starting from ATTACK the order is
		// REINFORCE, UPGRADE, ATTACK, so the first call never tries attack first.
		while(movesChecked < MoveType.size())
		{
			switch (m_moveType = m_moveType.next())
			{
				case ATTACK:
				{
					movesChecked++;
					
					if (m_attackBuilder.MovesRemaining(state))
						return m_attackBuilder.EvaluateNextMove(state);
					break;
				}
				case REINFORCE:
				{
					movesChecked++;
					
					if (m_reinforceBuilder.MovesRemaining(state))
						return m_reinforceBuilder.EvaluateNextMove(state);
					break;
				}
				case UPGRADE:
				{
					movesChecked++;
					
					if (m_upgradeBuilder.MovesRemaining(state))
						return m_upgradeBuilder.EvaluateNextMove(state);
					break;
				}
			}
		}
			
		return null;
	}

	@Override
	public boolean MovesRemaining(GameState state)
	{
		// Each builder's MovesRemaining builds its state lazily on first use, and the
		// short-circuit means later builders may stay unbuilt while earlier ones still have moves.
		return m_attackBuilder.MovesRemaining(state) || m_reinforceBuilder.MovesRemaining(state) || m_upgradeBuilder.MovesRemaining(state);
	}

	@Override
	public void Clear()
	{
		m_attackBuilder.Clear();
		m_upgradeBuilder.Clear();
		m_reinforceBuilder.Clear();
	}

	@Override
	public void UpdateFromNewGameState(GameState gs)
	{
		m_attackBuilder.UpdateFromNewGameState(gs);
		m_upgradeBuilder.UpdateFromNewGameState(gs);
		m_reinforceBuilder.UpdateFromNewGameState(gs);
	}
}
