/*
 * Shows the pet with a mood speech bubble and, once the game state is 0, a panel where the player
 * picks a gender and types an eight-character name with multi-tap digit keys. loadAssets loads
 * images and marks the screen active. update watches the game state, reloads the mouth image when
 * it changes, and drives random blinking. render draws the background, then the pet, entry panel
 * or error box from the current flags. keyPressed moves focus between the gender row and the name
 * slots, and appendDigit rewrites one slot of nameDigits and rebuilds name from all slots.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class NameEntryScreen extends AnimationCanvas
{

    // Keep set of characters for possible selection
    private char keyChars[][] =
    {
        {'0', ' '},
        {'1', ' '},
        {'a', 'b', 'c', 'A', 'B', 'C', '2', ' '},
        {'d', 'e', 'f', 'D', 'E', 'F', '3', ' '},
        {'g', 'h', 'i', 'G', 'H', 'I', '4', ' '},
        {'j', 'k', 'l', 'J', 'K', 'L', '5', ' '},
        {'m', 'n', 'o', 'M', 'N', 'O', '6', ' '},
        {'p', 'q', 'r', 's', 'P', 'Q', 'R', 'S', '7', ' '},
        {'t', 'u', 'v', 'T', 'U', 'V', '8', ' '},
        {'w', 'x', 'y', 'z', 'W', 'X', 'Y', 'Z', '9', ' '},
        {' '}
    };
    private MobilePet midlet = null;
    private GameState gameState = null;
    private WardrobeScreen wardrobe = null;
    /**
     * Created here; its images are loaded in loadAssets and released in unloadAssets.
     */
    private AvatarRenderer petView = null;

    private int limit = 50;
    private boolean running = false;
    private Thread thread2 = null;
    private boolean editing = false;
    private boolean paused = false;
    private Image backgroundImage = null;
    private Image boyIcon = null;
    private Image girlIcon = null;
    /**
     * Decides where the selection marker is drawn and is stored as gender 0 (true) or 1 (false) on
     * confirm.
     */
    private boolean male = true;
    private Image bubble;
    private Image shadow;

    /**
     * Index of the name slot being edited, 0 to 7; left and right wrap around.
     */
    public int selectedDigit = 0;
    /**
     * 0 puts input on the gender row, 1 on the name slots; up and down toggle between them.
     */
    public int focus = 0;
    /**
     * Must always equal the characters decoded from nameDigits, where each pair is a keyChars row
     * and an index into it. {7, 6} is 'R', {6, 2} is 'o', {2, 2} is 'c', {5, 1} is 'k', {3, 1} is
     * 'e', {7, 2} is 'r', and {0, 1} is a space, giving "Rocker  ". drawNameEntry reads eight
     * characters from it.
     */
    private String name = "Rocker  ";
    private int nameDigits[][] =
    {
        {7, 6},
        {6, 2},
        {2, 2},
        {5, 1},
        {3, 1},
        {7, 2},
        {0, 1},
        {0, 1}
    };
    /**
     * -100 before loadAssets and -1 after unloadAssets. In between it holds the last game state
     * seen, which update compares against and drawPet uses as a mood message index.
     */
    private int state = -100;
    /**
     * While false, render shows the loading image instead of the pet and panel; update clears it
     * during the mouth image reload.
     */
    private boolean active = false;
    private boolean blinking = false;
    private boolean showError = false;
    private int unusedCounter = 1;

    public NameEntryScreen(MobilePet midlet, GameState gameState, WardrobeScreen wardrobe, int width, int height)
    {
        super(width, height);
        this.midlet = midlet;
        this.gameState = gameState;
        this.wardrobe = wardrobe;
        this.petView = new AvatarRenderer(wardrobe, gameState);
    }

    /**
     * Loads the screen images and the pet images, takes the current game state and only then sets
     * active. This order ensures drawPet never sees an unset state.
     */
    public void loadAssets()
    {
        this.boyIcon = GameUtils.loadImage("/boy_girl_select.png");
        this.girlIcon = GameUtils.loadImage("/boy_girl_deselect.png");
        this.showError = false;
        this.bubble = GameUtils.loadImage("/bubble.png");
        this.shadow = GameUtils.loadImage("/default_bg_shadow.png");

        this.petView.loadImages(false);
        this.state = this.gameState.getState();
        this.active = true;
    }

    /**
     * Drops image references and sets state to -1. Because active is now false, render falls back
     * to the waiting view.
     */
    public void unloadAssets()
    {
        this.thread2 = null;
        this.boyIcon = null;
        this.girlIcon = null;
        this.bubble = null;
        this.shadow = null;

        this.petView.unloadImages();
        this.active = false;
        this.state = -1;
        System.gc();
    }

    /**
     * State 5 plays the snore effect, state 0 plays nothing, and every other state plays the
     * fanfare.
     */
    public void onStart()
    {
        if (this.state == 5)
        {
            GameUtils.playSfx("snore");
        }

        else if (this.state != 0)
        {
            GameUtils.playSfx("fanfare");
        }
    }

    public void reset()
    {
    }

    /**
     * Runs once per animation frame.
     */
    public void update(int animationFrame)
    {
        // When the game state changes, the screen is marked inactive while the mouth image
        // reloads, so render shows the waiting view during the reload.
        if (this.gameState.getState() != this.state)
        {
            this.active = false;
            this.petView.loadMouthImage();
            this.state = this.gameState.getState();
            this.active = true;
        }

        // Once the state is 0, editing is switched on and stays on until a name is confirmed.
        if (this.gameState.getState() == 0)
            this.editing = true;

        // A blink starts on about 3 frames in 100 (randomInt(100) gives 0 to 99) and always ends
        // on the next frame.
        if (this.blinking == false)
        {
            if (GameUtils.randomInt(100) < 3)
            {
                this.blinking = true;
            }
        }

        else
        {
            this.blinking = false;
        }
    }

    /**
     * The gradients are drawn only when the default background loaded; otherwise a flat grey fill
     * is used. The pet, panel and error box are drawn only while active.
     */
    public void render(Graphics g, int width, int height)
    {
        if (GameUtils.defaultBackground != null)
        {
            // Draw gradient background
            final int HEIGHT = GameUtils.headerHeight;
            // The header gradient covers rows 0 to headerHeight - 1, and the body gradient covers
            // the rest of the screen.
            GameUtils.drawGradient(0x979083, 0xBBB19F, g, 0, 0, width, HEIGHT);
            GameUtils.drawGradient(0x737373, 0xCCCCCC, g, 0, HEIGHT, width, height - HEIGHT);

            // The background is right-aligned and its bottom edge sits 11 pixels below the header.
            if (GameUtils.defaultBackground != null)
                g.drawImage(GameUtils.defaultBackground, width - GameUtils.defaultBackground.getWidth(), HEIGHT + 11, Graphics.LEFT | Graphics.BOTTOM);
        }

        else
        {
            g.setColor(0xCBCBCB);
            g.fillRect(0, 0, width, height);
        }

        if (this.active == false)
        {
            // Show the loading image until assets are ready
            this.drawWaiting(g);
        }

        else
        {
            // Draw the pet unless the game is fresh
            if (this.gameState.getState() != 0)
            {
                this.drawPet(g, width, height);
            }

            // Name entry panel
            if (editing)
                this.drawNameEntry(g);

            if (this.showError == true)
                this.drawMessage(g, GameStrings.msgGiveName);
        }

        // The menu label is hidden while the panel's own labels are shown.
        if (!this.editing)
            GameUtils.drawRightLabel(g, this, GameStrings.commandMenu);
    }

    /**
     * this.state indexes the mood message arrays, so it must be a valid state, which loadAssets
     * ensures before active is set.
     */
    public void drawPet(Graphics g, int width, int height)
    {
        final int Y_OFFSET = 0;

        // Pet is centered in the screen
        int petX = width - this.petView.getWidth() >> 1;
        int petY = Y_OFFSET;
        int shadowWidth = GameUtils.shadowWidth;
        int shadowHeight = GameUtils.shadowHeight;

        // Draw shadow
        g.setColor(0x9A9876);
        // Subtraction binds tighter than >>, so x is (width - shadowWidth) / 2, the same centring
        // used for petX and bubbleX; a width of 176 gives 48. The ellipse's top is shadowHeight
        // above the first shoes offset's y.
        g.fillArc(width - shadowWidth >> 1, Y_OFFSET + WardrobeScreen.shoesOffsets[0][1] - shadowHeight, shadowWidth, shadowHeight, 0, 360);

        // Draw pet
        this.petView.drawAvatar(g, petX, petY, this.blinking);

        // Draw speech bubble
        // Pull preset text as shown on the speech bubble
        if (GameStrings.moodMessages[this.state].length() > 0)
        {
            // Vertical alignment is 15 points below top and is centered
            int bubbleX = this.getWidth() - this.bubble.getWidth() >> 1;
            int bubbleY = Y_OFFSET + 15 - (this.bubble.getHeight() >> 1);
            g.drawImage(this.bubble, bubbleX, bubbleY, Graphics.LEFT | Graphics.TOP);

            String msg = " ";

            // Gender 1 selects the girl's mood strings and any other value the boy's.
            // keyPressed stores 0 for male and 1 for female.
            if (this.gameState.getGender() == 1)
                msg = GameStrings.girlMoodMessages[this.state];

            else
                msg = GameStrings.boyMoodMessages[this.state];

            // Draw speech text
            bubbleX = bubbleX + (this.bubble.getWidth() - GameUtils.outlineFont.stringWidth(msg) >> 1);
            // The text is centred across the bubble and drawn 5 pixels below its top.
            bubbleY = bubbleY + 5 ;
            GameUtils.outlineFont.drawString(g, msg, bubbleX, bubbleY);
        }
    }

    /**
     * The loading image is centred on screen and skipped when loadingView has none yet.
     */
    public void drawWaiting(Graphics g)
    {
        // Draw the loading image over the background
        if (GameUtils.defaultBackground != null)
            g.drawImage(GameUtils.defaultBackground, 0, 0, Graphics.LEFT | Graphics.TOP);
        Image loading = this.midlet.loadingView.getImage();

        if (loading != null)
        {
            g.drawImage(loading, this.getWidth() - loading.getWidth() >> 1, this.getHeight() - loading.getHeight() >> 1, Graphics.LEFT | Graphics.TOP);
        }
    }

    /**
     * The frame is centred, and the wrapped text is centred line by line inside it; the right
     * label offers Back.
     */
    public void drawMessage(Graphics g, String msg)
    {
        // Draw box and text
        GameUtils.drawFrame(g, this.getWidth() - GameUtils.dialogWidth >> 1, this.getHeight() - GameUtils.dialogHeight >> 1, GameUtils.dialogWidth, GameUtils.dialogHeight, Graphics.LEFT | Graphics.TOP);

        // Draw message
        String[] lines = BitmapFont.split("\n", GameUtils.plainFont.wrap(msg, GameUtils.dialogWidth - 15));
        // Each line takes font height + 3 pixels, and the block is centred vertically. Three lines
        // of a 10-pixel font on a 160-pixel screen take 39 pixels, so y = (160 - 39) >> 1 = 60.
        int y = this.getHeight() - lines.length * (GameUtils.plainFont.getHeight() + 3) >> 1;

        for (int i = 0; i < lines.length; i++)
        {
            GameUtils.plainFont.drawString(g, lines[i], this.getWidth() - GameUtils.plainFont.stringWidth(lines[i]) >> 1, y);
            y += GameUtils.plainFont.getHeight() + 3;
        }

        // Back option
        GameUtils.drawRightLabel(g, this, GameStrings.commandBack);
    }

    /**
     * Lays out the panel from the top down: title space, instruction text, gender row, name label,
     * then eight entry boxes. boyIcon must already be loaded, because its height sets the spacing
     * below the gender row.
     */
    public void drawNameEntry(Graphics g)
    {
        final int Y_OFFSET = 2;

        // Manually overlap panel over background
        int x = this.getWidth() - GameUtils.dialogWidth >> 1;
        int y = this.getHeight() - GameUtils.dialogHeight >> 1;
        GameUtils.drawFrame(g, x, y, GameUtils.dialogWidth, GameUtils.dialogHeight, Graphics.LEFT | Graphics.TOP);

        y += Y_OFFSET;

        // Leave room for the title line
        y += 2 + GameUtils.outlineFont.getHeight();

        // Draw wrapped instruction text
        final int MAX_WIDTH = GameUtils.dialogWidth - 10;
        // One less than drawWrapped's return value is multiplied by the font height to move past
        // the instruction text.
        int lines = GameUtils.plainFont.drawWrapped(g, GameStrings.msgSelectGender, x + 8, y, -1, MAX_WIDTH) - 1;
        y += 3 + lines * GameUtils.plainFont.getHeight() + 3;

        // Select Boy
        int boyX = 35;
        int girlX = boyX + 40;
        GameUtils.plainFont.drawString(g, GameStrings.genderBoy, x + boyX, y);

        // Select Girl
        GameUtils.plainFont.drawString(g, GameStrings.genderGirl, x + girlX, y);

        // Draw icons
        if (this.male == true)
        {
            // The marker sits beside the chosen gender. boyIcon is used while focus is on the
            // gender row and girlIcon otherwise, so the images show focus rather than gender.
            if (this.focus == 0)
                g.drawImage(this.boyIcon, x - 7 + boyX, y - 4, Graphics.LEFT | Graphics.TOP);

            else
                g.drawImage(this.girlIcon, x - 7 + boyX, y - 4, Graphics.LEFT | Graphics.TOP);
        }

        else
        {
            if (this.focus == 0)
                g.drawImage(this.boyIcon, x - 7 + girlX, y - 4, Graphics.LEFT | Graphics.TOP);

            else
                g.drawImage(this.girlIcon, x - 7 + girlX, y - 4, Graphics.LEFT | Graphics.TOP);
        }

        // Draw name label
        y += this.boyIcon.getHeight() - 5;
        GameUtils.plainFont.drawString(g, GameStrings.labelName, x + 10, y);

        // Draw input boxes
        y += GameUtils.plainFont.getHeight() + 1;

        // Each box is 12 by 15 pixels, and boxes are 15 pixels apart, so the eight boxes take 120
        // pixels from x + 10.
        final int SIZE = 12;
        final int HEIGHT = 15;

        // Draw manually spaced entry boxes
        x += 10;

        for (int i = 0; i < this.nameDigits.length; i++)
        {
            if (this.focus == 1)
                g.setColor(0x000000);

            else
                g.setColor(0x576E72);

            // Draw single entry box
            g.drawRect(x, y, SIZE, HEIGHT);

            // The slot being edited gets a second, larger outline, only while focus is on the name
            // row.
            if (this.focus == 1 && i == this.selectedDigit)
                g.drawRect(x - 1, y - 1, SIZE + 2, HEIGHT + 2);

            char name_char = this.name.charAt(i);
            // Centres the character in its box, with a minimum inset of 2. A 5-pixel character
            // gives (12 - 5) >> 1 = 3; a 9-pixel one gives 1, which is raised to 2.
            int center = SIZE - GameUtils.plainFont.charWidth(name_char) >> 1;

            if (center <= 1)
                center = 2;

            GameUtils.plainFont.drawString(g, this.name.substring(i, i + 1), x + center, y + 3);

            // Manually space out entry boxes
            x += SIZE + 3;
        }

        // Draw accept button
        if (!this.showError)
        {
            // While the error box is shown, these labels are hidden and the error box shows Back
            // instead.
            GameUtils.drawLeftLabel(g, this, GameStrings.commandContinue);

            // Draw backspace button
            GameUtils.drawRightLabel(g, this, GameStrings.commandDelete);
        }
    }

    /**
     * The name is always eight characters, so it counts as empty only when every slot is a space.
     */
    private boolean hasName()
    {
        if (this.name.trim().equals(""))
            return false;

        return true;
    }

    /**
     * Select confirms the entry; Cancel leaves the screen, clears a slot or dismisses the error
     * box; all other keys navigate or type while editing, unless the error box is shown.
     */
    public void keyPressed(int code)
    {
        // We accept with the select key
        if (GameUtils.isSelectKey(code))
        {
            // Save the entered name and gender
            if (this.editing)
            {
                if (this.hasName())
                {
                    GameUtils.playConfirmSound();
                    // Name and gender are set before saveProfile, so the saved profile includes
                    // them. The trailing spaces from unused slots are trimmed.
                    this.gameState.setName(this.name.trim());
                    this.gameState.setGender((this.male == true) ? 0 : 1);
                    this.midlet.saveProfile();
                    this.midlet.startGame();
                    this.editing = false;
                }

                else
                {
                    this.showError = true;
                }
            }
        }

        else if (GameUtils.isCancelKey(code))
        {
            if (!this.editing)
            {
                GameUtils.playConfirmSound();
                this.midlet.showScreen(0);
            }

            else
            {
                // With focus on the name row, Cancel writes a space into the selected slot without
                // moving the cursor.
                if (!this.showError)
                {
                    if (this.focus == 1)
                        this.appendDigit(GameUtils.clearKeys[0]);
                }

                else
                {
                    GameUtils.playConfirmSound();
                    this.showError = false;
                }
            }
        }

        else
        {
            // In the name row, appendDigit runs before the direction checks and returns on a digit
            // or clear key. A number key that the device also maps to a direction therefore edits
            // the slot instead of moving the cursor or focus.
            int keyType = this.getGameAction(code);

            if (this.editing && !this.showError)
            {
                // Cycle through gender selection
                if (this.focus == 0)
                {
                    if (keyType == LEFT || keyType == RIGHT)
                        this.male = !this.male;
                }

                else if (this.focus == 1)
                {
                    // Update name digit
                    if (this.appendDigit(code))
                        return;

                    // Cycle through name input
                    if (keyType == RIGHT)
                    {
                        // Moving right from the last slot wraps to slot 0.
                        if (this.selectedDigit == this.nameDigits.length - 1)
                            this.selectedDigit = 0;

                        else
                            this.selectedDigit++;
                    }

                    else if (keyType == LEFT)
                    {
                        // Moving left from slot 0 wraps to the last slot.
                        if (this.selectedDigit == 0)
                            this.selectedDigit = this.nameDigits.length - 1;

                        else
                            this.selectedDigit--;
                    }
                }

                // Cycle through sections
                if (keyType == UP)
                    this.focus = (this.focus == 0) ? 1 : this.focus - 1;

                else if (keyType == DOWN)
                    this.focus = (this.focus == 1) ? 0 : this.focus + 1;
            }
        }
    }

    /**
     * Multi-tap entry: keys 0 to 9 choose a keyChars row, and the clear key chooses row 10, a
     * single space. Returns false for any other key and leaves the name unchanged.
     */
    private boolean appendDigit(int keyCode)
    {
        int key = -1;

        switch (keyCode)
        {
            case Canvas.KEY_NUM0:
                key = 0;
                break;

            case Canvas.KEY_NUM1:
                key = 1;
                break;

            case Canvas.KEY_NUM2:
                key = 2;
                break;

            case Canvas.KEY_NUM3:
                key = 3;
                break;

            case Canvas.KEY_NUM4:
                key = 4;
                break;

            case Canvas.KEY_NUM5:
                key = 5;
                break;

            case Canvas.KEY_NUM6:
                key = 6;
                break;

            case Canvas.KEY_NUM7:
                key = 7;
                break;

            case Canvas.KEY_NUM8:
                key = 8;
                break;

            case Canvas.KEY_NUM9:
                key = 9;
                break;
        }

        // The clear key enters a space
        if (GameUtils.isClearKey(keyCode))
            key = 10;

        if (key == -1)
            return false;

        // Pressing the slot's current key again steps through its row and wraps after the last
        // entry. For example, slot {2, 0} ('a') pressed on 2 becomes 'b', 'c', 'A' and so on, up
        // to ' ' at index 7, and then 'a' again. Row 10 has one entry, so it stays a space.
        if (this.nameDigits[this.selectedDigit][0] == key)
        {
            if (this.nameDigits[this.selectedDigit][1] == this.keyChars[key].length - 1)
            {
                this.nameDigits[this.selectedDigit][1] = 0;
            }

            else
            {
                this.nameDigits[this.selectedDigit][1]++;
            }
        }

        else
        {
            // A different key restarts the slot at that row's first character.
            this.nameDigits[this.selectedDigit][0] = key;
            this.nameDigits[this.selectedDigit][1] = 0;
        }

        // The whole name is rebuilt from all eight slots, so it stays eight characters and matches
        // nameDigits.
        this.name = "";

        for (int i = 0; i < this.nameDigits.length; i++)
        {
            this.name += this.keyChars[this.nameDigits[i][0]][this.nameDigits[i][1]];
        }

        return true;
    }
}
