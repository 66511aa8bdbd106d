package com.zalvirix.game.AI.Flag;

import com.zalvirix.game.gameObjects.Node;

import java.util.ArrayList;

public class Attack_Incoming_Flag extends AI_Flag 
{
	private Node target;
	private ArrayList<Node> sourceNodes;
	
	public Attack_Incoming_Flag(ArrayList<Node> sources, Node t) 
	{
		super(AI_FLAG_TYPE.ATTACK_INCOMING);
		sourceNodes = sources;
		target = t;
	}
	
	
	/**
	 * Return true if it should be acted upon, i.e. the target's team owns more than one node
	 */
	@Override
	public boolean shouldActOn() 
	{
		// A team holding only the target node has no other node to reinforce it from.
		return (target.getTeam().getNodes().size() > 1);
	}


	public Node getNode() 
	{
		return target;
	}


}
