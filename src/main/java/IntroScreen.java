import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Intro/splash screen for Mobile Pet.
 */
public class IntroScreen extends AnimationCanvas {
	private MobilePet midlet = null;
	private Image splashImage;
	private long splashDuration = 3000; // 3 secondes
	/**
	 * onStart must run before update. Otherwise the difference from -1 exceeds splashDuration at
	 * once.
	 */
	private long startTime = -1;

	
	/**
 * Creates the intro screen.
 */
public IntroScreen(MobilePet midlet, int width, int height) {
		super(width, height);
		this.midlet = midlet;
	}

	/**
 * Loads the splash image.
 */
public void loadImages() {
		splashImage = GameUtils.loadImage("/splash.png");
	}

	/**
 * Releases the splash image.
 */
public void releaseImages() {
		splashImage = null;
		System.gc();
	}

	/**
 * Draws the centered splash image.
 */
public void render(Graphics g, int width, int height) {
		g.setColor(0); // fond noir
		g.fillRect(0, 0, width, height);
		g.drawImage(splashImage, (width - splashImage.getWidth()) >> 1,
			(height - splashImage.getHeight()) >> 1,
			Graphics.TOP | Graphics.LEFT);
	}

	/**
 * Advances to the next screen after the splash timeout.
 */
public void update(int animationFrame) {
		// Lance le prochain écran automatiquement après splashDuration ms
		if (System.currentTimeMillis() - startTime > splashDuration) {
			// Once the timeout passes, this is called again on every update while the screen stays
			// active.
			midlet.finishIntro();
		}
	}

	/**
 * Initializes the splash timer.
 */
public void onStart() {
		startTime = System.currentTimeMillis();
	}

	/**
 * Handles stop events (no-op).
 */
public void onStop() {
	}

	/**
 * Skips the splash screen on input.
 */
public void keyPressed(int key) {
		// Any key skips the intro.
		midlet.finishIntro();
	}
}
