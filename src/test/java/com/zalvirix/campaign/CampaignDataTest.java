package com.zalvirix.campaign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.util.DisplayMetrics;

import com.zalvirix.R;
import com.zalvirix.game.gameObjects.Level;
import com.zalvirix.graphics.Renderer;
import com.zalvirix.graphics.textureManagement.CampaignTextureManager;
import com.zalvirix.host.FramePump;
import com.zalvirix.sound.MenuSFX;
import com.zalvirix.util.LevelFactory;
import com.zalvirix.util.Profile;
import com.zalvirix.util.SettingSingleton;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Scanner;

import com.zalvirix.testing.NewProcess;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.simpleframework.xml.core.Persister;

@RunWith(RobolectricTestRunner.class)
public class CampaignDataTest {

	@Before
	public void freshProfile() throws Exception {
		NewProcess.start();
	}

	/**
	 * Both loaders only print what goes wrong, so the test reads what they print: every campaign
	 * and each of its levels must load without a stack trace, under the names the map reads back.
	 */
	@Test
	public void everyCampaignAndLevelFileLoads() {
		Context context = RuntimeEnvironment.getApplication();
		// As CampaignActivity does: its texture manager reads the font that dialogs lay out with.
		new CampaignTextureManager(context);
		PrintStream err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setErr(new PrintStream(printed, true));
		try {
			for (String file : new String[] { "tute", "campaign1", "campaign2" }) {
				Campaign campaign = Campaign.loadFromFile(file, context);
				assertNotNull(file, campaign);
				assertEquals(file, Connectable.ItemStatus.AVAILABLE, campaign.getStartingLevel().getStatus());
				for (Connectable item : campaign.campaignItems.values()) {
					for (String next : item.connections) {
						assertTrue(item.levelID + " -> " + next, campaign.campaignItems.containsKey(next));
					}
					if (item.getAction() == Connectable.Action.LOAD_LEVEL) {
						LevelFactory.instance().releaseLevel();
						LevelFactory.instance().loadLevel(context, item.levelFilename);
						Level level = LevelFactory.instance().getLevel();
						assertEquals(item.levelFilename, item.levelID, level.id);
						assertEquals(item.levelFilename, campaign.getCampaignCode(), level.getCampaignCode());
					}
				}
			}
		} finally {
			System.setErr(err);
		}
		// A finalizer may report, at any time, a resource that another test left open; only what
		// the loaders print counts.
		assertEquals("", printed.toString().replaceAll(
				"System.logW: A resource was acquired[^\\n]*\\n[^\\n]*\\n(\\s+at [^\\n]*\\n)*", "").trim());
	}

	/**
	 * A campaign file may leave out an item's connections and the backdrop items: here tute's, read
	 * as Campaign.loadFromFile reads it and shown as CampaignActivity shows it, with its portal
	 * selected, then used and the map resumed.
	 */
	@Test
	public void connectionsAndBackdropItemsMayBeLeftOut() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		SettingSingleton.instance().screenWidth = dm.widthPixels;
		SettingSingleton.instance().screenHeight = dm.heightPixels;
		Scanner file = new Scanner(context.getResources().openRawResource(R.raw.tute), "UTF-8");
		String xml = file.useDelimiter("\\A").next();
		file.close();
		Campaign campaign = new Persister().read(Campaign.class,
				xml.replace("<Connections/>", "").replaceAll("(?s)<BackdropItems>.*</BackdropItems>", ""));
		CampaignTextureManager textures = new CampaignTextureManager(context);
		campaign.loadInit(context);
		CampaignThread thread = new CampaignThread(context, new Handler(), campaign, new MenuSFX(context));
		GLSurfaceView view = new GLSurfaceView(context);
		view.setRenderer(new Renderer(thread, context, textures));
		FramePump pump = new FramePump(view, dm.widthPixels, dm.heightPixels);
		pump.run(2500);
		CampaignInputHandler.instance().setSelectedLevel(campaign.campaignItems.get("T-Portal"));
		pump.frames(2);
		Profile.instance(context).addCompletedLevel("portals", "T-Portal", context);
		thread.reInit(context);
		pump.frames(2);
	}
}
