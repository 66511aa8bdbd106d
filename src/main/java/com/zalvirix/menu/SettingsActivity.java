/*
 * Builds the settings screen from a preference XML and wires its seven buttons to a
 * reset-confirmation dialog, a feedback email chooser, a store listing, an about dialog and three
 * web pages. The developer category is shown or hidden by refreshDeveloperSettings, which runs on
 * create and on every resume, including the resumes the dialogs trigger by calling onResume
 * directly. The continueMusic flag and MusicManager tie menu music to the lifecycle: onResume
 * starts the track and clears the flag, and onPause pauses music only after that has happened.
 */
package com.zalvirix.menu;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.zalvirix.R;
import com.zalvirix.sound.MusicManager;
import com.zalvirix.util.Profile;
import com.zalvirix.util.SettingSingleton;

/**
 * Settings screen: preferences stored in the private "NodeTaker" file, plus buttons for reset,
 * feedback email, rating, about and social links. The static context points at the most
 * recently created instance until that instance is destroyed.
 */
public class SettingsActivity extends PreferenceActivity {
	/**
	 * Written in onCreate and cleared in onDestroy only by the instance it points to, so
	 * destroying an older instance cannot null out a newer one.
	 */
	private static SettingsActivity context;
	/**
	 * True from onCreate until the first onResume; while true, onPause leaves the music playing.
	 */
	private boolean continueMusic;
	public void onCreate(Bundle savedInstanceState) {
		
	    super.onCreate(savedInstanceState);
	    context = this;
	    continueMusic = true;
	    // The mode and file name must be set before addPreferencesFromResource so that the
	    // inflated preferences read and write that private file.
	    getPreferenceManager().setSharedPreferencesMode(MODE_PRIVATE);
	    getPreferenceManager().setSharedPreferencesName("NodeTaker");
	    addPreferencesFromResource(R.xml.preferences);
	    // The layout holds the buttons looked up below; each cast assumes the id exists with that
	    // widget type.
	    setContentView(R.layout.settings_layout);
	    Button 		 resetProgressButton = (Button)findViewById(R.id.reset_button);
	    Button 		 emailButton         = (Button)findViewById(R.id.email_button);
	    Button		 rateButton 		 = (Button)findViewById(R.id.rate_button);
	    Button 		 aboutUsButton	     = (Button)findViewById(R.id.about_button);
	    ImageButton	 facebookButton 	 = (ImageButton)findViewById(R.id.facebook_button);
	    ImageButton	 gPlusButton 		 = (ImageButton)findViewById(R.id.g_plus_button);
	    ImageButton	 twitterButton 		 = (ImageButton)findViewById(R.id.twitter_button);
	    
	    resetProgressButton.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v) {
	    		confirmReset();
	    	}
	    });
	    
	    emailButton.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v) {
	    		launchEmail();
	    	}
	    });
	    
	    // Opens the store listing through a market URI with a plain VIEW intent.
	    rateButton.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View arg0) {
	    		startActivity(new Intent("android.intent.action.VIEW",
	    				 Uri.parse("market://details?id=com.zalvirix")));
	    	}	    	
	    });
	    
	    aboutUsButton.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View arg0) {
	    		showAboutUsDialog();
	    	}	
	    });
		// The three image buttons each open a fixed web page through goToUrl.
		facebookButton.setOnClickListener(new ImageButton.OnClickListener() {
			public void onClick(View v) {
				goToUrl ("https://social.example/studio-page");
			}
		});
		gPlusButton.setOnClickListener(new ImageButton.OnClickListener() {
			public void onClick(View v) {
				goToUrl ("https://community.example/studio-community");
			}
		});
		twitterButton.setOnClickListener(new ImageButton.OnClickListener() {
			public void onClick(View v) {
				goToUrl ("https://microblog.example/studio");
			}
		});
		// Applies the developer-category rule once the screen is built; onResume applies it again.
		refreshDeveloperSettings();
	}
	
	public void refreshDeveloperSettings() {
	
	    // Clearing the screen before inflating again avoids stacking a second copy of every
	    // preference on each refresh.
	    setPreferenceScreen(null);
	    addPreferencesFromResource(R.xml.preferences);
	    // The category keyed "Dev" is looked up after inflation; if the XML has none, nothing is
	    // removed or added.
	    PreferenceCategory dev_cat = (PreferenceCategory)findPreference("Dev");
	    if(dev_cat!=null) {
	    	// With advancedSettings false the category is removed from the screen; otherwise the
	    	// else branch adds it to the screen.
	    	if(SettingSingleton.instance().advancedSettings==false) {
	    		getPreferenceScreen().removePreference(dev_cat);
	    	}
	    	else {
	    		getPreferenceScreen().addPreference(dev_cat);
	    	}
	    }
	}
	
	/**
	 * Every outcome of the dialog, whether Yes, Cancel or dismissal by back, ends in a direct
	 * onResume call so the music and the developer category are refreshed.
	 */
	private void confirmReset() {
		AlertDialog.Builder resetConfirmDialog = new AlertDialog.Builder(this);
		resetConfirmDialog.setTitle("Sure you want to reset your progress?  This can't be undone.");
		
		resetConfirmDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Clears the saved progress through Profile before refreshing the screen.
				Profile.instance(SettingsActivity.this).clear(SettingsActivity.this);
				SettingsActivity.this.onResume();
			}
		});
		resetConfirmDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				SettingsActivity.this.onResume();
			}
		});
		resetConfirmDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				SettingsActivity.this.onResume();
			}
		});
		resetConfirmDialog.show();
	}
	private void showAboutUsDialog() {
		final Dialog aboutUsDialog = new Dialog(this);
		aboutUsDialog.setTitle("About Us");
		aboutUsDialog.setContentView(R.layout.about_us);
	   
	    final Button dialogButton = (Button) aboutUsDialog.findViewById(R.id.about_ok_button);
	    dialogButton.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	aboutUsDialog.dismiss();
	        }
	     });
		// Only cancellation runs onResume here; closing through the OK button dismisses without
		// it.
		aboutUsDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				SettingsActivity.this.onResume();
			}
		});
		aboutUsDialog.show();
	}

	/**
	 * Pauses music only once onResume has cleared continueMusic.
	 */
	protected void onPause() {
		super.onPause();
		if(!continueMusic)
			MusicManager.pause();
	}
	
	protected void onDestroy() {
		super.onDestroy();
		if(context == this)
			context = null;
	}
	
	/**
	 * Also called directly from dialog listeners, so it must tolerate running while the activity
	 * is already resumed; each call restarts music through MusicManager and rebuilds the
	 * preference screen.
	 */
	public void onResume() {
		super.onResume();
		continueMusic=false;
		MusicManager.start(this, 0);
		refreshDeveloperSettings();
	}

	/**
	 * Opens an email chooser addressed through a mailto URI, with the subject filled in.
	 */
	private void launchEmail() {
		Intent emailIntent =new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
				"mailto","contact@studio.example", null));
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Zalvirix feedback");
		startActivity(Intent.createChooser(emailIntent, "Send email..."));
	}
	
	/**
	 * Hands any URL to whichever app handles a VIEW intent for it.
	 */
	private void goToUrl (String url) {
	    Uri uriUrl = Uri.parse(url);
	    Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
	    startActivity(launchBrowser);
	}
	
	/**
	 * Returns null while no instance has been created since the last one was destroyed.
	 */
	public static SettingsActivity getAppContext() {
		return context;
	}
}
