/*
 * Builds the main menu screen: an OpenGL surface drawn by a renderer that reads from a menu
 * thread, which receives every touch and posts button presses back through a handler on the UI
 * thread. The handler routes each press to the campaign, quickplay or settings screens, or flips
 * and saves the mute setting. A shared continueMusic flag decides whether onPause pauses the menu
 * music: it is set true just before another screen of the app is started and reset to false on
 * each resume, so leaving the app stops the music but moving between its screens does not. Music
 * and sound effects are released when the screen is destroyed.
 */
package com.zalvirix.menu.mainmenu;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zalvirix.ActivityBaseClasses.Base_Activity;
import com.zalvirix.R;
import com.zalvirix.campaign.CampaignActivity;
import com.zalvirix.campaign.Portal;
import com.zalvirix.graphics.Renderer;
import com.zalvirix.graphics.textureManagement.MainMenuTexMgr;
import com.zalvirix.menu.SettingsActivity;
import com.zalvirix.menu.campaignmenu.CampaignMenuActivity;
import com.zalvirix.quickplay.QuickplayActivity;
import com.zalvirix.sound.MenuSFX;
import com.zalvirix.sound.MusicManager;
import com.zalvirix.util.Profile;
import com.zalvirix.util.SettingSingleton;

public class MenuActivity extends Base_Activity
{ 
	
	boolean continueMusic;
	protected static final String TUTORIAL_PORTAL = "T-Portal";
	protected static final String TUTORIAL_CAMPAIGN = "T-";
	protected static final String TUTORIAL_FINAL = "T-4";
	Handler mHandler;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {        	
       super.onCreate(savedInstanceState);
       
       MainMenuTexMgr menuTextures = new MainMenuTexMgr(this);
       
       continueMusic = true;
       
       MusicManager.start(this, 0);
       
       // The handler must exist before the thread is built, because the thread receives mHandler
       // when it is constructed; swapping these lines would hand it null.
       initialiseMessageHandler();
       
       sfx = new MenuSFX(this);
        
       thread = new MenuThread(this, mHandler, sfx );
	       
       glsv = new GLSurfaceView(this);
    	    	   
       // The renderer is given the thread, so the thread has to be created first.
       menuRenderer = new Renderer(thread,this,menuTextures);
       
       glsv.setRenderer(menuRenderer);
       setContentView(glsv); 
	   // Every touch goes to the thread. Returning true consumes the event, so the later events of
	   // the same gesture keep arriving.
	   glsv.setOnTouchListener(new View.OnTouchListener(){
		 public boolean onTouch(View v, MotionEvent event){
		 thread.processTouch(event);
		 return true;
		}});   
      AppRater.app_launched(this);
      sendTestHttpRequest();
    }
    private Renderer menuRenderer;
    private MenuSFX sfx;
    
	/**
	 * Fetches a fixed text file asynchronously and logs its body on success; the response is used
	 * for nothing else.
	 */
	private void sendTestHttpRequest()
	{
	      AsyncHttpClient client = new AsyncHttpClient();
	      client.get("http://wordpress.org/plugins/about/readme.txt", new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(String response) {
					Log.i("HTTP Test",response);    
			}
		  });
	}
	
   protected void onPause()
   {
	   super.onPause();
	   // continueMusic is true only when this screen has just started another screen of the app,
	   // so the music keeps playing across that switch.
	   if( !continueMusic )
	   {
		   MusicManager.pause();
	   }
   }  
   
   public void onResume()
   {
	   super.onResume();
	   // Reset on every return so that a later pause caused by leaving the app does pause the
	   // music.
	   continueMusic = false;
	   MusicManager.start(this, 0, true);
   } 
    
    private void initialiseMessageHandler()
    {
		  
	       mHandler = new Handler()
	       { public void handleMessage(Message msg)
	        {
	       	   // arg1 carries the id of the menu button that was pressed
	       	   switch(msg.arg1)
	       	   {
		      	  case GO_TO_CAMPAIGN: // campaign
		      	   {     		   
		      		 
		      		 // A player who has not finished the tutorial portal level is sent into the
		      		 // tutorial campaign instead of the campaign menu.
		      		 if( !Profile.instance(MenuActivity.this).hasCompletedLevel(Portal.CAMPAIGN_ID, TUTORIAL_PORTAL) )
		      		 {

		      	   		 continueMusic = true;
	  	      	   		 Intent CampaignIntent = new Intent(MenuActivity.this,CampaignActivity.class);
	  	      	   		 CampaignIntent.putExtra("Campaign_name", "tute");
	  	      	   		 startActivity(CampaignIntent);
		      		 }
		      		 else
		      		 {
	      		        	continueMusic = true;
	      		        	Intent CampaignMenuIntent = new Intent(MenuActivity.this,CampaignMenuActivity.class);
	      		        	startActivity(CampaignMenuIntent);
	      		         }

	     		}
		      	   	break;
		       	  case GO_TO_QPLAY: // quickplay
		       		 {
		      	  
				      		 // The warning appears only while the last tutorial level is
				      		 // unfinished and the warning has not been offered yet.
				      		 // createTuteDialog marks it as offered, so a second press goes
				      		 // straight to quickplay.
				      		 if( !Profile.instance(MenuActivity.this).hasCompletedLevel(TUTORIAL_CAMPAIGN, TUTORIAL_FINAL) && !SettingSingleton.instance().tuteWarningOffered )
				      		 {
				      			 createTuteDialog();
				      		 }
				      		 else
				      		 {
		      		        	continueMusic = true;
			      	   			Intent QuickplayIntent = new Intent(MenuActivity.this,QuickplayActivity.class);
			      	   			startActivity(QuickplayIntent);
			      	   		 }
		      	   	}
		      	   	break;
		      	  case GO_TO_SETTINGS: // settings
		      		   continueMusic = true;
			      		Intent settingsIntent = new Intent(MenuActivity.this,SettingsActivity.class);
		      	   		startActivity(settingsIntent);
			      	break;
		      	  case TOGGLE_SOUND: // mute toggle
		      	   {
		      		 
		      		// The mute flag is held in SettingSingleton for the running app and also saved
		      		// under "mute" in the "NodeTaker" preferences. commit writes synchronously,
		      		// before the handler returns.
		      		SharedPreferences prefs = getSharedPreferences("NodeTaker", MODE_PRIVATE);
		      		SharedPreferences.Editor settingEdit = prefs.edit();
		      		 if(SettingSingleton.instance().muted)
		      		 {
		      			 SettingSingleton.instance().muted = false;
		      			 settingEdit.putBoolean("mute", false);
		      			 settingEdit.commit();
		      		 }
		      		 
		      		 else
		      		 {
		      			 SettingSingleton.instance().muted = true;
		      			 settingEdit.putBoolean("mute", true);
		      			 settingEdit.commit();
		      		 }
		      		 
	      	   	}
		      	   	break;
		       	    default:break;
	       	   }
	        }};
    }
    
    protected void createTuteDialog()
 	{
 		final Dialog tuteDialog = new Dialog(this);
 		tuteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
 		 		
 		tuteDialog.setContentView(R.layout.qplay_warning_dialog);
 		   		
 		SettingSingleton.instance().setTuteWarningOffered(true);
 		
 		// The OK button only closes the dialog and leaves the player on the menu.
 		Button okButton = (Button) tuteDialog.findViewById(R.id.qplay_warning_ok);
 		okButton.setOnClickListener(new View.OnClickListener() 
 		{
 			public void onClick(View v)
 			{
 				
 				tuteDialog.dismiss();
 			}
 		
 		});
 			
 		Button cancelButton = (Button) tuteDialog.findViewById(R.id.not_boss_of_me);
 		cancelButton.setOnClickListener(new View.OnClickListener() 
 		{
 			public void onClick(View v)
 			{

 				// Set before startActivity so that the pause caused by leaving this screen keeps
 				// the music playing.
 				continueMusic = true;
 				Intent QuickplayIntent = new Intent(MenuActivity.this,QuickplayActivity.class);
 				startActivity(QuickplayIntent);	
 				tuteDialog.dismiss();
 			}
 		});
 		
 		// A dialog keeps this screen resumed, so leaving the app from it still pauses the music.
 		continueMusic = false;
 		
 		tuteDialog.show();
 	}

   @Override
   protected void onDestroy()
   {
	   super.onDestroy();
	    MusicManager.release();
	    // sfx is created in onCreate, so it is set by the time the screen is destroyed.
	    sfx.release();
   }
	

	
}
