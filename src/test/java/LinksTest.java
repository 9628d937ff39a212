/*
 * Starts the game with two link entries in its JAD properties. Checks that the main menu lists
 * them after Sound, that each shows its message, and that select hands the link's URL to
 * platformRequest and ends the game.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The README's two menu links, as the title screen adds them.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LinksTest {
	@BeforeClass
	public static void startGame() throws Exception {
		// Entry 1's label is string 0 of the game's table, and its message is the value of the
		// Site-Text property.
		Phone.start("AppLink", "MIDlet-Version: 1.0.0",
				"0-Menu: More games", "0-Message: See more of our games?", "0-URL: http://localhost/games",
				"1-Menu: str:0", "1-Message: ref:Site-Text", "1-URL: http://localhost/",
				"Site-Text: Visit the Dot Maze site?");
		Phone.choose(1);
		Phone.pastTitle();
	}

	@Test
	public void a_linksStandAfterSoundEachShowsItsMessageAndBackReturns() throws Exception {
		assertEquals("Start Help Sound More games Dot Maze About Exit", Phone.items(Phone.menu()));
		// Links take menu ids from 20 up, after the fixed items.
		Phone.choose(20);
		assertEquals("See more of our games?", Phone.text(Phone.await(ScrollScreen.class)));
		Phone.leave(Phone.SOFT_LEFT);
		Phone.choose(21);
		assertEquals("Visit the Dot Maze site?", Phone.text(Phone.await(ScrollScreen.class)));
		Phone.leave(Phone.SOFT_LEFT);
		Phone.menu();
		assertTrue(Phone.requests.isEmpty());
	}

	@Test
	public void b_selectRequestsTheLinksUrlAndEndsTheGame() throws Exception {
		Phone.choose(21);
		Phone.await(ScrollScreen.class);
		Phone.press(Phone.SELECT);
		Phone.until(() -> Phone.top() == null);
		assertEquals(Arrays.asList("http://localhost/"), Phone.requests);
	}
}
