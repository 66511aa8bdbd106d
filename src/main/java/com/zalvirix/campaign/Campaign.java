/*
 * A campaign map deserialised from an XML raw resource by Simple XML: loadFromFile reads it and
 * runs loadInit, which loads each level file to give its map item node metadata and bounds, then
 * applies saved progress from Profile and makes items next to completed ones available. After
 * that, setCamera and registerVBOs must run before update and the draw methods, which use the
 * camera and the VBOs they create. The shown code only ever sets items to AVAILABLE or COMPLETE.
 */
package com.zalvirix.campaign;

import android.content.Context;
import android.database.Cursor;
import android.graphics.RectF;
import android.util.Log;

import com.zalvirix.R;
import com.zalvirix.campaign.Connectable.Action;
import com.zalvirix.campaign.Connectable.ItemStatus;
import com.zalvirix.game.Camera;
import com.zalvirix.game.dialog.InfoDialog;
import com.zalvirix.game.gameObjects.BackdropElement;
import com.zalvirix.game.gameObjects.Level;
import com.zalvirix.graphics.Colour;
import com.zalvirix.graphics.Colour.ColourName;
import com.zalvirix.graphics.Graphics;
import com.zalvirix.graphics.vbo.IndexedTexturedQuadVBO;
import com.zalvirix.graphics.vbo.LineSegmentsVBO;
import com.zalvirix.graphics.vbo.VBOManager;
import com.zalvirix.util.Profile;
import com.zalvirix.util.SettingSingleton;
import com.zalvirix.util.Vector2D;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.microedition.khronos.opengles.GL11;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.ElementMap;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

@Root
public class Campaign
{
	@Attribute(name = "CampaignCode")
	private String campaignCode;
	
	public HashMap<String, Level> levelData;

	/**
	 * Map items keyed by level id; the same ids appear in connections, StartLevelID and the
	 * Profile progress rows.
	 */
	@ElementMap(name = "CampaignLevels")
	public HashMap<String, Connectable> campaignItems;

	@ElementList(name = "BackdropItems", required = false)
	private ArrayList<BackdropElement> backdropObjects = new ArrayList<BackdropElement>();

	@Attribute(name = "FirstLevelId")
	private String StartLevelID;

	@Element(name = "RightCornerCoord")
	private float boundingBoxRight;

	@Element(name = "LeftCornerCoord")
	private float boundingBoxLeft;

	@Element(name = "TopCornerCoord")
	private float boundingBoxTop;

	@Element(name = "BottomCornerCoord")
	private float boundingBoxBottom;

	@Element(name = "hasBackgroundImage", required = true)
	private boolean hasBackgroundImage = false;

	@Element(name = "backgroundImageName", required = false)
	private String bgImageName = null;

	private RectF boundingBox;

	private Camera cam;

	private IndexedTexturedQuadVBO bgVBO;

	/**
	 * Ids of completed items, rebuilt by loadInit; it may hold an id twice when both progress
	 * queries return it.
	 */
	public ArrayList<String> completedLevels;

	@Element(name = "preIntroDialog", required = false)
	public InfoDialog preIntroDialog;

	@Element(name = "introDialog", required = false)
	public InfoDialog introDialog;

	private LineSegmentsVBO boundingBoxVBO;

	private int nextLevelId;

	public void loadInit(Context context)
	{
		// RectF takes left, top, right, bottom, so the XML corner values are reordered here.
		boundingBox = new RectF(boundingBoxLeft, boundingBoxTop, boundingBoxRight, boundingBoxBottom);

		for (Connectable c : campaignItems.values())
		{
			c.loadInit();

			if (c.getAction() == Action.LOAD_LEVEL)
			{
				Level loadedLevel = null;
				Serializer serializer = new Persister();
				Log.i("LevelFactory", "LevelFactory - loading level...");

				// The level filename is a raw resource name; the parsed Level is used only for its
				// node metadata and bounding box.
				int resID = context.getResources().getIdentifier(c.levelFilename, "raw", context.getPackageName());
				InputStream stream = context.getResources().openRawResource(resID);
				try
				{
					loadedLevel = serializer.read(Level.class, stream);
					loadedLevel.loadInit(context);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				finally
				{
					try
					{
						stream.close();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}

				// pass node metadata to connectable and update its appearance on screen
				c.setNodeMetadata(loadedLevel.getNodeMetadata());

				c.setLevelBounds(loadedLevel.getBoundingBox());

			}
		}

		// Order matters: the list must exist before updateCompletedLevels fills it, and statuses
		// from progress must be set before evaluateLevelStatuses spreads availability from them.
		completedLevels = new ArrayList<String>();
		
		// set the start level to available
		campaignItems.get(StartLevelID).setStatus(ItemStatus.AVAILABLE);
		
		// update completed levels from profile and then check all levels
		updateCompletedLevels(context);
		
		evaluateLevelStatuses();

	}

	public void updateCompletedLevels(Context context)
	{
		// Progress is read twice, once under this campaign's code and once under the shared
		// Portal.CAMPAIGN_ID, where CampaignActivity records portals the player has passed; ids
		// that are not items in this campaign are skipped.
		Cursor db_completedLevels = Profile.instance(context).getCompletedLevels(campaignCode);

		if (db_completedLevels != null)
		{
			while (db_completedLevels.moveToNext())
			{
				String levelID = db_completedLevels.getString(db_completedLevels.getColumnIndex(Profile.PROGRESS_LEVEL_ID));
				if (campaignItems.get(levelID) != null)
				{

					campaignItems.get(levelID).setStatus(ItemStatus.COMPLETE);
					completedLevels.add(levelID);
				}
			}

			db_completedLevels.close();
		}
		
		db_completedLevels = Profile.instance(context).getCompletedLevels(Portal.CAMPAIGN_ID);

		if (db_completedLevels != null)
		{
			while (db_completedLevels.moveToNext())
			{
				String levelID = db_completedLevels.getString(db_completedLevels.getColumnIndex(Profile.PROGRESS_LEVEL_ID));
				if (campaignItems.get(levelID) != null)
				{

					campaignItems.get(levelID).setStatus(ItemStatus.COMPLETE);
					completedLevels.add(levelID);
				}
			}

			db_completedLevels.close();
		}
	}

	/**
	 * Returns null when parsing or loadInit throws, since the exception is only printed.
	 */
	public static Campaign loadFromFile(String filename, Context context)
	{
		Campaign loadedCampaign = null;
		Serializer serializer = new Persister();
		Log.i("LevelFactory", "LevelFactory - loading level...");

		int resID = context.getResources().getIdentifier(filename, "raw", context.getPackageName());
		InputStream stream = context.getResources().openRawResource(resID);
		try
		{
			loadedCampaign = serializer.read(Campaign.class, stream);
			loadedCampaign.loadInit(context);

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				stream.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}

		return loadedCampaign;
	}

	public void update(float delta)
	{
		// Items get the camera set by setCamera as well as delta; backdrop elements get only
		// delta.
		for (Connectable i : campaignItems.values())
		{
			i.update(delta, cam);
		}

		for (BackdropElement i : backdropObjects)
		{
			i.update(delta);
		}
	}

	public void drawBackground(GL11 gl, Graphics graphics)
	{
		// Colour is reset to opaque white first so the background texture is drawn without a tint
		// left by earlier drawing.
		gl.glColor4f(1, 1, 1, 1);
		
		if (hasBackgroundImage)
		{
			graphics.setTexture(bgImageName);
			graphics.drawIndexedTexturedQuadVBO(bgVBO);
		}
		else
		{
			graphics.setTexture(R.drawable.bg_tile);
			graphics.drawIndexedTexturedQuadVBO(bgVBO);
		}

		for (BackdropElement i : backdropObjects)
		{
			i.draw(gl, graphics, cam);
		}
	}

	public void draw(GL11 gl, Graphics graphics)
	{
		if (SettingSingleton.instance().debugMode)
		{
			// The outline VBO exists only if debug mode was on when registerVBOs ran.
			graphics.drawLineSegmentsVBO(boundingBoxVBO);
		}

		for (Connectable i : campaignItems.values())
		{
			i.draw(gl, graphics);
		}
	}

	public Connectable getLevelAtScreenPos(Vector2D pos, int errorDistance)
	{
		// Returns the first item within errorDistance of pos, or null; HashMap order is
		// unspecified, so when items overlap the one picked is arbitrary.
		for (Connectable i : campaignItems.values())
		{
			if (i.screenPos.checkWithinDistance(pos, errorDistance))
			{
				return i;
			}
		}

		return null;
	}

	public RectF getBoundingBox()
	{
		return boundingBox;
	}

	public void setCamera(Camera c)
	{
		cam = c;
	}

	public Connectable getStartingLevel()
	{
		return campaignItems.get(StartLevelID);
	}

	public void setLevelCompleted(String levelID)
	{
		// Only marks the item itself; its connected items become available when
		// evaluateLevelStatuses is called afterwards.
		completedLevels.add(levelID);
		
		if ( campaignItems != null )
		{
			campaignItems.get(levelID).setStatus(Connectable.ItemStatus.COMPLETE);
		}
	}

	public void removeNodeFromCampaign(CampaignLevel level)
	{
		campaignItems.remove(level.levelID);
	}

	public String getCampaignCode()
	{
		return campaignCode;
	}

	public void evaluateLevelStatuses()
	{
		// make sure that all available levels from completed levels are set as such
		for (String i : completedLevels)
		{
			// set as available all its connections
			for (String j : campaignItems.get(i).connections)
			{
				Connectable availableLevel = campaignItems.get(j);
				// if already completed, leave as it is
				if (availableLevel.getStatus() != ItemStatus.COMPLETE)
				{
					availableLevel.setStatus(ItemStatus.AVAILABLE);
				}
			}
		}
	}

	// determines if no campaign levels other than portals are completed
	public boolean hasNoCompletedLevels()
	{
		// Portals are skipped, so a campaign whose only completed items are portals still counts
		// as having none.
		for (Connectable i : campaignItems.values())
		{
			if ( i.getAction() != Connectable.Action.PORTAL )
			{
				if ( i.getStatus() == Connectable.ItemStatus.COMPLETE )
				{
					return false;
				}
			}
			
		}
		
		return true;
	}

	public void registerVBOs(VBOManager vboMgr)
	{
		// The background VBO is registered in every case; only its geometry depends on
		// hasBackgroundImage.
		bgVBO = vboMgr.addIndexedTexturedQuadVBO();

		if (hasBackgroundImage)
		{
			initialiseBackgroundImage();
		}
		else
		{
			Level.initialiseBackgroundTiledGeometry(bgVBO, SettingSingleton.instance().screenWidth, SettingSingleton.instance().screenHeight);
		}

		if (SettingSingleton.instance().debugMode)
		{
			// Requires loadInit to have built boundingBox; room for 8 vertices and 4 lines covers
			// the four outline edges, each with its own two endpoints.
			boundingBoxVBO = vboMgr.addLineSegmentsVBO();
			Colour boxColour = new Colour(ColourName.ZALVIRIX_GREEN);
			boundingBoxVBO.initialiseArrays(LineSegmentsVBO.VERTEX_FLOAT_VALUES_PER_RGBA_POS * 8, LineSegmentsVBO.INDEX_SHORT_VALUES_PER_RGBA_LINE * 4);

			boundingBoxVBO.addLine(boundingBox.left, boundingBox.top, boundingBox.left, boundingBox.bottom, boxColour);
			boundingBoxVBO.addLine(boundingBox.left, boundingBox.bottom, boundingBox.right, boundingBox.bottom, boxColour);
			boundingBoxVBO.addLine(boundingBox.right, boundingBox.bottom, boundingBox.right, boundingBox.top, boxColour);
			boundingBoxVBO.addLine(boundingBox.right, boundingBox.top, boundingBox.left, boundingBox.top, boxColour);

			boundingBoxVBO.finalisePoints();
		}

		for (BackdropElement i : backdropObjects)
		{
			i.registerVBOs(vboMgr);
		}

		for (Connectable i : campaignItems.values())
		{
			i.registerVBOs(vboMgr);
		}
	}

	private void initialiseBackgroundImage()
	{
		bgVBO.initialiseArrays(IndexedTexturedQuadVBO.VERTEX_FLOAT_VALUES_PER_TEX_QUAD, IndexedTexturedQuadVBO.INDEX_SHORT_VALUES_PER_TEX_QUAD);

		// One quad anchored at the origin, as tall as the screen and twice as wide, e.g. 1440 by
		// 720 on a 720-pixel-high display.
		bgVBO.addTexQuadCornerAnchored(new Vector2D(0, 0), (float) SettingSingleton.instance().screenHeight * 2, SettingSingleton.instance().screenHeight);
		bgVBO.finalisePoints();
	}
}
