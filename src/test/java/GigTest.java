import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;

/**
 * J8 Get To The Gig, the rules of its actors, and J18's best time kept.
 */
public class GigTest extends GameHarness {
	private static final int TILE = 18;

	private MIDlet pet;
	private Displayable gig;

	/**
	 * Opens the level and starts it, with the press taken off the map and no items spawning.
	 */
	private Object startLevel(boolean keepPress) throws Exception {
		gig = waitFor("FestivalScreen", 2000);
		set(gig, "items", null);
		Vector<?> actors = (Vector<?>) get(gig, "actors");
		// keepPress keeps one press, so no other press can talk to the player first
		for (int i = actors.size() - 1; i >= 0; i--) {
			int kind = (Integer) get(actors.elementAt(i), "kind");
			if (kind == 1 || kind == 4) {
				if (keepPress) {
					keepPress = false;
				} else {
					actors.removeElementAt(i);
				}
			}
		}
		press(SELECT);
		assertEquals(1, get(gig, "gameMode"));
		return get(gig, "player");
	}

	private void openLevel() throws Exception {
		pet = startAtMenuWithIdol();
		pressAll(DOWN, DOWN, SELECT);
	}

	private Object bandMember(int index) throws Exception {
		for (Object actor : (Vector<?>) get(gig, "actors")) {
			if (get(actor, "kind").equals(0) && get(actor, "directionIndex").equals(index)) {
				return actor;
			}
		}
		return null;
	}

	private static void place(Object actor, int tileX, int tileY) throws Exception {
		set(actor, "posX", tileX * TILE);
		set(actor, "posY", tileY * TILE);
		set(actor, "tileX", tileX);
		set(actor, "tileY", tileY);
	}

	private static int progress(Object actor) throws Exception {
		return (Integer) call(actor, "getProgress");
	}

	private static void waitForFollow(Object member) throws Exception {
		await("the touched member follows", true, () -> progress(member) >= 0);
		assertTrue(progress(member) >= 9);
	}

	/**
	 * Touching the band member of directionIndex 3 (at tile 28, 32) starts its follow.
	 */
	private Object touchBandMember(Object player) throws Exception {
		Object member = bandMember(3);
		place(player, 28, 32);
		waitForFollow(member);
		return member;
	}

	@Test
	public void leadTheBandToTheStage() throws Exception {
		openLevel();
		Object player = startLevel(false);
		int startX = (Integer) get(player, "posX");
		hold(LEFT);
		Thread.sleep(300);
		press(LEFT);
		int x = (Integer) get(player, "posX");
		assertTrue(x < startX);
		assertEquals(88 - x, get(gig, "cameraX"));

		Object member = touchBandMember(player);
		// led near the stage, it walks onto it
		place(player, 38, 15);
		place(member, 39, 15);
		await("the member reaches the stage", true, () -> call(member, "isFinished"));
		// the other three stand on the stage too
		place(bandMember(0), 39, 11);
		place(bandMember(1), 41, 11);
		place(bandMember(2), 40, 13);
		await("the level is won", 2, () -> get(gig, "gameMode"));
		assertEquals(300, call(state(pet), "getMoney"));
		assertEquals(60, stat(pet, "getStardom"));
		long best = (Long) get(gig, "previousBestTime");
		assertTrue(best > 0);
		press(SELECT);
		waitFor("MenuCanvas", 2000);

		// the best time is read back after a restart; the pause menu's Quit leaves
		pet = restart();
		toMenu();
		pressAll(DOWN, DOWN, SELECT);
		startLevel(false);
		assertEquals(best, get(gig, "previousBestTime"));
		pressAll(CANCEL, DOWN, DOWN, DOWN, SELECT, SELECT);
		waitFor("MenuCanvas", 2000);
	}

	@Test
	public void blockedTileFollowTimeDrinksAndPause() throws Exception {
		openLevel();
		Object player = startLevel(false);
		// tile 41, 32 to the right of the start is blocked
		hold(RIGHT);
		Thread.sleep(400);
		press(RIGHT);
		assertEquals(40, get(player, "tileX"));
		assertTrue((Integer) get(player, "posX") > 720);

		Object member = touchBandMember(player);
		// a drink adds 10 s
		long timer = (Long) get(member, "timer");
		Object drink = gameClass("Actor").getConstructors()[0].newInstance(gig, 2, null, 28 * TILE, 32 * TILE, 0);
		@SuppressWarnings("unchecked")
		Vector<Object> actors = (Vector<Object>) get(gig, "actors");
		actors.addElement(drink);
		Thread.sleep(300);
		assertFalse(((Vector<?>) get(gig, "actors")).contains(drink));
		assertEquals(timer + 10000L, get(member, "timer"));

		// the pause menu keeps the time left
		long left = (Long) get(member, "timer") - System.currentTimeMillis();
		press(CANCEL);
		Thread.sleep(1500);
		press(SELECT);
		assertEquals(1, get(gig, "gameMode"));
		assertEquals(left, (Long) get(member, "timer") - System.currentTimeMillis(), 400);

		// the follow runs out and the member waits where it is
		place(player, 38, 15);
		set(member, "timer", System.currentTimeMillis() + 100);
		await("the follow runs out", -1, () -> progress(member));
		int x = (Integer) get(member, "posX");
		Thread.sleep(200);
		assertEquals(x, get(member, "posX"));
		assertFalse((Boolean) call(member, "isFinished"));
	}

	@Test
	public void talkingPressBlocksNewFollower() throws Exception {
		openLevel();
		Object player = startLevel(true);
		Object press = null;
		for (Object actor : (Vector<?>) get(gig, "actors")) {
			int kind = (Integer) get(actor, "kind");
			if (kind == 1 || kind == 4) {
				press = actor;
			}
		}
		assertNotNull(press);
		place(press, 38, 15);
		place(player, 38, 15);
		final Object talker = press;
		await("the press talks", true, () -> get(gig, "pokedSprite") == talker);
		assertTrue((Boolean) get(gig, "isPlayerHurt"));
		Object member = bandMember(3);
		place(player, 28, 32);
		Thread.sleep(300);
		assertEquals(-1, progress(member));
		// after 3 s of talk the press freezes and the player is safe for 2 s
		await("the talk ends", true, () -> get(gig, "pokedSprite") == null);
		assertTrue((Long) get(press, "freezeTime") > System.currentTimeMillis());
		assertTrue((Long) get(player, "invincibleUntil") > System.currentTimeMillis());
		waitForFollow(member);
	}
}
