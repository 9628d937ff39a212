import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: shows the viewport and runs the title screen on its own thread,
 * then ends.
 */
public final class AppLink extends MIDlet implements Runnable {
	public static MIDlet midlet;

	protected void startApp() {
		boolean starting = midlet != this;
		midlet = this;
		Viewport.show();
		if (starting) {
			new Thread(this).start();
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
