/*
 * Drives the Wardrobe by simulated key presses and reads its state by reflection: a changed outfit
 * costs money and shifts the idol's stats, the same outfit again charges nothing, and the hat
 * survives a restart; the second test checks that the tops row skips top 4 until item 9 is bought.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;

/**
 * J6 the Wardrobe, and J18's outfit kept across a restart.
 */
public class WardrobeTest extends GameHarness {

	@Test
	public void changedOutfitIsJudgedPaidAndKept() throws Exception {
		MIDlet pet = startAtMenuWithIdol();
		press(SELECT);
		Displayable wardrobe = waitFor("WardrobeScreen", 2000);
		// Recorded before changing anything, so the restart check can expect exactly one step
		// further.
		int hat = ((int[]) get(wardrobe, "wornItems"))[0];
		// Continue, next hat, OK
		pressAll(SELECT, RIGHT, SELECT);
		assertEquals(2, get(wardrobe, "phase"));
		assertFalse((Boolean) get(wardrobe, "nothingNew"));
		assertEquals(25, call(state(pet), "getMoney"));
		assertEquals(60, stat(pet, "getHappiness"));
		assertEquals(60, stat(pet, "getEgo"));
		assertEquals(45, stat(pet, "getRhythm"));
		press(SELECT);
		waitFor("MenuCanvas", 2000);

		// the same outfit again: Nothing New, nothing paid
		press(SELECT);
		waitFor("WardrobeScreen", 2000);
		pressAll(SELECT, SELECT);
		// The reference from the first visit is reused, so this relies on the same screen object
		// being shown again.
		assertTrue((Boolean) get(wardrobe, "nothingNew"));
		assertEquals(25, call(state(pet), "getMoney"));
		assertEquals(60, stat(pet, "getHappiness"));

		restart();
		// Read from the new MIDlet after restart, so the hat index must have been stored.
		assertEquals(hat + 1, ((int[]) get(get(org.microemu.MIDletBridge.getCurrentMIDlet(), "wardrobe"), "wornItems"))[0]);
	}

	@Test
	public void rockStarJacketOnlyOnceHeld() throws Exception {
		MIDlet pet = startAtMenuWithIdol();
		press(SELECT);
		Displayable wardrobe = waitFor("WardrobeScreen", 2000);
		int[] worn = (int[]) get(wardrobe, "wornItems");
		// the tops row, from top 3 onwards
		pressAll(SELECT, DOWN, DOWN);
		// Written straight into the array to start from top 3 without stepping through earlier
		// tops.
		worn[2] = 3;
		press(RIGHT);
		assertEquals(5, worn[2]);
		// Money comes first so the 250 purchase can be paid.
		call(state(pet), "addMoney", 250);
		call(state(pet), "buyItem", 9, 250);
		press(LEFT);
		assertEquals(4, worn[2]);
	}
}
