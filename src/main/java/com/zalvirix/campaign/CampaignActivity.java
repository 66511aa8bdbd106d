/*
 * Screen for one campaign map: onCreate loads the campaign named in the Intent, builds a
 * CampaignThread and a GL surface to run it, and sends touches to the thread. The thread answers
 * through mHandler, which either loads a level and opens GameActivity or records a portal and
 * returns to the star map. continueMusic tells onPause whether to keep the menu music playing into
 * the next screen.
 */
package com.zalvirix.campaign;

import android.content.Context;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.zalvirix.ActivityBaseClasses.Base_Activity;
import com.zalvirix.game.GameActivity;
import com.zalvirix.graphics.Renderer;
import com.zalvirix.graphics.textureManagement.CampaignTextureManager;
import com.zalvirix.menu.campaignmenu.CampaignMenuActivity;
import com.zalvirix.sound.MenuSFX;
import com.zalvirix.sound.MusicManager;
import com.zalvirix.util.LevelFactory;
import com.zalvirix.util.Profile;
import com.zalvirix.util.SettingSingleton;

public class CampaignActivity extends Base_Activity
{
	Handler mHandler;
	String mPath;
	private boolean continueMusic;
	private CampaignTextureManager campTextures;
	private MenuSFX sfx;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Context currentContext = getApplicationContext();

		if (SettingSingleton.instance().traceEnabled == true)
		{
			Debug.startMethodTracing("calc");
		}

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		mHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				// The thread puts the action code in arg1 and the payload in obj: a level name for
				// LEVEL_TO_LOAD, a Portal for GO_TO_STARMAP.
				switch (msg.arg1)
				{
				case Base_Activity.LEVEL_TO_LOAD:

					// before making the new activity, load the selected level
					LevelFactory.instance().loadLevel(getApplicationContext(), (String)msg.obj);
					// Set so the onPause that follows startActivity leaves the music running.
					continueMusic = true;

					Intent StartGameIntent = new Intent(CampaignActivity.this, GameActivity.class);
					startActivity(StartGameIntent);
					break;

				case Base_Activity.GO_TO_STARMAP:
					String levelID = ((Portal)msg.obj).levelID;
					Profile.instance(CampaignActivity.this).addCompletedLevel(Portal.CAMPAIGN_ID, levelID, CampaignActivity.this);
					
					Intent StarMapIntent = new Intent(CampaignActivity.this, CampaignMenuActivity.class);

					// clear all previous activities in stack first
					StarMapIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					StarMapIntent.putExtra(STAR_MAP_TARGET_PARAM, ((Portal)msg.obj).levelFilename);
					startActivity(StarMapIntent);
					finish();
					break;

				default:
					break;
				}
			}
		};

		campTextures = new CampaignTextureManager(this);
		
		// The Intent must carry CAMPAIGN_PARAM; without extras getExtras returns null and this
		// line throws.
		String campaignStr = getIntent().getExtras().getString(Base_Activity.CAMPAIGN_PARAM);
		
		sfx = new MenuSFX(this);
		
		thread = new CampaignThread(currentContext, mHandler, Campaign.loadFromFile(campaignStr, currentContext), sfx);
		glsv = new GLSurfaceView(currentContext);
		glsv.setRenderer(new Renderer(thread, currentContext, campTextures));

		setContentView(glsv);

		glsv.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				thread.processTouch(event);
				return true;
			}
		});
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();

		// Set after super, which finishes the activity; onPause runs later and sees it, so the
		// music carries on into the previous screen.
		continueMusic = true;
	}

	@Override
	public void onResume()
	{
		super.onResume();

		((CampaignThread)thread).reInit(this);

		// Cleared on each resume so only a navigation that sets it again keeps the music playing
		// through the next pause.
		continueMusic = false;

		MusicManager.start(CampaignActivity.this, 1, true);
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		if (!continueMusic)
		{
			MusicManager.pause();
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		sfx.release();
	}
}
