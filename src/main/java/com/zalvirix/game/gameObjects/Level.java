/*
 * Holds one game level read from XML through the Simple XML annotations: its teams, AI opponents,
 * win condition, background, starting camera, hint animations and tooltips. After the XML is read,
 * loadInit builds the teams list (player, neutrals, then each AI's team), initialises every team
 * and AI, finds the objective node and hands off to the master game state's PostInit. registerVBOs
 * creates the buffers that draw and drawBackground use, so it must run before them. draw reads
 * levelCam.zoom, so setCamera must be called before drawing. Each frame, update advances AIs,
 * teams, backdrop, particles, hints and the master game state, and evaluateLevelState turns node
 * ownership, team defeat and elapsed time into WON or LOST.
 */
package com.zalvirix.game.gameObjects;

import android.content.Context;
import android.graphics.RectF;

import com.zalvirix.R;
import com.zalvirix.campaign.NodeMetadata;
import com.zalvirix.game.AI.IAI;
import com.zalvirix.game.Camera;
import com.zalvirix.game.UI_Animation.Animation;
import com.zalvirix.game.UI_Animation.Tooltip;
import com.zalvirix.game.dialog.InfoDialog;
import com.zalvirix.game.gameObjects.particle.Particle;
import com.zalvirix.game.gameObjects.particle.ParticleManager;
import com.zalvirix.game.gameObjects.upgrades.HackingTransmitter;
import com.zalvirix.game.gameObjects.upgrades.RepulsorTurret;
import com.zalvirix.game.gameObjects.upgrades.Upgrade;
import com.zalvirix.game.gamestate.MasterGameState;
import com.zalvirix.graphics.Graphics;
import com.zalvirix.graphics.textureManagement.TexCoordinates;
import com.zalvirix.graphics.vbo.IndexedTexturedQuadVBO;
import com.zalvirix.graphics.vbo.VBOManager;
import com.zalvirix.sound.GameSFX;
import com.zalvirix.util.SettingSingleton;
import com.zalvirix.util.Vector2D;

import java.util.ArrayList;
import java.util.Random;

import javax.microedition.khronos.opengles.GL11;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Fields marked required=false that are absent from the XML keep their initial values here, so
 * Init and loadInit create any list left null.
 */
@Root
public class Level
{
	// + + + + + + +  FIELDS + + + + + + + + +
	
	@Attribute(name = "LevelId")
	public String id;
	@Attribute(name="CampaignNumber", required=false)
	public String campaignID;
	@ElementList(name = "AiTeams", required=false )
	private ArrayList<IAI> ais;
	@Element(name = "NeutralTeam")
	private Team neutrals;
	@Element(name = "PlayerTeam")
	private Team playerTeam;
	@Element(name = "WinCondition")
	private WinCondition winCondition;
	/**
	 * Compared with elapsedLevelTime by the SURVIVAL and time-limit win conditions and by
	 * levelTimeToDisplay, in the same units as the time passed to update.
	 */
	@Element(name = "targetTime", required = false)
	private float targetTime;
	
	// Time elapsed in the level while moves are not paused.
	// when the level is won this time is saved as the victory time.
	private float elapsedLevelTime = 0;

	/**
	 * Multiplied by the camera zoom in draw to get the trail line width, e.g. zoom 0.5 gives 2.5.
	 */
	public static final float DEFAULT_LINE_WIDTH = 5.0f;

	public enum GameSpeed
	{
		NORMAL_SPEED, DOUBLE_SPEED,
	};

	public GameSpeed currentSpeed = GameSpeed.NORMAL_SPEED;
	/**
	 * Set by changeGameSpeed() and consumed by the next update, which flips currentSpeed once and
	 * clears the flag.
	 */
	private boolean changeGameSpeed = false;

	// not to be confused with node selection this is for setting the camera target node
	@SuppressWarnings("unused")
	private Node targetedNode;

	public static final int SALIENT_TIMER_THRESHOLD = 20;
	public static final int NODE_MAXIMUM_PROXIMITY = 80;
	/**
	 * Returned by levelTimeToDisplay for win conditions that have no timer.
	 */
	public static final float  NO_TIMER = -10.0f;

	// level states and win/lose conditions
	public enum LevelState
	{
		/**
		 * evaluateLevelState only ever assigns WON or LOST, and does nothing once the state is
		 * EXIT; every other state arrives through setLevelState.
		 */
		RUNNING,
		PAUSED,
		WON,
		LOST,
		EXIT,
		GREEN_DEFEAT, 
		TEAL_DEFEAT, 
		BLUE_DEFEAT, 
		ORANGE_DEAFEAT, 
		PURPLE_DEFEAT,
		INFO_DIALOG
	}
	
	// optional dialog shown when the level loads
	@Element(name = "IntroDialog", required = false )
	public InfoDialog introDialog;	
	
	private LevelState levelState = LevelState.RUNNING;
	/**
	 * Chooses between the named image and the random tiled background, both in registerVBOs and
	 * drawBackground; setBackground forces it to true.
	 */
	@Element(name = "hasBackgroundImage", required = true)
	private boolean hasBackgroundImage = false;
	@Element(name = "backgroundImageName", required = false)
	private String bgImageName = null;
	private IndexedTexturedQuadVBO bgVBO; 
	@Element( name = "LeftCornerCoord" )
	private float boundingBoxLeft;
	@Element( name = "RightCornerCoord" )
	private float boundingBoxRight;
	@Element( name = "TopCornerCoord" )
	private float boundingBoxTop;
	@Element( name = "BottomCornerCoord" )
	private float boundingBoxBottom;
	
	/**
	 * Rebuilt from every team's node and aura geometry on each draw call, then released.
	 */
	private IndexedTexturedQuadVBO allNodesVBO;
	
	@Element(name = "EnvironmentGrid", required = false )
	private EnvironmentGrid enviroGrid;
	
	/**
	 * Not read from XML; loadInit fills it in the order player, neutrals, then AI teams, and
	 * getNodeAt and getAllNodes follow that order.
	 */
	private ArrayList<Team> teams;
	
	@ElementList(name = "BackdropItems", required = false )
	private ArrayList<BackdropElement> backdropObjects;
	
	/**
	 * Side length of each square background tile, in the same units as the screen size passed to
	 * initialiseBackgroundTiledGeometry.
	 */
	private static final int BG_TILE_WIDTH = 128;
	@Element(name = "genRandomAsteroids", required = false )
	public boolean genRandomAsteroids = false;
	
	/**
	 * When true, setCamera centres the camera on startCamCentrePos at startCamZoom.
	 */
	@Element(name = "hasCustomStartingCamera", required = false )
	private boolean hasCustomStartingCamera = false;
	@Element(name = "startCamCentrePos", required = false )
	private Vector2D startCamCentrePos;
	@Element(name = "startCamZoom", required = false )
	private float startCamZoom;
	
	private Camera levelCam;
	
	@Element(name = "speedButtonEnabled", required = false )
	public boolean speedButtonEnabled = true;
	@Element(name = "buildingEnabled", required = false )
	public boolean buildingEnabled = true;
	@Element(name = "destructionEnabled", required = false )
	public boolean destructionEnabled = true;
	@Element(name = "percentEnabled", required = false )
	public boolean percentEnabled = true;
	@Element(name = "nodeCountsEnabled", required = false )
	public boolean nodeCountsEnabled = true;
	
	// fields for xml saving and loading
	@ElementList(name = "availableUpgrades", required = false )
	public ArrayList <Upgrade.UpgradeType> availableUpgrades;
	
	// when set, the level timer does not advance and hints and tooltips are not updated
	private boolean movesPaused = false;
	
	/**
	 * Entries that report isDead are removed during update.
	 */
	@ElementList(name = "hintAnimations", required = false )
	private ArrayList<Animation> animations = new ArrayList<Animation>();
	
	@ElementList(name = "tooltips", required = false )
	private ArrayList<Tooltip> tooltips = new ArrayList<Tooltip>();
		
	/**
	 * Stays null when no node is marked as objective, and ATTACK, DEFEND and TIME_LIMIT_ATTACK
	 * dereference it in evaluateLevelState.
	 */
	private Node objectiveNode;  // this is the node that needs to be captured on attack levels	
	private ParticleManager particleMgr = new ParticleManager(R.drawable.bzzt);
	private GameSFX sfx;
	
	// victory details
	private float victoryTime;
	
	// +++++++++++++++  RUNTIME METHODS and SIMPLE GETTERS AND SETTERS ++++++++++++++++++
	
	// inits needed for all levels
	public void Init()
	{
		// Always replaced with an empty list, so calling Init discards any list given to setTeams;
		// the other collections are only created when the XML left them null.
		teams = new ArrayList<Team>();
		if ( backdropObjects == null )
			backdropObjects = new ArrayList<BackdropElement>();
		if ( ais == null )
			ais = new ArrayList<IAI>();
		
		if ( enviroGrid == null )
			enviroGrid = new EnvironmentGrid(SettingSingleton.instance().screenWidth, SettingSingleton.instance().screenHeight );
	}
	
	// inits for randomly generated levels
	public void randomGenInit()
	{
		// Unlike loadInit, it adds no teams, looks up no objective node and does not call
		// PostInit.
		Init();
		
		if ( availableUpgrades == null )
		{
			availableUpgrades = new ArrayList<Upgrade.UpgradeType>();		
			availableUpgrades.add( Upgrade.UpgradeType.SHIPYARD );		
			availableUpgrades.add( Upgrade.UpgradeType.TURRET );
		}
	}
	
	//once the level has been loaded teams constructed, then this method finishes the initialisation process.
	public void loadInit( Context context ) 
	{
		Init();
		// Player first, then neutrals; getNodeAt returns the first match, so a player node wins
		// over an overlapping neutral one.
		teams.add(playerTeam);
		teams.add(neutrals);
		
		if ( availableUpgrades == null )
		{
			availableUpgrades = new ArrayList<Upgrade.UpgradeType>();		
			availableUpgrades.add( Upgrade.UpgradeType.SHIPYARD );		
			availableUpgrades.add( Upgrade.UpgradeType.TURRET );
		}
		
		if ( introDialog  != null )
			introDialog.initialiseForScreen();
		
		// Each AI's team joins the list, so teams covers every side for updating, drawing and node
		// lookups.
		for (int i = 0; i < ais.size(); i++)
		{
			teams.add( ais.get(i).getTeam() );
		}
				
		// load all teams and AI opponents
		for (int i = 0; i < teams.size(); i++)
		{
			teams.get(i).loadInit(this);
		}
		for ( int i = 0; i < ais.size(); i++ )
		{
			ais.get(i).loadInit(this);
		}
		
		// The attack and defend conditions look up an objective node. The first node marked as
		// objective is used, and objectiveNode stays null if none is marked.
		if ( winCondition == WinCondition.TIME_LIMIT_ATTACK  || winCondition == WinCondition.ATTACK || winCondition == WinCondition.DEFEND )
		{
			for ( Node n : getAllNodes() )
				if ( n.isObjective() )
				{
					objectiveNode = n;
					break;
				}
		}
		
		// Runs last, once teams and the objective node are in place.
		PostInit();
	}
	
	/* Final initialisation of the game state once the level has been loaded */
	public void PostInit()
	{
		m_masterGameState.PostInit();	
	}
	
	public void update( float time )
	{
		update(time, false);
	}
	
	public void update( float time, boolean allMovesPaused )
	{  
		// Also read by draw to hide hints, so pausing freezes the level timer and hides animations
		// and tooltips, while AIs, teams, backdrop and particles still update.
		movesPaused = allMovesPaused;
		
		if ( !movesPaused )
			elapsedLevelTime += time;
		
		for( int i = 0; i < ais.size(); i++)
			ais.get(i).update(time);
		for ( int i = 0; i < teams.size(); i++ )
			teams.get(i).update(time, allMovesPaused);
		for ( int i = 0; i < backdropObjects.size(); i++ )
			backdropObjects.get(i).update(time);
		
		particleMgr.update(time);
		
		if ( !movesPaused && levelState != LevelState.WON && levelState != LevelState.LOST ) 	
		{
			for ( int i = 0; i < animations.size(); i++ )
			{
				// After removing, i is decremented so the element shifted into slot i is not
				// skipped: with [dead, b], index 0 is removed, i becomes -1, the loop raises it to
				// 0 and b is updated.
				if ( !animations.get(i).isDead())
					animations.get(i).update(time);
				else
					animations.remove(i--);
			}
		}
		
		// apply a requested game speed change between updates
		if ( changeGameSpeed )
		{
			// Two calls to changeGameSpeed between updates still toggle only once, because the
			// request is a flag and not a count.
			switch ( currentSpeed )
			{
			case NORMAL_SPEED:
				currentSpeed = GameSpeed.DOUBLE_SPEED;
				break;
			case DOUBLE_SPEED:
				currentSpeed = GameSpeed.NORMAL_SPEED;
				break;
			}
			changeGameSpeed = false;
		}
		
		if ( !movesPaused && levelState != LevelState.WON && levelState != LevelState.LOST ) 	
			for ( int i = 0; i < tooltips.size(); i++ )
				tooltips.get(i).update(time);
		
		// The master game state updates after every level object has advanced for this frame.
		m_masterGameState.update( time );
	}
	
	// for the level editor
	public void editUpdate( float time )
	{  
		// Only teams advance, always with moves paused, so the timer, AIs, particles and hints
		// stay still while editing.
		for ( int i = 0; i < teams.size(); i++ )
			teams.get(i).update(time, true);
	}
	
	public void draw( GL11 gl, Graphics g )
	{
		// Drawn in this order: nodes, ship trails, squads, particles, then hints.
		drawNodes( gl, g );
		
		// Trail counts are gathered over every team before the shared trail buffer is initialised
		// and filled.
		for ( int i = 0; i < teams.size(); i++ )
			teams.get(i).countShipTrails();
		
		// all grunts on all level teams added to a common mesh which will be sent to VBO all in one and drawn once to save many draw calls.
		Grunt.initialiseTrailsVBO();
		for ( int i = 0; i < teams.size(); i++ )
		{
			teams.get(i).addTrailGeometry();
		}
		gl.glLineWidth(Level.DEFAULT_LINE_WIDTH * levelCam.zoom);
		Grunt.drawAndReleaseTrails(gl, g);

		for ( int i = 0; i < teams.size(); i++ )
			teams.get(i).drawSquads( gl, g );
	
		particleMgr.draw(gl, g);
		
		// Uses the same gating as update, so hints disappear while paused or once the level is won
		// or lost.
		if ( !movesPaused && levelState != LevelState.WON && levelState != LevelState.LOST ) 	
		{
			for ( int i = 0; i < animations.size(); i++ )
				animations.get(i).draw(gl, g);
			
			for ( int i = 0; i < tooltips.size(); i++ )
				tooltips.get(i).draw(gl, g);
		}
	}
	
	private void drawNodes( GL11 gl, Graphics g )
	{
		// Vertex and index counts are summed across all teams to size one shared buffer, so every
		// node and aura is drawn with one texture and one draw call.
		int totalVertices = 0;
		int totalIndices = 0;
		for ( Team i : teams )
		{
			totalVertices += i.getNodeVertexCount();
			totalIndices += i.getNodeIndexCount();
		}
		
		allNodesVBO.initialiseArrays(totalVertices, totalIndices);
		for ( Team i : teams )
		{
			i.addAurasGeometry(allNodesVBO);
			i.addNodesGeometry(allNodesVBO);
		}
		allNodesVBO.finalisePoints();
		
		g.setTexture( R.drawable.nodes_spritesheet );
		g.drawIndexedTexturedQuadVBO(allNodesVBO);		
		allNodesVBO.release(gl);
	}
	
	public void drawBackground(GL11 gl, Graphics g)
	{
		// Both branches draw bgVBO; registerVBOs built it as either one image quad or a grid of
		// tiles.
		if ( hasBackgroundImage )
		{
			g.setTexture( bgImageName );
			g.drawIndexedTexturedQuadVBO(bgVBO);
		}
		else
		{
			g.setTexture( R.drawable.bg_tile );
			g.drawIndexedTexturedQuadVBO(bgVBO);
		}
	}
	
	public void drawBackdropElements( GL11 gl, Graphics g )
	{
		for ( BackdropElement i : backdropObjects )
		{
			i.draw( gl, g, levelCam );
		}
	}
	
	// check which if any node is at tested screen position.
	public Node getNodeAt( Vector2D pos, int errorDistance)
	{
		// Returns the first match in team order, or null when no team has a node there.
		Node nodeAtPos = null;
		for ( int i = 0; i < teams.size(); i++ )
		{	
			nodeAtPos = teams.get(i).getNodeAt( pos, errorDistance );
			if ( nodeAtPos != null )
				return nodeAtPos;
		}
		return nodeAtPos;
	}
	
	public Team getPlayerTeam()
	{
		return playerTeam;
	}
	
	// test if achieving level win/lose requirements
	public void evaluateLevelState()
	{
		if ( levelState != LevelState.EXIT )
		{
			// Player defeat sets LOST whatever the win condition; won starts true and each case
			// below clears it when its goal is unmet.
			if ( playerTeam.isDefeated() )
				levelState = LevelState.LOST;
			
			boolean won = true;
			boolean lost = false;
			
			switch ( winCondition )
			{
			// Every node of every team, neutrals included, must belong to the player; a level with
			// no nodes counts as won.
			case DOMINATION:
				for ( Node n : getAllNodes() )
					if ( !n.belongsTo(playerTeam) )
						won = false;
				
				break;
				
			// Won once every AI team is defeated; with no AIs this is won straight away.
			case CONQUER:
				for ( IAI ai : ais )
					if ( !ai.getTeam().isDefeated() )
						won = false;
				
				break;
				
			case ATTACK:
				if ( !objectiveNode.belongsTo(playerTeam) )
					won = false; 
				
				break;
			// Losing the objective node loses the level; keeping it only wins once every AI team
			// is also defeated.
			case DEFEND:	
				if ( !objectiveNode.belongsTo(playerTeam) )
				{
					lost = true;
					won = false; 
				}
				for ( IAI ai : ais )
					if ( !ai.getTeam().isDefeated() )
						won = false;
				
				break;
			case SURVIVAL:
				// E.g. targetTime 120 and elapsed 119.9 is not yet won; 120.0 is.
				if ( elapsedLevelTime < targetTime )
					won = false;
				
				break;	
								
			case TIME_LIMIT_CONQUER:
				// Running out of time loses, and defeating every AI team before then wins.
				if ( elapsedLevelTime >= targetTime )
				{
					lost = true;
					won = false;
				}
					
				for ( IAI ai : ais )
					if ( !ai.getTeam().isDefeated() )
						won = false;
				
				break;	
				
			case TIME_LIMIT_ATTACK:		
				if ( elapsedLevelTime >= targetTime )
				{
					lost = true;
					won = false;
					// This break leaves the switch, skipping the objective check once time is up.
					break;
				}
				
				if ( !objectiveNode.belongsTo(playerTeam) )
					won = false;   
				
				break;
				
			}
			// won is checked before lost, and the elapsed time at that moment is stored for
			// levelTimeToDisplay.
			if ( won )
			{
				levelState = LevelState.WON;
				victoryTime = elapsedLevelTime;
			}
			else if ( lost )
				levelState = LevelState.LOST;
		}
	}
	
	// whether the given node is the camera target node
	public boolean isTarget( Node testNode )
	{
		return ( testNode == targetedNode );
	}

	public RectF getBoundingBox()
	{
		// RectF takes left, top, right, bottom, matching the XML corner fields.
		return new RectF ( boundingBoxLeft, boundingBoxTop, boundingBoxRight, boundingBoxBottom );
	}
	
	public void removeNodeFromLevel( Node node )
	{		
		// Asks every team's node list to remove the node, since the caller need not know which
		// team holds it.
		for ( int i = 0; i < teams.size(); i++ )
		{	
			ArrayList<Node> nodes = teams.get(i).getNodes(); 
			nodes.remove( node );
		}	
	}
	
	public void setBoundingBox(float left, float top, float right, float bottom)
	{
		boundingBoxBottom = bottom;
		boundingBoxLeft = left;
		boundingBoxRight = right;
		boundingBoxTop = top;		
	}
	
	public ArrayList<Team> getTeams()
	{
		return teams;
	}
	
	public void addParticle( Particle p )
	{
		particleMgr.add(p);
		// The particle is always added; its sound plays only when not muted, using the effects
		// given to setSFX.
		if ( !SettingSingleton.instance().muted )
			p.playSound(sfx);
	}
	
	public Team getNeutrals()
	{
		return neutrals;
	}	
	
	public String getCampaignCode()
	{
		return campaignID;
	}	

	public String getName()
	{
		return id;
	}
	
	public void setName( String n )
	{
		id = n;
	}
	
	public ArrayList<IAI> getAIs()
	{
		return ais;
	}
	
	public ArrayList<Team> getEnemyTeams( Team allies )
	{
		ArrayList<Team> enemyTeams = new ArrayList<Team>();
		for ( int i = 0; i < teams.size(); i++)
		{
			// Skips teams whose type is "NEUTRAL" and the given team by reference: with teams
			// [player, neutrals, ai1] and allies = player, the result is [ai1].
			if ( !teams.get(i).getTeamType().equals("NEUTRAL")  && teams.get(i) != allies)
				enemyTeams.add( teams.get(i));
		}
		return enemyTeams;
	}
	
	/*
	 *  Sometimes it is more convient to have and interate over all of the different 
	 *  team types as single collections of the node they all have.
	 */
	public ArrayList<Node> getAllNodes()
	{
		// A new list on each call, in team order.
		ArrayList<Node> allNodes = new ArrayList<Node>();
		for ( int i = 0; i < teams.size(); i++ )
		{
			allNodes.addAll( teams.get(i).getNodes() );
		}
		return allNodes;
	}
	
	//this builds and returns a collection of the position, size and team colour of every node in the level
	public ArrayList<NodeMetadata> getNodeMetadata()
	{
		ArrayList<NodeMetadata> metadata = new ArrayList<NodeMetadata>();
		
		// Reads playerTeam, neutrals and each AI's team directly rather than the teams list, so it
		// works before loadInit builds that list.
		for( Node i : playerTeam.getNodes() )
			metadata.add( new NodeMetadata(i.pos, i.getNodeSize(), playerTeam.getTeamColour() ));	
		for( Node i : neutrals.getNodes() )
			metadata.add( new NodeMetadata(i.pos, i.getNodeSize(), neutrals.getTeamColour() ));	
		for( IAI i : ais )
		{
			for( Node j : i.getTeam().getNodes() )
				metadata.add( new NodeMetadata(j.pos, j.getNodeSize(), i.getTeam().getTeamColour() ));	
		}			
			
		return metadata;
	}

	public void setPlayerTeam(Team playerTeam) {
		this.playerTeam = playerTeam;
	}

	public void setNeutrals(Team neutrals) {
		this.neutrals = neutrals;
	}

	public void setTeams(ArrayList<Team> teams) {
		this.teams = teams;
	}
	
	public void setAis(ArrayList<IAI> ais) {
		this.ais = ais;
	}	
	
	public void setWinCondition(WinCondition wc) {
		winCondition = wc;
	}
	
	public void setBackdropObjects( ArrayList<BackdropElement> backdropObjects ) {	
		this.backdropObjects = backdropObjects;
	}
	
	public void setCamera( Camera camera )
	{
		levelCam = camera; 
		
		// Without a custom start, the camera is left as the caller set it up.
		if ( hasCustomStartingCamera )
			levelCam.instantlyCentreOnPoint( startCamCentrePos, startCamZoom );
	}

	/** adds a new neutral node at the given location. */
	public void addNode( Vector2D location ) 
	{
		neutrals.addNode( location, 10, 0 );
	}
	
	public void setLevelState( LevelState newState )
	{
		levelState = newState;
	}
	  
	// +++++++++++++ VBOs ++++++++++++++++
	public void registerVBOs( VBOManager vboMgr )
	{				
		// bgVBO gets either the single image quad or the tile grid; registration must happen
		// before draw or drawBackground.
		bgVBO = vboMgr.addIndexedTexturedQuadVBO();
		if ( hasBackgroundImage )
			initialiseBackgroundImage();
		else
			initialiseBackgroundTiledGeometry( bgVBO, SettingSingleton.instance().screenWidth, SettingSingleton.instance().screenHeight);
		
		allNodesVBO = vboMgr.addIndexedTexturedQuadVBO();
		
		RepulsorTurret.registerVBOs(vboMgr);
		HackingTransmitter.registerVBOs(vboMgr);
		Grunt.registerVBO(vboMgr);
		for ( Team i : teams )
			i.registerVBOs(vboMgr);
		
		for ( BackdropElement b: backdropObjects )
			b.registerVBOs(vboMgr);
		
		particleMgr.registerVBOs( vboMgr );
		
		if ( introDialog  != null )
			introDialog.registerVBOs( vboMgr );
		
		for ( Animation i : animations )
			i.registerVBOs(vboMgr);
		
		for ( Tooltip i : tooltips )
			i.registerVBOs(vboMgr);
	}
	
	private void initialiseBackgroundImage()
	{
		// One quad anchored at the origin, twice the screen height wide and one screen height
		// tall, e.g. 1440 by 720 on a 720-high screen.
		bgVBO.initialiseArrays( IndexedTexturedQuadVBO.VERTEX_FLOAT_VALUES_PER_TEX_QUAD, IndexedTexturedQuadVBO.INDEX_SHORT_VALUES_PER_TEX_QUAD );
		bgVBO.addTexQuadCornerAnchored( new Vector2D ( 0, 0 ) , SettingSingleton.instance().screenHeight * 2, SettingSingleton.instance().screenHeight );
		bgVBO.finalisePoints();
	}
	
	public static void initialiseBackgroundTiledGeometry( IndexedTexturedQuadVBO tileVBO, int width, int height )
	{		
		float xRatio =  width/ (float)BG_TILE_WIDTH;	
		float yRatio =  height/ (float)BG_TILE_WIDTH;	
		
		// Rounding up covers partial tiles: a width of 800 gives 6.25, so 7 columns; a height of
		// 480 gives 3.75, so 4 rows, 28 quads in all.
		int tilesPerX = (int)Math.ceil(  xRatio );
		int tilesPerY = (int)Math.ceil(  yRatio );
		
		tileVBO.initialiseArrays(IndexedTexturedQuadVBO.VERTEX_FLOAT_VALUES_PER_TEX_QUAD * tilesPerX * tilesPerY, 
				IndexedTexturedQuadVBO.INDEX_SHORT_VALUES_PER_TEX_QUAD * tilesPerX * tilesPerY);
		
		// texture coordinate variants, one picked at random per tile
		TexCoordinates tileTexCos[] =
	    { 
	        new TexCoordinates(0.5f, 0.5f, 0.0f, 0.0f), new TexCoordinates(0.0f, 0.0f, 0.5f, 0.5f),   
	        new TexCoordinates(0.0f, 0.5f, 0.5f, 0.0f), new TexCoordinates(0.5f, 0.0f, 0.0f, 0.5f),
	        
	        new TexCoordinates(0.5f, 1.0f, 0.0f, 0.5f), new TexCoordinates(0.0f, 0.5f, 0.5f, 1.0f),	
	        new TexCoordinates(0.5f, 0.5f, 0.0f, 1.0f), new TexCoordinates(0.0f, 1.0f, 0.5f, 0.5f),
	        
	        new TexCoordinates(1.0f, 0.5f, 0.5f, 0.0f), new TexCoordinates(0.5f, 0.0f, 1.0f, 0.5f),	
	        new TexCoordinates(1.0f, 0.0f, 0.5f, 0.5f), new TexCoordinates(0.5f, 0.5f, 1.0f, 0.0f),
	        
	        new TexCoordinates(1.0f, 1.0f, 0.5f, 0.5f), new TexCoordinates(0.5f, 0.5f, 1.0f, 1.0f),	
	        new TexCoordinates(1.0f, 0.5f, 0.5f, 1.0f), new TexCoordinates(0.5f, 1.0f, 1.0f, 0.5f)	
	    };
		
		Random gen = new Random();
		for ( int i = 1; i < tilesPerY + 1; i++ )
		{
			for ( int j = 1; j < tilesPerX + 1; j++ )
			{
				// The range 16 matches the number of texture variants in tileTexCos.
				int randomTexRotation = gen.nextInt(16);
				// Column j sits at x = j*128 - 64 (64, 192, ...), and row i at height minus (i*128
				// - 64), so with height 480 the first row is at 416.
				tileVBO.addQuad( (j * BG_TILE_WIDTH ) - (BG_TILE_WIDTH/2), height - ((i * BG_TILE_WIDTH ) - (BG_TILE_WIDTH/2)), BG_TILE_WIDTH, BG_TILE_WIDTH, tileTexCos[randomTexRotation]);
			}
		}
		tileVBO.finalisePoints();
	}

	public float levelTimeToDisplay() 
	{
		float displayTime;
		
		// Timed conditions count down, e.g. targetTime 90 and elapsed 30 shows 60, clamped at 0;
		// after a win it shows targetTime minus the stored victory time.
		if ( winCondition == WinCondition.SURVIVAL || winCondition == WinCondition.TIME_LIMIT_CONQUER || winCondition == WinCondition.TIME_LIMIT_ATTACK)
		{
			if ( levelState != LevelState.WON )
			{
				displayTime = targetTime - elapsedLevelTime;
				if ( displayTime <= 0 )
					displayTime = 0;
			}
			else
				displayTime = targetTime - victoryTime;
		}
		else
			displayTime = NO_TIMER;
		
		return displayTime;
	}
	
	public void changeGameSpeed() 
	{
		// Only records the request; update applies it at its next call.
		this.changeGameSpeed = true;
	}
	
	public void setBackground(String levelBackground) 
	{
		hasBackgroundImage = true;
		this.bgImageName = levelBackground;	
	}

	public LevelState getLevelState() {
		return levelState;
	}
	
	public void setSFX( GameSFX _sfx )
	{
		sfx = _sfx;
	}
	
	public Upgrade.UpgradeType getRandomUpgradeType()
	{
		Random rand  = new Random();
		// Needs at least one entry, since Random.nextInt(0) throws IllegalArgumentException;
		// loadInit and randomGenInit supply defaults when the XML has none.
		int index = rand.nextInt(availableUpgrades.size());
		return availableUpgrades.get( index );
	}
	
	public enum WinCondition
	{
		DOMINATION, CONQUER, ATTACK, DEFEND, SURVIVAL, TIME_LIMIT_CONQUER, TIME_LIMIT_ATTACK
	};
	
	public MasterGameState getMasterGameState()
	{
		return m_masterGameState;
	}
	
    // ++++++++++++++++++++++++++++++ SERIALIZATION  ++++++++++++++++++++++++++++++++++++

	@SuppressWarnings("unused")
    private static final long serialVersionUID = 1L;
		
	/**
	 * Created with this level when the instance is built; PostInit, update and getMasterGameState
	 * all go through it.
	 */
	private MasterGameState m_masterGameState = new MasterGameState(this);
}
