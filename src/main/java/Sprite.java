/**
 * A frame of a sheet from Assets.cache at a pixel position on the board.
 */
public class Sprite {
	public int x;
	public int y;
	public SpriteSheet sheet;
	public int frame;

	public Sprite(String sheetName, int frame) throws Exception {
		this.sheet = Assets.cache.getSprite(sheetName);
		this.frame = frame;
	}

	public final void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * Returns the squared distance in pixels.
	 */
	public final int distanceTo(Sprite other) {
		int dx = other.x - x;
		int dy = other.y - y;
		return dx * dx + dy * dy;
	}
}
