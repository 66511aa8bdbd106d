/*
 * Binds a TeamParams model to editable widgets for one team. The widgets are two seek bars with
 * labels for starting ships and stations, a button cycling the station size modifier, an optional
 * button cycling difficulty, and an optional checkbox that enables and shows them. Either
 * constructor sets the model, as fresh defaults or a caller's object that is then edited in place,
 * and calls init. init shows the model's values, attaches listeners and sets enabled states.
 * Listeners write straight into the model, and most post an empty message to the handler so its
 * owner can react.
 */
package com.zalvirix.menu.viewmodels;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalvirix.graphics.Colour;
import com.zalvirix.util.SettingSingleton;
import com.zalvirix.util.TeamParams;

public class TeamParams_ViewModel {

	/**
	 * Label prefixes; the current bar progress is appended, e.g. "Starting Ships - 15".
	 */
	private final String shipsLabelStart = "Starting Ships - ";
	private final String stationsLabelStart = "Starting Stations - ";

	private final int defaultDiff = 1;
	private final int defaultStartingShips = 15;
	private final int defaultStartingStations = 1;
	private final int defaultNumNodes = 1;
	private final int defaultSizeMod = 0;//medium size
	
	private TeamParams model;
	private Handler generateLevelHandler;
	private SeekBar startingShipsBar, startingStationsBar;
	private TextView startingShipsLabel, startingStationsLabel;
	private Button difficulty_button;
	private Button startingStationMod;
	private CheckBox enable;
	private TextView title;
	
	private String[] difficultyLevels, stationModifierStrings;
	public TeamParams_ViewModel(Handler h, Colour c, String type, CheckBox en, Button diff, String[] diffStrings, TextView t, SeekBar shipdSB, TextView shipsLabel, SeekBar stationsdSB, TextView stationsLabel, Button stationMod, String[] stationModStrings) {
		// Defaults: difficulty 1, 15 ships, 1 station, size modifier 0.
		model = new TeamParams(c, type, defaultDiff, defaultStartingShips, defaultStartingStations, defaultSizeMod ); //default values
		
		init(h, en, diff, diffStrings, t, shipdSB, shipsLabel, stationsdSB, stationsLabel, stationMod, stationModStrings);	
	}
	
	public TeamParams_ViewModel(Handler h, TeamParams tp, CheckBox en, Button diff, String[] diffStrings, TextView title, SeekBar shipdSB, TextView shipsLabel, SeekBar stationsdSB, TextView stationsLabel, Button stationMod, String[] stationModStrings) {
			
		// The caller's object is kept by reference, so every edit below changes it directly.
		model = tp;

		init(h, en, diff, diffStrings, title, shipdSB, shipsLabel, stationsdSB, stationsLabel, stationMod, stationModStrings);
	}
	
	// we have a check box so I can disable editing the team parameters
	private void init(Handler h, CheckBox en, Button diff, String[] diffStrings, TextView title, SeekBar shipdSB, TextView shipsLabel, SeekBar stationsdSB, TextView stationsLabel, Button stationMod, String[] stationModStrings) {
	
		generateLevelHandler = h;
		
		this.title = title;
		startingShipsBar = shipdSB;
		// Progress is set before the listener is attached, so showing the model's values neither
		// writes the model nor sends a message.
		startingShipsBar.setProgress(model.startingShips);
		startingShipsBar.setOnSeekBarChangeListener(provideShipsBarHandler());
		startingShipsLabel = shipsLabel;
		startingShipsLabel.setText(shipsLabelStart + startingShipsBar.getProgress());

		startingStationsBar = stationsdSB;
		startingStationsBar.setProgress(model.startingStations);
		startingStationsBar.setOnSeekBarChangeListener(provideStationsBarHandler());
		startingStationsLabel = stationsLabel;
		startingStationsLabel.setText(stationsLabelStart + startingStationsBar.getProgress());

		startingStationMod = stationMod; 
		stationModifierStrings=stationModStrings;
		// The modifier is stored as -1, 0 or 1, and the +1 maps it to index 0 to 2. A value
		// outside that range would index past the array.
		startingStationMod.setText(stationModifierStrings[(model.stationsSizeModifier+1)]);
		startingStationMod.setOnClickListener(provideStationModHandler());

		// Without a checkbox, no difficulty button is wired and the controls keep their enabled
		// state; only the title is enabled.
		if (en != null) {		
			enable = en;
			enable.setOnCheckedChangeListener(provideChangedEnable());
			// Initial enabled states follow the checkbox as it is before setChecked(true) below.
			title.setEnabled(enable.isChecked());
			startingShipsBar.setEnabled(enable.isChecked());
			startingShipsLabel.setEnabled(enable.isChecked());
			startingStationsBar.setEnabled(enable.isChecked());
			startingStationsLabel.setEnabled(enable.isChecked());
			startingStationMod.setEnabled(enable.isChecked());
			
			if (diff != null) {
				difficultyLevels = diffStrings;
				difficulty_button = diff;
				// model.difficulty must be a valid index into diffStrings.
				difficulty_button.setText(difficultyLevels[model.difficulty]);
				difficulty_button.setOnClickListener(provideDifficultyHandler());
				difficulty_button.setEnabled(enable.isChecked());
			}
			// If the box was unchecked, this fires the listener, which enables and shows
			// everything and sends a message. If it was already checked, nothing fires.
			enable.setChecked(true);
		} else {
			title.setEnabled(true);
		}
	
	}
	
	 private CompoundButton.OnCheckedChangeListener provideChangedEnable() {
         return new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The difficulty button may be absent, so each use is null-checked.
				if (difficulty_button != null) difficulty_button.setEnabled(isChecked);
				startingShipsBar.setEnabled(isChecked);
				startingShipsLabel.setEnabled(isChecked);
				title.setEnabled(isChecked);
				startingStationsBar.setEnabled(isChecked);
				startingStationsLabel.setEnabled(isChecked);
				startingStationMod.setEnabled(enable.isChecked());
			
				// GONE hides the controls and takes them out of layout; VISIBLE restores them.
				if(isChecked) {
					if (difficulty_button != null) difficulty_button.setVisibility(View.VISIBLE);
					startingShipsBar.setVisibility(View.VISIBLE);
					startingShipsLabel.setVisibility(View.VISIBLE);
					startingStationsBar.setVisibility(View.VISIBLE);
					startingStationsLabel.setVisibility(View.VISIBLE);
					startingStationMod.setVisibility(View.VISIBLE);
				} else {
					if (difficulty_button != null) difficulty_button.setVisibility(View.GONE);
					startingShipsBar.setVisibility(View.GONE);
					startingShipsLabel.setVisibility(View.GONE);
					startingStationsBar.setVisibility(View.GONE);
					startingStationsLabel.setVisibility(View.GONE);
					startingStationMod.setVisibility(View.GONE);
				}
				// The owner is notified on every check change, including the one triggered in
				// init.
				Message activityMessage = Message.obtain(generateLevelHandler); 
				generateLevelHandler.sendMessage(activityMessage);
				
				
				
			}
         	};
     }
	 
	private View.OnClickListener provideDifficultyHandler() {
         return new View.OnClickListener() {
                 
                 @Override
                 public void onClick(View v) {
                	 
                         // Difficulty cycles 0 to length-1. With three strings, 2 becomes 3, which
                         // resets to 0.
                         model.difficulty++;
                         if (model.difficulty == difficultyLevels.length) {
                                 model.difficulty = 0;
                         }
                         ((Button)v).setText(difficultyLevels[model.difficulty]);
                 }
         };
	}
	
	private View.OnClickListener provideStationModHandler() {
        return new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                        // The modifier cycles -1, 0, 1, -1. From 1 it becomes 2, which resets to
                        // -1, shown with string index 0.
                        model.stationsSizeModifier++;
                        if (model.stationsSizeModifier > 1) {
                                model.stationsSizeModifier = -1;
                        }
                        ((Button)v).setText(stationModifierStrings[(model.stationsSizeModifier + 1)]);	
                       Message activityMessage = Message.obtain(generateLevelHandler); 
                       generateLevelHandler.sendMessage(activityMessage);
                }
        };
	}
	
	/**
	 * Anonymous SeekBar interface implementation, see inside
	 */
	private SeekBar.OnSeekBarChangeListener provideShipsBarHandler() {
	return new SeekBar.OnSeekBarChangeListener() {
        
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        	// The owner is notified once the user releases the bar.
        	Message activityMessage = Message.obtain(generateLevelHandler);
        	generateLevelHandler.sendMessage(activityMessage);
        }
        
        @Override
        public void onStartTrackingTouch(SeekBar seekBar){ }
        
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,    boolean fromUser){
        	// show the user the current value
        	startingShipsLabel.setText(shipsLabelStart + startingShipsBar.getProgress());
        	// The model follows every progress change, including ones not from the user.
        	model.startingShips = startingShipsBar.getProgress();
        	// When buildType is OUYA_VERSION, every progress step also notifies the handler, not just
        	// the release.
        	if (SettingSingleton.instance().buildType == SettingSingleton.OUYA_VERSION) {
    			Message activityMessage = Message.obtain(generateLevelHandler); 
    			generateLevelHandler.sendMessage(activityMessage);
    		}
        }
	};
	}
	
	/**
	 * Anonymous SeekBar interface implementation, see inside
	 */
	private SeekBar.OnSeekBarChangeListener provideStationsBarHandler() {
	return new SeekBar.OnSeekBarChangeListener() {
        
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        	// As with the ships bar, the owner is notified on release.
        	Message activityMessage = Message.obtain(generateLevelHandler);
        	generateLevelHandler.sendMessage(activityMessage);
        }
        
        @Override
        public void onStartTrackingTouch(SeekBar seekBar){ }
        
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,    boolean fromUser){
        	// show the user the current value
        	startingStationsLabel.setText(stationsLabelStart + startingStationsBar.getProgress());
        	// The model tracks the bar value; the OUYA build also notifies on every step.
        	model.startingStations = startingStationsBar.getProgress();
        	if (SettingSingleton.instance().buildType == SettingSingleton.OUYA_VERSION) {
    			Message activityMessage = Message.obtain(generateLevelHandler); 
    			generateLevelHandler.sendMessage(activityMessage);
    		}
        }
	};
	}
	public TeamParams getTeamParams() {
		return model;
		
	}

	/**
	 * With no checkbox, the team always counts as enabled.
	 */
	public boolean isEnabled() {
		//return true if player is using team
		return (enable != null)? enable.isChecked() : true;
	}
	
	public void setEnabled(boolean en) {
		// The listener fires only on an actual change; it then toggles the controls and sends a
		// message. enable must have been supplied.
		enable.setChecked(en);
	}
	

	
}
