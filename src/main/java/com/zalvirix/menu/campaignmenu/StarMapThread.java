/*
 * Runs the campaign star map screen: update advances timers and child panels, draw renders them
 * through GL, and processTouch routes input, ending in a LOAD_CAMPAIGN message. The canvas is
 * split vertically, with a StarMap on top and a CampaignInfoDisplay below. Canvas size is polled
 * on each update. A change re-lays-out the children there and sets a flag so that draw, which
 * holds the GL object, releases and rebuilds the size-dependent VBOs. The scan-box corners set by
 * genTargetingVBO feed both the scanning text bounds and the area where ScreenLine particles
 * spawn, so that method must run before genTextBounds.
 */
package com.zalvirix.menu.campaignmenu;

import android.content.Context;
import android.graphics.RectF;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.zalvirix.ActivityBaseClasses.Base_Activity;
import com.zalvirix.ActivityBaseClasses.Base_Thread;
import com.zalvirix.R;
import com.zalvirix.campaign.Portal;
import com.zalvirix.game.gameObjects.particle.ParticleManager;
import com.zalvirix.game.gameObjects.particle.ScreenLine;
import com.zalvirix.graphics.Colour;
import com.zalvirix.graphics.Graphics;
import com.zalvirix.graphics.vbo.IndexedTexturedQuadVBO;
import com.zalvirix.graphics.vbo.LineSegmentsVBO;
import com.zalvirix.graphics.vbo.VBOManager;
import com.zalvirix.sound.MenuSFX;
import com.zalvirix.util.SettingSingleton;
import com.zalvirix.util.Vector2D;

import java.util.LinkedHashMap;

import javax.microedition.khronos.opengles.GL11;

public class StarMapThread extends Base_Thread
{
  public final static float A_BIG_SCREEN_WIDTH = 1200;

  /**
   * The two ratios sum to 1. On an 800-pixel-high canvas the map takes the top 520 pixels and the
   * info panel the other 280, and draw and processTouch both use 520 as the split line.
   */
  public final static float MAP_HEIGHT_RATIO = 0.65f;
  public final static float INFO_HEIGHT_RATIO = 0.35f;
  /**
   * Seconds the tooltip stays fully opaque, followed by TOOLTIP_FADE_PERIOD seconds of linear
   * fade, after which draw stops drawing it.
   */
  public final static float TOOLTIP_FADE_TIME = 4;
  public final static float TOOLTIP_FADE_PERIOD = 1;

  private Handler handler;

  private Vector2D scanBoxTopLeft, scanBoxBotRight;
  private LineSegmentsVBO targetingVBO;
  
  public final static float TARGETING_ALPHA = 0.3f;
  /**
   * Static, so every instance shares it and each constructor call replaces it; the targeting lines
   * and the title text take their colour from it.
   */
  public static Colour textColour;

  private float lineTimer = 0, tooltipFadeTimer = 0;

  private ParticleManager lineManager;
  private final static float LINE_FREQ = 0.45f;
  private final static float LINE_FREQ_VARIANCE = 0.15f;
  /**
   * Seconds until the next scan line spawns, drawn again after each spawn.
   */
  private float nextLineTime = LINE_FREQ;
  /**
   * One shared vector passed to every ScreenLine that update spawns.
   */
  private static Vector2D zeroVector = new Vector2D(0, 0);
  private final static int LINE_THICKNESS = 5;

  private IndexedTexturedQuadVBO tooltipVBO;
  private static final String SCANNING_STRING = "Scanning...";
  private static final String TITLE_STRING = " Star map";
  private RectF scanningBounds, titleBounds;
  public final static float TEXT_INSET = 30;

  /**
   * Last canvas size seen by canvasResized; all layout in this class is derived from these two
   * values.
   */
  private int canvasWidth, canvasHeight;

  /**
   * The first flag is set by update, which has no GL object, and consumed by draw, which has one.
   */
  private boolean updateVbosOnNextLoop = false, updateCameraOnInit = false;

  private StarMap map;
  private GLSurfaceView canvas;
  private MenuSFX sfx;
  private CampaignIcon currCampaign;
  private CampaignInfoDisplay infoDisplay;
  private String nextCampaign;

  public StarMapThread(Context _context, GLSurfaceView _canvas, Handler _handler, MenuSFX _sfx)
  {
    super(_context);
    canvas = _canvas;
    handler = _handler;
    vboMgr = new VBOManager();
    sfx = _sfx;

    LinkedHashMap<String, CampaignIcon> campaigns = new LinkedHashMap<String, CampaignIcon>();

    //add all campaigns to the map
    campaigns.put("tute", new CampaignIcon(_context.getResources().getResourceName(R.drawable.base_destroyed), new Vector2D(0,20), "tute",
                          "Zalvirix 101", 
                          "The once mighty heart of our robot empire.\n\nLearn the ropes.", 
                          CampaignIcon.UnlockTrigger.AUTO_UNLOCK));
    campaigns.put("campaign1", new CampaignIcon(_context.getResources().getResourceName(R.drawable.c1_icon), new Vector2D(160,55), "campaign1", 
                               "Self-Improvement", 
                               "Gas giant, known for Node research and development.\n\nTired of your boring old Nodes?  Add lasers!",
                               CampaignIcon.UnlockTrigger.LEVEL_COMPLETION, Portal.CAMPAIGN_ID, "T-Portal"));
    
    campaigns.put("campaign2", new CampaignIcon(_context.getResources().getResourceName(R.drawable.c2_icon), new Vector2D(196,70), "campaign2", 
                               "The Crossroads", 
                               "An intergalactic junction within an asteroid belt.\n\nTravel the galaxy. Meet new people.  Kill them.", 
                               CampaignIcon.UnlockTrigger.LEVEL_COMPLETION, Portal.CAMPAIGN_ID, "c1-Portal"));

    campaigns.put("campaign3", new CampaignIcon(_context.getResources().getResourceName(R.drawable.coming_soon), new Vector2D(130,10), "campaign3", 
                               "Big freakin' lasers", 
                               "A mining sector, rich in resources.\n\nCapture giant lasers and manually fire them to cut a swathe through your enemies.", 
                               CampaignIcon.UnlockTrigger.COMING_SOON, Portal.CAMPAIGN_ID, "c2a-Portal"));

    campaigns.put("campaign4", new CampaignIcon(_context.getResources().getResourceName(R.drawable.coming_soon), new Vector2D(210,43), "campaign4", 
                               "Fun with Physics", 
                               "Binary star system.\n\nFight to capture area-denying Barrier Nodes.  Build force turrets to keep the enemies at bay.", 
                               CampaignIcon.UnlockTrigger.COMING_SOON, Portal.CAMPAIGN_ID, "c2b-Portal"));

    // canvasWidth and canvasHeight still hold Java's default zero here, so both panels start at
    // zero size until the first update lays them out.
    map                = new StarMap(campaigns, canvasWidth, canvasHeight * MAP_HEIGHT_RATIO);
    infoDisplay        = new CampaignInfoDisplay(canvasWidth, canvasHeight * INFO_HEIGHT_RATIO, sfx);

    lineManager = new ParticleManager();

    textColour = new Colour(Colour.ColourName.ZALVIRIX_GREEN);

    // canvasResized compares against these values. Coordinates are only recomputed and VBOs only
    // rebuilt when the canvas size differs from them, so they hold the size the map and info panel
    // were built for, and the first update lays them out at the canvas's size.
    canvasWidth        = 0;
    canvasHeight       = 0;

    currCampaign = null;

    // Must come before genTextBounds. registerVBOs runs genTargetingVBO, which creates
    // scanBoxTopLeft and scanBoxBotRight, and genTextBounds reads both; in the other order they
    // would still be null.
    registerVBOs();

    genTextBounds();
  }

  @Override
  public void update()
  {
    // Seeding lastTime on the first call makes the first delta about zero rather than the whole
    // uptime.
    if (firstRun)
    {
      lastTime = SystemClock.uptimeMillis();
      firstRun = false;
    }

    long now = SystemClock.uptimeMillis();
    delta = (now - lastTime) / 1000.0f;

    // Children are re-laid-out here, but the VBO rebuild waits for draw because it needs the GL
    // object.
    if (canvasResized())
    {
      updateVbosOnNextLoop = true;
      map.updateCoords(canvasWidth, canvasHeight);
      infoDisplay.updateCoords(canvasWidth, canvasHeight);
      map.initialiseBGStars(vboMgr);

      // A campaign requested through setNextCampaign is moved to only once the map has real
      // coordinates, on an update that sees a new canvas size.
      if (updateCameraOnInit)
      {
        map.moveToCampaign(nextCampaign);
        updateCameraOnInit = false;
      }
    }

    map.update(delta);
    infoDisplay.update(delta);

    checkCurrentCampaign();
    
    //spawn more lines
    lineTimer += delta;
    if (lineTimer >= nextLineTime)
    {
      // Each line spans the scan box set by the latest genTargetingVBO call.
      lineManager.add(new ScreenLine(zeroVector, scanBoxTopLeft.x, scanBoxBotRight.x, scanBoxTopLeft.y, scanBoxBotRight.y));
      lineTimer = 0;
      // Math.random returns a value in [0,1), so the gap lies in [0.45, 0.6) seconds.
      nextLineTime = (float) (LINE_FREQ + Math.random() * LINE_FREQ_VARIANCE);
    }

    tooltipFadeTimer += delta;


    lineManager.update(delta);

    lastTime = now;
  }

  @Override
  public void draw(GL11 gl, Graphics graphics)
  {
    // Rebuild size-dependent VBOs after a resize
    if(updateVbosOnNextLoop)
    {
      // Released here while the GL object is at hand, before the arrays are regenerated at the new
      // size.
      targetingVBO.release(gl);
      debugVBO.release(gl);
      tooltipVBO.release(gl);

      // Runs before genTextBounds because it recomputes the scan box that becomes scanningBounds.
      genTargetingVBO();

      genTextBounds();
      genTextVBO();
      genToolTipVBO();

      updateVbosOnNextLoop = false;
    }


    map.drawBGandIcons(gl, graphics);

    gl.glLineWidth(LINE_THICKNESS);
    graphics.drawLineSegmentsVBO(targetingVBO);

    //draw the map overlay if a campaign is selected
    if (currCampaign != null)
    {
      map.drawOverlay(gl, graphics);
    }

    graphics.setTexture(R.drawable.font);
    gl.glColor4f(textColour.R, textColour.G, textColour.B, textColour.A);
    graphics.drawIndexedTexturedQuadVBO(debugVBO);

    lineManager.draw(gl, graphics);


    // The tooltip is opaque for 4 s, and then its alpha falls linearly. At 4.5 s the alpha is 1 -
    // 0.5/1 = 0.5, and from 5 s the tooltip is skipped.
    if(tooltipFadeTimer < (TOOLTIP_FADE_TIME + TOOLTIP_FADE_PERIOD))
    {
      if (tooltipFadeTimer > TOOLTIP_FADE_TIME)
      {
        gl.glColor4f(1, 1, 1, 1 - (tooltipFadeTimer - TOOLTIP_FADE_TIME)/TOOLTIP_FADE_PERIOD);
      }
      graphics.setTexture(R.drawable.star_map_tooltip);
      graphics.drawIndexedTexturedQuadVBO(tooltipVBO);
      // Restores opaque white so the fade alpha does not carry over to later draws.
      gl.glColor4f(1, 1, 1, 1);
    }

    // Shifts the origin down by the map height so the info panel draws in its own coordinates; the
    // next translate undoes the shift.
    gl.glTranslatef(0, canvasHeight * MAP_HEIGHT_RATIO, 0);
    infoDisplay.draw(gl, graphics);
    gl.glTranslatef(0, -canvasHeight * MAP_HEIGHT_RATIO, 0);
  }

  @Override
  public void processTouch(MotionEvent event)
  {
    // With an 800-pixel canvas, a touch at y = 600 is past 520 and goes to the info panel.
    if ( event.getY() < (canvasHeight * MAP_HEIGHT_RATIO))
    {
      map.processTouch(event);
    }
    else
    {
      //a bit ugly to have this knowledge outside the menu class.
      if (infoDisplay.processTouch(event, canvasHeight * MAP_HEIGHT_RATIO))
      {
        Message msg        = new Message();
        msg.arg1           = Base_Activity.LOAD_CAMPAIGN;
        msg.obj            = currCampaign.getFilename();
        // dispatchMessage runs the handler's handling code directly on this thread rather than
        // queuing the message.
        handler.dispatchMessage(msg);
      }
    }
  }
  
  private void checkCurrentCampaign()
  {
    // A reference comparison: the info panel is refreshed only when the map reports a different
    // campaign object, including a change to or from null.
    if (currCampaign != map.getCurrentCampaign())
    {
      currCampaign = map.getCurrentCampaign();
      infoDisplay.setNewCampaign(currCampaign);
      infoDisplay.updateTextBounds();
    }
  }

  // Request that all VBOs get
  // initialised for their current state
  private void registerVBOs()
  {
    lineManager.registerVBOs(vboMgr);
    debugVBO = vboMgr.addTextVBO();

    map.registerVBOs(vboMgr);
    infoDisplay.registerVBOs(vboMgr);

    //assuming the rectangle will always be the same size.
    targetingVBO = vboMgr.addLineSegmentsVBO();
    // At construction canvasWidth is zero, so every x here is zero until a resize triggers the
    // rebuild in draw.
    genTargetingVBO();

    tooltipVBO = vboMgr.addIndexedTexturedQuadVBO();
    genToolTipVBO();
  }
  
  private boolean canvasResized()
  {
    boolean resized;

    // A stored size of zero differs from any laid-out canvas, so the first update with a sized
    // canvas reports a resize.
    if(canvasWidth != canvas.getWidth() || canvasHeight != canvas.getHeight())
    {
      canvasWidth = canvas.getWidth();
      canvasHeight = canvas.getHeight();   
      resized = true;
    }
    else
    {
      resized = false;
    }

    return resized;
  }

  private void genToolTipVBO()
  {
    tooltipVBO.initialiseArrays(IndexedTexturedQuadVBO.VERTEX_FLOAT_VALUES_PER_TEX_QUAD,
                               IndexedTexturedQuadVBO.INDEX_SHORT_VALUES_PER_TEX_QUAD);

    // Position and size are fractions of the canvas width and map height, so this quad must be
    // rebuilt whenever the canvas changes.
    tooltipVBO.addQuad(canvasWidth * 0.87f, map.mapHeight * 0.9f, canvasWidth * 0.2f, canvasWidth * 0.1f); 
    tooltipVBO.finalisePoints(); 
  }

  private void genTextBounds()
  {
    // SCREEN_WIDTH and SCREEN_HEIGHT are inherited; the title box runs from the inset out to them.
    titleBounds = new RectF(TEXT_INSET, TEXT_INSET, SCREEN_WIDTH, SCREEN_HEIGHT);

    scanningBounds = new RectF(scanBoxTopLeft.x, scanBoxTopLeft.y, scanBoxBotRight.x, scanBoxBotRight.y);
  }

  public String getCampaignFilename()
  {
    return currCampaign.getFilename();
  }

  private void genTargetingVBO()
  {
    // 14 vertices and 9 line segments of two indices each, matching the arrays below.
    final int noOfLineVertices = LineSegmentsVBO.VERTEX_FLOAT_VALUES_PER_RGBA_POS * 14;
    final int noOfLineIndices = LineSegmentsVBO.INDEX_SHORT_VALUES_PER_RGBA_LINE * 9;
    targetingVBO.initialiseArrays(noOfLineVertices, noOfLineIndices);

    // canvasWidth is an int, so canvasWidth * 5/9 uses integer division; a width of 1000 gives
    // 5000/9 = 555.
    scanBoxTopLeft = new Vector2D(canvasWidth * 5/9, map.mapHeight/4);
    scanBoxBotRight = new Vector2D(canvasWidth * 8/9, map.mapHeight * 3/4);

    // Each vertex is x and y followed by RGBA. Vertices 0-3 are the scan box corners. Vertices 4-7
    // sit left of, above, right of and below the box centre at 13/18 of the width, midway between
    // 5/9 and 8/9. Vertices 8-11 are the matching points on the map's left, top, right and bottom
    // edges, and 12-13 span the map's bottom edge.
    float targetingVertices[] = {canvasWidth * 5/9, map.mapHeight/4, textColour.R, textColour.G, textColour.B, 0.6f,
                               canvasWidth * 8/9, map.mapHeight/4, textColour.R, textColour.G, textColour.B, 0.6f,
                               canvasWidth * 8/9, map.mapHeight * 3/4, textColour.R, textColour.G, textColour.B, 0.6f,
                               canvasWidth * 5/9, map.mapHeight * 3/4, textColour.R, textColour.G, textColour.B, 0.6f,
                               canvasWidth * 11/18, map.mapHeight/2, textColour.R, textColour.G, textColour.B, TARGETING_ALPHA,
                               canvasWidth * 13/18, map.mapHeight * 4/12, textColour.R, textColour.G, textColour.B, TARGETING_ALPHA,
                               canvasWidth * 15/18, map.mapHeight/2, textColour.R, textColour.G, textColour.B, TARGETING_ALPHA,
                               canvasWidth * 13/18, map.mapHeight * 8/12, textColour.R, textColour.G, textColour.B, TARGETING_ALPHA,

                               0, map.mapHeight/2, textColour.R, textColour.G, textColour.B, TARGETING_ALPHA,
                               canvasWidth * 13/18, 0, textColour.R, textColour.G, textColour.B, TARGETING_ALPHA,

                               canvasWidth, map.mapHeight/2, textColour.R, textColour.G, textColour.B, TARGETING_ALPHA,
                               canvasWidth * 13/18, map.mapHeight, textColour.R, textColour.G, textColour.B, TARGETING_ALPHA,

                               0, map.mapHeight, textColour.R, textColour.G, textColour.B, 0.6f,
                               canvasWidth, map.mapHeight, textColour.R, textColour.G, textColour.B, 0.6f};

    // Unset entries stay zero, so index 0 and index 7 both refer to vertex 0, closing the box.
    // Slots 0-7 draw the four sides, 8-15 join each inner point 4-7 to its edge point 8-11 as
    // crosshair arms, and 16-17 draw the line between the map and the info panel.
    short targetingIndices[] = new short[18];
    targetingIndices[1] = 1;
    targetingIndices[2] = 1;
    targetingIndices[3] = 2;
    targetingIndices[4] = 2;
    targetingIndices[5] = 3;
    targetingIndices[6] = 3;

    targetingIndices[8] = 4;
    targetingIndices[9] = 8;

    targetingIndices[10] = 5;
    targetingIndices[11] = 9;
    targetingIndices[12] = 6;
    targetingIndices[13] = 10;
    targetingIndices[14] = 7;
    targetingIndices[15] = 11;

    targetingIndices[16] = 12;
    targetingIndices[17] = 13;

    targetingVBO.addCustomArray(targetingVertices, targetingIndices);
    targetingVBO.finalisePoints();

  }

  private void genTextVBO()
  {
    // Add the maximum possible extents
    debugVBO.initialiseArrays(
        (SCANNING_STRING.length() + TITLE_STRING.length()) *
        IndexedTexturedQuadVBO.VERTEX_FLOAT_VALUES_PER_TEX_QUAD,
        (SCANNING_STRING.length() + TITLE_STRING.length()) *
        IndexedTexturedQuadVBO.INDEX_SHORT_VALUES_PER_TEX_QUAD);

    // The text scale is screen width over 1200, so a 600-pixel-wide screen draws the title at 0.5
    // and the scanning text at 0.35.
    debugVBO.addText(TITLE_STRING, titleBounds, SettingSingleton.instance().screenWidth/A_BIG_SCREEN_WIDTH);
    debugVBO.addText(SCANNING_STRING, scanningBounds, SettingSingleton.instance().screenWidth/A_BIG_SCREEN_WIDTH * 0.7f);
    debugVBO.finalisePoints();

  }

  public float getCamTranslation()
  {
    return map.getStarMapTranslation();
  }

  public void setCamTranslation(float trans)
  {
    map.setStarMapTranslation(trans);
  }

  public void setNextCampaign(String moveToCampaign)
  {
    // Held until update finds a canvas size change and the map has coordinates to move within.
    nextCampaign = moveToCampaign;
    updateCameraOnInit = true;
  }

  public void updateCampaignAvailablity(Context _context)
  {
    map.evaulateAvailabiltities(_context);
  }

}
