package com.zalvirix.game.AI.Flag;

import com.zalvirix.game.gameObjects.Node;

/**
 * An object to flag to the AI that an enemy controlled node has had its strength
 * reduced 'enough' that it is now a viable target for attack.
 */
public class Node_Weakened_Flag extends AI_Flag 
{
	/**
	 * Enemy node that Attack_Move reads back as its target.
	 */
	Node weakenedNode;
	
	public Node_Weakened_Flag(Node n)
	{
		super(AI_FLAG_TYPE.NODE_WEAKENED);
		weakenedNode = n;
	}


	/**
	 * Return true if it should be acted upon
	 */
	@Override
	public boolean shouldActOn() 
	{
		//come up with some way of checking if the strng of the node is 'a given ratio'
		//of the size of the source nodes being alerted to attack it. 
		
		return true;
	}


	/**
	 * Used by Attack_Move as the node to attack.
	 */
	public Node getWeakenedNode() 
	{
		return weakenedNode;
	}

}
