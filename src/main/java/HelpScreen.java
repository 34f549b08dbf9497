/*
 * Shows a help menu of titles and, for the chosen title, a scrolling page of wrapped help text
 * inside a centred dialog frame. keyPressed changes selectedIndex, inDetail and scrollOffset and
 * repaints at once. render reads them and, on a help page, sets canScrollDown, which the next DOWN
 * key checks. While pet.unlocked is false, the title at index 7 is hidden, and UP and DOWN cycle
 * only through indices 0 to 6. loadImages must run before render, which draws the title and arrow
 * images without null checks.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class HelpScreen extends AnimationCanvas {
   private MobilePet pet = null;
   private GameState game = null;
   private Image titleImage = null;
   private Image arrowsImage = null;
   /**
    * True while a help page is shown instead of the title list.
    */
   private boolean inDetail = false;
   /**
    * Index of the first wrapped line drawn on a help page. showDetail resets it to 0.
    */
   private int scrollOffset = 0;
   /**
    * Recomputed on every render of a help page. It is true only when lines were left undrawn below
    * the frame.
    */
   private boolean canScrollDown = false;
   //selection
   private int selectedIndex = 0;
   
   public HelpScreen(MobilePet pet, GameState gameState) {
      super();
      setFullScreenMode(true);
      this.pet = pet;
      game = gameState;
   }
   
   public void loadImages() {
      titleImage = GameUtils.loadImage("/help_title.png");
      arrowsImage = GameUtils.loadImage("/arrows_vert.png");
   }
   
   public void unloadImages() {
      titleImage = null;
      arrowsImage = null;
      System.gc();
   }
   
   public void update(int animationFrame) {}
   
   //render
   public void render(Graphics g, int width, int height) {
      setFullScreenMode(true);
      int w = getWidth();
      int h = getHeight();
      int headerHeight = GameUtils.headerHeight;
      GameUtils.drawGradient(0x979083, 0xbbb19f, g, 0, 0, w, headerHeight);
      GameUtils.drawGradient(0x737373, 0xcccccc, g, 0, headerHeight, w, h - headerHeight);
      if(GameUtils.defaultBackground != null)
         g.drawImage(GameUtils.defaultBackground, w - GameUtils.defaultBackground.getWidth(), (headerHeight + 11), Graphics.BOTTOM | Graphics.LEFT);
      //draw the frame
      int x = (getWidth() - GameUtils.dialogWidth) >> 1;
      int y = (getHeight() - GameUtils.dialogHeight) >> 1;
      GameUtils.drawFrame(g, x, y, GameUtils.dialogWidth, GameUtils.dialogHeight, Graphics.TOP | Graphics.LEFT);
      // The title straddles the frame's top edge: centred on it, shifted 4 px down, and never
      // starting above y = 2.
      int titleY = (y - (titleImage.getHeight() >> 1)) + 4;
      titleY = (titleY < 2) ? 2 : titleY;
      g.drawImage(titleImage, (getWidth() - titleImage.getWidth()) >> 1, titleY, Graphics.TOP | Graphics.LEFT);
      //see if we are showing details or anything else
      if(inDetail) {
         int textY = y + (titleImage.getHeight() >> 1) + 12;
         //draw text
         String[] lines = BitmapFont.split("\n", GameUtils.plainFont.wrap(GameStrings.helpTexts[selectedIndex], GameUtils.dialogWidth - 20));
         canScrollDown = false;
         for(int i = 0; i < lines.length; i++) {
            // Lines before scrollOffset are skipped, so each DOWN press moves the page up by
            // exactly one line.
            if(i >= scrollOffset) {
               GameUtils.plainFont.drawString(g, lines[i], x + 10, textY);
               textY += GameUtils.plainFont.getHeight();
               // Once the next line would reach the bottom two line heights of the frame and lines
               // remain, drawing stops and scrolling down is allowed.
               if(i < lines.length - 1 && textY > y + GameUtils.dialogHeight - (GameUtils.plainFont.getHeight() << 1)) {
                  // Example: with y 20, dialogHeight 120 and a 10 px font, drawing stops once
                  // textY passes 100 while lines remain.
                  canScrollDown = true;
                  break;
               }
            }
         }
         //draw the scroll arrows
         if(scrollOffset > 0 || canScrollDown) {
            // The arrows sit at the frame's right edge, vertically centred, whenever the page can
            // scroll either way.
            g.drawImage(arrowsImage, x + GameUtils.dialogWidth - arrowsImage.getWidth() + 3, y + (GameUtils.dialogHeight >> 1) - (arrowsImage.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
         }
         //draw commands
         GameUtils.drawRightLabel(g, this, GameStrings.commandBack);
      }
      
      else {
         //calculate first one
         if(pet.unlocked)
            y = (getHeight() - (GameStrings.helpTitles.length * 11)) >> 1;
         else
            y = (getHeight() - ((GameStrings.helpTitles.length - 1) * 11)) >> 1;
         // The list is centred vertically at 11 px per row, counting one row fewer when index 7 is
         // hidden. For example, 8 titles on a 160 px screen start at y = 36.
         for(int i = 0; i < GameStrings.helpTitles.length; i++) {
            if(pet.unlocked || i != 7) {
               if(selectedIndex == i) {
                  // The selected title is drawn twice, the second copy 1 px left and up, which
                  // thickens it.
                  GameUtils.outlineFont.drawString(g, GameStrings.helpTitles[i], (getWidth() - GameUtils.outlineFont.stringWidth(GameStrings.helpTitles[i])) >> 1, y - 2);
                  GameUtils.outlineFont.drawString(g, GameStrings.helpTitles[i], -1 + ((getWidth() - GameUtils.outlineFont.stringWidth(GameStrings.helpTitles[i])) >> 1), y - 2 - 1);
                  y += 11;
               }
               else {
                  GameUtils.disabledFont.drawString(g, GameStrings.helpTitles[i], (getWidth() - GameUtils.disabledFont.stringWidth(GameStrings.helpTitles[i])) >> 1, y - 2);
                  y += 11;
               }
            }
         }
      }
      GameUtils.drawRightLabel(g, this, GameStrings.commandBack);
      if(!inDetail)
         GameUtils.drawLeftLabel(g, this, GameStrings.commandSelect);
   }
   
   public void showDetail() {
      // Opening a page always starts at its first line, and the scroll flag stays clear until
      // render recomputes it.
      inDetail = true;
      scrollOffset = 0;
      canScrollDown = false;
      repaint();
      serviceRepaints();
   }
   
   /**
    * There is no range check, so callers must pass a valid index into both helpTitles and
    * helpTexts.
    */
   public void setSelectedIndex(int selectedIndex) {
      this.selectedIndex = selectedIndex;
   }
   
   //keypresses
   public void keyPressed(int keyCode) {
      // Cancel leaves a help page first; only from the list does it change to screen 10.
      if(GameUtils.isCancelKey(keyCode)) {
         GameUtils.playLowSound();
         if(inDetail)
            inDetail = false;
         else
            pet.showScreen(10);
         repaint();
         serviceRepaints();
         return;
      }
      if(GameUtils.isSelectKey(keyCode)) {
         if(!inDetail) {
            GameUtils.playSelectSound();
            showDetail();
         }
         repaint();
         serviceRepaints();
         return;
      }
      int gameAction = getGameAction(keyCode);
      if(keyCode == '2' || gameAction == Canvas.UP) {
         if(inDetail) {
            if(scrollOffset > 0)
               scrollOffset--;
         }
         else {
            if(!pet.unlocked) {
               // With the pet locked, UP from 0 wraps to 6 rather than to the last title, which
               // keeps index 7 out of reach.
               if(selectedIndex == 0) {
                  selectedIndex = 6;
               } else {
                  selectedIndex = (selectedIndex == 0) ? GameStrings.helpTitles.length - 1 : selectedIndex - 1;
               }
            } else {
               selectedIndex = (selectedIndex == 0) ? GameStrings.helpTitles.length - 1 : selectedIndex - 1;
            }
         }
      }
      else if(keyCode == '8' || gameAction == Canvas.DOWN) {
         if(inDetail) {
            // canScrollDown comes from the last render, so scrolling stops once the final line
            // fits in the frame.
            if(canScrollDown)
               scrollOffset++;
         }
         else {
            if(!pet.unlocked) {
               // Likewise, DOWN from 6 wraps back to 0 while the pet is locked.
               if(selectedIndex == 6) {
                  selectedIndex = 0;
               } else {
                  selectedIndex = (selectedIndex == GameStrings.helpTitles.length - 1) ? 0 : selectedIndex + 1;
               }
            } else {
               selectedIndex = (selectedIndex == GameStrings.helpTitles.length - 1) ? 0 : selectedIndex + 1;
            }
         }
      }
      else if((keyCode == '5' || gameAction == Canvas.FIRE) && !inDetail) {
         GameUtils.playSelectSound();
         showDetail();
      }
      repaint();
      serviceRepaints();
   }
}
