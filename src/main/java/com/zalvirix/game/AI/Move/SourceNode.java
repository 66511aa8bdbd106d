package com.zalvirix.game.AI.Move;

import com.zalvirix.game.gameObjects.Node;
import com.zalvirix.util.Vector2D;

/**
 * Rates one node as a source for a move against a target. Higher fitness means a better source.
 */
public class SourceNode implements Comparable<SourceNode>
{
	private static final float OVER_POPULATION_LIMIT_K = 1.5f;
	
	private Node sourceNode;
	private double fitness;
	
	public SourceNode(Node itself, Node target, int level_x, int level_y)
	{
		sourceNode  = itself;
		
		//the further away it is the smaller the K  
		//though, the ratio of the remaining distance to the size of the entire map also needs to be taken into account
		Vector2D distanceToTarget = Vector2D.minus(target.pos, sourceNode.pos);
		Vector2D levelSize = new Vector2D(level_x,level_y);
		// Level diagonal over distance, so closer nodes score higher. For a 300x400 level
		// (diagonal 500), a node 100 away gets 5. A node at the target's position gets an infinite
		// factor.
		double distanceFactor = (levelSize.getLength()/distanceToTarget.getLength());
		
		//calc the 'fitness' base on these
		if (sourceNode.isOverPopulationLimit())
		{
			// Nodes over their population limit get a 1.5x boost.
			fitness = sourceNode.getPopulation() * distanceFactor * OVER_POPULATION_LIMIT_K;
		}
		else
			fitness = sourceNode.getPopulation() * distanceFactor;
		
	}
	
	
	@Override
	public int compareTo(SourceNode s) 
	{
		return Double.compare(fitness, s.getFitness());
	}
	
	public double getFitness()
	{
		return fitness;
	}
	
	public Node getNode()
	{
		return sourceNode;
	}

}
