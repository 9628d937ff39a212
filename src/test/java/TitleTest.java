/*
 * Walks through the title flow on one phone with the tests in name order, each starting from the
 * screen the last one left: the intro and sound prompt, then the main menu, help, sound, about and
 * exit. The JAD gives version 1.2.3, which About shows.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The title flow as a user walks it, in order, on one phone.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TitleTest {
	@BeforeClass
	public static void startGame() throws Exception {
		Phone.start("AppLink", "MIDlet-Version: 1.2.3");
	}

	@Test
	public void a_introShowsThreeFramesThenAsksForSound() throws Exception {
		Game title = Phone.await(Game.class);
		// The sound prompt comes after the third intro frame, index 2.
		Phone.until(() -> Phone.<Integer>get(title, "introFrame") == 2);
		SelectionMenu sound = Phone.menu();
		assertEquals("Sound is off. Turn it on? Yes No", Phone.items(sound));
		// Yes starts the music, so Rng's player is no longer null.
		Phone.choose(0);
		Phone.until(() -> Phone.get(Rng.class, "music"));
		assertTrue(Rng.isSoundOn());
	}

	@Test
	public void b_titleWaitsForAKeyThenShowsTheMainMenu() throws Exception {
		Phone.pastTitle();
		assertEquals("Start Help Sound About Exit", Phone.items(Phone.menu()));
	}

	@Test
	public void c_menuMovesAroundBothEnds() throws Exception {
		SelectionMenu menu = Phone.menu();
		// From the first item, UP wraps to the last, id 4, and DOWN wraps back to 0; before the
		// second key, the test waits until the menu can move again.
		Phone.press(Phone.UP);
		Phone.until(() -> menu.getSelectedId() == 4);
		Phone.until(() -> Phone.get(menu, "canMove"));
		Phone.press(Phone.DOWN);
		Phone.until(() -> menu.getSelectedId() == 0);
	}

	@Test
	public void d_helpShowsFourPagesScrollsAndReturns() throws Exception {
		Phone.choose(1);
		ScrollScreen help = Phone.await(ScrollScreen.class);
		assertTrue(Phone.text(help).startsWith("Take every dot in the maze"));
		assertEquals(4, Phone.<Object[]>get(Phone.get(help, "list"), "icons").length);
		assertTrue(Phone.<Boolean>get(help, "scrollable"));
		// One paint comes before the scroll keys, which then move scrollOffset below 0 and back to
		// 0.
		help.paint(javax.microedition.lcdui.Image.createImage(176, 220).getGraphics(), true);
		Phone.press(Phone.DOWN);
		Phone.until(() -> Phone.<Integer>get(help, "scrollOffset") < 0);
		Phone.press(Phone.UP);
		Phone.until(() -> Phone.<Integer>get(help, "scrollOffset") == 0);
		Phone.leave(Phone.SELECT);
		assertEquals("Start Help Sound About Exit", Phone.items(Phone.menu()));
	}

	@Test
	public void e_soundAsksAgainCancelKeepsItYesSwitchesIt() throws Exception {
		Phone.choose(2);
		assertEquals("Sound is on. Turn it off? Yes No", Phone.items(Phone.menu()));
		// SOFT_LEFT backs out of the prompt and leaves sound unchanged; choosing Yes afterward
		// turns sound off and drops the player.
		Phone.leave(Phone.SOFT_LEFT);
		Phone.menu();
		assertTrue(Rng.isSoundOn());
		Phone.choose(2);
		Phone.choose(0);
		Phone.until(() -> !Rng.isSoundOn());
		assertNull(Phone.get(Rng.class, "music"));
	}

	@Test
	public void f_aboutShowsNameAndVersion() throws Exception {
		Phone.menu();
		Phone.choose(3);
		ScrollScreen about = Phone.await(ScrollScreen.class);
		assertTrue(Phone.text(about).startsWith("Dot Maze Version 1.2.3"));
		Phone.leave(Phone.SELECT);
		Phone.menu();
	}

	@Test
	public void g_exitFadesOutAndEndsTheMidlet() throws Exception {
		Screen title = Phone.<Screen[]>get(Viewport.class, "screens")[0];
		Phone.choose(4);
		// Exit moves the title to state 5 before the MIDlet ends and the stack empties.
		Phone.until(() -> Phone.<Integer>get(title, "state") == 5);
		Phone.until(() -> Phone.top() == null);
	}
}
