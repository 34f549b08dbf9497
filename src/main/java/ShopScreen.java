/*
 * Shows the pet's item inventory one item at a time in a dialog: name, scrollable description and
 * quantity. LEFT and RIGHT cycle items, and UP and DOWN scroll the description. Using an item is a
 * three-step flow driven by the select key: a yes/no prompt (showingDetail), then a result panel
 * (showingConfirm) listing which stats the item raises or lowers, then back to the item.
 * paintContents refreshes selectedItem and lineCount, and keyPressed relies on those values from
 * the last paint. loadImages must run before the first paint, since the title, arrow and stat
 * images are drawn without null checks.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ShopScreen extends Canvas {
   //vars
   private MobilePet pet = null;
   private GameState game = null;
   private int itemWidth = 52;
   private int itemHeight = 52;
   /**
    * Number of description lines shown at once. A description with more lines brings up the scroll
    * bar.
    */
   private int visibleLines = 5;
   /**
    * First description line shown. It is reset on every item change.
    */
   private int scrollOffset = 0;
   /**
    * Wrapped description line count from the last paint, used to limit DOWN scrolling.
    */
   private int lineCount = 0;
   //images
   private Image moneyImage, titleImage;
   private Image arrowsImage;
   private Image starsImage;
   public Image greenUpImage;
   public Image redUpImage;
   public Image greenDownImage;
   public Image redDownImage;
   private Vector itemImages = null;
   //renderer
   private int selectedIndex = 0;
   /**
    * paintContents sets this to the item on screen, or to null when the inventory is empty.
    * keyPressed tests it before opening the prompt.
    */
   private ShopItem selectedItem = null;
   private boolean listActive = false;
   private boolean showingDetail = false;
   private boolean showingConfirm = false;
   /**
    * Snapshot of the item just used, read by the result panel.
    */
   private ShopItem usedItem = null;
   
   public ShopScreen(MobilePet pet, GameState gameState, int itemWidth, int itemHeight) {
      // Turn on fullscreen mode.
      super();
      setFullScreenMode(true);
      this.pet = pet;
      game = gameState;
   }
   
   public void loadImages() {
      titleImage = GameUtils.loadImage("/suitcase_title.png");
      moneyImage = GameUtils.loadImage("/money.png");
      arrowsImage = GameUtils.loadImage("/arrows.png");
      starsImage = GameUtils.loadImage("/stars.png");
      greenUpImage = GameUtils.loadImage("/games/green_up.png");
      greenDownImage = GameUtils.loadImage("/games/green_down.png");
      redUpImage = GameUtils.loadImage("/games/red_up.png");
      redDownImage = GameUtils.loadImage("/games/red_down.png");
      itemImages = new Vector();
      // Loads one image per entry in GameUtils.shopItems, named by its position in that list.
      for (int i = 0; i < GameUtils.shopItems.size(); i++)
         itemImages.addElement(GameUtils.loadImage("/shop/item" + i + ".png"));
   }
   
   public void unloadImages() {
      moneyImage = null;
      titleImage = null;
      itemImages = null;
      arrowsImage = null;
      showingDetail = false;
      starsImage = null;
      greenDownImage = null;
      redDownImage = null;
      greenUpImage = null;
      redUpImage = null;
      usedItem = null;
      selectedItem = null;
      System.gc();
   }
   
   public void paint(Graphics g) {
      int w = getWidth();
      int h = getHeight();
      int headerHeight = GameUtils.headerHeight;
      GameUtils.drawGradient(0x979083, 0xbbb19f, g, 0, 0, w, headerHeight);
      GameUtils.drawGradient(0x737373, 0xcccccc, g, 0, headerHeight, w, h - headerHeight);
      if(GameUtils.defaultBackground != null)
         g.drawImage(GameUtils.defaultBackground, w - GameUtils.defaultBackground.getWidth(), (headerHeight + 11), Graphics.BOTTOM | Graphics.LEFT);
      // The background is drawn first, and the dialog is then drawn over it.
      paintContents(g);
   }
   
   public void paintContents(Graphics g) {
      int x = (getWidth() - GameUtils.dialogWidth) >> 1;
      int y = (getHeight() - GameUtils.dialogHeight) >> 1;
      //draw the frame
      GameUtils.drawFrame(g, x, y, GameUtils.dialogWidth, GameUtils.dialogHeight, Graphics.TOP | Graphics.LEFT);
      // The title is centred on the frame's top edge, shifted 3 px lower and clamped to y >= 2.
      int titleY = (y - (titleImage.getHeight() >> 1)) + 3;
      titleY = (titleY < 2) ? 2 : titleY;
      g.drawImage(titleImage, (getWidth() - titleImage.getWidth()) >> 1, titleY, Graphics.TOP | Graphics.LEFT);
      //draw arrows
      if(game.itemCount() > 1)
         g.drawImage(arrowsImage, (getWidth() - arrowsImage.getWidth()) >> 1, (y + GameUtils.dialogHeight) - arrowsImage.getHeight() + 8, Graphics.TOP | Graphics.LEFT);
      //draw inside
      y += 6;
      // Text starts 8 px inside the frame and 6 px below its top.
      x += 8;
      if(game.itemCount() > 0) {
         // selectedIndex must be below itemCount() here; LEFT/RIGHT wrap and useSelected() reset
         // keep it in range.
         int quantity = game.quantityOf(selectedIndex);
         ShopItem item = game.itemAt(selectedIndex);
         // Stored during paint so that key handling acts on the item currently shown.
         selectedItem = item;
         //draw the text
         String[] lines = BitmapFont.split("\n", GameUtils.plainFont.wrap(item.name, GameUtils.dialogWidth - 20));
         int yPos = y + (GameUtils.plainFont.getHeight() >> 1);
         for (int i = 0; i < lines.length; i++) {
            GameUtils.plainFont.drawString(g, lines[i], x, yPos);
            yPos += GameUtils.plainFont.getHeight();
         }
         yPos += 3;
         String[] lines2 = BitmapFont.split("\n", GameUtils.plainFont.wrap(item.description, GameUtils.dialogWidth - 20));
         lineCount = lines2.length;
         // The scroll bar is a 40 px two-tone track 10 px in from the frame's right edge, with a
         // 10 px grip.
         if (lineCount > visibleLines) {
            int scrollBarX = (x + GameUtils.dialogWidth - 10) - 8;
            int scrollBarY = yPos - 5;
            int scrollBarHeight = 40;
            int scrollGripHeight = 10;
            g.setColor(0xcbf2f9);
            g.drawLine(scrollBarX + 1, scrollBarY, scrollBarX + 1, scrollBarY + scrollBarHeight);
            g.setColor(0x576e72);
            g.drawLine(scrollBarX, scrollBarY, scrollBarX, scrollBarY + scrollBarHeight);
            //draw the grip
            int gripOffset = 2 + ((scrollOffset * ((((scrollBarHeight - scrollGripHeight) - 4) * 100) / (lineCount - visibleLines))) / 100);
            g.setColor(0x91b6bd);
            g.fillRect((scrollBarX - 3), scrollBarY + gripOffset, 7, scrollGripHeight);
            g.setColor(0xcbf2f9);
            g.drawRect((scrollBarX - 3), scrollBarY + gripOffset, 7, scrollGripHeight);
            g.setColor(0x576e72);
            g.drawLine((scrollBarX - 3) + 7, scrollBarY + gripOffset + 1, (scrollBarX - 3) + 7, (scrollBarY + gripOffset) + scrollGripHeight);
            g.drawLine((scrollBarX - 3) + 1, (scrollBarY + gripOffset) + scrollGripHeight, (scrollBarX - 3) + 7, (scrollBarY + gripOffset) + scrollGripHeight);
         }
         // Draws at most visibleLines description lines starting at scrollOffset, stopping after
         // the last line.
         for (int i = 0; i < visibleLines; i++) {
            if (scrollOffset + i <= lines2.length-1) {
               GameUtils.plainFont.drawString(g, lines2[scrollOffset + i], x, yPos);
               yPos += GameUtils.plainFont.getHeight();
            }
         }
         //draw quantity
         if(!showingDetail && selectedItem.buyable) {
            yPos += (GameUtils.plainFont.getHeight() >> 1);
            GameUtils.plainFont.drawString(g, GameStrings.labelQuantity + " " + game.formatQuantity(quantity), x, yPos);
            GameUtils.drawLeftLabel(g, this, GameStrings.commandUse);
         }
      }
      else {
         selectedItem = null;
         String[] lines = BitmapFont.split("\n", GameUtils.plainFont.wrap(GameStrings.msgNoItems, GameUtils.dialogWidth - 20));
         // The empty-inventory message is centred both ways on the screen.
         y = (getHeight() - (lines.length * GameUtils.plainFont.getHeight())) >> 1;
         for(int i = 0; i < lines.length; i++) {
            GameUtils.plainFont.drawString(g, lines[i], (getWidth() - GameUtils.plainFont.stringWidth(lines[i])) >> 1, y);
            y += GameUtils.plainFont.getHeight();
         }
      }
      if(showingDetail) {
         x = (getWidth() - GameUtils.boxWidth) >> 1;
         y = (getHeight() - GameUtils.boxHeight) >> 1;
         GameUtils.drawFrame(g, x, y, GameUtils.boxWidth, GameUtils.boxHeight, Graphics.TOP | Graphics.LEFT);
         String text = "";
         // Confirm state: the item has been used, and the result is shown from usedItem, not
         // selectedItem.
         if(showingConfirm) {
            // Names ending in s, in any case, use the plural message; for example, Cookies takes
            // msgItemsUsed.
            if (usedItem.name.toLowerCase().endsWith("s"))
               text = GameStrings.fillPlaceholder(GameStrings.msgItemsUsed, usedItem.name);
            else
               text = GameStrings.fillPlaceholder(GameStrings.msgItemUsed, usedItem.name);
            String[] lines = BitmapFont.split("\n", GameUtils.plainFont.wrap(text, 100));
            y += 15;
            for(int i = 0; i < lines.length; i++) {
               GameUtils.plainFont.drawString(g, lines[i], (getWidth() - GameUtils.plainFont.stringWidth(lines[i])) / 2, y);
               y += GameUtils.plainFont.getHeight() + 3;
            }
            //draw numbers
            y += 10;
            // Labels start 10 px and arrows 70 px from the box's left edge. Each non-zero effect
            // adds a row in the order Ego, Happiness, Stardom, Rhythm, with a red down arrow for
            // negative values and a green up arrow for positive ones.
            int POSITION_X = 70;
            int LABEL_X = 10;
            if (usedItem.effectOne != 0) {
               GameUtils.plainFont.drawString(g, GameStrings.statEgo, x + LABEL_X, y);
               g.drawImage(usedItem.effectOne < 0? redDownImage: greenUpImage, x + POSITION_X, y, Graphics.TOP | Graphics.LEFT);
               y += GameUtils.plainFont.getHeight() + 7;
            }
            if (usedItem.effectFour != 0) {
               GameUtils.plainFont.drawString(g, GameStrings.statHappiness, x + LABEL_X, y);
               g.drawImage(usedItem.effectFour < 0? redDownImage: greenUpImage, x + POSITION_X, y, Graphics.TOP | Graphics.LEFT);
               y += GameUtils.plainFont.getHeight() + 7;
            }
            if (usedItem.effectTwo != 0) {
               GameUtils.plainFont.drawString(g, GameStrings.statStardom, x + LABEL_X, y);
               g.drawImage(usedItem.effectTwo < 0? redDownImage: greenUpImage, x + POSITION_X, y, Graphics.TOP | Graphics.LEFT);
               y += GameUtils.plainFont.getHeight() + 7;
            }
            if (usedItem.effectThree != 0) {
               GameUtils.plainFont.drawString(g, GameStrings.statRhythm, x + LABEL_X, y);
               g.drawImage(usedItem.effectThree < 0? redDownImage: greenUpImage, x + POSITION_X, y, Graphics.TOP | Graphics.LEFT);
               y += GameUtils.plainFont.getHeight() + 7;
            }
            //draw commands
            GameUtils.drawLeftLabel(g, this, GameStrings.commandOk);
         }
         else if(showingDetail) {
            // A prompt to use the selected item, with Yes on the left soft key and No on the
            // right, centred in the box.
            text = GameStrings.fillPlaceholder(GameStrings.msgConfirmUse, selectedItem.name);
            //draw commands
            GameUtils.drawRightLabel(g, this, GameStrings.commandNo);
            GameUtils.drawLeftLabel(g, this, GameStrings.commandYes);
            String[] lines = BitmapFont.split("\n", GameUtils.plainFont.wrap(text, 100));
            y = (getHeight() - (lines.length * (GameUtils.plainFont.getHeight() + 3))) >> 1;
            for(int i = 0; i < lines.length; i++) {
               GameUtils.plainFont.drawString(g, lines[i], (getWidth() - GameUtils.plainFont.stringWidth(lines[i])) >> 1, y);
               y += GameUtils.plainFont.getHeight() + 3;
            }
         }
      }
      else
         GameUtils.drawRightLabel(g, this, GameStrings.commandBack);
   }
   
   /**
    * The copy is taken before consume, so the result panel keeps the item's name and effects
    * whatever consume changes. A return of 0 from consume sends the selection back to the first
    * item.
    */
   private void useSelected() {
      GameUtils.playSfx("chime_up");
      showingConfirm = true;
      usedItem = selectedItem.copy();
      if (game.consume(selectedIndex) == 0)
         selectedIndex = 0;
   }
   
   public void keyPressed(int keyCode) {
      // Select advances the dialog: from the item view to the prompt, from the prompt to using the
      // item, and from the result back to the item view.
      if(GameUtils.isSelectKey(keyCode)) {
         // The select sound plays only when there is at least one item.
         if (game.itemCount() > 0)
            GameUtils.playSelectSound();
         if(showingConfirm) {
            showingConfirm = false;
            showingDetail = false;
         } else if(showingDetail)
            useSelected();
         else if(selectedItem != null && selectedItem.buyable)
            showingDetail = true;
         repaint();
         serviceRepaints();
         return;
      }
      if(GameUtils.isCancelKey(keyCode)) {
         GameUtils.playLowSound();
         // Cancel from the prompt or the result closes both at once. From the item view, it leaves
         // the shop for screen 0.
         if(showingDetail)
            showingDetail = showingConfirm = false;
         else
            pet.showScreen(0);
         repaint();
         serviceRepaints();
         return;
      }
      int gameAction = getGameAction(keyCode);
      // LEFT and RIGHT wrap around the inventory and restart the description at its top, since the
      // new item's text differs.
      if(keyCode == '4' || gameAction == Canvas.LEFT) {
         selectedIndex--;
         if(selectedIndex < 0)
            selectedIndex = game.itemCount() - 1;
         scrollOffset = 0;
      }
      else if(keyCode == '6' || gameAction == Canvas.RIGHT) {
         selectedIndex++;
         if(selectedIndex >= game.itemCount())
            selectedIndex = 0;
         scrollOffset = 0;
      }
      else if(keyCode == '2' || gameAction == Canvas.UP) {
         if (scrollOffset > 0)       scrollOffset -= 1;
      }
      else if(keyCode == '8' || gameAction == Canvas.DOWN) {
         // lineCount comes from the last paint. For example, 8 lines allow scrollOffset up to 3,
         // which keeps all 5 visible lines filled.
         if (scrollOffset + visibleLines < lineCount)      scrollOffset += 1;
      }
      else if(gameAction == Canvas.FIRE || keyCode == '5') {
         if(showingConfirm) {
            showingConfirm = false;
            showingDetail = false;
         } else if(showingDetail)
            useSelected();
         else if(selectedItem != null && selectedItem.buyable)
            showingDetail = true;
      }
      repaint();
      serviceRepaints();
   }
}
