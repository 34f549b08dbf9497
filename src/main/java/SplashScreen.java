/*
 * Shows a splash image centred on black, raised 4 px, with soft-key labels. Five seconds after
 * onStart it switches to screen 0; the cancel key switches at once. The select key opens the pet's
 * extra content only when that feature is enabled, which is also the only case where render draws
 * its left label.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashScreen extends AnimationCanvas {
    private MobilePet pet = null;
    private Image splashImage;
    private long duration = 5000L;
    /**
     * Stays -1 until onStart runs. If update ran first, the elapsed time would already exceed
     * duration and the splash would close on its first frame.
     */
    private long startTime = -1L;
    /**
     * Set once the timeout fires, so that showScreen is called only once however many more updates
     * arrive.
     */
    private boolean finished = false;

    public SplashScreen(MobilePet pet) {
        this.pet = pet;
    }

    public void loadAssets() {
        splashImage = GameUtils.loadImage("/splash.png");
    }

    public void render(Graphics graphics, int width, int height) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, width, height);
        if (splashImage != null) {
            graphics.drawImage(splashImage, width - splashImage.getWidth() >> 1, (height - splashImage.getHeight() >> 1) - 4, Graphics.TOP | Graphics.LEFT);
        }
        graphics.setColor(0xffffff);
        Font defaultFont = Font.getDefaultFont();
        if (pet.extraContentEnabled) {
            graphics.drawString(GameStrings.rootMenuItems[4], 5, height - 5, Graphics.BOTTOM | Graphics.LEFT);
        }
        graphics.drawString(GameStrings.commandExit, width - defaultFont.stringWidth(GameStrings.commandExit) - 5, height - 5, Graphics.BOTTOM | Graphics.LEFT);
    }

    public void update(int animationFrame) {
        if (!finished && System.currentTimeMillis() - startTime > duration) {
            finished = true;
            pet.showScreen(0);
        }
    }

    public void onStart() {
        startTime = System.currentTimeMillis();
    }

    public void onStop() {}

    public void keyPressed(int keyCode) {
        if (GameUtils.isSelectKey(keyCode)) {
            if (pet.extraContentEnabled) {
                pet.openExtraContent();
            }
        } else if (GameUtils.isCancelKey(keyCode)) {
            pet.showScreen(0);
        }
    }
}
