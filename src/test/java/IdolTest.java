import static org.junit.Assert.*;

import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;

/**
 * J2 returning player's title, J3 creating the idol, J4 the idol screen, J18 the profile kept.
 */
public class IdolTest extends GameHarness {

	/**
	 * The most black box tops in one row of the screen: 13 px, or 15 px where the selected box's
	 * second outline meets them.
	 */
	private static int nameBoxes() throws Exception {
		int[] pixels = snapshot();
		int width = current().getWidth();
		int most = 0;
		for (int row = 0; row < pixels.length / width; row++) {
			int boxes = 0;
			int run = 0;
			for (int x = 0; x <= width; x++) {
				if (x < width && (pixels[row * width + x] & 0xFFFFFF) == 0) {
					run++;
				} else {
					boxes += (run == 13 || run == 15) ? 1 : 0;
					run = 0;
				}
			}
			most = Math.max(most, boxes);
		}
		return most;
	}

	@Test
	public void createIdolWithTypedNameAndGender() throws Exception {
		MIDlet pet = start();
		toMenu();
		press(CANCEL);
		Displayable entry = waitForNameEntry();
		// an all-space name shows the error box and stays
		press(DOWN);
		assertEquals("a box for each of the name's 8 characters", 8, nameBoxes());
		for (int slot = 0; slot < 8; slot++) {
			pressAll(CANCEL, RIGHT);
		}
		press(SELECT);
		assertTrue((Boolean) get(entry, "showError"));
		assertSame(entry, current());
		press(CANCEL);
		assertFalse((Boolean) get(entry, "showError"));
		// "Bo" by multi-tap: five presses of 2, then three of 6
		pressAll(digit(2), digit(2), digit(2), digit(2), digit(2), RIGHT, digit(6), digit(6), digit(6));
		pressAll(UP, RIGHT, SELECT);
		Displayable wardrobe = waitFor("WardrobeScreen", 2000);
		assertTrue((Boolean) get(wardrobe, "creating"));
		assertEquals("Bo", call(state(pet), "getName"));
		assertEquals(1, call(state(pet), "getGender"));
		// creating: no way back to the menu from the intro
		press(CANCEL);
		assertSame(wardrobe, current());
		pressAll(SELECT, SELECT);
		waitFor("NameEntryScreen", 2000);
		assertFalse((Boolean) get(wardrobe, "creating"));
		assertEquals(1, call(state(pet), "getState"));
	}

	@Test
	public void idolScreenShowsMoodAndOpensMenu() throws Exception {
		MIDlet pet = start();
		Displayable idol = createIdol();
		await("happy", 1, () -> get(idol, "state"));
		// an angry idol: the mood shown follows
		int[] stats = (int[]) get(state(pet), "stats");
		stats[1] = 80;
		await("angry", 2, () -> get(idol, "state"));
		press(CANCEL);
		Displayable menu = waitFor("MenuCanvas", 2000);
		assertEquals(0, get(menu, "mode"));
	}

	@Test
	public void returningPlayerSeesIdolAndKeepsProfile() throws Exception {
		MIDlet pet = start();
		createIdol();
		call(state(pet), "addMoney", 40);
		call(state(pet), "buyItem", 1, 20);
		press(CANCEL);
		waitFor("MenuCanvas", 2000);

		pet = restart();
		waitFor("SoundPromptCanvas", 5000);
		press(SELECT);
		waitFor("IntroScreen", 2000);
		press(FIRE);
		Displayable title = waitFor("SplashScreen2", 2000);
		assertNotNull(get(get(title, "petSprite"), "bodyImage"));
		assertEquals("Rocker", call(state(pet), "getName"));
		assertEquals(20, call(state(pet), "getMoney"));
		assertEquals(1, call(state(pet), "getItemCount", 1));
		press(SELECT);
		Displayable idol = waitFor("NameEntryScreen", 2000);
		assertFalse((Boolean) get(idol, "editing"));
	}
}
