/*
 * Drives a sprite that stays hidden while its countdown is positive, appears once it reaches zero
 * or below, and on reaching triggerAt restarts at interval and calls board.leave at its position.
 * setup must run before update, since it seeds countdown from interval.
 */
import javax.microedition.lcdui.Graphics;

public final class BlinkingSprite extends Sprite {

	public boolean visible;
	public int countdown;
	public int triggerAt;
	public int interval;

	public BlinkingSprite() throws Exception {
		super("sw.is", 8);
		setup(false, 0, 0, 0, 0);
	}

	public final void update(Board board) {
		if (visible) {
			countdown--;
			if (countdown == 0) {
				return;
			} else if (countdown == triggerAt) {
				countdown = interval;
				board.leave(x, y);
			}
		}
	}

	public final void draw(Graphics g) {
		if (visible && countdown <= 0) {
			sheet.drawSprite(g, frame, x, y, 0xFF000000 | Graphics.TOP | Graphics.LEFT, 0);
		}
	}

	public final void setup(boolean active, int x, int y, int triggerAt, int interval) {
		super.setPosition(x, y);
		this.visible = active;
		this.triggerAt = triggerAt;
		this.interval = interval;
		this.countdown = this.interval;
	}

}
