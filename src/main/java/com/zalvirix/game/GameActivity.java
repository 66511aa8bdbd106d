/*
 * Runs one game level as an activity. onCreate builds an NTThread from the level LevelFactory
 * holds, plus a Renderer that draws it in a GLSurfaceView, and sends every touch to that thread.
 * The thread reports back through mHandler messages: leaving the game, loading the next level by
 * building a new thread for the same renderer, or showing a toast. Leaving the screen or losing
 * focus pauses play. Key and joystick input goes to the thread only in the OUYA build.
 */
package com.zalvirix.game;

import android.annotation.TargetApi;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.zalvirix.ActivityBaseClasses.Base_Activity;
import com.zalvirix.game.gameObjects.Level.LevelState;
import com.zalvirix.graphics.Renderer;
import com.zalvirix.graphics.textureManagement.GameTextureManager;
import com.zalvirix.sound.GameSFX;
import com.zalvirix.sound.MusicManager;
import com.zalvirix.util.LevelFactory;
import com.zalvirix.util.Profile;
import com.zalvirix.util.SettingSingleton;

import java.util.ArrayList;

public class GameActivity extends Base_Activity {


	/**
	 * Set only when END_GAME finishes the activity, so the onPause that follows leaves music
	 * playing; onResume clears it again.
	 */
	private boolean continueMusic;
	public static final String LEVEL_ID_RETURN = "levelIDReturn";
	private Renderer gameRenderer;
	Handler mHandler;
	private GameSFX sfx;

	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("NodeTaker","NT: Game acitvity created");
		if(SettingSingleton.instance().traceEnabled){
			Debug.startMethodTracing("calc");
		}
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Initialise the handler
		initialiseMessageHandler();
		
		GameTextureManager gameTextures = new GameTextureManager(this);
		
		
		sfx = new GameSFX(this);
		// With no current level, no thread is built and the activity finishes.
		if(LevelFactory.instance().getLevel() != null)
			thread=new NTThread(this, mHandler, LevelFactory.instance().getLevel(), sfx);
		else
			this.finish();
		
		glsv = new GLSurfaceView(this);
		// One renderer serves the whole activity; RESTART_LEVEL hands it each new thread through
		// restartWithThread instead of building another renderer.
		gameRenderer = new Renderer(thread, this, gameTextures);
		glsv.setRenderer(gameRenderer);
		
		setContentView(glsv);
		
		// Repeated after each regenLevel in RESTART_LEVEL, so every new level gets the same call.
		LevelFactory.instance().contextualise(this);
		
		glsv.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				thread.processTouch(event);
				// Returning true consumes the touch, so the view keeps receiving the rest of the
				// gesture, such as moves and the release.
				return true;
			}
		});

	}


	
	
	private void initialiseMessageHandler() {
		mHandler = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				// arg1 selects the action: END_GAME leaves the game, RESTART_LEVEL loads the next level,
				// DISPLAY_TOAST shows obj as a short toast. Other values are ignored.
				switch (msg.arg1) {
				case END_GAME: // exit game
					// If you exited from a complete level
					if (msg.arg2 == LEVEL_WON) {
						@SuppressWarnings("rawtypes")
						ArrayList campAndLevelId =(ArrayList) msg.obj;
						// obj holds the campaign id at index 0 and the level id at index 1; a
						// level whose id is "QPLAY" is never recorded in the profile.
						if(!((String)campAndLevelId.get(1)).equals("QPLAY"))
							Profile.instance(GameActivity.this).addCompletedLevel((String)campAndLevelId.get(0), (String)campAndLevelId.get(1), GameActivity.this);
					}
					continueMusic = true;
					finish();
					break;
				case RESTART_LEVEL: // next level
					// If you exited from a complete level
					if (msg.arg2 == LEVEL_WON) {
						@SuppressWarnings("rawtypes")
						ArrayList campAndLevelId =(ArrayList) msg.obj;
						if(!((String)campAndLevelId.get(1)).equals("QPLAY"))
							Profile.instance(GameActivity.this).addCompletedLevel((String)campAndLevelId.get(0), (String)campAndLevelId.get(1), GameActivity.this);
					}
					// The GL view is paused while the level is regenerated and a new NTThread,
					// with the same handler and sfx, is given to the existing renderer; drawing
					// resumes only after the swap.
					glsv.onPause();
					LevelFactory.instance().regenLevel(GameActivity.this);
					thread = new NTThread(GameActivity.this, mHandler, LevelFactory.instance().getLevel(), sfx);     
					gameRenderer.restartWithThread(thread);
					LevelFactory.instance().contextualise(GameActivity.this);

					glsv.onResume();
					// Called once the view has resumed, so the new thread's last time is taken
					// after the swap.
					thread.updateLastTime();

					break;
				case DISPLAY_TOAST: // display message
					Context context = getApplicationContext();
					CharSequence text = (String) msg.obj;
					int duration = Toast.LENGTH_SHORT;

					Toast toast = Toast.makeText(context, text, duration);
					toast.show();
					break;
				}
			}
		};
	}
	
	
	@Override
	public boolean onPrepareOptionsMenu (Menu menu){
	    super.onPrepareOptionsMenu(menu);
	    ((NTThread) thread).togglePause();
	    return true;
	}

	@Override
	protected void onStart() {
		Log.d("NodeTaker","NT: Game acitvity started");
		super.onStart();
	}

	@Override
	public void onResume(){
		Log.d("NodeTaker","NT: Game acitvity resumed");
		super.onResume();
		continueMusic=false;
		MusicManager.start(this, 1, true);
	}

	@Override
	protected void onPause() {
		Log.d("NodeTaker","NT: Game acitvity paused");
		super.onPause();
		pauseIfRunning();
		if(!continueMusic) MusicManager.pause();
	}
	
	// Leaving the screen and losing focus both pause, and either may come first; a second toggle
	// would resume the game.
	private void pauseIfRunning() {
		if (LevelFactory.instance().getLevel().getLevelState() != LevelState.PAUSED)
			((NTThread) thread).togglePause();
	}
	
	@Override
	protected void onStop() {
		Log.d("NodeTaker","NT: Game acitvity stopped");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		Log.d("NodeTaker","NT: Game acitvity destroyed");
		super.onDestroy();
		// The single GameSFX is shared by every thread built during restarts, so it is released
		// only here.
		sfx.release();
	}
	
	

	@Override
	public void onBackPressed(){
		// During play, Back toggles pause; once the game is over it sets the end-game trigger
		// instead.
		if(!((NTThread) thread).isGameOver()){
			((NTThread) thread).togglePause();
		}else{
			((NTThread) thread).setEndGameTrigger();
		}
	}




	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The OUYA version routes input to the game thread
		if(SettingSingleton.instance().buildType == SettingSingleton.OUYA_VERSION){
			return thread.onKeyDown(keyCode, event);
		} else {	
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Same routing as onKeyDown; other builds get the default key handling.
		if(SettingSingleton.instance().buildType == SettingSingleton.OUYA_VERSION){
			return thread.onKeyUp(keyCode, event);
		} else {	
			return super.onKeyUp(keyCode, event);
		}
	}
	
	@Override
	@TargetApi(9)
	public boolean onGenericMotionEvent (MotionEvent event){
		// On OUYA only events whose source has the joystick class bit are forwarded; anything else
		// returns false and is left unhandled.
		if(SettingSingleton.instance().buildType == SettingSingleton.OUYA_VERSION && (event.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0){
			return thread.onGenericMotionEvent(event);
		} else {	
			return false;
		}
	}
	
	@Override
	public void onWindowFocusChanged (boolean hasWindowFocus) {
		// Regaining focus does nothing here, so the game stays paused until the player toggles it.
		if(!hasWindowFocus){
			pauseIfRunning();
		}
	}

	

	
}
