/*
 * Shows one shop item at a time in a centred dialog: name, a description scrolled three lines at a
 * time, price, owned count and the player's money. A confirm question and a purchase notice are
 * drawn over it. Left and right step through GameUtils.shopItems with wraparound, up and down
 * scroll the description, and select moves from browsing to confirming to purchased and back to
 * browsing. loadImages must run before render, because it loads the images and sets selectedItem,
 * which render reads. render writes lineCount and the down key reads it, so scrolling is limited
 * by the last painted description.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shop screen for browsing and buying items.
 */
public class ShopScreen2 extends AnimationCanvas {
	private MobilePet midlet = null;
	private GameState gameState = null;

	/**
	 * Number of description lines shown per page; render and the down key both use it.
	 */
	private int visibleLines = 3;
	private int scrollOffset = 0;
	/**
	 * Line count of the last painted description; render sets it and loadImages zeroes it.
	 */
	private int lineCount = 0;

	private Image titleImage;
	private Image moneyImage;
	private Image arrowsImage;
	private Image soldOutImage;

	private int selectedIndex = 0;
	private ShopItem selectedItem = null;
	/**
	 * While browsing, both flags are false. Confirm sets confirming; buyItem then sets purchasing
	 * and leaves confirming true, and select clears both.
	 */
	private boolean confirming = false;
	private boolean purchasing = false;

	/**
 * Creates the shop screen.
 */
public ShopScreen2(MobilePet midlet, GameState gameState) {
		setFullScreenMode(true);
		this.midlet = midlet;
		this.gameState = gameState;
	}

	/**
 * Loads images and selects the first item.
 */
public void loadImages() {
		titleImage = GameUtils.loadImage("/shop/title.png");
		moneyImage = GameUtils.loadImage("/money.png");
		arrowsImage = GameUtils.loadImage("/arrows.png");
		soldOutImage = GameUtils.loadImage("/shop/soldout.png");
		selectedIndex = 0;
		// Selection, scroll and line count start from the first item each time the images are
		// loaded.
		selectedItem = (ShopItem) GameUtils.shopItems.elementAt(selectedIndex);
		scrollOffset = 0;
		lineCount = 0;
	}

	/**
 * Releases images.
 */
public void releaseImages() {
		titleImage = null;
		moneyImage = null;
		arrowsImage = null;
		soldOutImage = null;
		System.gc();
	}

	/**
 * Updates shop state.
 */
public void update(int animationFrame) {
	}

	/**
 * Draws the shop item details and purchase UI.
 */
public void render(Graphics g, int w, int h) {
		// Uses the canvas's own size rather than the w and h passed in.
		setFullScreenMode(true);
		w = getWidth();
		h = getHeight();
		int headerSize = GameUtils.headerHeight;
		int topColor = 0x979083;
		int botColor = 0xBBB19F;
		GameUtils.drawGradient(topColor, botColor, g, 0, 0, w, headerSize);
		topColor = 0x737373;
		botColor = 0xCCCCCC;
		GameUtils.drawGradient(topColor, botColor, g, 0, headerSize, w, h - headerSize);
		if (GameUtils.defaultBackground != null)
		g.drawImage(GameUtils.defaultBackground, w - GameUtils.defaultBackground.getWidth(), headerSize + 11,
			Graphics.BOTTOM | Graphics.LEFT);
		int left = (getWidth() - GameUtils.dialogWidth) >> 1;
		int top = (getHeight() - GameUtils.dialogHeight) >> 1;
		GameUtils.drawFrame(g, left, top, GameUtils.dialogWidth, GameUtils.dialogHeight, Graphics.TOP | Graphics.LEFT);
		int startX = 0;
		int startY = 0;
		// The title straddles the dialog's top edge, half above it, but is never placed higher
		// than 2 px from the screen top.
		startY = top - (titleImage.getHeight() >> 1) + 5;
		if (startY < 2) startY = 2;
		g.drawImage(titleImage, (getWidth() - titleImage.getWidth()) >> 1, startY, Graphics.TOP | Graphics.LEFT);
		// The arrows sit on the dialog's bottom edge, overlapping it by 3 px.
		g.drawImage(arrowsImage, (getWidth() - arrowsImage.getWidth()) >> 1,
			top + GameUtils.dialogHeight - arrowsImage.getHeight() + 3, Graphics.TOP | Graphics.LEFT);
		startY = top + 12;
		startX = left + 8;
		String[] name = BitmapFont.split("\n", GameUtils.plainFont.wrap(selectedItem.name, GameUtils.dialogWidth - 20));
		// One blank line is left above the item name.
		startY += GameUtils.plainFont.getHeight();
		for (int i = 0; i < name.length; i++) {
			GameUtils.plainFont.drawString(g, name[i], startX, startY);
			startY += GameUtils.plainFont.getHeight();
		}
		startY += 2;
		// An item that is owned and not buyable shows the sold-out image in place of its
		// description.
		if (gameState.getItemCount(selectedIndex) > 0 && !selectedItem.buyable) {
			startY += 7;
			g.drawImage(soldOutImage, (getWidth() - soldOutImage.getWidth()) >> 1, startY, Graphics.TOP | Graphics.LEFT);
			startY += soldOutImage.getHeight() + 7;
		} else {
			String[] desc = BitmapFont.split("\n", GameUtils.plainFont.wrap(
						selectedItem.description, GameUtils.dialogWidth - 20));
			// Recomputed on every paint, so the down key's limit follows the item and wrap width
			// last drawn.
			lineCount = desc.length;
			// scroll bar when the description doesn't fit
			if (lineCount > visibleLines) {
				int lineSize = 40;
				int circleSize = 2;
				int gripOffset = 0;
				int posX = 0;
				int posY = 0;
				posX = (startX + GameUtils.dialogWidth) - 18;
				posY = startY - 5;
				// The thumb is (2<<2)+2 = 10 px tall, leaving 40-10-4 = 26 px of travel. Scaling
				// by 100 keeps integer precision. With 5 lines and 3 per page: 2600/2 = 1300, so
				// offset 1 gives 13 and offset 2 gives 26. The divisor is positive because this
				// branch needs lineCount > visibleLines.
				gripOffset = scrollOffset * (((lineSize - ((circleSize << 2) + 2) - 4) * 100) / (
							lineCount -
							visibleLines)) / 100;
				g.setColor(0xCBF2F9);
				g.drawLine(posX + 1, posY, posX + 1, posY + lineSize);
				g.setColor(0x576E72);
				g.drawLine(posX, posY, posX, posY + lineSize);
				g.setColor(0x91B6BD);
				g.fillRect(posX - 3, posY + gripOffset + 2, 7, (circleSize << 2) + 2);
				g.setColor(0xCBF2F9);
				g.drawRect(posX - 3, posY + gripOffset + 2, 7, (circleSize << 2) + 2);
				g.setColor(0x576E72);
				g.drawLine((posX - 3) + 7, (posY + gripOffset) + 3, (posX - 3) + 7, (posY + gripOffset) + 12);
				g.drawLine(posX - 3 + 1, (posY + gripOffset) + 12, (posX - 3) + 7, (posY + gripOffset) + 12);
			}
			// Draws up to three lines starting at scrollOffset.
			for (int i = 0; i < visibleLines; i++) {
				// Skips rows past the last line when fewer than visibleLines remain.
				if (scrollOffset + i <= (desc.length - 1)) {
					GameUtils.plainFont.drawString(g, desc[scrollOffset + i], startX, startY);
					startY += GameUtils.plainFont.getHeight();
				}
			}
		}
		startY += 6;
		GameUtils.plainFont.drawString(g, GameStrings.labelCost + " ", startX, startY);
		g.drawImage(moneyImage, startX + GameUtils.plainFont.stringWidth(GameStrings.labelCost + " "), startY - 2,
			Graphics.TOP | Graphics.LEFT);
		// A price of 0 is shown as the word Free instead of a number.
		if (selectedItem.price == 0) {
			GameUtils.plainFont.drawString(g, "Free  ",
				startX + GameUtils.plainFont.stringWidth(GameStrings.labelCost + " ") +
				moneyImage.getWidth() + 3, startY);
		} else {
			GameUtils.plainFont.drawString(g, "" + selectedItem.price + "  ",
				startX + GameUtils.plainFont.stringWidth(GameStrings.labelCost + " ") +
				moneyImage.getWidth() + 3, startY);
		}
		startY += (GameUtils.plainFont.getHeight() + 1);
		GameUtils.plainFont.drawString(g, GameStrings.fillPlaceholder(GameStrings.labelOwned, Integer.toString(gameState.getItemCount(selectedIndex))), startX, startY);
		startY += (GameUtils.plainFont.getHeight() + 1);
		GameUtils.plainFont.drawString(g, GameStrings.labelYouHave + " ", startX, startY);
		g.drawImage(moneyImage, startX + GameUtils.plainFont.stringWidth(GameStrings.labelYouHave + " "), startY - 2,
			Graphics.TOP | Graphics.LEFT);
		GameUtils.plainFont.drawString(g, "" + gameState.getMoney(),
			startX + GameUtils.plainFont.stringWidth(GameStrings.labelYouHave + " ") +
			moneyImage.getWidth() + 3, startY);
		if (!confirming && !purchasing) {
			GameUtils.drawRightLabel(g, this, GameStrings.commandBack);
			// The Buy label appears when money covers the price and the item is buyable or not yet
			// owned, the same test keyPressed uses. For example, price 50 with 40 money shows no
			// label.
			if (gameState.getMoney() >= selectedItem.price &&
				(selectedItem.buyable ||
					(gameState.getItemCount(selectedIndex) == 0 && !selectedItem.buyable)))
			GameUtils.drawLeftLabel(g, this, GameStrings.commandBuy);
		} else {
			// The overlay frame is the same size and position as the main dialog, so it covers the
			// item details.
			GameUtils.drawFrame(g, (getWidth() - GameUtils.dialogWidth) >> 1, (getHeight() - GameUtils.dialogHeight) >> 1,
				GameUtils.dialogWidth, GameUtils.dialogHeight, Graphics.TOP | Graphics.LEFT);
			String text = "";
			if (purchasing) {
				// Names ending in s, in any case, use the plural added message.
				if (selectedItem.name.toLowerCase().endsWith("s")) {
					text = GameStrings.fillPlaceholder(GameStrings.msgItemsAdded, selectedItem.name);
				} else {
					text = GameStrings.fillPlaceholder(GameStrings.msgItemAdded, selectedItem.name);
				}
				GameUtils.drawLeftLabel(g, this, GameStrings.commandOk);
			} else if (confirming) {
				text = GameStrings.fillTwoPlaceholders(GameStrings.msgConfirmBuy, selectedItem.name, Integer.toString(selectedItem.price));
				GameUtils.drawRightLabel(g, this, GameStrings.commandNo);
				GameUtils.drawLeftLabel(g, this, GameStrings.commandYes);
			}
			String[] lines = BitmapFont.split("\n", GameUtils.plainFont.wrap(text, GameUtils.dialogWidth - 10));
			// Centres the message block vertically, allowing font height plus 3 px per line.
			int lineY = (getHeight() -
					(lines.length * (GameUtils.plainFont.getHeight() + 3))) >>
					1;
			for (int i = 0; i < lines.length; i++) {
				GameUtils.plainFont.drawString(g, lines[i], (getWidth() -
						GameUtils.plainFont.stringWidth(lines[i])) >> 1, lineY);
				lineY += (GameUtils.plainFont.getHeight() + 3);
			}
		}
	}

	/**
 * Purchases the selected item.
 */
private void buyItem() {
		// After this call purchasing and confirming are both true, so the next select dismisses
		// the notice and returns to browsing.
		GameUtils.playSfx("cashreg");
		purchasing = true;
		gameState.buyItem(selectedIndex, selectedItem.price);
	}

	/**
 * Handles key input for shop navigation and confirmation.
 */
public void keyPressed(int key) {
		if (GameUtils.isCancelKey(key)) {
			// During the purchase notice, cancel only repaints; during a confirm, it drops back to
			// browsing.
			if (confirming) {
				if (!purchasing) {
					GameUtils.playLowSound();
					confirming = false;
					purchasing = false;
				}
			} else {
				GameUtils.playLowSound();
				midlet.showScreen(0);
			}
			repaint();
			// Returning here keeps the cancel key from also being handled as a game action below.
			return;
		} else if (GameUtils.isSelectKey(key)) {
			// Select dismisses the notice, completes a pending purchase, or opens the confirm when
			// the item can be bought.
			if (purchasing) {
				GameUtils.playSelectSound();
				purchasing = false;
				confirming = false;
			} else if (confirming) {
				buyItem();
			} else if (gameState.getMoney() >= selectedItem.price &&
				(selectedItem.buyable ||
					(gameState.getItemCount(selectedIndex) == 0 && !selectedItem.buyable))) {
				GameUtils.playSelectSound();
				confirming = true;
			}
			repaint();
			return;
		}
		int action = getGameAction(key);
		// Key 5 and FIRE repeat the select-key handling above.
		if (key == KEY_NUM5 || action == FIRE) {
			if (purchasing) {
				GameUtils.playSelectSound();
				purchasing = false;
				confirming = false;
			} else if (confirming) {
				buyItem();
			} else if (gameState.getMoney() >= selectedItem.price &&
				(selectedItem.buyable ||
					(gameState.getItemCount(selectedIndex) == 0 && !selectedItem.buyable))) {
				GameUtils.playSelectSound();
				confirming = true;
			}
		} else if (key == KEY_NUM4 || action == LEFT) {
			if (!confirming && !purchasing) {
				// Wraps to the last item: with 4 items, left from index 0 goes to 3.
				if (selectedIndex == 0)
					selectedIndex = GameUtils.shopItems.size() - 1;
				else
					selectedIndex--;
				// Each new item starts with its description at the top.
				scrollOffset = 0;
				selectedItem = (ShopItem) GameUtils.shopItems.elementAt(selectedIndex);
			}
		} else if (key == KEY_NUM8 || action == DOWN) {
			// Scrolls while lines remain below the page: 5 lines allow offsets up to 2. Up and
			// down work in every state.
			if (scrollOffset + visibleLines < lineCount)
				scrollOffset++;
		} else if (key == KEY_NUM6 || action == RIGHT) {
			if (!confirming && !purchasing) {
				// Wraps from the last item back to index 0.
				if (selectedIndex == GameUtils.shopItems.size() - 1)
					selectedIndex = 0;
				else
					selectedIndex++;
				scrollOffset = 0;
				selectedItem = (ShopItem) GameUtils.shopItems.elementAt(selectedIndex);
			}
		} else if (key == KEY_NUM2 || action == UP) {
			if (scrollOffset > 0) scrollOffset--;
		}
		// Any key that reaches this point repaints, even if nothing changed.
		repaint();
	}
}
