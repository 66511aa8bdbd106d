package com.zalvirix.game.AI;

import com.zalvirix.game.AI.Flag.AI_Flag;
import com.zalvirix.game.gameObjects.Level;
import com.zalvirix.game.gameObjects.Team;

/**
 * This is the contract for a per-team controller: one init or loadInit call, then update every
 * frame. flagHandler may be called between updates, and its flags are used at the next decision.
 */
public interface IAI {

    /******************init & loadInit*************/

    /**
     * The standard init, for a new level.
     *
     * NOTE: call {@link AI#loadInit(Level)} instead when a
     * level is loaded up from a file.
     *
     * @param level - The level that the AI is going to be set up for
     */
    void init(Level level);

    /**
     * The init that is called to load the AI from a file.
     * ALWAYS call a {@link IAI} subclass
     * loadInit method. DO NOT call {@link AI#init(Level)}
     *
     * @param level - The level that the AI is going to be set up for
     */
    void loadInit(Level level);

    /******************update *********************/

    /**
     * The update method for the AI. This is where the AI makes decisions and processes
     * players data and calculates data about the current game state.
     *
     * @param delta - The time in seconds between this frames run
     *              and the last for reference in determining next
     *              move time and such.
     */
    void update(float delta);

    /**
     * Flag handler hands a flag to the AI to be processed
     * during the next decision of the AI
     *
     * @param flag - the flag to be handled
     */
    void flagHandler(AI_Flag flag);

    /********************GETTERS & SETTERS******************/

    Team getTeam();

    /**
     * In AI, difficulty sets the decision pacing, whether flags are used, and how picks skew
     * within the sorted move list.
     */
    AI.AI_DIFFICULTY getDifficulty();

    /********************AI DATA HANDLING***********************/

    /**
     * Returns wheter or not the AI is dead
     * or if it has a team to control.
     * @return true if the AI has lost it's team or if
     * the team has died
     */
    boolean isDead();

    /**
     * Die should do any required cleanup when the AI dies.
     */
    void die();

}
