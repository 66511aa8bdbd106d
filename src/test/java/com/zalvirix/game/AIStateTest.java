package com.zalvirix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.zalvirix.game.AI.AI;
import com.zalvirix.game.AI.Move.Move;
import com.zalvirix.game.AI.Move.Reinforce_Move;
import com.zalvirix.game.gameObjects.Level;
import com.zalvirix.game.gameObjects.Node;
import com.zalvirix.game.gameObjects.Team;
import com.zalvirix.game.gameObjects.upgrades.Upgrade.UpgradeType;
import com.zalvirix.game.gamestate.GameState;
import com.zalvirix.game.gamestate.MasterGameState;
import com.zalvirix.game.gamestate.data.NodeData;
import com.zalvirix.game.newAI.Move.AttackMove;
import com.zalvirix.game.newAI.Move.BaseMove;
import com.zalvirix.game.newAI.Move.ReinforceMove;
import com.zalvirix.game.newAI.Move.UpgradeMove;
import com.zalvirix.game.newAI.Move.MoveBuilder.MoveFactory;
import com.zalvirix.graphics.Colour;
import com.zalvirix.sound.GameSFX;
import com.zalvirix.testing.NewProcess;
import com.zalvirix.util.LevelFactory;
import com.zalvirix.util.LevelParams;
import com.zalvirix.util.SettingSingleton;
import com.zalvirix.util.TeamParams;
import com.zalvirix.util.Vector2D;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The AI's moves and the game state that every level keeps for it: a level made as the quickplay
 * makes it, the master state the level refreshes as it runs, and the copies and moves made from it.
 */
@RunWith(RobolectricTestRunner.class)
public class AIStateTest {

	Level level;

	@Before
	public void setUp() {
		NewProcess.start();
		SettingSingleton.instance().screenWidth = 800;
		SettingSingleton.instance().screenHeight = 480;
		// the player's share comes from buttons, not from a slider finger on a game screen
		SettingSingleton.instance().buildType = 1;
	}

	/** The player on one node, a casual AI on three nodes with few ships, and an AI without nodes. */
	void makeLevel() {
		TeamParams[] teams = new TeamParams[4];
		teams[0] = new TeamParams(new Colour(Colour.ColourName.ZALVIRIX_GREEN), "PLAYER", 1, 30, 1, 0);
		teams[1] = new TeamParams(new Colour(Colour.ColourName.ORANGE), "AI", 2, 9, 3, 0);
		teams[2] = new TeamParams(new Colour(Colour.ColourName.RED), "AI", 2, 0, 0, 0);
		LevelFactory.instance().createRandomLevel(new LevelParams(60, 30, teams, true, true, false),
				RuntimeEnvironment.getApplication());
		level = LevelFactory.instance().getLevel();
		// as the game screen gives the level its sounds
		level.setSFX(new GameSFX(RuntimeEnvironment.getApplication()));
	}

	AI ai() {
		return (AI) level.getAIs().get(0);
	}

	Colour colour(Team team) {
		return team.getTeamColour();
	}

	MasterGameState master() {
		return level.getMasterGameState();
	}

	/** Runs the level as the game loop does, long enough for the master state to refresh. */
	void run(float seconds) {
		for (float t = 0; t < seconds; t += 0.05f)
			level.update(0.05f);
	}

	static NodeData find(List<NodeData> nodes, Node node) {
		for (NodeData n : nodes)
			if (n.m_node == node)
				return n;
		return null;
	}

	@Test
	public void reinforcementsSendAShareAndRankWeakerTargetsFirst() {
		makeLevel();
		Team team = ai().getTeam();
		Node target = team.getNodes().get(0), source = team.getNodes().get(1), empty = team.getNodes().get(2);
		source.setPopulation(40);
		empty.setPopulation(0);
		// a source of 40 sends the share that makes 20 ships, not all of them
		Reinforce_Move move = new Reinforce_Move(ai(), team, target, 800, 480);
		assertEquals(0.5f, team.getPercentage(), 0.001f);
		move.execute();
		assertEquals(20, team.getSquads().get(0).intendedSize);

		// fitness is 1/ships: 1/2, 1/4, 1/8 sort ascending as the AI sorts its moves
		List<Move> moves = new ArrayList<Move>();
		int[] ships = { 2, 4, 8 };
		for (int i = 0; i < 3; i++) {
			team.getNodes().get(i).setPopulation(ships[i]);
			Reinforce_Move m = new Reinforce_Move(ai(), team, team.getNodes().get(i), 800, 480);
			m.calculateFitness();
			moves.add(m);
		}
		List<Move> sorted = new ArrayList<Move>(moves);
		Collections.sort(sorted);
		assertEquals(Arrays.asList(moves.get(2), moves.get(1), moves.get(0)), sorted);
	}

	@Test
	public void aCopySimulatesShipsInFlightWithoutTouchingTheMaster() {
		makeLevel();
		Team player = level.getPlayerTeam(), neutrals = level.getNeutrals();
		Node home = player.getNodes().get(0), target = neutrals.getNodes().get(0);
		for (Node n : neutrals.getNodes())
			if (Vector2D.getLengthOfDifference(n.pos, home.pos) > Vector2D.getLengthOfDifference(target.pos, home.pos))
				target = n;
		target.setPopulation(0);
		home.setPopulation(60);
		player.setPercentage(1f);
		home.sendSquad(target);
		// the first rank leaves after 1.5 s; the master refreshes every 0.5 s
		while (player.getSquads().get(0).getTroops().isEmpty())
			run(0.05f);
		run(0.6f);

		GameState copy = master().GetCopy(colour(player));
		float score = copy.getScore(colour(player));
		copy.UpdateStateUntil(1000);
		NodeData captured = find(copy.GetOwnedNodeData(colour(player)), target);
		assertNotNull("the ships capture the neutral", captured);
		assertSame(colour(player), captured.m_currentOwner);
		assertEquals("the old owner's list lost it", null, find(copy.GetOwnedNodeData(colour(neutrals)), target));
		assertEquals(null, find(copy.GetNeutralNodeData(), target));
		assertTrue("the score counts the captured node", copy.getScore(colour(player)) > score);

		NodeData inMaster = find(master().GetOwnedNodeData(colour(neutrals)), target);
		assertSame("the master keeps its owner", colour(neutrals), inMaster.m_currentOwner);
		assertEquals(null, find(master().GetOwnedNodeData(colour(player)), target));
	}

	@Test
	public void aNodesProductionFollowsItsUpgrades() {
		makeLevel();
		Node node = ai().getTeam().getNodes().get(0);
		GameState state = master().GetCopy(colour(ai().getTeam()));
		NodeData data = find(state.GetOwnedNodeData(colour(ai().getTeam())), node);
		assertEquals(0.5f, data.EvaluateScore(state), 0.0001f);
		data.AddUpgrade(UpgradeType.SHIPYARD);
		assertEquals(0.65f, data.EvaluateScore(state), 0.0001f);
		data.RemoveUpgrade(UpgradeType.SHIPYARD);
		assertEquals(0.5f, data.EvaluateScore(state), 0.0001f);
		node.setNodeSize(3);
		node.addInstantUpgrade(UpgradeType.SHIPYARD);
		data.Refresh();
		assertEquals(0.65f, data.EvaluateScore(state), 0.0001f);
	}

	@Test
	public void theMoveFactoryOffersEveryMove() {
		makeLevel();
		Team team = ai().getTeam();
		for (Node n : team.getNodes()) {
			n.setNodeSize(2);
			n.setPopulation(12);
		}
		run(0.6f);
		GameState state = master().GetCopy(colour(team));
		MoveFactory factory = new MoveFactory(colour(team), level.availableUpgrades);
		// a round ends part way through a node's upgrades, and the next starts over
		factory.EvaluateNextMove(state);
		factory.EvaluateNextMove(state);
		factory.Clear();

		// as NewAi gathers its moves
		List<BaseMove> moves = new ArrayList<BaseMove>();
		for (int i = 0; i < 1000 && factory.MovesRemaining(state); i++)
			moves.add(factory.EvaluateNextMove(state));
		int attacks = 0, reinforcements = 0, upgrades = 0;
		for (BaseMove m : moves) {
			attacks += m instanceof AttackMove ? 1 : 0;
			reinforcements += m instanceof ReinforceMove ? 1 : 0;
			upgrades += m instanceof UpgradeMove ? 1 : 0;
		}
		int nodes = level.getAllNodes().size();
		assertEquals("every own node against every node", 3 * nodes, attacks);
		assertEquals(3 * 3, reinforcements);
		assertEquals(3 * level.availableUpgrades.size(), upgrades);
		assertEquals(moves.size(), attacks + reinforcements + upgrades);
		Collections.sort(moves);

		// a team without nodes has no moves
		Colour none = colour(level.getAIs().get(1).getTeam());
		assertFalse(new MoveFactory(none, level.availableUpgrades).MovesRemaining(master().GetCopy(none)));

		// an upgrade for a node the team does not own is no move
		NodeData playerNode = state.GetOwnedNodeData(colour(level.getPlayerTeam())).get(0);
		UpgradeMove upgrade = new UpgradeMove(state, colour(team), UpgradeType.SHIPYARD, playerNode);
		assertFalse(upgrade.MoveStillValid());
		upgrade.ExecuteMove();
		assertEquals(null, playerNode.m_node.getUpgradeToAdd());
	}
}
