package com.zalvirix.game.AI.Move;

import com.zalvirix.game.AI.AI;
import com.zalvirix.game.AI.Flag.Attack_Incoming_Flag;
import com.zalvirix.game.gameObjects.Node;
import com.zalvirix.game.gameObjects.Team;

import java.util.ArrayList;
import java.util.Collections;

public class Reinforce_Move extends Move 
{
	private static final int TARGET_TROOP_NUMBER = 20;

	private int level_y_size;
	private Node targetNode; 
	private Node sourceNode;
	private Team team;
	private int level_x_size;

	
	/**
	 * A new Reinforce_Move instance based on the ATTACK INCOMING flag
	 */
	public Reinforce_Move(AI a, Team t, Attack_Incoming_Flag f, int x, int y) 
	{
		super(a, MOVE_TYPE.REINFORCE);
		
		team = t;
		targetNode = f.getNode();
		level_x_size = x;
		level_y_size = y;

		determineSources();
		
	}


	/**
	 * A new Reinforce_Move instance targeting the given node
	 */
	public Reinforce_Move(AI a, Team t, Node n, int x, int y) 
	{
		super(a, MOVE_TYPE.REINFORCE);

		team = t;
		targetNode = n;
		level_x_size = x;
		level_y_size = y;
		
		
		determineSources();
		
	}
	
	
	/**
	 * Chooses the team's best-rated node other than the target. sourceNode stays null when the
	 * team owns no other node.
	 */
	private void determineSources() 
	{
		ArrayList<SourceNode> tempSources = new ArrayList<SourceNode>();
		for (Node n : team.getNodes())
		{
			// The target is excluded, so a node never reinforces itself.
			if (n != targetNode)
				tempSources.add(new SourceNode(n, targetNode, level_x_size, level_y_size));
		}

		
		if (tempSources.size() > 0)
		{
			//sort the sources, based on their population and distance to the target
			Collections.sort(tempSources);
			// After the ascending sort, the last entry has the highest fitness.
			sourceNode = tempSources.get(tempSources.size()-1).getNode();

			//calc the percentage to use
			float percentage;
			int sourceTroopCount = sourceNode.getPopulation();
			// Sources with 20 ships or fewer send a fixed 0.2 share; larger ones send the share that
			// makes 20 ships.
			if (sourceTroopCount > Reinforce_Move.TARGET_TROOP_NUMBER)
				percentage = (float) Reinforce_Move.TARGET_TROOP_NUMBER/sourceTroopCount;
			else
				percentage = 0.2f;

			team.setPercentage(percentage);
		}		
	}

	@Override
	public void calculateFitness() 
	{
		// Weaker targets score higher. 4 ships gives 0.25, while 1 ship and an empty node both
		// give 1.
		int pop = targetNode.getPopulation();
		if (pop != 0)
			fitness = 1.0/targetNode.getPopulation();
		else
			fitness = 1;
	}

	
	@Override
	public void execute() 
	{
		//if there is an available source node, select it
		if (sourceNode != null)
		{
			sourceNode.setSelected(true);

			//move the team to the target node
			team.moveTo(targetNode);
		}
		
	}

}
