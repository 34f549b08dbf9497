import static org.junit.Assert.*;

import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;

/**
 * J7 Dance Star: a round to its end, results and pay, then a replay that pays nothing more.
 */
public class DanceTest extends GameHarness {

	private static void endRound(Displayable dance) throws Exception {
		// the 60 s of the round have passed
		set(dance, "startTime", System.currentTimeMillis() - 61000L);
		await("the results", 2, () -> get(dance, "state"));
	}

	/**
	 * Puts the button nearest the pads on them and presses its digit on this thread, so that a
	 * fault in the press fails the test.
	 */
	private static void hit(Displayable dance) throws Exception {
		Thread.sleep(100);
		int[] lane = ((int[][]) get(dance, "lanes"))[(Integer) get(dance, "closestLane")];
		lane[1] = (Integer) get(dance, "targetLineY");
		call(dance, "keyPressed", digit(lane[0]));
	}

	@Test
	public void roundPaysThreePerPercentAndReplayPaysNothing() throws Exception {
		MIDlet pet = startAtMenuWithIdol();
		pressAll(DOWN, SELECT);
		Displayable dance = waitFor("DanceGameCanvas", 2000);
		press(SELECT);
		assertEquals(1, get(dance, "state"));
		// a button on the pads, hit with its digit
		Thread.sleep(200);
		int[] lane = ((int[][]) get(dance, "lanes"))[(Integer) get(dance, "closestLane")];
		lane[1] = (Integer) get(dance, "targetLineY");
		press(digit(lane[0]));
		assertEquals(1, get(dance, "hitCount"));
		assertEquals(1, get(dance, "keyLogCount"));
		set(dance, "hitCount", 3);
		set(dance, "targetCount", 6);
		endRound(dance);
		assertEquals(50, get(dance, "coolPercent"));
		assertEquals(150, call(state(pet), "getMoney"));
		assertEquals(55, stat(pet, "getRhythm"));
		assertEquals(55, stat(pet, "getStardom"));

		// Replay, then the results again
		press(CANCEL);
		assertEquals(4, get(dance, "state"));
		// a button leaves the screen during the replay
		((int[][]) get(dance, "lanes"))[0][1] = -1000;
		Thread.sleep(200);
		endRound(dance);
		assertEquals(50, get(dance, "coolPercent"));
		assertEquals(150, call(state(pet), "getMoney"));
		assertEquals(55, stat(pet, "getRhythm"));
		press(SELECT);
		waitFor("MenuCanvas", 2000);
	}

	@Test
	public void aFullLogKeepsItsHundredHitsAndItsReplayEnds() throws Exception {
		startAtMenuWithIdol();
		pressAll(DOWN, SELECT);
		Displayable dance = waitFor("DanceGameCanvas", 2000);
		press(SELECT);
		// 99 hits logged, then the hundredth and one more
		set(dance, "keyLogCount", 99);
		hit(dance);
		hit(dance);
		assertEquals(2, get(dance, "hitCount"));
		assertEquals(100, get(dance, "keyLogCount"));
		endRound(dance);
		press(CANCEL);
		// the replay reaches the hundredth hit, logged in the round's first second
		set(dance, "keyLogCount", 99);
		await("the last hit replayed", 100, () -> get(dance, "keyLogCount"));
		Thread.sleep(200);
		endRound(dance);
	}
}
