/*
 * Checks that each screen owning a sound pool keeps it through a leave and return and releases it
 * once at destroy. CountedPool replaces Robolectric's SoundPool shadow for this class through
 * @Config, counting release calls. The helper finds the pool through the screen's sfx field and
 * its sounds field.
 */
package com.zalvirix.sound;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.media.SoundPool;

import com.zalvirix.campaign.CampaignActivity;
import com.zalvirix.game.GameActivity;
import com.zalvirix.menu.campaignmenu.CampaignMenuActivity;
import com.zalvirix.menu.mainmenu.MenuActivity;
import com.zalvirix.quickplay.QuickplayActivity;
import com.zalvirix.testing.Hidden;
import com.zalvirix.testing.NewProcess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSoundPool;

/** The sound pool of each screen that makes one. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SFXTest.CountedPool.class)
public class SFXTest {

	/** The host's sound pool, counting its releases. */
	@Implements(SoundPool.class)
	public static class CountedPool extends ShadowSoundPool {
		/**
		 * One counter per pool instance, since each SoundPool has its own shadow.
		 */
		int releases;

		@Implementation
		protected void release() {
			releases++;
		}
	}

	@Test
	public void eachScreenKeepsItsSoundsWhileAwayAndFreesThemWhenDestroyed() {
		// Runs once before all five screens, which then share one process state.
		NewProcess.start();
		keptWhileAwayAndFreedAtDestroy(Robolectric.buildActivity(MenuActivity.class).setup());
		keptWhileAwayAndFreedAtDestroy(Robolectric.buildActivity(CampaignMenuActivity.class).setup());
		keptWhileAwayAndFreedAtDestroy(Robolectric.buildActivity(CampaignActivity.class,
				new Intent().putExtra("Campaign_name", "tute")).setup());
		// quickplay makes the level that the game screen then plays
		keptWhileAwayAndFreedAtDestroy(Robolectric.buildActivity(QuickplayActivity.class).setup());
		// The game screen runs after quickplay, which makes the level it plays.
		keptWhileAwayAndFreedAtDestroy(Robolectric.buildActivity(GameActivity.class).setup());
	}

	private void keptWhileAwayAndFreedAtDestroy(ActivityController<? extends Activity> screen) {
		// Shadow.extract gets the CountedPool behind the screen's own pool, so releases counts
		// only that pool.
		CountedPool pool = Shadow.extract(Hidden.field(Hidden.field(screen.get(), "sfx"), "sounds"));
		// A full leave and return must release nothing.
		screen.pause().stop().restart().start().resume();
		assertEquals(0, pool.releases);
		screen.pause().stop().destroy();
		// Destroy releases the pool exactly once.
		assertEquals(1, pool.releases);
	}
}
