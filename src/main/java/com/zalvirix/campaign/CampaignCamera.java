/*
 * A Camera for the campaign map that overrides the base zoom limit and pan and zoom speeds in its
 * constructor.
 */
package com.zalvirix.campaign;

import com.zalvirix.ActivityBaseClasses.Base_Thread;
import com.zalvirix.game.Camera;

public class CampaignCamera extends Camera
{
	private static final float STANDARD_XRES = 1000.0f;
	private static final float STANDARD_MIN_ZOOM = 0.5f;
	
	public CampaignCamera(Base_Thread callingThread)
	{
		super(callingThread);
		
		 maxZoom = 100;
		 cameraPanSpeed = 10;
		 cameraZoomSpeed = 2;
	}
}
