package com.zalvirix.game.AI.Move;

import com.zalvirix.game.AI.AI;

public abstract class Move implements Comparable<Move>
{
	public enum MOVE_TYPE
	{
		PASS,
		ATTACK,
		REINFORCE,	
		UPGRADE,
		FLAG_MOVE,
	}
	protected AI controller;
	protected MOVE_TYPE type;
	/**
	 * Stays 0 until a subclass runs calculateFitness.
	 */
	protected double fitness;


	public Move(AI a, MOVE_TYPE t)
	{
		controller = a;
		type = t;
	}

	/**
	 * Sorts by fitness in ascending order.
	 */
	@Override
	public int compareTo(Move m)
	{
		return Double.compare(fitness, m.getFitness());
	}
	
	public double getFitness()
	{
		return fitness;
	}
	
	/**
	 * Calculates the fitness of the Move 
	 */
	public abstract void calculateFitness();

	/**
	 * Executes the Move 
	 */
	public abstract void execute();
	
}
