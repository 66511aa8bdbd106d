/*
 * Reacts to every shared-preference change by reloading all settings into SettingSingleton, then
 * handles two keys. A mute change pauses or resumes the music. Switching advanced settings on
 * opens a password dialog, and SettingsActivity's developer settings are then refreshed. Each
 * dialog outcome writes the answer back through SettingSingleton.setAdvancedSettings, which
 * commits to the same preferences and so raises this listener again for the same key.
 */
package com.zalvirix.util;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.zalvirix.menu.SettingsActivity;
import com.zalvirix.sound.MusicManager;

public class SettingListener implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

    	// load setting values:
    	SettingSingleton.instance().initPrefs(sharedPreferences);
    	
        // notify the MusicManager of mute changes
        if (key.equals(SettingSingleton.PREFERENCE_MUTE)) {
        	// muted has just been reloaded from the preferences above, so it holds the new value.
        	if (SettingSingleton.instance().muted) {
        		MusicManager.pause();
        	} else {
        		MusicManager.resume();
        	}
        }
        
        // The dialog appears only when the new value is true; switching the setting off simply
        // refreshes.
        if(key.equals(SettingSingleton.PREFERENCE_SHOW_ADVANCED)){
        	// Change the state to false if we don't correctly answer the secret question
        	if(SettingSingleton.instance().advancedSettings){
        		// show() does not wait for an answer, so the refresh below runs while
        		// advancedSettings is still true; the later answer triggers another change and
        		// another refresh.
        		askSecretQuestion();
        	}
        	// Kind of hacky
        	SettingsActivity.getAppContext().refreshDeveloperSettings();
        }
        
    }
    
    
    private void askSecretQuestion(){
    	AlertDialog.Builder secretQuestionDialog = new AlertDialog.Builder(SettingsActivity.getAppContext());
    	secretQuestionDialog.setTitle("Can you give us the super-secret Zalvirix developer password?");
    	final EditText input = new EditText(SettingsActivity.getAppContext());
    	secretQuestionDialog.setView(input);
    	secretQuestionDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
    	    public void onClick(DialogInterface dialog, int whichButton) {
    	      String value = input.getText().toString().trim();
    	      // A trimmed match keeps the setting on; any other text writes false.
    	      if(value.equals("a")){
    	    	avoidRecursionFlag = true;
    			SettingSingleton.instance().setAdvancedSettings(true);
    			avoidRecursionFlag = false;
    	      }else{
    	    	avoidRecursionFlag = true;
      			SettingSingleton.instance().setAdvancedSettings(false);
    			avoidRecursionFlag = false;
    	      }
    	    }
    	});

    	secretQuestionDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
    	    public void onClick(DialogInterface dialog, int whichButton) {
    	    	avoidRecursionFlag = true;
    			SettingSingleton.instance().setAdvancedSettings(false);
    			avoidRecursionFlag = false;
    			// cancel() also runs the cancel listener below, so pressing Cancel writes false
    			// twice.
    			dialog.cancel();
    	    }
    	});

    	// Handles the dialog being dismissed without a button, for example with the back key, so
    	// the setting cannot stay on unanswered.
    	secretQuestionDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
    	    public void onCancel(DialogInterface dialog) {
    	    	avoidRecursionFlag = true;
    			SettingSingleton.instance().setAdvancedSettings(false);
    			avoidRecursionFlag = false;
    			dialog.cancel();
    	    }
    	});

    	secretQuestionDialog.show();
    }

	// Set while this class changes a preference itself.
    private boolean avoidRecursionFlag = false;
}
