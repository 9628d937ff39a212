/*
 * Drives one game through the emulated phone, from the main menu to the ending and to game over,
 * with tests run in name order so that each one picks up the game where the last one left it. play
 * reads the screen's runner, board, walkers, bombs and turrets into static fields by reflection.
 * pauseAlone opens the pause menu and clears the other actors, so a test can place only the ones
 * it needs before it chooses Continue. clearStage builds on this to finish a stage in one step.
 * The last test empties the string table, so it must stay last.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The maze game as the title screen starts it, in order, on one phone. While
 * the pause menu is up the game stands still, and a test sets the scene.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {
	/**
	 * Shared by every test; set in play and valid until the next call to play.
	 */
	private static GameScreen game;
	private static Player player;
	private static Board level;
	private static Wanderer[] walkers;
	private static Bomb[] bombs;
	private static BlinkingSprite[] turrets;

	@BeforeClass
	public static void startGame() throws Exception {
		// Item 1 of the opening sound prompt leaves sound off; the pause-menu test turns it on
		// later.
		Phone.start("AppLink", "MIDlet-Version: 1.0.0");
		Phone.choose(1);
		Phone.pastTitle();
	}

	private static void play(int difficulty) throws Exception {
		Phone.choose(0);
		Phone.choose(difficulty);
		game = Phone.await(GameScreen.class);
		// The banner field is null until the screen sets it, so until waits for it before its text
		// is read.
		assertEquals("Loading...", Phone.get(Phone.until(() -> Phone.get(game, "banner")), "text"));
		getReady();
		player = Phone.get(game, "player");
		level = Phone.get(game, "level");
		walkers = Phone.get(game, "walkers");
		bombs = Phone.get(game, "bombs");
		turrets = Phone.get(game, "turrets");
	}

	private static void getReady() throws Exception {
		shows("Get ready!");
		Phone.await(GameScreen.class);
	}

	/** Waits for a message panel with the text to come and go. */
	private static void shows(String text) throws Exception {
		SoundEffect panel = Phone.await(SoundEffect.class);
		assertEquals(text, Phone.get(panel, "text"));
		Phone.until(() -> Phone.top() != panel);
	}

	private static void pause() throws Exception {
		Phone.press(Phone.SOFT_RIGHT);
		Phone.menu();
	}

	private static void pauseAlone() throws Exception {
		// Actors stay where they are while the pause menu is up, so changes made here take effect
		// only once Continue, item 0, is chosen.
		pause();
		for (int i = 0; i < 4; i++) {
			walkers[i].active = false;
			bombs[i].reset(false);
		}
		turrets[0].setup(false, 0, 0, 0, 0);
		turrets[1].setup(false, 0, 0, 0, 0);
	}

	private static void clearStage() throws Exception {
		pauseAlone();
		// One short of the goal, so taking a single dot clears the stage.
		player.collected = Phone.<Integer>get(game, "goal") - 1;
		int dot = 0;
		// freeCells holds y * 12 + x for each cell that began with a dot; this finds the first one
		// still below 0, such as 17, which the next line places at pixel (70, 14). At least one
		// dot must be left, or the index runs past the taken dots.
		while (level.cells[level.freeCells[dot] % 12][level.freeCells[dot] / 12] >= 0) {
			dot++;
		}
		player.setPosition(level.freeCells[dot] % 12 * 14, level.freeCells[dot] / 12 * 14);
		Phone.choose(0);
		shows("Stage clear!");
	}

	@Test
	public void a_startAsksForTheDifficultyAndBackReturnsToTheMenu() throws Exception {
		Phone.choose(0);
		assertEquals("Hard Easy", Phone.items(Phone.menu()));
		Phone.leave(Phone.SOFT_LEFT);
		assertEquals("Start Help Sound About Exit", Phone.items(Phone.menu()));
	}

	@Test
	public void b_startLoadsGetsReadyAndPlaysStageOne() throws Exception {
		play(0);
		assertEquals("m1.mid", Phone.get(Game.class, "currentMusic"));
		// Cell (5, 5), at 14 pixels a cell.
		assertEquals(70, player.x);
		assertEquals(70, player.y);
		assertEquals(3, player.lives);
		assertTrue(walkers[1].active && walkers[2].active && walkers[3].active);
		assertEquals(84, level.freeCount);
	}

	@Test
	public void c_arrowsSteerWallsStopAndDotsAreTaken() throws Exception {
		pauseAlone();
		Phone.choose(0);
		// Row 5 of the first map has dots in columns 5 to 9 and a wall in column 10, so the runner
		// stops at 9 * 14 = 126 after taking five dots.
		Phone.press(Phone.RIGHT);
		Phone.until(() -> player.x == 126);
		Thread.sleep(200);
		assertEquals(126, player.x);
		assertEquals(5, player.collected);
		for (int x = 5; x <= 9; x++) {
			assertEquals(0, level.cells[x][5]);
		}
		// Key '2' steers up: column 9 is open in rows 4 to 2 and a wall in row 1, so the runner
		// halts at 2 * 14 = 28.
		Phone.press('2');
		Phone.until(() -> player.y == 28);
		Thread.sleep(200);
		assertEquals(28, player.y);
		assertEquals(126, player.x);
	}

	@Test
	public void d_pauseMenuSwitchesSoundAndHidingTheMidletOpensIt() throws Exception {
		pause();
		assertEquals("Continue Sound Quit", Phone.items(Phone.menu()));
		Phone.choose(1);
		assertEquals("Sound is off. Turn it on? Yes No", Phone.items(Phone.menu()));
		Phone.choose(0);
		Phone.until(() -> Phone.get(Rng.class, "music"));
		Phone.await(GameScreen.class);
		((Viewport) Display.getDisplay(AppLink.midlet).getCurrent()).hideNotify();
		assertEquals("Continue Sound Quit", Phone.items(Phone.menu()));
		Phone.choose(0);
		Phone.await(GameScreen.class);
	}

	@Test
	public void e_aWalkerCostsALifeAndTheRunnerBlinksSafe() throws Exception {
		pauseAlone();
		// With no flash time left, the walker set on the runner costs it a life.
		Wanderer.flashTicks = 0;
		walkers[1].reset(true, false, player.x, player.y, 3);
		Phone.choose(0);
		Phone.until(() -> player.lives == 2);
		// After the life is lost, the runner blinks for at most 35 ticks and has lost no other
		// life by the time the blinking stops.
		assertTrue(player.blinkTimer > 0 && player.blinkTimer <= 35);
		Phone.until(() -> player.blinkTimer == 0);
		assertEquals(2, player.lives);
	}

	@Test
	public void f_powerUpsGiveALifeSpeedFlashingWalkersAndStopTurrets() throws Exception {
		pauseAlone();
		turrets[0].setup(true, 0, 0, -50, 25);
		for (int kind = 0; kind < 4; kind++) {
			bombs[kind].reset(true);
			bombs[kind].setPosition(player.x, player.y);
			// One bomb of each kind, 0 to 3, under the runner; together they give a life, a speed
			// boost, 300 flash ticks and a longer turret countdown.
			bombs[kind].timer = 100;
		}
		Phone.choose(0);
		Phone.until(() -> player.lives == 3);
		assertTrue(player.boostTicks > 0);
		assertEquals(300, Wanderer.flashTicks);
		assertTrue(turrets[0].countdown > 25);

		pauseAlone();
		// At five lives, bomb 0 adds no life; bomb 1 is left under a walker at (0, 126) until its
		// timer runs out.
		player.lives = 5;
		bombs[0].reset(true);
		bombs[0].setPosition(player.x, player.y);
		bombs[0].timer = 100;
		walkers[0].reset(true, false, 0, 126, 1);
		bombs[1].reset(true);
		bombs[1].setPosition(0, 126);
		bombs[1].timer = 100;
		Phone.choose(0);
		Phone.until(() -> !bombs[0].active && bombs[1].timer <= 0);
		assertEquals(5, player.lives);
	}

	@Test
	public void g_aGateMovesTheRunnerAndAWalkerWithTheirNewDirection() throws Exception {
		pauseAlone();
		Wanderer.flashTicks = 1000;
		player.setPosition(126, 70);
		player.facing = 1;
		Gate gate = Phone.<Gate[]>get(game, "gates")[0];
		// The gate at (126, 70) sends what enters it to (36, 70) with direction 0; the runner,
		// facing 1, comes out moving left and settles on cell (2, 5) at x 28.
		gate.reset(true, 126, 70, 36, 70, 0);
		walkers[0].reset(true, false, 126, 70, 1);
		Phone.choose(0);
		Phone.until(() -> walkers[0].x < 100);
		Phone.until(() -> player.x == 28 && player.y == 70);
		assertEquals(0, player.facing);
		pause();
		// Removed while paused so it cannot act in later tests.
		gate.reset(false, 0, 0, 0, 0, 0);
		Phone.choose(0);
	}

	@Test
	public void h_aShownTurretHoldsTheRunnerAndLetsGoWhenItHides() throws Exception {
		pauseAlone();
		turrets[0].setup(true, player.x, player.y, -50, 25);
		Phone.choose(0);
		// The turret sits on the runner; while the runner is held, RIGHT does not move it, and
		// once the turret hides the runner goes on to the right.
		Phone.until(() -> player.heldByTurret == 1);
		int x = player.x;
		Phone.press(Phone.RIGHT);
		Thread.sleep(300);
		assertEquals(1, player.heldByTurret);
		assertEquals(x, player.x);
		Phone.until(() -> player.heldByTurret == 0);
		Phone.until(() -> player.x > x);
	}

	@Test
	public void i_clearingAStageStartsTheNextWithALife() throws Exception {
		int lives = player.lives;
		clearStage();
		getReady();
		// Stage numbers start at 0, so 1 is the second stage.
		assertEquals(1, Phone.<Integer>get(game, "stage").intValue());
		assertEquals(lives + 1, player.lives);
		assertEquals(84, player.y);
	}

	@Test
	public void ia_theSixthStageClearsWithItsCornerGateCellLeftOpen() throws Exception {
		// clearStage ends stage index 4, so the next stage is the sixth map, index 5.
		Phone.set(game, "stage", 4);
		clearStage();
		getReady();
		pauseAlone();
		int left = 0;
		for (int x = 0; x < 12; x++) {
			for (int y = 0; y < 10; y++) {
				// Takes every dot except those in row 9 from column 8 on, which are columns 8 to
				// 10, three dots, since that row's column 11 has none. The runner, set at (112,
				// 126) on column 8, takes them going right, and the stage clears with no dot in
				// column 11.
				if (level.cells[x][y] < 0 && (y < 9 || x < 8)) {
					level.cells[x][y] = 0;
				} else if (level.cells[x][y] < 0) {
					left++;
				}
			}
		}
		player.collected = Phone.<Integer>get(game, "goal") - left;
		player.setPosition(112, 126);
		Phone.choose(0);
		Phone.press(Phone.RIGHT);
		shows("Stage clear!");
		getReady();
		assertEquals(6, Phone.<Integer>get(game, "stage").intValue());
	}

	@Test
	public void j_theTenthStagePlaysItsMusicThenTheEndingThenTheTitle() throws Exception {
		// Clearing index 8 leads to index 9, the tenth map with its own music; clearing that one
		// goes to the ending instead of a next stage.
		Phone.set(game, "stage", 8);
		clearStage();
		getReady();
		assertEquals("m2.mid", Phone.get(Game.class, "currentMusic"));
		assertEquals(56, player.y);
		clearStage();
		Ending ending = Phone.await(Ending.class);
		assertEquals("m3.mid", Phone.get(Game.class, "currentMusic"));
		assertEquals("Well done! You have cleared all ten stages.", Phone.<String>get(ending, "caption").replace('\n', ' '));
		Phone.leave(Phone.SELECT);
		Phone.pastTitle();
	}

	@Test
	public void k_losingTheLastLifeIsGameOverThenTheTitle() throws Exception {
		play(1);
		// On difficulty 1 both turrets start hidden.
		assertFalse(turrets[0].visible || turrets[1].visible);
		pauseAlone();
		// With no lives left, one hit by the walker ends the game.
		player.lives = 0;
		Wanderer.flashTicks = 0;
		walkers[1].reset(true, false, player.x, player.y, 3);
		Phone.choose(0);
		shows("Game over");
		Phone.pastTitle();
	}

	@Test
	public void l_anErrorInTheTitleLoopShowsItsMessageUntilAKey() throws Exception {
		Game title = Phone.await(Game.class);
		Phone.menu();
		// An empty table makes the next string lookup fail, and the title holds the error on
		// screen in state 3. Every later text lookup fails as well, so this test has to run last.
		Assets.stringTable = new String[0][];
		Phone.choose(1);
		Phone.until(() -> Phone.<Integer>get(title, "state") == 3);
		assertTrue(Phone.<String>get(title, "errorMessage").contains("ArrayIndexOutOfBoundsException"));
		Thread.sleep(300);
		// The error screen stays on top until a key is pressed; then the MIDlet ends and the stack
		// empties.
		assertSame(title, Phone.top());
		Phone.press(Phone.SELECT);
		Phone.until(() -> Phone.top() == null);
	}
}
