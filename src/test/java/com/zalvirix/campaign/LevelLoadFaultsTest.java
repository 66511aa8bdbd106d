/*
 * Loads single campaign level files through LevelFactory and checks what each loaded level holds:
 * how its teams relate, its state before any time runs, turrets that fire without a frame
 * throwing, and a pair of barrier nodes. Each test goes through load, which releases the factory's
 * level before loading, so getLevel returns the file just read.
 */
package com.zalvirix.campaign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.zalvirix.game.GameActivity;
import com.zalvirix.game.gameObjects.Level;
import com.zalvirix.game.gameObjects.Node;
import com.zalvirix.game.gameObjects.superWeapons.BarrierNode;
import com.zalvirix.host.FramePump;
import com.zalvirix.util.LevelFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Faults in loading campaign levels from their files. */
@RunWith(RobolectricTestRunner.class)
public class LevelLoadFaultsTest {

	private Level load(String file) {
		Context context = RuntimeEnvironment.getApplication();
		LevelFactory.instance().releaseLevel();
		LevelFactory.instance().loadLevel(context, file);
		return LevelFactory.instance().getLevel();
	}

	@Test
	public void neutralTeamReadFromFileIsNoEnemy() {
		Level level = load("c1l1");
		assertFalse(level.getEnemyTeams(level.getPlayerTeam()).contains(level.getNeutrals()));
	}

	@Test
	public void defendLevelEvaluatesItsObjective() {
		Level level = load("c1l3");
		// No time has run, so the evaluation must leave the level running rather than decided.
		level.evaluateLevelState();
		assertEquals(Level.LevelState.RUNNING, level.getLevelState());
	}

	/** c1l2's forward player node carries a repulsor turret and a hacking transmitter. */
	@Test
	public void loadedRepulsorAndHackingTurretsShoot() {
		Level level = load("c1l2");
		FramePump.registerMedia();
		GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
		FramePump pump = FramePump.start(game);
		Node turrets = level.getPlayerTeam().getNodes().get(1);
		// Every node of the first AI's team sends a squad at that node, giving the turrets
		// targets.
		for (Node attacker : level.getAIs().get(0).getTeam().getNodes()) {
			attacker.sendSquad(turrets);
		}
		// The squads fly into range and the turrets fire; the pump throws what a frame threw.
		pump.run(12000);
	}

	@Test
	public void barrierPairLoadsWithBothNodes() {
		Level level = load("c1l5");
		int barriers = 0;
		for (Node n : level.getPlayerTeam().getNodes()) {
			if (n instanceof BarrierNode) {
				barriers++;
			}
		}
		// Both barrier nodes of the pair must load, and both under the player's team.
		assertEquals(2, barriers);
	}
}
