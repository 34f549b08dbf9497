import static org.junit.Assert.*;

import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;

/**
 * J10 RockZone and J11 the Suitcase.
 */
public class ShopTest extends GameHarness {

	@Test
	public void buyWithConfirmationSoldOutAndNotEnoughMoney() throws Exception {
		MIDlet pet = startAtMenuWithIdol();
		call(state(pet), "addMoney", 200);
		pressAll(DOWN, DOWN, DOWN, DOWN, SELECT);
		Displayable shop = waitFor("ShopScreen2", 2000);
		// item 0, the Dance Mat, is a single item at 150
		press(SELECT);
		assertTrue((Boolean) get(shop, "confirming"));
		press(SELECT);
		assertTrue((Boolean) get(shop, "purchasing"));
		assertEquals(50, call(state(pet), "getMoney"));
		assertEquals(1, call(state(pet), "getItemCount", 0));
		press(SELECT);
		// sold out: no Buy any more
		press(SELECT);
		assertFalse((Boolean) get(shop, "confirming"));
		assertEquals(50, call(state(pet), "getMoney"));

		// 6 and 4 change the item, 2 scrolls
		press(digit(6));
		assertEquals(1, get(shop, "selectedIndex"));
		press(digit(2));
		assertEquals(1, get(shop, "selectedIndex"));
		pressAll(digit(4), digit(6), digit(6));
		assertEquals(2, get(shop, "selectedIndex"));
		// a Review acts at once and is not kept
		pressAll(SELECT, SELECT, SELECT);
		assertEquals(20, call(state(pet), "getMoney"));
		assertEquals(20, stat(pet, "getEgo"));
		assertEquals(0, call(state(pet), "getItemCount", 2));

		// not enough money: nothing to confirm
		press(digit(4));
		assertEquals(1, get(shop, "selectedIndex"));
		pressAll(SELECT, SELECT, SELECT);
		assertEquals(0, call(state(pet), "getMoney"));
		press(SELECT);
		assertFalse((Boolean) get(shop, "confirming"));
		assertEquals(1, call(state(pet), "getItemCount", 1));
	}

	@Test
	public void suitcaseUsesItemsUntilGone() throws Exception {
		MIDlet pet = startAtMenuWithIdol();
		Object state = state(pet);
		call(state, "addMoney", 300);
		call(state, "buyItem", 0, 150);
		call(state, "buyItem", 1, 20);
		call(state, "buyItem", 1, 20);
		pressAll(RIGHT, SELECT);
		Displayable suitcase = waitFor("ShopScreen", 2000);
		assertEquals(2, call(state, "itemCount"));
		// the Dance Mat cannot be used
		press(SELECT);
		assertFalse((Boolean) get(suitcase, "showingDetail"));
		// the Energy Drink: Use, Yes, OK
		pressAll(RIGHT, SELECT);
		assertTrue((Boolean) get(suitcase, "showingDetail"));
		pressAll(SELECT, SELECT);
		assertEquals(60, stat(pet, "getHappiness"));
		assertEquals(1, call(state, "quantityOf", 1));
		pressAll(SELECT, SELECT, SELECT);
		assertEquals(70, stat(pet, "getHappiness"));
		assertEquals(1, call(state, "itemCount"));
		assertEquals(0, get(suitcase, "selectedIndex"));
	}
}
