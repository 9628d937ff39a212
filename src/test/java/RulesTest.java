/*
 * Checks the game's parts one at a time under the Idle MIDlet, so no game screen runs and each
 * test builds what it needs. The JAD properties hold link entries in the forms MenuConfig reads:
 * plain, str:, ref: and scrambled, with a blank label at entry 2. Several tests pass a Graphics
 * subclass that overrides one drawing call to record what the part draws.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the game's screens rest on, part by part, on a phone with no game
 * running.
 */
public class RulesTest {
	private static final String ALPHABET = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

	@BeforeClass
	public static void startPhone() throws Exception {
		// Entry 2's label is only spaces, so the link list ends there and entry 3 is never
		// counted.
		Phone.start("Idle", "0-Menu: Plain label", "0-Message: str:3", "0-URL: ref:Url-Key",
				"Url-Key: http://localhost/a", "1-Menu: " + scramble("Secret"), "1-Message: abc",
				"1-URL: http://localhost/b", "2-Menu:   ", "2-Message: x", "2-URL: x",
				"3-Menu: y", "3-Message: y", "3-URL: y");
		// Waits until Idle.startApp has set AppLink.midlet, whose properties MenuConfig reads.
		Phone.until(() -> AppLink.midlet);
	}

	/** MenuConfig.unpackValue run backwards: key 'Z', seed 'k'. */
	private static String scramble(String text) {
		// The seed starts from the index of 'k' in ALPHABET, which is 10, matching the second
		// character after the prefix.
		int seed = Math.abs(1473859260 * ALPHABET.indexOf('k'));
		StringBuilder out = new StringBuilder("pck:Zk");
		// Encodes the characters from last to first, taking a fresh seed for each from a multiply,
		// add and modulo step.
		for (int i = text.length(); --i >= 0;) {
			seed = Math.abs((1664525 * seed + 1013904223) % 701239857);
			// The low 16 bits of the character XOR the seed become three base-62 digits, 3844
			// being 62 squared; for example, 4000 gives 1, 2 and 32, written "bcG".
			int value = (text.charAt(i) ^ seed) & 0xFFFF;
			out.append(ALPHABET.charAt(value / 3844)).append(ALPHABET.charAt(value / 62 % 62))
					.append(ALPHABET.charAt(value % 62));
		}
		return out.toString();
	}

	@Test
	public void menuLinksDecodePlainStrRefAndScrambledAndEndAtABlank() throws Exception {
		// Only entries 0 and 1 count, because the blank label at entry 2 stops the list.
		assertEquals(2, MenuConfig.getCount());
		assertEquals("Plain label", MenuConfig.getLabel(0));
		// str:3 takes string 3 of the game's table, and ref:Url-Key takes the value of that
		// property.
		assertTrue(MenuConfig.getMessage(0).startsWith("Take every dot"));
		assertEquals("http://localhost/a", MenuConfig.getUrl(0));
		assertEquals("Secret", MenuConfig.getLabel(1));
		assertEquals("abc", MenuConfig.getMessage(1));
		assertNull(MenuConfig.getLabel(2));
	}

	@Test
	public void textWrapsAtSpacesKeepsItsLinesAndMeasuresThem() {
		Text.setFont("fg");
		// Wrapping at the width of "aaa bbb" breaks only before "ccc"; a word wider than the limit
		// stays whole on a line of its own.
		assertEquals("aaa bbb\nccc", Text.wrap("aaa bbb ccc", Text.stringWidth("aaa bbb")));
		assertEquals("aaa\nbbb", Text.wrap("aaa\nbbb", 1000));
		assertEquals("longword\nx", Text.wrap("longword x", 1));
		assertArrayEquals(new String[] { "a", "", "b" }, Text.split("a\n\nb"));
		// Text width is the width of the widest line, and text height is one line height for each
		// line.
		assertEquals(Text.stringWidth("bbb"), Text.textWidth("a\nbbb"));
		assertEquals(2 * Text.lineHeight(), Text.textHeight("a\nbbb"));
		int[] color = new int[1];
		Graphics g = new Graphics() {
			int current;

			public void setColor(int rgb) {
				current = rgb;
			}

			public void setFont(Font font) {
			}

			public void drawString(String line, int x, int y, int anchor) {
				color[0] = current;
			}
		};
		// Only the last color set before drawString is recorded, and after these calls the text
		// comes out white.
		Text.setStyle("fb");
		Text.setFont("fg");
		Text.drawText(g, 0, 0, Graphics.TOP, "help");
		assertEquals(0xFFFFFF, color[0]);
	}

	@Test
	public void spriteSheetsCutSquareFramesFromARowAndTakeGraphicsAnchors() throws Exception {
		SpriteSheet intro = new SpriteSheet("il.is");
		// il.is is a row of three square 64-pixel frames; ci.si is a single 128 by 96 frame.
		assertEquals(3, intro.frameCount);
		assertEquals(64, intro.spanOf(2));
		assertEquals(64, intro.stepOf(2));
		SpriteSheet title = new SpriteSheet("ci.si");
		assertEquals(1, title.frameCount);
		assertEquals(128, title.spanOf(0));
		assertEquals(96, title.stepOf(0));
		int[] drawn = new int[3];
		intro.drawSprite(new Graphics() {
			public void drawRegion(Image image, int x, int y, int width, int height, int transform, int dx, int dy, int anchor) {
				drawn[0] = x;
				drawn[1] = width;
				drawn[2] = anchor;
			}
		}, 2, 0, 0, 0xFF000000 | Graphics.TOP | Graphics.LEFT, 0);
		// Frame 2 starts at 2 * 64 = 128 in the image, and the anchor's high byte is dropped
		// before drawRegion.
		assertArrayEquals(new int[] { 128, 64, Graphics.TOP | Graphics.LEFT }, drawn);
	}

	@Test
	public void aPanelsBarFillsFromItsTopWhenItsValueIsItsMaximum() throws Exception {
		SelectionMenu panel = new SelectionMenu("a\nb", -1, -1, -1, "fb");
		panel.hasBar = true;
		panel.barMax = panel.barValue = 2;
		panel.init();
		int[] fillY = { Integer.MAX_VALUE };
		panel.paintContent(new Graphics() {
			public void drawRegion(Image image, int x, int y, int width, int height, int transform, int dx, int dy, int anchor) {
				// Records the highest point where a region is taken at ten times its own width;
				// with the bar full, that point is one ws.is frame height below the panel's
				// origin.
				if (x == 10 * width) {
					fillY[0] = Math.min(fillY[0], dy);
				}
			}
		});
		assertEquals(panel.originY + new SpriteSheet("ws.is").stepOf(6), fillY[0]);
	}

	@Test
	public void spriteCacheSharesASheetUntilItsLastRelease() throws Exception {
		SpriteCache cache = new SpriteCache();
		// Each getSprite counts a use. After two gets and a release the sheet is still shared, ten
		// other sheets leave it in place, and a third get brings the count to three. Three
		// releases then drop it, so the next get loads a new sheet.
		SpriteSheet sheet = cache.getSprite("sb.is");
		assertSame(sheet, cache.getSprite("sb.is"));
		cache.release(sheet);
		assertSame(sheet, cache.getSprite("sb.is"));
		String[] others = { "sg.is", "sc.is", "sw.is", "ps.is", "ws.is", "bi.is", "hsi.is", "il.is", "wf.is", "bf.is" };
		for (String name : others) {
			cache.getSprite(name);
		}
		assertSame(sheet, cache.getSprite("sb.is"));
		for (int i = 0; i < 3; i++) {
			cache.release(sheet);
		}
		assertNotSame(sheet, cache.getSprite("sb.is"));
	}

	@Test
	public void theBoardRedrawsOnlyTheCellsASpriteLeft() throws Exception {
		Board board = new Board();
		board.load(0);
		assertEquals(84, board.freeCount);
		assertEquals(-1, board.cells[0][0]);
		assertEquals(1, board.cells[1][1]);
		// Row 0 of the first map is all dots, so the thirteenth dot is cell (0, 1), index 12.
		assertEquals(1 * 12 + 0, board.freeCells[12]);
		int[] tiles = new int[1];
		Graphics counter = new Graphics() {
			public void drawImage(Image image, int x, int y, int anchor) {
				tiles[0]++;
			}
		};
		// A sprite at (7, 14) covers columns 0 to 20 / 14 = 1 and only row 1, so two tiles are
		// marked. Drawing clears the marks, so a second drawDirty draws nothing, while draw paints
		// all 120 cells.
		board.leave(7, 14);
		board.drawDirty(counter);
		assertEquals(2, tiles[0]);
		board.drawDirty(counter);
		assertEquals(2, tiles[0]);
		board.draw(counter);
		assertEquals(122, tiles[0]);
	}

	@Test
	public void theRunnerMovesAlongOpenCellsTurnsOnlyWhereItCanAndStandsWhileHeld() throws Exception {
		Board board = new Board();
		board.load(0);
		Player player = new Player();
		// A newly spawned runner does not move until a turn is pending; after that it moves one
		// pixel per call.
		player.spawn(70, 70, 1, 1);
		assertEquals(1, player.lives);
		player.move(board);
		assertEquals(70, player.x);
		player.turnPending = true;
		for (int i = 0; i < 10; i++) {
			player.move(board);
		}
		assertEquals(80, player.x);
		// A turn at x 80, off a cell boundary, is refused: facing goes back to 1 and the runner
		// does not step on that call. At x 84, on column 6, the turn to 2 is refused again and y
		// stays 70.
		player.facing = 2;
		player.move(board);
		assertEquals(1, player.facing);
		assertEquals(80, player.x);
		for (int i = 0; i < 4; i++) {
			player.move(board);
		}
		player.facing = 2;
		player.move(board);
		assertEquals(1, player.facing);
		assertEquals(70, player.y);
		// One boost tick doubles the step, taking x from 84 to 86; while held by a turret the
		// runner stays put.
		player.boostTicks = 1;
		player.move(board);
		assertEquals(86, player.x);
		player.heldByTurret = 1;
		player.move(board);
		assertEquals(86, player.x);
		player.heldByTurret = 0;
		for (int i = 0; i < 60; i++) {
			player.move(board);
		}
		// Sixty more pixels would carry it past column 9, but the wall in column 10 stops it at 9
		// * 14 = 126.
		assertEquals(126, player.x);
	}

	@Test
	public void aChasingWalkerTurnsTowardTheRunner() throws Exception {
		Board board = new Board();
		board.load(0);
		Player player = new Player();
		player.spawn(154, 42, 0, 0);
		Wanderer walker = new Wanderer(0);
		// The walker starts at cell (0, 2) chasing the runner at cell (11, 3). Fourteen one-pixel
		// updates take it down one row to y 42, where it turns to direction 1, the direction in
		// which the runner test's x grows.
		walker.reset(true, true, 0, 28, 3);
		for (int i = 0; i < 14; i++) {
			walker.update(board, player);
		}
		assertEquals(42, walker.y);
		assertEquals(1, walker.direction);
	}
}
