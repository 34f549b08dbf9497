/*
 * Loads and draws a layered avatar made of a base body, head, eyes and mouth, plus up to five
 * wardrobe pieces chosen by wardrobe.getItem(slot) for slots 0 to 4 (hat, hair, top, bottoms,
 * shoes). loadImages must run before drawAvatar or getWidth, because the body, head and eye images
 * are drawn and measured without null checks. The pet state from GameState picks the mouth in
 * loadMouthImage, and it can switch the eyes both there and in drawAvatar. At draw time each
 * piece's item number also indexes the matching offset table on WardrobeScreen, so image and
 * offsets only match while the selection is the one that was loaded. unloadImages drops every
 * image and asks for garbage collection.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AvatarRenderer {
   //vars
   private WardrobeScreen wardrobe;
   private GameState game;
   /**
    * Set from loadImages' argument. When true, state 5 no longer forces closed eyes in drawAvatar,
    * and the blinking flag decides instead.
    */
   private boolean blinkDisabled = false;
   private Image bodyImage;
   private Image headImage;
   private Image eyesOpenImage;
   private Image eyesClosedImage;
   private Image mouthImage;
   private Image hatImage;
   private Image hairFrontImage;
   private Image hairBackImage;
   private Image topImage;
   private Image bottomsImage;
   private Image shoesImage;
   
   public AvatarRenderer(WardrobeScreen wardrobe, GameState game) {
      super();
      this.wardrobe = wardrobe;
      this.game = game;
   }
   
   /**
    * A slot whose item number is negative loads nothing, and its field keeps its previous value,
    * which is null on a fresh renderer or after unloadImages. Example: getItem(2) == 3 loads
    * top3.png.
    */
   public void loadImages(boolean blink) {
      blinkDisabled = blink;
      //load the bare bone avatar
      bodyImage = GameUtils.loadImage("/games/wardrobe/base_body.png");
      headImage = GameUtils.loadImage("/games/wardrobe/base_head.png");
      eyesClosedImage = GameUtils.loadImage("/games/wardrobe/eyes_closed.png");
      // The open-eye file comes from the pet's eye style. In state 5, loadMouthImage, called next,
      // replaces it with the closed-eye image.
      eyesOpenImage = GameUtils.loadImage("/games/wardrobe/eyes_" + game.getEyeStyle() + ".png");
      loadMouthImage();
      if(wardrobe.getItem(4) >= 0)
         shoesImage = GameUtils.loadImage("/games/wardrobe/shoes" + wardrobe.getItem(4) + ".png");
      if(wardrobe.getItem(0) >= 0)
         hatImage = GameUtils.loadImage("/games/wardrobe/hat" + wardrobe.getItem(0) + ".png");
      // Hair comes as two images: the "a" file goes in hairFrontImage and the "b" file in
      // hairBackImage.
      if(wardrobe.getItem(1) >= 0) {
         hairFrontImage = GameUtils.loadImage("/games/wardrobe/hair" + wardrobe.getItem(1) + "a.png");
         hairBackImage = GameUtils.loadImage("/games/wardrobe/hair" + wardrobe.getItem(1) + "b.png");
      }
      if(wardrobe.getItem(2) >= 0)
         topImage = GameUtils.loadImage("/games/wardrobe/top" + wardrobe.getItem(2) + ".png");
      if(wardrobe.getItem(3) >= 0)
         bottomsImage = GameUtils.loadImage("/games/wardrobe/bottoms" + wardrobe.getItem(3) + ".png");
   }
   
   /**
    * Can be called on its own to refresh the mouth after the pet's state changes. It never
    * restores eyesOpenImage, so after state 5 only loadImages brings back the styled open eyes.
    */
   public void loadMouthImage() {
      // Dropping the old mouth and collecting first frees its memory before the replacement is
      // decoded.
      mouthImage = null;
      System.gc();
      //pick the mouth to match the pet's state
      if(game.getState() == 2)
         mouthImage = GameUtils.loadImage("/games/wardrobe/mouth_angry.png");
      else if(game.getState() == 4)
         mouthImage = GameUtils.loadImage("/games/wardrobe/mouth_sad.png");
      else if(game.getState() == 3)
         mouthImage = GameUtils.loadImage("/games/wardrobe/mouth_burnout.png");
      else if(game.getState() == 5) {
         // State 5 pairs closed eyes with the happy mouth, so the eyes stay shut even when
         // drawAvatar takes its open-eye branch.
         eyesOpenImage = GameUtils.loadImage("/games/wardrobe/eyes_closed.png");
         mouthImage = GameUtils.loadImage("/games/wardrobe/mouth_happy.png");
      }
      
      else
         mouthImage = GameUtils.loadImage("/games/wardrobe/mouth_happy.png");
   }
   
   public void unloadImages() {
      shoesImage = null;
      bottomsImage = null;
      topImage = null;
      hairBackImage = null;
      hairFrontImage = null;
      hatImage = null;
      mouthImage = null;
      eyesClosedImage = null;
      eyesOpenImage = null;
      headImage = null;
      bodyImage = null;
      System.gc();
   }
   
   /**
    * Draws back to front, so the order is the layering: hairBackImage, body, shoes, bottoms, top,
    * head, eyes, mouth, hairFrontImage, hat. In state 5 the eyes are closed unless blinkDisabled;
    * otherwise the blinking flag picks them.
    */
   public void drawAvatar(Graphics g, int x, int y, boolean blinking) {
      if(hairBackImage != null) {
         int i = wardrobe.getItem(1);
         // The hair offsets are looked up by the current hair item, the same number that named the
         // loaded hair files.
         g.drawImage(hairBackImage, x + WardrobeScreen.hairBackOffsets[i][0], y + WardrobeScreen.hairBackOffsets[i][1], Graphics.TOP | Graphics.LEFT);
      }
      //draw the body or outfit
      g.drawImage(bodyImage, x + WardrobeScreen.bodyOffset[0], y + WardrobeScreen.bodyOffset[1], Graphics.TOP | Graphics.LEFT);
      //draw the shoes
      if(shoesImage != null) {
         int i = wardrobe.getItem(4);
         // Shoes are anchored at their bottom-left corner, so the y offset marks where the soles
         // end rather than the top of the image.
         g.drawImage(shoesImage, x + WardrobeScreen.shoesOffsets[i][0], y + WardrobeScreen.shoesOffsets[i][1], Graphics.BOTTOM | Graphics.LEFT);
      }
      //draw the bottoms
      if(bottomsImage != null) {
         int i = wardrobe.getItem(3);
         g.drawImage(bottomsImage, x + WardrobeScreen.bottomsOffsets[i][0], y + WardrobeScreen.bottomsOffsets[i][1], Graphics.TOP | Graphics.LEFT);
      }
      // For shoes 2 with bottoms 12, the shoes are drawn a second time after the bottoms, so they
      // appear over the bottoms instead of under them.
      if(shoesImage != null && bottomsImage != null
       && wardrobe.getItem(4) == 2
       && wardrobe.getItem(3) == 12) {
         int i = wardrobe.getItem(4);
         g.drawImage(shoesImage, x + WardrobeScreen.shoesOffsets[i][0], y + WardrobeScreen.shoesOffsets[i][1], Graphics.BOTTOM | Graphics.LEFT);
      }
      //draw the tops
      if(topImage != null) {
         int i = wardrobe.getItem(2);
         g.drawImage(topImage, x + WardrobeScreen.topOffsets[i][0], y + WardrobeScreen.topOffsets[i][1], Graphics.TOP | Graphics.LEFT);
      }
      //head
      g.drawImage(headImage, x + WardrobeScreen.headOffset[0], y + WardrobeScreen.headOffset[1], Graphics.TOP | Graphics.LEFT);
      //eyes
      if (game.getState() == 5 && !blinkDisabled)
         g.drawImage(eyesClosedImage, x + WardrobeScreen.eyesOffset[0], y + WardrobeScreen.eyesOffset[1], Graphics.TOP | Graphics.LEFT);
      else
         g.drawImage(blinking? eyesClosedImage : eyesOpenImage, x + WardrobeScreen.eyesOffset[0], y + WardrobeScreen.eyesOffset[1], Graphics.TOP | Graphics.LEFT);
      if(mouthImage != null)
         g.drawImage(mouthImage, x + WardrobeScreen.mouthOffset[0], y + WardrobeScreen.mouthOffset[1], Graphics.TOP | Graphics.LEFT);
      //draw the hair
      if(hairFrontImage != null) {
         int i = wardrobe.getItem(1);
         g.drawImage(hairFrontImage, x + WardrobeScreen.hairOffsets[i][0], y + WardrobeScreen.hairOffsets[i][1], Graphics.TOP | Graphics.LEFT);
      }
      //draw the hat
      if(hatImage != null) {
         int i = wardrobe.getItem(0);
         g.drawImage(hatImage, x + WardrobeScreen.hatOffsets[i][0], y + WardrobeScreen.hatOffsets[i][1], Graphics.TOP | Graphics.LEFT);
      }
   }
   
   /**
    * Body width plus the body x offset on both sides. For example, a 40 px body with offset 5
    * gives 50. Needs loadImages first.
    */
   public int getWidth() { return bodyImage.getWidth() + (WardrobeScreen.bodyOffset[0] * 2); }
}
