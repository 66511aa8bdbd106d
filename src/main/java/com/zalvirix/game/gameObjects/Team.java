/*
 * Keeps one side's owned nodes and in-flight squads, advances them each frame, and builds their
 * render geometry. update drops squads that are no longer alive and nodes now owned by another
 * team, and updates the rest. For the player team it also moves the send-percentage slider, either
 * from the finger position or by 0.1 for each pending increment. Only teamColour, nodes and type
 * carry Simple XML annotations, so after loading, loadInit must run before update to rebuild
 * squads, level, countDigits and auraTexCo. getNodeVertexCount and getNodeIndexCount size a shared
 * buffer that addNodesGeometry and addAurasGeometry then fill, so their counts must match what
 * those methods add.
 */
package com.zalvirix.game.gameObjects;

import android.util.Log;

import com.zalvirix.R;
import com.zalvirix.game.AI.Flag.Attack_Incoming_Flag;
import com.zalvirix.game.AI.IAI;
import com.zalvirix.game.GameInputHandler;
import com.zalvirix.game.gameObjects.superWeapons.BarrierNode;
import com.zalvirix.game.gameObjects.superWeapons.BigLaser;
import com.zalvirix.graphics.Colour;
import com.zalvirix.graphics.Graphics;
import com.zalvirix.graphics.textureManagement.GameTextureManager;
import com.zalvirix.graphics.textureManagement.TexCoordinates;
import com.zalvirix.graphics.vbo.IndexedTexturedQuadVBO;
import com.zalvirix.graphics.vbo.TextVBO;
import com.zalvirix.graphics.vbo.VBOManager;
import com.zalvirix.util.SettingSingleton;
import com.zalvirix.util.Vector2D;

import java.io.Serializable;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL11;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class Team implements Serializable
{
	public static final String PLAYER_CONTROLLED = "PLAYER";
	public static final String AI_ENEMY = "AI";
	public static final String NEUTRAL = "NEUTRAL";

	/**
	 * Added to both the x and y of a node's position, so each count label sits beside its node
	 * rather than on top of it.
	 */
	private static final int NUMBER_DRAW_OFFSET = 10;
	
	@Element(name = "Colour")
	private Colour teamColour;
	@ElementList(name = "OwnedNodes")
	private ArrayList<Node> nodes;
	/**
	 * Not annotated, so it is not serialised; loadInit replaces it with an empty list.
	 */
	private ArrayList<Squad> squads;	
	@Element(name = "TeamType")
	private String type;
	private IAI ai_controller;
	private Level level;
	private boolean dead;
	
	//Slider position
	public float currentPercentage;
	/**
	 * Pending step direction set by incrementPercentage; update clears it only when it applies a
	 * step, so a request made at a bound stays pending.
	 */
	private int percentIncrement;
	
	//==================Node aura textures
	private static final float AURA_SIZE = 64;
	private TexCoordinates auraTexCo;
	//==================Numbers
	public ArrayList<Integer> countDigits;
	//==================VBOs
	public TextVBO nodeCountsVBO;
	
	/**
	 * Leaves every field at its default; the caller must let annotated fields be filled and then
	 * call loadInit before use.
	 */
	public Team()
	{		
	}
	
	/** Constructor
	 * 
	 */
	public Team(Colour colour, String t, Level l)
	{
		teamColour = colour;
		nodes = new ArrayList<Node>();
		squads = new ArrayList<Squad>();
		currentPercentage = .5f;
		type = t;
		level = l;
		dead = false;
		countDigits = new ArrayList<Integer>();
		percentIncrement = 0;
		// Runs last because it reads type and teamColour, which must already be set.
		determineAuraTexCo();
	}
	
	public void loadInit(Level l)
	{
		level = l;
		currentPercentage = .5f;
		percentIncrement = 0;
		dead = false;		
		squads = new ArrayList<Squad>();
		
		//Setup all nodes
		for(int i = 0; i < nodes.size(); i++)
		{
			// Loaded nodes get their owning team and level set here, since neither of those is
			// serialised.
			nodes.get(i).loadInit(this, l);
		}
		
		countDigits = new ArrayList<Integer>();
		determineAuraTexCo();
	}
	
	/////////////////////////////
	//     STATUS MODIFIERS    //
	/////////////////////////////
	
	public Squad addSquad(Ownable target, int intendedSize, Node home, int rankSize)
	{
		Log.i("Team", "Adding squad");
		Squad newSquad = new Squad(target, intendedSize, home, this, rankSize, level);
		squads.add(newSquad);
		
		return newSquad;
	}
	
	public void addBigLaser(Vector2D pos, int population, Level l)
	{
		nodes.add(new BigLaser(this, pos, population, l));
	}
	
	public void addBarrierNode(Vector2D pos, Vector2D slavePos, int population, int slavePop, Level l)
	{
		nodes.add(new BarrierNode(this, pos, slavePos, population, slavePop, l));
	}
	
	public void addNode(Vector2D pos, int population, int size)
	{
		nodes.add(new Node(this, pos, population, size, level));
	}
	
	public void addNode(Node node)
	{
		nodes.add(node);
	}
	
	public void update(float delta, boolean paused)
	{	
		// While paused, squads are neither updated nor pruned, but the slider and nodes below
		// still run, with nodes receiving the paused flag.
		if(!paused)
		{
			//Update all squads
			for(int i=0; i<squads.size(); i++)
			{
				if(!squads.get(i).stillAlive())
				{
					// Stepping i back keeps the element that slid into slot i from being skipped.
					squads.remove(i--);
				}
				else
				{			
					squads.get(i).update(delta);
				}
			}
		}
						
		//Slider buildType
		if(type.equals(PLAYER_CONTROLLED))
		{
			if(SettingSingleton.instance().buildType == 0)
			{
				// Maps finger y on a track inset by a tenth of the screen at each end to 1 at the
				// top and 0 at the bottom: with height 800 the inset is 80, and y 240 gives 1 -
				// 160/640 = 0.75. Nothing clamps the result here.
				float percentageSliderInset = SettingSingleton.instance().screenHeight / 10.0f;
				currentPercentage = 1 - ((GameInputHandler.instance().sliderFingerPos.y - percentageSliderInset) 
						/ (SettingSingleton.instance().screenHeight - 2 * percentageSliderInset));				
			}
			else if(percentIncrement > 0  && currentPercentage < 1)
			{
				// The bound is tested before the step, so the value can move past it by up to 0.1.
				currentPercentage += 0.1f;
				percentIncrement = 0;
			}
			else if(percentIncrement < 0 && currentPercentage >= 0.1f)
			{
				currentPercentage-= 0.1f;
				percentIncrement = 0;
			}
		}
		
		//Update all nodes
		for(int i=0; i<nodes.size(); i++)
		{
			// A node whose owner has changed leaves this team's list.
			if(nodes.get(i).getTeam() != this)
			{
				// Ownership is changed elsewhere; stepping i back keeps the next node from being
				// skipped.
				nodes.remove(i--);
			}
			else
			{
				nodes.get(i).update(delta, paused);
			}
		}
	}
	
	public void addNodeCount(Node node)
	{
		// Label text is the node's troop count, truncated to whole pixels.
		nodeCountsVBO.addText(String.valueOf(node.troops), (int) (node.pos.x + NUMBER_DRAW_OFFSET), (int) (node.pos.y + NUMBER_DRAW_OFFSET), 1.0f);
	}
	
	public void drawTeamCounts(GL11 gl, Graphics graphics)
	{		
		// Only teams that registered a VBO in registerVBOs show counts
		if(nodeCountsVBO == null)
			return;
		
		//Loop through each node and add the number
		if(!type.equals(AI_ENEMY))
		{
			prepareNodeCountsVBO();
			
			for(int i = 0; i < nodes.size(); i++)
			{
				addNodeCount(nodes.get(i));
			}				
		}		
		
		// The buffer is finalised, drawn in the team colour and released on every call, so
		// prepareNodeCountsVBO must size it again before the next frame.
		nodeCountsVBO.finalisePoints();
		
		//Set texture "font"
		graphics.setTexture(R.drawable.font);
		
		//Set color to team color
		gl.glColor4f(teamColour.R, teamColour.G, teamColour.B, 1.0f);
		
		graphics.drawIndexedTexturedQuadVBO(nodeCountsVBO);
		
		//Reset to white
		gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		
		nodeCountsVBO.release(gl);
	}
	
	private void prepareNodeCountsVBO()
	{		
		int vboVertexFloatCount = 0;
		int vboIndexShortCount = 0;
		
		//Prepare node count VBO
		for(int i = 0; i < nodes.size(); i++)
		{
			// One quad per character of the count: 125 troops needs 3 quads.
			int numberOfDigits = String.valueOf(nodes.get(i).troops).length();
			vboVertexFloatCount += IndexedTexturedQuadVBO.VERTEX_FLOAT_VALUES_PER_TEX_QUAD * numberOfDigits;
			vboIndexShortCount += IndexedTexturedQuadVBO.INDEX_SHORT_VALUES_PER_TEX_QUAD * numberOfDigits;
		}
		
		// These totals must cover exactly the quads that addNodeCount will add for the same nodes.
		nodeCountsVBO.initialiseArrays(vboVertexFloatCount, vboIndexShortCount);
	}
	
	/**
	 * Draw all squads of this team
	 * @param gl
	 * @param graphics
	 */
	public void drawSquads(GL11 gl, Graphics graphics)
	{
		for(int i = 0; i < squads.size(); i++)
		{
			squads.get(i).draw(gl, graphics);
		}
	}
	
	/** Returns the node that a point would be on, if it was on a node
	 * 
	 * @param atPos - Position to be tested.
	 * @param errorDistance - Distance buffer from point.
	 * @return the node at the position, or null
	 */
	public Node getNodeAt(Vector2D atPos, int errorDistance)
	{	
		//Loop through all nodes.
		for(int i=0; i<nodes.size(); i++)
		{
			// Returns the first match in list order, so where nodes overlap the earlier one wins.
			if(nodes.get(i).pos.checkWithinDistance(atPos, errorDistance))
			{
				return nodes.get(i);
			}
		}
		return null;
	}
	
	public void deselectAllNodes()
	{
		//Loop through all nodes
		for(int i=0; i<nodes.size(); i++)
		{
			//Deselect all nodes.
			nodes.get(i).setSelected(false);
		}
	}
	
	public void moveTo(Ownable target)
	{
		ArrayList<Node> senders = new ArrayList<Node>();
		
		//Loop through nodes
		for(Node n: nodes)
		{
			if(n.isSelected())
			{
				// Each selected node launches its own squad; the collected senders go into a
				// single flag below.
				n.sendSquad(target); // Send sub-squad
				senders.add(n);
			}
		}
		
		//if target nodes owner is AI tell the AI
		if(target.getTeam().getTeamType().equals(Team.AI_ENEMY))
		{
			Log.i("AI_LOG","attack!");
			// Casts target to Node, so an AI-owned target must be a Node.
			target.getTeam().getAI().flagHandler(new Attack_Incoming_Flag(senders, (Node)target));		
		}
	}
	
	/** Returns the colour of the team
	 * 
	 * @return
	 */
	public Colour getTeamColour()
	{
		return teamColour;
	}
	
	public void setTeamColour(Colour teamColour)
	{
		this.teamColour = teamColour;
	}	
	
	public ArrayList<Node> getNodes()
	{
		return nodes;
	}
	
	public int getNumberOfNodes()
	{
		return nodes.size();
	}	
	
	/** Determines if a team has been defeated yet
	 * 
	 * @return true if team has been defeated
	 */
	public boolean isDefeated()
	{
		// Defeat needs both lists empty; the dead flag set by die is not consulted.
		if(nodes.size() <= 0 && squads.size() <= 0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public String getTeamType()
	{
		return type;
	}
	
	/////////////////////////////
	//     SLIDER METHODS      //
	/////////////////////////////
	
	/**Sets the percentage of units being sent from a node
	 * 
	 * @param p float between 0 and 1.
	 */
	public void setPercentage(float p)
	{
		// Clamps to 0..1; a NaN fails all three tests and leaves the value unchanged.
		if(p <= 1.0f && p >= 0.0f)
		{
			currentPercentage = p;
		}
		else if(p > 1.0f)
		{
			currentPercentage = 1.0f;
		}
		else if(p < 0.0f)
		{
			currentPercentage = 0.0f;
		}
	}
	
	public void incrementPercentage(int dir)
	{
		// Only records the direction; update applies it to player teams when buildType is not 0.
		percentIncrement = dir;
	}
	
	/** Gets the percentage of units from a node
	 * being sent into a squad between 0 and 1.
	 * @return
	 */
	public float getPercentage()
	{
		return currentPercentage; 
	}
	
	public void setLevel(Level l)
	{
		level = l;
	}
	
	public ArrayList<Squad> getSquads()
	{
		return squads;
	}
	
	public void registerVBOs(VBOManager vboMgr)
	{
		//Only teams that show node counts get a VBO
		if(!type.equals(AI_ENEMY) && level.nodeCountsEnabled)
		{
			// Needs level set first; teams skipped here keep a null nodeCountsVBO, and
			// drawTeamCounts then returns early.
			nodeCountsVBO = vboMgr.addTextVBO();
		}
	}
	
	public void removeNode(Node n)
	{
		nodes.remove(n);
	}
	
	public boolean setAI(IAI ai)
	{
		if(type.equals(Team.AI_ENEMY))
		{
			ai_controller = ai;
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public IAI getAI()
	{
		return ai_controller;
	}
	
	public void die()
	{
		dead = true;
	}
	
	public void countShipTrails()
	{
		for(int i=0; i<squads.size(); i++)
		{
			squads.get(i).countShipTrails();
		}
	}
	
	public void addTrailGeometry()
	{
		for(int i = 0; i < squads.size(); i++)
		{
			squads.get(i).addTrailGeometry();
		}
	}
	
	public int getNodeVertexCount()
	{
		int vertexCount = 0;
		
		for(Node i: nodes)
		{
			vertexCount += i.getVertexCount();
		}
		
		if(!type.equals(NEUTRAL))
		{
			// One extra quad per node for the aura, matching what addAurasGeometry adds for
			// non-neutral teams.
			vertexCount += IndexedTexturedQuadVBO.VERTEX_FLOAT_VALUES_PER_TEX_QUAD * nodes.size();
		}
		
		return vertexCount;
	}
	
	public int getNodeIndexCount()
	{
		int indexCount = 0;
		
		for(Node i: nodes)
		{
			indexCount += i.getIndexCount();
		}
		
		if(!type.equals(NEUTRAL))
		{
			indexCount += IndexedTexturedQuadVBO.INDEX_SHORT_VALUES_PER_TEX_QUAD * nodes.size();
		}
		
		return indexCount;
	}
	
	public void addAurasGeometry(IndexedTexturedQuadVBO allNodesVBO)
	{
		//if not neutral
		if(!type.equals(NEUTRAL))
		{
			for(Node i:nodes)
			{
				allNodesVBO.addQuad(i.pos.x, i.pos.y, i.getNodeAuraDrawRadius(), i.getNodeAuraDrawRadius(), auraTexCo);
			}
		}
	}
	
	public void addNodesGeometry(IndexedTexturedQuadVBO allNodesVBO)
	{		
		for(Node i:nodes)
		{
			i.addGeometry(allNodesVBO);
		}
	}	
	
	private void determineAuraTexCo()
	{
		// Player teams always get the green aura whatever their colour; other teams are matched by
		// colour, and an unmatched colour leaves auraTexCo as it was, null on a fresh object.
		if(type.equals(PLAYER_CONTROLLED))
		{
			auraTexCo = GameTextureManager.AURA_GREEN;
		}
		else
		{
			Colour blue = new Colour(Colour.ColourName.LIGHT_BLUE);
			Colour orange = new Colour(Colour.ColourName.ORANGE);
			Colour purple = new Colour(Colour.ColourName.PURPLE);
			Colour green = new Colour(Colour.ColourName.ZALVIRIX_GREEN);
			
			if(teamColour.equals(blue))
			{
				auraTexCo = GameTextureManager.AURA_BLUE;
			}
			else if(teamColour.equals(orange))
			{
				auraTexCo = GameTextureManager.AURA_ORANGE;
			}
			else if(teamColour.equals(purple))
			{
				auraTexCo = GameTextureManager.AURA_PURPLE;
			}
			else if(teamColour.equals(green))
			{
				auraTexCo = GameTextureManager.AURA_GREEN;
			}
		}	
	}	

}
