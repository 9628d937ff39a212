import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Closing screen: animated background with a centered caption, shown until a
 * selection key is pressed.
 */
public final class Ending extends Screen {
	/**
	 * Drives the frame pacing: start() marks the frame begin and waitFor() holds the loop until 75
	 * ms have passed since then.
	 */
	private Stopwatch ticker = new Stopwatch();
	private Sparkle[] sparkles;
	/**
	 * Wrapped to 90% of the screen width in the "fg" font, for example 216 px on a 240 px screen.
	 * paint() sets the same palette before drawing it.
	 */
	private String caption = Text.wrap( 
	        Assets.stringTable[2][4],
	        (Viewport.width * 9) / 10, "fg" );
	private boolean finished;

	/**
	 * Builds the four background objects and the wrapped caption.
	 * 
	 * @throws Exception if sprite or string resources cannot be loaded.
	 */
	public Ending() throws Exception {
		int xStep = Viewport.width / 10;
		int yStep = Viewport.height / 10;
		sparkles = new Sparkle[4];
		// Each box spans 6/10 of the screen. The four boxes are offset by 2/10 in x, in y, or in
		// both. On a 240 px wide screen the first runs from x 24 to 168.
		this.sparkles[0] = new Sparkle( 1 * xStep, 1 * yStep, 7 * xStep, 7 * yStep );
		this.sparkles[1] = new Sparkle( 3 * xStep, 1 * yStep, 9 * xStep, 7 * yStep );
		this.sparkles[2] = new Sparkle( 1 * xStep, 3 * yStep, 7 * xStep, 9 * yStep );
		this.sparkles[3] = new Sparkle( 3 * xStep, 3 * yStep, 9 * xStep, 9 * yStep );
	}

	/**
	 * Animates the background objects until the screen is finished.
	 */
	public final void run() {
		Game.playMusic("m3.mid");
		running = true;
		// Reset on every run so a reused screen does not end at once.
		finished = false;
		do {
			ticker.start();
			int index = 4;
			while (--index >= 0)
				sparkles[index].tick();
			tick();
			ticker.waitFor(75L);
		} while (!finished);
	}

	/**
	 * Paints the background objects and the centered caption.
	 * 
	 * @param graphics target canvas.
	 */
	public final void paint(Graphics graphics, boolean erase) throws Exception {
		graphics.setColor(0); // Black
		graphics.fillRect(0, 0, Viewport.width, Viewport.height);
		int index = 4;
		while (--index >= 0)
			sparkles[index].draw(graphics);
		Text.setPalette( "fg" );
		Text.drawText( graphics, Viewport.halfWidth, Viewport.halfHeight, 0xFF000000 | Graphics.HCENTER | Graphics.VCENTER, caption );
	}

	/**
	 * Finishes the screen on selection keys.
	 * 
	 * @param keyCode code of the pressed key.
	 */
	public final void keyPressed(int keyCode) {
		// Assigned rather than only set, so any other key clears the flag again.
		this.finished = keyCode == 5 || keyCode == 7 || keyCode == Canvas.KEY_NUM5;
	}
}
