package com.zalvirix.game.AI.Flag;

/**
 * An object to flag to the AI that something of interest has happened that it may or may not want to act on.
 */
public abstract class AI_Flag
{
	public enum AI_FLAG_TYPE
	{
		ATTACK_INCOMING,
		NODE_WEAKENED,
		SHIP_LIMIT_REACHED;
	}
	/**
	 * Set once by each subclass constructor to the kind of flag it represents.
	 */
	public AI_FLAG_TYPE type;


	public AI_Flag(AI_FLAG_TYPE t)
	{
		type = t;
	}


	public abstract boolean shouldActOn();

}
