/*
 * Keeps one team's setup in a TeamParams model and drives two image buttons for it: the team's
 * advanced-settings button and, for non-player teams, an on/off switch. The constructor fills the
 * model with defaults and wires the listeners. Each click on the switch flips switchChecked,
 * redraws both buttons and posts an empty message to the handler. updateTeamParams later rerolls
 * starting ships and stations from the handicap saved in the SharedPreferences and, for non-player
 * teams, sets the AI difficulty. getTeamParams returns that same model object.
 */
package com.zalvirix.menu.viewmodels;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;

import com.zalvirix.R;
import com.zalvirix.graphics.Colour;
import com.zalvirix.sound.MenuSFX;
import com.zalvirix.util.LevelFactory;
import com.zalvirix.util.TeamParams;

public class SimpleTeamParams_ViewModel {
	private MenuSFX sfx;
	private final int defaultDiff = 1;
	private final int defaultStartingShips = 15;
	private final int defaultNumNodes = 1;
	private final int defaultSizeMod = 0;//medium size
	
	/**
	 * Starts false, so a team with a switch begins switched off until a click or setEnabled.
	 */
	private boolean switchChecked;
	private TeamParams model;
	private Handler generateLevelHandler;
	private ImageButton enableSwitch;
	private int enabledDrawableRef;
	private SharedPreferences teamSettings;
	private ImageButton advancedSettingsButton;
	private String teamType;
	
	public SimpleTeamParams_ViewModel(Handler h, Colour c, String type, ImageButton en,  ImageButton advancedButton, int enabledImageRef, SharedPreferences teamPrefs, MenuSFX _sfx) {
		// Fixed defaults. updateTeamParams replaces ships, stations and the size modifier, and for
		// non-player teams the difficulty.
		model = new TeamParams(c, type, defaultDiff, defaultStartingShips, defaultNumNodes, defaultSizeMod ); //default values
		generateLevelHandler = h;
		sfx = _sfx;
                
		
		advancedSettingsButton = advancedButton;
                // On any focus change, the settings button image is recomputed from switchChecked.
                advancedSettingsButton.setOnFocusChangeListener(provideAdvOnFocusChangeListener());

		enabledDrawableRef = enabledImageRef;
		teamType = type;
		
		// Listeners are attached only for non-player teams given a switch. Otherwise enableSwitch
		// stays null and isEnabled returns true.
		if (teamType!="PLAYER") {
			if (en != null) {		
				enableSwitch = en;
				enableSwitch.setOnClickListener(onSwitchClick());
				enableSwitch.setOnFocusChangeListener(provideEnFocusChangeListener());
				// switchChecked is still false here, so this shows the disabled settings image.
				advantageButtonSetImage();
			}
		}
		
		teamSettings = teamPrefs;

	}	
	
	public void updateTeamParams() {
		// A missing key falls back to HCAP_NORMAL. A stored value matching none of the three
		// branches leaves ships, stations and modifier unchanged.
		String teamHcap = teamSettings.getString(SimpleTeamParams_ViewModel.HCAP_KEY, SimpleTeamParams_ViewModel.HCAP_NORMAL);
		if (teamHcap.equals(HCAP_DIS)) {
				// Ships are min plus a random fraction of range, truncated. For DISADVANTAGE that
				// is 10 plus a value in [0,15), giving 10 to 24. Stations have range 0, so they
				// are always 1.
				model.startingShips = (int)(Math.random() * Advantage_Type.DISADVANTAGE.startShipsRange + Advantage_Type.DISADVANTAGE.startShipsMin);
                model.startingStations = (int)(Math.random() * Advantage_Type.DISADVANTAGE.startStationsRange + Advantage_Type.DISADVANTAGE.startStationsMin);
                model.stationsSizeModifier = Advantage_Type.DISADVANTAGE.value;
        } else if (teamHcap.equals(HCAP_NORMAL)) {
                model.startingShips = (int)(Math.random() * Advantage_Type.NORMAL.startShipsRange + Advantage_Type.NORMAL.startShipsMin);
                model.startingStations = (int)(Math.random() * Advantage_Type.NORMAL.startStationsRange + Advantage_Type.NORMAL.startStationsMin);
                model.stationsSizeModifier = Advantage_Type.NORMAL.value;
        } else if (teamHcap.equals(HCAP_ADV)) {
                model.startingShips = (int)(Math.random() * Advantage_Type.ADVANTAGE.startShipsRange + Advantage_Type.ADVANTAGE.startShipsMin);
                model.startingStations = (int)(Math.random() * Advantage_Type.ADVANTAGE.startStationsRange + Advantage_Type.ADVANTAGE.startStationsMin);
                model.stationsSizeModifier = Advantage_Type.ADVANTAGE.value;
        }
		
		if (teamType!="PLAYER") {
			// A missing key falls back to AI_NORMAL before conversion to a difficulty value.
			String teamAI = teamSettings.getString(SimpleTeamParams_ViewModel.AI_LEVEL_KEY, SimpleTeamParams_ViewModel.AI_NORMAL);
            model.difficulty = LevelFactory.convertStringToDifficultyParcelable(teamAI);		
		}
	}
	
	/**
	 * Constructor order is value, ships min, ships range, stations min, stations range. NORMAL
	 * yields 20 to 39 ships and 2 stations, and ADVANTAGE yields 30 to 49 ships and 3 stations.
	 * updateTeamParams never reads CUSTOM or DISABLED.
	 */
	public enum Advantage_Type {
        DISADVANTAGE(-1, 10,15,1,0),
        NORMAL(0, 20,20,2,0),
        ADVANTAGE(1, 30,20,3,0),
        CUSTOM(2, 0,0,0,0),
        DISABLED(3, 0,0,0,0);

        final public int startShipsRange, startShipsMin, startStationsRange, value, startStationsMin;

        Advantage_Type(int typeValue, int shipMin, int shipRange, int stationMin, int stationRange) {
                value = typeValue;
                startShipsMin = shipMin;
                startShipsRange = shipRange;
                startStationsMin = stationMin;
                startStationsRange = stationRange;
        }
	}
	
	/**
	 * These are the values expected under HCAP_KEY in the team preferences.
	 */
	public static final String HCAP_DIS = "1";
	public static final String HCAP_NORMAL = "2";
	public static final String HCAP_ADV = "3";

	public static final String HCAP_KEY = "handicap";

	public static final String AI_LEVEL_KEY = "ai_type";
	/**
	 * These are the strings expected under AI_LEVEL_KEY, passed to LevelFactory for conversion.
	 */
	public static final String AI_DUMB = "AI1";
	public static final String AI_NORMAL = "AI2";
	public static final String AI_SMART = "AI3";
	
	
	private View.OnClickListener onSwitchClick() {
        return new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sfx.playSound(R.raw.switch_sound, 0.1f, MenuSFX.UI_SFX_PRIORITY);
				if (teamType!="PLAYER") {
					if (switchChecked) {
						advancedSettingsButton.setImageResource(enabledDrawableRef);
						switchChecked = false;
					} else {
						switchChecked = true;
						advancedSettingsButton.setImageResource(R.drawable.settings_button_disabled);
					}
				}
				// This redraws the settings button from the new switchChecked, so it overrides the
				// image set just above. When checked, the enabled drawable shows.
				advantageButtonSetImage();
				setEnableImageByState();
				// The message is empty and targets the handler, which is told that the team's
				// state changed.
				Message activityMessage = Message.obtain(generateLevelHandler); 
				generateLevelHandler.sendMessage(activityMessage);			
			}
		};
    }
	
	private View.OnFocusChangeListener provideAdvOnFocusChangeListener() {
		return new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				advantageButtonSetImage();
			}
		};
	}
	
	private View.OnFocusChangeListener provideEnFocusChangeListener() {
		return new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				setEnableImageByState();
			}
		};
	}
	
	private void advantageButtonSetImage() {
		if (teamType!="PLAYER") {		
			if (switchChecked) {
				advancedSettingsButton.setImageResource(enabledDrawableRef);
			} else {
				advancedSettingsButton.setImageResource(R.drawable.settings_button_disabled);
			}
		}
	}
	
	private void setEnableImageByState() {
		if (switchChecked) {				
			enableSwitch.setImageResource(R.drawable.ai_toggle_switch_on);				
		} else {
			enableSwitch.setImageResource(R.drawable.ai_toggle_switch_off);				
		}
	}
	
	public TeamParams getTeamParams() {
		return model;	
	}

	/**
	 * Without a switch the team always counts as enabled.
	 */
	public boolean isEnabled() {
		//return true if player is using team
		return (enableSwitch != null)? switchChecked : true;
	}
	
	/**
	 * Unlike a click, this plays no sound and sends no message. setEnableImageByState needs
	 * enableSwitch to be non-null.
	 */
	public void setEnabled(boolean en) {
		switchChecked = en;
		setEnableImageByState();
		advantageButtonSetImage();
	}
		

	
}
