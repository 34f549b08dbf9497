/*
 * Shows the pet on a painted stage and walks it through a three-step judging sequence. The select
 * key moves from idle to a judges panel (star ratings and a comment per stat), then to a result
 * card with the pet's name, age, gender, stats and money. loadImages must run before the judging
 * panels are drawn, since they draw the judge and star images directly. releaseImages clears
 * stateLoaded, so render shows the loading intro instead of the pet. update watches the game state
 * number, toggles blinking and counts phaseTimer down; keyPressed sets that timer on each phase
 * change, so each panel appears only after pauseDuration updates.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Minigame screen with judges panel and pet preview.
 */
public class GamesScreen extends AnimationCanvas {
	private final int PHASE_IDLE = 0;
	private final int PHASE_JUDGING = 1;
	private final int PHASE_RESULT = 2;
	/**
	 * Moves only forward, idle to judging to result, through keyPressed; only reset() sets it back
	 * to idle.
	 */
	private int phase = PHASE_IDLE;
	private MobilePet midlet = null;
	private GameState gameState = null;
	private WardrobeScreen wardrobe = null;
	private AvatarRenderer petSprite = null;
	private int threshold = 50;
	private boolean judgeActive = false;
	/**
	 * Game state number last seen. loadImages and update record it, so update reloads the mouth
	 * image only when getState() changes.
	 */
	private int lastGameState = -100;
	/**
	 * While false, render draws the loading intro instead of the pet and judges image.
	 */
	private boolean stateLoaded = false;
	/**
	 * Passed to the avatar renderer; update keeps it true for a single update at a time.
	 */
	private boolean blinking = false;
	private int score = 0;
	private boolean done = false;
	/**
	 * Updates left before the current panel is drawn. keyPressed ignores select until it reaches
	 * zero.
	 */
	private int phaseTimer = 0;
	private final int pauseDuration = 25;
	private Image judgesImage;
	private Image starImage;
	private Image moneyImage;
	private Image[] judgeImages = new Image[3];
	/**
	 * Taken from the last judge image loaded, so the layout assumes all three judge images share
	 * one size.
	 */
	private int judgeWidth = 0;
	private int judgeHeight = 0;

	/**
 * Creates the minigame screen.
 */
public GamesScreen(MobilePet midlet, GameState gameState, WardrobeScreen wardrobe, int width, int height) {
		super(width, height);
		this.midlet = midlet;
		this.gameState = gameState;
		this.wardrobe = wardrobe;
		// Built once from the wardrobe and game state given here; loadImages and releaseImages
		// load and free its images.
		petSprite = new AvatarRenderer(wardrobe, gameState);
	}

	/**
 * Loads gameplay images and sprites.
 */
public void loadImages() {
		judgesImage = GameUtils.loadImage("/games/judges.png");
		moneyImage = GameUtils.loadImage("/money.png");
		starImage = GameUtils.loadImage("/stars.png");
		for (int i = 0; i < judgeImages.length; i++) {
			judgeImages[i] = GameUtils.loadImage("/games/judge" + i + ".png");
			// Each pass overwrites the size, so the last image's size is the one kept.
			judgeWidth = judgeImages[i].getWidth();
			judgeHeight = judgeImages[i].getHeight();
		}
		petSprite.loadImages(false);
		// Recording the current state here stops the first update from reloading the mouth image
		// straight after a full load.
		lastGameState = gameState.getState();
		stateLoaded = true;
	}

	/**
 * Releases gameplay images and sprites.
 */
public void releaseImages() {
		judgesImage = null;
		starImage = null;
		moneyImage = null;
		petSprite.unloadImages();
		stateLoaded = false;
		lastGameState = -1;
		for (int i = 0; i < judgeImages.length; i++) {
			judgeImages[i] = null;
		}
		System.gc();
	}

	/**
 * Called when the screen becomes active.
 */
public void onStart() {
	}

	/**
 * Resets the minigame state.
 */
public void reset() {
		phaseTimer = 0;
		phase = PHASE_IDLE;
	}

	/**
 * Updates gameplay state and timers.
 */
public void update(int animationFrame) {
		// The mouth image is the only sprite part reloaded when the state number changes.
		if (gameState.getState() != lastGameState) {
			stateLoaded = false;
			petSprite.loadMouthImage();
			lastGameState = gameState.getState();
			stateLoaded = true;
		}
		// An update that is not blinking starts a blink when randomInt(100) is below 3. The next
		// update always clears it, so a blink lasts one frame.
		if (!blinking) {
			if (GameUtils.randomInt(100) < 3) {
				blinking = true;
			}
		} else {
			blinking = false;
		}
		// Counts down to zero and stays there until keyPressed sets it again.
		if (phaseTimer > 0) {
			phaseTimer--;
		}
	}

	/**
 * Draws gameplay visuals and judge feedback.
 */
public void render(Graphics g, int w, int h) {
		int startX = 0;
		int startY = 0;
		int fW = w;
		int fH = h;
		// Divides before doubling, so the top band is two thirds of the height rounded down: h=320
		// gives 106, then 212.
		int rH = fH / 3;
		rH <<= 1;

		int topColor = 0x614BBE;
		int botColor = 0x0021C9;
		// Bands from the top: gradient, 2 px black, 40 px gradient, 40 px flat, 2 px black, then
		// grey. For h=320 they start at 0, 212, 214, 254, 294 and 296, leaving 24 px of grey.
		GameUtils.drawGradient(topColor, botColor, g, startX, startY, w, rH);
		startY += rH;
		g.setColor(0);
		g.fillRect(startX, startY, fW, 2);
		startY += 2;
		topColor = 0xC8C8C8;
		botColor = 0x686D98;
		rH = 40;
		GameUtils.drawGradient(topColor, botColor, g, startX, startY, fW, rH);
		startY += rH;
		g.setColor(0x686D98);
		g.fillRect(startX, startY, fW, rH);
		startY += rH;
		g.setColor(0);
		g.fillRect(startX, startY, fW, 2);
		startY += 2;
		g.setColor(0x606060);
		g.fillRect(startX, startY, fW, fH - startY);

		if (!stateLoaded) {
			drawIntro(g, fW, fH);
		} else {
			// In state 0 only the backdrop is drawn, with no pet or judges image.
			if (gameState.getState() != 0) {
				drawPetShadow(g, fW, fH);
				// The BOTTOM anchor at y=fH rests the judges image on the bottom edge, centred
				// across the width.
				g.drawImage(judgesImage, (fW - judgesImage.getWidth()) >> 1, fH,
					Graphics.BOTTOM | Graphics.LEFT);
			}
		}
		if (phase == PHASE_IDLE) {
			GameUtils.drawLeftLabel(g, this, GameStrings.commandJudge);
			GameUtils.drawRightLabel(g, this, GameStrings.commandBack);
			
		} else if (phase == PHASE_JUDGING) {

			// The judges panel is held back until phaseTimer runs out; the leave label shows at
			// once.
			if (phaseTimer == 0) {
				drawJudges(g, fW, fH);
				GameUtils.drawLeftLabel(g, this, GameStrings.commandMoreInfo);
			}
			GameUtils.drawRightLabel(g, this, GameStrings.commandLeave);			
		} else if (phase == PHASE_RESULT) {
			
			if (phaseTimer == 0) {
				drawJudges(g, fW, fH);
			} 

			GameUtils.drawRightLabel(g, this, GameStrings.commandFinish);						

		}
	}
	
	/**
 * Draws the judges panel result details.
 */
public void drawJudges(Graphics g, int w, int h) {
		// The frame is centred on screen at the thumb size; every row in both panels is placed
		// relative to its top-left corner.
		int left = (w - GameUtils.thumbWidth) >> 1;
		int top = (h - GameUtils.thumbHeight) >> 1;
		GameUtils.drawFrame(g, left, top, GameUtils.thumbWidth, GameUtils.thumbHeight,
			Graphics.TOP | Graphics.LEFT);
		int startX = left;
		int startY = top;

		// Vertical gap between judge rows: 2 px by default, 12 px in the judging panel.
		int bH = 2;
		int pX = 0;
		int statsX = left + 50;
		String comment = "";

		if (phase == PHASE_JUDGING) {
			bH = 12;

			// Centres the three judge rows as a block of 3 × (judgeHeight + bH) on the screen
			// height.
			int y = (h - ((judgeHeight + bH) * 3)) >> 1;
			y += 5;
			for (int i = 0; i < judgeImages.length; i++) {
				g.drawImage(judgeImages[i], left + 5, y, Graphics.TOP | Graphics.LEFT);
				y += (judgeHeight + bH);
			}
			// 1st judge
			startY += 5;
			GameUtils.plainFont.drawString(g,GameStrings.statRhythm,
				left + pX + judgeWidth + 10, startY);
			// getRhythm is called with 70 and drawStars divides by ten, so a result of 45 lights 4
			// of the 7 stars.
			drawStars(g, left + pX + judgeWidth + 10, startY + GameUtils.plainFont.getHeight(), gameState.getRhythm(70),
				7);
			// Half the star image is one row of the two-row sheet that drawStars clips from.
			startY += GameUtils.plainFont.getHeight() + (starImage.getHeight() >> 1) + 2;
			// Comment bands are 0–24, 25–49, 50–74 and 75–100. A value outside 0–100 matches none
			// and keeps the previous comment.
			if (gameState.getRhythm(100) < 25) {
				comment = GameStrings.judgeCommentsLow[0];
			} else if (gameState.getRhythm(100) >= 25 && gameState.getRhythm(100) < 50) {
				comment = GameStrings.judgeCommentsLow[1];
			} else if (gameState.getRhythm(100) >= 50 && gameState.getRhythm(100) < 75) {
				comment = GameStrings.judgeCommentsLow[2];
			} else if (gameState.getRhythm(100) >= 75 && gameState.getRhythm(100) <= 100) {
				comment = GameStrings.judgeCommentsLow[3];
			}
			// The comment is wrapped to the frame width minus 40, then split on the newlines that
			// wrap inserts.
			String[] commentLines = BitmapFont.split("\n", GameUtils.plainFont.wrap(comment, GameUtils.thumbWidth -
						40));
			for (int i = 0; i < commentLines.length; i++) {
				GameUtils.plainFont.drawString(g, commentLines[i], left + pX + judgeWidth + 10, startY);
				startY += GameUtils.plainFont.getHeight();
			}
			// 2nd judge
			startY = top + (judgeHeight + bH);
			startY += 5;
			GameUtils.plainFont.drawString(g, GameStrings.statStardom,
				left + pX + judgeWidth + 10, startY);
			drawStars(g, left + pX + judgeWidth + 10, startY + GameUtils.plainFont.getHeight(), gameState.getStardom(70),
				7);
			startY += GameUtils.plainFont.getHeight() + (starImage.getHeight() >> 1) + 2;
			// Stardom uses the same four bands as rhythm, with the mid comment set.
			if (gameState.getStardom(100) < 25) {
				comment = GameStrings.judgeCommentsMid[0];
			} else if (gameState.getStardom(100) >= 25 && gameState.getStardom(100) < 50) {
				comment = GameStrings.judgeCommentsMid[1];
			} else if (gameState.getStardom(100) >= 50 && gameState.getStardom(100) < 75) {
				comment = GameStrings.judgeCommentsMid[2];
			} else if (gameState.getStardom(100) >= 75 && gameState.getStardom(100) <= 100) {
				comment = GameStrings.judgeCommentsMid[3];
			}
			commentLines = BitmapFont.split("\n", GameUtils.plainFont.wrap(comment, GameUtils.thumbWidth -
						40));
			for (int i = 0; i < commentLines.length; i++) {
				GameUtils.plainFont.drawString(g, commentLines[i], left + pX + judgeWidth + 10, startY);
				startY += GameUtils.plainFont.getHeight();
			}
			// 3rd judge
			startY = top + (judgeHeight + bH);
			// The third row starts two judge rows below the frame top.
			startY += (judgeHeight + bH);
			startY += 5;
			GameUtils.plainFont.drawString(g, GameStrings.statEgo,
				left + pX + judgeWidth + 10, startY);
			drawStars(g, left + pX + judgeWidth + 10, startY + GameUtils.plainFont.getHeight(), gameState.getEgo(70),
				7);
			startY += GameUtils.plainFont.getHeight() + (starImage.getHeight() >> 1) + 2;
			// Ego uses the same four bands, with the high comment set.
			if (gameState.getEgo(100) < 25) {
				comment = GameStrings.judgeCommentsHigh[0];
			} else if (gameState.getEgo(100) >= 25 && gameState.getEgo(100) < 50) {
				comment = GameStrings.judgeCommentsHigh[1];
			} else if (gameState.getEgo(100) >= 50 && gameState.getEgo(100) < 75) {
				comment = GameStrings.judgeCommentsHigh[2];
			} else if (gameState.getEgo(100) >= 75 && gameState.getEgo(100) <= 100) {
				comment = GameStrings.judgeCommentsHigh[3];
			}
			commentLines = BitmapFont.split("\n", GameUtils.plainFont.wrap(comment, GameUtils.thumbWidth -
						40));
			for (int i = 0; i < commentLines.length; i++) {
				GameUtils.plainFont.drawString(g, commentLines[i], left + pX + judgeWidth + 10, startY);
				startY += GameUtils.plainFont.getHeight();
			}
		} else if (phase == PHASE_RESULT) {
			// Places the three judges side by side, centred using three times the first image's
			// width.
			startX = (w - (judgeImages[0].getWidth() * 3)) >> 1;
			for (int i = 0; i < judgeImages.length; i++) {
				g.drawImage(judgeImages[i], startX, startY + 5, Graphics.TOP |
					Graphics.LEFT);
				startX += judgeImages[i].getWidth();
			}
			startY += (judgeHeight + 5);
			int sX = 1;
			int pX2 = 5;
			GameUtils.plainFont.drawString(g, GameStrings.labelName + " " + gameState.getName(),
				left + pX2, startY);
			startY += (GameUtils.plainFont.getHeight()) + sX;
			String age = GameStrings.labelAge + " " + gameState.getAge();
			GameUtils.plainFont.drawString(g, age, left + pX2, startY);
			startY += (GameUtils.plainFont.getHeight()) + sX;
			String genderLabel = GameStrings.labelGender + " ";
			// Gender 0 shows the boy string; any other value shows the girl string.
			if (gameState.getGender() == 0) {
				genderLabel += GameStrings.genderBoy;
			} else {
				genderLabel += GameStrings.genderGirl;
			}

			GameUtils.plainFont.drawString(g, genderLabel, left + pX2, startY);
			startY += GameUtils.plainFont.getHeight();
			GameUtils.plainFont.drawString(g, GameStrings.statHappiness, left + pX2, startY);
			// Result stars use a scale of 60 and 6 stars, drawn at statsX and 1 px higher to line
			// up with the label.
			drawStars(g, statsX, startY - 1, gameState.getHappiness(60), 6);
			startY += (GameUtils.plainFont.getHeight()) + sX;
			GameUtils.plainFont.drawString(g, GameStrings.statRhythm, left + pX2, startY);
			drawStars(g, statsX, startY - 1, gameState.getRhythm(60), 6);
			startY += (GameUtils.plainFont.getHeight()) + sX;
			GameUtils.plainFont.drawString(g, GameStrings.statStardom, left + pX2, startY);
			drawStars(g, statsX, startY - 1, gameState.getStardom(60), 6);
			startY += (GameUtils.plainFont.getHeight()) + sX;
			GameUtils.plainFont.drawString(g, GameStrings.statEgo, left + pX2, startY);
			drawStars(g, statsX, startY - 1, gameState.getEgo(60), 6);
			startY += (GameUtils.plainFont.getHeight()) + sX;
			GameUtils.plainFont.drawString(g, GameStrings.currencyRockCredz, left + pX2, startY);
			// With no money, only the currency label is drawn on this row.
			if (gameState.hasMoney()) {
				g.drawImage(moneyImage, statsX + 10, startY - 2, Graphics.TOP | Graphics.LEFT);
				GameUtils.plainFont.drawString(g, Integer.toString(gameState.getMoney()), statsX + moneyImage.getWidth() +
					13, startY);
			}
			startY += (GameUtils.plainFont.getHeight()) + sX;
		}
	}

	/**
 * Draws a star rating row.
 */
public void drawStars(Graphics g, int x, int y, int score, int total) {
		// Integer division rounds down, so 45 gives 4 lit stars, 70 or more lights all 7, and
		// anything below 10 lights none.
		int stars = score / 10;
		for (int i = 0; i < total; i++) {
			// Clips to one 12×11 cell. Lit cells draw the sheet 11 px higher so its lower row
			// shows; unlit cells show the upper row.
			g.setClip(x + (i * 12), y, 12, 11);

			if (stars > i) {
				g.drawImage(starImage, x + (i * 12), y - 11, Graphics.TOP | Graphics.LEFT);
			} else {
				g.drawImage(starImage, x + (i * 12), y, Graphics.TOP | Graphics.LEFT);
			}
		}

		// Restores a full-screen clip so later drawing is not confined to the last star cell.
		g.setClip(0, 0, getWidth(), getHeight());
	}

	/**
 * Draws the pet and shadow for the minigame.
 */
public void drawPetShadow(Graphics g, int w, int h) {
		int pX = 0;
		int pY = 0;

		pX = (w - petSprite.getWidth()) >> 1;
		// The pet is drawn 20 px above the top edge.
		pY = -20;

		int sW = GameUtils.shadowWidth;
		int sH = GameUtils.shadowHeight;

		g.setColor(0x7F7F5D);
		// The shadow ellipse is centred across the width and vertically on the first shoe offset's
		// y, measured from pY.
		g.fillArc((w - sW) >> 1, (pY + WardrobeScreen.shoesOffsets[0][1]) - (sH >> 1),
			sW, sH, 0, 360);
		petSprite.drawAvatar(g, pX, pY, blinking);
	}

	/**
 * Draws the background and the loading image while the pet state is not loaded.
 */
public void drawIntro(Graphics g, int width, int height) {
		if (GameUtils.defaultBackground != null)
			g.drawImage(GameUtils.defaultBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
		// The loading image comes from the midlet's loading view and is drawn only if it exists.
		Image loadingImage = midlet.loadingView.getImage();
		if (loadingImage != null) {
			g.drawImage(loadingImage, (width - loadingImage.getWidth()) >> 1, (height - loadingImage.getHeight()) >> 1,
				Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
 * Handles input for minigame flow.
 */
public void keyPressed(int key) {
		if (GameUtils.isSelectKey(key)) {
			// Select is ignored while the pause runs, so repeated presses cannot skip a panel
			// before it is shown.
			if (phaseTimer == 0) {
				if (phase == PHASE_IDLE) {
					phaseTimer = pauseDuration;
					phase = PHASE_JUDGING;
				} else if (phase == PHASE_JUDGING) {
					phaseTimer = pauseDuration;
					// Result is the last phase; select does nothing there.
					phase = PHASE_RESULT;
				}
			}
		} else if (GameUtils.isCancelKey(key)) {
			// Cancel leaves from any phase; phase and timer are kept until reset() is called.
			midlet.showScreen(0);
		} else {
			getGameAction(key);
		}
	}
}
