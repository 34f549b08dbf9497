/*
 * Checks the idol's mood rules, the clamping of its stats, the column limits of the gradient and
 * the line wrapping and splitting of the bitmap font. Mood and stat tests use GameState directly;
 * the drawing and font tests first start the MIDlet so the game's own classes are reached by name.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * The rules the jobs rest on: the idol's moods and stat limits, and the gradients and text
 * wrapping of every screen.
 */
public class RulesTest extends GameHarness {

	/**
	 * Stats are written straight into the array after create(), in the order rhythm, ego, stardom,
	 * happiness.
	 */
	private static int moodWith(int rhythm, int ego, int stardom, int happiness) throws Exception {
		GameState state = new GameState();
		state.create();
		int[] stats = (int[]) get(state, "stats");
		stats[0] = rhythm;
		stats[1] = ego;
		stats[2] = stardom;
		stats[3] = happiness;
		return state.getState();
	}

	@Test
	public void moodThresholdsAndPriority() throws Exception {
		// An idol never created reads mood 0.
		assertEquals(0, new GameState().getState());
		// Ego of 75 wins over everything, then happiness under 25, then rhythm under 25, then
		// stardom under 25; with none of these the mood is 1.
		assertEquals(1, moodWith(25, 74, 25, 25));
		assertEquals(2, moodWith(10, 75, 10, 10));
		assertEquals(4, moodWith(10, 74, 10, 24));
		assertEquals(3, moodWith(24, 74, 10, 25));
		assertEquals(5, moodWith(25, 74, 24, 25));
	}

	@Test
	public void statsStayWithinLimits() {
		GameState state = new GameState();
		// A gain of 2000 leaves each getter returning the value it is given, and a loss of 4000
		// gives happiness 0 while rhythm still reads 100.
		state.addFame(2000);
		assertEquals(100, state.getEgo(100));
		assertEquals(70, state.getStardom(70));
		state.addExperience(-4000);
		assertEquals(0, state.getHappiness(100));
		assertEquals(100, state.getRhythm(100));
	}

	@Test
	public void gradientFillsOnlyItsColumns() throws Exception {
		start();
		Image image = Image.createImage(20, 2);
		// Both colours are 0, so every painted pixel is black; columns 10 to 14 are black and all
		// others are not.
		call(gameClass("GameUtils"), "drawGradient", 0, 0, image.getGraphics(), 10, 0, 5, 2);
		int[] row = new int[20];
		image.getRGB(row, 0, 20, 0, 1, 20, 1);
		for (int x = 0; x < 20; x++) {
			assertEquals("column " + x, x >= 10 && x < 15, (row[x] & 0xFFFFFF) == 0);
		}
	}

	@Test
	public void wrapAndSplit() throws Exception {
		start();
		Object font = get(gameClass("GameUtils"), "plainFont");
		String text = "Dance to the right moves by pressing the correct number key\nwhen it passes over the pads";
		String[] lines = (String[]) call(gameClass("BitmapFont"), "split", "\n", call(font, "wrap", text, 80));
		assertTrue(lines.length > 3);
		for (String line : lines) {
			assertTrue(line, (Integer) call(font, "stringWidth", line) <= 80);
		}
		// the given line break stays
		int breakAt = 0;
		while (!lines[breakAt].endsWith("key")) {
			breakAt++;
		}
		assertTrue(lines[breakAt + 1].startsWith("when"));
		// A word wider than the width stays whole on its own line.
		assertEquals("a\nSupercalifragilistic\nb", call(font, "wrap", "a Supercalifragilistic b", 30));
		// Split keeps empty fields between separators, and the empty string splits into one empty
		// field.
		assertArrayEquals(new String[] { "a", "", "b" }, (String[]) call(gameClass("BitmapFont"), "split", ",", "a,,b"));
		assertArrayEquals(new String[] { "" }, (String[]) call(gameClass("BitmapFont"), "split", ",", ""));
	}
}
