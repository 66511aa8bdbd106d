package com.zalvirix.game.gamestate;

import com.zalvirix.game.gamestate.data.NodeData;
import com.zalvirix.game.gamestate.data.ShipData;
import com.zalvirix.graphics.Colour;
import com.zalvirix.util.Vector2D;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Snapshot of each team's nodes and ships, simulated forward from the master state.
 * m_teamNodeDataById is indexed by NodeData id.
 */
public class GameState implements ITurretScoreEvaluator 
{
	protected static Colour sNeutralColour = new Colour(Colour.ColourName.GREY);
	
    protected float 		m_score 			= 0;
    protected boolean 		m_scoreDirty 		= true;
    protected float 		m_certainty 		= 1; //certainty in the game state, between 0 and 1
    protected float 		m_currentTime 		= 0;
    
    protected ArrayList<Colour> m_teamColours;
    protected HashMap<Colour, ArrayList<NodeData>> m_teamNodeData;
    protected HashMap<Colour, ArrayList<ShipData>> m_teamShipData;
    protected ArrayList<NodeData> m_teamNodeDataById;
    
    protected Colour m_ownerColour;
    private ArrayList<Colour> m_AllColoursNotNeutral;
    private ArrayList<ShipData> m_allShipsStillInFlight;
    
    protected GameState()
    {
		m_teamColours = new ArrayList<>();
		m_teamNodeData = new HashMap<>();
		m_teamShipData = new HashMap<>();
		m_teamNodeDataById = new ArrayList<>();		
    }
    
    /**
     * Node and ship lists are copied per team, and m_teamNodeDataById holds the copied nodes; only
     * m_teamColours is the same list object as in aOtherGS.
     */
    public GameState(GameState aOtherGS, Colour aColour)
    {
        //set certainty
    	m_certainty 		= aOtherGS.m_certainty;
    	m_score 			= aOtherGS.m_score;
        m_ownerColour 		= aColour;
        m_teamColours 		= aOtherGS.m_teamColours;
        m_teamNodeDataById 	= new ArrayList<>(aOtherGS.m_teamNodeDataById);
		m_teamNodeData 		= new HashMap<>();
		m_teamShipData 		= new HashMap<>();
        
		// copy in team data
    	for(Colour c : m_teamColours)
    	{
    		// team nodes
    		ArrayList<NodeData> teamNodes = new ArrayList<>();
    		// Every colour in m_teamColours needs entries in both source maps, or this loop throws
    		// on null.
    		for(NodeData n : aOtherGS.m_teamNodeData.get(c))
    			teamNodes.add(new NodeData(n));
    		m_teamNodeData.put(c, teamNodes);
    		// team ships
    		ArrayList<ShipData> teamShips = new ArrayList<>();
    		for(ShipData shipData : aOtherGS.m_teamShipData.get(c))
    			teamShips.add(new ShipData(shipData));
    		m_teamShipData.put(c,teamShips);
    	}
    	for(ArrayList<NodeData> teamNodes : m_teamNodeData.values())
    		for(NodeData n : teamNodes)
    			m_teamNodeDataById.set(n.m_id, n);
    }
    
    public GameState GetCopy(Colour aColour)
    {
    	return new GameState(this, aColour);
    }
        
    /**
     * Owner's node total minus the other teams' sum divided by (colour count - 1). E.g. owner 3.0,
     * enemies 1.0 and 2.0, three colours: 3.0 - 1.5 = 1.5.
     */
    public float EvaluateScore(Colour aTeamColour)
    {
        // Cleared first so getScore returns the cached m_score afterwards.
        m_scoreDirty = false;
    	//reset score
        m_score = 0; 
        double enemySum=0;
        for(Colour c : m_teamColours)
        {
        	if(c.equals(sNeutralColour))
        		continue;
        	
        	double teamScore=0;
        	for(NodeData nd:m_teamNodeData.get(c))
        		teamScore += nd.EvaluateScore(this);
        	
        	if(c.equals(m_ownerColour))
        		m_score += teamScore;
        	else
        		enemySum += teamScore;
        }
        double enemyAvg = enemySum / (m_teamColours.size()-1);
        m_score -= enemyAvg;
    	return m_score;
    }
    
    public float getScore(Colour aTeamColour)
    {
    	float score = 0f;
    	if(m_scoreDirty) {
    		m_scoreDirty=false;
    		score = EvaluateScore(aTeamColour);
    	} else {
    		score = m_score;
    	}
        return score;
    }
    
    public void UpdateStateUntil(float totalTimeSinceMasterGameState)
    {
    	// Built once on first call from every team's ship list and then reused, each ship taken out
    	// as it arrives; it holds the same ShipData objects, not copies.
    	if (m_allShipsStillInFlight==null)
    	{
    		m_allShipsStillInFlight = new ArrayList<>();
			for(Colour teamColour : m_teamColours)
			{
				m_allShipsStillInFlight.addAll(m_teamShipData.get(teamColour));
			}
    	}
        // ShipData.compareTo orders by approximate arrival time, so index 0 is the earliest
        // arrival.
        Collections.sort(m_allShipsStillInFlight);
        while ((totalTimeSinceMasterGameState-m_currentTime)>0 && m_allShipsStillInFlight.size() > 0)
        {
            ShipData currentShipData = m_allShipsStillInFlight.get(0);
            if (currentShipData.m_approxTimeToTarget_sec>totalTimeSinceMasterGameState)
                break;
            m_allShipsStillInFlight.remove(0);

            float delta = currentShipData.m_approxTimeToTarget_sec - m_currentTime;

            // Relies on m_id equalling the node's index in m_teamNodeDataById.
            NodeData targetNodeData = m_teamNodeDataById.get(currentShipData.m_targetNodeDataId);
            Colour previousOwner = targetNodeData.m_currentOwner;
            //add current ship to target node
            if (targetNodeData.AddShip(currentShipData, delta))
            {
            	// ownership switch, update lists
            	m_teamNodeData.get(previousOwner).remove(targetNodeData);
            	m_teamNodeData.get(currentShipData.m_currentOwner).add(targetNodeData);
            	m_scoreDirty = true;
            }
            m_currentTime += delta;
        }
    }
    
    /**
     * Returns copies, so callers can change them without touching this state.
     */
    public ArrayList<NodeData> GetOwnedNodeData(Colour teamColour)
    {
    	ArrayList<NodeData> ownedNodes = new ArrayList<>();
    	for(NodeData nodeData : m_teamNodeData.get(teamColour))
    		ownedNodes.add(new NodeData(nodeData));
    	return ownedNodes;
    }
    
    /**
     * Returns the live list, not a copy; null if no team has the neutral colour. Colour compares by
     * value only through equals(Colour), so the key is looked up among the team colours.
     */
    public ArrayList<NodeData> GetNeutralNodeData()
    {
    	for(Colour c : m_teamColours)
    		if(c.equals(sNeutralColour))
    			return m_teamNodeData.get(c);
    	return null;
    }
    
    /**
     * Cached on first call; colours added later are not reflected.
     */
    public ArrayList<Colour> GetNonNeutralColours()
    {
    	if(m_AllColoursNotNeutral==null)
    	{
    		m_AllColoursNotNeutral = new ArrayList<>();
    		for(Colour c : m_teamColours)
    		{
    			if(c.equals(sNeutralColour))
    				continue;
    			m_AllColoursNotNeutral.add(c);    			
    		}
    	}
    	return m_AllColoursNotNeutral;
    }

	@Override
	// TODO: evaluate scores based on turret location
	public float DetermineTurretScore(Vector2D turretLocation)
	{
		// Location is ignored; Math.random() is in [0,1), so the result is in [0.10, 0.20).
		double randomFactor = (Math.random() * .1) - 0.05;
		return (float)(0.15f + randomFactor);
	}
}
