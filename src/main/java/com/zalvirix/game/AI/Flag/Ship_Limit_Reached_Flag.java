package com.zalvirix.game.AI.Flag;

import com.zalvirix.game.gameObjects.Node;

/**
 * An object to flag to the AI that one of its nodes has reached its ship limit.
 */
public class Ship_Limit_Reached_Flag extends AI_Flag 
{
	/**
	 * The AI's own node that has reached its ship limit.
	 */
	Node sourceNode;
	
	public Ship_Limit_Reached_Flag(Node n)
	{
		super(AI_FLAG_TYPE.SHIP_LIMIT_REACHED);
		sourceNode = n;
	}


	/**
	 * Return true if it should be acted upon
	 */
	@Override
	public boolean shouldActOn() 
	{
		// Every flag of this kind is treated as worth acting on.
		return true;
	}


	public Node getNode() 
	{
		return sourceNode;
	}

}
