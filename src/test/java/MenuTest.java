/*
 * Drives the main menu through the real key handling and checks its state by reflection, reading
 * the canvas's mode, message and selection fields after each press. Each test starts with a new
 * record store, reaches the menu through the harness, and walks its two columns with LEFT and
 * RIGHT. Some steps open other screens, and those tests wait for the screen's class to show before
 * pressing on. Some steps end the MIDlet, and those tests then restart on the same store to check
 * what was saved. The optional More Games entry depends on a descriptor line passed to start.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/**
 * J5 main menu, J12 options, J13 help, J14 about, J15 More Games, J16 exit.
 */
public class MenuTest extends GameHarness {

	/**
	 * SELECT starts the level, CANCEL opens its pause menu, three DOWNs reach Quit, and the last
	 * two SELECTs choose it and answer Yes.
	 */
	private static void leaveMiniGame() throws Exception {
		// start, pause, Quit, Yes
		pressAll(SELECT, CANCEL, DOWN, DOWN, DOWN, SELECT, SELECT);
	}

	@Test
	public void everyMenuItemOpensItsScreen() throws Exception {
		MIDlet pet = start();
		Displayable menu = toMenu();
		// no idol yet: the alert, and OK back to the column
		press(SELECT);
		// With no idol the first item shows mode 4, whose message is the enter-name-first string;
		// OK goes back to mode 0.
		assertEquals(4, get(menu, "mode"));
		assertEquals(get(gameClass("GameStrings"), "msgEnterNameFirst"), get(menu, "message"));
		press(SELECT);
		assertEquals(0, get(menu, "mode"));

		createIdolFromMenu();
		press(CANCEL);
		menu = waitFor("MenuCanvas", 2000);
		// Items 1 and 2 are levels left by the pause menu, the others close with CANCEL; after the
		// loop five DOWNs leave the cursor on the sixth item, the exit prompt of mode 1.
		String[] games = { "WardrobeScreen", "DanceGameCanvas", "FestivalScreen", "GamesScreen", "ShopScreen2" };
		for (int i = 0; i < games.length; i++) {
			press(SELECT);
			waitFor(games[i], 2000);
			if (i == 1 || i == 2) {
				leaveMiniGame();
			} else {
				press(CANCEL);
			}
			waitFor("MenuCanvas", 2000);
			press(DOWN);
		}
		press(SELECT);
		assertEquals(1, get(menu, "mode"));
		press(CANCEL);

		// the root column: Suitcase, Options, Help, About, (More Games hidden), Exit
		pressAll(RIGHT, SELECT);
		waitFor("ShopScreen", 2000);
		press(CANCEL);
		waitFor("MenuCanvas", 2000);
		pressAll(RIGHT, DOWN, SELECT);
		assertEquals(5, get(menu, "mode"));
		pressAll(CANCEL, DOWN, SELECT);
		waitFor("HelpScreen", 2000);
		press(CANCEL);
		waitFor("MenuCanvas", 2000);
		assertEquals(10, get(menu, "mode"));
		pressAll(DOWN, SELECT);
		assertEquals(44, get(menu, "mode"));
		String about = (String) get(menu, "message");
		assertTrue(about, about.startsWith("MobilePet\nVersion 1.0.0\n"));
		assertTrue(about, about.contains("MobilePet Developers"));
		pressAll(CANCEL, DOWN, SELECT);
		assertEquals(2, get(menu, "mode"));
		press(CANCEL);

		// an angry idol is sent to RockZone for a Review
		int[] stats = (int[]) get(state(pet), "stats");
		// Ego of 90 is past the mood test's angry threshold of 75, so the first item refuses with
		// the not-superstar message.
		stats[1] = 90;
		pressAll(LEFT, UP, UP, UP, UP, UP, SELECT);
		assertEquals(4, get(menu, "mode"));
		assertEquals(get(gameClass("GameStrings"), "msgNotSuperstar"), get(menu, "message"));
	}

	@Test
	public void optionsToggleSoundResetAndHibernate() throws Exception {
		MIDlet pet = startAtMenuWithIdol();
		Displayable menu = current();
		Class<?> utils = gameClass("GameUtils");
		// The array is read once and checked again after each toggle, so the label is rewritten in
		// that same array.
		String[] options = (String[]) get(gameClass("GameStrings"), "optionsMenuItems");
		// the answer on the sound prompt was No
		pressAll(RIGHT, DOWN, SELECT);
		assertEquals("Sound: Off", options[0]);
		press(SELECT);
		assertTrue((Boolean) get(utils, "soundEnabled"));
		assertEquals("Sound: On", options[0]);
		press(SELECT);
		assertFalse((Boolean) get(utils, "soundEnabled"));
		assertEquals("Sound: Off", options[0]);

		// Reset: confirm, then a new game, the default outfit and no best time
		call(state(pet), "addMoney", 50);
		Class<?> store = gameClass("SaveStore");
		call(store, "writeLong", 90000L, "besttime");
		int[] outfit = (int[]) get(get(pet, "wardrobe"), "wornItems");
		outfit[0] = 2;
		pressAll(DOWN, SELECT);
		assertEquals(6, get(menu, "mode"));
		press(SELECT);
		assertEquals(8, get(menu, "mode"));
		assertEquals(-1, call(state(pet), "getPetId"));
		assertEquals(0, call(state(pet), "getMoney"));
		// The outfit array was read before the reset and now holds 7, so the reset writes the
		// default into the same array.
		assertEquals(7, outfit[0]);
		// After the reset the stored best time is read back as -1.
		assertEquals(-1L, call(store, "readLong", call(store, "read", "besttime")));
		press(SELECT);
		assertTrue((Boolean) get(waitForNameEntry(), "editing"));

		// Hibernate: stored, then the MIDlet ends; the sleep does not age the idol
		createIdolAgain();
		press(CANCEL);
		waitFor("MenuCanvas", 2000);
		// the column and the options list reopen on their last items
		pressAll(RIGHT, SELECT, DOWN, SELECT);
		// Mode 7 asks about hibernating and mode 9 follows it; the next SELECT ends the MIDlet.
		assertEquals(7, get(menu, "mode"));
		press(SELECT);
		assertEquals(9, get(menu, "mode"));
		press(SELECT);
		Thread.sleep(300);
		assertNotSame(pet, MIDletBridge.getCurrentMIDlet());
		assertTrue((Long) get(state(pet), "hibernatedAt") > 0);
		// created three hours ago, asleep for the last two
		set(state(pet), "createdAt", System.currentTimeMillis() - 3 * 3600000L);
		set(state(pet), "hibernatedAt", System.currentTimeMillis() - 2 * 3600000L);
		// The MIDlet already saved when it hibernated, so the changed times are saved again before
		// the restart reads the same store. Three hours since creation minus two asleep gives the
		// age of 1 h.
		call(pet, "saveProfile");
		pet = restart();
		assertEquals("0 d, 1 h, 0 m", call(state(pet), "getAge"));
	}

	private static void createIdolAgain() throws Exception {
		press(SELECT);
		waitFor("WardrobeScreen", 2000);
		pressAll(SELECT, SELECT);
		waitFor("NameEntryScreen", 2000);
	}

	@Test
	public void helpListsTopicsAndScrolls() throws Exception {
		start();
		toMenu();
		pressAll(RIGHT, DOWN, DOWN, SELECT);
		Displayable help = waitFor("HelpScreen", 2000);
		for (int i = 0; i < 6; i++) {
			press(DOWN);
		}
		// Six DOWNs from the first topic reach index 6, the Controls text read below.
		assertEquals(6, get(help, "selectedIndex"));
		press(SELECT);
		assertTrue((Boolean) get(help, "inDetail"));
		Thread.sleep(200);
		assertTrue((Boolean) get(help, "canScrollDown"));
		pressAll(DOWN, DOWN);
		// Each DOWN or UP moves the detail text by one line: 0, 1, 2, then back to 1.
		assertEquals(2, get(help, "scrollOffset"));
		press(UP);
		assertEquals(1, get(help, "scrollOffset"));
		// without More Games the Controls text has no link hint
		String controls = ((String[]) get(gameClass("GameStrings"), "helpTexts"))[6];
		assertFalse(controls.contains("$0"));
		assertFalse(controls.contains("More Games"));
		press(CANCEL);
		assertFalse((Boolean) get(help, "inDetail"));
		press(CANCEL);
		assertEquals(10, get(waitFor("MenuCanvas", 2000), "mode"));
	}

	@Test
	public void moreGamesOnlyWithDescriptorLink() throws Exception {
		final Vector<String> messages = new Vector<String>();
		// The listener keeps the text of each message the emulator shows, so the link opened from
		// the splash can be found there.
		Message.addListener(new MessageListener() {
			public void showMessage(int level, String title, String text, Throwable throwable) {
				messages.add(text);
			}
		});
		// The extra descriptor line sets extraContentEnabled and puts the More Games hint into the
		// Controls help text.
		MIDlet pet = start("Sprite-URL-1: http://localhost/more-games");
		assertTrue((Boolean) get(pet, "extraContentEnabled"));
		assertTrue(((String[]) get(gameClass("GameStrings"), "helpTexts"))[6].contains("\"More Games\" option"));
		waitFor("SoundPromptCanvas", 5000);
		press(SELECT);
		waitFor("IntroScreen", 2000);
		press(FIRE);
		waitFor("SplashScreen", 2000);
		press(SELECT);
		Thread.sleep(500);
		assertNotSame(pet, MIDletBridge.getCurrentMIDlet());
		assertTrue(messages.toString(), messages.toString().contains("http://localhost/more-games"));

		// the root column lists it between About and Exit
		start("Sprite-URL-1: http://localhost/more-games");
		Displayable menu = toMenu();
		pressAll(RIGHT, DOWN, DOWN, DOWN, DOWN);
		// From About, the More Games slot is index 4 and selecting it shows mode 3.
		assertEquals(4, get(menu, "rootSelection"));
		press(SELECT);
		assertEquals(3, get(menu, "mode"));

		// without the link the splash offers nothing, and down from About goes to Exit
		pet = start();
		assertFalse((Boolean) get(pet, "extraContentEnabled"));
		waitFor("SoundPromptCanvas", 5000);
		press(CANCEL);
		waitFor("IntroScreen", 2000);
		press(FIRE);
		Displayable splash = waitFor("SplashScreen", 2000);
		press(SELECT);
		assertSame(splash, current());
		assertSame(pet, MIDletBridge.getCurrentMIDlet());
		press(CANCEL);
		menu = waitFor("MenuCanvas", 2000);
		pressAll(RIGHT, DOWN, DOWN, DOWN, DOWN);
		// Without the link the same four DOWNs reach index 5, so the hidden slot is skipped and
		// not removed.
		assertEquals(5, get(menu, "rootSelection"));
	}

	@Test
	public void exitAsksThenEndsWithProfileSaved() throws Exception {
		MIDlet pet = startAtMenuWithIdol();
		Displayable menu = current();
		call(state(pet), "addMoney", 70);
		for (int i = 0; i < 5; i++) {
			press(DOWN);
		}
		press(SELECT);
		assertEquals(1, get(menu, "mode"));
		assertSame(pet, MIDletBridge.getCurrentMIDlet());
		press(SELECT);
		Thread.sleep(300);
		assertNotSame(pet, MIDletBridge.getCurrentMIDlet());
		pet = restart();
		// The money added before Exit is still there after the restart, so Exit saved the profile.
		assertEquals(70, call(state(pet), "getMoney"));
	}
}
