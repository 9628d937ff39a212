/*
 * Moves an enemy sprite one pixel per update along the board's corridors. At each tile junction it
 * collects the open exits, without reversing, and either turns toward the player or picks one at
 * random. It then pauses its junction checks for four steps so that it leaves the junction first.
 * board.leave is called at the old position before every move.
 */
import javax.microedition.lcdui.Graphics;

public final class Wanderer extends Sprite {
	
	// directions
	private static final int kLeft = 0;
	private static final int kRight = 1;
	private static final int kUp = 2;
	private static final int kDown = 3;
	
	/**
	 * A shared scratch buffer for candidate exits; at most three fit, since the reverse direction
	 * is never added.
	 */
	private static int[] dirBuffer = new int[3];
	
	
	
	// indicates that wanderer is currently chasing player
	private boolean hasTarget;
	private boolean turned;
	
	public boolean active;
	/**
	 * Static, so every active wanderer's step counts it down, and a reset of any wanderer clears
	 * it for all of them.
	 */
	public static int flashTicks;
	public int blinkTicks;
	
	public int direction;
	private int pauseTicks;

	public Wanderer(int direction) throws Exception {
		// Each direction has a pair of frames; the second frame of the pair is drawn while
		// flashTicks is positive.
		super("sw.is", direction * 2);
		reset(false, false, 0, 0, 0);
	}

	public final void update(Board board, Player player) {
		for (int step = 0; step < 1; step++) {
			step(board, player);
		}
	}
	
	private void step(Board board, Player player) {
		if (!active) {
			return;
		}
		
		if (flashTicks > 0) {
			flashTicks--;
		}
		if (blinkTicks > 0) {
			blinkTicks--;
		}
		
		board.leave(x, y);
		
		// move in current direction
		switch (direction) {
		case kLeft:
			x--;
			break;
		case kRight:
			x++;
			break;
		case kUp:
			y--;
			break;
		case kDown:
			y++;
			break;
		}
		
		if (pauseTicks > 0) {
			pauseTicks--;
			return;
		}
		
		// check for junctions (14-pixel tiles)
		final int xtile = (x + 7) / 14;
		final int ytile = (y + 7) / 14;
		int bufferIndex = 0;
		switch (direction) {
		case kLeft:
		case kRight:
			// if very near horz axis, make random direction change
			if ((x + 4) % 14 - 4 == 0) {
				// filter out grid edges and walls
				if (xtile > 0 && direction == kLeft && board.cells[xtile - 1][ytile] < 1) {
					dirBuffer[bufferIndex++] = kLeft;
				}
				if (xtile < 11 && direction == kRight && board.cells[xtile + 1][ytile] < 1) {
					dirBuffer[bufferIndex++] = kRight;
				}
				if (ytile > 0 && board.cells[xtile][ytile - 1] < 1) {
					dirBuffer[bufferIndex++] = kUp;
				}
				if (ytile < 9 && board.cells[xtile][ytile + 1] < 1) {
					dirBuffer[bufferIndex++] = kDown;
				}
				// check for dead end
				if (bufferIndex == 0) {
					if (direction == kLeft) {
						direction = kRight;
					} else if (direction == kRight) {
						direction = kLeft;
					}
				}
			}
			break;
		case kUp:
		case kDown:
			// if very near vert axis, make random direction change
			if ((y + 3) % 14 - 3 == 0) {
				// filter out grid edges and walls
				if (xtile > 0 && board.cells[xtile - 1][ytile] < 1) {
					dirBuffer[bufferIndex++] = kLeft;
				}
				if (xtile < 11 && board.cells[xtile + 1][ytile] < 1) {
					dirBuffer[bufferIndex++] = kRight;
				}
				if (ytile > 0 && direction == kUp && board.cells[xtile][ytile - 1] < 1) {
					dirBuffer[bufferIndex++] = kUp;
				}
				if (ytile < 9 && direction == kDown && board.cells[xtile][ytile + 1] < 1) {
					dirBuffer[bufferIndex++] = kDown;
				}
				// check for dead end
				if (bufferIndex == 0) {
					if (direction == kUp) {
						direction = kDown;
					} else if (direction == kDown) {
						direction = kUp;
					}
				}
			}
			break;
		}
		if (bufferIndex > 0) {
			boolean targeted = false;
			
			// choose direction towards player?
			if (hasTarget && turned) {
				for (int i = 0; i < bufferIndex; i++) {
					if (player.x < x && dirBuffer[i] == kLeft) {
						direction = kLeft;
						targeted = true;
						break;
					} else if (player.x > x && dirBuffer[i] == kRight) {
						direction = kRight;
						targeted = true;
						break;
					} else if (player.y < y && dirBuffer[i] == kUp) {
						direction = kUp;
						targeted = true;
						break;
					} else if (player.y > y && dirBuffer[i] == kDown) {
						direction = kDown;
						targeted = true;
						break;
					}
				}
			}
			
			if (!targeted) {
				int rnd = Rng.nextInt();
				if (rnd < 0) {
					rnd = -rnd;
				}
				direction = dirBuffer[rnd % bufferIndex];
			}
			
			// The four-step pause carries the sprite off the junction before junctions are checked
			// again.
			pauseTicks = 4;
			turned = !targeted;
		}
	}
	
	public final void draw(Graphics g) {
		// Odd blinkTicks values hide the sprite, so it flickers while blinkTicks counts down.
		if (active && blinkTicks % 2 != 1) {
			sheet.drawSprite(g, frame + (flashTicks > 0 ? 1 : 0), x, y, 0xFF000000 | Graphics.TOP | Graphics.LEFT, 0);
		}
	}

	public final void reset(boolean active, boolean hasTarget, int x, int y, int direction) {
		super.setPosition(x, y);
		
		this.active = active;
		this.hasTarget = hasTarget;
		this.turned = true;
		
		this.direction = direction;
		this.pauseTicks = 0;
		flashTicks = 0;
		this.blinkTicks = 0;
	}
	
}
