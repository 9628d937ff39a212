import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: shows the viewport and runs the title screen on its own thread,
 * then ends.
 */
public final class AppLink extends MIDlet implements Runnable {
	public static MIDlet midlet;

	protected void startApp() {
		if (midlet != this) {
			midlet = this;
			Viewport.show();
			new Thread(this).start();
		} else {
			Viewport.show();
		}
	}

	public void run() {
		try {
			new Game().start();
		} catch (Exception e) {
			e.printStackTrace();
		}
		notifyDestroyed();
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}
}
