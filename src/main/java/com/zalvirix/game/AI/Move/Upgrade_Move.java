package com.zalvirix.game.AI.Move;

import com.zalvirix.game.AI.AI;
import com.zalvirix.game.gameObjects.Node;
import com.zalvirix.game.gameObjects.upgrades.Upgrade;

public class Upgrade_Move extends Move 
{

	private Node targetNode;

	public Upgrade_Move(AI a, Node n) 
	{
		super(a, MOVE_TYPE.UPGRADE);
		
		targetNode = n;
	}

	@Override
	public void calculateFitness() 
	{
		//based on the size of the node and the population of the node
		fitness = targetNode.getNodeSize() * targetNode.getPopulation();
	}

	@Override
	public void execute() 
	{
		//decide which upgrade to do randomly
		if (Math.random() > 0.5)
			targetNode.addUpgrade(Upgrade.UpgradeType.TURRET);
		else			
			targetNode.addUpgrade(Upgrade.UpgradeType.SHIPYARD);
	}

}
