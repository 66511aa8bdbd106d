package com.zalvirix.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.RectF;
import android.util.Log;

import com.zalvirix.R;
import com.zalvirix.game.AI.AI;
import com.zalvirix.game.AI.IAI;
import com.zalvirix.game.gameObjects.BackdropElement;
import com.zalvirix.game.gameObjects.Level;
import com.zalvirix.game.gameObjects.Node;
import com.zalvirix.game.gameObjects.Team;
import com.zalvirix.game.newAI.NewAi;
import com.zalvirix.graphics.Colour;
import com.zalvirix.graphics.textureManagement.GameTextureManager;
import com.zalvirix.graphics.textureManagement.TexCoordinates;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * Creates instances of the Level object, using a serialized XML level instance
 * loaded from a file, or creates levels on-the-fly.
 */
public class LevelFactory
{

	/**
	 * This records which builder made the current level, and together with fileRef, file and
	 * paramsUsed it lets regenLevel rebuild it.
	 */
	private LevelOrigins levelBuiltFrom;
	private String fileRef;
	private File file;
	private LevelParams paramsUsed;
	
	/**
	 * The reference to the singleton instance of this class.
	 */
	private static LevelFactory singleton;

	/**
	 * Minimum average node density of a screen (no of nodes to a screen's area /
	 * screen area.
	 */
	public static final float MINIMUM_NODE_DENSITY = 0.15f;

	/**
	 * Maximum variance, or difference, from the minimum node density.
	 */
	public static final float NODE_DENSITY_VARIANCE = 0.55f;

	/**
	 * Largest variance added onto the minimum level width.
	 */
	public static final int LEVEL_WIDTH_VARIANCE = 900;

	/**
	 * Largest variance added onto the minimum level height.
	 */
	public static final int LEVEL_HEIGHT_VARIANCE = 540;
	
	public static final int MINIMUM_LEVEL_WIDTH = 700;
	
	public static final int MINIMUM_LEVEL_HEIGHT = 420;

	/**
	 * Simply a constant to modify how many nodes per area of level are spawned. A
	 * higher value represents fewer nodes.
	 */
	public static final int NODES_PER_AREA_BLOCK = 30000;

	/** Minimum inset from the corner of starting nodes to the edge of the level */
	public static final int STARTING_POS_INSET = 100;

	/** Maximum starting nodes given to a player team. */
	public static final int MAX_STARTING_NODES = 3;
	
	/**
	 * This is the copy captured by createBaseLevel, and it stays null until that succeeds.
	 */
	private static Level baseLevel;

	/**
	 * A constant from which the three AI difficulties are generated.
	 */
	public static final float NEUTRAL_DIFFICULTY_MODIFIER = 5f;

	/**
	 * This is the name given to every randomly generated level.
	 */
	public final static String QUICKPLAY_LEVEL_ID = "QPLAY";

	/**
	 * The level currently being used by the level factory.  Static because the 
	 * factory is a singleton.
	 */
	private static Level level;
	
	/**
	 * ArrayList of the names of background images.
	 */
	private static ArrayList<String> bgImages = null;
	
	static {
		//	Load the list of images.
		bgImages = new ArrayList<String>();
		bgImages.add("bg_blue");
		bgImages.add("bg_blue_big_sun");
		bgImages.add("bg_blue_sun");
		bgImages.add("bg_cloudy");
		bgImages.add("bg_grey");
		bgImages.add("bg_purple_green");
		bgImages.add("bg_purple_big_sun");
		bgImages.add("bg_simple_blue");
	}
	
	private static ArrayList<String> planetImages;
	
	static {
		//  Load the list of planet images.
		planetImages = new ArrayList<String>();
		planetImages.add("planet_aqua");
		planetImages.add("planet_brown");
		planetImages.add("planet_earth");
		planetImages.add("planet_green_clouds");
		planetImages.add("planet_purple");
		planetImages.add("planet_purple_2");
		planetImages.add("planet_red");
		planetImages.add("planet_yellow");
		planetImages.add("planet_yellow_2");
	}
	
	private static ArrayList<String> moonImages;
	
	static {
		moonImages = new ArrayList<String>();
		moonImages.add("moon_blue");
		moonImages.add("moon_grey");
		moonImages.add("moon_yellow");
	}
	
	/**
	 * These are the fixed start positions, indexed team * MAX_STARTING_NODES + node and filled by
	 * initFixedStartingPositions.
	 */
	private Vector2D[] startingPos;
	
	/**
	 * This is the private file that createBaseLevel writes and reads back, overwritten on each
	 * call.
	 */
	public static final String FILENAME = "tempLevelStream";
	
	private boolean useNewAI = false;//	Switches AI teams over to the new AI.
	
	
	/**
	 * Constructor, hidden from calling due to the class's singleton-ness.
	 */
	protected LevelFactory()
	{
		// The origin stays NA until a level is loaded or generated.
		levelBuiltFrom = LevelOrigins.NA;
	}

	/**
	 * Static singleton instance method.
	 * 
	 * @return The singleton instance of this class.
	 */
	public static LevelFactory instance()
	{
		if (singleton == null)
		{
			singleton = new LevelFactory();
		}
		return singleton;
	}

	/**
	 * Returns the level.
	 */
	public Level getLevel()
	{
		return level;
	}
	
	/**
	 * Returns the current level for a restart.
	 * 
	 * @return The current level
	 */
	public Level restartLevel()
	{
		return level;
	}
	
	/**
	 * Writes out the current level and reads it back in as the base level.
	 * 
	 * @param c The Context object used by this file
	 */
	public void contextualise(Context c)
	{
		try
		{	//	Write the level out to the current context.
			// Failures are only printed, and baseLevel keeps whatever it held before.
			createBaseLevel(c);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Create the level on the fly.
	 * 
	 * @param leveToCreate Level containing the parameters set by the user, to be used by the generator.
	 */
	public void createRandomLevel(LevelParams leveToCreate, Context context)
	{
		levelBuiltFrom = LevelOrigins.PARAMS;
		paramsUsed = leveToCreate;
		level = new Level();
		level.randomGenInit();
		
		level.buildingEnabled = leveToCreate.upgradesEnabled;
		
		/*
		 * Determine parameters for the level to be generated according to user
		 * inputs.
		 */
		/** Bounds of the level to be created, in arbitrary units */
		RectF boundingBox = new RectF(0, 0, MINIMUM_LEVEL_WIDTH
				+ (leveToCreate.levelSize * LEVEL_WIDTH_VARIANCE / 100),
			MINIMUM_LEVEL_HEIGHT	
				+
				(leveToCreate.levelSize * LEVEL_HEIGHT_VARIANCE / 100));
		// The box must be set before the backdrop is built, since genAsteroids places asteroids
		// within getBoundingBox().
		level.setBoundingBox((int)boundingBox.left, (int)boundingBox.top,
				(int)boundingBox.right, (int)boundingBox.bottom);
		
		level.setBackdropObjects(new ArrayList<BackdropElement>());
		//  Build the backdrop using the width and height of the screen.
		buildRandomBackdrop(context, SettingSingleton.instance().screenWidth, SettingSingleton.instance().screenHeight,
				level);
		
		//	Give the level a name,
		level.setName(QUICKPLAY_LEVEL_ID);
		//	Set the win condition,
		level.setWinCondition(Level.WinCondition.CONQUER);
		/**
		 * Teams that the level spawns.
		 */
		ArrayList<Team> teams = new ArrayList<Team>();
		/** List of all AI teams in this level. */
		ArrayList<IAI> ais = new ArrayList<IAI>();
		
		//	Add the list of teams to the level.
		level.setTeams(teams);
		
		//	Initialize fixed start positions for all of the starting nodes, if enabled.
		if (leveToCreate.useFixedStartPositions)
			initFixedStartingPositions(boundingBox,leveToCreate.useFixedStartPositions);
		
		
		/** The player team. May be null with an all-AI level. */
		Team playerTeam = null;
		
		/** This variable stores how many starting nodes past one each player team has.
		 * This allows the map generation to set up a correct number of starting nodes,
		 * otherwise there would potentially be far too many nodes and resources
		 * that could leave nowhere to fit in neutral nodes. */
		int noOfBonusStartNodes = 0;
		
		/*
		 * loop through to create all teams in the character array save the
		 * neutral team, which is outside the array.
		 */
		for (int i=0; i < 4; i++)
		{
			if (leveToCreate.teams[i] != null)
			{
				//	Shorthand for current team parameters.
				TeamParams currParams = leveToCreate.teams[i];
				Team newTeam = new Team(currParams.colour, currParams.type, level);// Add the new team to the List of teams.
				teams.add(newTeam);
		
				// A team with three stations adds 2. These extra nodes are later taken out of the
				// neutral count so that starting nodes do not crowd out neutrals.
				noOfBonusStartNodes += (currParams.startingStations - 1);//	Add one less than number of starting stations.
				
				/*
				 * Determine the size and population of each node and place in the
				 * arrays
				 */
				int[] sizes = new int[currParams.startingStations];	//	Array to correspond with number of starting stations.
				int[] ships = new int[currParams.startingStations];
				determineSizeAndPop(sizes, ships, currParams.startingShips, currParams.stationsSizeModifier, leveToCreate);
		
				//	Loop through and create the number of desired starting nodes.
				for (int j = 0; (j < currParams.startingStations); j++)
				{
					// The index team * MAX_STARTING_NODES + node stays within 0-11 only while
					// startingStations is at most 3 and the team index is below 4. More stations
					// would read the next team's slots or run past the array.
					if (leveToCreate.useFixedStartPositions)
					{
						/*
						 * Create a node of teams[i] team, with a size of sizes[j]
						 * at startingPos(i*MAX_STARTING_NODES)+j, the current
						 * node for this player.
						 */
						newTeam.addNode(startingPos[i * MAX_STARTING_NODES + j],
								ships[j], sizes[j]);
					}
					else
						newTeam.addNode(generateValidStartPos(boundingBox),
								ships[j], sizes[j]);
				}
				
				Log.i("LevelFactory", "NT: Team type: " + currParams.type);
				
				//	Process the team differently depending on its type.
				if (currParams.type.equals("PLAYER"))
					playerTeam = newTeam;
				else if (currParams.type.equals("AI"))
				{
					if (!useNewAI)
					{
						AI.AI_DIFFICULTY teamAI;	//	The AI difficulty level.
						teamAI = convertIntToDifficulty(currParams.difficulty);
						//	Create an AI for the team.
						AI enemyAI = new AI(newTeam, teamAI, (int)boundingBox.right, (int)boundingBox.bottom);
						//	Add the AI to the array.
						ais.add(enemyAI);
					}
					else
					{	//	Use the new AI algorithm.
						NewAi newAI = new NewAi(newTeam, level.getMasterGameState(), level.availableUpgrades);
						ais.add(newAI);
					}
				}
			}	//	End of if non-null team clause.
		}	//	End of team creation loop.
		
		/**
		 * Create neutrals team
		 */
		Team neutrals = new Team(new Colour(Colour.ColourName.GREY), "NEUTRAL", level);
		teams.add(neutrals);
		
		/**	The density of the generated neutral nodes. */
		float nodeDensity = MINIMUM_NODE_DENSITY + (NODE_DENSITY_VARIANCE * leveToCreate.nodeDensity / 100);
		
		/*	Work out the number of non-starting nodes based on average node density
		 *	relative to the level area.	*/
		int noOfNeutrals = (int)(((boundingBox.width() * boundingBox.height()) / NODES_PER_AREA_BLOCK) * nodeDensity);
		
		//	Subtract the starting nodes from the number of neutrals.
		noOfNeutrals -= noOfBonusStartNodes;
		
		//	Loop through and create all the desired neutral nodes.
		for (int i = 0; i < noOfNeutrals; i++)
		{
			if (leveToCreate.upgradesEnabled)
				neutrals.addNode(generateValidStartPos(boundingBox), ((int) (Math.random() * 15) + 5), getRandomNodeSize());
			else
				neutrals.addNode(generateValidStartPos(boundingBox), ((int) (Math.random() * 15) + 5), 0);	//	Build non-upgradable neutrals.
		}
		
		//	Possibly add upgrades and grunts.
		for (Node n : neutrals.getNodes())
		{
			// Size-0 nodes get nothing. A node of size n gets n random upgrades and n batches of
			// 5-9 grunts, so size 3 gives 3 upgrades and 15-27 grunts.
			if (n.nodeSize > 0)
			{
				for (int i = 0; i < n.nodeSize; i++)
				{
					n.addInstantUpgrade(level.getRandomUpgradeType());
					n.addGrunts(((int)(Math.random() * 5 + 5))); //	5-9 grunts along with the upgrades
				}
			}
		}
		
		/*
		 * Add a big laser, if desired.
		 */
		if (leveToCreate.addBigLaser)
			neutrals.addBigLaser(generateValidStartPos(boundingBox), 25, level);	//	Uses a mostly 'default' size of 25.
		
		// AIs are initialised only after every team node, neutral and the big laser exist, so they
		// see the finished map.
		for(int i = 0; i < ais.size(); i++)
		{
			ais.get(i).init(level);	//	inits each AI.
		}

		//	Add the AI list to the level.
		level.setAis(ais);
		
		//	Add the neutrals.
		level.setNeutrals(neutrals);
		if(playerTeam != null)
		{
			Log.i("LevelFactory", "NT: Player team not null.  Informing the level.");
			level.setPlayerTeam(playerTeam);
		}
		
		// This runs last, once teams, AIs, neutrals and the player team are set.
		level.PostInit();
	}
	
	/**
	 * Create an empty level, with players and AI but without neutrals.
	 * 
	 * @param leveToCreate Level containing the parameters set by the user, to be used by the generator.
	 */
	public void createBlankLevel(LevelParams leveToCreate, int x_size, int y_size, String filename)
	{
		level = new Level();
		level.randomGenInit();
		
		
		//	Give the level a name,
		level.setName(filename);	//	Use filename here
		//	Set the bounds,
		level.setBoundingBox(0f, 0f, x_size, y_size);
		level.setBackdropObjects(new ArrayList<BackdropElement>());
		//	Set the win condition,
		level.setWinCondition(Level.WinCondition.DOMINATION);
		/**
		 * Teams that the level spawns.
		 */
		ArrayList<Team> teams = new ArrayList<Team>();
		/** List of all AI teams in this level. */
		ArrayList<IAI> ais = new ArrayList<IAI>();
		
		/** The player team. May be null with an all-AI level. */
		Team playerTeam = null;
		
		/*
		 * loop through to create all teams in the character array save the
		 * neutral team, which is outside the array.
		 */
		for (int i=0; i < 4; i++)
		{
			// Unlike createRandomLevel, an empty slot ends the loop here, so teams after a gap are
			// not created.
			if (leveToCreate.teams[i] == null)
				break;
			
			//	Shorthand for current team parameters.
			TeamParams currParams = leveToCreate.teams[i];
			Team newTeam = new Team(currParams.colour, currParams.type, level);// Add the new team to the List of teams.
			teams.add(newTeam);
			
			//	Process the team differently depending on its type.
			if (currParams.type.equals("PLAYER"))
				playerTeam = newTeam;
			else if (currParams.type.equals("AI"))
			{
				if (!useNewAI)
				{
					AI.AI_DIFFICULTY teamAI;	//	The AI difficulty level.
					teamAI = convertIntToDifficulty(currParams.difficulty);
					//	Create an AI for the team.
					AI enemyAI = new AI(newTeam, teamAI, x_size, y_size);
					//	Add the AI to the array.
					ais.add(enemyAI);
				}
				else
				{	//	Use the new AI algorithm.
					NewAi newAI = new NewAi(newTeam, level.getMasterGameState(), level.availableUpgrades);
					ais.add(newAI);
				}
			}
		}	//	End of team creation loop.
		
		/**
		 * Create neutrals team
		 */
		Team neutrals = new Team(new Colour(Colour.ColourName.GREY), "NEUTRAL", level);
		teams.add(neutrals);
		
		//	Add the list of teams to the level.
		level.setTeams(teams);
		
		for(int i = 0; i < ais.size(); i++)
		{
			ais.get(i).init(level);	//	inits each AI.
		}

		//	Add the AI list to the level.
		level.setAis(ais);
		
		//	Add the neutrals.
		level.setNeutrals(neutrals);
		if(playerTeam != null)
		{
			Log.i("LevelFactory", "NT: Player team not null.  Informing the level.");
			level.setPlayerTeam(playerTeam);
		}
		
		level.PostInit();
	}

	/**
	 * Fetches a level XML file from the current context.
	 * 
	 * @param context
	 *        - Current game context
	 * @param nameRef
	 *        - The reference of the level to load, corresponding to the raw
	 *        resource name.
	 */
	public void loadLevel(Context context, String nameRef)
	{
		// The origin and reference are recorded before loading, so regenLevel repeats this path
		// even if the load below fails.
		levelBuiltFrom = LevelOrigins.FILE_REF;
		fileRef = nameRef;
		
		//	Create an instance of the Simple Framework persister system.
		Serializer ser = new Persister();

		Log.i("LevelFactory", "LevelFactory - loading level...");

		// The lookup and open run before the try, so a failure to find the resource reaches the
		// caller instead of being printed.
		int resId = context.getResources().getIdentifier(nameRef, "raw", context.getPackageName());
		InputStream inputStream = context.getResources().openRawResource(resId);

		/* Read in the level */
		try
		{
			// If reading throws, level keeps its previous value.
			level = ser.read(Level.class, inputStream);
			
			if (level.genRandomAsteroids)
			{
				// Generated asteroids replace any backdrop objects read from the file, and they
				// are added before loadInit runs.
				genAsteroids(context, level);
			}
			
			level.loadInit(context);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Loads a level from a file on the device.
	 * 
	 * @param context to load the level from
	 * @param levelFile The level XML file.
	 */
	public void loadLevel(Context context, File levelFile)
	{
		levelBuiltFrom = LevelOrigins.FILE_OBJ;
		file = levelFile;
		//	Create an instance of the Simple Framework persister system.
		Serializer ser = new Persister();

		Log.i("LevelFactory", "LevelFactory - loading level...");

		/* Read in the level */
		try
		{
			FileInputStream inputStream = new FileInputStream(levelFile);
			level = ser.read(Level.class, inputStream);

			if (level.genRandomAsteroids)
			{
				genAsteroids(context, level);
			}
			
			level.loadInit(context);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Regenerates the level.
	 * Checks whether it was built off a file or on the fly and rebuilds it
	 * from the relevant method.
	 * 
	 * @param c Current context
	 */
	public void regenLevel(Context c)
	{
		// Each case replays the builder recorded by the last load or generation with the same
		// inputs.
		switch (levelBuiltFrom)
		{
			case FILE_REF:
			
				this.loadLevel(c, fileRef);
				break;
			case FILE_OBJ:
				this.loadLevel(c, file);
				break;
			case PARAMS:
				this.createRandomLevel(paramsUsed, c);
				break;
			// With no recorded origin, a random level of quickplay's first-visit sliders and
			// LevelParams' default teams.
			default : this.createRandomLevel(new LevelParams(60, 30, null, false, true, false), c);
		}
	}
	
	/**
	 * Writes out this level into a base level.
	 * 
	 * @param c Context to use to write the level file out to.
	 */
	public void createBaseLevel(Context c)
		throws Exception
	{
		//	Delegate to the Simple XML library to write out the XML stream.
		Serializer ser = new Persister();

		//	Instantiate the File output stream.
		FileOutputStream fos = c.openFileOutput(FILENAME, Context.MODE_PRIVATE);

		//	Write out the XML to a temporary file output stream.
		ser.write(level, fos);

		fos.flush();	//	Flush the stream to ensure all data reaches the file.
		// Closing must come before the read-back below. Reading the XML back yields a separate
		// Level, so play on level does not alter baseLevel.
		fos.close();	//	Close the stream once we're done with it.

		//	Use the stream to reload from to create a baseline level to revert to.
		baseLevel = ser.read(Level.class, c.openFileInput(FILENAME));
	}
	
	/**
	 * Reverts the level to the base version contained in memory.
	 * 
	 * @param c Current context.
	 */
	public void revertLevelToBase(Context c)
	{
		// The base is captured again from the reverted level before play starts, so level and
		// baseLevel stay separate objects and play does not alter the base. It requires an
		// earlier successful createBaseLevel, because otherwise baseLevel is null.
		level = baseLevel;
		contextualise(c);
		level.loadInit(c);
	}
	
	private void buildRandomBackdrop(Context c, int levelWidth, int levelHeight, Level randomLevel)
	{
		/** The backdrop image for this level. */
		String levelBackground = bgImages.get((int) (Math.random() * bgImages.size()));
		level.setBackground(levelBackground);
		
		//	Randomly choose whether to add extra non-node backdrop objects.
		int backdropChooser = (int) (Math.random() * 100);
		// On a roll of 0-99, 0-40 gives a planet and a moon (41%), 41-79 gives asteroids (39%),
		// and 80-99 adds nothing (20%).
		if (backdropChooser <= 40)
		{
			//	Create a list to hold the backdrop objects.
			ArrayList<BackdropElement> backdropObjects = new ArrayList<BackdropElement>();
			
			//	Randomly position the two sphere on level coordinates.
			Vector2D planetPos = new Vector2D(((levelWidth / 2) +
					((float)(Math.random() * levelWidth * 2 / 3 )) -
					levelWidth / 3),
					((levelHeight / 2) +
					((float)(Math.random() * levelHeight * 2 / 3 )) -
					levelHeight / 3));
			// Each sphere is centred within a third of the dimension either side of the middle, so
			// a width of 1200 gives x from 200 to 1000.
			Vector2D moonPos = new Vector2D(((levelWidth / 2) +
					((float)(Math.random() * levelWidth * 2 / 3 )) -
					levelWidth / 3),
					((levelHeight / 2) +
					((float)(Math.random() * levelHeight * 2 / 3 )) -
					levelHeight / 3));
			
			//	Randomly choose the sphere images.
			String planetImage = planetImages.get((int) (Math.random() * planetImages.size()));
			String moonImage = moonImages.get((int) (Math.random() * moonImages.size()));
			
			//	Determine the parallax effect and scaling factors.
			float parallaxEffect = (float) (Math.random() * 0.5f);
			// The planet is about 179 to 333 units across. The moon below is about 102 to 230, and
			// its parallax is always 0.15 to 0.30 above the planet's.
			float scaleFactor = (float) (Math.random() * 0.3 + 0.35); 
			
			//	Create the planet BackDropElement.
			backdropObjects.add(new BackdropElement(planetImage, planetPos, parallaxEffect,
					512 * scaleFactor, 512 * scaleFactor, 0));
			
			//	Randomly choose the scaling factor for the moon.
			scaleFactor = (float) (Math.random() * 0.25 + 0.20);
			
			//	Create the moon BackDropElement.
			backdropObjects.add(new BackdropElement(moonImage, moonPos, ((float) Math.random() * 0.15f + parallaxEffect + 0.15f),
					512 * scaleFactor, 512 * scaleFactor, 0));
			
			//	Set the level's backdrop objects to be this new list.
			randomLevel.setBackdropObjects(backdropObjects);
		}
		//	Randomly add asteroids to the level.
		else if (backdropChooser > 40 && backdropChooser < 80)
		{
			genAsteroids(c, randomLevel);
		}
	}
	
	private void genAsteroids(Context c, Level randomLevel)
	{
		//	List to hold the asteroid backdrop elements.
		ArrayList<BackdropElement> backdropObjects = new ArrayList<BackdropElement>();
		
		//	Starting parallax effect for the asteroids.
		float parallaxEffect = (float) (Math.random() * 0.5f);
		// The bound is drawn afresh on every check, so this always makes at least 7 asteroids and
		// at most 11. From i = 7 on, it stops at the first draw that is not above i.
		for (int i = 0; i < (int)(Math.random() * 5 + 7); i++)
		{
			//	Determine the scaling factors and rotation.
			float xScaleFactor = (float) (Math.random() * 0.3 + 0.7);
			float yScaleFactor = (float) (Math.random() * 0.3 + 0.7);
			float rotationFactor = (float) (Math.random() * 360);
			float rotationSpeed = (float) (Math.random() * 5);
			
			//	Decide on the texture to use.
			TexCoordinates textureRef;
			
			double chooser = Math.random();
			
			// Each of the four textures is chosen 25% of the time.
			if (chooser < 0.25)
				textureRef = GameTextureManager.asteroid1;
			else if (chooser < 0.5)
				textureRef = GameTextureManager.asteroid2;
			else if (chooser < 0.75)
				textureRef = GameTextureManager.asteroid3;
			else
				textureRef = GameTextureManager.asteroid4;
			
			//	Decide on the backdrop position.
			Vector2D backdropPos = new Vector2D((float)(Math.random() * randomLevel.getBoundingBox().width()), (float)(Math.random() * randomLevel.getBoundingBox().height()));
			
			//	Increase the parallax effect.
			parallaxEffect += (float)(Math.random() * 0.15f);
			// Each asteroid's parallax is the previous one's plus up to 0.15, capped at 0.8.
			// Velocity components fall between -2.5 and 2.5.
			if (parallaxEffect > 0.8f)
				parallaxEffect = 0.8f;
			
			//	Generate a random velocity.
			Vector2D vel = new Vector2D(((float) Math.random() * 5.0f) - 2.5f, ((float)Math.random() * 5) - 2.5f);
			
			//	Create a new BackdropElement with the randomly generated details.
			Resources r = c.getResources();
			BackdropElement newBackdrop = new BackdropElement(r.getResourceEntryName(R.drawable.asteroids),
					textureRef,
					backdropPos, parallaxEffect, 200 * xScaleFactor, 200 * yScaleFactor, rotationFactor, rotationSpeed, vel);
			//	Add the new backdrop element to the list.
			backdropObjects.add(newBackdrop);
		}
		
		//	Set the random asteroids to be the level's backdrop.
		randomLevel.setBackdropObjects(backdropObjects);
	}
	
	/**
	 * Used to generate 12 valid starting positions to be used for randomly
	 * generated levels with fixed positions, three to each corner of the level.
	 * 
	 * @param boundingBox
	 *        Rectangle of the level in level coordinates.
	 * @param fixedPos
	 *        Whether fixed starting positions are in use.
	 */
	private void initFixedStartingPositions(RectF boundingBox, boolean fixedPos)
	{
		// There are twelve slots, three per corner, in the order top-left (0-2), bottom-right
		// (3-5), top-right (6-8) and bottom-left (9-11), so the first two teams start in opposite
		// corners. Each corner's first slot sits exactly STARTING_POS_INSET in from both edges,
		// and the other two fall at random within that quadrant.
		startingPos = new Vector2D[12];
		Random rand = new Random();
		Vector2D slotPos;		
		boolean validPos = false;
		
		slotPos = new Vector2D(STARTING_POS_INSET, STARTING_POS_INSET);
		startingPos[0] = slotPos;
		
		do {
			slotPos = new Vector2D(rand.nextFloat() * boundingBox.width() / 2, rand.nextFloat() * boundingBox.height() / 2);
			// Passing the slot's own index compares only against slots already filled, because
			// later slots are still null.
			validPos = checkValidityOfPositions(boundingBox, startingPos, slotPos, 1);
		} while (!validPos);
		startingPos[1] = slotPos;
		
		do {
			slotPos = new Vector2D(rand.nextFloat() * boundingBox.width() / 2, rand.nextFloat() * boundingBox.height() / 2);
			validPos = checkValidityOfPositions(boundingBox, startingPos, slotPos, 2);
		} while (!validPos);
		startingPos[2] = slotPos;
		
		slotPos = new Vector2D(boundingBox.width() - STARTING_POS_INSET, boundingBox.height() - STARTING_POS_INSET);
		startingPos[3] = slotPos;
		validPos = false;
		
		do {
			slotPos = new Vector2D(boundingBox.width() - rand.nextFloat() * boundingBox.width() / 2, boundingBox.height() -
							rand.nextFloat() * boundingBox.height() / 2);
			validPos = checkValidityOfPositions(boundingBox, startingPos, slotPos, 4);
		} while (!validPos);
		startingPos[4] = slotPos;
		
		do {
			slotPos = new Vector2D(boundingBox.width() - rand.nextFloat() * boundingBox.width() / 2, boundingBox.height()
							- rand.nextFloat() * boundingBox.height() / 2);
			validPos = checkValidityOfPositions(boundingBox, startingPos, slotPos, 5);
		} while (!validPos);
		startingPos[5] = slotPos;
		
		slotPos = new Vector2D(boundingBox.width() - STARTING_POS_INSET, STARTING_POS_INSET);
		startingPos[6] = slotPos;
		validPos = false;
		
		do {
			slotPos = new Vector2D(boundingBox.width() - rand.nextFloat() * boundingBox.width() / 2, rand.nextFloat()
							* boundingBox.height() / 2);
			validPos = checkValidityOfPositions(boundingBox, startingPos, slotPos, 7);
		} while (!validPos);
		startingPos[7] = slotPos;
		
		do {
			slotPos = new Vector2D(boundingBox.width() - rand.nextFloat() * boundingBox.width() / 2, rand.nextFloat()
							* boundingBox.height() / 2);
			validPos = checkValidityOfPositions(boundingBox, startingPos, slotPos, 8);
		} while (!validPos);
		startingPos[8] = slotPos;
		
		slotPos = new Vector2D(STARTING_POS_INSET, boundingBox.height() - STARTING_POS_INSET);
		startingPos[9] = slotPos;
		validPos = false;
		
		do {
			slotPos = new Vector2D(rand.nextFloat() * boundingBox.width() / 2, boundingBox.height() -
							rand.nextFloat() * boundingBox.height() / 2);
			validPos = checkValidityOfPositions(boundingBox, startingPos, slotPos, 10);
		} while (!validPos);
		startingPos[10] = slotPos;
		
		do {
			slotPos = new Vector2D(rand.nextFloat() * boundingBox.width() / 2, boundingBox.height() - 
					rand.nextFloat() * boundingBox.height() / 2);
			validPos = checkValidityOfPositions(boundingBox, startingPos, slotPos, 11);
		} while (!validPos);
		startingPos[11] = slotPos;
	}
	
	/**
	 * Checks the validity of a start position, ensuring it does not
	 * spawn too close to another position or to the edge.
	 * 
	 * @param boundingBox
	 *        Rectangle of the level to ensure it spawns inside it.
	 * @param posList
	 *        Vector2D[] of already chosen starting positions, dependant on the
	 *        number to be checked against.
	 * @param toCheck
	 *        The vector to be checked.
	 * @param posToCheckUntil
	 *        The number of start positions to be checked against.
	 */
	private boolean checkValidityOfPositions(RectF boundingBox,
		Vector2D[] posList, Vector2D toCheck, int posToCheckUntil)
	{
		boolean valid = false;

		// A position must be more than half the inset (50 units) inside each edge and at least 80
		// units from every earlier position.
		if (toCheck.x < (STARTING_POS_INSET / 2)
			|| toCheck.x > boundingBox.width() - (STARTING_POS_INSET / 2)
			|| toCheck.y < (STARTING_POS_INSET / 2)
			|| toCheck.y > boundingBox.height() - (STARTING_POS_INSET / 2))
			return valid;
		else
		{
			for (int i = 0; i < posToCheckUntil; i++)
			{
				if(Math.abs((Vector2D.minus(toCheck, (posList[i])).getLength())) < Level.NODE_MAXIMUM_PROXIMITY)
					//	If too close to another position, return false.
					return valid;
				else
					continue;
			}
		}
		//	If none of the statements that indicate an invalid position has been met, return true.
		valid = true;
		return valid;
	}

	/**
	 * Method to randomly determine the size of a player's initial nodes.
	 * 
	 * @param sizesOutput
	 *        Array the method will place the different sizes into.
	 * @param shipsOutput
	 *        Array the method will place the different self-defence populations into.
	 * @param totalShips
	 *        The total amount of ships to be divided among the nodes.
	 * @param modifier
	 *        The level modifier for node size.
	 * @param lParams
	 *        The parameters of the level being generated.
	 */
	private void determineSizeAndPop(int[] sizesOutput, int[] shipsOutput,
		int totalShips, int modifier, LevelParams lParams)
	{
		int numOfStations = sizesOutput.length;	//	Length of either array of sizes to be weighted against.
		if (numOfStations == 1)	//	If there is only one starting station.
		{
			//	Set the size to size 3 (at this point, top size allowed).
			if (lParams.upgradesEnabled)
				sizesOutput[0] = 3;
			else
				sizesOutput[0] = 0;
			shipsOutput[0] = totalShips;
		}
		else
		{	//	Distribute population evenly with a 0.5 random variance.
			int remainingShips = totalShips;
			for (int i=0; i<numOfStations; i++)
			{
				if (!lParams.upgradesEnabled)
				{	//	If no upgrades enabled, then infer size simply.
					sizesOutput[i] = 0;
				}
				else if (i > 0)
					//	Randomize the node size for the other nodes if upgrades are enabled.
					sizesOutput[i] = getRandomNodeSize(modifier);

				else
					//	First node is always set to be size 3.
					sizesOutput[i] = 3;

				//	The last node gets whatever ships remain.
				if (i == numOfStations - 1)
					shipsOutput[i] = remainingShips;
				else
				{
					/* Work out how many ships each node gets. */
					int equalDivision = remainingShips / (numOfStations - i);
					// Each node but the last gets the even share of the remaining ships, plus or
					// minus half of it. For example, 30 ships over 3 stations gives a share of 10,
					// so 5 to 14. If the first takes 12, the next share is 18 / 2 = 9, giving 4 to
					// 13, and the last node takes what remains. A share never exceeds 1.5 times an
					// even split over at least two nodes, so remainingShips never goes negative
					// and the total always equals totalShips.
					double randomAmount = equalDivision + (equalDivision * Math.random() - equalDivision / 2.0);
					shipsOutput[i] = (int) randomAmount;
					
					remainingShips -= (int) randomAmount;
				}
			}
		}
	}

	/**
	 * Method to attempt to find a valid position for a spawn of a neutral node,
	 * away from the level's edges and from existing nodes.
	 * 
	 * @param levelBoundingBox
	 *        The rectangle of the current level.
	 */
	private Vector2D generateValidStartPos(RectF levelBoundingBox)
	{
		/** Current vector for testing */
		Vector2D currentVector = new Vector2D();
		/** Value for boolean based iteration */
		boolean validPos = false;
		// This only ends once a point lies more than 50 units from every edge with no node within
		// 80 units, so a map with no such point never returns.
		while (!validPos)
		{
			currentVector = new Vector2D((float)Math.random() * levelBoundingBox.width(),
					(float)Math.random() * levelBoundingBox.height());
			if (currentVector.x <= STARTING_POS_INSET / 2
				|| currentVector.x >= levelBoundingBox.width() - (STARTING_POS_INSET / 2)
				|| currentVector.y <= STARTING_POS_INSET / 2
				|| currentVector.y >= levelBoundingBox.height() - (STARTING_POS_INSET / 2))
					continue;
			else
			{
				if (level.getNodeAt(currentVector, Level.NODE_MAXIMUM_PROXIMITY) != null)
					/** Checks to see if the position is within range of any node. */
					continue;
				else
					validPos = true;
			}
		}
		return currentVector;
	}

	/**
	 * Gets a random node size, using the standard
	 * percentages for sizes 0, 2, 3 and 4.
	 * 
	 * @return A random node size, biased towards smaller node sizes.
	 */
	private int getRandomNodeSize()
	{
		return getRandomNodeSize(0);
	}
	
	/**
	 * Gets a random node size, using the standard
	 * percentages for sizes 0, 2, 3 and 4.  Can be modified by the modifier
	 * parameter, biasing probabilities toward lower or higher number sizes.
	 * 
	 * @param modifier The modifier indicating the biasing effect.
	 * @return A random node size
	 */
	private int getRandomNodeSize(int modifier)
	{
		// This is a roll of 0-99 shifted by 15 per modifier step. With modifier 0, 0-75 gives size
		// 0 (76%), 76-85 size 2 (10%), 86-95 size 3 (10%) and 96-99 size 4 (4%), and size 1 is
		// never returned. Modifier 1 moves the range to 15-114, leaving 61% at size 0 and 19% at
		// size 4. A negative modifier biases toward size 0.
		int nodeSizeChooser = (int)(Math.random() * 100);
		nodeSizeChooser += (modifier * 15);
		/**
		 * The size of the node to generate.
		 */
		int nodeSize;
		if (nodeSizeChooser <= 75)
		{
			nodeSize = 0;
		}
		else if (nodeSizeChooser > 75 &&
				nodeSizeChooser <= 85)
		{
			nodeSize = 2;
		}
		else if (nodeSizeChooser > 85 &&
				nodeSizeChooser <= 95)
		{
			nodeSize = 3;
		}
		else
		{
			nodeSize = 4;
		}
		
		return nodeSize;
	}
	
	/**
	 * Converts an integer value to an AI difficulty enum.
	 * <p>
	 * 0 - HARDCORE<br>
	 * 1 - EXPERIENCED<br>
	 * 2 - CASUAL<br>
	 * Default - EXPERIENCED<br>
	 * 
	 * @param difficulty
	 *        int value from 0 to 2 describing the desired difficulty level
	 * @return difficultyLevel.
	 */
	private AI.AI_DIFFICULTY convertIntToDifficulty(int difficulty)
	{
		AI.AI_DIFFICULTY difficultyLevel;
		// Any value outside 0-2 falls back to EXPERIENCED.
		switch (difficulty)
		{
		case 0:
			difficultyLevel = AI.AI_DIFFICULTY.HARDCORE;
			break;
		case 1:
			difficultyLevel = AI.AI_DIFFICULTY.EXPERIENCED;
			break;
		case 2:
			difficultyLevel = AI.AI_DIFFICULTY.CASUAL;
			break;
		default:
			difficultyLevel = AI.AI_DIFFICULTY.EXPERIENCED;
		}
		return difficultyLevel;
	}
	
	/**
	 * Converts a string 'AI1', 'AI2' or 'AI3' to an integer value from 0 to 2,
	 * for use with teams array 'aiDifficulty' integer value.
	 * 
	 * @param AI_difficulty
	 * @return The difficulty as an integer, 1 if the string is not recognised.
	 */
	public static int convertStringToDifficultyParcelable(String AI_difficulty)
	{
		int difficultyLevel = 1;
		// AI_difficulty must not be null, and unrecognised strings give 1.
		if (AI_difficulty.equals("AI1"))
			difficultyLevel = 0;
		else if (AI_difficulty.equals("AI2"))
			difficultyLevel = 1;
		else if (AI_difficulty.equals("AI3"))
			difficultyLevel = 2;
		return difficultyLevel;
	}
	
	/** Enum of the ways in which a level can be built in this version. */
	private enum LevelOrigins
	{
		/** Created from a reference to a file. */
		FILE_REF,
		/** Created from a file object. */
		FILE_OBJ,
		/** Created from the parameters on the fly. */
		PARAMS,
		/** Currently, the origins are unknown. */
		NA
		;
	}

	/**
	 * Releases the level this game is using.
	 */
	public void releaseLevel()
	{
		level = null;
	}
	
}
