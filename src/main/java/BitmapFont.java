import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Text drawn from a strip of glyph images. path + ".png" holds the printable ASCII glyphs 32 to
 * 126 side by side in one row, and path + ".txt" their 95 widths, comma-separated. Characters
 * outside that range are drawn as '?'.
 */
public class BitmapFont {
	private static final int FIRST_CHAR = 32;
	private static final int LAST_CHAR = 126;

	private Image glyphs = null;
	private int[] widths = new int[LAST_CHAR - FIRST_CHAR + 1];
	private int[] offsets = new int[LAST_CHAR - FIRST_CHAR + 1];

	public BitmapFont(String path) {
		glyphs = GameUtils.loadImage(path + ".png");
		String[] values = split(",", GameUtils.readLines(path + ".txt")[0].trim());
		int x = 0;
		for (int i = 0; i < widths.length && i < values.length; i++) {
			widths[i] = Integer.parseInt(values[i].trim());
			offsets[i] = x;
			x += widths[i];
		}
	}

	public int getHeight() {
		return glyphs == null ? 0 : glyphs.getHeight();
	}

	private int glyphIndex(char c) {
		if (c < FIRST_CHAR || c > LAST_CHAR) {
			c = '?';
		}
		return c - FIRST_CHAR;
	}

	public int charWidth(char c) {
		return widths[glyphIndex(c)];
	}

	public int stringWidth(String s) {
		int width = 0;
		for (int i = 0; i < s.length(); i++) {
			width += charWidth(s.charAt(i));
		}
		return width;
	}

	/**
	 * Draws s with its top-left corner at x, y. Each glyph is clipped to its own cell inside the
	 * caller's clip, which is restored afterwards.
	 */
	public void drawString(Graphics g, String s, int x, int y) {
		if (glyphs == null || s == null) {
			return;
		}
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		int height = getHeight();
		for (int i = 0; i < s.length(); i++) {
			int index = glyphIndex(s.charAt(i));
			g.setClip(clipX, clipY, clipWidth, clipHeight);
			g.clipRect(x, y, widths[index], height);
			g.drawImage(glyphs, x - offsets[index], y, Graphics.TOP | Graphics.LEFT);
			x += widths[index];
		}
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	/**
	 * Breaks text at spaces so that each line fits width, keeping the line breaks already in it.
	 * A word wider than width stands alone on its line.
	 */
	public String wrap(String text, int width) {
		StringBuffer result = new StringBuffer();
		String[] paragraphs = split("\n", text);
		for (int p = 0; p < paragraphs.length; p++) {
			if (p > 0) {
				result.append('\n');
			}
			String[] words = split(" ", paragraphs[p]);
			String line = "";
			for (int w = 0; w < words.length; w++) {
				if (line.length() == 0) {
					line = words[w];
				} else if (stringWidth(line + " " + words[w]) <= width) {
					line += " " + words[w];
				} else {
					result.append(line).append('\n');
					line = words[w];
				}
			}
			result.append(line);
		}
		return result.toString();
	}

	/**
	 * Draws text wrapped to width, one font height per line, at most maxLines lines (-1 for all).
	 * Returns the number of lines drawn.
	 */
	public int drawWrapped(Graphics g, String text, int x, int y, int maxLines, int width) {
		String[] lines = split("\n", wrap(text, width));
		int count = (maxLines < 0 || maxLines > lines.length) ? lines.length : maxLines;
		for (int i = 0; i < count; i++) {
			drawString(g, lines[i], x, y + i * getHeight());
		}
		return count;
	}

	/**
	 * Splits text at every delimiter. Empty pieces are kept, so "a,,b" gives three pieces and ""
	 * gives one empty piece.
	 */
	public static String[] split(String delimiter, String text) {
		Vector pieces = new Vector();
		int start = 0;
		int found = text.indexOf(delimiter);
		while (found >= 0) {
			pieces.addElement(text.substring(start, found));
			start = found + delimiter.length();
			found = text.indexOf(delimiter, start);
		}
		pieces.addElement(text.substring(start));
		String[] result = new String[pieces.size()];
		pieces.copyInto(result);
		return result;
	}
}
