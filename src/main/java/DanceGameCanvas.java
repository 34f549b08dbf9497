/*
 * Runs a one-minute rhythm game on a canvas. Numbered buttons scroll up from below the screen in a
 * left or right column, and the player presses the matching number key as a button crosses the pad
 * line near the top. A static state field moves the screen through intro, play, pause menu,
 * results and replay: keyPressed changes state and scores hits, update advances timers, scrolling
 * and the time limit, and render draws the current state. loadImages must run before reset and
 * render, since both read image sizes directly. Scoring keys are logged with the seconds
 * remaining, so a replay can feed them back through the same leg-animation routine.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Supplies the update, render, onStart and onStop hooks of AnimationCanvas; start and stop come
 * from the superclass.
 */
public class DanceGameCanvas extends AnimationCanvas {

    /**
     * The midlet
     */
    private MobilePet midlet = null;

    /**
     * Player data store
     */
    private GameState playerData = null;
    
    /**
     * Outfit
     */
    private WardrobeScreen outfit = null;

    /**
     * The types of states
     */
    private static int STATE_INTRO = 0;
    /**
     * Game states, compared with ==; STATE_MENU covers the pause menu, its help pages and the quit
     * confirmation.
     */
    private static int STATE_PLAYING = 1;
    private static int STATE_RESULTS = 2;
    private static int STATE_MENU = 3;
    private static int STATE_REPLAY = 4;

    /**
     * Current game state
     */
    private static int state = STATE_INTRO;
    /**
     * Holds the state that resume returns to, play or replay. state and previousState are static,
     * so every instance shares them, which is why the constructor and reset both set them.
     */
    private static int previousState = state;

    /**
     * Results
     */
    private int coolPercent = 0;

    /**
     * Pause menu
     */
    private boolean inPauseMenu = false;
    /**
     * Index into GameStrings.pauseMenuItems: 0 resumes, 1 toggles sound, 2 opens help and 3 asks
     * to quit, as handled by selectMenuItem.
     */
    private int menuIndex = 0;

    /**
     * Help pager images and data
     */
    private Image arrowsImage = null;
    /**
     * While true in STATE_MENU, the scrollable help text replaces the menu item list; cancel
     * clears it.
     */
    private boolean showingHelp = false;
    /**
     * Index of the first wrapped help line drawn; the up key lowers it, stopping at 0.
     */
    private int helpScroll = 0;
    /**
     * Recomputed by paintPauseMenu on every paint and read by keyPressed, so scrolling down is
     * allowed only after a paint has found lines below the box.
     */
    private boolean helpHasMore = false;
    
    /**
     * Images
     */
    private Image bigNumbersImage;
    private Image buttonDownImage;
    private Image greenUpImage;
    private Image redUpImage;
    private Image greenDownImage;
    private Image redDownImage;
    private Image statSameImage;
    private Image moneyImage;
    private Image targetOnImage;
    private Image targetImage;
    private Image targetHitImage;
    private Image messagesImage;
    private Image messagesBadImage;
    /**
     * The message images hold four equal strips stacked vertically; reset and render set this to a
     * quarter of the image height, so 42 applies only before the first reset.
     */
    private int messageStripHeight = 42;
    
    /**
     * Feedback message animation
     */
    private int messageFrame = 0;
    /**
     * Strip row chosen with randomInt(4) each time a message is triggered.
     */
    private int messageTimer = 0;
    /**
     * Number of updates a message stays up; during the first 6 of them the strip shakes.
     */
    private int messageDuration = 30;
    /**
     * Selects the red flash and the messages_bad strip used for miss messages.
     */
    private boolean messageBad = false;
    /**
     * Requests one full-screen flash frame in render, which clears it straight away.
     */
    private boolean showMessage = false;

    /**
     * Start time
     */
    private long startTime = 0;

    /**
     * Time at which the game was paused
     */
    private long pauseStartTime = 0;

    /**
     * Length of game in seconds
     */
    private final long timeLimit = 60;

    // Explicit canvas dimensions from the midlet
    private int canvasWidth;
    /**
     * Width and height given to the constructor; reset sizes the lane list from the height and
     * centres the legs from the width.
     */
    private int canvasHeight;

    private boolean boardReady = false;

    private boolean timeUpHandled = false;

    private int idleCounter = 0;

    /**
     * The falling buttons: key digit, y position and hit flag
     */
    private int lanes[][] = null;

    /**
     * Number of pixels between lanes
     */
    private int laneSpacing = 30;

    /**
     * Digits to randomly pick from
     */
    private int laneKeys[] = new int[] { 8, 6, 4, 2, 9, 7, 3, 1 };

    private int poseIndex = 0;
    private int poseTimer = 0;

    /**
     * The speed that the lanes scroll down the screen and the allowed range of
     * movement
     */
    private long scrollSpeed = 1;
    /**
     * Bounds for scrollSpeed; reset sets them to 2 and 4.
     */
    private int minScrollSpeed = 1;
    private int maxScrollSpeed = 4;

    /**
     * The index of the lane that the player should press it closest to
     */
    private int closestLane = 0;

    private int poseThreshold = 2;

    /**
     * The number of times the player has 'cooled' the dance
     */
    private int hitCount = 0;

    /**
     * The number of times a target's passed the screen since starting dancing
     */
    private int targetCount = 1;

    private int shakeOffset = 0;

    /**
     * The y-pos of the line for the targets
     */
    private int targetLineY = 0;

    private int bobTimer = 0;

    /**
     * Horizontal sway of the head, face, hair and hat. update moves it one pixel per call between
     * -2 and 2.
     */
    private int bobOffset = 0;

    private int countdown = 0;

    private int wrongKeyCount = 0;

    /**
     * Direction of the sway: true moves it right, false left.
     */
    private boolean bobIncreasing = true;

    private int pressTicks = 0;

    private int flashCounter = 0;

    private int holdCounter = 0;

    private int spawnCounter = 0;

    private int lastLane = 0;

    private int tapCounter = 0;

    private int missCounter = 0;

    /**
     * Legs
     */
    private Image[] rightLegImages = new Image[6];
    /**
     * Only index 0 of each leg X array is read; reset sets both to the canvas centre minus one.
     */
    private int[] rightLegX = new int[] { 0, 0 };
    private Image[] leftLegImages = new Image[6];
    private int[] leftLegX = new int[] { 0, 0 };
    /**
     * Vertical offset of both leg images below the dancer's top edge.
     */
    private int legY = 100;
    /**
     * Index into the leg image arrays set by registerKeyHit; 0 is the rest image, also drawn
     * whenever no pose is active.
     */
    private int leftLegPose = 0;
    private int rightLegPose = 0;
    /**
     * Set to 1 after a right-side key (3, 6, 9) and to 0 after a left-side key (1, 4, 7); keys 2
     * and 8 read these flags to pick which leg moves.
     */
    private int leftLegSwapped = 0;
    private int rightLegSwapped = 0;
    /**
     * True while a pose is held; update clears it once poseHoldFrames runs out.
     */
    private boolean poseActive = false;
    /**
     * Hits in a row. It is reset when an unhit button leaves the screen, and every third one shows
     * a good message.
     */
    private int comboCount = 0;
    /**
     * Misses since the last hit; the miss message uses it.
     */
    private int missStreak = 0;
    /**
     * Countdown in updates for the current pose; it is refilled to 20 when it reaches 0.
     */
    private int poseHoldFrames = 20;
    /**
     * Starting value of a pad flash timer, also used by render to time the hit image.
     */
    private int poseHoldLength = 20;
    /**
     * Per-side pad flash countdowns, set by registerKeyHit and decremented by update.
     */
    private int leftFlashTimer = 0;
    private int rightFlashTimer = 0;

    /**
     * The width of the digits in bigNumbersImage
     */
    private int digitWidth = 0;
    /**
     * Each digit cell of bigNumbersImage is digitWidth wide and as tall as the whole image; reset
     * derives both values.
     */
    private int digitHeight = 0;

    /**
     * Results title and dancer images
     */
    private Image resultsTitleImage = null;
    private Image headImage = null;
    private Image eyesImage = null;
    private Image mouthImage = null;
    private Image hatImage = null;
    private Image topImage = null;
    private Image hairFrontImage = null;
    private Image hairBackImage = null;
    private Image chestImage = null;
    
    private long roundSeconds = 60;

    private int unusedLimit = 128;

    /**
     * The height of the floor area at the bottom of the screen
     */
    private int bottomBarHeight = 43;

    /**
     * clothes
     */
    private int topStyle = 0;
    private int hatStyle = 0;
    private int hairStyle = 0;

    /**
     * The current time to keep all updates in one frame consistent
     */
    private long currentTime = 0;

    /**
     * Judges
     */
    private Image[] judgeImages = new Image[3];
    /**
     * These end up holding the size of the last judge image loaded; paintResults measures each
     * image itself.
     */
    private int judgeWidth = 0;
    private int judgeHeight = 0;

    /**
     * Recording system variables.
     */
    private final int maxKeyLog = 100;
    /**
     * keyLog holds scoring key digits and timeLog the seconds remaining when each was pressed, in
     * press order. At most maxKeyLog (100) entries are kept per round, and reset replaces both
     * arrays.
     */
    private int[] keyLog = new int[maxKeyLog];
    private long[] timeLog = new long[maxKeyLog];
    /**
     * Counts entries written during play. During a replay, the same field is the index of the next
     * entry to play back.
     */
    private int keyLogCount = 0;
    /**
     * Number of log entries a replay may use, copied from keyLogCount when time runs out.
     */
    private int replayCount = 0;
    /**
     * Whole seconds since startTime as last computed by render; registerKeyHit and the replay
     * check in update both read it, so they follow the painted clock.
     */
    private long elapsedSeconds = 0;
    /**
     * Set when a replay starts and cleared by reset. While it is true, a finished round records no
     * score and adds no money, and passing buttons do not add to targetCount.
     */
    private boolean replaying = false;
    /**
     * Latest frame number given to update; render uses it to blink the replay label.
     */
    private int frameCount = 0;
    private Image backgroundImage = null;

    /**
     * Constructor
     */
    public DanceGameCanvas(MobilePet midlet, GameState playerData, WardrobeScreen outfit, int width, int height) {
    	// Only stores references and sizes; reset needs the images from loadImages, so loadImages
    	// and then reset must follow before play.
    	super(width, height);
        this.midlet = midlet;
        this.playerData = playerData;
        this.outfit = outfit;
        this.canvasWidth = width;
        this.canvasHeight = height;
        // state is static, so a new canvas puts it back to the intro even if an earlier instance
        // left it elsewhere.
        state = STATE_INTRO;
    }

    /**
     * Load in game resources.
     */
    public void loadImages() {

        // Loads every image on each call; reset reads the sizes of bigNumbersImage and
        // messagesBadImage, so this must run first.
        bigNumbersImage = GameUtils.loadImage("/games/dance/bignumbers.png");

        buttonDownImage = GameUtils.loadImage("/games/dance/button_down.png");
        greenUpImage = GameUtils.loadImage("/games/green_up.png");
        greenDownImage = GameUtils.loadImage("/games/green_down.png");
        redUpImage = GameUtils.loadImage("/games/red_up.png");
        redDownImage = GameUtils.loadImage("/games/red_down.png");
        statSameImage = GameUtils.loadImage("/games/stat_same.png");
        moneyImage = GameUtils.loadImage("/money.png");
        targetImage = GameUtils.loadImage("/games/dance/target.png");
        targetOnImage = GameUtils.loadImage("/games/dance/target_on.png");
        targetHitImage = GameUtils.loadImage("/games/dance/target_hit.png");

        resultsTitleImage = GameUtils.loadImage("/games/results_title.png");

        // Six leg images per side, leg_0 to leg_5; index 0 is the rest pose and registerKeyHit
        // picks from 1 to 5.
        for (int i = 0; i < rightLegImages.length; i++) {
            rightLegImages[i] = GameUtils.loadImage("/games/dance/leg_" + i
                    + "_r.png");
        }

        for (int i = 0; i < leftLegImages.length; i++) {
            leftLegImages[i] = GameUtils.loadImage("/games/dance/leg_" + i
                    + "_l.png");
        }

        // Images
        headImage = GameUtils.loadImage("/games/wardrobe/base_head.png");
        eyesImage = GameUtils
                .loadImage("/games/wardrobe/eyes_" + playerData.getEyeStyle() + ".png");
        mouthImage = GameUtils.loadImage("/games/wardrobe/mouth_happy.png");
        chestImage = GameUtils.loadImage("/games/dance/chest.png");

        // Outfit slot 0 supplies the hat, slot 1 the hair and slot 2 the top. A negative value
        // means the slot is empty and leaves the image null, so paintDancer and render skip it.
        if (this.outfit.getItem(0) >= 0) {
            hatStyle = this.outfit.getItem(0);
            hatImage = GameUtils.loadImage("/games/wardrobe/hat" + hatStyle
                    + ".png");
        }

        if (this.outfit.getItem(1) >= 0) {
            hairStyle = this.outfit.getItem(1);
            // Hair has two layers: the "a" image is drawn over the face by paintDancer and the "b"
            // image behind the chest by render.
            hairFrontImage = GameUtils.loadImage("/games/wardrobe/hair"
                    + hairStyle + "a.png");
            hairBackImage = GameUtils.loadImage("/games/wardrobe/hair"
                    + hairStyle + "b.png");
        }

        // The top is never left empty; without one, style 4 is loaded so paintDancer still has
        // both an image and an offset row.
        if (this.outfit.getItem(2) >= 0) {
            topStyle = this.outfit.getItem(2);
        topImage = GameUtils.loadImage("/games/wardrobe/top" + topStyle
                    + ".png");
        } else {
            topStyle = 4;
        topImage = GameUtils.loadImage("/games/wardrobe/top4.png");
      }

        messagesImage = GameUtils.loadImage("/games/dance/messages.png");
        messagesBadImage = GameUtils.loadImage("/games/dance/messages_bad.png");

        arrowsImage = GameUtils.loadImage("/arrows_vert.png");

        // Judges
        for (int i = 0; i < judgeImages.length; i++) {
            judgeImages[i] = GameUtils.loadImage("/games/results_judges/judge"
                    + i + ".png");
            // Overwritten on each pass, so the last judge image's size remains.
            judgeWidth = judgeImages[i].getWidth();
            judgeHeight = judgeImages[i].getHeight();
        }

        backgroundImage = GameUtils.loadImage("/games/dance/dance_bg.png");

        System.out.println("DanceGameCanvas resources loaded");
    }

    /**
     * Unload all images.
     */
    public void unloadImages() {
        // Drops every image reference, the outfit images included, so loadImages must run again
        // before this canvas is reset or painted. System.gc only requests a collection.
        bigNumbersImage = null;
        buttonDownImage = null;
        greenUpImage = null;
        redUpImage = null;
        greenDownImage = null;
        redDownImage = null;
        statSameImage = null;
        moneyImage = null;
        messagesBadImage = null;
        messagesImage = null;
        resultsTitleImage = null;
        targetHitImage = null;
        targetOnImage = null;
        targetImage = null;

        for (int i = 0; i < rightLegImages.length; i++) {
            rightLegImages[i] = null;
        }

        for (int i = 0; i < leftLegImages.length; i++) {
            leftLegImages[i] = null;
        }
        chestImage = null;
        hairBackImage = null;
        hairFrontImage = null;
        topImage = null;
        hatImage = null;
        mouthImage = null;
        eyesImage = null;
        headImage = null;
        arrowsImage = null;

        // Judges
        for (int i = 0; i < judgeImages.length; i++) {
            judgeImages[i] = null;
        }

        backgroundImage = null;

        System.gc();
        System.out.println("DanceGameCanvas resources purged");
    }

    /**
     * Play music, or restart it if it is already playing.
     */
    public void playMusic() {

        // Does nothing while sound is off. Flushing first keeps a restart from layering a second
        // track over the first.
        if (GameUtils.soundEnabled) {
            // Stop any MIDI before starting a new one
            GameUtils.flushAudio();

            GameUtils.playAudioRepeat("ny19.mid", "audio/midi", -1);
        }
    }

    /**
     * Stop any playing sounds.
     */
    public void stopMusic() {
        // Called when play pauses and when time runs out.
        GameUtils.flushAudio();
    }

    /**
     * Pause the game.
     */
    private void pause() {
        // Only go pause the game during actual game play
        if (state != STATE_PLAYING && state != STATE_REPLAY) {
            return;
        }

        // Recording the pause moment lets resume push startTime forward by the paused time, so the
        // 60-second clock ignores time spent in the menu.
        pauseStartTime = System.currentTimeMillis();
        previousState = state;
        state = STATE_MENU;
        stopMusic();
    }

    /**
     * Un-pause the game.
     */
    private void resume() {
        // Example: a pause lasting 4500 ms moves startTime 4500 ms later, leaving the remaining
        // time unchanged. pauseStartTime is then zeroed, so a resume without a new pause adds
        // nothing.
        state = previousState;
        playMusic();

        if (pauseStartTime > 0) {
            long pauseOffset = System.currentTimeMillis() - pauseStartTime;
            startTime += pauseOffset;
        }

        pauseStartTime = 0;
    }

    /**
     * Shared variables initialisation.
     */
    public void reset() {
        // Prepares a new round by clearing the menu, replay and scoring fields, rebuilding the
        // lanes and starting the clock; it reads image sizes, so loadImages must have run.
        inPauseMenu = false;
        replaying = false;
        keyLogCount = 0;
        replayCount = 0;
        elapsedSeconds = timeLimit;
        keyLog = new int[maxKeyLog];
        timeLog = new long[maxKeyLog];
        menuIndex = 0;
        showingHelp = false;
        helpScroll = 0;
        helpHasMore = false;
        roundSeconds = 60;
        currentTime = 0;
        state = STATE_INTRO;
        previousState = state;
        poseHoldFrames = 20;
        poseActive = false;
        wrongKeyCount = 0;
        countdown = 60;
        bobIncreasing = true;
        spawnCounter = 0;
        // Both legs anchor at the centre: render draws the right leg with its left edge there and
        // the left leg with its right edge there.
        rightLegX[0] = (canvasWidth >> 1) - 1;
        leftLegX[0] = (canvasWidth >> 1) - 1;

        // Setup parameters for the bignumbers.png image which has a width
        // of 9x the individual digit
        digitWidth = bigNumbersImage.getWidth() / 9;
        // Key k uses cell k - 1, so nine cells cover keys 1 to 9; example: a 180-pixel-wide image
        // gives 20-pixel cells.
        digitHeight = bigNumbersImage.getHeight();

        // One strip of the four-strip message image, used to centre and clip messages.
        messageStripHeight = (messagesBadImage.getHeight() >> 2);
        messageFrame = 0;
        messageTimer = 0;
        messageDuration = 30;
        messageBad = false;
        showMessage = false;

        comboCount = 0;
        hitCount = 0;
        targetCount = 1;
        coolPercent = 0;
        pauseStartTime = 0;
        // Provisional; keyPressed sets startTime again when play actually begins from the intro.
        startTime = System.currentTimeMillis();
        poseIndex = 0;
        rightFlashTimer = 0;
        leftFlashTimer = 0;
        boardReady = false;

        minScrollSpeed = 2;
        maxScrollSpeed = 4;

        // Owning at least one of item 0 widens the gap between buttons from 40 to 55 pixels, so
        // fewer buttons pass in a round.
        if (playerData.getItemCount(0) > 0) {
            laneSpacing = 55;
        } else {
            laneSpacing = 40;
        }

        // Initialise lanes
        int numLanes = (canvasHeight << 2) / laneSpacing;
        // The lane count covers four screen heights at the chosen spacing; example: height 320 and
        // spacing 40 give 1280 / 40 = 32 lanes. Positions start at the bottom edge, so the first
        // button enters from below.
        int yPos = canvasHeight;
        int distance[] = new int[] { 8, yPos, 0 };

        // Each row begins {key digit, y position, hit flag}, the flag being 1 once the button has
        // been hit.
        lanes = new int[numLanes][4];

        for (int i = 0; i < numLanes; i++) {

            lanes[i][0] = laneKeys[GameUtils.randomInt(laneKeys.length)];
            // Each button sits laneSpacing times (randomInt(2) + 1) below the previous one, giving
            // uneven gaps.
            yPos += laneSpacing * (GameUtils.randomInt(2) + 1);
            lanes[i][1] = yPos;
            lanes[i][2] = 0;
        }

        // Pads sit 5 pixels below the top bar, and rising buttons are judged against this line.
        targetLineY = GameUtils.barHeight + 5;

    }

    /**
     * Start the game loop.
     */
    public void startGame() {
        // Starts the AnimationCanvas loop that drives update and render.
        start();
    }

    /**
     * Selected menu item.
     */
    private void selectMenuItem() {
        // Index 0 resumes and restarts the loop, 1 toggles sound, 2 opens help and 3 shows the
        // quit confirmation; the quit itself happens in keyPressed once that is confirmed.
        switch (menuIndex) {
        case 0:
            resume();
            startGame();
            break;
        case 1:
            GameUtils.toggleSound();
            break;
        case 2:
            showingHelp = true;
            break;
        case 3:
            inPauseMenu = true;
            break;
        default:
            break;
        }
    }
    
    private void registerKeyHit(int keyCode) {
    	// Sets leg poses and a pad flash for one key. It serves live hits from keyPressed and
    	// logged keys played back by update, and logs only in STATE_PLAYING.
    	poseActive = true;
        switch (keyCode) {
        // Keys 1, 4 and 7 flash the left pad and put the left leg in poses 2, 3 and 4. Keys 3, 6
        // and 9 flash the right pad and put the right leg in the same poses. All six record their
        // side in both swapped flags.
        case 1:
            rightLegSwapped = 0;
            leftLegSwapped = 0;
            rightLegPose = 0;
            leftLegPose = 2;
            leftFlashTimer = poseHoldLength;
            break;
        case 2:
            // Key 2 always flashes the left pad but moves the left leg only if the last side key
            // was 1, 4 or 7, or none has been pressed yet; after 3, 6 or 9 it moves the right leg.
            if (rightLegSwapped == 0) {
                leftLegPose = 1;
                rightLegPose = 0;
            } else {
                rightLegPose = 1;
                leftLegPose = 0;
            }
            leftFlashTimer = poseHoldLength;
            break;
        case 3:
            rightLegSwapped = 1;
            leftLegSwapped = 1;
            leftLegPose = 0;
            rightLegPose = 2;
            rightFlashTimer = poseHoldLength;
            break;
        case 4:
            rightLegSwapped = 0;
            leftLegSwapped = 0;
            leftLegPose = 3;
            rightLegPose = 0;
            leftFlashTimer = poseHoldLength;
            break;
        case 6:
            rightLegSwapped = 1;
            leftLegSwapped = 1;
            leftLegPose = 0;
            rightLegPose = 3;
            rightFlashTimer = poseHoldLength;
            break;
        case 7:
            rightLegSwapped = 0;
            leftLegSwapped = 0;
            leftLegPose = 4;
            rightLegPose = 0;
            leftFlashTimer = poseHoldLength;
            break;
        case 8:
            // Key 8 mirrors key 2 with pose 5 and the right pad flash, picking the leg from
            // leftLegSwapped.
            if (leftLegSwapped == 0) {
                leftLegPose = 5;
                rightLegPose = 0;
            } else {
                rightLegPose = 5;
                leftLegPose = 0;
            }
            rightFlashTimer = poseHoldLength;
            break;
        case 9:
            rightLegSwapped = 1;
            leftLegSwapped = 1;
            leftLegPose = 0;
            rightLegPose = 4;
            rightFlashTimer = poseHoldLength;
            break;
        // Other codes leave poses and pad timers as they are, although poseActive has already been
        // set.
        default:
            break;
        }
        
        // Only live play is logged, so replaying does not append to the log it is reading; the
        // time stored is seconds remaining.
        if (state == STATE_PLAYING && keyLogCount < keyLog.length){
	        keyLog[keyLogCount] = keyCode;
	        //logs time passed in decreasing order in seconds
	        timeLog[keyLogCount] = timeLimit - elapsedSeconds;
	        System.out.println("timeindex: " + timeLog[keyLogCount] + "  key id: " + keyLog[keyLogCount]);
	        if (keyLogCount < keyLog.length) {
	            keyLogCount++;
	        }
    	}
    }

    /**
     * Handle keypresses.
     */
    public void keyPressed(int keyCode) {

        // Select and cancel are handled first and return, so they never reach the scoring below;
        // GameUtils decides which codes count as either.
        if (GameUtils.isSelectKey(keyCode)) {
            // From the intro, select starts the music and the clock and enters play.
            if (state == STATE_INTRO) {
                playMusic();
                startTime = System.currentTimeMillis();
                state = STATE_PLAYING;
            } else if (state == STATE_RESULTS) {
                // Select on the results screen stops the loop and leaves for screen 0.
                stop();
                midlet.showScreen(0);
            } else if (state == STATE_MENU) {
                // In the quit confirmation, select leaves the game; otherwise it acts on the
                // highlighted menu item.
                if (inPauseMenu) {
                    GameUtils.playLowSound();
                    midlet.showScreen(0);
                } else {
                    selectMenuItem();
                }
            }
            return;
        } else if (GameUtils.isCancelKey(keyCode)) {
            // Cancel backs out of the quit confirmation or the help pages, pauses play or replay,
            // and on the results screen starts a replay.
            if (state == STATE_MENU) {
                if (inPauseMenu) {
                    inPauseMenu = false;
                } else if (showingHelp) {
                    showingHelp = false;
                    helpScroll = 0;
                    helpHasMore = false;
                }
            } else if (state == STATE_PLAYING || state == STATE_REPLAY) {
                pause();
            } else if (state == STATE_RESULTS) {
				//start replay
            	System.out.println("----REPLAY DATA LOGGED----");
            	for (int i = 0; i < replayCount; i++) {
					System.out.println("timeindex: " + timeLog[i] + "  key id: " + keyLog[i]);
				}
            	System.out.println("----START REPLAY----");
                // Replay restarts the clock and rewinds keyLogCount to 0 so update can walk the
                // log again. The lanes and score are not rebuilt, and render draws no buttons or
                // pads in STATE_REPLAY.
                playMusic();
                messageTimer = 0;
                startTime = System.currentTimeMillis();
                keyLogCount = 0;
                state = STATE_REPLAY;
                replaying = true;
            }
            return;
        }

        // getGameAction lets the direction and fire keys work in the menu alongside the number
        // keys 2, 8 and 5.
        int gameAction = getGameAction(keyCode);

        if (state == STATE_MENU) {
            if (keyCode == Canvas.KEY_NUM2 || gameAction == UP) {
                // Up scrolls help while it is shown; otherwise it moves the selection, stopping at
                // the first item.
                if (showingHelp) {
                    if (helpScroll > 0) {
                        helpScroll--;
                    }
                } else if (!inPauseMenu && menuIndex > 0) {
                    menuIndex--;
                }
            } else if (keyCode == Canvas.KEY_NUM8 || gameAction == DOWN) {
                // Down scrolls help only while paintPauseMenu has found more lines, and stops the
                // menu at its last item.
                if (showingHelp) {
                    if (helpHasMore) {
                        helpScroll++;
                    }
                } else if (!inPauseMenu
                        && menuIndex < GameStrings.pauseMenuItems.length - 1) {
                    menuIndex++;
                }
            } else if (keyCode == Canvas.KEY_NUM5 || gameAction == FIRE) {
                // Fire behaves like select: it quits from the confirmation or acts on the
                // highlighted item.
                if (inPauseMenu) {
                    GameUtils.playLowSound();
                    midlet.showScreen(0);
                } else {
                    selectMenuItem();
                }
            }
            return;
            // Simple dance start from intro state
        } else if (state == STATE_INTRO) {
            // Fire also starts play from the intro, and restarts the loop as well.
            if (keyCode == Canvas.KEY_NUM5 || gameAction == FIRE) {
                playMusic();
                startTime = System.currentTimeMillis();
                state = STATE_PLAYING;
                startGame();
            }
            return;
        } else if (state == STATE_RESULTS) {
            if (keyCode == Canvas.KEY_NUM5 || gameAction == FIRE) {
                stop();
                midlet.showScreen(0);
            }
        }

        // During play only number keys can score; 5 maps to a digit no button carries, so it never
        // hits.
        if (state == STATE_PLAYING) {
            int pressedKey = -1;

            if (keyCode == Canvas.KEY_NUM1) {
                pressedKey = 1;
            }
            if (keyCode == Canvas.KEY_NUM2) {
                pressedKey = 2;
            }
            if (keyCode == Canvas.KEY_NUM3) {
                pressedKey = 3;
            }
            if (keyCode == Canvas.KEY_NUM4) {
                pressedKey = 4;
            }
            if (keyCode == Canvas.KEY_NUM5) {
                pressedKey = 5;
            }
            if (keyCode == Canvas.KEY_NUM6) {
                pressedKey = 6;
            }
            if (keyCode == Canvas.KEY_NUM7) {
                pressedKey = 7;
            }
            if (keyCode == Canvas.KEY_NUM8) {
                pressedKey = 8;
            }
            if (keyCode == Canvas.KEY_NUM9) {
                pressedKey = 9;
            }

            // Only the button that the latest update picked as closest to the pad line can be hit.
            // The window runs from half a button height above targetLineY to one and a half
            // heights below; example: 30-pixel buttons with targetLineY 25 accept y from 10 to 69.
            // A wrong key or a press outside the window does nothing.
            int lane[] = lanes[closestLane];
            if (lane[2] == 0
                    && lane[0] == pressedKey
                    && lane[1] >= targetLineY
                            - (buttonDownImage.getHeight() >> 1)
                    && lane[1] < targetLineY + buttonDownImage.getHeight()
                            + (buttonDownImage.getHeight() >> 1)) {

                // Hit
                lanes[closestLane][2] = 1;

                // Setting the hit flag stops a second hit on this button and keeps update from
                // counting it as a miss when it leaves the screen.
                hitCount++;
                comboCount++;
                missStreak = 0;

                // Show messages at combos
                if (comboCount > 0 && comboCount % 3 == 0) {
                    // Every third hit in a row (3, 6, 9 and so on) shows a good message for
                    // messageDuration updates, starting with one full-screen flash.
                    showMessage = true;
                    messageTimer = messageDuration;
                    messageFrame = GameUtils.randomInt(4);
                    messageBad = false;
                }

                // Animate the legs and log the key
                registerKeyHit(pressedKey);
            }
        }
    }

    /**
     * Handle key release.
     */
    public void keyReleased(int arg0) {
        // Do nothing
    }

    /**
     * Render screen elements. Order is important, drawing potential background
     * elements first and foreground last in order.
     */
    public void render(Graphics g, int w, int h) {

        // A newly triggered message takes over one whole frame: the screen is filled white, or red
        // for misses, the chosen strip is drawn centred and showMessage is cleared, so the next
        // frame returns to the normal scene.
        if (showMessage && state == STATE_PLAYING) {
            g.setColor(messageBad ? 0xff0000 : 0xffffff);
            g.fillRect(0, 0, w, h);

            int px = (w - messagesImage.getWidth()) >> 1;
            // py centres a single strip, not the whole four-strip image.
            int py = (h - messageStripHeight) >> 1;

            if (messageBad) {
                px = (w - messagesBadImage.getWidth()) >> 1;
            }

            // Rumble
            if (messageTimer > messageDuration - 6) {
                // While messageTimer is within 6 of messageDuration (30 down to 25), the strip
                // shifts one pixel left or right by the timer's parity.
                if ((messageTimer & 1) == 1) {
                    px--;
                } else {
                    px++;
                }
            }

            // The clip is one strip tall; drawing the image shifted up by messageFrame strips
            // places the chosen strip in that window.
            if (messageBad) {
                g.setClip(px, py, messagesBadImage.getWidth(), messageStripHeight);
                messageStripHeight = (messagesBadImage.getHeight() >> 2);
            } else {
                g.setClip(px, py, messagesImage.getWidth(), messageStripHeight);
                messageStripHeight = (messagesImage.getHeight() >> 2);
            }

            g.drawImage(messageBad ? messagesBadImage : messagesImage, px, py - (messageStripHeight * messageFrame), Graphics.TOP | Graphics.LEFT);

            showMessage = false;

            return;
        }

        // Background
        GameUtils.drawGradient(0, 0xb28a01, g, 0, 0, w, h
                - bottomBarHeight);
        // The floor band fills the bottom bar down to 5 pixels above the bottom edge; the lines
        // and fill below finish that edge.
        GameUtils.drawGradient(0x575448, 0xcccc9a, g, 0, h - bottomBarHeight, w, bottomBarHeight - 5);

        g.setColor(0x838064);
        g.drawLine(0, h - 5, w, h - 5);

        g.setColor(0x060203);
        g.drawLine(0, h - 4, w, h - 4);

        g.setColor(0x575448);
        g.drawLine(0, h - 3, w, h - 3);

        g.setColor(0x616263);
        g.fillRect(0, h - 2, w, 2);

        // At each lower corner a lighter triangle sits one pixel larger than a dark one drawn over
        // it, leaving a thin outline.
        g.setColor(0x575448);
        g.fillTriangle(0, h - bottomBarHeight + 10, 23, h - bottomBarHeight
                + 10, 0, h - bottomBarHeight + 10 + 17);
        g.setColor(0x1f190e);
        g.fillTriangle(0, h - bottomBarHeight + 10, 22, h - bottomBarHeight
                + 10, 0, h - bottomBarHeight + 10 + 16);
        g.setColor(0x575448);
        g.fillTriangle(w, h - bottomBarHeight + 10, w - 23, h
                - bottomBarHeight + 10, w, h - bottomBarHeight + 10 + 17);
        g.setColor(0x1f190e);
        g.fillTriangle(w, h - bottomBarHeight + 10, w - 22, h
                - bottomBarHeight + 10, w, h - bottomBarHeight + 10 + 16);

        if (backgroundImage != null) {
            // Anchored at the bottom so the image rests 12 pixels below the top of the floor band.
            g.drawImage(backgroundImage, (w - backgroundImage.getWidth()) >> 1, h - bottomBarHeight + 12, Graphics.BOTTOM | Graphics.LEFT);
        }

        // Centres the top bar, which holds the clock, across the screen.
        int gameframeX = (w - GameUtils.gameWidth) >> 1;
        int gameframeY = 2;

        if (state == STATE_INTRO) {
            // The intro shows the instructions box with the title over it and a continue label.
            paintTextBox(g, w, h, "Dance to the right moves by pressing the correct number key when it passes over the pads on each side of the screen.", 0);

            int titleX = (w - GameUtils.dialogWidth) >> 1;
            int titleY = ((h - GameUtils.dialogHeight) >> 1) + 4;

            GameUtils.outlineFont.drawString(g, "Dance Star!", (w - GameUtils.outlineFont.stringWidth("Dance Star!")) >> 1, titleY);
            GameUtils.drawLeftLabel(g, this, GameStrings.commandContinue);

        } else if (state == STATE_PLAYING || state == STATE_REPLAY) {

            // The left x pos of the dancer
            int px = (w - (chestImage.getWidth() + 47 + 47)) >> 1;
            // px centres a span of the chest width plus 47 pixels on each side; example: a
            // 40-pixel chest on a 240-wide screen gives (240 - 134) / 2 = 53.
            int py = -8;

            // The shadow
            int shadowWidth = GameUtils.shadowWidth;
            int shadowHeight = GameUtils.shadowHeight;

            g.setColor(0x9a9876);
            // The shadow ellipse is centred on the first shoes offset row, under the feet.
            g.fillArc((w - shadowWidth) >> 1, py + WardrobeScreen.shoesOffsets[0][1] - (shadowHeight >> 1), shadowWidth, shadowHeight, 0, 360);

            // Back hair is drawn before the chest so it falls behind the body; its offset row
            // comes from outfit slot 1.
            if (hairBackImage != null) {
                int hairIndex = outfit.getItem(1);
                g.drawImage(hairBackImage, px + WardrobeScreen.hairBackOffsets[hairIndex][0] + bobOffset, py + WardrobeScreen.hairBackOffsets[hairIndex][1], Graphics.TOP | Graphics.LEFT);
            }

            g.drawImage(chestImage, px + WardrobeScreen.bodyOffset[0], py + WardrobeScreen.bodyOffset[1], Graphics.TOP | Graphics.LEFT);

            // Legs are drawn after the chest and before the upper layers, using the current pose
            // only while poseActive and the rest image otherwise.
            g.drawImage(rightLegImages[poseActive ? rightLegPose : 0], rightLegX[0], py + legY, Graphics.TOP | Graphics.LEFT);
            g.drawImage(leftLegImages[poseActive ? leftLegPose : 0], leftLegX[0], py + legY, Graphics.TOP | Graphics.RIGHT);

            // Adds the top, head, face, front hair and hat over the legs.
            paintDancer(g, px, py);

            if (poseIndex > 0) {
                if (poseTimer < -(poseThreshold << 1)) {
                    poseIndex = 0;
                    poseTimer = 0;
                } else if (poseTimer < -poseThreshold) {
                    poseIndex = 5;
                }
            }
            poseTimer--;

            // Restore main clip
            g.setClip(0, 0, w, h);

            // Buttons and pads are drawn only during live play; a replay shows the dancer and the
            // clock alone.
            if (state == STATE_PLAYING) {
                int spawnX = 0;

                for (int i = 0; i < lanes.length; i++) {
                    int lane[] = lanes[i];
                    int key = lane[0];
                    int sy = lane[1];

                    // Keys 1, 2, 4 and 7 go in the left column at x = 8 and the others in the
                    // right column, matching the pad that registerKeyHit flashes.
                    if (key == 1 || key == 4
                            || key == 7 || key == 2) {
                        spawnX = 8;
                    } else {
                    spawnX = w - buttonDownImage.getWidth() - 10;
                    }

                    // Translate key values to number image values 0-9
                    int numberPad = 5;
                    // Horizontal and vertical insets of the digit inside the button.
                    int translatedKey = 4;

                    // Buttons below the bottom edge are skipped; those rising past the top are
                    // still drawn and cut off by the screen.
                    if (sy <= h) {
                        g.drawImage(buttonDownImage, spawnX, sy, Graphics.TOP | Graphics.LEFT);
                        // Clipping to one cell and shifting the strip left by (key - 1) cells
                        // shows just that digit; example: key 8 with 20-pixel cells shifts the
                        // image 140 pixels left.
                        g.setClip(spawnX + numberPad, sy + translatedKey, digitWidth, digitHeight);
                        g.drawImage(bigNumbersImage, spawnX + numberPad - ((key - 1) * digitWidth), sy + translatedKey, Graphics.TOP | Graphics.LEFT);
                        g.setClip(0, 0, w, h);
                    }
                }

                g.setColor(0xffffff);

                // For the first 6 updates after a hit (timer 20 down to 15) the pad shows the hit
                // image, then the lit image until the timer reaches 0.
                if (leftFlashTimer > 0) {
                    g.drawImage(leftFlashTimer >=  poseHoldLength - 5 ? targetHitImage : targetOnImage, 2, targetLineY, Graphics.TOP | Graphics.LEFT);
                } else {
                    g.drawImage(targetImage, 2, targetLineY, Graphics.TOP | Graphics.LEFT);
                }

                // The right pad lines up under the right button column, which starts at the button
                // width plus 10 from the right edge.
                if (rightFlashTimer > 0) {
                    g.drawImage(rightFlashTimer >= poseHoldLength - 5 ? targetHitImage : targetOnImage, canvasWidth - (buttonDownImage.getWidth() + 8) - 9, targetLineY, Graphics.TOP | Graphics.LEFT);
                } else {
                    g.drawImage(targetImage, canvasWidth - (buttonDownImage.getWidth() + 8) - 9, targetLineY, Graphics.TOP | Graphics.LEFT);
                }
            }

             GameUtils.drawFrame(g, gameframeX, gameframeY, GameUtils.gameWidth, GameUtils.barHeight, Graphics.TOP | Graphics.LEFT);
            //clock
            elapsedSeconds = (currentTime - startTime) / 1000;
            // elapsedSeconds is derived from update's currentTime and advances only while frames
            // are painted; during play the clock shows seconds remaining.
            String timeString = " ";

            if (state == STATE_PLAYING) {
                timeString = "Time:  " + (timeLimit - elapsedSeconds);
            } else if (state == STATE_REPLAY) {
				// In a replay the label shows on three frames out of four and is blank on every
				// fourth, so it blinks.
				if (frameCount % 4 != 0) {
					timeString = GameStrings.buttonReplay;
				}
			}
            
			GameUtils.outlineFont.drawString(
					g,
					timeString,
					(w - GameUtils.outlineFont.stringWidth(timeString)) >> 1,
					8);
			GameUtils.drawRightLabel(g, this, GameStrings.commandMenu);

            // After the flash frame, the message stays over the scene until update counts
            // messageTimer down to 0. The clip is then restored so later drawing is not cut off.
            if (state == STATE_PLAYING && messageTimer > 0) {

                px = (w - messagesImage.getWidth()) >> 1;
                py = (h - messageStripHeight) >> 1;

                if (messageBad) {
                    px = (w - messagesBadImage.getWidth()) >> 1;
                }

                // Rumble
                if (messageTimer > messageDuration - 6) {
                    if ((messageTimer & 1) == 1) {
                        px--;
                    } else {
                        px++;
                    }
                }

                if (messageBad) {
                    g.setClip(px, py, messagesBadImage.getWidth(), messageStripHeight);
                    messageStripHeight = (messagesBadImage.getHeight() >> 2);
                } else {
                    g.setClip(px, py, messagesImage.getWidth(), messageStripHeight);
                    messageStripHeight = (messagesImage.getHeight() >> 2);
                }

                g.drawImage(messageBad ? messagesBadImage : messagesImage, px, py - (messageStripHeight * messageFrame), Graphics.TOP | Graphics.LEFT);

                g.setClip(0, 0, w, h);
            }

        } else if (state == STATE_MENU) {
            // The quit confirmation: select leaves for screen 0 and cancel returns to the menu.
            if (inPauseMenu) {
                paintTextBox(g, w, h, GameStrings.msgQuitGame, 0);
                GameUtils.drawLeftLabel(g, this, GameStrings.commandYes);
                GameUtils.drawRightLabel(g, this, GameStrings.commandNo);
            } else {
                paintPauseMenu(g, w, h);
            }
        } else {
            // Any remaining state here is STATE_RESULTS.
            paintResults(g, w, h);
        }
    }

    /**
     * Paint the pause menu.
     */
    private void paintPauseMenu(Graphics g, int w, int h) {

        // The menu box is centred on the screen.
        int px = (w - GameUtils.boxWidth) >> 1;
        int py = (h - GameUtils.boxHeight) >> 1;

        GameUtils.drawFrame(g, px, py, GameUtils.boxWidth, GameUtils.boxHeight, Graphics.TOP | Graphics.LEFT);

        if (showingHelp) {
            int ty = py + 10;

            // Help text is wrapped to the box width less 30 pixels and split into lines.
            String txt[] = BitmapFont.split("\n", GameUtils.plainFont.wrap(GameStrings.helpTexts[GameStrings.danceHelpIndex],
                    GameUtils.boxWidth - 30));
            // Recomputed on each paint; keyPressed lets the player scroll down only while this is
            // true.
            helpHasMore = false;
            for (int i = 0; i < txt.length; i++) {
                // Lines before helpScroll are skipped. Drawing stops when another line is still to
                // come and the next would fall within two line heights of the box bottom, which
                // flags more text below.
                if (i >= helpScroll) {
                    GameUtils.plainFont.drawString(g, txt[i], px + 15, ty);
                    ty += GameUtils.plainFont.getHeight();
                    if (i < txt.length - 1 && ty > (py + GameUtils.boxHeight - (GameUtils.plainFont.getHeight() << 1))) {
                        helpHasMore = true;
                        break;
                    }
                }
            }

            // Show arrows if there are options either way
            if (helpScroll > 0 || helpHasMore) {
                // The arrows are drawn at the right edge of the box whenever scrolling is possible
                // in either direction.
                g.drawImage(arrowsImage, (px + GameUtils.boxWidth - arrowsImage.getWidth()) + 3, (py + (GameUtils.boxHeight >> 1)) - (arrowsImage.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
            }

            GameUtils.drawRightLabel(g, this, GameStrings.commandBack);
        } else {
            GameUtils.outlineFont.drawString(g, GameStrings.titleGamePaused,
                    (w - GameUtils.outlineFont.stringWidth(GameStrings.titleGamePaused)) >> 1, py + 5);

            // The up and down arrows
            int arrowY = (h - arrowsImage.getHeight() - GameUtils.outlineFont.getHeight()) >> 1;
            // arrowsImage holds an up arrow in its top half and a down arrow in its bottom half.
            // Each is shown through a half-height clip, and only when the selection can move that
            // way.
            int arrowX = (w - arrowsImage.getWidth()) >> 1;

            if (menuIndex > 0) {
                g.setClip(arrowX, arrowY, arrowsImage.getWidth(), arrowsImage.getHeight() >> 1);
                g.drawImage(arrowsImage, arrowX, arrowY, Graphics.TOP | Graphics.LEFT);
            }

            // by is the bottom of the down arrow, below the selected item; drawing the image a
            // full height above by places its lower half inside the clip.
            int by = arrowY + (GameUtils.outlineFont.getHeight() + arrowsImage.getHeight());

            if (menuIndex < GameStrings.pauseMenuItems.length - 1) {
                g.setClip(arrowX, by - (arrowsImage.getHeight() >> 1), arrowsImage.getWidth(), arrowsImage.getHeight() >> 1);
                g.drawImage(arrowsImage, arrowX, by - arrowsImage.getHeight(), Graphics.TOP | Graphics.LEFT);
            }

            g.setClip(0, 0, w, h);

            // Only the selected item is drawn, centred on the screen between the arrows.
            int selectedY = (h - GameUtils.outlineFont.getHeight()) >> 1;

            GameUtils.outlineFont.drawString(g, GameStrings.pauseMenuItems[menuIndex],
                    (w - GameUtils.outlineFont.stringWidth(GameStrings.pauseMenuItems[menuIndex])) >> 1, selectedY);

            // The item at pauseMenuDefault gets a change label; every other item gets a select
            // label.
            if (menuIndex != GameStrings.pauseMenuDefault) {
                GameUtils.drawLeftLabel(g, this, GameStrings.commandSelect);
            } else {
                GameUtils.drawLeftLabel(g, this, GameStrings.commandChange);
            }
        }
    }

    /**
     * Paint the dancer's clothes and head.
     */
    public void paintDancer(Graphics g, int px, int py) {
        // Head
        if (topImage != null) {
            // Each layer is null-checked, so an empty hat or hair slot is skipped. The head, face,
            // hair and hat sway with bobOffset while the top stays still, and offsets come from
            // WardrobeScreen tables indexed by style.
            g.drawImage(topImage, px + WardrobeScreen.topOffsets[topStyle][0], py + WardrobeScreen.topOffsets[topStyle][1], Graphics.TOP | Graphics.LEFT);
        }
        if (headImage != null) {
            g.drawImage(headImage, px + WardrobeScreen.headOffset[0] + bobOffset, py + WardrobeScreen.headOffset[1], Graphics.TOP | Graphics.LEFT);
        }
        if (eyesImage != null) {
            g.drawImage(eyesImage, px + WardrobeScreen.eyesOffset[0] + bobOffset, py + WardrobeScreen.eyesOffset[1], Graphics.TOP | Graphics.LEFT);
        }
        if (mouthImage != null) {
            g.drawImage(mouthImage, px + WardrobeScreen.mouthOffset[0] + bobOffset, py + WardrobeScreen.mouthOffset[1], Graphics.TOP | Graphics.LEFT);
        }
        if (hairFrontImage != null) {
            g.drawImage(hairFrontImage, px + WardrobeScreen.hairOffsets[hairStyle][0] + bobOffset, py + WardrobeScreen.hairOffsets[hairStyle][1], Graphics.TOP | Graphics.LEFT);
        }
        if (hatImage != null) {
            g.drawImage(hatImage, px + WardrobeScreen.hatOffsets[hatStyle][0] + bobOffset, py + WardrobeScreen.hatOffsets[hatStyle][1], Graphics.TOP | Graphics.LEFT);
        }

    }

    /**
     * Paint a text box message.
     */
    private void paintTextBox(Graphics g, int w, int h, String msg,
            int yOffset) {
        // yOffset moves only the frame; the text lines below are centred on the screen whatever it
        // is.
        GameUtils.drawFrame(g, (w - GameUtils.dialogWidth) >> 1, ((h - GameUtils.dialogHeight) >> 1) + yOffset, GameUtils.dialogWidth, GameUtils.dialogHeight, Graphics.TOP | Graphics.LEFT);

        String txt[] = BitmapFont.split("\n", GameUtils.plainFont.wrap(msg, GameUtils.dialogWidth - 10));
        // Lines are centred as a block with 2 pixels between them, then moved 5 pixels down;
        // example: 3 lines of 10-pixel text on a 320-pixel screen start at (320 - 36) / 2 + 5 =
        // 147.
        int selectedY = (h - ((GameUtils.plainFont.getHeight() + 2) * txt.length)) >> 1;

        selectedY += 5;

        for (int i = 0; i < txt.length; i++) {
            GameUtils.plainFont.drawString(g, txt[i], (w - GameUtils.plainFont.stringWidth(txt[i])) >> 1, selectedY);
            selectedY += GameUtils.plainFont.getHeight() + 2;
        }
    }

    /**
     * Paint the results.
     */
    private void paintResults(Graphics g, int w, int h) {

        // The results dialog is centred, and its rows are laid out top to bottom from py.
        int px = (w - GameUtils.dialogWidth) >> 1;
        int py = (h - GameUtils.dialogHeight) >> 1;

        GameUtils.drawFrame(g, px, py, GameUtils.dialogWidth, GameUtils.dialogHeight, Graphics.TOP | Graphics.LEFT);

        // The title image straddles the dialog's top edge but never starts above y = 2.
        int tempY = py - (resultsTitleImage.getHeight() >> 1) + 7;

        if (tempY < 2) {
            tempY = 2;
        }      
        g.drawImage(resultsTitleImage, (getWidth() - resultsTitleImage.getWidth()) >> 1, tempY, Graphics.TOP | Graphics.LEFT);
        // Rows begin below the title, and px moves in 35 pixels to leave room for the judge
        // images.
        py += (resultsTitleImage.getHeight() >> 1) + 15;
        px += 35;

        String coolResult = Integer.toString(coolPercent) + "% Cool Moves";

        GameUtils.plainFont.drawString(g, coolResult, (getWidth() - (GameUtils.plainFont.stringWidth(coolResult))) >> 1, py);
        py += GameUtils.plainFont.getHeight() + 1;

        int rowSpace = 11;
        int moneyRowX = 45;
        int judgeXOffset = -2;
        int judgeYOffset = 0;

        int rowX = 0;

        GameUtils.plainFont.drawString(g, GameStrings.currencyRockCredz, px + rowX, py);
        g.drawImage(moneyImage, px + moneyRowX + rowX, py, Graphics.TOP | Graphics.LEFT);
        // Shows coolPercent * 3, the same amount update adds as money after a real round.
        GameUtils.plainFont.drawString(g, Integer.toString(coolPercent * 3), px + moneyRowX + moneyImage.getWidth() + 3 + rowX, py);
        py += GameUtils.plainFont.getHeight() + rowSpace - 5;
        // Rhythm
        g.drawImage(judgeImages[0], px - judgeImages[0].getWidth() + judgeXOffset, py
                - ((judgeImages[0].getHeight() - GameUtils.plainFont.getHeight()) >> 1), Graphics.TOP | Graphics.LEFT);
        GameUtils.plainFont.drawString(g, GameStrings.statRhythm, px, py);

        // All three stat rows use coolPercent alone: any nonzero score shows the up arrow, and
        // zero shows the unchanged icon.
        if (coolPercent == 0) {
            g.drawImage(statSameImage, px + moneyRowX, py + judgeYOffset, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawImage(greenUpImage, px + moneyRowX, py + judgeYOffset, Graphics.TOP | Graphics.LEFT);
        }

        py += GameUtils.plainFont.getHeight() + rowSpace;

        // Stardom
        g.drawImage(judgeImages[1], px - judgeImages[1].getWidth() + judgeXOffset, py
                - ((judgeImages[1].getHeight() - GameUtils.plainFont.getHeight()) >> 1), Graphics.TOP | Graphics.LEFT);
        GameUtils.plainFont.drawString(g, GameStrings.statStardom, px, py);

        if (coolPercent == 0) {
            g.drawImage(statSameImage, px + moneyRowX, py + judgeYOffset, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawImage(greenUpImage, px + moneyRowX, py + judgeYOffset, Graphics.TOP | Graphics.LEFT);
        }

        py += GameUtils.plainFont.getHeight() + rowSpace;

        // Ego
        g.drawImage(judgeImages[2], px - judgeImages[2].getWidth() + judgeXOffset, py
                - ((judgeImages[2].getHeight() - GameUtils.plainFont.getHeight()) >> 1), Graphics.TOP | Graphics.LEFT);
        GameUtils.plainFont.drawString(g, GameStrings.statEgo, px, py);

        if (coolPercent == 0) {
            g.drawImage(statSameImage, px + moneyRowX, py + judgeYOffset, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawImage(greenUpImage, px + moneyRowX, py + judgeYOffset, Graphics.TOP | Graphics.LEFT);
        }

        py += GameUtils.plainFont.getHeight() + rowSpace;

        // Continue leaves the game and the replay label starts playback, both handled in
        // keyPressed.
        GameUtils.drawLeftLabel(g, this, GameStrings.commandContinue);

		//show button for replay
		GameUtils.drawRightLabel(g, this, GameStrings.commandReplay);
    }

    /**
     * Overrides the AnimationCanvas's method
     */
    public void onStart() {
    }

    /**
     * Overrides the AnimationCanvas's method
     */
    public void onStop() {
        // When the loop stops, play or replay is paused so the clock freezes until resume; in
        // other states pause returns without change.
        pause();
    }

    public void update(int frameCount) {
        // Kept so render can blink the replay label.
        this.frameCount = frameCount;
        // currentTime is refreshed only on even frames, so two frames in a row share one
        // timestamp, and all timing in one update uses the same value.
        if (frameCount % 2 == 0) {
            currentTime = System.currentTimeMillis();
        }

        if (state == STATE_PLAYING || state == STATE_REPLAY) {
            roundSeconds = (currentTime - startTime) / 1000;

            // Time up checking
            if (currentTime >= startTime + (timeLimit * 1000)) {
                // Once 60 seconds of unpaused time have passed, music stops, the state moves to
                // results and the score is computed. Because the state leaves play and replay
                // here, the enclosing branch is skipped on later updates, so this and the fanfare
                // happen once per round.
                if (!timeUpHandled) {
                    stopMusic();

                    // Switch to results
                    state = STATE_RESULTS;

                    // Show how they performed
                    coolPercent = (hitCount * 100) / targetCount;

                    // Cap the max score
                    if (coolPercent > 100) {
                        // targetCount starts at 1 and grows as buttons leave the screen; example:
                        // 18 hits over 24 targets gives 1800 / 24 = 75 percent, worth 225 money.
                        coolPercent = 100;
                    }
                    // Fixes how many log entries the next replay may use; when a replay ends, this
                    // becomes the number of entries it played.
                    replayCount = keyLogCount;
                    if (!replaying) {
                        // Only a real round records the score and pays coolPercent * 3.
                        playerData.recordScore(coolPercent);
                        // Convert to money
                        playerData.addMoney(coolPercent * 3);
                    }
                }
                // No fanfare during replays
                if (!replaying) {
                    GameUtils.playSfx("fanfare"); // Sfx is only played once
                }
            }
            
            // In a replay, the next entry fires when the remaining seconds equal its logged value.
            // At most one entry fires per update, so several presses logged in the same second
            // play back on consecutive updates.
            if (state == STATE_REPLAY && keyLogCount < replayCount && (timeLimit - elapsedSeconds) == timeLog[keyLogCount]) {
				registerKeyHit(keyLog[keyLogCount]);
				if (keyLogCount < replayCount) {
					keyLogCount++;
				}
			}

            // Idle animation
            if (bobIncreasing) {
                // Bob forward
                bobOffset++;

                // Reaching 3 steps back to 2 and reverses, so the sway stays within -2 to 2 and
                // pauses one update at each end.
                if (bobOffset == 3) {
                    bobOffset = 2;
                    bobIncreasing = false;
                }
            } else {
                // Bob back
                bobOffset--;

                if (bobOffset == -3) {
                    bobOffset = -2;
                    bobIncreasing = true;
                }
            }
            
            // A pose lasts 20 updates from when poseActive was set. A later hit does not restart
            // this countdown, so its pose shows only for the updates left.
            if(poseActive){
            	poseHoldFrames--;
            	if(poseHoldFrames == 0){
            		poseActive = false;
            		poseHoldFrames = 20;
            	}
            }

            // Pad flashes and the message count down once per update and stop at 0.
            if (leftFlashTimer > 0) {
                leftFlashTimer--;
            }

            if (rightFlashTimer > 0) {
                rightFlashTimer--;
            }

            if (messageTimer > 0) {
                messageTimer--;
            }

            // closestLane is chosen among unhit buttons lower than half a button height above the
            // line, taking the smallest distance to targetLineY; if none qualifies, the previous
            // index is kept.
            int ly = 0;
            int closestDist = Integer.MAX_VALUE;

            for (int i = 0; i < lanes.length; i++) {
                int lane[] = lanes[i];
                ly = lane[1];

                if (lane[2] == 0) {
                    // Work out the button closest to the target hit spot for
                    // judging purposes
                    if (ly > targetLineY
                            - (buttonDownImage.getHeight() >> 1)) {
                        if (Math.abs(targetLineY - ly) < closestDist) {
                            closestDist = Math.abs(targetLineY - ly);
                            closestLane = i;
                        }
                    }
                }

                // Scroll up until off-screen
                if (ly >= -buttonDownImage.getHeight()) {
                    // A button keeps rising by scrollSpeed until it is fully above the top edge,
                    // with y below minus its height.
                    lane[1] -= scrollSpeed;
                } else {
                    // Recycle the button below the previous one
                    if (i == 0) {
                        // A button that has left the screen is reused with a new random digit,
                        // placed one or two spacings below its predecessor in the array (the last
                        // lane for index 0), so the lanes keep refilling from below.
                        lane[1] = lanes[lanes.length - 1][1] + laneSpacing
                                * (GameUtils.randomInt(2) + 1);
                        lane[0] = laneKeys[GameUtils.randomInt(laneKeys.length)];
                    } else {
                        lane[1] = lanes[i - 1][1] + laneSpacing
                                * (GameUtils.randomInt(2) + 1);
                        lane[0] = laneKeys[GameUtils.randomInt(laneKeys.length)];
                    }

                    // An unhit button leaving the screen is a miss: the combo ends and missStreak
                    // grows.
                    if (lane[2] == 0) {
                        comboCount = 0;
                        missStreak++;
                    }

                    // Miss messages
                    if (missStreak > 0 && missStreak % 3 == 1) {
                        // Miss messages fire when missStreak is 1, 4, 7 and so on.
                        showMessage = true;
                        messageTimer = messageDuration;
                        messageFrame = GameUtils.randomInt(4);
                        messageBad = true;
                    }

                    // Every button that leaves the screen during play counts as a target, hit or
                    // not. That makes this the denominator of coolPercent.
                    if (!replaying) {
                        // Each button leaving during live play adds one target, hit or not.
                        targetCount++;
                    }
                    // Clearing the hit flag lets the recycled button be hit again.
                    lane[2] = 0;
                }

                lanes[i] = lane;
            }

            // Speed up the scrolling over time
            scrollSpeed = minScrollSpeed
                    + ((((currentTime - startTime) * 100) / 60000) / 25);

            // The speed rises by one every 15 seconds above minScrollSpeed: elapsed ms * 100 /
            // 60000 is the percentage of a minute, divided by 25. Example: 2 at the start, 3 from
            // 15 s, then 4 from 30 s, with later values capped at maxScrollSpeed.
            if (scrollSpeed < minScrollSpeed) {
                scrollSpeed = minScrollSpeed;
            }
            if (scrollSpeed > maxScrollSpeed) {
                scrollSpeed = maxScrollSpeed;
            }
        }
    }
}
