package com.zalvirix.game;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.zalvirix.ActivityBaseClasses.BaseInputHandler;
import com.zalvirix.ActivityBaseClasses.Base_Thread;
import com.zalvirix.R;
import com.zalvirix.game.gameObjects.Level;
import com.zalvirix.game.gameObjects.Node;
import com.zalvirix.game.gameObjects.Team;
import com.zalvirix.game.gameObjects.upgrades.Upgrade;
import com.zalvirix.game.uiElements.OffScreenIndicators;
import com.zalvirix.game.uiElements.OutOfBoundsIndicator;
import com.zalvirix.game.uiElements.OuyaRadialMenu;
import com.zalvirix.game.uiElements.PercentageSlider;
import com.zalvirix.game.uiElements.RadialMenu;
import com.zalvirix.game.uiElements.TargetingOverlay;
import com.zalvirix.graphics.Colour;
import com.zalvirix.graphics.Graphics;
import com.zalvirix.graphics.textureManagement.GameTextureManager;
import com.zalvirix.graphics.textureManagement.TexCoordinates;
import com.zalvirix.graphics.vbo.ColouredTrianglesVBO;
import com.zalvirix.graphics.vbo.IndexedTexturedQuadVBO;
import com.zalvirix.graphics.vbo.VBOManager;
import com.zalvirix.sound.GameSFX;
import com.zalvirix.util.SettingSingleton;
import com.zalvirix.util.Vector2D;

import java.util.Hashtable;

import javax.microedition.khronos.opengles.GL11;

public class GameUI
{
    private static final float SPEED_BUTTON_ALPHA = 0.5f;
    
    public static final Colour faintGreenColour = new Colour(Colour.ColourName.ZALVIRIX_GREEN, 0.6f);
    public static final Colour faintRedColour = new Colour(Colour.ColourName.RED, 0.6f);
    /**
     * Computed once when the class loads, so later changes to the screen size are not reflected.
     */
    public static final Vector2D SCREEN_CENTRE = new Vector2D(Base_Thread.SCREEN_WIDTH / 2, Base_Thread.SCREEN_HEIGHT / 2);

    private Camera levelCam;

    private RadialMenu menu;

    private TargetingOverlay targetingOverlay;

    private Team playerTeam;
    
    private PercentageSlider percentageSlider;

    private OffScreenIndicators indicators;
    
    private OutOfBoundsIndicator oobIndicator;
    
    private static final float SLIDER_VIS_TIMER = 1.5f;

    private float speedIndicatorWidth;
    private float speedIndicatorHeight;
    private Vector2D speedIndicatorCenter;
    private TexCoordinates speedButtonTexCo = GameTextureManager.FFWD_BUTTON;
    private boolean downOnSpeedButton = false;
    
    private IndexedTexturedQuadVBO bgGridVBO;
    
    private ColouredTrianglesVBO refresherVBO;
    private IndexedTexturedQuadVBO speedIndicatorVBO;
    
    private static final float REFRESHER_SPEED = 100.0f;
    private static final int REFRESHER_HEIGHT = 250;
    private float refresherPos;
    
    // Used so the slider can "disappear" after an amount of time based on SLIDER_VIS_TIMER.
    private boolean sliderVisibilityTimerSet = false;
    private float sliderVisTimer = 0.0f;
    
    /**
     * Fully transparent top edge against a faint green bottom edge makes the band fade out upward.
     */
    private Colour refresherUpperColour = new Colour(0,0,0,0);
    private Colour refresherLowerColour = new Colour(Colour.ColourName.ZALVIRIX_GREEN);
    
    private Level currLevel;
    
    private Node targetNode;
    
    private GameSFX sfx;
    
    public Hashtable<Upgrade.UpgradeType, Drawable> upgradeLookup;

    public GameUI(Level currentLevel, Context context, Camera cam, GameSFX _sfx)
    {
        currLevel = currentLevel;
        
        levelCam = cam;
        
        playerTeam = currLevel.getPlayerTeam();
        
        sfx = _sfx;
        
        oobIndicator = new OutOfBoundsIndicator(cam);
        
        targetingOverlay = new TargetingOverlay(playerTeam, cam);
        
        // Only if building or destruction is enabled do we set up the building related menus.
        if(currLevel.buildingEnabled || currLevel.destructionEnabled)
        {
            // Selects between OUYA and non OUYA menu depending on platform.
            if(SettingSingleton.instance().buildType == SettingSingleton.OUYA_VERSION)
                menu = new OuyaRadialMenu(cam, currLevel.availableUpgrades, sfx);
                
            else
                menu = new RadialMenu(cam, currLevel.availableUpgrades, sfx);
        }

        // Only if percentage slider enabled in level do we instantiate a percentageSlider.
        if(currLevel.percentEnabled)
            percentageSlider = new PercentageSlider(playerTeam);
                
        // Sets up the object on and off screen indicators
        indicators = new OffScreenIndicators(cam, currLevel.getAllNodes());

        refresherPos = 0.0f;
        
        // Lowers the green's alpha to 0.2 after construction so the band stays faint over the
        // grid.
        refresherLowerColour.A = 0.2f;
        
        // Square button one twelfth of the screen width, placed in the corner at x = screenWidth
        // and y = 0.
        speedIndicatorWidth = SettingSingleton.instance().screenWidth / 12;
        speedIndicatorHeight = speedIndicatorWidth;
        
        // Used for positioning the Speed Indicator/Buttons
        speedIndicatorCenter = new Vector2D(SettingSingleton.instance().screenWidth - speedIndicatorWidth/2, speedIndicatorHeight/2);
    }
    
    /**
     * Allows all of the GameUI to be updated.
     * @param delta
     */
    public void update(float delta)
    {
        // Updates the targeting overlay for the currently selected node.
        targetingOverlay.update(delta, targetNode);
        
        // If building or destruction is enabled, updates the radial menu.
        if(currLevel.buildingEnabled || currLevel.destructionEnabled)
            menu.update();
        
        // The slider stays visible for just over 1.5 s of summed delta after
        // setPercentageVisibilityEvent. A further event while the timer runs does not restart the
        // count, so visibility ends 1.5 s after the first event.
        if(sliderVisibilityTimerSet)
        {
            sliderVisTimer += delta;
            
            if(sliderVisTimer > SLIDER_VIS_TIMER)
            {
                sliderVisibilityTimerSet = false;
                sliderVisTimer = 0.0f;
            }
        }
        
        // If percentage slider enabled in the level, update it.
        if(currLevel.percentEnabled)
            percentageSlider.update();
            
        indicators.update();
        
        oobIndicator.update(delta);

        // Moves the percentage selection "refresher" down the screen.
        refresherPos += REFRESHER_SPEED * delta;
        
        // The band wraps only once it is wholly below the screen and restarts wholly above it,
        // because the quad spans refresherPos ± 125. With a screen height of 800, one pass covers
        // 1300 px and takes 13 s at 100 px/s.
        if(refresherPos > Base_Thread.SCREEN_HEIGHT + REFRESHER_HEIGHT)
            refresherPos = -REFRESHER_HEIGHT;
    }

    /**
     * Draws the backdrop overlay layer (should be first overlay layer drawn)
     * @param gl
     * @param graphics
     */
    public void drawBackdrop(GL11 gl, Graphics graphics)
    {
        // Draws the background percentage selection grid.
        if(GameInputHandler.instance().getInputState() == BaseInputHandler.InputState.CHOOSING_PERCENTAGE ||
           GameInputHandler.instance().getInputState() == BaseInputHandler.InputState.SWIPING_FRIENDLY_NODES)
        {
            // Sizes the arrays of the grid VBO for a single quad.
            bgGridVBO.initialiseArrays(IndexedTexturedQuadVBO.VERTEX_FLOAT_VALUES_PER_TEX_QUAD, IndexedTexturedQuadVBO.INDEX_SHORT_VALUES_PER_TEX_QUAD);
            
            // Draws a background grid that fills the current screen.
            bgGridVBO.addQuad(Base_Thread.SCREEN_WIDTH / 2, Base_Thread.SCREEN_HEIGHT / 2, Base_Thread.SCREEN_WIDTH, Base_Thread.SCREEN_HEIGHT);
            
            // Stops addition of points to the VBO and generates the associated VBO.
            bgGridVBO.finalisePoints();
            
            // Selects overlay grid texture and draws the VBO generated above.
            graphics.setTexture(R.drawable.overlay_grid);
            graphics.drawIndexedTexturedQuadVBO(bgGridVBO);
            
            // Releases the vertex and index buffer (as VBO is essentially cleared out).
            bgGridVBO.release(gl);
            
            // Sizes the arrays of the refresher VBO for a single quad.
            refresherVBO.initialiseArrays(ColouredTrianglesVBO.VERTEX_FLOATS_PER_QUAD, ColouredTrianglesVBO.INDEX_SHORTS_PER_QUAD);
            
            // Adds the percentage selection refresher to the coloured triangles VBO.
            refresherVBO.addQuad(0, refresherPos - REFRESHER_HEIGHT / 2, refresherUpperColour, 
                                 0, refresherPos + REFRESHER_HEIGHT / 2, refresherLowerColour, 
                                SettingSingleton.instance().screenWidth, refresherPos - REFRESHER_HEIGHT / 2, refresherUpperColour, 
                                SettingSingleton.instance().screenWidth, refresherPos + REFRESHER_HEIGHT / 2, refresherLowerColour);
            
            // Completes vbo.
            refresherVBO.finalisePoints();
            
            // Draws the percentage selection refresher.
            graphics.drawColouredTrianglesVBO(refresherVBO);
            
            // Releases vbo after finished with.
            refresherVBO.release(gl);
        }
    }

    /**
     * Draws the HUD layer (should be second overlay layer drawn)
     * @param gl
     * @param graphics
     * @param currentSpeed
     */
    public void drawHUD(GL11 gl, Graphics graphics, Level.GameSpeed currentSpeed)
    {
        indicators.draw(gl, graphics);

        // If percentage slider enabled in level, draw it when the platform's conditions are met.
        if(currLevel.percentEnabled)
        {
            // The same test selects the OUYA radial menu in the constructor.
            if(SettingSingleton.instance().buildType == SettingSingleton.OUYA_VERSION)
            {
                // On OUYA, draw slider if recently changed or currently in process of percentage swipe select.
                if(sliderVisibilityTimerSet || GameInputHandler.instance().getInputState() == BaseInputHandler.InputState.SWIPING_FRIENDLY_NODES)
                    percentageSlider.draw(gl, graphics);
            }
            
            else
            {
                // Elsewhere, draw slider while choosing a percentage or swipe selecting.
                if(GameInputHandler.instance().getInputState() == BaseInputHandler.InputState.CHOOSING_PERCENTAGE ||
                   GameInputHandler.instance().getInputState() == BaseInputHandler.InputState.SWIPING_FRIENDLY_NODES)
                    percentageSlider.draw(gl, graphics);
            }
        }

        // If current level has speed button(s) enabled.
        if(currLevel.speedButtonEnabled)
        {
            graphics.setTexture(R.drawable.speed_buttons);
    
            switch(currentSpeed)
            {
                case NORMAL_SPEED:
                    if(downOnSpeedButton)
                        speedButtonTexCo = GameTextureManager.FFWD_BUTTON_SELECTED;
                        
                    else
                    {
                        // Dims the button to half alpha only when it is not held. The reset after
                        // the draw stops this colour from carrying into the menu and indicator
                        // draws that follow.
                        gl.glColor4f(1, 1, 1, SPEED_BUTTON_ALPHA);
                        speedButtonTexCo = GameTextureManager.FFWD_BUTTON;
                    }
                    
                    break;
                    
                case DOUBLE_SPEED:
                    if(downOnSpeedButton)
                        speedButtonTexCo = GameTextureManager.UN_FFWD_BUTTON_SELECTED;
                    
                    else
                    {
                        speedButtonTexCo = GameTextureManager.UN_FFWD_BUTTON;
                        gl.glColor4f(1, 1, 1, SPEED_BUTTON_ALPHA);
                    }
    
                    break;
                    
                // Any other speed keeps last frame's texture coordinates and leaves the GL colour
                // unchanged.
                default:
                    break;
            }
            
            // The quad is rebuilt every frame because the texture coordinates can change with
            // speed and press state.
            speedIndicatorVBO.initialiseArrays(IndexedTexturedQuadVBO.VERTEX_FLOAT_VALUES_PER_TEX_QUAD, IndexedTexturedQuadVBO.INDEX_SHORT_VALUES_PER_TEX_QUAD);
            
            speedIndicatorVBO.addQuad(speedIndicatorCenter.x, speedIndicatorCenter.y, speedIndicatorWidth, speedIndicatorHeight,
                                            speedButtonTexCo);
            
            speedIndicatorVBO.finalisePoints();
            
            graphics.drawIndexedTexturedQuadVBO(speedIndicatorVBO);
    
            speedIndicatorVBO.release(gl);
    
            // Resets alpha value
            gl.glColor4f(1, 1, 1, 1);
        }
        
        // If building or destruction is enabled, draws the radial menu.
        if(currLevel.buildingEnabled || currLevel.destructionEnabled)
            menu.draw(gl, graphics);
            
        // Draws the out of bounds indicator if necessary.
        oobIndicator.draw(gl, graphics);
    }

    /**
     * Draws the UiElements layer (should be third overlay layer drawn)
     * @param gl
     * @param graphics
     */
    public void drawUIElements(GL11 gl, Graphics graphics)
    {
        // Draws the node counter if enabled in the level.
        if(currLevel.nodeCountsEnabled)
        {
            playerTeam.drawTeamCounts(gl, graphics);
            // Neutral counts are drawn alongside the player's whenever node counts are enabled.
            currLevel.getNeutrals().drawTeamCounts(gl, graphics);
        }
        
        // On the standard version draw targeting overlay only while the player is swipe-selecting nodes.
        if(SettingSingleton.instance().buildType == SettingSingleton.STANDARD_VERSION)
        {
            if(GameInputHandler.instance().getInputState() == BaseInputHandler.InputState.SWIPING_FRIENDLY_NODES)
                targetingOverlay.drawRelativeElements(gl, graphics);
        }
        
        // On any other build type always draw it.
        else
            targetingOverlay.drawRelativeElements(gl, graphics);
    }
    
    /**
     * Sets the node the player is currently attempting to swipe select with.
     * @param targetedNode
     */
    public void setTargetedNode(Node targetedNode)
    {
        // Read by update on the next frame; the overlay receives whatever is set here, including
        // null.
        targetNode = targetedNode;
    }
    
    /**
     * Allows for the upgrade node menu to be closed.
     */
    public void closeMenu()
    {
        // menu is null unless buildingEnabled or destructionEnabled. This method, and
        // displayUpgradeMenu, getMenuState, processNodeMenuClick, fireAt, ceaseFire and
        // processUserAction, must only be called on such levels.
        menu.closeMenu();
    }

    /**
     * Displays the upgrade node menu.
     * @param node
     */
    public void displayUpgradeMenu(Node node)
    {
        menu.displayUpgradeMenu(node);
    }
    
    /**
     * Registers the VBOs used by the GameUI and its elements.
     * @param vboMgr
     */
    public void registerVBOs(VBOManager vboMgr)
    {
        // Every VBO field stays null until this runs, so it must come before any draw call.
        bgGridVBO = vboMgr.addIndexedTexturedQuadVBO();
        refresherVBO = vboMgr.addColouredTrianglesVBO();

        if(currLevel.percentEnabled)
            percentageSlider.registerVBO(vboMgr);
        
        targetingOverlay.registerVBOs(vboMgr);
        
        if(currLevel.buildingEnabled || currLevel.destructionEnabled)
            menu.registerVBOs(vboMgr);
        
        indicators.registerVBOs(vboMgr);
        
        speedIndicatorVBO = vboMgr.addIndexedTexturedQuadVBO();
        
        oobIndicator.registerVBOs(vboMgr);
    }
    
    public RadialMenu.MenuState getMenuState()
    {
        return menu.menuState;
    }

    
    /**
     * Passes a click on to the node menu.
     * @param clickPos
     * @return
     */
    public boolean processNodeMenuClick(Vector2D clickPos)
    {
        return menu.processNodeMenuClick(clickPos);
    }

    /**
     * Checks to see if the player is holding down on the speed button.
     * @param clickPos
     * @return
     */
    public boolean checkForSpeedButton(Vector2D clickPos)
    {
        // If clickPos is within range of the indicator.
        if(clickPos.x > speedIndicatorCenter.x - speedIndicatorWidth / 2 && 
           clickPos.y < speedIndicatorCenter.y + speedIndicatorHeight / 2)
            downOnSpeedButton = true;
        
        else
            downOnSpeedButton = false;
        
        return downOnSpeedButton;
    }
    
    /**
     * Checks for the DPAD pressed in the menu.
     * @param keyCode
     * @return
     */
    public boolean processDPadPress(int keyCode)
    {
        // Valid only when the menu was built as an OuyaRadialMenu, which needs build type 1 and
        // building or destruction enabled. Otherwise the cast throws ClassCastException, or
        // NullPointerException when no menu exists.
        return ((OuyaRadialMenu)menu).processDPadPress(keyCode);
    }
    
    /**
     * Makes the menu's upgrade node fire at the given position.
     * @param targetPos
     */
    public void fireAt(Vector2D targetPos)
    {
        menu.upgradeNode.fireAt(targetPos);
    }

    /**
     * Prevents the node from firing.
     */
    public void ceaseFire()
    {
        menu.upgradeNode.ceaseFire();
    }

    
    /**
     * Tells the game UI that a percentage event occured and it needs to decide if it should display the percentage slider.
     */
    public void setPercentageVisibilityEvent()
    {
        // Only the OUYA branch of drawHUD reads this flag; other builds ignore it.
        sliderVisibilityTimerSet = true;
    }

    /**
     * Processes a users click in the menus.
     * @param eventPos
     */
    public void processUserAction(Vector2D eventPos)
    {
        menu.processUserAction(eventPos);
    }
    
    /**
     * Sets if the player is currently pushing down on the speed button.
     * @param b
     */
    public void setDownOnSpeedButton(boolean b)
    {
        // Lets input code clear the pressed state on release, which checkForSpeedButton cannot do.
        downOnSpeedButton = b;
    }
    
    public void playButtonSound()
    {
        sfx.playSound(R.raw.button_press,0.1f, 10);
    }
}
