import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Festival mini-game: find the missing band members and bring them to the stage
 */
public class FestivalScreen extends AnimationCanvas {
    //Storage of main class for showing other screens
    private MobilePet game;
    //Game status storage for modifying money, player attributes
    private GameState gameState = null;
    //Game states
    private static int STATE_INTRO = 0,
        STATE_PLAYING = 1,
        STATE_WON = 2,
        STATE_MENU = 3;
    //State (starts out intro)
    public int gameMode = STATE_INTRO,
        lastActiveGameMode = -1;
    //Flag to show "are you sure" when user quits
    private boolean isExiting = false;
    //Which pause menu item is selected
    private int menuIndex = 0;
    //Artwork for the up/down arrows in the pause menu and help text
    private Image scrollArrows = null;
    //Flag to indicate showing help in the pause menu
    private boolean isShowingHelp = false;
    //Current position of the scrolling help string
    private int textScroll = 0;
    //Flag to indicate whether there is more text than will fit on screen
    private boolean canScrollText = false;
    //Position table (not referenced by this screen)
    public int[][] initialPlayerPositions = {{755, 236}, {740, 234}, {725, 234}, {710, 236}};
    //Screen (canvas) size
    public int viewWidth, viewHeight;
    //Flag for blinking player when bumped
    public boolean isPlayerHurt = false;
    //Band head icon shown in the HUD
    private Image bandHeadImage;
    //Only reset with the game
    public long delayedFrames = 0L;
    //Accumulator for blinking on/off
    public int blinkToggle = 0;
    //Current animation frame (0-3)
    public int frame = 0;
    //Tile display variables
    public int bgColor = 0xcbef01;
    /**
     * Row-major grid read as tiles[row][col]. Every row is measured with tiles[0].length, so all
     * rows must be the same length. 0 is open ground, positive values block movement and choose
     * artwork in drawMap, and negative values are goal tiles.
     */
    public int[][] tiles;
    /**
     * Pixel offsets added to map coordinates when drawing. Once the view scrolls right or down
     * they are zero or negative.
     */
    public int cameraX = 0,
        cameraY = 0,
        mapWidth = 0,
        mapHeight = 0;
    /**
     * Map pixels are tile index times 18. The level built in loadImages has 45 columns and 40
     * rows.
     */
    public int tileWidth = 18,
        tileHeight = 18;
    /**
     * Item actors now on the map. spawnRandomItem stops adding at 20, and checkPickups lowers the
     * count when one is taken.
     */
    private int itemCount = 0;
    /**
     * Filled in loadImages with kinds 2 and 3. Kind 2 fills five of the eight entries, so it is
     * picked for about 62% of spawns.
     */
    private int[] items;
    //Activity sprites
    private Vector actors;
    /**
     * The same object is also stored in actors. canMoveTo and drawMap compare against this
     * reference, so both must point to the same actor.
     */
    public Actor player;
    //Band members currently on a goal tile
    public int collectedCount = 0;
    //Amount to add to sprite timers on the next sort
    public int addToTimers = 0;
    //Flag and end time for power-up
    public int powerupId = 0;
    /**
     * Absolute end time in ms. It is tested as powerupTime - timeNow < 0, and resumeGame moves it
     * forward by the length of the pause.
     */
    public long powerupTime = 0L;
    //Kinds to be used when randomly spawning enemies
    private int[] enemies = {4, 1};
    //The actor that was poked
    public Actor pokedSprite = null;
    //Movement direction values (one per band member)
    public int[][] directions = {{0, -1}, {-1, 0}, {1, 0}, {0, 1}};
    //Time the current run started (for calculating level completion time)
    private long startTime;
    /**
     * Both are -1 while unset. timeFinish is stamped on winning and timePause on entering the
     * pause menu.
     */
    private long timeFinish,
        timePause;
    /**
     * Rank from 0 to 4, set on winning. It indexes reward and GameStrings.finishMessages, so it
     * must stay below reward.length.
     */
    private int finishRank;
    /**
     * -1 means there is no stored record. After a faster finish it holds the new time, and
     * renderResults relies on that to announce a new record.
     */
    private long previousBestTime = -1L;
    /**
     * At most one of these is true at a time: keyPressed sets one and clears the other three, and
     * keyReleased clears all four.
     */
    public boolean isMovingLeft = false, isMovingRight = false,
        isMovingUp = false, isMovingDown = false;
    public boolean initialisingGame = false,
        inputDisabled = false;
    /**
     * Absolute time after which another item may spawn. Starting at 0 lets the first spawn be
     * tried on the first playing update.
     */
    public long itemTimer = 0L;
    //References to sprite artwork
    public Image[] artwork = new Image[21];
    /**
     * releaseImages nulls these, so loadImages must run again before the screen is drawn.
     */
    public Image playerArtwork, enemyArtwork, bandArtwork, stageArtwork, topArtwork, pokeArtwork,
        resultsTitleImage, arrowImage, arrowImageGrey;
    public Image arrowGreenUp, arrowRedUp, arrowGreenDown, arrowRedDown, statIcon, moneyImage;
    /**
     * Money for each rank, indexed by finishRank. Rank 0 pays 300 and rank 4 pays nothing.
     */
    private int[] reward = {300, 200, 150, 100, 0};
    private final int maxData = 4;
    private boolean hasSlowPress, hasFastWalk;
    /**
     * Holds FestivalEffect objects. update steps them, drawMap draws them last, and each is
     * dropped once its frameCounter reaches 0.
     */
    private Vector spawnedSprites = new Vector();
    /**
     * Indexed by FestivalEffect.type. checkPickups uses 0 for a kind 2 pickup, 1 for a kind 3
     * pickup and 2 above band members.
     */
    private Image[] effectImages = new Image[3];
    //Most band members seen on goal tiles so far
    private int bestCollectedCount = 0;
    /**
     * Timer text for the HUD. update refreshes it from the start, pause or finish time depending
     * on the mode.
     */
    private String currentTime = "00:00.00";
    /**
     * Read once per playing update, so updateGame, checkPickups and the item and power-up timers
     * all see the same clock value.
     */
    public long timeNow = 0L;
    /**
     * Strip drawn over the top of the map. The lowest 2 of its 17 pixels stay black as a divider.
     */
    public int hudWidth = 128,
        hudHeight = 17;
    private int spawnDelay = 0;
    /**
     * Indexed 0 to 2 for the three stat rows in renderResults.
     */
    private Image[] judgeFaces = new Image[3];
    /**
     * Ends up holding the size of the last judge face loaded.
     */
    private int judgeWidth = 0,
        judgeHeight = 0;

    /**
     * Create a new festival screen
     * @param gameRef Main game class, for showing another screen
     * @param gameStateRef Reference to current game state, so we can update money, attributes, etc.
     * @param wt Width of game screen
     * @param ht Height of game screen
     */
    public FestivalScreen(MobilePet gameRef, GameState gameStateRef, int wt, int ht) {
        super(wt, ht);
        //Set screen dimensions
        this.viewWidth = wt;
        this.viewHeight = ht;
        //Store reference to main class, so we can load another screen when quitting
        this.game = gameRef;
        //Store reference to main game state, so we can update money, stats, etc.
        this.gameState = gameStateRef;
    }

    /**
     * Load artwork assets for current gameplay session
     */
    public void loadImages() {
        //Load the appropriate player gender artwork
        if (gameState.getGender() == 1) {
            // Gender value 1 selects the girl sheet and any other value the default sheet.
            playerArtwork = GameUtils.loadImage("/games/festival/objects/fighter/player/walk_girl.png");
        } else {
            playerArtwork = GameUtils.loadImage("/games/festival/objects/fighter/player/walk.png");
        }
        //Load other sprite sheets
        enemyArtwork = GameUtils.loadImage("/games/festival/objects/fighter/enemy/walk.png");
        bandArtwork = GameUtils.loadImage("/games/festival/objects/fighter/band/walk.png");
        //Tiles and other objects
        artwork[0] = GameUtils.loadImage("/games/festival/tiles/tree.png");
        artwork[1] = GameUtils.loadImage("/games/festival/tiles/log.png");
        artwork[2] = GameUtils.loadImage("/games/festival/tiles/fence.png");
        artwork[3] = GameUtils.loadImage("/games/festival/tiles/stone_big.png");
        artwork[4] = GameUtils.loadImage("/games/festival/tiles/stone_sml.png");
        artwork[5] = GameUtils.loadImage("/games/festival/tiles/bush.png");
        artwork[6] = GameUtils.loadImage("/games/festival/tiles/people_1.png");
        artwork[7] = GameUtils.loadImage("/games/festival/tiles/people_2.png");
        artwork[8] = GameUtils.loadImage("/games/festival/tiles/people_3.png");
        artwork[9] = GameUtils.loadImage("/games/festival/tiles/people_4.png");
        // Slot 14 must hold the stage because tile 666 draws artwork[14]. Slots 10 to 13, 18 and
        // 19 are never loaded here, and drawMap skips null slots.
        artwork[14] = GameUtils.loadImage("/games/festival/objects/stage.png");
        //Items
        artwork[15] = GameUtils.loadImage("/games/festival/tiles/beer.png");
        // Slot 16 is drawn over tile 15, and slot 17 is shown in slices by tiles 628 and 629.
        artwork[16] = GameUtils.loadImage("/games/festival/tiles/stone_wtr.png");
        artwork[17] = GameUtils.loadImage("/games/festival/objects/drugs.png");
        // Slot 20 is a strip of four equal cells. drawMap picks a cell by frame for frozen
        // enemies.
        artwork[20] = GameUtils.loadImage("/games/festival/objects/smoke.png");
        //Interface artwork
        topArtwork = GameUtils.loadImage("/games/festival/top.png");
        pokeArtwork = GameUtils.loadImage("/games/festival/bla.png");
        resultsTitleImage = GameUtils.loadImage("/games/results_title.png");
        //Attribute arrows
        arrowGreenUp = GameUtils.loadImage("/games/green_up.png");
        arrowGreenDown = GameUtils.loadImage("/games/green_down.png");
        arrowRedUp = GameUtils.loadImage("/games/red_up.png");
        arrowRedDown = GameUtils.loadImage("/games/red_down.png");
        statIcon = GameUtils.loadImage("/games/stat_same.png");
        moneyImage = GameUtils.loadImage("/money.png");
        arrowImageGrey = GameUtils.loadImage("/games/festival/arrow_off.png");
        arrowImage = GameUtils.loadImage("/games/festival/arrow_on.png");
        stageArtwork = GameUtils.loadImage("/games/festival/stage.png");
        //Effects
        this.effectImages[0] = GameUtils.loadImage("/games/festival/time_extended.png");
        this.effectImages[1] = GameUtils.loadImage("/games/festival/ohno.png");
        this.effectImages[2] = GameUtils.loadImage("/games/festival/time_plus.png");
        //Other Band imagery
        bandHeadImage = GameUtils.loadImage("/games/festival/band_head.png");
        scrollArrows = GameUtils.loadImage("/arrows_vert.png");
        //Judge faces
        for (int judgeIndex = 0; judgeIndex < this.judgeFaces.length; judgeIndex++) {
            // Loads judge0.png, judge1.png and judge2.png.
            this.judgeFaces[judgeIndex] = GameUtils.loadImage("/games/results_judges/judge" + judgeIndex + ".png");
            this.judgeWidth = this.judgeFaces[judgeIndex].getWidth();
            this.judgeHeight = this.judgeFaces[judgeIndex].getHeight();
        }
        //Build the initial tile map for this level
        tiles = null;
        tiles = new int[][]{{5, 5, 5, 5, 5, 5, 15, 5, 5, 5, 5, 5, 103, 103, 103, 103, 103, 103, 103, 103, 103, 5, 5, 15, 5,
                15, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5},
                {5, 5, 5, 15, 5, 5, 5, 5, 5, 5, 15, 9, 0, 0, 0, 0, 0, 0, 0, 0, 0, 8, 5, 5, 5, 5, 5, 5, 15, 5, 5, 5, 5,
                5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5},
                {5, 5, 5, 5, 15, 5, 5, 13, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 12, 5, 5, 5,
                15, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 15},
                {5, 5, 5, 5, 5, 5, 9, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 8, 5, 5, 5,
                5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5},
                {5, 5, 5, 5, 5, 13, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 0, 0, 0, 0, 0, 12, 5, 5,
                13, 102, 1, 1, 1, 1, 1, 1, 1, 12, 5},
                {5, 5, 5, 5, 9, 0, 0, 0, 0, 0, 0, 0, 109, 110, 1, 0, 1, 1, 0, 0, 0, 0, 0, 0, 107, 1, 0, 0, 0, 0, 0, 0,
                5, 15, 0, 107, 1, 1, 1, 1, 1, 1, 1, 1, 5},
                {5, 15, 13, 0, 0, 0, 0, 0, 0, 0, 0, 110, 1, 0, 0, 0, 107, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                8, 9, 0, 109, 1, 1, 1, 1, 1, 1, 1, 1, 5},
                {15, 5, 0, 0, 0, 0, 0, 0, 0, 1, 1, 109, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 5},
                {5, 5, 11, 0, 0, 109, 0, 0, 0, 107, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 5},
                {5, 5, 5, 7, 0, 0, 0, 777, 0, 0, 109, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 8},
                {5, 5, 15, 5, 105, 0, 0, 0, 0, 110, 1, 1, 1, 0, 0, 0, 0, 1, 1, 109, 107, 1, 1, 1, 0, 0, 0, 1, 1, 0, 0,
                0, 0, 0, 0, 0, 666, 1, 1, 1, 1, 1, 1, 1, 1},
                {5, 5, 5, 5, 0, 0, 0, 0, 0, 109, 1, 107, 1, 0, 0, 1, 1, 107, 1, 0, 0, 0, 107, 1, 0, 0, 0, 107, 1, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0, -2, -2, -2, 0, 0, 0},
                {5, 5, 5, 9, 0, 0, 0, 0, 0, 0, 108, 1, 0, 0, 0, 107, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, -2, -1, -2, 0, 0, 0},
                {5, 15, 13, 0, 0, 0, 0, 0, 0, 0, 0, 109, 0, 0, 0, 0, 109, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, -2, -2, -2, 0, 0, 109},
                {5, 9, 0, 0, 0, 0, 0, 0, 0, 0, 0, 110, 1, 0, 0, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 108, 1, 0,
                0, 0, 0, 110, 1, 0, 0, 0, 0, 0, 0, 0},
                {0, 0, 0, 0, 0, 108, 1, 0, 0, 0, 0, 0, 0, 0, 0, 107, 1, 0, 0, 0, 0, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1,
                0, 109, 0, 0, 0, 0, 0, 0, 1, 1, 0, 0},
                {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 107, 1, 1, 1, 0, 109, 0, 0, 0, 0, 107,
                1, 110, 1, 0, 0, 0, 0, 0, 0, 107, 1, 0, 0},
                {0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 107, 1, 0, 0, 107, 1, 0, 1, 1, 0, 0, 0, 110,
                1, 0, 0, 0, 0, 0, 110, 1, 0, 0, 0, 0, 0},
                {0, 0, 0, 0, 0, 0, 0, 0, 0, 107, 1, 0, 0, 0, 0, 0, 0, 0, 101, 0, 0, 0, 0, 0, 0, 0, 107, 1, 0, 0, 0, 0,
                0, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                {109, 0, 0, 0, 0, 0, 0, 0, 0, 105, 0, 0, 0, 0, 0, 0, 0, 1, 1, 0, 0, 0, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                107, 1, 0, 109, 0, 108, 1, 109, 0, 0, 0, 105},
                {0, 110, 1, 0, 0, 0, 0, 0, 1, 1, 0, 0, 0, 0, 0, 0, 0, 107, 1, 0, 0, 0, 107, 1, 0, 0, 0, 108, 1, 0, 0, 0,
                0, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 109},
                {0, 0, 0, 102, 0, 0, 0, 0, 107, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 109, 0, 0, 110, 1, 0, 0, 0,
                0, 107, 1, 0, 0, 0, 0, 109, 0, 0, 0, 0, 0},
                {0, 0, 0, 0, 109, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 0, 0, 108, 1, 0, 0, 1, 1, 108, 1,
                109, 0, 1, 1, 1, 1, 0, 0, 0, 109, 0, 0, 0},
                {0, 0, 0, 108, 1, 0, 0, 0, 0, 0, 0, 1, 1, 102, 1, 1, 0, 0, 0, 0, 104, 1, 0, 0, 0, 0, 1, 1, 107, 1, 0, 0,
                0, 0, 107, 1, 107, 1, 1, 1, 0, 0, 0, 109, 10},
                {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 107, 1, 0, 107, 1, 109, 0, 0, 0, 0, 0, 0, 0, 0, 0, 107, 1, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 107, 1, 0, 6, 15, 5, 5},
                {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 777, 0,
                0, 0, 0, 0, 0, 1, 1, 8, 5, 15, 5},
                {0, 0, 0, 1, 1, 0, 0, 0, 0, 0, 0, 107, 1, 0, 0, 0, 0, 109, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 107, 1, 0, 12, 5, 5},
                {0, 0, 0, 107, 1, 0, 0, 0, 0, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 110, 1, 0, 0, 0, 1, 1, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 5, 5},
                {0, 0, 108, 1, 0, 0, 0, 0, 0, 107, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 0, 0, 0, 107, 1, 109, 0, 0,
                0, 1, 1, 0, 0, 0, 0, 0, 0, 0, 10, 5, 5},
                {0, 0, 110, 1, 0, 0, 0, 109, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 777, 0, 0, 0, 107, 1, 0, 0, 0, 0, 0, 108, 1,
                110, 1, 107, 1, 109, 108, 1, 0, 0, 0, 6, 5, 5, 15},
                {0, 0, 102, 0, 0, 0, 1, 1, 0, 0, 0, 0, 0, 0, 0, 1, 1, 0, 0, 0, 0, 0, 109, 0, 0, 0, 0, 0, 0, 0, 0, 109,
                0, 0, 0, 0, 0, 1, 1, 0, 0, 5, 5, 5, 5},
                {0, 0, 1, 1, 0, 0, 107, 1, 0, 0, 0, 0, 0, 0, 0, 107, 1, 0, 0, 0, 0, 110, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 107, 1, 0, 0, 5, 5, 5, 5},
                {0, 0, 107, 1, 0, 0, 0, 105, 0, 0, 0, 0, 0, 0, 105, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 777, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 8, 5, 5, 5},
                {0, 0, 0, 108, 1, 0, 0, 0, 102, 0, 0, 0, 0, 102, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 1, 1, 0, 0, 0, 0, 12, 5, 5},
                {0, 0, 0, 110, 1, 0, 0, 0, 0, 1, 1, 110, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 0, 0, 108, 1, 0, 0, 0, 0,
                108, 1, 0, 0, 107, 1, 0, 0, 0, 0, 0, 5, 5},
                {0, 0, 0, 0, 0, 0, 0, 0, 0, 107, 1, 0, 0, 0, 0, 0, 0, 1, 1, 0, 0, 0, 107, 1, 0, 0, 110, 1, 0, 0, 0, 0,
                0, 109, 0, 1, 1, 0, 0, 0, 0, 0, 10, 5, 5},
                {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 107, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 101, 0, 0, 0, 0,
                0, 102, 107, 1, 0, 0, 0, 0, 6, 5, 5, 5},
                {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 10, 5, 5, 15, 5},
                {0, 0, 0, 0, 0, 0, 110, 1, 0, 0, 0, 0, 0, 0, 0, 0, 107, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 107, 1, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 6, 5, 5, 5, 5, 5, 5},
                {105, 103, 103, 103, 103, 103, 103, 103, 103, 103, 103, 103, 103, 103, 103, 103, 103, 103, 103, 103,
                103, 103, 103, 103, 103, 103, 103, 103, 103, 103, 103, 103, 103, 103, 103, 103, 103, 103, 5, 5, 5, 15,
                5, 5, 5}};
        int[][] startTiles = null;
        //Reset camera to the top-left corner
        this.cameraX = 0;
        this.cameraY = 0;
        //See if the player owns item 11 (changes the player's sprite set)
        this.hasFastWalk = false;
        // Owning item 11 only changes the last value passed to the player actor: 6 instead of 5.
        if (this.gameState.getItemCount(11) > 0) {
            this.hasFastWalk = true;
        }
        //See if the player owns item 8 (changes the enemies' setting)
        this.hasSlowPress = false;
        // Owning item 8 only changes the last value passed to each spawned enemy: 2 instead of 4.
        if (this.gameState.getItemCount(8) > 0) {
            this.hasSlowPress = true;
        }
        //Create actors (player, band members, enemies)
        this.actors = new Vector();
        // The player starts at column 40, row 32, which is pixel (720, 576) on this 45 by 40 map.
        // It is added to actors first, so sortSprites always has an element 0.
        this.player = new Actor(this, 6, "",
            (this.tiles[0].length - 5) * tileWidth, (this.tiles.length - 8) * tileHeight,
            (this.hasFastWalk ? 6 : 5));
        this.player.setImage(this.playerArtwork);
        this.actors.addElement(player);
        int bandMemberCount = 0;
        Actor newActor;
        // Rows are scanned top to bottom and columns left to right, and that order decides which
        // marker gets which directionIndex.
        for (int rowIndex = 0; rowIndex < this.tiles.length; rowIndex++) {
            for (int colIndex = 0; colIndex < this.tiles[0].length; colIndex++) {
                //Tile 777 marks a band member's starting position
                if (this.tiles[rowIndex][colIndex] == 777) {
                    // The marker is cleared to open ground. 777 is positive, and canMoveTo would
                    // treat it as an obstacle.
                    this.tiles[rowIndex][colIndex] = 0;
                    int tileX = colIndex;
                    int tileY = rowIndex;
                    // At most directions.length members are created, and extra markers just become
                    // open ground. This map holds four markers, matching the four entries and the
                    // win count in updateGame.
                    if (bandMemberCount < this.directions.length) {
                        newActor = new Actor(this, 0, "", tileX * tileWidth, tileY * tileHeight, 6);
                        newActor.setImage(bandArtwork);
                        newActor.directionIndex = bandMemberCount;
                        this.actors.addElement(newActor);
                        // Members stand still until updateGame starts them moving.
                        newActor.setMoving(false);
                        bandMemberCount++;
                    }
                }
            }
        }
        //Create random enemies on free tiles away from the player
        int maxEnemies = 15;
        // This makes fifteen attempts, not fifteen enemies. A try is dropped if its tile is not 0
        // or if it lies within two tiles of the player on either axis.
        for (int enemyCount = 0; enemyCount < maxEnemies; enemyCount++) {
            int tileX = GameUtils.randomInt(this.tiles[0].length);
            int tileY = GameUtils.randomInt(this.tiles.length);
            try {
                if (tiles[tileY][tileX] == 0
                    && Math.abs(this.player.tileY - tileY) > 2) {
                    if (Math.abs(this.player.tileX - tileX) > 2) {
                        newActor =
                            new Actor(this, enemies[GameUtils.randomInt(enemies.length)], "",
                                tileX * tileWidth, tileY * tileHeight, (hasSlowPress ? 2 : 4));
                        newActor.setImage(this.enemyArtwork);
                        this.actors.addElement(newActor);
                    }
                }
            } catch (Exception e) {
                //Skip positions that could not be used
            }
        }
        //Calculate level limits (the last row is left out of the height)
        this.mapHeight = (this.tiles.length * this.tileHeight) - this.tileHeight;
        // Example: 45 columns give 45 * 18 = 810 pixels.
        this.mapWidth = this.tiles[0].length * this.tileWidth;
        //Kinds to choose from when randomly spawning items
        this.items = new int[]{
            2, 3, 3, 2, 2, 3, 2, 2
        };
        //Get previous best time
        try {
            // With no record, previousBestTime stays at -1. A failed read is ignored the same way.
            if (SaveStore.exists("besttime")) {
                this.previousBestTime = SaveStore.readLong(SaveStore.read("besttime"));
            }
        } catch (Exception e) {
            //Couldn't load time, so keep the "no record" value
        }
    }

    /**
     * Release artwork assets from memory
     */
    public void releaseImages() {
        //Mark artwork as unused for garbage collection
        for (int i = 0; i < this.artwork.length; i++) {
            this.artwork[i] = null;
        }
        this.bandHeadImage = null;
        this.playerArtwork = null;
        this.enemyArtwork = null;
        this.bandArtwork = null;
        this.resultsTitleImage = null;
        this.topArtwork = null;
        this.pokeArtwork = null;
        // The map, actors and player are cleared too, so reset, render and update all need
        // loadImages to run first.
        this.tiles = null;
        this.actors = null;
        this.player = null;
        //Attribute arrows
        this.arrowGreenUp = null;
        this.arrowGreenDown = null;
        this.arrowRedUp = null;
        this.arrowRedDown = null;
        this.statIcon = null;
        this.moneyImage = null;
        this.stageArtwork = null;
        this.arrowImage = null;
        this.arrowImageGrey = null;
        //Effects
        this.effectImages[0] = null;
        this.effectImages[1] = null;
        this.effectImages[2] = null;
        this.scrollArrows = null;
        // This is only a request; the VM decides when the memory is reclaimed.
        System.gc();
    }

    /**
     * See if player picked up any items
     */
    private void checkPickups() {
        Actor player = null;
        //Retrieve reference to player sprite
        for (int i = 0; i < this.actors.size(); i++) {
            player = (Actor) this.actors.elementAt(i);
            if (player.isPlayer) {
                //We found the player's info
                break;
            }
        }
        // This is reached only when actors is empty.
        if (player == null) {
            return;
        }
        //Loop through all actors to see which ones the player is overlapping
        Actor bandMember = null;
        Actor powerup = null;
        for (int i = 0; i < this.actors.size(); i++) {
            Actor actor = (Actor) this.actors.elementAt(i);
            // Overlap means the positions are within 20 pixels on both axes, slightly more than
            // one 18-pixel tile.
            if (Math.abs(player.posX - actor.posX) < 20
                && Math.abs(player.posY - actor.posY) < 20) {
                if (actor.kind == 2) {
                    //Collectible item
                    actor.onTouched();
                    //Remove the actor
                    this.actors.removeElementAt(i);
                    // Step back so the element that moved into slot i is not skipped.
                    i--;
                    this.itemCount--; //Removed 1 item
                    //Add a little effect
                    this.spawnedSprites.addElement(new FestivalEffect(this, 0, 30, actor.posX - (this.effectImages[0].getWidth() >> 1), actor.posY - this.effectImages[0].getHeight(), 0, -1));
                    GameUtils.playAudio("pick.mid", "audio/midi");
                    //Show an effect above every band member that is still on the move
                    for (int j = 0; j < actors.size(); j++) {
                        bandMember = (Actor) this.actors.elementAt(j);
                        if (bandMember.kind == 0
                            && bandMember.getProgress() >= 0
                            && !bandMember.isFinished()) {
                            this.spawnedSprites.addElement(new FestivalEffect(this, 2, 30, bandMember.posX - (this.effectImages[2].getWidth() >> 1), bandMember.posY - this.effectImages[2].getHeight() - 30, 0, -1));
                        }
                    }
                } else if (actor.kind == 3) {
                    //Hazard item; starts the timed effect
                    actor.onTouched();
                    //Remove the actor
                    this.actors.removeElementAt(i);
                    i--;
                    this.itemCount--; //Removed 1 item
                    //Add a little effect
                    this.spawnedSprites.addElement(new FestivalEffect(this, 1, 30, actor.posX - (this.effectImages[1].getWidth() >> 1), actor.posY - this.effectImages[1].getHeight(), 0, -1));
                    GameUtils.playAudio("hit.mid", "audio/midi");
                    //Clear the tile under the item
                    this.tiles[actor.tileY][actor.tileX] = 0;
                    //Activate the effect for 10 seconds
                    this.powerupId = 1;
                    // Lasts ten seconds from this update's clock. resumeGame extends it by any
                    // time spent paused.
                    this.powerupTime = this.timeNow + 10000L;
                } else {
                    //Let the sprite react to being touched
                    actor.onTouched();
                }
            }
        }
        //Spawn new items at most once per second
        if (this.itemTimer - this.timeNow < 0L) {
            // A failed try leaves the timer as it is, so the next update tries again.
            if (spawnRandomItem()) {
                //We spawned something, so reset the timer
                this.itemTimer = this.timeNow + 1000L;
            }
        }
        // Clears powerupId once the end time has passed. While nothing is active powerupTime is 0,
        // so this keeps powerupId at 0.
        if (this.powerupTime - this.timeNow < 0L) {
            //The effect has run out
            this.powerupId = 0;
        }
    }

    /**
     * Sort the sprites vector so we can make sure sprites are stacked in proper order
     * Also advances sprite timers if needed after a pause
     */
    private void sortSprites() {
        // Insertion sort into a new vector. actors is drained from the front and then replaced, so
        // it must hold at least one element; the player is always present.
        Vector sorted = new Vector();
        //Start sort with first sprite
        Actor smallest = (Actor) this.actors.elementAt(0);
        // The first element gets addToTimers without the one-minute cap that the others get.
        if (smallest.getProgress() >= 0) {
            smallest.timer += this.addToTimers;
        }
        sorted.addElement(smallest);
        this.actors.removeElementAt(0);
        //Sort rest of sprites
        while (this.actors.size() > 0) {
            smallest = (Actor) this.actors.firstElement();
            Actor testSprite;
            // Only actors with progress 0 or more get the added time.
            if (this.addToTimers > 0) {
                //Advance timers of sprites that have not finished
                if (smallest.getProgress() >= 0) {
                    smallest.timer += this.addToTimers;
                }
                //Cap timers at one minute from now
                if (smallest.timer > (this.timeNow + (1000 * 60))) {
                    smallest.timer = this.timeNow + (1000 * 60);
                }
            }
            int smallestDepth = smallest.posY;
            boolean sorted2 = false;
            //Scan existing items for correct insert position
            for (int sortIndex = 0; sortIndex < sorted.size(); sortIndex++) {
                testSprite = (Actor) sorted.elementAt(sortIndex);
                // An actor with a larger posY is placed toward the front. drawMap walks the vector
                // from the back, so those actors are drawn later within a row.
                if ((smallest != null) && (smallestDepth > testSprite.posY)) {
                    if (sortIndex == 0) {
                        //New first entry
                        sorted.insertElementAt(smallest, 0);
                        // Removes the actor just inserted, which was actors.firstElement.
                        actors.removeElementAt(0);
                        sorted2 = true;
                    } else {
                        sorted.insertElementAt(smallest, sortIndex);
                        actors.removeElementAt(0);
                        sorted2 = true;
                    }
                    break;
                }
            }
            // No placed entry had a smaller posY, so the actor goes last.
            if (!sorted2) {
                //We reached end of array and didn't get sorted, so shove on the end
                sorted.addElement(smallest);
                this.actors.removeElementAt(0);
            }
        }
        //Reset the "time to add" accumulator
        this.addToTimers = 0;
        this.actors = sorted;
    }

    /**
     * Reset the game state
     */
    public void reset() {
        // This reads player, so loadImages must have run first. It clears run state but leaves the
        // tiles and actors as they are.
        this.isExiting = false;
        this.menuIndex = 0;
        this.isShowingHelp = false;
        this.textScroll = 0;
        this.canScrollText = false;
        this.timeNow = 0L;
        this.currentTime = "00:00.00";
        this.delayedFrames = 0L;
        this.addToTimers = 0;
        this.powerupId = 0;
        this.powerupTime = 0;
        this.itemCount = 0;
        this.isMovingLeft = false;
        this.isMovingRight = false;
        this.isMovingUp = false;
        this.isMovingDown = false;
        this.initialisingGame = false;
        this.inputDisabled = false;
        this.itemTimer = 0L;
        this.pokedSprite = null;
        //Reset the pick count and record
        this.collectedCount = 0;
        this.bestCollectedCount = 0;
        //Reinitialise timers so we know we haven't started yet
        this.startTime = -1L;
        this.timeFinish = -1L;
        this.timePause = -1L;
        //Calculate camera position according to starting position
        if (this.player.posX > (this.viewWidth - 30)) {
            // Centre the view on the player, then clamp. Example: a 240-wide view gives 120 - 720
            // = -600, which is clamped to 240 - 810 = -570.
            this.cameraX = ((this.viewWidth >> 1) - this.player.posX);
            if (this.cameraX > 0) {
                //Clamp to the left edge of the map
                this.cameraX = 0;
            } else if (this.cameraX < (this.viewWidth - this.mapWidth)) {
                //Clamp to the right edge of the map
                this.cameraX = (this.viewWidth - this.mapWidth);
            }
        }
        // The same rule applies vertically. Example: a 320-high view gives 160 - 576 = -416, which
        // is clamped to 320 - 702 = -382.
        if (this.player.posY > (this.viewHeight - 30)) {
            this.cameraY = ((this.viewHeight >> 1) - this.player.posY);
            if (this.cameraY > 0) {
                //Clamp to the top edge of the map
                this.cameraY = 0;
            } else if (this.cameraY < (this.viewHeight - this.mapHeight)) {
                //Clamp to the bottom edge of the map
                this.cameraY = (this.viewHeight - this.mapHeight);
            }
        }
        this.gameMode = STATE_INTRO;
    }

    /**
     * Start game after user hits continue
     */
    public void startLevel() {
        //Make sure finish time is unset until we finish the level
        this.timeFinish = -1L;
        //Start the run timer
        this.startTime = System.currentTimeMillis();
        // Elapsed time is counted from here, so time spent on the intro is not included.
        this.gameMode = STATE_PLAYING;
    }

    /**
     * Render game screen
     * @param g Device graphics context object
     * @param wt Width of screen
     * @param ht Height of screen
     */
    public void render(Graphics g, int wt, int ht) {
        //First clear screen
        g.setColor(this.bgColor);
        g.fillRect(0, 0, wt, ht);
        // Every mode draws the map first, so its dialog sits on top.
        if (this.gameMode == STATE_INTRO) {
            drawMap(g, wt, ht);
            // The offset of 9 moves the box 9 pixels below centre.
            drawMessage(g, wt, ht, "The rest of the band have gone missing!\nSearch the area, track down the rest of the band and get them to the stage, quick!", 9);
            //Title
            int titleLeft = ((wt - GameUtils.boxWidth) >> 1),
                titleTop = ((ht - GameUtils.boxHeight) >> 1) + 8 - GameUtils.barHeight;
            GameUtils.drawFrame(g, titleLeft, titleTop, GameUtils.gameWidth, GameUtils.barHeight, (Graphics.TOP | Graphics.LEFT));
            GameUtils.outlineFont.drawString(g, "Get to the Gig!", (wt - GameUtils.outlineFont.stringWidth("Get to the Gig!")) >> 1, titleTop + 6);
            GameUtils.drawLeftLabel(g, this, GameStrings.commandContinue);
        } else if (this.gameMode == STATE_PLAYING) {
            //First render the tile map, so the overlay objects (timer, score, etc.) are on top
            drawMap(g, wt, ht);
            GameUtils.drawRightLabel(g, this, GameStrings.commandMenu);
        } else if (this.gameMode == STATE_MENU) {
            drawMap(g, wt, ht);
            if (this.isExiting) {
                //Ask if the user is sure they want to quit
                drawMessage(g, wt, ht, GameStrings.msgQuitGame, 0);
                GameUtils.drawLeftLabel(g, this, GameStrings.commandYes);
                GameUtils.drawRightLabel(g, this, GameStrings.commandNo);
            } else {
                renderHelp(g, wt, ht);
            }
        } else if (this.gameMode == STATE_WON) {
            //Render results of level
            drawMap(g, wt, ht);
            renderResults(g, wt, ht);
        }
    }

    private void renderHelp(Graphics g, int wt, int ht) {
        //Draw border
        int top = (ht - GameUtils.boxHeight) >> 1,
            right = (wt - GameUtils.boxWidth) >> 1;
        GameUtils.drawFrame(g, right, top, GameUtils.boxWidth, GameUtils.boxHeight, (Graphics.TOP | Graphics.LEFT));
        if (this.isShowingHelp) {
            //Draw help text, with scrolling support if needed
            int y = top + 10;
            // Wrapped again on every render at box width minus 30. Lines before textScroll are
            // skipped.
            String[] text = BitmapFont.split("\n", GameUtils.plainFont.wrap(GameStrings.helpTexts[GameStrings.gigHelpIndex],
                GameUtils.boxWidth - 30));
            // Recomputed on each render. keyPressed lets DOWN scroll only while this is true.
            this.canScrollText = false;
            for (int j = 0; j < text.length; j++) {
                if (j < this.textScroll) {
                    //Current line is above visible line range; skip to next line
                    continue;
                }
                GameUtils.plainFont.drawString(g, text[j], right + 15, y);
                y += GameUtils.plainFont.getHeight();
                //If we ran out of screen, assume we can scroll, then break out of processing loop
                if (y > (top + GameUtils.boxHeight - (GameUtils.plainFont.getHeight() << 1))) {
                    canScrollText = true;
                    break;
                }
            }
            //Show the scroll arrows if the text is scrolled or there is more below
            if (this.textScroll > 0
                || this.canScrollText) {
                g.drawImage(this.scrollArrows, right + GameUtils.boxWidth - this.scrollArrows.getWidth() + 3, top + (GameUtils.boxHeight >> 1) - (this.scrollArrows.getHeight() >> 1), (Graphics.TOP | Graphics.LEFT));
            }
            //Display command string to get back to previous screen
            GameUtils.drawRightLabel(g, this, GameStrings.commandBack);
            return;
        }
        //Title of the pause menu
        GameUtils.outlineFont.drawString(g, GameStrings.titleGamePaused, (wt - GameUtils.outlineFont.stringWidth(GameStrings.titleGamePaused)) >> 1, top + 5);
        // Up arrow, one font line and down arrow are centred as one block.
        top = ((ht - this.scrollArrows.getHeight()) - GameUtils.outlineFont.getHeight()) >> 1;
        int left = (wt - this.scrollArrows.getWidth()) >> 1;
        //Draw the UP arrow if we're not at the beginning of the menu
        if (this.menuIndex > 0) {
            // scrollArrows holds both arrows stacked. Clipping to the top half shows only the up
            // arrow.
            g.setClip(left, top, this.scrollArrows.getWidth(), this.scrollArrows.getHeight() >> 1);
            g.drawImage(this.scrollArrows, left, top, (Graphics.TOP | Graphics.LEFT));
        }
        //Draw the DOWN arrow if we're not at the end of the menu
        top += GameUtils.outlineFont.getHeight() + this.scrollArrows.getHeight();
        if (this.menuIndex < (GameStrings.pauseMenuItems.length - 1)) {
            // Clip to a half-height band and draw the image one full height up, so only its lower
            // half, the down arrow, shows.
            g.setClip(left, top - (this.scrollArrows.getHeight() >> 1), this.scrollArrows.getWidth(), this.scrollArrows.getHeight() >> 1);
            g.drawImage(this.scrollArrows, left, top - this.scrollArrows.getHeight(), (Graphics.TOP | Graphics.LEFT));
        }
        // Reset the clip so the item text below is not cut.
        g.setClip(0, 0, wt, ht);
        top = (ht - GameUtils.outlineFont.getHeight()) >> 1;
        GameUtils.outlineFont.drawString(g, GameStrings.pauseMenuItems[this.menuIndex], (wt - GameUtils.outlineFont.stringWidth(GameStrings.pauseMenuItems[this.menuIndex])) >> 1, top);
        //One menu item uses a different left label
        if (this.menuIndex != GameStrings.pauseMenuDefault) {
            GameUtils.drawLeftLabel(g, this, GameStrings.commandSelect);
        } else {
            GameUtils.drawLeftLabel(g, this, GameStrings.commandChange);
        }
    }

    private void drawMessage(Graphics g, int wt, int ht, String text, int verticalOffset) {
        //Draw a box with the wrapped message centred in it
        GameUtils.drawFrame(g, (wt - GameUtils.boxWidth) >> 1, ((ht - GameUtils.boxHeight) >> 1) + verticalOffset, GameUtils.boxWidth, GameUtils.boxHeight, (Graphics.TOP | Graphics.LEFT));
        // Wrapped at box width minus 10.
        String[] post = BitmapFont.split("\n", GameUtils.plainFont.wrap(text, GameUtils.boxWidth - 10));
        // The block is centred using height + 1 per line, then shifted by verticalOffset like the
        // box.
        int lineTop = ((ht - ((GameUtils.plainFont.getHeight() + 1) * post.length)) >> 1) + verticalOffset;
        for (int j = 0; j < post.length; j++) {
            GameUtils.plainFont.drawString(g, post[j], (wt - GameUtils.plainFont.stringWidth(post[j])) >> 1, lineTop);
            lineTop += GameUtils.plainFont.getHeight() + 2;
        }
    }

    private void renderResults(Graphics g, int wt, int ht) {
        //Draw border
        int top = (ht - GameUtils.resultsHeight) >> 1,
            right = (wt - GameUtils.resultsWidth) >> 1;
        GameUtils.drawFrame(g, right, top, GameUtils.resultsWidth, GameUtils.resultsHeight, (Graphics.TOP | Graphics.LEFT));
        //Header image
        int headerTop = (top - (this.resultsTitleImage.getHeight() >> 1)) + 2;
        if (headerTop < 2) {
            //Keep it from overlapping with the top of the screen
            headerTop = 2;
        }
        g.drawImage(this.resultsTitleImage, (this.getWidth() - this.resultsTitleImage.getWidth()) >> 1, headerTop, (Graphics.TOP | Graphics.LEFT));
        top += (this.resultsTitleImage.getHeight() >> 1) + 12;
        int leftPos = right + 30;
        long time = this.timeFinish - this.startTime;
        // updateGame has already stored a faster finish in previousBestTime, so equality marks a
        // new record. A time that ties the stored record also shows this line.
        if (time == this.previousBestTime) {
            //Let the user know they set a new record
            GameUtils.plainFont.drawString(g, "New Fastest Time!", (this.getWidth() - GameUtils.plainFont.stringWidth("New Fastest Time!")) >> 1, top);
            top += GameUtils.plainFont.getHeight();
        }
        //Show time it took to finish
        GameUtils.plainFont.drawString(g, "Total Time: " + formatTime(this.timeFinish - this.startTime), (this.getWidth() - GameUtils.plainFont.stringWidth("Total Time: " + formatTime(this.timeFinish - this.startTime))) >> 1, top);
        top += GameUtils.plainFont.getHeight();
        // The stored record is shown only when this run was slower.
        if (time > this.previousBestTime) {
            //Slower than the record, so show fastest time
            GameUtils.plainFont.drawString(g, "Fastest Time: " + formatTime(this.previousBestTime), (this.getWidth() - GameUtils.plainFont.stringWidth("Fastest Time: " + formatTime(this.previousBestTime))) >> 1, top);
            top += GameUtils.plainFont.getHeight();
        }
        //Message depends on your rank
        GameUtils.plainFont.drawString(g, GameStrings.finishMessages[finishRank], (this.getWidth() - GameUtils.plainFont.stringWidth(GameStrings.finishMessages[finishRank])) >> 1, top);
        top += GameUtils.plainFont.getHeight() + 1;
        int titleTop = 8,
            iconVerticalOffset = -2,
            tabTop = 0;
        //Money reward
        GameUtils.plainFont.drawString(g, GameStrings.currencyRockCredz, leftPos, top);
        g.drawImage(this.moneyImage, leftPos + 50, top, (Graphics.TOP | Graphics.LEFT));
        GameUtils.plainFont.drawString(g, Integer.toString(this.reward[finishRank]), leftPos + 50 + this.moneyImage.getWidth() + 3, top);
        top += GameUtils.plainFont.getHeight() + titleTop - 5;
        //First stat
        g.drawImage(this.judgeFaces[0], leftPos - this.judgeFaces[0].getWidth() + iconVerticalOffset, top - ((this.judgeFaces[0].getHeight() - GameUtils.plainFont.getHeight()) >> 1), (Graphics.TOP | Graphics.LEFT));
        GameUtils.plainFont.drawString(g, GameStrings.statHappiness, leftPos, top);
        // Rank 4 (more than six minutes) shows the unchanged icon. Every other rank shows the rise
        // arrow, and the same test repeats for all three stats.
        if (finishRank == 4) {
            //No change
            g.drawImage(this.statIcon, leftPos + 50, top + tabTop, (Graphics.TOP | Graphics.LEFT));
        } else {
            //Raised
            g.drawImage(this.arrowGreenUp, leftPos + 50, top + tabTop, (Graphics.TOP | Graphics.LEFT));
        }
        top += GameUtils.plainFont.getHeight() + titleTop;
        //Second stat
        g.drawImage(this.judgeFaces[1], leftPos - this.judgeFaces[1].getWidth() + iconVerticalOffset, top - ((this.judgeFaces[1].getHeight() - GameUtils.plainFont.getHeight()) >> 1), (Graphics.TOP | Graphics.LEFT));
        GameUtils.plainFont.drawString(g, GameStrings.statStardom, leftPos, top);
        if (finishRank == 4) {
            //No change
            g.drawImage(this.statIcon, leftPos + 50, top + tabTop, (Graphics.TOP | Graphics.LEFT));
        } else {
            //Raised
            g.drawImage(this.arrowGreenUp, leftPos + 50, top + tabTop, (Graphics.TOP | Graphics.LEFT));
        }
        top += GameUtils.plainFont.getHeight() + titleTop;
        //Third stat
        g.drawImage(this.judgeFaces[2], leftPos - this.judgeFaces[2].getWidth() + iconVerticalOffset, top - ((this.judgeFaces[2].getHeight() - GameUtils.plainFont.getHeight()) >> 1), (Graphics.TOP | Graphics.LEFT));
        GameUtils.plainFont.drawString(g, GameStrings.statEgo, leftPos, top);
        if (finishRank == 4) {
            //No change
            g.drawImage(this.statIcon, leftPos + 50, top + tabTop, (Graphics.TOP | Graphics.LEFT));
        } else {
            //Raised
            g.drawImage(this.arrowGreenUp, leftPos + 50, top + tabTop, (Graphics.TOP | Graphics.LEFT));
        }
        top += GameUtils.plainFont.getHeight() + titleTop;
        GameUtils.drawLeftLabel(g, this, GameStrings.commandContinue);
    }

    /**
     * Check if target tile is an obstacle or a collectible (or off-map)
     * @param actor Actor that requires translation
     * @param startTileX Actor's starting horizontal tile number
     * @param startTileY Actor's starting vertical tile number
     * @param tileX Actor's target horizontal tile number
     * @param tileY Actor's target vertical tile number
     * @return Whether or not the actor should translate
     */
    public boolean canMoveTo(Actor actor, int startTileX, int startTileY, int tileX, int tileY) {
        // Any index outside the grid throws and falls into the catch, so moves off the map are
        // refused.
        try {
            // These tile codes apply to the player only. For other actors, 1001, 130 and 444 fall
            // through to the positive-tile branch and block.
            if (actor == this.player
                && this.tiles[tileY][tileX] == 1001) {
                //The player collected this tile
                this.collectedCount++;
                //Remove the tile from the map
                this.tiles[tileY][tileX] = 0;
                //Allow the move to happen
                return true;
            } else if ((actor == this.player) && (tiles[tileY][tileX] == 130)) {
                return true;
            } else if ((actor == this.player) && (tiles[tileY][tileX] == 444)) {
                return true;
            } else if ((actor == this.player
                && this.tiles[tileY][tileX] == 628)
                || (actor == this.player
                && this.tiles[tileY][tileX] == 629)) {
                //The player may not step on these tiles
                return false;
            } else if ((this.tiles[tileY][tileX] >= 500) && (this.tiles[tileY][tileX] <= 510)) {
                //The player clears these tiles when walking over them
                if (actor == this.player) {
                    this.tiles[tileY][tileX] = 0;
                }
                return true;
            } else if (this.tiles[tileY][tileX] == 0) {
                //Open space
                if (startTileX == tileX && startTileY == tileY) {
                    return true;
                } else if (this.tiles[tileY][tileX] == 1) {
                    return false;
                } else {
                    return true;
                }
            } else if (this.tiles[tileY][tileX] >= 0) {
                //Obstacle
                return false;
            } else {
                //Goal tiles can be walked on
                return true;
            }
        } catch (Exception e) {
            //Off the map
            return false;
        }
    }

    /**
     * Spawn a random game item in a location not currently occupied
     * @return True if we spawned something
     */
    private boolean spawnRandomItem() {
        //Limit the number of items on the map
        if (this.itemCount < 20
            && this.items != null) {
            int newX = 0,
                newY = 0;
            //Choose a random position on the map
            newX = GameUtils.randomInt(this.tiles[0].length);
            newY = GameUtils.randomInt(this.tiles.length);
            // Only the tile value is checked, so an item can appear under an actor or on top of
            // another item.
            if (this.tiles[newY][newX] == 0) {
                //Unoccupied; now choose a random item
                int itemIndex = GameUtils.randomInt(items.length);
                // Only kinds 2 and 3 add an actor. A free tile still returns true even if the
                // chosen kind is neither.
                if (items[itemIndex] == 2) {
                    Actor piece = new Actor(this, items[itemIndex], null, newX * this.tileWidth, newY * this.tileHeight, 0);
                    piece.setImage(this.artwork[15]);
                    this.actors.addElement(piece);
                    this.itemCount++; //Added an item
                } else if (items[itemIndex] == 3) {
                    Actor piece = new Actor(this, items[itemIndex], null, newX * this.tileWidth, newY * this.tileHeight, 10);
                    this.actors.addElement(piece);
                    this.itemCount++; //Added an item
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Update actors (sprite direction/position, timers, etc.)
     */
    private void updateGame() {
        if (this.gameMode != STATE_PLAYING) {
            //Haven't hit the continue button yet, so don't do anything
            return;
        }
        // frame cycles 0, 1, 2, 3 once per update. drawMap uses it for the bobbing arrow and the
        // smoke cell.
        if (this.frame == 3) {
            //Reset frame
            this.frame = 0;
        } else {
            //Advance to next frame
            this.frame++;
        }
        //Move the actors and count band members on goal tiles
        this.collectedCount = 0;
        for (int i = 0; i < this.actors.size(); i++) {
            Actor actor = (Actor) this.actors.elementAt(i);
            actor.update();
            // tileY and tileX index the grid directly, so an actor outside it throws here.
            if (this.tiles[actor.tileY][actor.tileX] < 0
                && actor.kind == 0) {
                this.collectedCount++;
                System.out.println("ID:" + actor.directionIndex + " x:" + actor.posX + " y:" + actor.posY);
                // bestCollectedCount is the highest count reached so far. Only a new high starts the
                // arriving member moving and plays a sound, except the last arrival, which gets
                // the fanfare instead.
                if (this.collectedCount > this.bestCollectedCount) {
                    this.bestCollectedCount = this.collectedCount;
                    actor.setMoving(true);
                    if (this.bestCollectedCount < this.directions.length) {
                        GameUtils.playAudio("success.mid", "audio/midi");
                    }
                }
            }
        }
        //See if all band members have arrived
        if (this.collectedCount >= this.directions.length) {
            this.gameMode = STATE_WON;
            GameUtils.playSfx("fanfare");
            //Set our finish time
            this.timeFinish = System.currentTimeMillis();
            //See if we have a new fastest time
            if (this.previousBestTime == -1L
                || (this.timeFinish - this.startTime) < this.previousBestTime) {
                this.previousBestTime = this.timeFinish - this.startTime;
                //Write time to storage
                try {
                    SaveStore.writeLong(this.previousBestTime, "besttime");
                } catch (Exception e) {
                    //Couldn't save the time; we still have it in memory, so keep going
                }
            }
            //Rank the completion time
            long time = this.timeFinish - this.startTime;
            // The limits in ms are 180000, 240000, 300000 and 360000. Example: 250000 ms is rank
            // 2, giving 50 fame and reward[2] = 150 money.
            if (time <= (1000 * 60 * 3)) {
                //Up to 3 minutes, award 100 points
                this.finishRank = 0;
                this.gameState.addFame(100);
            } else if (time <= (1000 * 60 * 4)) {
                //Up to 4 minutes, award 75 points
                this.finishRank = 1;
                this.gameState.addFame(75);
            } else if (time <= (1000 * 60 * 5)) {
                //Up to 5 minutes, award 50 points
                this.finishRank = 2;
                this.gameState.addFame(50);
            } else if (time <= (1000 * 60 * 6)) {
                //Up to 6 minutes, award 40 points
                this.finishRank = 3;
                this.gameState.addFame(40);
            } else {
                //Slower than that, no points
                this.finishRank = 4;
                this.gameState.addFame(0);
            }
            this.gameState.addMoney(this.reward[this.finishRank]);
        }
        //Update sprite depths
        sortSprites();
    }

    /**
     * Advance game objects and update accumulators
     * @param m Value supplied by the caller (unused)
     */
    public void update(int animationFrame) {
        // Actors, pickups, effects and blinking only advance while playing; the pause menu freezes
        // them.
        if (this.gameMode == STATE_PLAYING) {
            this.timeNow = System.currentTimeMillis();
            updateGame();
            //Check what the player touched
            checkPickups();
            //Update spawned effects
            if (this.spawnedSprites.size() > 0) {
                // Effects are stepped in list order, and removal steps i back so none is skipped.
                for (int i = 0; i < this.spawnedSprites.size(); i++) {
                    FestivalEffect effect = (FestivalEffect) this.spawnedSprites.elementAt(i);
                    effect.step();
                    //See if we need to remove this object
                    if (effect.frameCounter == 0) {
                        // An effect created with f frames is removed after f steps.
                        spawnedSprites.removeElementAt(i);
                        i--;
                    } else {
                        spawnedSprites.setElementAt(effect, i);
                    }
                }
            }
            //Toggle blinking
            this.blinkToggle = (this.blinkToggle == 0 ? 1 : 0);
        }
        //Update formatted time string
        if (this.gameMode == STATE_PLAYING) {
            if (this.startTime > -1L) {
                this.currentTime = formatTime(System.currentTimeMillis() - this.startTime);
            }
        } else if (this.gameMode == STATE_MENU) {
            //Show the time at which the game was paused
            if (this.timePause > -1L) {
                // Frozen at the moment of pausing while the menu is shown.
                this.currentTime = formatTime(this.timePause - this.startTime);
            }
        } else if (this.gameMode == STATE_WON) {
            if (this.timeFinish > -1L) {
                this.currentTime = formatTime(this.timeFinish - this.startTime);
            }
        }
    }

    /**
     * Draw game tiles, sprites, effects and the HUD
     * @param g Current device graphics context object
     * @param wt Width of screen
     * @param ht Height of screen
     */
    private void drawMap(Graphics g, int wt, int ht) {
        // shiftVert of 26 moves the whole map down so the top row clears the HUD.
        int tldUnitsDifferences = 0,
            tldUnitValue = 0,
            shiftHoriz = 0,
            shiftVert = 26;
        //Bounds to speed up drawing
        int left = Math.abs(this.cameraY / this.tileHeight),
            right = (ht / this.tileHeight) + left + 7;
        if (this.tiles.length < right) {
            right = this.tiles.length;
        }
        // Column range for sprite culling: two columns of margin on the left and five on the
        // right. Example: cameraX -570 on a 240-wide view gives left 29 and right 47, clamped to
        // 45.
        left = Math.abs(this.cameraX / this.tileWidth) - 2;
        if (left < 0) {
            left = 0;
        }
        right = (wt / this.tileWidth) + left + 5;
        if (this.tiles[0].length < right) {
            right = this.tiles[0].length;
        }
        try {
            // Every tile is visited. The pixel-window test below decides what gets drawn.
            for (int rowIndex = 0; rowIndex < this.tiles.length; rowIndex++) {
                for (int colIndex = 0; colIndex < this.tiles[0].length; colIndex++) {
                    // A row's top edge is row * 18, minus half a tile, plus shiftVert and the
                    // camera.
                    int coordX = shiftHoriz + this.cameraX + (colIndex * this.tileWidth),
                        coordY = shiftVert + this.cameraY + ((rowIndex * this.tileHeight) - (this.tileHeight >> 1));
                    // The wide margins let tall or wide images anchored on off-screen tiles still
                    // show their visible part. Only positive values draw here; the goal tile is
                    // handled in the else branch.
                    if (coordX >= -90
                        && coordX <= (wt + 30)
                        && coordY >= -105
                        && coordY <= (ht + 60)
                        && this.tiles[rowIndex][colIndex] > 0) {
                        if (this.tiles[rowIndex][colIndex] == 5) {
                            //Filled tile
                            g.setColor(0x0a97f9);
                            g.fillRect(coordX, coordY, this.tileWidth + 3, this.tileHeight);
                        } else if (this.tiles[rowIndex][colIndex] == 6) {
                            //Rounded corners
                            g.setColor(0x0a97f9);
                            // Tiles 6 to 9 are quarter ellipses of a two-tile box, and the start
                            // angle picks which corner.
                            g.fillArc(coordX, coordY, this.tileWidth << 1, this.tileHeight << 1, 90, 90);
                        } else if (this.tiles[rowIndex][colIndex] == 7) {
                            g.setColor(0x0a97f9);
                            g.fillArc(coordX - this.tileWidth, coordY, (this.tileWidth << 1) + 3, this.tileHeight << 1, 0, 90);
                        } else if (this.tiles[rowIndex][colIndex] == 8) {
                            g.setColor(0x0a97f9);
                            g.fillArc(coordX, coordY - this.tileHeight, (this.tileWidth << 1) + 6, this.tileHeight << 1, 180, 90);
                        } else if (this.tiles[rowIndex][colIndex] == 9) {
                            g.setColor(0x0a97f9);
                            g.fillArc(coordX - this.tileWidth, coordY - this.tileHeight, (this.tileWidth << 1) + 3, this.tileHeight << 1, 270, 90);
                        } else if (this.tiles[rowIndex][colIndex] == 10) {
                            //Filled tile with a background-coloured corner cut out
                            g.setColor(0x0a97f9);
                            // Tiles 10 to 13 fill the tile, then cut a background-coloured quarter
                            // ellipse out of it.
                            g.fillRect(coordX + 3, coordY, this.tileWidth, this.tileHeight);
                            g.setColor(this.bgColor);
                            g.fillArc(coordX - this.tileWidth - 1, coordY - this.tileHeight, (this.tileWidth << 1) + 3, this.tileHeight << 1, 270, 90);
                        } else if (this.tiles[rowIndex][colIndex] == 11) {
                            // The clip keeps the fill and arc inside this tile until it is reset
                            // after the branch.
                            g.setClip(coordX, coordY, this.tileWidth, this.tileHeight);
                            g.setColor(0x0a97f9);
                            g.fillRect(coordX + 3, coordY, this.tileWidth + 3, this.tileHeight);
                            g.setColor(this.bgColor);
                            g.fillArc(coordX + 3, coordY - this.tileHeight, (this.tileWidth << 1) + 6, this.tileHeight << 1, 180, 90);
                        } else if (this.tiles[rowIndex][colIndex] == 12) {
                            g.setClip(coordX, coordY, this.tileWidth, this.tileHeight);
                            g.setColor(0x0a97f9);
                            g.fillRect(coordX, coordY, this.tileWidth, this.tileHeight);
                            g.setColor(this.bgColor);
                            g.fillArc(coordX - this.tileWidth, coordY, this.tileWidth << 1, this.tileHeight << 1, 0, 90);
                        } else if (this.tiles[rowIndex][colIndex] == 13) {
                            g.setClip(coordX, coordY, this.tileWidth, this.tileHeight);
                            g.setColor(0x0a97f9);
                            g.fillRect(coordX, coordY, this.tileWidth, this.tileHeight);
                            g.setColor(this.bgColor);
                            g.fillArc(coordX + 3, coordY, this.tileWidth << 1, this.tileHeight << 1, 90, 90);
                        } else if (this.tiles[rowIndex][colIndex] == 15) {
                            //Filled tile with a stone on it
                            g.setColor(0x0a97f9);
                            g.fillRect(coordX, coordY, this.tileWidth + 3, this.tileHeight);
                            if (this.artwork[16] != null) {
                                g.drawImage(this.artwork[16], coordX, coordY, (Graphics.TOP | Graphics.LEFT));
                            }
                        } else if (this.tiles[rowIndex][colIndex] == 101) {
                            //Tree
                            if (this.artwork[0] != null) {
                                int x2 = (colIndex * this.tileWidth) - (this.artwork[0].getWidth() >> 1) + 6,
                                    y2 = ((rowIndex * this.tileHeight) - this.artwork[0].getHeight()) + (this.tileHeight >> 1) - 5;
                                g.drawImage(this.artwork[0], this.cameraX + (x2 + shiftHoriz), this.cameraY + (y2 + shiftVert), (Graphics.TOP | Graphics.LEFT));
                            }
                        } else if ((this.tiles[rowIndex][colIndex] >= 102)
                            && (this.tiles[rowIndex][colIndex] <= 114)) {
                            //Larger image (based on index)
                            int tileIndex = this.tiles[rowIndex][colIndex] - 101;
                            // Values 102 to 114 map to artwork[1] to artwork[13]. For example, 103
                            // is the fence and 107 to 110 are the people images. Slots that were
                            // never loaded are skipped here.
                            if (this.artwork[tileIndex] != null) {
                                // The image is raised by two thirds of its height above the row's
                                // top edge.
                                int x2 = colIndex * this.tileWidth,
                                    y2 = (rowIndex * this.tileHeight) - ((this.artwork[tileIndex].getHeight() / 3) * 2),
                                    x3 = x2 + shiftHoriz,
                                    y3 = y2 + shiftVert;
                                if ((this.cameraX + x3) < wt && (this.cameraY + y3) < ht) {
                                    g.setClip(this.cameraX + x3, this.cameraY + y3, this.artwork[tileIndex].getWidth(), this.artwork[tileIndex].getHeight());
                                    g.drawImage(this.artwork[tileIndex], this.cameraX + x3, this.cameraY + y3, (Graphics.TOP | Graphics.LEFT));
                                }
                            }
                        } else if ((this.tiles[rowIndex][colIndex] >= 200)
                            && (this.tiles[rowIndex][colIndex] <= 210)) {
                            // Values 200 to 210 map to artwork[9] to artwork[19].
                            int imageIndex = (this.tiles[rowIndex][colIndex] - 200) + 9;
                            if (this.artwork[imageIndex] != null) {
                                int x2 = colIndex * this.tileWidth,
                                    y2 = (rowIndex * this.tileHeight) - ((this.artwork[imageIndex].getHeight() / 3) * 2),
                                    x3 = x2 + shiftHoriz,
                                    y3 = y2 + shiftVert;
                                if ((this.cameraX + x3) < wt && (this.cameraY + y3) < ht) {
                                    g.setClip(this.cameraX + x3, this.cameraY + y3, this.artwork[imageIndex].getWidth(), this.artwork[imageIndex].getHeight());
                                    g.drawImage(this.artwork[imageIndex], this.cameraX + x3, this.cameraY + y3, (Graphics.TOP | Graphics.LEFT));
                                }
                            }
                        } else if (this.tiles[rowIndex][colIndex] == 628) {
                            //Left half of the drugs image
                            if (this.artwork[17] != null) {
                                g.setColor(0x000000);
                                if (coordX < wt && coordY < ht) {
                                    // Both tiles show a 20-pixel slice. 628 shifts the image left
                                    // by half its width, so the slice starts at its middle; 629
                                    // shows its first 20 pixels.
                                    g.setClip(coordX, coordY, 20, this.artwork[17].getHeight());
                                    g.drawImage(this.artwork[17], coordX - (this.artwork[17].getWidth() >> 1), coordY, (Graphics.TOP | Graphics.LEFT));
                                }
                            }
                        } else if (this.tiles[rowIndex][colIndex] == 629) {
                            //Right half of the drugs image
                            if (this.artwork[17] != null) {
                                g.setColor(0x000000);
                                if (coordX < wt && coordY < ht) {
                                    g.setClip(coordX, coordY, 20, this.artwork[17].getHeight());
                                    g.drawImage(this.artwork[17], coordX, coordY, (Graphics.TOP | Graphics.LEFT));
                                }
                            }
                        } else if (this.tiles[rowIndex][colIndex] == 666) {
                            //Stage object
                            int imageIndex = 14;
                            if (this.artwork[imageIndex] != null) {
                                int x2 = colIndex * this.tileWidth,
                                    y2 = (rowIndex * this.tileHeight) - this.artwork[imageIndex].getHeight() + (this.tileHeight >> 1),
                                    x3 = x2 + shiftHoriz,
                                    y3 = y2 + shiftVert;
                                if ((this.cameraX + x3) < wt && (this.cameraY + y3) < ht) {
                                    g.setClip(this.cameraX + x3, this.cameraY + y3, this.artwork[imageIndex].getWidth(), this.artwork[imageIndex].getHeight());
                                    g.drawImage(this.artwork[imageIndex], this.cameraX + x3, this.cameraY + y3, (Graphics.TOP | Graphics.LEFT));
                                }
                            }
                        }
                        // Reset the clip after each tile, since several branches narrow it.
                        g.setClip(0, 0, this.getWidth(), this.getHeight());
                    } else if (this.tiles[rowIndex][colIndex] == -1) {
                        //Stage image on the goal tile
                        int x2 = this.cameraX + (colIndex * this.tileWidth),
                            y2 = this.cameraY + ((rowIndex * this.tileHeight) - (this.tileHeight >> 1));
                        // -1 draws the stage image starting one tile to the left. Other negative
                        // tiles draw nothing.
                        g.drawImage(this.stageArtwork, x2 + shiftHoriz - this.tileWidth, y2 + shiftVert, (Graphics.TOP | Graphics.LEFT));
                    }
                }
                //Draw the sprites standing on this row
                for (int spriteIndex = this.actors.size() - 1; spriteIndex >= 0; spriteIndex--) {
                    Actor actor = (Actor) this.actors.elementAt(spriteIndex);
                    int actorRow = actor.tileY,
                        actorColumn = actor.tileX;
                    //Only sprites within the visible columns
                    if (actorRow == rowIndex
                        && actorColumn >= left
                        && actorColumn < right) {
                        Image[] animCels = actor.getFrames();
                        if (animCels != null) {
                            // frameCol and frameRow choose the sheet cell, and frameRow counts
                            // from 1.
                            int x2 = this.cameraX + actor.posX - (actor.getWidth() / 3),
                                y2 = this.cameraY + actor.posY,
                                yMinusSprite = y2 - actor.getHeight(),
                                yMinus1Tile = y2 - this.tileHeight,
                                srcX = actor.frameCol * actor.getWidth(),
                                srcY = ((actor.frameRow - 1) * actor.getHeight());
                            if (actor.kind == 5) {
                                //Source offset comes from the actor's text
                                srcX = Integer.parseInt(actor.text);
                                g.setColor(0x000000);
                            }
                            int x3 = x2 + shiftHoriz,
                                y3 = yMinusSprite + shiftVert;
                            if (x3 < wt
                                && y3 < ht) {
                                // Clip to one cell, then draw the whole sheet shifted by srcX and
                                // srcY so that cell lands at x3, y3.
                                g.setClip(x3, y3, actor.getWidth(), actor.getHeight());
                                if (actor.isPlayer) {
                                    //Blink the player while invincible or hurt
                                    if (this.player.invincibleUntil > System.currentTimeMillis()) {
                                        if ((this.blinkToggle % 2) == 0) {
                                            g.drawImage(animCels[0], x3 - srcX, y3 - srcY, (Graphics.TOP | Graphics.LEFT));
                                        }
                                    } else if (!this.isPlayerHurt
                                        || (this.blinkToggle % 2) == 0) {
                                        g.drawImage(animCels[0], x3 - srcX, y3 - srcY, (Graphics.TOP | Graphics.LEFT));
                                    }
                                } else {
                                    g.drawImage(animCels[0], x3 - srcX, y3 - srcY, (Graphics.TOP | Graphics.LEFT));
                                    int progress = actor.getProgress();
                                    if (!actor.isFinished()) {
                                        if (progress >= 0) {
                                            //Draw a little progress bar and arrow above the sprite
                                            x3 += (actor.getWidth() >> 1) - 5;
                                            g.setClip(x3, y3 - 4, 11, 3);
                                            g.setColor(0, 0, 0);
                                            g.drawRect(x3, y3 - 4, 10, 2);
                                            g.fillRect(x3, y3 - 4, actor.getProgress(), 2);
                                            g.setClip(0, 0, wt, ht);
                                            g.drawImage(this.arrowImage, x3 - 2, y3 - this.arrowImage.getHeight() - 5, (Graphics.TOP | Graphics.LEFT));
                                        } else if (actor.kind == 0) {
                                            //Bobbing grey arrow above waiting band members
                                            x3 += (actor.getWidth() >> 1) - 5;
                                            g.setClip(0, 0, wt, ht);
                                            // Adding frame (0 to 3) moves the arrow down a pixel
                                            // per update, then it jumps back.
                                            g.drawImage(this.arrowImageGrey, x3 - 2, y3 - this.arrowImageGrey.getHeight() - 5 + this.frame, (Graphics.TOP | Graphics.LEFT));
                                        }
                                    }
                                }
                                //Draw smoke on frozen enemies
                                if (actor.freezeTime > 0
                                    && actor.kind == 4) {
                                    // Clip to one quarter of the strip, and shift the image by
                                    // frame cells to pick the current one.
                                    g.setClip(x3, y3 - this.tileHeight + 3, this.artwork[20].getWidth() / 4, this.artwork[20].getHeight());
                                    g.drawImage(this.artwork[20], x3 - (this.frame * (this.artwork[20].getWidth() / 4)), y3 - this.tileHeight + 3, (Graphics.TOP | Graphics.LEFT));
                                } else if (this.pokedSprite == actor) {
                                    //Show the speech bubble
                                    g.setClip(0, 0, wt, ht);
                                    g.drawImage(this.pokeArtwork, x3 - (this.pokeArtwork.getWidth() >> 1) + 2, y3 - this.pokeArtwork.getHeight() + 4, (Graphics.TOP | Graphics.LEFT));
                                }
                                //Release the clipping rect
                                g.setClip(0, 0, wt, ht);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            //Problem drawing map
        }
        // An exception above stops tile and sprite drawing for this frame only; the HUD below is
        // always drawn.
        g.setClip(0, 0, wt, ht);
        //HUD background
        g.setColor(0x000000);
        g.fillRect(0, 0, this.hudWidth, this.hudHeight);
        g.setColor(GameUtils.panelColor);
        g.fillRect(0, 0, this.hudWidth, this.hudHeight - 2);
        //Draw formatted time
        GameUtils.plainFont.drawString(g, this.currentTime, 3, 2);
        //Score
        String score = GameStrings.fillTwoPlaceholders("$0 of $1",
            Integer.toString(this.collectedCount), Integer.toString(this.directions.length));
        // Shows how many members are on goal tiles out of directions.length, for example "2 of 4".
        GameUtils.plainFont.drawString(g, score, this.getWidth() - GameUtils.plainFont.stringWidth(score) - 5, 3);
        //Head
        int left2 = 80;
        // shiftVert - 26 is 0, so the head sits at the top of the screen.
        g.drawImage(this.bandHeadImage, left2, shiftVert - 26, (Graphics.TOP | Graphics.LEFT));
        //Draw effects on top of everything
        if (this.spawnedSprites.size() > 0) {
            for (int effectIndex = 0; effectIndex < this.spawnedSprites.size(); effectIndex++) {
                FestivalEffect efx = (FestivalEffect) this.spawnedSprites.elementAt(effectIndex);
                // Effects are stored in map coordinates, so they get the camera and shift offsets
                // and scroll with the map.
                g.drawImage(this.effectImages[efx.type], shiftHoriz + this.cameraX + efx.x, shiftVert + this.cameraY + efx.y, (Graphics.TOP | Graphics.LEFT));
            }
        }
    }

    /**
     * Run the selected pause menu item
     */
    private void handleMenuSelect() {
        // The case numbers must follow the order of GameStrings.pauseMenuItems.
        switch (this.menuIndex) {
            case 0://Continue
                this.resumeGame();
                break;
            case 1:
                // Item 1 toggles sound and stays in the menu.
                GameUtils.toggleSound();
                break;
            case 2://Help
                this.isShowingHelp = true;
                break;
            case 3://Quit
                this.isExiting = true;
                break;
            default:
                break;
        }
    }

    /**
     * Handle key input messages
     * @param k Keycode of key pushed
     */
    public void keyPressed(int keyCode) {
        if (GameUtils.isSelectKey(keyCode)) {
            if (this.gameMode == STATE_INTRO) {
                //User read the intro and is ready to play
                this.startLevel();
                return;
            } else if (this.gameMode == STATE_WON) {
                //User continued after finishing the game
                this.game.showScreen(0);
                return;
            } else if (this.gameMode == STATE_MENU) {
                if (this.isExiting) {
                    GameUtils.playLowSound();
                    this.game.showScreen(0);
                } else {
                    this.handleMenuSelect();
                }
            }
        } else if (GameUtils.isCancelKey(keyCode)) {
            //Handle back softkey
            if (this.gameMode == STATE_MENU) {
                if (this.isExiting) {
                    this.isExiting = false;
                } else if (this.isShowingHelp) {
                    this.isShowingHelp = false;
                    this.textScroll = 0;
                    this.canScrollText = false;
                }
            } else if (this.gameMode == STATE_PLAYING) {
                this.pauseGame();
            }
            return;
        }
        int gameAction = this.getGameAction(keyCode);
        //Navigate the pause menu
        if (this.gameMode == STATE_MENU) {
            if (keyCode == Canvas.KEY_NUM2
                || gameAction == Canvas.UP) {
                if (this.isShowingHelp) {
                    //Scroll through the text
                    if (this.textScroll > 0) {
                        this.textScroll--;
                    }
                } else if ((!this.isExiting)
                    && this.menuIndex > 0) {
                    this.menuIndex--;
                }
            } else if (keyCode == Canvas.KEY_NUM8
                || gameAction == Canvas.DOWN) {
                if (this.isShowingHelp) {
                    //Scroll through the text
                    if (this.canScrollText) {
                        this.textScroll++;
                    }
                } else if ((!this.isExiting)
                    && this.menuIndex < GameStrings.pauseMenuItems.length - 1) {
                    this.menuIndex++;
                }
            } else if (keyCode == Canvas.KEY_NUM5
                || gameAction == Canvas.FIRE) {
                if (this.isExiting) {
                    //User chose to quit
                    GameUtils.playLowSound();
                    this.game.showScreen(0);
                } else {
                    this.handleMenuSelect();
                }
            }
        } else {
            if (keyCode == Canvas.KEY_NUM5
                || gameAction == Canvas.FIRE) {
                if (this.gameMode == STATE_INTRO) {
                    //Begin playing
                    this.startLevel();
                    return;
                } else if (this.gameMode == STATE_WON) {
                    //User continued after finishing the game
                    this.game.showScreen(0);
                    return;
                }
            }
        }
        // Every key that did not return above reaches this point in every mode, and each one ends
        // the hurt blink.
        this.isPlayerHurt = false;
        //Set the movement direction unless input is disabled
        if (!this.inputDisabled) {
            if (keyCode == Canvas.KEY_NUM4
                || gameAction == Canvas.LEFT) {
                this.isMovingLeft = true;
                //Clear other directions
                this.isMovingRight = false;
                this.isMovingUp = false;
                this.isMovingDown = false;
            }
            if (keyCode == Canvas.KEY_NUM6
                || gameAction == Canvas.RIGHT) {
                this.isMovingRight = true;
                //Clear other directions
                this.isMovingLeft = false;
                this.isMovingUp = false;
                this.isMovingDown = false;
            }
            if (keyCode == Canvas.KEY_NUM2
                || gameAction == Canvas.UP) {
                this.isMovingUp = true;
                //Clear other directions
                this.isMovingLeft = false;
                this.isMovingRight = false;
                this.isMovingDown = false;
            }
            if (keyCode == Canvas.KEY_NUM8
                || gameAction == Canvas.DOWN) {
                this.isMovingDown = true;
                //Clear other directions
                this.isMovingUp = false;
                this.isMovingLeft = false;
                this.isMovingRight = false;
            }
        }
    }

    /**
     * Handle key up messages (stop player's movement)
     * @param keyCode Keycode of key released
     */
    public void keyReleased(int keyCode) {
        // Releasing any key stops all movement, even if another direction is still held.
        this.isMovingLeft = false;
        this.isMovingRight = false;
        this.isMovingUp = false;
        this.isMovingDown = false;
    }

    /**
     * Format a time as minutes:seconds.centiseconds
     * @param theTime Time, in milliseconds
     * @return Formatted time string
     */
    public String formatTime(long theTime) {
        if (theTime < 0L) {
            return "00:00:00";
        }
        // Example: 83456 ms gives total 83, minutes 1, seconds 23 and centiseconds (83456 - 83000)
        // / 10 = 45, so "01:23.45". Minutes are not capped at 99.
        int total = (int) theTime / 1000,
            minutes = (total / 60),
            seconds = total - (minutes * 60);
        long centiseconds = (theTime - (((minutes * 60) + seconds) * 1000)) / 10;
        return (minutes < 10 ? "0" + minutes : minutes + "") + ":"
            + (seconds < 10 ? "0" + seconds : seconds + "") + "."
            + (centiseconds < 10 ? "0" + centiseconds : centiseconds + "");
    }

    /**
     * Output a message to console
     * @param m Message to display to console
     */
    public void log(Object m) {
        System.out.println(m);
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
        // A platform stop while playing opens the pause menu.
        this.pauseGame();
    }

    /**
     * Pause the game
     */
    public void pauseGame() {
        // Pausing only happens from playing, so lastActiveGameMode is STATE_PLAYING whenever
        // resumeGame restores it.
        if (this.gameMode == STATE_PLAYING) {
            //Pause band members that are in progress
            Actor actor;
            for (int i = 0; i < this.actors.size(); i++) {
                actor = (Actor) this.actors.elementAt(i);
                // Uses progress > 0, the same test as resumeGame, so every member paused here is
                // resumed there.
                if (actor.kind == 0
                    && actor.getProgress() > 0) {
                    actor.pause();
                }
            }
            this.timePause = System.currentTimeMillis();
            //Save the current mode, so we can restore back to it once they resume
            this.lastActiveGameMode = this.gameMode;
            this.gameMode = STATE_MENU;
        }
    }

    /**
     * Resume the game
     */
    public void resumeGame() {
        // Length of the pause. Example: paused at 50000 and resumed at 62000 adds 12000 to
        // startTime, so the clock skips the pause.
        long timePauseDiff = System.currentTimeMillis() - this.timePause;
        this.timePause = -1L;
        //Advance start time to account for the pause
        this.startTime += timePauseDiff;
        Actor actor;
        for (int i = 0; i < this.actors.size(); i++) {
            actor = (Actor) this.actors.elementAt(i);
            //Resume band members that were paused in progress
            if (actor.kind == 0
                && actor.getProgress() > 0) {
                actor.resume(timePauseDiff);
            }
        }
        //Advance timer for power-up if user has one in effect
        if (this.powerupId == 1) {
            // Shifting the end time keeps the ten seconds from running out while paused.
            this.powerupTime += timePauseDiff;
        }
        this.gameMode = this.lastActiveGameMode;
    }

    /**
     * Play Victory music file
     */
    public void playVictorySound() {
        GameUtils.playAudio("success2.mid", "audio/midi");
    }
}
