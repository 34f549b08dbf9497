/*
 * Paints a simple message screen: a background, then either an image placed by alignment and
 * offset, or a single line of outline text. The setters only store values for render to use. Text
 * must be set before rendering, because render calls equals on it even when an image is shown.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MessagePanel extends AnimationCanvas {
   //vars
   private int backgroundColor = 0xffffff;
   private Image image = null;
   private Image backgroundImage = null;
   private String subtitle = null;
   private String text = null;
   private int verticalAlign = Graphics.VCENTER;
   private int horizontalAlign = Graphics.HCENTER;
   private int offsetX = 0;
   private int offsetY = 0;
   
   //set the background color
   public void setBackgroundColor(int backgroundColor) {
      this.backgroundColor = backgroundColor;
   }
   
   public void setText(String text) {
      this.text = text;
   }
   
   //get the image
   public Image getImage() {
      return image;
   }
   
   //set the image
   public void setImage(Image image) {
      this.image = image;
   }
   
   //set the background image
   public void setBackgroundImage(Image backgroundImage) {
      this.backgroundImage = backgroundImage;
   }
   
   //set alignment
   public void setAlignment(int verticalAlign, int horizontalAlign) {
      this.verticalAlign = verticalAlign;
      this.horizontalAlign = horizontalAlign;
   }
   
   //set offset
   public void setOffset(int offsetX, int offsetY) {
      this.offsetX = offsetX;
      this.offsetY = offsetY;
   }
   
   //update
   public void update(int animationFrame) {}
   
   //render
   public void render(Graphics g, int w, int h) {
      // The exact text "LOADING..." selects the shared gradient background. Any other text falls
      // through to the background image, drawn 10 px down, and then to the flat colour.
      if(text.equals("LOADING...")) {
         int headerHeight = GameUtils.headerHeight;
         GameUtils.drawGradient(0x979083, 0xbbb19f, g, 0, 0, w, headerHeight);
         GameUtils.drawGradient(0x737373, 0xcccccc, g, 0, headerHeight, w, h - headerHeight);
         if(GameUtils.defaultBackground != null)
            g.drawImage(GameUtils.defaultBackground, w - GameUtils.defaultBackground.getWidth(), (headerHeight + 11), Graphics.BOTTOM | Graphics.LEFT);
      }
      else if(backgroundImage != null)
         g.drawImage(backgroundImage, 0, 10, Graphics.TOP | Graphics.LEFT);
      else {
         g.setColor(backgroundColor);
         g.fillRect(0, 0, w, h);
      }
      if(image != null) {
         int x = 0;
         int y = 0;
         // An alignment other than HCENTER or RIGHT leaves x at 0 (left), and one other than
         // VCENTER or BOTTOM leaves y at 0 (top). The offsets are added afterwards.
         if(horizontalAlign == Graphics.HCENTER)
            x = (w - image.getWidth()) >> 1;
         else if(horizontalAlign == Graphics.RIGHT)
            x = w - image.getWidth();
         if(verticalAlign == Graphics.VCENTER)
            y = (h - image.getHeight()) >> 1;
         else if(verticalAlign == Graphics.BOTTOM)
            y = h - image.getHeight();
         g.drawImage(image, x + offsetX, y + offsetY, Graphics.TOP | Graphics.LEFT);
      }
      else
         GameUtils.outlineFont.drawString(g, text, (w - GameUtils.outlineFont.stringWidth(text)) + offsetX, (h - GameUtils.outlineFont.getHeight()) + offsetY);
   }
}
