import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Frames from one PNG resource: a ".si" sheet is a single frame, an ".is"
 * sheet a row of square frames as high as the image.
 */
public final class SpriteSheet {
	private String name;
	private Image image;
	private int span;
	public int frameCount;

	public SpriteSheet(String name) throws Exception {
		this.name = name;
		load();
	}

	public final void load() throws Exception {
		if (image == null) {
			image = Image.createImage("/" + name);
			span = name.endsWith(".is") ? image.getHeight() : image.getWidth();
			frameCount = image.getWidth() / span;
		}
	}

	/**
	 * Draws a frame; the anchor carries 0xFF000000 over the Graphics anchor
	 * bits, the transform is a Sprite TRANS_ value.
	 */
	public final void drawSprite(Graphics g, int frame, int x, int y, int anchor, int transform) {
		g.drawRegion(image, frame * span, 0, span, image.getHeight(), transform, x, y, anchor & 0xFFFFFF);
	}

	public final int spanOf(int frame) {
		return span;
	}

	public final int stepOf(int frame) {
		return image.getHeight();
	}
}
