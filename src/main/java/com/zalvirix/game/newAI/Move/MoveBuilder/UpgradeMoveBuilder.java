/*
 * Enumerates upgrade moves: for each owned node that passes canUpgradeByGameState it yields one
 * move per available upgrade type, stepping an index through the types before taking the next
 * node. Two upgradeable nodes and three upgrade types give six moves. The node list is built
 * lazily on first use after construction or Clear.
 */
package com.zalvirix.game.newAI.Move.MoveBuilder;

import com.zalvirix.game.gameObjects.upgrades.Upgrade;
import com.zalvirix.game.gamestate.GameState;
import com.zalvirix.game.gamestate.data.NodeData;
import com.zalvirix.game.newAI.Move.BaseMove;
import com.zalvirix.game.newAI.Move.UpgradeMove;
import com.zalvirix.graphics.Colour;

import java.util.ArrayList;

public class UpgradeMoveBuilder implements IMoveBuilder
{
	Colour								m_teamColour;
	boolean								m_internalStateCleared;
	// Hold the nodes that are upgradeable
	ArrayList<NodeData>					m_upgradeableNodes;

	// Holds the current node that is being alogrithmically evaluated
	NodeData								m_currentNode;

	/**
	 * Held by reference from the constructor argument; the index below walks it and wraps to 0
	 * when a node's types are used up.
	 */
	ArrayList<Upgrade.UpgradeType>				m_availableUpgrades;
	int									m_currentUpgradeIdx;

	public UpgradeMoveBuilder(Colour teamColour, ArrayList<Upgrade.UpgradeType> availableUpgrades)
	{
		m_internalStateCleared = true;

		m_upgradeableNodes = new ArrayList<NodeData>();

		m_teamColour = teamColour;

		m_availableUpgrades = availableUpgrades;
		m_currentUpgradeIdx = 0;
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

		// Needs MovesRemaining true first: an empty upgrade list makes get(0) throw, and a null
		// current node would be passed into the move.
		Upgrade.UpgradeType upgrade = m_availableUpgrades.get(m_currentUpgradeIdx);
		UpgradeMove move = new UpgradeMove(state, m_teamColour, upgrade, m_currentNode);

		// We've exhausted the upgrades for this node
		if (++m_currentUpgradeIdx == m_availableUpgrades.size())
		{
			m_currentUpgradeIdx = 0;

			// Get a new node, if there are still upgradeable nodes
			if (m_upgradeableNodes.size() != 0)
			{
				m_currentNode = m_upgradeableNodes.get(0);
				m_upgradeableNodes.remove(0);
			}
			else
				m_currentNode = null;
		}

		return move;
	}

	@Override
	public boolean MovesRemaining(GameState state)
	{
		boolean hasMoves = false;

		// With no upgrade types the node list is never built and the cleared flag stays set.
		if (m_availableUpgrades.size() != 0)
		{
			if (m_internalStateCleared == true)
			{
				BuildInternalState(state, m_teamColour);
				m_internalStateCleared = false;
			}

			if (m_currentNode != null)
				hasMoves = true;
		}

		return hasMoves;
	}

	@Override
	public void Clear()
	{
		m_internalStateCleared = true;
		m_upgradeableNodes.clear();
		m_currentNode = null;
		m_currentUpgradeIdx = 0;
	}

	@Override
	public void UpdateFromNewGameState(GameState gs)
	{
	}

	/**
	 * Appends to the existing list, so it relies on Clear or the fresh constructor list having
	 * emptied it beforehand.
	 */
	private void BuildInternalState(GameState gs, Colour teamColour)
	{
		ArrayList<NodeData> allNodes = gs.GetOwnedNodeData(teamColour);

		for (NodeData n : allNodes)
		{
			if (n.canUpgradeByGameState() == true)
				m_upgradeableNodes.add(n);
		}

		if (m_upgradeableNodes.size() != 0)
		{
			m_currentNode = m_upgradeableNodes.get(0);
			m_upgradeableNodes.remove(0);
		}
	}
}
