import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Splash screen showing the pet.
 */
public class SplashScreen2 extends AnimationCanvas {
	private WardrobeScreen wardrobe = null;
	private MobilePet midlet = null;
	private GameState gameState = null;
	private AvatarRenderer petSprite = null;
	private Image splashImage;
	private Image backdropImage;
	private boolean blinking = false;

	/**
 * Creates the splash screen.
 */
public SplashScreen2(MobilePet midlet, GameState gameState, WardrobeScreen wardrobe, int width, int height) {
		super(width, height);
		this.midlet = midlet;
		this.gameState = gameState;
		this.wardrobe = wardrobe;
		// The avatar renderer is built once, from the wardrobe and game state given here.
		petSprite = new AvatarRenderer(wardrobe, gameState);
	}

	/**
 * Loads splash images and pet sprites.
 */
public void loadImages() {
		splashImage = GameUtils.loadImage("/splash.png");

		petSprite.loadImages(true);
	}

	/**
 * Releases splash images and pet sprites.
 */
public void releaseImages() {
		splashImage = null;

		petSprite.unloadImages();
		System.gc();
	}

	/**
 * Sets the backdrop image.
 */
public void setBackdropImage(Image backdrop) {
		backdropImage = backdrop;
	}

	/**
 * Draws the splash screen and pet.
 */
public void render(Graphics g, int w, int h) {
		int startX = 0;
		int startY = 0;

		int pX = 0;
		int pY = 0;

		int sW = 0;
		int sH = 0;

		pX = (w - petSprite.getWidth()) >> 1;
		pY = 0;

		// Header gradient and backdrop are drawn only after a backdrop has been set.
		if (backdropImage != null) {
			int headerSize = GameUtils.headerHeight;
			int topColor = 0x979083;
			int botColor = 0xBBB19F;
			GameUtils.drawGradient(topColor, botColor, g, startX, startY, w, headerSize);
			startY += headerSize;
			topColor = 0x737373;
			botColor = 0xCCCCCC;
			GameUtils.drawGradient(topColor, botColor, g, startX, startY, w, h -
				headerSize);
			// BOTTOM|LEFT anchoring puts the image's bottom edge headerSize+11 px down, flush with
			// the right edge.
			g.drawImage(backdropImage, w - backdropImage.getWidth(), headerSize + 11,
				Graphics.BOTTOM | Graphics.LEFT);
		}

		// pet shadow
		sW = GameUtils.shadowWidth;
		sH = GameUtils.shadowHeight;
		g.setColor(0x9A9876);
		// The shadow ellipse is centered horizontally, and its bottom edge sits at the first shoe
		// offset.
		g.fillArc((w - sW) >> 1, (pY + WardrobeScreen.shoesOffsets[0][1]) - sH,
			sW, sH, 0, 360);
		// Drawn after the shadow so the pet covers it. The splash image follows so it stays on
		// top.
		petSprite.drawAvatar(g, pX, pY, blinking);
		g.drawImage(splashImage, (w - splashImage.getWidth()) >> 1, 3, Graphics.TOP |
			Graphics.LEFT);
		GameUtils.drawLeftLabel(g, this, GameStrings.commandContinue);
	}

	/**
 * Runs a simple blink animation.
 */
public void update(int animationFrame) {
		// Each update has a 3% chance to start a blink, and a blink lasts exactly one update.
		if (!blinking) {
			if (GameUtils.randomInt(100) < 3) {
				blinking = true;
			}
		} else {
			blinking = false;
		}
	}

	/**
 * Handles input to continue.
 */
public void keyPressed(int key) {
		if (GameUtils.isSelectKey(key)) {
			midlet.closeSplash();
		}
		int action = getGameAction(key);
		if (action == FIRE || key == KEY_NUM5) {
			midlet.closeSplash();
		}
	}
}
