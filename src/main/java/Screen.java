/*
 * Base for modal screens kept on the Viewport stack. start pushes the screen, runs its blocking
 * run loop and always pops it afterwards, even when run throws.
 */
import javax.microedition.lcdui.Graphics;

public abstract class Screen {
	
	public boolean running;
	
	public final void start() throws Exception {
		Viewport.pushScreen(this);
		try {
			// running is cleared before run so that subclasses set it themselves once their loop
			// is live.
			running = false;
			run();
		} catch (Exception e) {
			throw e;
		} finally {
			Viewport.popScreen();
		}
	}
	
	public final boolean isRunning() {
		return Viewport.isTopScreen(this);
	}
	
	public static void tick() {
		Viewport.repaintNow();
	}
	
	public void onEnter() {
		
	}
	
	/**
	 * Screen loop.
	 */
	public abstract void run() throws Exception;
	
	/**
	 * Paints contents.
	 */
	public abstract void paint(Graphics g, boolean obscured) throws Exception;
	
	/**
	 * Handles key presses.
	 */
	public abstract void keyPressed(int keyCode) throws Exception;
	
	public void onExit() throws Exception {
		
	}
	
}
