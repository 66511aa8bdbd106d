package com.zalvirix.game.AI.Move;

import com.zalvirix.game.AI.AI;
import com.zalvirix.game.AI.Flag.Node_Weakened_Flag;
import com.zalvirix.game.gameObjects.Node;
import com.zalvirix.game.gameObjects.Team;

import java.util.ArrayList;
import java.util.Collections;

public class Attack_Move extends Move 
{
	private static final double ABSOLUTE_MINIMUM_SHIP_NUMBER = 5;
	private static final double RANGE_OF_MINIMUM_SHIP_NUMBER = 10;
	private int level_y_size;
	private final double WEAKENED_K = 2;
	private final double NETRAL_K = 1.5;
	
	private Node targetNode;
	private int level_x_size;
	private Team team;
	private ArrayList<SourceNode> sources;
	private ArrayList<Node> potentialSources;
	
	
	/**
	 * Creates a new Attack_Move instance based on received AI NODE_WEAKENED Flag
	 */
	public Attack_Move(AI a, Team t, Node_Weakened_Flag f, int x, int y) 
	{
		super(a, MOVE_TYPE.ATTACK);
		targetNode = f.getWeakenedNode();
		
		level_x_size = x;
		level_y_size = y;
		team = t;
		
		sources = new ArrayList<SourceNode>();
		potentialSources = team.getNodes();
		if (potentialSources.size() != 0)
		{
			
		}
		determineSources();
	}
	
	
	/**
	 * Creates a new Attack_Move instance targeting the given node, using all of the team's nodes as potential sources
	 */
	public Attack_Move(AI a, Team t, Node n, int x, int y) 
	{
		super(a, MOVE_TYPE.ATTACK);
		targetNode = n;
		
		level_x_size = x;
		level_y_size = y;
		team = t;
		
		sources = new ArrayList<SourceNode>();
		potentialSources = team.getNodes();
		if (potentialSources.size() != 0)
		{
			
		}
		determineSources();
	}
	
	
	/**
	 * Creates a new Attack_Move instance targeting the given node, using the given nodes as potential sources
	 */
	public Attack_Move(AI a, Team t, Node n, int x, int y, ArrayList<Node> nodes) 
	{
		super(a, MOVE_TYPE.ATTACK);
		targetNode = n;
		
		level_x_size = x;
		level_y_size = y;
		team = t;
		
		sources = new ArrayList<SourceNode>();
		potentialSources = nodes;
		if (potentialSources.size() != 0)
		{
			
		}
		determineSources();
	}
	

	/**
	 * Picks the best-rated source from potentialSources and sets the team's send percentage.
	 * potentialSources must not be empty, or get(-1) throws.
	 */
	public void determineSources() 
	{
		ArrayList<SourceNode> tempSources = new ArrayList<SourceNode>();
		for (Node n : potentialSources)
		{
			tempSources.add(new SourceNode(n, targetNode, level_x_size, level_y_size));
		}
		
		//sort the sources, based on their population and distance to the target
		Collections.sort(tempSources);
		// The ascending sort puts the highest fitness last, so only that one node is used as a
		// source.
		sources.add(tempSources.get(tempSources.size()-1));
		

		//calc the average number of ships per source node
		int totalSourcePopulation = 0;
		for (SourceNode sn : sources)
		{
			totalSourcePopulation += sn.getNode().getPopulation();
		}
		// With a single source this equals that node's population.
		float averageShipsPerSource = totalSourcePopulation/sources.size();

		//aim for a specific ship number. if its neutral, it depends on the size
		float actualPercentage;
		if (targetNode.belongsTo("NEUTRAL"))
		{
			// Share of the source ships needed to match the target. For example, 12 neutral ships
			// against 40 gives 0.3.
			float requiredPercentage = (float)targetNode.getPopulation()/totalSourcePopulation;
			// Adds a random margin between -0.05 and about +0.28, so 0.3 becomes roughly 0.25 to
			// 0.58.
			actualPercentage = (float)(Math.random()/3.0) + requiredPercentage - 0.05f;
		}
		else
		{
			// Whole number from 5 to 14. For example, a random value of 0.37 gives 3.7 + 5 = 8.7,
			// which becomes 8.
			int finalShipNumber = (int) ((Math.random() * RANGE_OF_MINIMUM_SHIP_NUMBER) + ABSOLUTE_MINIMUM_SHIP_NUMBER);
			// For example, 8 ships from a source holding 40 gives 0.2.
			actualPercentage = finalShipNumber/averageShipsPerSource;
		}
		
		//set the percentage to use
		if (actualPercentage <= 1)
			team.setPercentage(actualPercentage);
		else
			team.setPercentage(1);		
	}

	
	@Override
	public void calculateFitness()
	{	
		//sum(source node strengths) * Neutral * Damaged
		double sourceStrengths = 0;
		for (SourceNode s : sources)
		{
			sourceStrengths += s.getFitness();
		}
		fitness = sourceStrengths;
		
		// The two factors stack, so a damaged neutral target scores 3 times the summed source
		// fitness.
		if (targetNode.getDamaged())
			fitness *= WEAKENED_K;
		
		if (targetNode.belongsTo("NEUTRAL"))
			fitness *= NETRAL_K;
		
	}

	
	@Override
	public void execute() 
	{
		//select the source nodes
		for (SourceNode n : sources)
		{
			n.getNode().setSelected(true);
		}

		//move the team to the target node
		team.moveTo(targetNode);
	}
	
}
