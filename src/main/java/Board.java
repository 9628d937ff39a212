import javax.microedition.lcdui.Graphics;

/**
 * The maze: 12 x 10 cells of 14 pixels; a cell above 0 is a wall, below 0 a
 * dot not yet taken, 0 open. An open cell starts with a dot unless its map
 * leaves it open.
 */
public final class Board {
	// ten maps, ten rows of twelve cells each: '#' wall, '.' dot, ' ' open
	// (stage 6's corner gate cell, whose dot the gate would keep from the runner)
	private static final String[] MAPS = {
		"............", // stage 1
		".##.####.##.",
		".#........#.",
		"...##..##...",
		".#.#.##.#.#.",
		".#........#.",
		"...##..##...",
		".#........#.",
		".##.####.##.",
		"............",
		"............", // stage 2
		"..#.####.#..",
		".##......##.",
		"...#....#...",
		".##.#..#.##.",
		".##......##.",
		"...#....#...",
		".##......##.",
		"..#.####.#..",
		"............",
		"............", // stage 3
		".####..####.",
		".#........#.",
		".#.##..##.#.",
		"....#..#....",
		"....#..#....",
		".#.##..##.#.",
		".#........#.",
		".####..####.",
		"............",
		"............", // stage 4
		".#.######.#.",
		".#........#.",
		"...#....#...",
		".#.#.##.#.#.",
		".#........#.",
		"...#....#...",
		".#.#.##.#.#.",
		".#........#.",
		"............",
		"............", // stage 5
		"............",
		".#.##..##...",
		".#.#....#.#.",
		".#...##...#.",
		".#.#....#.#.",
		".....##...#.",
		"...##..##.#.",
		".#........#.",
		"............",
		"............", // stage 6
		".##.#..#.##.",
		".#........#.",
		"...##..##...",
		".#........#.",
		".#..#..#..#.",
		".#.##..##.#.",
		".#........#.",
		".##.#..#.##.",
		"........... ",
		"............", // stage 7
		".#.##..##.#.",
		".#........#.",
		"...#.##.#...",
		"..#......#..",
		"..#......#..",
		"...#.##.#...",
		".#........#.",
		".#.##..##.#.",
		"............",
		"............", // stage 8
		".##..#...#..",
		".#..###...#.",
		"...#...#....",
		".#.#.#.#.#..",
		".#...#...#..",
		"...#...#....",
		".#..###...#.",
		".##..#...#..",
		"............",
		"............", // stage 9
		".#.#.#..#.#.",
		".#........#.",
		".#.##..##.#.",
		"....#..#....",
		"....#..#....",
		".#.##..##.#.",
		".#........#.",
		".#.#.#..#.#.",
		"............",
		"............", // stage 10
		".#.##..###..",
		".#........#.",
		".#..#..#..#.",
		".#.#....#.#.",
		"...#.##.#...",
		".#..#..#..#.",
		".#.#....#.#.",
		"..###..##.#.",
		"............"
	};

	public int[][] cells = new int[12][10];
	public int[] freeCells = new int[120];
	public int freeCount;
	private boolean[][] dirty = new boolean[12][10];
	private int stage;

	public Board() throws Exception {
		TileSheet.loadTiles();
	}

	public final void load(int stage) {
		this.stage = stage;
		freeCount = 0;
		for (int y = 0; y < 10; y++) {
			for (int x = 0; x < 12; x++) {
				if (MAPS[stage * 10 + y].charAt(x) == '#') {
					cells[x][y] = 1;
				} else if (MAPS[stage * 10 + y].charAt(x) == ' ') {
					cells[x][y] = 0;
				} else {
					cells[x][y] = -1;
					freeCells[freeCount++] = y * 12 + x;
				}
			}
		}
	}

	public final void draw(Graphics g) {
		for (int x = 0; x < 12; x++) {
			for (int y = 0; y < 10; y++) {
				drawCell(g, x, y);
			}
		}
	}

	/**
	 * Draws the cells marked since the last draw.
	 */
	public final void drawDirty(Graphics g) {
		for (int x = 0; x < 12; x++) {
			for (int y = 0; y < 10; y++) {
				if (dirty[x][y]) {
					drawCell(g, x, y);
				}
			}
		}
	}

	private void drawCell(Graphics g, int x, int y) {
		dirty[x][y] = false;
		TileSheet.drawTile(g, x * 14, y * 14, stage, cells[x][y] + 1);
	}

	/**
	 * Marks for redraw the cells under a 14 x 14 sprite at pixel (x, y).
	 */
	public final void leave(int x, int y) {
		for (int cx = x / 14; cx <= (x + 13) / 14; cx++) {
			for (int cy = y / 14; cy <= (y + 13) / 14; cy++) {
				dirty[cx][cy] = true;
			}
		}
	}
}
