import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;

/**
 * J9 The Vote: the judges' stars and comments, then More Info. What the screen shows is checked by
 * painting it again after a value changes.
 */
public class VoteTest extends GameHarness {

	private static void waitForPhase(Displayable vote, int phase) throws Exception {
		assertEquals(phase, get(vote, "phase"));
		await("the pause before the panel", 0, () -> get(vote, "phaseTimer"));
	}

	/**
	 * The pixels of the judges' panel alone, which covers the blinking idol behind it.
	 */
	private static int[] panel() throws Exception {
		int[] pixels = snapshot();
		int width = current().getWidth();
		int size = (Integer) get(gameClass("GameUtils"), "thumbWidth");
		int left = (width - size) >> 1;
		int top = (current().getHeight() - size) >> 1;
		int[] panel = new int[size * size];
		for (int y = 0; y < size; y++) {
			System.arraycopy(pixels, (top + y) * width + left, panel, y * size, size);
		}
		return panel;
	}

	private static void assertShown(String what, int[] before) throws Exception {
		assertFalse(what + " is shown", Arrays.equals(before, panel()));
	}

	@Test
	public void judgesThenMoreInfoShowTheIdol() throws Exception {
		MIDlet pet = startAtMenuWithIdol();
		Object state = state(pet);
		int[] stats = (int[]) get(state, "stats");
		pressAll(DOWN, DOWN, DOWN, SELECT);
		Displayable vote = waitFor("GamesScreen", 2000);
		press(SELECT);
		waitForPhase(vote, 1);
		int[] before = panel();
		stats[0] = 90;
		assertShown("Rhythm's stars and comment", before);

		press(SELECT);
		waitForPhase(vote, 2);
		before = panel();
		assertArrayEquals("nothing changed", before, panel());
		call(state, "setName", "Zed");
		assertShown("the name", before);
		before = panel();
		call(state, "setGender", 1);
		assertShown("the gender", before);
		before = panel();
		stats[3] = 10;
		assertShown("Happiness", before);
		before = panel();
		call(state, "addMoney", 500);
		assertShown("the money", before);
		press(CANCEL);
		waitFor("MenuCanvas", 2000);
	}
}
