/*
 * Slices the image "/gt.si" once into a 10 by 10 grid of 14-pixel tiles and draws them on request.
 * loadTiles must run before drawTile.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileSheet {

	// tiles
	private static Image[][] tiles;
	
	
	
	public static void loadTiles() throws Exception {
		if (tiles == null) {
			Image tileSheet = Image.createImage("/gt.si");
			tiles = new Image[10][];
			for (int y = 0; y < 10; y++) {
				tiles[y] = new Image[10];
				for (int x = 0; x < 10; x++) {
					tiles[y][x] = Image.createImage(14, 14);
					// Drawing the whole sheet at a negative offset onto a 14 by 14 image leaves
					// just the tile at column x, row y.
					tiles[y][x].getGraphics().drawImage(tileSheet, -(14 * x), -(14 * y), Graphics.TOP | Graphics.LEFT);
				}
			}
		}
	}
	
	/**
	 * The tile is chosen by row ty first and then column tx.
	 */
	public static void drawTile(Graphics g, int x, int y, int ty, int tx) {
		g.drawImage(tiles[ty][tx], x, y, Graphics.TOP | Graphics.LEFT);
	}
	

}
