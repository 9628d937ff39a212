import javax.microedition.midlet.MIDlet;

/**
 * An empty MIDlet: the phone for tests of the game's parts with no game
 * running. It stands in AppLink.midlet, whose properties the parts read.
 */
public class Idle extends MIDlet {
	protected void startApp() {
		// RulesTest's setup waits for this assignment.
		AppLink.midlet = this;
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}
}
