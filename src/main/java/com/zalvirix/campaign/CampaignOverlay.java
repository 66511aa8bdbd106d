/*
 * Draws the campaign map overlay: lines between connected levels, a ring for each level, a pulsing
 * reticule on available levels, a zoom-out button and out-of-bounds indicators, plus the level
 * info panel while a level is selected. All lines, rings and particles are rebuilt every frame
 * into one shared coloured-triangle VBO, whose capacity is counted once in
 * calculateNecessaryGeometry. registerVBOs must run before initialiseConnections or draw, since
 * both write into the VBOs it creates. Touch handlers set flags and the selected level, which draw
 * and getLoadLevelEvent read later. Levels and connections are kept sorted by ascending parallax,
 * so those with lower parallax are drawn first and higher ones land on top.
 */
package com.zalvirix.campaign;

import android.content.Context;
import android.graphics.Rect;

import com.zalvirix.R;
import com.zalvirix.game.uiElements.OutOfBoundsIndicator;
import com.zalvirix.graphics.Colour;
import com.zalvirix.graphics.Graphics;
import com.zalvirix.graphics.textureManagement.CampaignTextureManager;
import com.zalvirix.graphics.vbo.ColouredTrianglesVBO;
import com.zalvirix.graphics.vbo.IndexedTexturedQuadVBO;
import com.zalvirix.graphics.vbo.TexturedQuadVBO;
import com.zalvirix.graphics.vbo.VBOManager;
import com.zalvirix.sound.MenuSFX;
import com.zalvirix.util.SettingSingleton;
import com.zalvirix.util.Vector2D;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL11;

public class CampaignOverlay {
	public Vector2D titlePos;
	public Vector2D flavourTextPos;
	
	//Line thickness amounts:
	private static final float CAMPAIGN_LINE_MIN_WIDTH = 1;
	/**
	 * Ring thickness is (1 + parallax*15)*zoom, so parallax 0.5 at zoom 1 gives 8.5. Connection
	 * lines scale only the parallax part by zoom.
	 */
	private static final float CAMPAIGN_LINE_THICKNESS_VARIATION = 15;
	
	private static final int RETICULE_WIDTH = 128;
	private static final int RETICULE_HEIGHT = 128;
	/**
	 * The reticule shows for 0.6s, then hides for 0.8s, giving a 1.4s cycle.
	 */
	private static final float RETICULE_LOOP_TIME = 0.6f;
	private static final float RETICULE_LOOP_DELAY = 0.8f;
	/**
	 * While shown, the reticule grows by timer*0.5*zoom, up to 0.3*zoom extra at the end of its
	 * 0.6s.
	 */
	static final float RETICULE_SCALE_VARIANCE = .5f;
	
	static final int LEVEL_CIRCLE_SEGMENTS = 40;
	static final float LEVEL_CIRCLE_RADIUS = 35f;
	static final float LINE_CONNECTION_RADIUS = 35f;
	
	/**
	 * One-shot flag, raised by the go button and cleared when getLoadLevelEvent reads it.
	 */
	private boolean loadLevelEvent;
	public Rect zoomButtonBounds;
	/**
	 * True while a touch rests on the zoom button; draw then uses the black texture.
	 */
	private boolean userIsPressingZoomOut = false;
	private IndexedTexturedQuadVBO zoomOutButtonVBO;

	/**
	 * Capacities in floats and shorts for the triangle VBO, set by calculateNecessaryGeometry and
	 * used on every rebuild.
	 */
	private int noOfTriVertices = 0;
	private int noOfTriIndices = 0;
	
	private ColouredTrianglesVBO overlayTrianglesVBO;
	
	private TexturedQuadVBO reticuleVBO;
	private float reticuleTimer;
	private boolean reticuleVisible;
	
	private CampaignCamera campaignCam;
	private Campaign camp;
	private ArrayList<UniqueLevelPair> levelConnections;
	private ArrayList<Connectable> campaignLevels;
	
	private Connectable selectedLevel;
	private LevelInfoOverlay levelInfo;
	private Connectable levelToLoad;
	
	public static final Colour AVAILABLE_COLOUR = new Colour(Colour.ColourName.WHITE);
	public static final Colour LOCK_COLOUR = new Colour(Colour.ColourName.GREY);
	public static final Colour COMPLETE_COLOUR = new Colour(Colour.ColourName.ZALVIRIX_GREEN);
	public static final Colour WON_LINE_INNER = new Colour(1,1,1,1);
	public static final Colour WON_LINE_OUTER = new Colour(Colour.ColourName.ZALVIRIX_GREEN);
	public static final Colour UNAVAIL_LINE_INNER = new Colour(0.8f,0.8f,0.8f,1);
	public static final Colour UNAVAIL_LINE_OUTER = new Colour(0.2f,0.2f,0.2f,0.5f);
	public static final Colour INVISIBLE = new Colour(0,0,0,0);
	public static final Colour BACKING_COLOUR = new Colour(0.15f,0.15f,0.15f,0.8f);
	
	/**
	 * Holds particles only for pairs whose two ends are both unlocked.
	 */
	private ArrayList<LevelConnectionParticle> connections;
	private MenuSFX sfx;
	private OutOfBoundsIndicator oobIndicators;
	
	
	/**
	 * VBO fields stay null here until registerVBOs is called.
	 */
	public CampaignOverlay(Campaign currCampaign, Context context, CampaignCamera cam, MenuSFX menuSfx) {
		camp = currCampaign;
		campaignCam = cam;
		
		reticuleTimer = 0;
		reticuleVisible = true;
		sfx = menuSfx;
		levelInfo = new LevelInfoOverlay(camp.campaignItems, cam, sfx);
		connections = new ArrayList<LevelConnectionParticle>();
		oobIndicators = new OutOfBoundsIndicator(cam);

		//Sort the levels into order of least parallax amount to greatest:
		campaignLevels = quicksortLevels(new ArrayList<Connectable>(camp.campaignItems.values()));
		
		// Zoom button in the bottom-left corner. On a 1280x720 screen it spans left 51, top 576,
		// right 182, bottom 691.
		zoomButtonBounds = new Rect(SettingSingleton.instance().screenWidth/25, SettingSingleton.instance().screenHeight*4/5,
				SettingSingleton.instance().screenWidth/7, SettingSingleton.instance().screenHeight*24/25);
	}
	
	/**
	 * Advances the particles, the info panel only while a level is selected, the reticule phase
	 * timer and the out-of-bounds indicators.
	 */
	public void update(float delta) {
		for(LevelConnectionParticle i : connections) {
			i.update(delta);
		}
		if(selectedLevel != null) {
			levelInfo.update();
		}
		// The timer restarts at 0 on each phase switch, so in the visible phase it runs from 0 to
		// 0.6. draw uses that range for scale and fade.
		reticuleTimer += delta;
		if(reticuleVisible == true) {
			if(reticuleTimer > RETICULE_LOOP_TIME) {
				reticuleTimer = 0;
				reticuleVisible = false;
			}
		}
		else {
			if(reticuleTimer > RETICULE_LOOP_DELAY) {
				reticuleTimer = 0;
				reticuleVisible = true;
			}
		}

		oobIndicators.update(delta);
	}
	
	public void draw(GL11 gl, Graphics graphics) {
		// Geometry is rebuilt each frame because screen positions and radii depend on the current
		// camera zoom.
		updateAllGeometry();
		
		graphics.drawColouredTrianglesVBO(overlayTrianglesVBO);
		
		// The button shows only with no level selected and both current and target zoom more than
		// 0.5 above minZoom. Once a zoom-out is requested, nextZoom drops to minZoom and the
		// button hides.
		if(selectedLevel == null && campaignCam.zoom - campaignCam.minZoom > 0.5f && campaignCam.nextZoom - campaignCam.minZoom > 0.5f) {
			// The button VBO holds one quad, refilled each frame and released after drawing.
			zoomOutButtonVBO.initialiseArrays(IndexedTexturedQuadVBO.VERTEX_FLOAT_VALUES_PER_TEX_QUAD, IndexedTexturedQuadVBO.INDEX_SHORT_VALUES_PER_TEX_QUAD);
			if(userIsPressingZoomOut == true) {
				zoomOutButtonVBO.addQuad(zoomButtonBounds.exactCenterX(), zoomButtonBounds.exactCenterY(), zoomButtonBounds.width(), zoomButtonBounds.height(), CampaignTextureManager.buttonTextureLookup.get(CampaignTextureManager.TextureMapName.ZOOM_OUT_BLACK));
			}
			else {
				zoomOutButtonVBO.addQuad(zoomButtonBounds.exactCenterX(), zoomButtonBounds.exactCenterY(), zoomButtonBounds.width(), zoomButtonBounds.height(), CampaignTextureManager.buttonTextureLookup.get(CampaignTextureManager.TextureMapName.ZOOM_OUT));
			}
			zoomOutButtonVBO.finalisePoints();
			graphics.setTexture(R.drawable.zoom_out_button);
			
			graphics.drawIndexedTexturedQuadVBO(zoomOutButtonVBO);
			
			zoomOutButtonVBO.release(gl);
		}
		
		for(Connectable i : campaignLevels) {
			if(i.getStatus() == Connectable.ItemStatus.AVAILABLE && reticuleVisible) {
				gl.glPushMatrix();
					gl.glTranslatef(i.screenPos.x, i.screenPos.y, 0);
					// Example: zoom 1, parallax 0.8 and timer 0.3 give a scale of 0.8 + 0.15 =
					// 0.95.
					gl.glScalef(campaignCam.zoom*i.parallax + reticuleTimer*RETICULE_SCALE_VARIANCE*campaignCam.zoom,
								campaignCam.zoom*i.parallax + reticuleTimer*RETICULE_SCALE_VARIANCE*campaignCam.zoom,
								0);
					// Fades from opaque to clear over the visible phase; timer 0.3 gives alpha
					// 0.5.
					graphics.setAlpha(1 - (reticuleTimer/RETICULE_LOOP_TIME));
					graphics.setTexture(R.drawable.reticule);
					graphics.drawTexturedQuadVBO(reticuleVBO);
					// Alpha is reset so later draws are not faded.
					graphics.setAlpha(1);
				gl.glPopMatrix();
			}
		}
		
		overlayTrianglesVBO.release(gl);
		
		oobIndicators.draw(gl, graphics);
	}
	
	public void drawOverlay(GL11 gl, Graphics graphics) {
		if(selectedLevel != null) {
			levelInfo.draw(gl, graphics);
		}
	}

	/**
	 * Returns true when the touch was used: a tap inside the selected ring, the go button, or a
	 * next-level button. Cancel starts a zoom-out but still returns false. Button states are reset
	 * first so no press carries over.
	 */
	public boolean checkLevelMenuEvent(Vector2D eventPos) {
		levelInfo.resetButtonStates();
		if(selectedLevel != null) {
			Vector2D distanceFromSelectedLevel = Vector2D.minus(selectedLevel.screenPos, eventPos);
			// The hit radius matches the drawn ring, 35*zoom*parallax; at zoom 2 and parallax 0.5
			// that is 35 pixels.
			if(distanceFromSelectedLevel.getLength() < LEVEL_CIRCLE_RADIUS*campaignCam.zoom*selectedLevel.parallax) {
				return true;
			}
			else if(levelInfo.goButtonBounds.contains((int)eventPos.x, (int)eventPos.y)) { 
				sfx.playSound(R.raw.button_press, 0.1f, 10);
				loadLevelEvent = true;
				levelToLoad = selectedLevel;
				return true;
			}
			else if(levelInfo.cancelButtonBounds.contains((int)eventPos.x, (int)eventPos.y)) { 
				sfx.playSound(R.raw.button_press, 0.1f, 10);
				campaignCam.nextZoom = campaignCam.minZoom;
			}
			else { 
				Connectable nextLevel = levelInfo.checkNextLevelButtons(eventPos); 
				if(nextLevel != null) {
					// Selection goes through the input handler singleton, not setSelectedLevel
					// directly.
					CampaignInputHandler.instance().setSelectedLevel(nextLevel);
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * A null level clears the selection. Otherwise the panel gets the ring's on-screen radius at
	 * the current zoom.
	 */
	public void setSelectedLevel(Connectable levelAtEvent) {
		if(levelAtEvent != null) {
			selectedLevel = levelAtEvent;
			float circleRadius = LEVEL_CIRCLE_RADIUS*campaignCam.zoom * selectedLevel.parallax;					
			levelInfo.setLevel(selectedLevel, circleRadius);
		}
		else {
			selectedLevel = null;
		}
	}
	
	/**
	 * Returns the chosen level once per go press, then null until the next press.
	 */
	public Connectable getLoadLevelEvent() {
		Connectable levelToLoad = null;
		if(loadLevelEvent == true) {
			loadLevelEvent = false;
			levelToLoad = this.levelToLoad;
		}
		
		return levelToLoad;
	}
	
	/**
	 * Collects every connection as an unordered pair and sorts the pairs by average parallax. It
	 * makes particles for fully unlocked pairs, then sizes and builds the geometry. registerVBOs
	 * must have run already.
	 */
	public void initialiseConnections() {
		connections.clear();
		
		ArrayList<UniqueLevelPair> uniqueLevelPairs = new ArrayList<UniqueLevelPair>();
		for(Connectable i : campaignLevels) {
			if(i.connections != null && !i.connections.isEmpty()) {
				for(String j : i.connections) {
					UniqueLevelPair currentPair = new UniqueLevelPair(i.levelID, j);
					// contains uses UniqueLevelPair.equals, which ignores order, so A→B and B→A
					// become one pair.
					if(!uniqueLevelPairs.contains(currentPair)) {
						uniqueLevelPairs.add(currentPair);
					}
				}
			}
		}
		
		levelConnections = quicksortConnections(uniqueLevelPairs);
						
		for(UniqueLevelPair i : levelConnections) {
			if(camp.campaignItems.get(i.level1).getStatus() != Connectable.ItemStatus.LOCKED && camp.campaignItems.get(i.level2).getStatus() != Connectable.ItemStatus.LOCKED) {
				connections.add(new LevelConnectionParticle(camp.campaignItems.get(i.level1), camp.campaignItems.get(i.level2), campaignCam));
			}
		}
		
		calculateNecessaryGeometry();
		updateAllGeometry();
	}
	
	/**
	 * Each particle reserves six triangles and each pair one double-gradient line. A line is
	 * reserved even when addLevelConnectionLine skips it, so the totals are an upper bound.
	 */
	private void calculateNecessaryGeometry() {
		noOfTriIndices = 0;
		noOfTriVertices = 0;
		
		for(int i = 0; i < connections.size(); i++) {
			noOfTriVertices += ColouredTrianglesVBO.VERTEX_FLOATS_PER_TRIANGLE*6;
			noOfTriIndices += ColouredTrianglesVBO.INDEX_SHORTS_PER_TRIANGLE*6;
		}
		
		noOfTriVertices += levelConnections.size()*ColouredTrianglesVBO.VERTEX_FLOATS_PER_2xGRADIENT_LINE;
		noOfTriIndices += levelConnections.size()*ColouredTrianglesVBO.INDEX_SHORTS_PER_2xGRADIENT_LINE;
		
		for(Connectable c : campaignLevels) {
			noOfTriVertices += c.getVertexCount();
			noOfTriIndices += c.getIndexCount();
		}
	}
	
	/**
	 * Order matters: lines first, then backing discs and rings over their ends, then particles on
	 * top.
	 */
	public void updateAllGeometry() {
		overlayTrianglesVBO.initialiseArrays(noOfTriVertices, noOfTriIndices);
		
		for(UniqueLevelPair i : levelConnections) {
			if(camp.campaignItems.get(i.level1).getStatus() != Connectable.ItemStatus.LOCKED && camp.campaignItems.get(i.level2).getStatus() != Connectable.ItemStatus.LOCKED) {
				addLevelConnectionLine(camp.campaignItems.get(i.level1), camp.campaignItems.get(i.level2), true);
			}
			else {
				addLevelConnectionLine(camp.campaignItems.get(i.level1), camp.campaignItems.get(i.level2), false);
			}
		}
		
		for(Connectable i : campaignLevels) {
			if(i.getAction() == Connectable.Action.LOAD_LEVEL) {
				// Parallax 0.5 at zoom 1 gives a 17.5-pixel disc.
				float circleRadius = LEVEL_CIRCLE_RADIUS*campaignCam.zoom * i.parallax;
				overlayTrianglesVBO.addFilledRegularPolygon(i.screenPos.x, i.screenPos.y, circleRadius, LEVEL_CIRCLE_SEGMENTS, BACKING_COLOUR);
				float circleThickness = (CAMPAIGN_LINE_MIN_WIDTH + (i.parallax*CAMPAIGN_LINE_THICKNESS_VARIATION))*campaignCam.zoom;
				switch(i.getStatus()) {					
					case COMPLETE:
						// The ring runs from the disc edge to radius+thickness. It shades inner
						// white to the status colour at its middle, then to transparent.
						overlayTrianglesVBO.add2xGradientedRegularPolygon(i.screenPos.x, i.screenPos.y, circleRadius, circleThickness/2 + circleRadius, circleRadius + circleThickness, LEVEL_CIRCLE_SEGMENTS, WON_LINE_INNER, COMPLETE_COLOUR, INVISIBLE);
						break;
					case AVAILABLE:
						overlayTrianglesVBO.add2xGradientedRegularPolygon(i.screenPos.x, i.screenPos.y, circleRadius, circleThickness/2 + circleRadius, circleRadius + circleThickness, LEVEL_CIRCLE_SEGMENTS, WON_LINE_INNER, AVAILABLE_COLOUR, INVISIBLE);
						break;
					case LOCKED:
						// Locked levels get a single grey-to-transparent gradient.
						overlayTrianglesVBO.addGradientedRegularPolygon(i.screenPos.x, i.screenPos.y, circleRadius, circleRadius + circleThickness, LEVEL_CIRCLE_SEGMENTS, LOCK_COLOUR, INVISIBLE);
						break;
				}
			}
		}
		
		for(LevelConnectionParticle i : connections) {
			i.addGeometry(overlayTrianglesVBO);
		}
		
		overlayTrianglesVBO.finalisePoints();
	}
	
	/**
	 * Draws a line trimmed to stop at each level's connection radius. Nothing is drawn when the
	 * two radii overlap: at zoom 1 with both parallaxes 1, the radii sum to 70, so a 60-pixel gap
	 * draws nothing.
	 */
	private void addLevelConnectionLine(Connectable l1, Connectable l2, boolean available) {
		Colour innerLineColour;
		Colour outerLineColour;
		Colour outerMostColour = INVISIBLE;
		Vector2D distanceBetween = Vector2D.minus(l1.screenPos, l2.screenPos);
		//If the distance between the two nodes is less than the sum of their range of interaction, don't draw the line. 
		if(distanceBetween.getLength() <= LINE_CONNECTION_RADIUS*campaignCam.zoom*l1.parallax + LINE_CONNECTION_RADIUS*campaignCam.zoom*l2.parallax) {
			return;
		}
		// distanceBetween points from l2 to l1, so subtracting moves the start toward l2 and
		// adding moves the end toward l1.
		Vector2D lineStartPos = Vector2D.minus(l1.screenPos, Vector2D.scaledToLength(distanceBetween, LINE_CONNECTION_RADIUS*campaignCam.zoom*l1.parallax));
		Vector2D lineEndPos = Vector2D.plus(l2.screenPos, Vector2D.scaledToLength(distanceBetween, LINE_CONNECTION_RADIUS*campaignCam.zoom*l2.parallax));
		
		// Parallax 0.5 at zoom 2 gives 1 + 7.5*2 = 16.
		float thicknessAtStart = CAMPAIGN_LINE_MIN_WIDTH + (l1.parallax*CAMPAIGN_LINE_THICKNESS_VARIATION)*campaignCam.zoom;
		float thicknessAtEnd = CAMPAIGN_LINE_MIN_WIDTH + (l2.parallax*CAMPAIGN_LINE_THICKNESS_VARIATION)*campaignCam.zoom;
		
		if(available == true) {
			innerLineColour = WON_LINE_INNER;
			outerLineColour = WON_LINE_OUTER;
		}
		else {
			innerLineColour = UNAVAIL_LINE_INNER;
			outerLineColour = UNAVAIL_LINE_OUTER;
		}
		
		overlayTrianglesVBO.addDoubleSymetricallyGradientedLine(lineStartPos, lineEndPos, innerLineColour, outerLineColour, outerMostColour, thicknessAtStart, thicknessAtEnd, 0.3f);
	}
	
	/**
	 * Builds new lists rather than sorting in place, in ascending parallax. The pivot sits at
	 * index ceil(n/2), so index 1 for two items and 2 for three. Items equal to the pivot go into
	 * less, skipping the pivot's own index so it appears once.
	 */
	private ArrayList<Connectable> quicksortLevels(ArrayList<Connectable> input) {
		if(input.size() <= 1) {
			return input;
		}
		
		int middle = (int) Math.ceil((double)input.size() / 2);
		Connectable pivot = input.get(middle);
		
		ArrayList<Connectable> less = new ArrayList<Connectable>();
		ArrayList<Connectable> greater = new ArrayList<Connectable>();
		
		for(int i = 0; i < input.size(); i++) {
			if(input.get(i).parallax <= pivot.parallax) {
				if(i != middle) {
					less.add(input.get(i));
				}
			}
			else {
				greater.add(input.get(i));
			}
		}
		
		// Inputs of size one or zero are returned as they are.
		return concatenateLevels(quicksortLevels(less), pivot, quicksortLevels(greater));
	}
	
	private ArrayList<Connectable> concatenateLevels(ArrayList<Connectable> less, Connectable pivot, ArrayList<Connectable> greater) {
		ArrayList<Connectable> list = new ArrayList<Connectable>();
		
		for(int i = 0; i < less.size(); i++) {
			list.add(less.get(i));
		}
		list.add(pivot);
		for(int i = 0; i < greater.size(); i++) {
			list.add(greater.get(i));
		}
		
		return list;
	}
	
	/**
	 * Same scheme as quicksortLevels, keyed on each pair's average parallax.
	 */
	private ArrayList<UniqueLevelPair> quicksortConnections(ArrayList<UniqueLevelPair> input) {
		if(input.size() <= 1) {
			return input;
		}
		
		int middle = (int) Math.ceil((double)input.size() / 2);
		UniqueLevelPair pivot = input.get(middle);
		
		ArrayList<UniqueLevelPair> less = new ArrayList<UniqueLevelPair>();
		ArrayList<UniqueLevelPair> greater = new ArrayList<UniqueLevelPair>();
		
		for(int i = 0; i < input.size(); i++) {
			if(input.get(i).getAverageParallax() <= pivot.getAverageParallax()) {
				if(i != middle) {
					less.add(input.get(i));
				}
			}
			else {
				greater.add(input.get(i));
			}
		}
		
		return concatenateConnections(quicksortConnections(less), pivot, quicksortConnections(greater));
	}
	
	private ArrayList<UniqueLevelPair> concatenateConnections(ArrayList<UniqueLevelPair> less, UniqueLevelPair pivot, ArrayList<UniqueLevelPair> greater) {
		ArrayList<UniqueLevelPair> list = new ArrayList<UniqueLevelPair>();
		
		for(int i = 0; i < less.size(); i++) {
			list.add(less.get(i));
		}
		list.add(pivot);
		for(int i = 0; i < greater.size(); i++) {
			list.add(greater.get(i));
		}
		
		return list;
	}

	/**
	 * Must run before initialiseConnections and draw, which fill and draw the VBOs made here.
	 */
	public void registerVBOs(VBOManager vboMgr) {
		levelInfo.registerVBOs(vboMgr);
		oobIndicators.registerVBOs(vboMgr);
		reticuleVBO = vboMgr.addTexturedQuadVBO(new Vector2D(0,0), RETICULE_WIDTH, RETICULE_HEIGHT);
		overlayTrianglesVBO = vboMgr.addColouredTrianglesVBO();
		zoomOutButtonVBO = vboMgr.addIndexedTexturedQuadVBO();
	}

	public void processMovement(Vector2D eventPos) {
			levelInfo.processMovement(eventPos);
	}

	/**
	 * A touch moving onto the button marks it pressed and plays the click; moving off clears the
	 * press.
	 */
	public boolean checkZoomOutButtonMovement(Vector2D eventPos) {
		if(zoomButtonBounds.contains((int)eventPos.x, (int)eventPos.y) == true) {
			sfx.playSound(R.raw.button_press, 0.1f, 10);
			userIsPressingZoomOut = true;
			return true;
		}
		userIsPressingZoomOut = false;
		return false;
	}

	/**
	 * On release the press clears; a release inside the button starts a zoom-out to minZoom.
	 */
	public void checkZoomOutPress(Vector2D eventPos) {
		userIsPressingZoomOut = false;
		if(zoomButtonBounds.contains((int)eventPos.x, (int)eventPos.y) == true) {
			campaignCam.nextZoom = campaignCam.minZoom;
		}
	}
	
	/**
	 * An inner class so it can look up parallax through the enclosing campaign.
	 */
	public class UniqueLevelPair {
		String level1;
		String level2;
		
		public UniqueLevelPair(String level1Id, String level2Id) {
			level1 = level1Id;
			level2 = level2Id;
		}
		
		/**
		 * Parallaxes 0.2 and 0.6 average to 0.4.
		 */
		public float getAverageParallax() {
			float parallax = camp.campaignItems.get(level1).parallax;
			return (parallax+camp.campaignItems.get(level2).parallax)/2;
		}
		
		//Pairs are equal regardless of the order of their two levels.
		@Override
		public boolean equals(Object l) {
			// The first clause matches the same order, the second the swapped order.
			return (this.level1.equals(((UniqueLevelPair)l).level1) && this.level2.equals(((UniqueLevelPair)l).level2) ||
					this.level2.equals(((UniqueLevelPair)l).level1) && this.level1.equals(((UniqueLevelPair)l).level2));
			
		}
	}
}
