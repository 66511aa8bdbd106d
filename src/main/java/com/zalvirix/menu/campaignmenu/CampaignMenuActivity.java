package com.zalvirix.menu.campaignmenu;

import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.zalvirix.ActivityBaseClasses.Base_Activity;
import com.zalvirix.R;
import com.zalvirix.campaign.CampaignActivity;
import com.zalvirix.graphics.Renderer;
import com.zalvirix.graphics.textureManagement.StarMapTexMgr;
import com.zalvirix.sound.MenuSFX;
import com.zalvirix.sound.MusicManager;
import com.zalvirix.util.SettingSingleton;

/**
 * Menu screen that hosts the star map. Choosing a campaign starts CampaignActivity with the
 * campaign name in the "Campaign_name" extra.
 */
public class CampaignMenuActivity extends Base_Activity {
    private MenuSFX sfx;
    private StarMapTexMgr texMgr;

    /**
     * When true, onPause leaves the music playing. onResume resets it to false, so any other pause
     * stops the music.
     */
    private boolean continueMusic;

    /** Handles everything needed from menu creation, set up of the activity screen */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        continueMusic = true;

        // Set up main content view
        setContentView(R.layout.campaign_selection);

        // Initialize texture manager
        texMgr = new StarMapTexMgr(this);

        // Acquire glsv and create handler for main loop
        glsv = (GLSurfaceView) findViewById(R.id.star_map);
        Handler mapHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Messages from the map thread are dispatched on arg1. Only LOAD_CAMPAIGN is handled,
                // and its msg.obj is read as the campaign name string.
                switch (msg.arg1) {
                    // switch to the chosen campaign
                    case LOAD_CAMPAIGN:
                        // Set before startActivity so that the onPause that follows keeps the menu
                        // music running into the campaign screen.
                        continueMusic = true;
                        Intent CampaignIntent = new Intent(CampaignMenuActivity.this, CampaignActivity.class);
                        CampaignIntent.putExtra("Campaign_name", (String) msg.obj);
                        startActivity(CampaignIntent);
                        break;
                };
            }
        };

        //Initialize the renderable object for campaign menu.
        sfx = new MenuSFX(this);

        thread = new StarMapThread(this, glsv, mapHandler, sfx);
        glsv.setRenderer(new Renderer(thread, this, texMgr));

        // add various listeners to UI
        glsv.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // pass event to star map for processing
                thread.processTouch(event);
                // Returning true consumes the event, so the move and up events of the same gesture
                // keep arriving here.
                return true;
            }

        });

        String moveToCampaign = null;
        Bundle extras = getIntent().getExtras();

        if(extras != null) {
            moveToCampaign = extras.getString("Starmap_target");
        }

        // The optional "Starmap_target" extra makes the map pan to that campaign once it opens.
        if(moveToCampaign != null) {
            ((StarMapThread) thread).setNextCampaign(moveToCampaign);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Resets margins to keep image height proportional
        int glsvWidth = glsv.getWidth();
        int glsvHeight = glsv.getHeight();
        FrameLayout.LayoutParams starMapParams;

        // Fills the parent, inset by small margins on every side
        starMapParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.FILL_PARENT);
        // Margins are 4% of the width on the sides and 2% of the height top and bottom. For
        // example, a 1000x500 view gets 40 px and 10 px.
        starMapParams.setMargins((int) (glsvWidth * 0.04f),
                (int) (glsvHeight * 0.02f),
                (int) (glsvWidth * 0.04f),
                (int) (glsvHeight * 0.02f));
        starMapParams.gravity = Gravity.NO_GRAVITY;
        glsv.setLayoutParams(starMapParams);
    }

    /** Click listener that switches to CampaignActivity */
    public View.OnClickListener provideOnCampaignClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent CampaignIntent = new Intent(CampaignMenuActivity.this, CampaignActivity.class);
                CampaignIntent.putExtra("Campaign_name", ((StarMapThread) thread).getCampaignFilename());
                startActivity(CampaignIntent);
            }
        };
    }

    /** Method is called when the activity is paused, and saves the star map position */
    @Override
    protected void onPause() {
        super.onPause();
        // Preferences must be initialised before the setter is used. The saved translation lets
        // the map reopen where it was left.
        SettingSingleton.instance().initPrefs(getSharedPreferences("NodeTaker", MODE_PRIVATE));
        SettingSingleton.instance().setStarMapTrans(((StarMapThread) thread).getCamTranslation());

        if (continueMusic == false) {
            MusicManager.pause();
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        ((StarMapThread) thread).updateCampaignAvailablity(this);

        // Cleared on every resume. Only the campaign message sets it back to true before leaving.
        continueMusic = false;
        MusicManager.start(this, 0, true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sfx.release();
    }
}
