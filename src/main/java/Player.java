import javax.microedition.lcdui.Graphics;

/**
 * The player's sprite.
 */
public final class Player extends Sprite {
	public int facing;
	private int lastFacing;
	private int speed;
	private boolean moving;
	private int animFrame;
	public int heldByTurret;
	public int boostTicks;
	public int blinkTimer;
	private boolean fresh;
	public boolean turnPending;
	/**
	 * Constructs a new player sprite.
	 * 
	 * @throws Exception if a required resource cannot be loaded.
	 */
	public Player() throws Exception {
		super( "sc.is", 0 );
		spawn( 0, 0, 0, 0 );
	}

	/**
	 * Advances the player's animation, blink, timed modifiers, and movement
	 * for one world update.
	 * 
	 * @param board world board used for walls and occupancy.
	 */
	public final void move( Board board ) {
		// Cycles 0 to 11. Divided by 3 in paintSprite, this gives the offsets 0, 1, 2, 1.
		if ( ++animFrame == 12 )
			animFrame = 0;
		if ( blinkTimer > 0 )
			blinkTimer--;
		if ( boostTicks > 0 ) {
			boostTicks--;
			speed = 2;
		} else
			speed = 1;
		if ( heldByTurret > 0 ) {
			// Frees the cell and skips movement. The counter is not decremented here.
			board.leave( x, y );
			return;
		}
		// If waiting for a turn, stay put until the facing changes.
		if ( !moving ) {
			// Stays in place unless the facing changed, or unless both fresh and turnPending are
			// set.
			if ( (!fresh || !turnPending)
			        && facing == lastFacing ) {
				board.leave( x, y );
				return;
			}
			moving = true;
		}
		int block = 0;
		int y;
		int x;
		switch ( facing ) {
			case 0:
				if ( this.x - speed < 0 )
					block = 1;
				else if ( (y = (this.y + 2) / 14) != (this.y + 4) / 14 )
					// Not aligned with a tile; keep the previous facing
					facing = lastFacing;
				else if ( board.cells[(this.x - speed) / 14][y] > 0 )
					 block = 1;
				else {
					board.leave( this.x, this.y );
					this.x -= speed;
					this.y = y * 14;
				}
				break;
			case 1:
				if ( this.x + speed > 154 )
					block = 1;
				else if ( (y = (this.y + 2) / 14) != (this.y + 4) / 14 )
					facing = lastFacing;
				else if ( board.cells[(this.x + 14 - 1 + speed) / 14][y] > 0 )
					block = 1;
				else {
					board.leave( this.x, this.y );
					this.x += speed;
					this.y = y * 14;
				}
				break;
			case 2:
				if ( this.y - speed < 0 )
					block = 1;
				else if ( (x = (this.x + 2) / 14) != (this.x + 4) / 14 )
					facing = lastFacing;
				else if ( board.cells[x][(this.y - speed) / 14] > 0 )
					block = 1;
				else {
					board.leave( this.x, this.y );
					this.y -= speed;
					this.x = x * 14;
				}
				break;
			case 3:
				if ( this.y + speed > 126 )
					block = 1;
				else if ( (x = (this.x + 2) / 14) != (this.x + 4) / 14 )
					facing = lastFacing;
				else if ( board.cells[x][(this.y + 14 - 1 + speed) / 14] > 0 )
					block = 1;
				else {
					board.leave( this.x, this.y );
					this.y += speed;
					this.x = x * 14;
				}
				break;
		}
		// A blocked straight move stops the player until the facing changes. A blocked turn
		// reverts to the last facing while moving stays true, so the old direction continues on
		// the next update.
		if ( block == 1 ) {
			board.leave( this.x, this.y );
			if ( facing == lastFacing ) {
				moving = false;
			} else {
				facing = lastFacing;
			}
		} else // Commit the new facing.
			lastFacing = facing;
	}

	/**
	 * Draws the player row and animation frame, honoring blink visibility.
	 * 
	 * @param graphics target graphics.
	 */
	public final void paintSprite(Graphics graphics) {
		// Odd counter values skip drawing, so the player flickers while blinkTimer counts down.
		if ((blinkTimer & 1) == 1)
			return; // Only draw on even blink ticks, causing the player to flicker
		int dir = 0; // First frame of the direction's animation
		switch ( facing ) {
			case 0:
				dir = 0;
				break;
			case 1:
				dir = 3;
				break;
			case 2:
				dir = 6;
				break;
			case 3:
				dir = 9;
				break;
		}
		int frameOffset = 0;
		switch ( animFrame / 3 ) {
			case 0:
				frameOffset = 0;
				break;
			case 1:
				frameOffset = 1;
				break;
			case 2:
				frameOffset = 2;
				break;
			case 3:
				frameOffset = 1;
				break;
		}
		sheet.drawSprite(graphics, frame + dir + frameOffset, 
		        x, y, 0xFF000000 | Graphics.TOP | Graphics.LEFT, 0);
	}

	/**
	 * Resets the player to a starting position, adding the bonus to the lives.
	 * 
	 * @param x pixel axis x.
	 * @param y pixel axis y.
	 * @param facing starting movement direction.
	 * @param extraLives lives added before the collected counter resets.
	 */
	public final void spawn(int x, int y, int facing, int extraLives) {
		super.setPosition( x, y );
		this.lastFacing = facing;
		this.facing = facing;
		this.speed = 1;
		this.moving = false;
		heldByTurret = 0;
		boostTicks = 0;
		blinkTimer = 0;
		fresh = true;
		turnPending = false;
		// Lives add up across spawns, while collected starts from zero.
		lives += extraLives;
		collected = 0;
	}

	public int lives;
	public int collected;
}
