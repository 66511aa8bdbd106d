/*
 * Startup screen. It loads the saved settings and the screen size into the settings singleton,
 * then plays the bundled intro video. It starts the main menu when the video ends or when the
 * video view is touched. If the saved settings are muted, the music stream is muted before
 * playback, and onDestroy unmutes it.
 */
package com.zalvirix.startup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import com.zalvirix.R;
import com.zalvirix.menu.mainmenu.MenuActivity;
import com.zalvirix.util.SettingSingleton;

public class IntroActivity extends Activity {

	private VideoView					myVideoView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		/*
		 * Fetch the saved state
		 */
		SharedPreferences prefs = getSharedPreferences("NodeTaker", MODE_PRIVATE);
		// Settings must be loaded here, before the muted flag is read further down, so the mute
		// check sees the saved value.
		SettingSingleton.instance().initPrefs(prefs);

		// Get the dimensions of the device
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The pixel size of the default display is stored in the singleton, where other code can
		// read it.
		SettingSingleton.instance().screenWidth = dm.widthPixels;
		SettingSingleton.instance().screenHeight = dm.heightPixels;
		
        setContentView(com.zalvirix.R.layout.grahamgames_intro);
        
        myVideoView = (VideoView) findViewById(com.zalvirix.R.id.myvideoview);

        // A resource URI built from the package name and the raw resource id points the view at
        // the video packaged with the app.
        Uri video = Uri.parse("android.resource://"+getPackageName()+"/"+R.raw.grahamgames_intro);
        myVideoView.setVideoURI(video);
        
        myVideoView.requestFocus();
        
        // The music stream is muted here, so the video makes no sound when the saved settings are
        // muted.
        if (SettingSingleton.instance().muted) {
        	AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
        }
        
        myVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            public void onCompletion(MediaPlayer mp) {
                Intent gameIntent = new Intent(IntroActivity.this,MenuActivity.class);
				IntroActivity.this.startActivity(gameIntent);
				overridePendingTransition(R.anim.fadein, R.anim.fadein);
            }
        });
        
        myVideoView.setOnTouchListener(new View.OnTouchListener(){

			public boolean onTouch(View v, MotionEvent event) {
				// A touch skips the rest of the video and opens the menu with the same fade as
				// normal completion.
				Intent gameIntent = new Intent(IntroActivity.this,MenuActivity.class);
            	IntroActivity.this.startActivity(gameIntent);
            	overridePendingTransition(R.anim.fadein, R.anim.fadein);
				return false;
			}
        });
        
        myVideoView.start();
	}
	
	@Override
    protected void onDestroy() {
     super.onDestroy();
     // The music stream is unmuted even if it was never muted above.
     AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
     audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
    }
	
}
