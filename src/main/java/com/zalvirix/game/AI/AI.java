package com.zalvirix.game.AI;

import android.graphics.RectF;
import android.util.Log;

import com.zalvirix.game.AI.Flag.AI_Flag;
import com.zalvirix.game.AI.Flag.Attack_Incoming_Flag;
import com.zalvirix.game.AI.Flag.Node_Weakened_Flag;
import com.zalvirix.game.AI.Flag.Ship_Limit_Reached_Flag;
import com.zalvirix.game.AI.Move.Attack_Move;
import com.zalvirix.game.AI.Move.Move;
import com.zalvirix.game.AI.Move.Reinforce_Move;
import com.zalvirix.game.AI.Move.Upgrade_Move;
import com.zalvirix.game.gameObjects.Level;
import com.zalvirix.game.gameObjects.Node;
import com.zalvirix.game.gameObjects.Team;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Main AI class which controls the AI of a single team.
 * */
@Root
public class AI implements Serializable, IAI {

    private static final long serialVersionUID = 1L;

    /************ AI CONTROL CONSTANTS *************/
    private static final double HARDCORE_MOVE_DROP_PERCENTAGE = .4;
    private static final double EXPERIENCED_MOVE_DROP_PERCENTAGE = .25;
    private static final int HARDCORE_MOVE_TIME_RANGE = 5; //range of time the hardcore AI waits between moves
    private static final int EXPERIENCED_MOVE_TIME_RANGE = 9; //range of time the experienced AI waits between moves
    private static final int CASUAL_MOVE_TIME_RANGE = 11; //range of time the casual AI waits between moves
    private static final int MIN_MOVE_TIME_TIME = 2; //min time between moves
    /************ END CONSTANTS ********************/

    public static enum AI_DIFFICULTY {CASUAL, EXPERIENCED, HARDCORE}
    private ArrayList<Node> levelNodes;

    /***********FOR XML SERIALIZATION***************/
    //SHOULD NOT BE ACCESSED DIRECTLY - USE ACCESSOR METHODS
    @Element(name="Team")
    private Team team;

    @Element(name="Difficulty")
    private AI_DIFFICULTY difficulty;

    /**
     * Only Team and Difficulty are written to XML. Every other field is set by the constructor or
     * rebuilt by init and loadInit.
     */
    private int level_x_size, level_y_size;

    double moveTimer;
    private float triggerAttentionPercentage;
    int moveTimerThreshold;
    private float MoveTimerRange;

    private boolean dead;

    ArrayList<AI_Flag> flags;
    private boolean flagsEnabled;

    private boolean triggeringEnabled;

    public AI() {}

    public AI(Team team, AI_DIFFICULTY difficulty, int xSize, int ySize) {
        //initialize data with variables
        this.team = team;
        this.difficulty = difficulty;
        level_x_size = xSize;
        level_y_size = ySize;
    }

    /**
     * This is the regular init
     *
     * It initializes the AI with neccessary data and does any neccessary setup
     * that it needs to.
     *
     * NOTE: This is for a new level only, a loaded level must
     * call {@link AI#loadInit(Level)}
     *
     * @param level - The level the AI will be playing on
     */
    @Override
    public void init(Level level) {
        // This holds the nodes of all teams as collected below. Later ownership changes are seen
        // through belongsTo, not by rebuilding the list.
        levelNodes = new ArrayList<Node>();
        flags = new ArrayList<AI_Flag>();
        team.setAI(this); //make sure that the team knows who is controlling them
        // Zero makes the first update make a decision at once.
        moveTimer = 0;
        dead = false;

        switch (difficulty) {
            case CASUAL:
                flagsEnabled = false;
                triggeringEnabled = false;
                triggerAttentionPercentage = 0;
                MoveTimerRange = CASUAL_MOVE_TIME_RANGE;
                break;
            case EXPERIENCED:
                flagsEnabled = true;
                triggeringEnabled = false;
                triggerAttentionPercentage = 0.25f;
                MoveTimerRange = EXPERIENCED_MOVE_TIME_RANGE;
                break;
            case HARDCORE:
                flagsEnabled = true;
                triggeringEnabled = true;
                triggerAttentionPercentage = .75f;
                MoveTimerRange = HARDCORE_MOVE_TIME_RANGE;
                break;
        }

        //put all level nodes in
        for(int i = 0; i < level.getTeams().size(); i++) {
            levelNodes.addAll(level.getTeams().get(i).getNodes());
        }
    }

    /**
     * <b>Use this to load an AI for loading a level</b>
     *
     * {@link AI#init(Level)} gets called anyways in here
     *
     * @param level - The level the AI will be playing on.
     */
    @Override
    public void loadInit(Level level) {
        init(level);

        //take the level size from the level's bounding box
        RectF levelBounds = level.getBoundingBox();
        // The no-argument constructor used for XML loading leaves the level size unset, so it is
        // taken from the bounding box, truncated to whole units.
        this.level_x_size = (int)(levelBounds.right);
        this.level_y_size = (int) (levelBounds.bottom);
    }

    /**
     * This method updates the AI.
     *
     *  It should be called every frame that the game loop runs
     *
     * @param delta - The time between this frame and the last in seconds
     */
    //NOTE: All pending flags are collected, but only one flag move
    //      is acted upon per decision!
    @Override
    public void update(float delta) {

        // die sets dead, so this runs only once.
        if(!dead && isDead()) {
            die();
        }

        // This also covers a team with no nodes but live squads. isDead is still false, so die
        // waits until the squads are gone, but no moves are made meanwhile.
        if(dead || team.getNumberOfNodes() == 0) {
            team.deselectAllNodes();
            return;
        }

        team.deselectAllNodes();

        //timer for AI logic (so it does not think every frame)
        moveTimer -= delta;
        // The timer counts down in seconds of delta. flagHandler can zero it early.
        if (moveTimer <= 0) { //time to make a move
            //if there is a flag to deal with - and it is decided that it should bereacted to
            Move AIMove = evaluateFlags();
            Move.MOVE_TYPE moveType;

            if(AIMove == null) { //if there is no flag to deal with or if it should not be reacted to

                //standard logic, must determine what type of move to make
                moveType = evaluateMoves();
                AIMove = selectMove(moveType);
            } else { //a flag was acted upon
                moveType = Move.MOVE_TYPE.FLAG_MOVE;
            }

            //actually conduct the move
            if (moveType != Move.MOVE_TYPE.PASS && AIMove != null) {
                AIMove.execute();
            }

            //clear the flags if any were handled
            if(flags.size() > 0) {
                // Flags are cleared after every decision. Any flag that was not chosen or not
                // acted on is dropped rather than carried to the next decision.
                flags.clear();
            }

            //reset the time until next logic is executed
            if (moveType == Move.MOVE_TYPE.PASS || moveType == Move.MOVE_TYPE.UPGRADE) {
                // A pass or an upgrade brings the next decision back after 2 seconds.
                moveTimer = MIN_MOVE_TIME_TIME;
                Log.i("AI_LOG", "Move timer set to min, NewMoveTimer - " + moveTimer);
            } else { //normal move time
                // Other moves wait 2 seconds plus a random share of the range: casual 2 to 13
                // seconds, experienced 2 to 11, hardcore 2 to 7.
                moveTimer = (MoveTimerRange * Math.random()) + MIN_MOVE_TIME_TIME; //min 2 seconds until new move
                Log.i("AI_LOG", "NewMoveTimer - " + moveTimer);
            }
        }

        team.deselectAllNodes();
    }

    /**
     * This method will evaluate the flags set out and evaluate which (if any should be acted upon)
     * @return - the flag move determined
     */
    private Move evaluateFlags() {
        Move flagMove = null;
        ArrayList<Move> potentialMoves = new ArrayList<Move>();

        //if should decide based on flags instead of regular logic
        if(flags.size() > 0) {
            for(AI_Flag f : flags) {
                switch(f.type) { //switch on the flag type
                    case ATTACK_INCOMING:
                        //process a flag and depending on the flag processing method determine if it should be acted upon or not - then try to act upon it
                        if(f.shouldActOn()) {
                            Log.i("AI_LOG", "Getting flag, adding r move");
                            potentialMoves.add(new Reinforce_Move(this,team , (Attack_Incoming_Flag) f, level_x_size, level_y_size));
                        }
                        break;
                    case NODE_WEAKENED:
                        if(f.shouldActOn()) {
                            potentialMoves.add(new Attack_Move(this, team, (Node_Weakened_Flag) f, level_x_size, level_y_size));
                        }
                        break;
                    case SHIP_LIMIT_REACHED:
                        if(f.shouldActOn()) {
                            Node flaggedNode = ((Ship_Limit_Reached_Flag) f).getNode();
                            // Half the time, if the flagged node can still take an upgrade,
                            // upgrade it. Otherwise look for attacks launched from that node only.
                            if(Math.random() > .5 && flaggedNode.canAddUpgrade()) { //if the upgrade decision comes up true
                                potentialMoves.add(new Upgrade_Move(this, flaggedNode));
                            } else {
                                //must check for valid attack move if the flag is there
                                ArrayList<Move> potentialAttackMoves = new ArrayList<Move>();
                                calculateAttack(potentialAttackMoves, flaggedNode);

                                if(potentialAttackMoves.size() != 0) { //if there are some attacks to be made
                                    Collections.sort(potentialAttackMoves);
                                    int moveIndex = selectIndex(potentialAttackMoves.size());
                                    potentialMoves.add(potentialAttackMoves.get(moveIndex));
                                }
                            }
                        }
                        break;
                }
            }

            //now that all flags have been attended to if they needed to
            if(potentialMoves.size() > 0) { //if at least one flag is to be acted upon
                if(potentialMoves.size() == 1) {
                    flagMove = potentialMoves.get(0);
                } else {
                    // Among the flags acted on, the pick is uniform; flag moves are not ranked
                    // against each other.
                    int moveIndex = (int) (potentialMoves.size() * Math.random());
                    flagMove = potentialMoves.get(moveIndex);
                }
            }
        }

        return flagMove;
    }

    /**
     * This method deals with the incoming flag
     * @param flag - the flag to be handled
     */
    @Override
    public void flagHandler(AI_Flag flag) {
        // Casual never records flags, so its decisions always come from evaluateMoves.
        if(flagsEnabled) {
            // flags is created in init, so init or loadInit must run before any flag arrives.
            flags.add(flag);

            //roll die to see to see if the new flag should be reacted to
            if(triggeringEnabled) {
                double randomNum = Math.random();
                // For hardcore only, 75% of new flags force a decision on the next update by
                // zeroing the timer.
                if (randomNum < triggerAttentionPercentage) { //if the triggering should be honoured
                    moveTimer = 0; //the next execute call should do some sort of logic and action
                }
            }
        }
    }

    //method to determine the move
    private Move.MOVE_TYPE evaluateMoves() {
        //find the strongest AI node and count the ships
        ArrayList<Node> AIs_Nodes = team.getNodes();
        // At least one node is guaranteed here, because update returns early when the team has
        // none. That also keeps the division below away from zero.
        Node stongestNode = AIs_Nodes.get(0);
        int totalShips = 0;
        for(Node n : AIs_Nodes) {
            totalShips += n.getPopulation();
            // The strict comparison keeps the earliest node on ties.
            if(stongestNode.getPopulation() < n.getPopulation()) {
                stongestNode = n;
            }
        }

        //now that we have the stongest node the AI controls
        //      decide what what type of move to make
        Move.MOVE_TYPE retValue;
        // This is the integer average population. For example, 3 nodes holding 50 ships give 16,
        // which leads to an attack 70% of the time and an upgrade 30%.
        if((totalShips / AIs_Nodes.size()) > 15) {  //attack
            if (Math.random() > .3d) { //mostly attack
                retValue = Move.MOVE_TYPE.ATTACK;
            } else {  //but have a chance to boost instead
                retValue = Move.MOVE_TYPE.UPGRADE;
            }
        } else if(stongestNode.isOverPopulationLimit()) {  //reinforce
            retValue = Move.MOVE_TYPE.REINFORCE;
        } else { //do nothing
            retValue = Move.MOVE_TYPE.PASS;
        }

        return retValue;
    }

    /**
     * SelectMove after deciding what type of move to make with {@link AI#evaluateMoves()}
     * , it calls the appropriate move calculation method
     * and selects one decision applicable to the
     * difficulty level requested.

     * NOTE: This method does NOT handle Flag moves, just normal moves
     *
     * @param moveType - The type of move to be made determined
     *                   by the {@link AI#evaluateMoves()} method
     */
    private Move selectMove(Move.MOVE_TYPE moveType) {
        Move move = null;
        ArrayList<Move> moves = new ArrayList<Move>();

        switch(moveType) {
            case ATTACK:
                calculateAttack(moves);
                break;
            case REINFORCE:
                calculateReinforcement(moves);
                break;
            case UPGRADE:
                calculateUpgrade(moves);
                break;
            case PASS:
                return move; //if no move then return immeadiately
        }

        if(moves.size() != 0) {
            // The list is sorted with Move's own ordering so that selectIndex's difficulty skew
            // applies to positions in it.
            Collections.sort(moves);
            int moveIndex = selectIndex(moves.size());
            move = moves.get(moveIndex);
        }

        return move;
    }

    /**
     * Calculates all possible attack moves for the AI
     * @param moves to be filled
     */
    private void calculateAttack(ArrayList<Move> moves) {
        calculateAttack(moves, team.getNodes());
    }

    /**
     * Calculates possible attack moves for a single node.
     *
     * @param moves - ArrayList of {@link Move} Objects to be
     * filled with the new moves
     *
     * @param s - The source node to attack should it be included
     */
    private void calculateAttack(ArrayList<Move> moves, Node s) {
        ArrayList<Node> source = new ArrayList<Node>();
        source.add(s);

        calculateAttack(moves, source);
    }

    private void calculateAttack(ArrayList<Move> moves, ArrayList<Node> validSources) {
        Attack_Move tempMove;
        ArrayList<Node> enemyNodes = new ArrayList<Node>();

        //Add all enemy nodes to the array list
        for( Node node : levelNodes) {
            // Enemy means every node not owned by this team, including nodes of all other teams.
            // Ownership is checked on each call, so captured nodes switch sides here.
            if(!node.belongsTo(team)) {
                enemyNodes.add(node);
            }
        }

        for (Node node : enemyNodes) { //for each enemy node
            tempMove = new Attack_Move(this, team, node, level_x_size, level_y_size, validSources);
            tempMove.calculateFitness();
            moves.add(tempMove);
        }
    }

    /**
     * Calculates the move fitness for all possible reinforcement moves for
     * this AI
     * @param moves - ArrayList of {@link Move} Objects to be filled with moves
     */
    private void calculateReinforcement(ArrayList<Move> moves) {
        Reinforce_Move tempMove;
        for(Node n : team.getNodes()) {
            // Only nodes under their population limit are reinforcement targets.
            if(n.isOverPopulationLimit() == false) {
                tempMove = new Reinforce_Move(this, team, n, level_x_size, level_y_size);
                tempMove.calculateFitness();
                moves.add(tempMove);
            }
        }
    }

    /**
     * Calculates the fitness for all possible upgrade moves for this AI
     * @param moves - ArrayList of {@link Move} Objects to have the moves put into
     */
    private void calculateUpgrade(ArrayList<Move> moves) {
        Upgrade_Move tempMove;
        for(Node n : team.getNodes()) {
            if(n.canAddUpgrade()) {
                tempMove = new Upgrade_Move(this, n);
                tempMove.calculateFitness();
                moves.add(tempMove);
            }
        }
    }

    /**
     *
     * This will select an index of a move based on the difficulty setting
     *
     * @param sizeOfCollection - The size of the collection of moves to be selected from
     * @return The integer index of the selected move
     */
    private int selectIndex(int sizeOfCollection) {
        // Math.random() is below 1, so every pick below lands in 0..indexRange-1. The only
        // exception is a single move, which gives index 0. Positions refer to the list as sorted
        // by Move's own ordering.
        int selectedIndex = 0;
        int indexRange = sizeOfCollection - 1;

        switch (difficulty) {
            case CASUAL:
                //take the lower of two random picks
                double firstRandom = Math.random();
                double secondRandom = Math.random();

                if (firstRandom < secondRandom) {
                    // Taking the smaller of two rolls skews casual picks toward the front of the
                    // sorted list. With 5 moves, rolls 0.6 and 0.8 give (int)(0.6 * 4) = 2.
                    selectedIndex = (int) (firstRandom * indexRange);
                } else {
                    selectedIndex = (int) (secondRandom * indexRange);
                }
                break;
            case EXPERIENCED: //choose from top moves
                // Experienced skips the first quarter of the sorted list. With 9 moves, indexRange
                // 8 drops 2 and picks from 2..7. With 1 move it drops 0 and picks 0.
                int movesToDrop = (int) (EXPERIENCED_MOVE_DROP_PERCENTAGE * indexRange);
                if(sizeOfCollection <= movesToDrop) {
                    selectedIndex =  indexRange;
                } else {
                    int adjustedMovesRange = indexRange - movesToDrop;
                    firstRandom = Math.random();
                    selectedIndex = (int) (firstRandom * adjustedMovesRange) + movesToDrop;
                }
                break;
            case HARDCORE:
                // Hardcore skips the first 40% and keeps the larger of two rolls, which skews
                // picks toward the back. With 11 moves, indexRange 10 drops 4 and picks from 4..9.
                movesToDrop = (int) (HARDCORE_MOVE_DROP_PERCENTAGE * indexRange);
                // This is true only for a single move (indexRange 0), which gives index 0.
                if(indexRange <= movesToDrop) {
                    selectedIndex = indexRange;
                } else {
                    int adjustedMovesRange = indexRange - movesToDrop;
                    firstRandom = Math.random();
                    secondRandom = Math.random();
                    if(firstRandom > secondRandom) {
                        selectedIndex = (int) (firstRandom * adjustedMovesRange) + movesToDrop;
                    } else {
                        selectedIndex = (int) (secondRandom * adjustedMovesRange) + movesToDrop;
                    }
                }
                break;
        }

        return selectedIndex;
    }

    /******** STANDARD GETTERS *********/

    @Override
    public Team getTeam() { return team; }

    @Override
    public AI_DIFFICULTY getDifficulty() { return difficulty;  }

    @Override
    public boolean isDead() {
        return team.getNumberOfNodes() == 0 && team.getSquads().size() == 0;
    }

    @Override
    public void die() {
        // dead is set first so update stops acting and does not call die again.
        dead = true;
        team.deselectAllNodes();
        team.die();
    }
}
