/*
 * Renders and measures the game's text in a MIDP system font, and reads string tables from UTF-8
 * resources. Font, colour and an optional clip rectangle are static state shared by every call, so
 * setFont or setPalette and clipTo must come before drawString or drawText to take effect. The
 * wrap overload that takes a font name also changes the font for all later calls. split is the
 * common first step: wrap, drawText, textWidth and textHeight all break text on '\n', and load
 * uses it to cut a resource into entry lines.
 */
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The game's text in MIDP's system font: "fb" (bold, black on the panels'
 * white) and "fg" (plain, white on black); a font comes with its palette.
 * Lines are joined by '\n'.
 */
public final class Text {
	private static Font font = Font.getDefaultFont();
	private static int color;
	private static boolean clipping;
	private static int clipX, clipY, clipWidth, clipHeight;

	public static void setFont(String name) {
		// Any name but "fb" gives the plain style.
		font = Font.getFont(Font.FACE_SYSTEM, "fb".equals(name) ? Font.STYLE_BOLD : Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		setPalette(name);
	}

	public static void setPalette(String name) {
		color = "fb".equals(name) ? 0x000000 : 0xFFFFFF;
	}

	public static void setStyle(String name) {
		setFont(name);
	}

	/**
	 * Nothing is cached for the system font.
	 */
	public static void flush() {
	}

	public static String wrap(String text, int width, String fontName) {
		setFont(fontName);
		return wrap(text, width);
	}

	/**
	 * Breaks each line of the text at spaces so that it fits the width.
	 */
	public static String wrap(String text, int width) {
		String[] lines = split(text);
		StringBuffer out = new StringBuffer();
		for (int i = 0; i < lines.length; i++) {
			if (i > 0) {
				out.append('\n');
			}
			String line = "";
			int start = 0;
			// Using <= lets the part after the last space be read as a word. Tracing "ab cd"
			// (length 5): start 0 gives "ab", start 3 gives "cd", and start 6 ends the loop. An
			// empty line yields one empty word.
			while (start <= lines[i].length()) {
				int end = lines[i].indexOf(' ', start);
				if (end < 0) {
					end = lines[i].length();
				}
				String word = lines[i].substring(start, end);
				// A word is never split, so the first word, or a word wider than the width, stays
				// whole on its own line.
				if (line.length() > 0 && stringWidth(line + " " + word) > width) {
					out.append(line).append('\n');
					line = word;
				} else {
					line = line.length() > 0 ? line + " " + word : word;
				}
				start = end + 1;
			}
			out.append(line);
		}
		return out.toString();
	}

	public static String[] split(String text) {
		Vector lines = new Vector();
		int start = 0;
		// "a\nb" gives ["a", "b"], a trailing '\n' gives a final empty line, and empty text gives
		// one empty line.
		for (int end; (end = text.indexOf('\n', start)) >= 0; start = end + 1) {
			lines.addElement(text.substring(start, end));
		}
		lines.addElement(text.substring(start));
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	/**
	 * Draws a block of lines; VCENTER places the block.
	 */
	public static void drawText(Graphics g, int x, int y, int anchor, String text) {
		String[] lines = split(text);
		if ((anchor & Graphics.VCENTER) != 0) {
			// Moves up by half the block's height; for example, 3 lines of 16 pixels raise y by
			// 24.
			y -= lines.length * lineHeight() / 2;
		}
		// Each line is placed from its own top, so only the horizontal anchor bits are kept.
		anchor = Graphics.TOP | (anchor & (Graphics.LEFT | Graphics.HCENTER | Graphics.RIGHT));
		for (int i = 0; i < lines.length; i++) {
			drawString(g, x, y + i * lineHeight(), anchor, lines[i]);
		}
	}

	public static void drawString(Graphics g, int x, int y, int anchor, String line) {
		if (clipping) {
			// When clipping is off, the Graphics keeps whatever clip it had, because endClip does
			// not reset it.
			g.setClip(clipX, clipY, clipWidth, clipHeight);
		}
		g.setFont(font);
		g.setColor(color);
		g.drawString(line, x, y, anchor & 0xFFFFFF);
	}

	public static int textWidth(String text) {
		String[] lines = split(text);
		int width = 0;
		for (int i = 0; i < lines.length; i++) {
			width = Math.max(width, stringWidth(lines[i]));
		}
		return width;
	}

	public static int textHeight(String text) {
		return split(text).length * lineHeight();
	}

	public static int stringWidth(String line) {
		return font.stringWidth(line);
	}

	public static int charWidth(char c) {
		return font.charWidth(c);
	}

	public static int lineHeight() {
		return font.getHeight();
	}

	public static void clipTo(int x, int y, int width, int height) {
		clipping = true;
		clipX = x;
		clipY = y;
		clipWidth = width;
		clipHeight = height;
	}

	public static void endClip() {
		clipping = false;
	}

	/**
	 * Reads a string table: a line an entry ('|' breaks it into lines), a
	 * blank line between tables.
	 */
	public static String[][] load(String name) throws Exception {
		InputStreamReader in = new InputStreamReader(Text.class.getResourceAsStream("/" + name), "UTF-8");
		StringBuffer all = new StringBuffer();
		for (int c; (c = in.read()) >= 0;) {
			// Dropping '\r' makes CRLF resources split the same way as LF ones.
			if (c != '\r') {
				all.append((char) c);
			}
		}
		in.close();
		// trim removes blank lines at both ends, so no empty table is made there, though two blank
		// lines in a row still make one.
		String[] lines = split(all.toString().trim());
		Vector tables = new Vector();
		Vector table = new Vector();
		// The extra pass at i == lines.length closes the last table.
		for (int i = 0; i <= lines.length; i++) {
			if (i == lines.length || lines[i].length() == 0) {
				String[] entries = new String[table.size()];
				table.copyInto(entries);
				tables.addElement(entries);
				table.removeAllElements();
			} else {
				table.addElement(lines[i].replace('|', '\n'));
			}
		}
		String[][] result = new String[tables.size()][];
		tables.copyInto(result);
		return result;
	}

	/**
	 * Returns the entries of a string table as one list.
	 */
	public static String[] strings(String name) throws Exception {
		String[][] tables = load(name);
		Vector all = new Vector();
		for (int i = 0; i < tables.length; i++) {
			for (int j = 0; j < tables[i].length; j++) {
				all.addElement(tables[i][j]);
			}
		}
		String[] result = new String[all.size()];
		all.copyInto(result);
		return result;
	}
}
