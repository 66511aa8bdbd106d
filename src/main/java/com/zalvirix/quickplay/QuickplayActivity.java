/*
 * Builds the quickplay setup screen: it restores saved slider positions and AI on/off flags,
 * generates a random level from them and draws a live preview of it in a GLSurfaceView through
 * LevelPreviewThread. Every change (slider moves, preview taps, closing a settings panel, a
 * message on the shared handler from the team view models) goes through generateLevel, which
 * gathers the team view models and slider values into LevelParams and hands them to the
 * LevelFactory singleton, then pushes the result to the preview thread. Settings open as panels
 * inside this layout when fragments are available and as separate activities when they are not.
 * The onCreate order matters: preferences are opened before tweakLayoutItems reads them, the
 * handler and settings buttons exist before initialiseTeamOptions passes them to the view models,
 * and generation first runs in onResume. The Go button starts GameActivity only once LevelFactory
 * holds a level.
 */
package com.zalvirix.quickplay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalvirix.R;
import com.zalvirix.game.GameActivity;
import com.zalvirix.graphics.Colour;
import com.zalvirix.graphics.Renderer;
import com.zalvirix.graphics.textureManagement.LevelPreviewTexMgr;
import com.zalvirix.menu.viewmodels.SimpleTeamParams_ViewModel;
import com.zalvirix.quickplay.settings.BlueTeamSettings_NoFragment;
import com.zalvirix.quickplay.settings.LevelSettings_NoFragment;
import com.zalvirix.quickplay.settings.OrangeTeamSettings_NoFragment;
import com.zalvirix.quickplay.settings.PlayerTeamSettings_NoFragment;
import com.zalvirix.quickplay.settings.PurpleTeamSettings_NoFragment;
import com.zalvirix.sound.MenuSFX;
import com.zalvirix.sound.MusicManager;
import com.zalvirix.util.LevelFactory;
import com.zalvirix.util.LevelParams;
import com.zalvirix.util.SettingSingleton;
import com.zalvirix.util.TeamParams;

/**
 * Activity for the quickplay setup screen; the team view models, sliders and preview thread it
 * holds are all read or driven by generateLevel.
 */
public class QuickplayActivity extends Activity {

	/**
	 * When false, onPause pauses the menu music; onCreate and createHintDialog set it true, and
	 * onResume sets it false.
	 */
	private boolean continueMusic;

	/**
	 * Preference keys in qplayPrefs under which onPause stores whether each AI team is enabled and
	 * initialiseTeamOptions reads it back.
	 */
	public static final String AI1_ENABLED_KEY = "ai1Enabled";
	public static final String AI2_ENABLED_KEY = "ai2Enabled";
	public static final String AI3_ENABLED_KEY = "ai3Enabled";

	/**
	 * Keys for the last size and node-density slider positions, written in onPause and read in
	 * tweakLayoutItems.
	 */
	public static final String SIZE_SLIDER_KEY = "sizeSliderValue";
	public static final String NODES_SLIDER_KEY = "nodesSliderValue";
	
	public static final String QPLAY_PREFS_NAME = "qplay_prefs";
	/**
	 * Once this flag is true in qplayPrefs, onCreate and onRestart stop showing the hint dialog.
	 */
	public static final String NO_HINTS_KEY = "dontShowHints";

	private static final String playerTitle = "Player team settings";
	private static final String ai1Title = "Orange team settings";
	private static final String ai2Title = "Purple team settings";
	private static final String ai3Title = "Blue team settings";
	private static final String levelTitle = "Level settings";

	/**
	 * Title colours for each settings panel; the click handlers scale each component by 255 and
	 * pass it to Color.rgb.
	 */
	private static final Colour playerColour = new Colour(
			Colour.ColourName.ZALVIRIX_GREEN);
	private static final Colour ai1Colour = new Colour(
			Colour.ColourName.ORANGE);
	private static final Colour ai2Colour = new Colour(
			Colour.ColourName.PURPLE);
	private static final Colour ai3Colour = new Colour(
			Colour.ColourName.LIGHT_BLUE);
	private static final Colour levelSettingsColour = new Colour(
			Colour.ColourName.WHITE);

	/**
	 * One preferences file per team plus the level and quickplay files, all opened in onCreate
	 * before any method reads them.
	 */
	private SharedPreferences playerPrefs, ai1Prefs, ai2Prefs, ai3Prefs,
			levelPrefs, qplayPrefs;

	private GLSurfaceView previewCanvas;

	/**
	 * Passed to each team view model; any message it gets regenerates the level and, with
	 * fragments, returns to the preview map.
	 */
	private Handler mGenerateLevelHandler;
	private LevelPreviewThread previewThread;

	private SeekBar sizeSeeker, densitySeeker;
	private SimpleTeamParams_ViewModel player, ai1, ai2, ai3;

	private MenuSFX sfx;
	
	private QuickplayHintGenerator m_hintGen;
	private QuickplayOptionState m_optionState;

	// Layout Items
	private QuickplaySeekBarListener seekBarListener;

	private ImageButton goButton;

	private ImageButton levelSettingsButton;
	private ImageButton playerSettings, ai1Settings, ai2Settings, ai3Settings;



	/**
	 * Assumed true until checkIfFragmentsSupported runs; it decides the layout and whether
	 * settings open as in-layout panels or as activities.
	 */
	private boolean fragmentsSupported = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Get the previous settings from the forms and any other settings that
		// are important.
		reinitPrefs();

		// The preferences must be opened before tweakLayoutItems, which reads slider values from
		// qplayPrefs, and before generateLevel, which reads the team and level files.
		continueMusic = true;

		playerPrefs = getSharedPreferences("player_prefs", MODE_PRIVATE);
		ai1Prefs = getSharedPreferences("orange_prefs", MODE_PRIVATE);
		ai2Prefs = getSharedPreferences("purple_prefs", MODE_PRIVATE);
		ai3Prefs = getSharedPreferences("blue_prefs", MODE_PRIVATE);
		levelPrefs = getSharedPreferences("level_prefs", MODE_PRIVATE);
		qplayPrefs = getSharedPreferences(QPLAY_PREFS_NAME, MODE_PRIVATE);

		sfx = new MenuSFX(this);

		checkIfFragmentsSupported();

		// The fragment layout holds the settings panels and the title and back views used later;
		// the other layout lacks those, so every use of them is guarded by fragmentsSupported.
		if (fragmentsSupported) {
			setContentView(R.layout.random_level_dialog);
		} else {
			setContentView(R.layout.random_level_dialog_no_fragments);
		}

		LevelPreviewTexMgr levelPreviewTexMgr = new LevelPreviewTexMgr(this);

		previewCanvas = (GLSurfaceView) findViewById(R.id.preview);
		// The same thread object feeds the Renderer and receives each generated level, linking
		// generation to what the canvas draws.
		previewThread = new LevelPreviewThread(this, previewCanvas, sfx);

		previewCanvas.setRenderer(new Renderer(previewThread, this,
				levelPreviewTexMgr));

		// Runs after reinitPrefs, because the thumb size comes from the screen height it stores in
		// SettingSingleton.
		tweakLayoutItems();

		// Set up the handler
		mGenerateLevelHandler = new Handler() {
			// Rebuilds the level on any message, so settings changed through a view model show up
			// in the preview at once.
			public void handleMessage(Message msg) {

				generateLevel();

				if (fragmentsSupported) {
					revertToLevelMap();
				}
			}
		};

		// Check to see if we should i.e. layout features should be enabled
		if (fragmentsSupported) {
			// Starts with the preview visible and every settings panel hidden.
			revertToLevelMap();
		}

		// registerListeners must come before initialiseTeamOptions, because it assigns the
		// settings buttons that the team view models are given.
		registerListeners();

		initialiseTeamOptions();
		
		m_hintGen = new QuickplayHintGenerator(this);
		m_optionState = new QuickplayOptionState();

		// A hint is shown only when the generator still has hints and the user has not turned
		// hints off.
		if( m_hintGen.RemainingHints() && !qplayPrefs.getBoolean(NO_HINTS_KEY, false))
			createHintDialog();

	}
	
	
	/**
	 * Loads global settings into SettingSingleton and records the display width, height and
	 * density there for the layout code to use.
	 */
	private void reinitPrefs() {
		SharedPreferences prefs = this.getSharedPreferences("NodeTaker",
				MODE_PRIVATE);

		SettingSingleton.instance().initPrefs(prefs);

		// TO DO: Read the values for screenwidth etc. from somewhere or set
		// them in subclasses.
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);

		SettingSingleton.instance().screenWidth = dm.widthPixels;
		SettingSingleton.instance().screenHeight = dm.heightPixels;
		SettingSingleton.instance().screenDensityScaleFactor = dm.density;
	}

	private void tweakLayoutItems() {
		// Modify the size seekbar.
		seekBarListener = new QuickplaySeekBarListener();

		sizeSeeker = (SeekBar) findViewById(R.id.levelSizeSeeker);
		sizeSeeker.setMax(100);
		// A slider with no saved value starts at 60 of 100 for size; density below starts at 30.
		int progress = qplayPrefs.getInt(SIZE_SLIDER_KEY, 60);

		// The progress is set before the listener is attached, so this does not call generateLevel
		// while the team view models are still null.
		sizeSeeker.setProgress(progress);

		sizeSeeker.setOnSeekBarChangeListener(seekBarListener);

		Drawable sizeImage = getResources().getDrawable(
				R.drawable.slider_icon);
		Bitmap bitmap = ((BitmapDrawable) sizeImage).getBitmap();

		int sliderThumbHeight;

		// The thumb is a square of one tenth of the screen height, so a 1080-pixel-high screen
		// gives a 108 by 108 thumb; a recorded height of 10 or less falls back to 15 pixels.
		if (SettingSingleton.instance().screenHeight > 10) {
			sliderThumbHeight = (int) (SettingSingleton.instance().screenHeight * 0.1f);
		} else {
			sliderThumbHeight = 15;
		}

		Drawable sizeThumbScaled = new BitmapDrawable(getResources(),
				Bitmap.createScaledBitmap(bitmap, sliderThumbHeight,
						sliderThumbHeight, true));

		sizeSeeker.setThumb(sizeThumbScaled);
		sizeSeeker.setThumbOffset(-50);

		// Modify the node density seekbar.
		densitySeeker = (SeekBar) findViewById(R.id.levelDensitySeeker);
		densitySeeker.setMax(100);
		progress = qplayPrefs.getInt(NODES_SLIDER_KEY, 30);

		densitySeeker.setProgress(progress);

		densitySeeker.setOnSeekBarChangeListener(seekBarListener);

		Drawable densityImage = getResources().getDrawable(
				R.drawable.slider_icon);
		bitmap = ((BitmapDrawable) densityImage).getBitmap();
		
		Drawable densityThumbScaled = new BitmapDrawable(getResources(),
				Bitmap.createScaledBitmap(bitmap, sliderThumbHeight,
						sliderThumbHeight, true));
		
		densitySeeker.setThumb(densityThumbScaled);
		densitySeeker.setThumbOffset(-50);

	}

	private void registerListeners() {

		// Tapping the preview rolls a new random level with the same settings.
		previewCanvas.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				sfx.playSound(R.raw.button_press, MenuSFX.BUTTON_SFX_VOLUME, MenuSFX.UI_SFX_PRIORITY);
				generateLevel();
			}
		});

		goButton = (ImageButton) findViewById(R.id.positiveButton);
		goButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// Starting a game needs a generated level; without one the tap does nothing. The
				// option flags are finalised and handed to the hint generator before GameActivity
				// starts, so the next hint can follow what the user changed.
				if (LevelFactory.instance().getLevel() != null) {
					sfx.playSound(R.raw.phys_button_press, 1.0f, MenuSFX.UI_SFX_PRIORITY);
					
					FinaliseOptionsState();
					m_hintGen.UpdateBasedOnState(m_optionState);
					
									
					Intent quickplayIntent = new Intent(QuickplayActivity.this,
							GameActivity.class);
					startActivity(quickplayIntent);
				}
			}
		});

		levelSettingsButton = (ImageButton) findViewById(R.id.levelsettings_button);
		levelSettingsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				sfx.playSound(R.raw.phys_button_press, 1.0f, MenuSFX.UI_SFX_PRIORITY);
				m_optionState.levelSettingsChanged = true;

				if (fragmentsSupported) {
					// Each settings button toggles: when its panel is already open, a second press
					// regenerates the level from the new settings and returns to the preview;
					// otherwise it opens the panel.
					if (findViewById(R.id.level_settings).getVisibility() == android.view.View.VISIBLE) {
						generateLevel();
						if (fragmentsSupported) {
							revertToLevelMap();
						}
					} else {
						findViewById(R.id.level_settings).setVisibility(
								android.view.View.VISIBLE);
						findViewById(R.id.settings_area).setVisibility(
								android.view.View.VISIBLE);
						((TextView) findViewById(R.id.screen_title))
								.setTextColor(Color
										.rgb((int) (levelSettingsColour.R * 255f),
												(int) (levelSettingsColour.G * 255f),
												(int) (levelSettingsColour.B * 255f)));
						((TextView) findViewById(R.id.screen_title))
								.setText(levelTitle);

						// Hide the level preview and the other settings windows.
						previewCanvas.onPause();
						// GL rendering is paused and the preview hidden while a panel covers the
						// area; revertToLevelMap resumes both.
						previewCanvas.setVisibility(android.view.View.INVISIBLE);
						findViewById(R.id.player_settings).setVisibility(
								android.view.View.INVISIBLE);
						findViewById(R.id.ai1_settings).setVisibility(android.view.View.INVISIBLE);
						findViewById(R.id.ai2_settings).setVisibility(android.view.View.INVISIBLE);
						findViewById(R.id.ai3_settings).setVisibility(android.view.View.INVISIBLE);
					}
				} else {
					// New Activity holding level settings.
					Intent settingsIntent = new Intent(QuickplayActivity.this,
							LevelSettings_NoFragment.class);
					startActivity(settingsIntent);
				}
			}
		});

		playerSettings = (ImageButton) findViewById(R.id.player_advanced);
		playerSettings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				sfx.playSound(R.raw.phys_button_press, 1.0f, MenuSFX.UI_SFX_PRIORITY);
				m_optionState.teamSettingsChanged = true;

				if (fragmentsSupported) {
					if (findViewById(R.id.player_settings).getVisibility() == android.view.View.VISIBLE) {
						generateLevel();
						if (fragmentsSupported) {
							revertToLevelMap();
						}
					} else {
						findViewById(R.id.player_settings).setVisibility(
								android.view.View.VISIBLE);
						findViewById(R.id.settings_area).setVisibility(
								android.view.View.VISIBLE);
						((TextView) findViewById(R.id.screen_title))
								.setTextColor(Color
										.rgb((int) (playerColour.R * 255f),
												(int) (playerColour.G * 255f),
												(int) (playerColour.B * 255f)));
						((TextView) findViewById(R.id.screen_title))
								.setText(playerTitle);

						// Hide the level preview and the other settings windows.
						previewCanvas.onPause();
						previewCanvas.setVisibility(android.view.View.INVISIBLE);
						findViewById(R.id.ai1_settings).setVisibility(android.view.View.INVISIBLE);
						findViewById(R.id.ai2_settings).setVisibility(android.view.View.INVISIBLE);
						findViewById(R.id.ai3_settings).setVisibility(android.view.View.INVISIBLE);
						findViewById(R.id.level_settings).setVisibility(android.view.View.INVISIBLE);
					}
				} else {
					// New Activity holding player settings.
					Intent settingsIntent = new Intent(QuickplayActivity.this,
							PlayerTeamSettings_NoFragment.class);
					startActivity(settingsIntent);
				}
			}
		});
		playerSettings.setFocusableInTouchMode(true);

		ai1Settings = (ImageButton) findViewById(R.id.ai1_advanced);
		ai1Settings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Taps on a disabled AI team's settings button are ignored entirely, with no sound
				// and no panel.
				if (ai1.isEnabled()) {
					sfx.playSound(R.raw.phys_button_press, 1.0f, MenuSFX.UI_SFX_PRIORITY);
					
					m_optionState.teamSettingsChanged  = true;

					if (fragmentsSupported) {
						if (findViewById(R.id.ai1_settings).getVisibility() == android.view.View.VISIBLE) {
							generateLevel();
							
							if (fragmentsSupported) {
								revertToLevelMap();
							}
						} else {
							findViewById(R.id.ai1_settings).setVisibility(
									android.view.View.VISIBLE);
							findViewById(R.id.settings_area).setVisibility(
									android.view.View.VISIBLE);
							((TextView) findViewById(R.id.screen_title))
									.setTextColor(Color
											.rgb((int) (ai1Colour.R * 255f),
													(int) (ai1Colour.G * 255f),
													(int) (ai1Colour.B * 255f)));
							((TextView) findViewById(R.id.screen_title))
									.setText(ai1Title);

							// Hide the level preview and the other settings
							// windows.
							previewCanvas.onPause();
							previewCanvas.setVisibility(android.view.View.INVISIBLE);
							findViewById(R.id.player_settings).setVisibility(
									android.view.View.INVISIBLE);
							findViewById(R.id.ai2_settings).setVisibility(android.view.View.INVISIBLE);
							findViewById(R.id.ai3_settings).setVisibility(android.view.View.INVISIBLE);
							findViewById(R.id.level_settings).setVisibility(android.view.View.INVISIBLE);
						}
					} else {
						// New Activity holding ai settings.
						Intent settingsIntent = new Intent(QuickplayActivity.this,
								OrangeTeamSettings_NoFragment.class);
						startActivity(settingsIntent);
					}
				}
			}
		});

		ai2Settings = (ImageButton) findViewById(R.id.ai2_advanced);
		ai2Settings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (ai2.isEnabled()) {
					sfx.playSound(R.raw.phys_button_press, 1.0f, MenuSFX.UI_SFX_PRIORITY);
					
					m_optionState.teamSettingsChanged = true;
					
					if (fragmentsSupported) {
						if (findViewById(R.id.ai2_settings).getVisibility() == android.view.View.VISIBLE) {
							generateLevel();
							
							if (fragmentsSupported) {
								revertToLevelMap();
							}
						} else {
							findViewById(R.id.ai2_settings).setVisibility(
									android.view.View.VISIBLE);
							findViewById(R.id.settings_area).setVisibility(
									android.view.View.VISIBLE);
							((TextView) findViewById(R.id.screen_title))
									.setTextColor(Color
											.rgb((int) (ai2Colour.R * 255f),
													(int) (ai2Colour.G * 255f),
													(int) (ai2Colour.B * 255f)));
							((TextView) findViewById(R.id.screen_title))
									.setText(ai2Title);

							// Hide the level preview and the other settings
							// windows.
							previewCanvas.onPause();
							previewCanvas.setVisibility(android.view.View.INVISIBLE);
							findViewById(R.id.player_settings).setVisibility(
									android.view.View.INVISIBLE);
							findViewById(R.id.ai1_settings).setVisibility(android.view.View.INVISIBLE);
							findViewById(R.id.ai3_settings).setVisibility(android.view.View.INVISIBLE);
							findViewById(R.id.level_settings).setVisibility(android.view.View.INVISIBLE);
						}
					} else {
						// New Activity holding ai settings.
						Intent settingsIntent = new Intent(QuickplayActivity.this,
								PurpleTeamSettings_NoFragment.class);
						startActivity(settingsIntent);
					}
				}
			}
		});

		ai3Settings = (ImageButton) findViewById(R.id.ai3_advanced);
		ai3Settings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (ai3.isEnabled()) {
					sfx.playSound(R.raw.phys_button_press, 1.0f, MenuSFX.UI_SFX_PRIORITY);
					
					m_optionState.teamSettingsChanged = true;
					
					if (fragmentsSupported) {
						if (findViewById(R.id.ai3_settings).getVisibility() == android.view.View.VISIBLE) {
							generateLevel();
							if (fragmentsSupported) {
								revertToLevelMap();
							}
						} else {
							findViewById(R.id.ai3_settings).setVisibility(
									android.view.View.VISIBLE);
							findViewById(R.id.settings_area).setVisibility(
									android.view.View.VISIBLE);
							((TextView) findViewById(R.id.screen_title))
									.setTextColor(Color
											.rgb((int) (ai3Colour.R * 255f),
													(int) (ai3Colour.G * 255f),
													(int) (ai3Colour.B * 255f)));
							((TextView) findViewById(R.id.screen_title))
									.setText(ai3Title);

							// Hide the level preview and the other settings
							// windows.
							previewCanvas.onPause();
							previewCanvas.setVisibility(android.view.View.INVISIBLE);
							findViewById(R.id.player_settings).setVisibility(
									android.view.View.INVISIBLE);
							findViewById(R.id.ai1_settings).setVisibility(android.view.View.INVISIBLE);
							findViewById(R.id.ai2_settings).setVisibility(android.view.View.INVISIBLE);
							findViewById(R.id.level_settings).setVisibility(android.view.View.INVISIBLE);
						}
					} else {
						// New Activity holding ai settings.
						Intent settingsIntent = new Intent(QuickplayActivity.this,
								BlueTeamSettings_NoFragment.class);
						startActivity(settingsIntent);
					}
				}
			}
		});
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Resize the level preview as appropriate.
		int canvasWidth = previewCanvas.getWidth();
		int canvasHeight = previewCanvas.getHeight();
		// Margins are 4% of the preview width at the sides and 2% of its height at top and bottom;
		// a 1000 by 600 preview gets 40 and 12 pixel margins.
		RelativeLayout.LayoutParams canvasParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		canvasParams.setMargins((int) (canvasWidth * 0.04f), (int) (canvasHeight * 0.02f),
				(int) (canvasWidth * 0.04f), (int) (canvasHeight * 0.02f));
		previewCanvas.setLayoutParams(canvasParams);

		// Resize the settings area.
		if (fragmentsSupported) {
			RelativeLayout.LayoutParams settingsParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			// The settings area gets the same margins plus 4% of the preview height as top and
			// bottom padding, 24 pixels for a 600-pixel preview.
			settingsParams.setMargins((int) (canvasWidth * 0.04f), (int) (canvasHeight * 0.02f),
					(int) (canvasWidth * 0.04f), (int) (canvasHeight * 0.02f));
			findViewById(R.id.settings_area).setLayoutParams(settingsParams);
			findViewById(R.id.settings_area).setPadding(0,
					(int) (canvasHeight * 0.04f), 0,
					(int) (canvasHeight * 0.04f));

			// The back button regenerates the level and shows the preview; this listener is set
			// again on each focus change, replacing the earlier one.
			findViewById(R.id.screen_back_button).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							sfx.playSound(R.raw.button_press, MenuSFX.BUTTON_SFX_VOLUME, MenuSFX.UI_SFX_PRIORITY);
							generateLevel();
							revertToLevelMap();
						}
					});
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		previewCanvas.onResume();

		// Only the first onResume generates a level, after onCreate has built the team view
		// models; onRestart regenerates on later returns.
		if (firstRun) {
			generateLevel();

			firstRun = false;
		}
		
		// Clearing the flag here means a later onPause pauses the music unless something sets the
		// flag true again in between.
		continueMusic = false;
		MusicManager.start(this, 0, true);

		previewThread.updateLastTime();
	}

	@Override
	public void onPause() {
		super.onPause();
		// onResume resumes the preview again.
		previewCanvas.onPause();
		// The AI flags and slider positions are saved on every pause, so they survive both leaving
		// for a game and the activity being destroyed.
		qplayPrefs.edit().putBoolean(AI1_ENABLED_KEY, ai1.isEnabled()).commit();
		qplayPrefs.edit().putBoolean(AI2_ENABLED_KEY, ai2.isEnabled()).commit();
		qplayPrefs.edit().putBoolean(AI3_ENABLED_KEY, ai3.isEnabled()).commit();

		qplayPrefs.edit().putInt(SIZE_SLIDER_KEY, sizeSeeker.getProgress())
				.commit();
		qplayPrefs.edit()
				.putInt(NODES_SLIDER_KEY, densitySeeker.getProgress())
				.commit();
		
		// Music keeps playing across the pause only when continueMusic has been set true since the
		// last onResume.
		if(!continueMusic)
			MusicManager.pause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		sfx.release();
	}

	@SuppressLint("NewApi")
	private void initialiseTeamOptions() {
		// The player team gets no enable button, so it stays in the game; each view model gets the
		// shared handler, its settings button, its own preferences and the sound effects.
		player = new SimpleTeamParams_ViewModel(mGenerateLevelHandler, new Colour(
				Colour.ColourName.ZALVIRIX_GREEN), "PLAYER", null,
				playerSettings, R.drawable.levelsettings_button, playerPrefs, sfx);

		ImageButton AI1_enable = (ImageButton) findViewById(R.id.ai1_enable);

		ai1 = new SimpleTeamParams_ViewModel(mGenerateLevelHandler, new Colour(
				Colour.ColourName.ORANGE), "AI", AI1_enable,
				ai1Settings, R.drawable.orange_settings_button, ai1Prefs, sfx);

		// TO DO: Tweak this so that the button is set using either views or the
		// above div property of the "view model".
		boolean aiIsEnabled = qplayPrefs.getBoolean(AI1_ENABLED_KEY, true);

		// With no saved value the orange AI starts enabled, while purple and blue below start
		// disabled, so a first session is one player against one AI.
		ai1.setEnabled(aiIsEnabled);

		ImageButton AI2_enable = (ImageButton) findViewById(R.id.ai2_enable);

		ai2 = new SimpleTeamParams_ViewModel(mGenerateLevelHandler, new Colour(
				Colour.ColourName.PURPLE), "AI",
				AI2_enable, ai2Settings,
				R.drawable.purple_settings_button, ai2Prefs, sfx);

		// TO DO: Tweak this so that the button is set using either views or the
		// above div property of the "view model".
		aiIsEnabled = qplayPrefs.getBoolean(AI2_ENABLED_KEY, false);

		ai2.setEnabled(aiIsEnabled);

		ImageButton AI3_enable = (ImageButton) findViewById(R.id.ai3_enable);

		ai3 = new SimpleTeamParams_ViewModel(mGenerateLevelHandler, new Colour(
				Colour.ColourName.LIGHT_BLUE), "AI", AI3_enable,
				ai3Settings, R.drawable.blue_settings_button, ai3Prefs, sfx);

		// TO DO: Tweak this so that the button is set using either views or the
		// above div property of the "view model".
		aiIsEnabled = qplayPrefs.getBoolean(AI3_ENABLED_KEY, false);

		ai3.setEnabled(aiIsEnabled);
	}

	/**
	 * Set false after the first onResume has generated a level.
	 */
	private boolean firstRun = true;

	/**
	 * Builds a new random level from the current state. An empty player handicap means defaults
	 * were never written, so they are written first. Each view model refreshes its params, then
	 * the player fills slot 0 and each enabled AI fills its fixed slot 1 to 3, with disabled slots
	 * left null. The slider values and level preferences go into LevelParams, LevelFactory builds
	 * the level, and the preview thread gets it and is told to redraw.
	 */
	private void generateLevel() {

		// If there's still no handicap value set, fall back to the default
		// settings.
		if (playerPrefs.getString("handicap", "").equals("")) {
			setDefaultSettings();
		}

		player.updateTeamParams();
		ai1.updateTeamParams();
		ai2.updateTeamParams();
		ai3.updateTeamParams();

		// Slots keep fixed positions per team, so with only purple enabled the array is player,
		// null, purple, null.
		TeamParams[] teams = new TeamParams[4];
		teams[0] = player.getTeamParams();

		if (ai1.isEnabled()) {
			teams[1] = ai1.getTeamParams();
		}

		if (ai2.isEnabled()) {
			teams[2] = ai2.getTeamParams();
		}

		if (ai3.isEnabled()) {
			teams[3] = ai3.getTeamParams();
		}

		// Level preferences default to fixed positions off and upgrades on when never saved.
		LevelParams params = new LevelParams(sizeSeeker.getProgress(),
				densitySeeker.getProgress(), teams,
				levelPrefs.getBoolean("fix_pos", false),
				levelPrefs.getBoolean("upgrades_enabled", true),
				false);

		LevelFactory.instance().createRandomLevel(params, this);

		previewThread.updateLevel(LevelFactory.instance().getLevel());
		previewThread.updateNeeded();
	}

	/**
	 * Shows the preview again and hides every settings panel and the settings area; it uses views
	 * found only in the fragment layout, so callers check fragmentsSupported first.
	 */
	private void revertToLevelMap() {
		// Revert to the level preview
		previewCanvas.onResume();
		previewCanvas.setVisibility(android.view.View.VISIBLE);

		// Hide all of the settings windows.
		findViewById(R.id.ai1_settings).setVisibility(
				android.view.View.INVISIBLE);
		findViewById(R.id.ai2_settings).setVisibility(
				android.view.View.INVISIBLE);
		findViewById(R.id.ai3_settings).setVisibility(
				android.view.View.INVISIBLE);
		findViewById(R.id.player_settings).setVisibility(
				android.view.View.INVISIBLE);
		findViewById(R.id.level_settings).setVisibility(
				android.view.View.INVISIBLE);
		findViewById(R.id.settings_area).setVisibility(
				android.view.View.INVISIBLE);
	}

	@Override
	protected void onRestart() {

		super.onRestart();
		// Returning from a game or a settings activity regenerates the level so changes made
		// elsewhere appear in the preview.
		generateLevel();
		Log.i("Quickplay", "SG: Reinitialised the level");
		
		
		// A fresh option state means the flags passed to the hint generator cover only this visit.
		m_optionState = new QuickplayOptionState();
		
		if( m_hintGen.RemainingHints() && !qplayPrefs.getBoolean(NO_HINTS_KEY, false))
			createHintDialog();
	}

	@SuppressLint("NewApi")
	private void checkIfFragmentsSupported() throws NoClassDefFoundError {
		// Touching Fragment.class throws NoClassDefFoundError when the class is missing at
		// runtime, which switches the screen to the activity-based settings.
		try {
			if (Fragment.class != null) {
				fragmentsSupported = true;
			}
		} catch (NoClassDefFoundError e) {
			fragmentsSupported = false;
		}
	}

	/**
	 * Sets the default settings.
	 */
	private void setDefaultSettings() {

		// Default for player team settings
		SharedPreferences.Editor playerPrefsEditor = playerPrefs.edit();

		// Writing a non-empty handicap for the player stops generateLevel from calling this method
		// again.
		playerPrefsEditor.putString("handicap", "1");
		playerPrefsEditor.commit();

		// Default settings for orange team
		SharedPreferences.Editor ai1PrefsEditor = ai1Prefs.edit();

		// Each AI team gets handicap "1" and ai_type "AI2" in its own preferences file.
		ai1PrefsEditor.putString("handicap", "1");
		ai1PrefsEditor.commit();
		ai1PrefsEditor.putString("ai_type", "AI2");
		ai1PrefsEditor.commit();

		// Default settings for purple team
		SharedPreferences.Editor ai2PrefsEditor = ai2Prefs.edit();

		ai2PrefsEditor.putString("handicap", "1");
		ai2PrefsEditor.commit();
		ai2PrefsEditor.putString("ai_type", "AI2");
		ai2PrefsEditor.commit();

		// Default settings for blue team
		SharedPreferences.Editor ai3PrefsEditor = ai3Prefs.edit();

		ai3PrefsEditor.putString("handicap", "1");
		ai3PrefsEditor.commit();
		ai3PrefsEditor.putString("ai_type", "AI2");
		ai3PrefsEditor.commit();
	}

	/**
	 * Shared by both sliders; either slider's movement updates the preview.
	 */
	private class QuickplaySeekBarListener implements
			SeekBar.OnSeekBarChangeListener {

		@Override
		public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
			// Regenerates on every progress step, so dragging rebuilds the level many times, and
			// it records that the level sliders were used.
			generateLevel();
			
			m_optionState.levelSlidersChanged = true;
		}

		@Override
		public void onStartTrackingTouch(SeekBar arg0) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar arg0) {
			// A final regeneration on release, then a return to the preview in case a settings
			// panel was open.
			generateLevel();

			if (fragmentsSupported) {
				revertToLevelMap();
			}
		}
	}

	protected void createHintDialog() {

		// Shows a title-less dialog whose title and text come from the hint generator.
		final Dialog qpHintDialog = new Dialog(this);

		qpHintDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		qpHintDialog.setContentView(R.layout.qplay_hint_dialog);

		TextView title = (TextView) qpHintDialog
				.findViewById(R.id.qplay_hint_title);

		title.setText(m_hintGen.GenerateTitle());

		TextView desc = (TextView) qpHintDialog
				.findViewById(R.id.qplay_hint_desc);

		desc.setText(m_hintGen.GenerateHint());

		final CheckBox hintChk = (CheckBox) qpHintDialog
				.findViewById(R.id.qplay_hint_chk);
		Button okButton = (Button) qpHintDialog.findViewById(R.id.qplay_hint_OK);

		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The hints-off flag is stored only when the box is unchecked at the time OK is
				// pressed; either way the dialog closes.
				if (!hintChk.isChecked()) {
					qplayPrefs.edit().putBoolean(NO_HINTS_KEY, true).commit();
				}
				qpHintDialog.dismiss();
			}
		});

		// Marks music to continue; onResume clears the mark again.
		continueMusic = true;

		qpHintDialog.show();
	}
	
	private void FinaliseOptionsState()
	{
		// Counts the number of teams as changed when the second or third AI team is on, whether or
		// not the first is.
		if(ai2.isEnabled() || ai3.isEnabled())
			m_optionState.numberTeamsChanged = true;
	}
}
