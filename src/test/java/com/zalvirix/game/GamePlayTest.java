/*
 * Plays GameActivity through touches on its surface view and checks what follows in the level:
 * sending squads, choosing a share, building and removing upgrades, the super weapon, camera moves
 * and the AI's own play. Most tests build the level singleton, either a random quickplay level or
 * an XML resource read through GameFlowTest.xmlLevel, then launch the activity and advance it with
 * a FramePump by frame or by milliseconds. touch builds multi-pointer MotionEvents that share one
 * down time, and tap, swipe and tapButton are built on it. The camera, radial menu and particle
 * list are read by reflection through Hidden.field. The last few tests call game objects directly
 * without launching the activity.
 */
package com.zalvirix.game;

import static com.zalvirix.testing.Hidden.field;
import static com.zalvirix.testing.Hidden.musicPlaying;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import com.zalvirix.ActivityBaseClasses.BaseInputHandler.InputState;
import com.zalvirix.R;
import com.zalvirix.game.AI.AI;
import com.zalvirix.game.AI.Move.Attack_Move;
import com.zalvirix.game.gameObjects.EnvironmentGrid;
import com.zalvirix.game.gameObjects.Grunt;
import com.zalvirix.game.gameObjects.Level;
import com.zalvirix.game.gameObjects.Node;
import com.zalvirix.game.gameObjects.Squad;
import com.zalvirix.game.gameObjects.Team;
import com.zalvirix.game.gameObjects.particle.Explosion;
import com.zalvirix.game.gameObjects.particle.Laser;
import com.zalvirix.game.gameObjects.particle.Particle;
import com.zalvirix.game.gameObjects.particle.RepulsorBeam;
import com.zalvirix.game.gameObjects.upgrades.Upgrade;
import com.zalvirix.game.gameObjects.upgrades.Upgrade.UpgradeType;
import com.zalvirix.game.uiElements.RadialMenu;
import com.zalvirix.graphics.Colour;
import com.zalvirix.host.FramePump;
import com.zalvirix.util.LevelFactory;
import com.zalvirix.util.LevelParams;
import com.zalvirix.util.SettingSingleton;
import com.zalvirix.util.TeamParams;
import com.zalvirix.util.Vector2D;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.zalvirix.testing.NewProcess;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The game screen played as a user plays it: a level made as QuickplayActivity makes it (or read
 * from a small XML level), GameActivity run by the frame pump, and touches sent to its GLSurfaceView.
 */
@RunWith(RobolectricTestRunner.class)
public class GamePlayTest {

	GameActivity activity;
	FramePump pump;
	/**
	 * Set by launch to the content view's first child, the surface view every touch is sent to.
	 */
	View view;
	/**
	 * Time of the last ACTION_DOWN; every later event of the gesture reuses it, as a real finger's
	 * events do.
	 */
	long downTime;
	int w, h;

	@Before
	public void setUp() {
		NewProcess.start();
		w = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
		h = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().heightPixels;
		SettingSingleton.instance().screenWidth = w;
		SettingSingleton.instance().screenHeight = h;
	}

	/** As QuickplayActivity.generateLevel: the player and the given AI teams, level slider values. */
	static void quickplayLevel(boolean upgrades, TeamParams... ais) {
		// The AIs fill slots 1 onward; unused slots stay null.
		TeamParams[] teams = new TeamParams[4];
		teams[0] = new TeamParams(new Colour(Colour.ColourName.ZALVIRIX_GREEN), "PLAYER", 1, 30, 2, 0);
		for (int i = 0; i < ais.length; i++)
			teams[i + 1] = ais[i];
		// The fourth argument is true here, where GameFlowTest passes false, and the fifth follows
		// the upgrades flag.
		LevelFactory.instance().createRandomLevel(new LevelParams(60, 30, teams, true, upgrades, false),
				RuntimeEnvironment.getApplication());
	}

	void launch() {
		activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		pump = FramePump.start(activity);
		// The decor view's content frame; its first child is the game view.
		view = activity.getWindow().getDecorView().findViewById(android.R.id.content);
		view = ((android.view.ViewGroup) view).getChildAt(0);
		// the camera eases onto the level first
		pump.run(2000);
	}

	Level level() {
		return LevelFactory.instance().getLevel();
	}

	Team player() {
		return level().getPlayerTeam();
	}

	Team ai() {
		return level().getAIs().get(0).getTeam();
	}

	InputState input() {
		return GameInputHandler.instance().getInputState();
	}

	Camera cam() {
		return (Camera) field(field(activity, "thread"), "cam");
	}

	RadialMenu menu() {
		return (RadialMenu) field(field(field(activity, "thread"), "ui"), "menu");
	}

	@SuppressWarnings("unchecked")
	List<Particle> particles() {
		// The level's live particle list; callers scan it between frames.
		return (List<Particle>) field(field(level(), "particleMgr"), "particleList");
	}

	Vector2D screen(Vector2D world) {
		// Uses the camera as it is now, so positions are taken again after any pan or zoom.
		return cam().worldToScreen(world);
	}

	Node node(Team team, float x, float y) {
		// The node is looked up by its position in the level file; if it is missing, the test
		// fails here rather than later on a null.
		Node n = team.getNodeAt(new Vector2D(x, y), 5);
		assertNotNull(n);
		return n;
	}

	/** A touch event as a finger sends it; each point is {x, y} and pointer i has id i. */
	void touch(int action, Vector2D... points) {
		long now = SystemClock.uptimeMillis();
		// Only ACTION_DOWN starts a new gesture time; pointer and move events keep it.
		if (action == MotionEvent.ACTION_DOWN)
			downTime = now;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[points.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[points.length];
		for (int i = 0; i < points.length; i++) {
			props[i] = new MotionEvent.PointerProperties();
			// Each id equals its index, so pointer 1, added by POINTER_DOWN, keeps id 1 through
			// the later moves and its POINTER_UP.
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = points[i].x;
			coords[i].y = points[i].y;
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		// After the pointers: meta state 0, button state 0, x and y precision 1, device id 0, edge
		// flags 0, touchscreen source, flags 0.
		MotionEvent ev = MotionEvent.obtain(downTime, now, action, points.length, props, coords, 0, 0, 1, 1, 0, 0,
				InputDevice.SOURCE_TOUCHSCREEN, 0);
		view.dispatchTouchEvent(ev);
		// Recycled once dispatch returns; the view does not keep the event.
		ev.recycle();
	}

	void tap(Vector2D at) {
		touch(MotionEvent.ACTION_DOWN, at);
		// Two frames between down and up, so the press is seen before the release; two more
		// afterwards so the result is in place.
		pump.frames(2);
		touch(MotionEvent.ACTION_UP, at);
		pump.frames(2);
	}

	/** Swipes from the first node over the others, lifting on the last. */
	void swipe(Node... nodes) {
		// Each node's screen position is taken when its move is sent, so camera changes during the
		// frames between moves are followed.
		touch(MotionEvent.ACTION_DOWN, screen(nodes[0].pos));
		pump.frames(2);
		for (int i = 1; i < nodes.length; i++) {
			touch(MotionEvent.ACTION_MOVE, screen(nodes[i].pos));
			pump.frames(2);
		}
		// No frames follow the lift; the squad checks made right after a swipe rely on the up
		// event being acted on as it is dispatched.
		touch(MotionEvent.ACTION_UP, screen(nodes[nodes.length - 1].pos));
	}

	/** Taps the menu's button for the action; the buttons are laid out as the last frame drew them. */
	void tapButton(RadialMenu.Action action) {
		// Works on a copy of the button list, since the tap's frames can change the menu's
		// buttons.
		for (RadialMenu.RadialMenuButton b : new ArrayList<RadialMenu.RadialMenuButton>(
				(ArrayList<RadialMenu.RadialMenuButton>) field(menu(), "radialMenuButtons"))) {
			if (b.action == action) {
				tap(b.pos);
				return;
			}
		}
		// An action with no drawn button fails the test at once.
		throw new AssertionError("no button " + action);
	}

	@Test
	public void theLevelPlays() throws Exception {
		// a HARDCORE AI on a size 3 node, weak neutrals between it and the player
		GameFlowTest.xmlLevel("play_ai.xml");
		// The AI's starting nodes; any node it holds later that is not in this set counts as a
		// capture.
		Set<Node> aiStart = new HashSet<Node>(ai().getNodes());
		launch();
		// The sum starts at minus the player's troops and adds them back after three seconds,
		// giving the net growth: 10 and 20 troops, then 12 and 23, give -30 + 35 = 5.
		int playerTroops = 0;
		for (Node n : player().getNodes())
			playerTroops -= n.getPopulation();
		pump.run(3000);
		for (Node n : player().getNodes())
			playerTroops += n.getPopulation();
		assertTrue("own nodes grow", playerTroops > 0);

		boolean squads = false, built = false, captured = false, particles = false;
		// Runs at most 12500 frames and stops once all four flags are set. The flags stay set, so
		// a squad that has already landed still counts.
		for (int i = 0; i < 12500 && !(squads && built && captured && particles); i++) {
			pump.frames(1);
			squads |= !ai().getSquads().isEmpty();
			particles |= !particles().isEmpty();
			for (Node n : ai().getNodes()) {
				built |= n.getUpgradeToAdd() != null || !n.getActiveUpgrades().isEmpty();
				captured |= !aiStart.contains(n);
			}
		}
		assertTrue("the AI sends squads", squads);
		assertTrue("the AI builds", built);
		assertTrue("the AI captures", captured);
		assertTrue("particles", particles);
		// The sound effects' SoundPool, seen through Robolectric's shadow, records which resources
		// were played; any one of the five explosions is enough.
		SoundPool sounds = (SoundPool) field(field(activity, "sfx"), "sounds");
		boolean exploded = false;
		for (int id : new int[] { R.raw.explosion_1, R.raw.explosion_2, R.raw.explosion_3, R.raw.explosion_4, R.raw.explosion_5 })
			exploded |= shadowOf(sounds).wasResourcePlayed(id);
		assertTrue("explosions sound", exploded);
		assertTrue("game music plays", musicPlaying(1));
	}

	@Test
	public void sendShips() throws Exception {
		GameFlowTest.xmlLevel("play_send.xml");
		launch();
		Node a = node(player(), 200, 150), b = node(player(), 200, 450);
		Node neutral = node(level().getNeutrals(), 450, 300);
		swipe(a, b, neutral);
		// One squad per source node, both aimed at the node where the swipe lifted; 15 is the
		// current share applied to each source's troops in play_send.xml.
		assertEquals(2, player().getSquads().size());
		for (Squad s : player().getSquads()) {
			assertSame(neutral, s.getTarget());
			assertEquals(15, s.intendedSize);
		}
		assertEquals(InputState.IDLE, input());
		int attacked = neutral.getPopulation();
		// While it is attacked, the neutral's count never rises; the loop stops once the node
		// changes owner, or after 1000 frames.
		for (int i = 0; i < 1000 && !neutral.belongsTo(player()); i++) {
			pump.frames(1);
			assertTrue(neutral.getPopulation() <= attacked);
		}
		assertTrue("captured at zero", neutral.belongsTo(player()));

		// reinforce an own node
		pump.run(3000);
		int before = b.getPopulation();
		swipe(a, b);
		// The newest squad is last in the list.
		Squad reinforcement = player().getSquads().get(player().getSquads().size() - 1);
		assertSame(b, reinforcement.getTarget());
		// Waits until the squad is gone, for at most 1500 frames.
		for (int i = 0; i < 1500 && reinforcement.stillAlive(); i++)
			pump.frames(1);
		// At least, not exactly, since b keeps growing while the squad flies.
		assertTrue(b.getPopulation() >= before + reinforcement.intendedSize);
	}

	@Test
	public void chooseTheShare() throws Exception {
		GameFlowTest.xmlLevel("play_send.xml");
		launch();
		Node a = node(player(), 200, 150), b = node(player(), 200, 450);
		Node neutral = node(level().getNeutrals(), 450, 300);

		// long press on the background shows the slider; the finger chooses 80% (the slider's track
		// runs from a tenth of the screen's height to nine tenths)
		Vector2D background = screen(new Vector2D(600, 100));
		touch(MotionEvent.ACTION_DOWN, background);
		// Held 700 ms without moving, long enough to bring up the slider.
		pump.run(700);
		assertEquals(InputState.CHOOSING_PERCENTAGE, input());
		// The track runs from 0.1h to 0.9h, so y = 0.1h + 0.8h × 0.2 is a fifth of the way down
		// it. The test expects that to read as 80%, so the top of the track is the largest share.
		touch(MotionEvent.ACTION_MOVE, new Vector2D(background.x, h * 0.1f + h * 0.8f * 0.2f));
		pump.frames(2);
		touch(MotionEvent.ACTION_UP, new Vector2D(background.x, h * 0.1f + h * 0.8f * 0.2f));
		pump.frames(2);
		assertEquals(0.8f, player().getPercentage(), 0.01f);
		int troops = a.getPopulation();
		swipe(a, neutral);
		// The expected size is the rounded share: 25 troops at 0.8 give 20.
		assertEquals(Math.round(troops * 0.8f), player().getSquads().get(0).intendedSize);

		// a second finger while sending chooses 20%
		troops = b.getPopulation();
		// The slider finger sits 20 px from the right edge at 0.1h + 0.64h = 0.74h, four fifths
		// down the track, which reads as 20%.
		Vector2D from = screen(b.pos), to = screen(neutral.pos), slider = new Vector2D(w - 20, h * 0.1f + h * 0.8f * 0.8f);
		touch(MotionEvent.ACTION_DOWN, from);
		pump.frames(2);
		touch(MotionEvent.ACTION_MOVE, to);
		pump.frames(2);
		// Index 1 shifted into the action's pointer-index bits adds the slider finger while the
		// first finger rests on the target.
		touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), to, slider);
		touch(MotionEvent.ACTION_MOVE, to, slider);
		pump.frames(2);
		assertEquals(0.2f, player().getPercentage(), 0.01f);
		touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), to, slider);
		// The first finger lifts over the neutral, which sends the squad at the new 20% share.
		touch(MotionEvent.ACTION_UP, to);
		assertEquals(Math.round(troops * 0.2f), player().getSquads().get(1).intendedSize);
	}

	@Test
	public void upgradeMenu() throws Exception {
		GameFlowTest.xmlLevel("play_upgrades.xml");
		launch();
		Node shipyard = node(player(), 600, 300), turret = node(player(), 250, 100);
		Node repulsor = node(player(), 250, 300), hacking = node(player(), 250, 500);
		// Each pair is a node and the build action expected on it; the types array further down
		// lists the upgrades in the same order.
		Object[][] builds = { { shipyard, RadialMenu.Action.ADD_SHIPYARD }, { turret, RadialMenu.Action.ADD_TURRET },
				{ repulsor, RadialMenu.Action.ADD_REP_TURRET }, { hacking, RadialMenu.Action.ADD_HACKING } };
		for (Object[] build : builds) {
			Node n = (Node) build[0];
			tap(screen(n.pos));
			// A tap on an own node opens the menu on its base ring.
			assertEquals(InputState.UPGRADE_MENU_DISPLAYED, input());
			assertEquals(RadialMenu.MenuState.BASE_MENU, menu().menuState);
			tapButton(RadialMenu.Action.OPEN_ADD_MENU);
			assertEquals(RadialMenu.MenuState.BUILD_MENU, menu().menuState);
			int troops = n.getPopulation();
			tapButton((RadialMenu.Action) build[1]);
			assertEquals("costs its troops", troops - Node.UPGRADE_COST, n.getPopulation());
			assertNotNull(n.getUpgradeToAdd());
			assertEquals(InputState.IDLE, input());
			assertEquals(RadialMenu.MenuState.NO_MENU, menu().menuState);
		}
		// After 4 s the shipyard is still building; after a further 4.5 s all four upgrades are
		// active.
		pump.run(4000);
		assertTrue(shipyard.getActiveUpgrades().isEmpty());
		pump.run(4500);
		UpgradeType[] types = { UpgradeType.SHIPYARD, UpgradeType.TURRET, UpgradeType.REPULSOR_TURRET, UpgradeType.HACKING };
		for (int i = 0; i < builds.length; i++) {
			List<Upgrade> built = ((Node) builds[i][0]).getActiveUpgrades();
			assertEquals(1, built.size());
			assertEquals(types[i], built.get(0).type);
		}
		// The shipyard adds its growth increment to the base rate, and the node's private troop
		// cap reads 30.
		assertEquals(Node.BASE_GROW_RATE + Node.SHIPYARD_GROWTH_RATE_INC, shipyard.getGrowRate(), 0.001f);
		assertEquals(30, field(shipyard, "maxTroops"));

		// enemy squads fly at the turret nodes
		Node[] targets = { turret, repulsor, hacking };
		for (int i = 0; i < 3; i++) {
			Node from = ai().getNodes().get(i);
			// Each of the first three AI nodes gets 24 troops and sends them at the matching
			// target, so one squad reaches each kind of turret.
			from.setPopulation(24);
			from.sendSquad(targets[i]);
		}
		boolean shot = false, pushed = false, turned = false;
		// At most 1000 frames, stopping once all three effects have been seen.
		for (int i = 0; i < 1000 && !(shot && pushed && turned); i++) {
			pump.frames(1);
			for (Particle p : particles()) {
				shot |= p instanceof Laser;
				pushed |= p instanceof RepulsorBeam;
			}
			for (Squad s : ai().getSquads())
				for (Grunt g : s.getTroops())
					turned |= g.getTeam() == player();
		}
		assertTrue("the turret shoots", shot);
		assertTrue("the repulsor pushes", pushed);
		assertTrue("the transmitter turns ships", turned);

		// removal refunds
		tap(screen(turret.pos));
		tapButton(RadialMenu.Action.OPEN_REMOVE_MENU);
		assertEquals(RadialMenu.MenuState.DESTROY_MENU, menu().menuState);
		int troops = turret.getPopulation();
		tapButton(RadialMenu.Action.REMOVE_TURRET);
		// Removing the turret gives the node 5 troops back.
		assertEquals(troops + 5, turret.getPopulation());
		assertTrue(turret.getActiveUpgrades().isEmpty());

		// a tap away closes the menu
		tap(screen(shipyard.pos));
		assertEquals(InputState.UPGRADE_MENU_DISPLAYED, input());
		tap(screen(new Vector2D(700, 550)));
		assertEquals(InputState.IDLE, input());
		assertEquals(RadialMenu.MenuState.NO_MENU, menu().menuState);
	}

	@Test
	public void superWeapon() throws Exception {
		GameFlowTest.xmlLevel("play_laser.xml");
		launch();
		Node laser = player().getNodes().get(0);
		Node enemy = ai().getNodes().get(0);
		// Opens the laser node's menu, and its button puts the menu into targeting.
		tap(screen(laser.pos));
		tapButton(RadialMenu.Action.TARGET_SW);
		assertEquals(RadialMenu.MenuState.SW_TARGETING, menu().menuState);
		int own = laser.getPopulation(), target = enemy.getPopulation();
		touch(MotionEvent.ACTION_DOWN, screen(enemy.pos));
		// The finger stays down on the enemy for 4.5 s. About 3 own ships are spent (4.5 / 1.33)
		// and about 4 target ships killed, each checked to within 1. The target's growth over the
		// 4.5 s is added back before the comparison.
		pump.run(4500);
		// one own ship per 1.33 s and one target ship per 1 s, while the target keeps growing
		assertEquals("own ships spent", 3, own - laser.getPopulation(), 1);
		// fails with BigLaser.update passing amountToDestroy, which stays 0
		assertEquals("target ships killed", 4, target - enemy.getPopulation() + 4.5f * enemy.getGrowRate(), 1);
		touch(MotionEvent.ACTION_UP, screen(enemy.pos));
		// Lifting the finger ends targeting and closes the menu.
		assertEquals(InputState.IDLE, input());
		assertEquals(RadialMenu.MenuState.NO_MENU, menu().menuState);
		SoundPool sounds = (SoundPool) field(field(activity, "sfx"), "sounds");
		assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.big_laser));
	}

	@Test
	public void panZoomSpeed() throws Exception {
		GameFlowTest.xmlLevel("play_send.xml");
		launch();
		Camera cam = cam();
		float zoom = cam.zoom;
		// two fingers spread apart zoom in
		float y = h * 0.64f;
		Vector2D f1 = new Vector2D(60, y), f2 = new Vector2D(260, y);
		touch(MotionEvent.ACTION_DOWN, f1);
		pump.frames(1);
		touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), f1, f2);
		// Input moves to zoom as soon as the second finger lands, before any frame.
		assertEquals(InputState.ZOOM, input());
		// Five moves widen the gap by 20 px each, from 200 to 300, with a frame before each move.
		for (int i = 1; i <= 5; i++) {
			pump.frames(1);
			touch(MotionEvent.ACTION_MOVE, new Vector2D(60 - 10 * i, y), new Vector2D(260 + 10 * i, y));
		}
		touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), new Vector2D(10, y),
				new Vector2D(310, y));
		touch(MotionEvent.ACTION_UP, new Vector2D(10, y));
		// Two seconds let the zoom settle before it is compared against 1.2 times the start.
		pump.run(2000);
		assertTrue("zoomed in", cam.zoom > zoom * 1.2f);

		// one finger on the background pans
		float x = cam.translation.x;
		// The drag starts low at the centre of the screen, on background, and moves 80 px left.
		Vector2D start = new Vector2D(w / 2, h * 0.85f);
		touch(MotionEvent.ACTION_DOWN, start);
		pump.frames(1);
		assertEquals(InputState.SWIPING_BACKGROUND, input());
		touch(MotionEvent.ACTION_MOVE, new Vector2D(w / 2 - 80, h * 0.85f));
		pump.run(2000);
		touch(MotionEvent.ACTION_UP, new Vector2D(w / 2 - 80, h * 0.85f));
		// A leftward drag lowers the translation's x by more than 20.
		assertTrue("panned", cam.translation.x < x - 20);

		// the speed button in the corner speeds the game up and back
		Vector2D button = new Vector2D(w - 5, 5);
		// The button sits at (w - 5, 5), the top-right corner; a second tap returns to normal
		// speed and leaves input idle.
		tap(button);
		assertEquals(Level.GameSpeed.DOUBLE_SPEED, level().currentSpeed);
		tap(button);
		assertEquals(Level.GameSpeed.NORMAL_SPEED, level().currentSpeed);
		assertEquals(InputState.IDLE, input());
	}

	/** Team.setPercentage kept the old share for exactly 1. */
	@Test
	public void anAiMoveAskingForEveryShipSendsThemAll() {
		quickplayLevel(true, new TeamParams(new Colour(Colour.ColourName.ORANGE), "AI", 2, 20, 1, 0));
		AI ai = (AI) level().getAIs().get(0);
		Node source = ai.getTeam().getNodes().get(0);
		source.setPopulation(10);
		Node neutral = level().getNeutrals().getNodes().get(0);
		neutral.setPopulation(100);
		// the neutral needs ten times the source's ships, so the move asks for a share of 1
		new Attack_Move(ai, ai.getTeam(), neutral, 1000, 1000).execute();
		// The share set by the move is exactly 1, so the squad takes all 10 of the source's
		// troops.
		assertEquals(1.0f, ai.getTeam().getPercentage(), 0);
		assertEquals(10, ai.getTeam().getSquads().get(0).intendedSize);
	}

	/** Node.attackedBy left a captured node in its old owner's list until that team's next update. */
	@Test
	public void aCapturedNodeLeavesItsOwnersList() throws Exception {
		GameFlowTest.xmlLevel("play_send.xml");
		launch();
		Node own = node(player(), 200, 150), from = ai().getNodes().get(0);
		// An empty own node and a 30-troop AI node sent against it, so only the squad's arrival is
		// needed for the capture.
		own.setPopulation(0);
		from.setPopulation(30);
		from.sendSquad(own);
		// At most 3000 frames.
		for (int i = 0; i < 3000 && !own.belongsTo(ai()); i++)
			pump.frames(1);
		assertTrue("captured", own.belongsTo(ai()));
		assertTrue(ai().getNodes().contains(own));
		assertFalse("the player's list lets it go", player().getNodes().contains(own));
	}

	/** Grunt kept the pushes of each frame spent on its slot, to apply them all on leaving it. */
	@Test
	public void aGruntOnItsSlotDropsThePushesOfThatFrame() {
		quickplayLevel(true, new TeamParams(new Colour(Colour.ColourName.ORANGE), "AI", 2, 20, 1, 0));
		Squad squad = player().addSquad(ai().getNodes().get(0), 4, player().getNodes().get(0), 4);
		squad.addRank(4);
		Grunt grunt = squad.getTroops().get(0);
		// One update with no time passing comes before targetPos is read; the grunt is then placed
		// exactly on it.
		grunt.update(0);
		grunt.pos = new Vector2D(grunt.targetPos);
		// Ten updates, all with no time passing, each after one push; the list of pushes for the
		// current update must then be empty.
		for (int i = 0; i < 10; i++) {
			grunt.addExternalForce(new Vector2D(0, 100));
			grunt.update(0);
		}
		assertTrue(((List<?>) field(grunt, "externalForceThisUpdate")).isEmpty());
	}

	/** Explosion put its one moving position in the trail again and again. */
	@Test
	@SuppressWarnings("unchecked")
	public void anExplosionsTrailKeepsWhereItWas() {
		Explosion explosion = new Explosion(new Vector2D(100, 100));
		// Two updates of 0.02 must leave three trail points: the start and one per update, with
		// the last two at different places.
		explosion.update(0.02f);
		explosion.update(0.02f);
		List<Vector2D> trail = (List<Vector2D>) field(explosion, "trail");
		assertEquals(3, trail.size());
		assertTrue("starts at the origin", trail.get(0).equals(new Vector2D(100, 100)));
		assertFalse(trail.get(1).equals(trail.get(2)));
	}

	/** EnvironmentGrid made its array of cells but no cell in it. */
	@Test
	public void theLevelsEnvironmentGridHasItsCells() {
		quickplayLevel(false, new TeamParams(new Colour(Colour.ColourName.ORANGE), "AI", 2, 20, 1, 0));
		// The level's private grid, read by reflection; no activity is launched.
		EnvironmentGrid grid = (EnvironmentGrid) field(level(), "enviroGrid");
		assertNotNull(grid.getCell(0, 0));
		// The last cell along each axis is the screen size divided by the interval, minus one:
		// with an interval of 40 on a 480-wide screen, column 11.
		assertNotNull(grid.getCell(w / EnvironmentGrid.GRID_INTERVAL - 1, h / EnvironmentGrid.GRID_INTERVAL - 1));
	}

	/** GameUI built the menu only with building enabled; the input handler opens it for destruction too. */
	@Test
	public void withUpgradesDisabledATapOnAnUpgradedOwnNodeOpensTheMenu() {
		quickplayLevel(false, new TeamParams(new Colour(Colour.ColourName.ORANGE), "AI", 2, 20, 1, 0));
		Node own = player().getNodes().get(0);
		// Prepared before launch, on a quickplay level made with upgrades off: the node gets size
		// 1 and an instant turret.
		own.setNodeSize(1);
		own.addInstantUpgrade(UpgradeType.TURRET);
		launch();
		tap(screen(own.pos));
		// The tap opens the menu even though upgrades are off, because the node has an upgrade
		// that can be removed.
		assertEquals(InputState.UPGRADE_MENU_DISPLAYED, input());
		tapButton(RadialMenu.Action.OPEN_REMOVE_MENU);
		// The remove ring's turret button strips the node's only upgrade.
		tapButton(RadialMenu.Action.REMOVE_TURRET);
		assertTrue(own.getActiveUpgrades().isEmpty());
	}
}
