/*
 * Builds a projected upgrade: it finds the matching node in the move's own state, advances that
 * state by the initial upgrade timeout and adds the upgrade there, so ranking sees the state after
 * the upgrade. ExecuteMove then calls BuildUpgrade on that node if MoveStillValid passes.
 */
package com.zalvirix.game.newAI.Move;

import android.util.Log;

import com.zalvirix.game.gameObjects.upgrades.Upgrade;
import com.zalvirix.game.gamestate.GameState;
import com.zalvirix.game.gamestate.data.NodeData;
import com.zalvirix.graphics.Colour;

import java.util.ArrayList;

public class UpgradeMove extends BaseMove
{

	private Upgrade.UpgradeType	m_upgradeType;
	private NodeData		m_nodeToUpgrade;

	public UpgradeMove(GameState preMoveGameState, Colour teamColour, Upgrade.UpgradeType upgrade, NodeData n)
	{
		super(preMoveGameState, teamColour);

		m_upgradeType = upgrade;

		ArrayList<NodeData> ownedNodes = m_gameState.GetOwnedNodeData(teamColour);

		for (NodeData ownedND : ownedNodes)
		{
			// Matched by position rather than by reference, since n may come from a different
			// state object than m_gameState.
			if (n.m_node.pos.equals(ownedND.m_node.pos))
			{
				m_nodeToUpgrade = ownedND;
				break;
			}
		}

		if (m_nodeToUpgrade == null)
			Log.e("AI", "UpgradeMove is broken, investigate!");

		// Update the local gamestate
		m_gameState.UpdateStateUntil(Upgrade.UPGRADE_TIMEOUT_INITIAL_VALUE);

		if (m_nodeToUpgrade != null && m_nodeToUpgrade.m_currentOwner.equals(teamColour) && m_nodeToUpgrade.canUpgradeByGameState() == true)
			m_nodeToUpgrade.AddUpgrade(m_upgradeType);
	}

	@Override
	public void ExecuteMove()
	{
		if (MoveStillValid())
			m_nodeToUpgrade.BuildUpgrade(m_upgradeType);
	}

	/**
	 * Execution checks StillOwned and canUpgradeByModel, while the constructor checked the owner
	 * and canUpgradeByGameState on the advanced state.
	 */
	@Override
	public boolean MoveStillValid()
	{
		return (m_nodeToUpgrade != null && m_nodeToUpgrade.StillOwned() && 
				m_nodeToUpgrade.canUpgradeByModel() == true);
	}
}
