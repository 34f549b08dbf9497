/*
 * A dress-up screen where the player picks a hat, hair, top, bottoms and shoes for a layered
 * avatar, then either finishes avatar creation or has the outfit judged for experience and money.
 * The phase moves from an intro message to selection, where up and down pick a row and left and
 * right cycle that row's item, and then to a results panel. wornItems holds one id per row;
 * changeItem updates it and reloads that row's image, and drawAvatar places every layer from the
 * per-item offset tables. The outfit is written to SaveStore on each commit and read back in the
 * constructor. loadAssets must run before rendering, and it also fixes the baseline that judge
 * compares against.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class WardrobeScreen extends AnimationCanvas
{

    private MobilePet pet;
    private GameState gameState;
    private boolean waiting;
    private static int STATE_INTRO = 0;
    private static int STATE_SELECT = 1;
    private static int STATE_RESULT = 2;
    private static int STATE_DETAIL = 3;
    /**
     * Holds one of the STATE_ values. render and keyPressed branch on it, and render draws any
     * phase other than intro or select as the results panel.
     */
    private int phase;
    /**
     * When true, the screen is part of avatar creation. A commit calls pet.onAvatarCreated instead
     * of judge, and the intro hides the menu label and ignores cancel.
     */
    private boolean creating;
    /**
     * The phase restored when 5 or FIRE is pressed in STATE_DETAIL.
     */
    private int previousPhase;
    /**
     * Index into GameStrings.compliments, chosen by judge. It stays -1 until the first judgement,
     * and render reads it in the results phase, which only judge enters.
     */
    private int resultIndex;
    private Image greenUpImage;
    private Image redUpImage;
    private Image greenDownImage;
    private Image statSameImage;
    private Image redDownImage;
    private Image moneyImage;
    private Image handLeftImage;
    private Image handRightImage;
    /**
     * Distance of the pointing hands from the screen edges. The constructor sets 6 and reset sets
     * 16.
     */
    private int handInset;
    /**
     * Extra inset added by update. It cycles 0, 2, 4, 6, 4, 2, 0, so the hands move in and out.
     */
    private int handSway;
    private boolean swayingBack;
    /**
     * Top y of both hands for each selectable row, indexed by selectedRow: 0 hat, 1 hair, 2 top, 3
     * bottoms, 4 shoes.
     */
    private int rowY[] = {
        26, 40, 80, 97, 110
    };
    private Image bodyImage;
    private Image headImage;
    private Image mouthImage;
    private Image eyesClosedImage;
    private Image eyesOpenImage;
    private Image resultsTitleImage;
    private boolean blinking;
    private int selectedRow;
    /**
     * x and y of each hat image relative to the avatar origin computed in drawAvatar, indexed by
     * hat id. The other offset tables work the same way for their own row.
     */
    public static final int hatOffsets[][] = {
        {
            45, 26
        }, {
            38, 25
        }, {
            45, 25
        }, {
            38, 45
        }, {
            38, 15
        }, {
            37, 24
        }, {
            39, 27
        }, {
            38, 26
        }, {
            40, 28
        }
    };
    /**
     * Shoes are drawn with a bottom anchor, so each y here is the image's bottom edge. Entry 0's y
     * also sets the line the shadow sits on.
     */
    public static final int shoesOffsets[][] = {
        {
            44, 125
        }, {
            45, 125
        }, {
            45, 125
        }, {
            45, 125
        }, {
            45, 125
        }, {
            45, 125
        }, {
            45, 125
        }, {
            45, 125
        }
    };
    public static final int topOffsets[][] = {
        {
            49, 80
        }, {
            51, 81
        }, {
            47, 80
        }, {
            45, 80
        }, {
            45, 80
        }, {
            47, 80
        }, {
            45, 80
        }, {
            50, 78
        }, {
            46, 80
        }, {
            51, 80
        }, {
            51, 80
        }, {
            51, 80
        }, {
            47, 80
        }, {
            45, 80
        }, {
            45, 80
        }
    };
    public static final int bottomsOffsets[][] = {
        {
            50, 96
        }, {
            45, 96
        }, {
            50, 97
        }, {
            50, 96
        }, {
            51, 96
        }, {
            50, 96
        }, {
            50, 96
        }, {
            50, 96
        }, {
            50, 96
        }, {
            50, 96
        }, {
            50, 96
        }, {
            50, 97
        }, {
            52, 96
        }, {
            50, 96
        }, {
            49, 96
        }, {
            49, 96
        }
    };
    public static final int hairOffsets[][] = {
        {
            42, 36
        }, {
            38, 29
        }, {
            38, 29
        }, {
            27, 10
        }, {
            40, 32
        }, {
            38, 30
        }, {
            38, 30
        }, {
            28, 25
        }, {
            38, 29
        }, {
            38, 29
        }, {
            38, 29
        }, {
            54, 17
        }, {
            54, 17
        }, {
            54, 17
        }, {
            36, 31
        }, {
            38, 34
        }, {
            37, 34
        }, {
            38, 49
        }
    };
    /**
     * Position of the rear hair layer, the "b" image drawn behind the body, indexed by hair id.
     */
    public static final int hairBackOffsets[][] = {
        {
            30, 32
        }, {
            0, 0
        }, {
            0, 0
        }, {
            32, 61
        }, {
            0, 0
        }, {
            0, 0
        }, {
            0, 0
        }, {
            0, 0
        }, {
            0, 0
        }, {
            0, 0
        }, {
            0, 0
        }, {
            0, 0
        }, {
            0, 0
        }, {
            0, 0
        }, {
            0, 0
        }, {
            0, 0
        }, {
            0, 0
        }, {
            0, 0
        }, {
            0, 0
        }
    };
    /**
     * Kind of each hair id. Kind 2 is allowed for either gender value, kind 1 only when the gender
     * is 0, and kind 0 only when it is 1. changeItem skips ids that don't fit.
     */
    public static final int itemKinds[] = {
        0, 0, 0, 2, 1, 1, 1, 0, 2, 2, 
        2, 2, 2, 2, 1, 0, 1, 1
    };
    public static final int headOffset[] = {
        37, 35
    };
    public static final int bodyOffset[] = {
        46, 75
    };
    /**
     * Face parts are placed relative to the head, so the eyes land at (44, 52) and the mouth at
     * (46, 46) from the avatar origin.
     */
    public static final int eyesOffset[] = {
        headOffset[0] + 7, headOffset[1] + 17
    };
    public static final int mouthOffset[] = {
        headOffset[0] + 9, headOffset[1] + 11
    };
    /**
     * Receives the first int of a restored record. toByteArray writes 0 there when the gender is 1
     * and 1 otherwise; nothing else reads it.
     */
    private int savedVersion;
    /**
     * Current item id per row. changeItem produces -1 only for the hat, meaning none. drawAvatar
     * skips the layer for a negative id, and render then shows the row's no-item label.
     */
    private int wornItems[] = {
        7, 17, 13, 14, 7
    };
    /**
     * Copy of wornItems taken in loadAssets. matchesInitial compares against it to decide whether
     * the outfit changed.
     */
    private int initialItems[] = {
        7, 17, 13, 14, 7
    };
    private boolean nothingNew;
    /**
     * Number of items per row. These match the lengths of the hat, hair, top, bottoms and shoes
     * offset tables, and changeItem wraps on them.
     */
    private static final int itemCounts[] = {
        9, 18, 15, 16, 8
    };
    /**
     * Judge faces drawn beside the three stat rows of the results panel.
     */
    private Image judgeImages[];
    private int judgeWidth;
    private int judgeHeight;
    private Image shadowImage;
    private int spare;
    private Image topImage;
    private Image bottomsImage;
    private Image shoesImage;
    private Image hatImage;
    private Image hairAImage;
    private Image hairBImage;
    private Image backgroundImage;

    /**
     * The gender-dependent default hair is set before loadSaved, so a stored record, when present,
     * replaces every slot including hair.
     */
    public WardrobeScreen(MobilePet pet, GameState gameState, int width, int height)
    {
        super(width, height);
        waiting = false;
        phase = STATE_INTRO;
        creating = false;
        previousPhase = phase;
        resultIndex = -1;
        handInset = 6;
        handSway = 0;
        swayingBack = true;
        blinking = false;
        selectedRow = 0;
        savedVersion = 0;
        nothingNew = true;
        judgeImages = new Image[3];
        judgeWidth = 0;
        judgeHeight = 0;
        shadowImage = null;
        spare = 0;
        this.pet = pet;
        this.gameState = gameState;
        if(gameState.getGender() == 1)
            wornItems[1] = 8;
        else
            wornItems[1] = 17;
        loadSaved();
    }

    /**
     * Image paths are built from the current ids, so the loaded layers match wornItems at the time
     * of the call.
     */
    public void loadAssets()
    {
        bodyImage = GameUtils.loadImage("/games/wardrobe/base_body.png");
        headImage = GameUtils.loadImage("/games/wardrobe/base_head.png");
        eyesOpenImage = GameUtils.loadImage("/games/wardrobe/eyes_" + gameState.getEyeStyle() + ".png");
        eyesClosedImage = GameUtils.loadImage("/games/wardrobe/eyes_closed.png");
        mouthImage = GameUtils.loadImage("/games/wardrobe/mouth_happy.png");
        topImage = GameUtils.loadImage("/games/wardrobe/top" + wornItems[2] + ".png");
        bottomsImage = GameUtils.loadImage("/games/wardrobe/bottoms" + wornItems[3] + ".png");
        shoesImage = GameUtils.loadImage("/games/wardrobe/shoes" + wornItems[4] + ".png");
        hatImage = GameUtils.loadImage("/games/wardrobe/hat" + wornItems[0] + ".png");
        hairAImage = GameUtils.loadImage("/games/wardrobe/hair" + wornItems[1] + "a.png");
        hairBImage = GameUtils.loadImage("/games/wardrobe/hair" + wornItems[1] + "b.png");
        greenUpImage = GameUtils.loadImage("/games/green_up.png");
        greenDownImage = GameUtils.loadImage("/games/green_down.png");
        redUpImage = GameUtils.loadImage("/games/red_up.png");
        redDownImage = GameUtils.loadImage("/games/red_down.png");
        moneyImage = GameUtils.loadImage("/money.png");
        handLeftImage = GameUtils.loadImage("/games/hand_l.png");
        handRightImage = GameUtils.loadImage("/games/hand_r.png");
        resultsTitleImage = GameUtils.loadImage("/games/results_title.png");
        statSameImage = GameUtils.loadImage("/games/stat_same.png");
        // Taking the baseline here means an outfit counts as new only against what was worn when
        // the assets were last loaded.
        for(int i = 0; i < wornItems.length; i++)
            initialItems[i] = wornItems[i];

        // judgeWidth and judgeHeight end up holding the size of the last judge image loaded.
        for(int j = 0; j < judgeImages.length; j++)
        {
            judgeImages[j] = GameUtils.loadImage("/games/results_judges/judge" + j + ".png");
            judgeWidth = judgeImages[j].getWidth();
            judgeHeight = judgeImages[j].getHeight();
        }

        shadowImage = GameUtils.loadImage("/games/wardrobe/wardrobe_shadow.png");
        backgroundImage = GameUtils.loadImage("/games/wardrobe/bg.png");
        GameUtils.cacheSfx("oooh");
    }

    public void setCreating(boolean creating)
    {
        this.creating = creating;
    }

    /**
     * Drops the image references and requests a collection. loadAssets must run again before
     * render, which draws several of these images without null checks.
     */
    public void unloadAssets()
    {
        resultsTitleImage = null;
        eyesClosedImage = null;
        eyesOpenImage = null;
        headImage = null;
        mouthImage = null;
        bodyImage = null;
        hairBImage = null;
        hairAImage = null;
        hatImage = null;
        shoesImage = null;
        bottomsImage = null;
        topImage = null;
        greenUpImage = null;
        greenDownImage = null;
        redUpImage = null;
        redDownImage = null;
        statSameImage = null;
        moneyImage = null;
        handLeftImage = null;
        handRightImage = null;
        for(int i = 0; i < judgeImages.length; i++)
            judgeImages[i] = null;

        backgroundImage = null;
        System.gc();
    }

    /**
     * True only when every slot equals its baseline. Cycling a row away and back to the same id
     * still counts as unchanged.
     */
    private boolean matchesInitial()
    {
        for(int i = 0; i < wornItems.length; i++)
            if(wornItems[i] != initialItems[i])
                return false;

        return true;
    }

    /**
     * Returns to the intro with the hat row selected. It leaves wornItems, creating and the last
     * result untouched.
     */
    public void reset()
    {
        waiting = false;
        phase = STATE_INTRO;
        previousPhase = phase;
        selectedRow = 0;
        handInset = 16;
        handSway = 0;
        swayingBack = true;
    }

    /**
     * Draws the gradient and background, then one of three layouts: the intro message over the
     * avatar, the selection view with hands and an item-name bar, or the results panel.
     */
    public void render(Graphics g, int width, int height)
    {
        GameUtils.drawGradient(0xfff7e4, 0xfae5a5, g, 0, 0, width, height);
        if(backgroundImage != null)
            g.drawImage(backgroundImage, 0, 0, Graphics.LEFT | Graphics.TOP);
        if(phase == STATE_INTRO)
        {
            drawAvatar(g, width, height);
            drawMessage(g, width, height, creating ? "Create your image below and be sure to pick out some cool new threads to wear. You can choose new clothes at any time by visiting the Wardrobe!" : "Pick out a new look for when you next go out on tour.\nSelect a combination to gain experience and RockCredz!", 0);
            // Shift binds looser than minus, so this is (height - dialogHeight) / 2. The same
            // pattern centres things throughout.
            int titleY = (height - GameUtils.dialogHeight >> 1) + 4;
            int titleX = width - GameUtils.outlineFont.stringWidth("Idol Wardrobe") >> 1;
            GameUtils.outlineFont.drawString(g, "Idol Wardrobe", titleX, titleY);
            if(!creating)
                GameUtils.drawRightLabel(g, this, GameStrings.commandMenu);
            GameUtils.drawLeftLabel(g, this, GameStrings.commandContinue);
        } else
        if(phase == STATE_SELECT)
        {
            drawAvatar(g, width, height);
            GameUtils.drawLeftLabel(g, this, GameStrings.commandOk);
            g.drawImage(handLeftImage, handInset + handSway, rowY[selectedRow], Graphics.LEFT | Graphics.TOP);
            g.drawImage(handRightImage, width - handInset - handRightImage.getWidth() - handSway, rowY[selectedRow], Graphics.LEFT | Graphics.TOP);
            GameUtils.drawFrame(g, width - GameUtils.gameWidth >> 1, 2, GameUtils.gameWidth, GameUtils.barHeight, Graphics.LEFT | Graphics.TOP);
            // A negative id shows the row's no-item label instead of an item name.
            if(wornItems[selectedRow] >= 0)
            {
                int nameX = width - GameUtils.outlineFont.stringWidth(GameStrings.wardrobeItems[selectedRow][wornItems[selectedRow]]) >> 1;
                GameUtils.outlineFont.drawString(g, GameStrings.wardrobeItems[selectedRow][wornItems[selectedRow]], nameX, 8);
            } else
            {
                int nameX = width - GameUtils.outlineFont.stringWidth(GameStrings.noItemLabels[selectedRow]) >> 1;
                GameUtils.outlineFont.drawString(g, GameStrings.noItemLabels[selectedRow], nameX, 8);
            }
        } else
        {
            drawAvatar(g, width, height);
            int x = width - GameUtils.dialogWidth >> 1;
            int top = height - GameUtils.dialogHeight >> 1;
            GameUtils.drawFrame(g, x, top, GameUtils.dialogWidth, GameUtils.dialogHeight, Graphics.LEFT | Graphics.TOP);
            // The results title straddles the frame's top edge, with its centre 2 px below it.
            // With the frame at y 30 and a 40 px title, y is 30 - 20 + 2 = 12. It is clamped to 2
            // when the frame sits high.
            int y = (top - (resultsTitleImage.getHeight() >> 1)) + 2;
            if(y < 2)
                y = 2;
            int titleX = getWidth() - resultsTitleImage.getWidth() >> 1;
            g.drawImage(resultsTitleImage, titleX, y, Graphics.LEFT | Graphics.TOP);
            y = top + ((resultsTitleImage.getHeight() >> 1) + 15);
            // Labels start 35 px inside the frame, and the judge faces are drawn to the left of
            // this x.
            x += 35;
            String compliment = GameStrings.compliments[resultIndex];
            // For compliment 5 with gender 1, a fixed alternative string is used.
            if(resultIndex == 5 && gameState.getGender() == 1)
                compliment = "Rockeress!!";
            // An unchanged outfit overrides whatever compliment was picked.
            if(nothingNew)
                compliment = "Nothing New!";
            int complimentX = getWidth() - GameUtils.plainFont.stringWidth(compliment) >> 1;
            GameUtils.plainFont.drawString(g, compliment, complimentX, y);
            y += 1 + GameUtils.plainFont.getHeight();
            // iconGap is the gap between each label and its icon column. faceGap is the 2 px gap
            // left of the judge faces. moneyShift shifts the money row 10 px left.
            int iconGap = 50;
            int faceGap = -2;
            int rowGap = 11;
            int iconOffsetY = 0;
            int moneyShift = -10;
            int moneyLabelX = x + moneyShift;
            GameUtils.plainFont.drawString(g, GameStrings.currencyRockCredz, moneyLabelX, y);
            g.drawImage(moneyImage, x + iconGap + moneyShift, y, Graphics.LEFT | Graphics.TOP);
            // The amount shown matches what judge added: 25 for a new outfit and 0 otherwise.
            if(nothingNew)
            {
                int amountX = x + iconGap + moneyImage.getWidth() + 3 + moneyShift;
                GameUtils.plainFont.drawString(g, "0", amountX, y);
            } else
            {
                int amountX = x + iconGap + moneyImage.getWidth() + 3 + moneyShift;
                GameUtils.plainFont.drawString(g, "25", amountX, y);
            }
            y += GameUtils.plainFont.getHeight() + rowGap - 5;
            // Each face is right-aligned just left of its label and centred on the text line. For
            // example, a 20 px face beside a 10 px font is drawn 5 px above the text.
            g.drawImage(judgeImages[0], (x - judgeImages[0].getWidth()) + faceGap, y - (judgeImages[0].getHeight() - GameUtils.plainFont.getHeight() >> 1), Graphics.LEFT | Graphics.TOP);
            GameUtils.plainFont.drawString(g, GameStrings.statRhythm, x, y);
            // The arrows are fixed per stat rather than read from game state: rhythm shows down,
            // happiness and ego show up, and all three show the same icon when nothing changed.
            if(nothingNew)
                g.drawImage(statSameImage, x + iconGap, y + iconOffsetY, Graphics.LEFT | Graphics.TOP);
            else
                g.drawImage(redDownImage, x + iconGap, y + iconOffsetY, Graphics.LEFT | Graphics.TOP);
            y += GameUtils.plainFont.getHeight() + rowGap;
            g.drawImage(judgeImages[1], (x - judgeImages[1].getWidth()) + faceGap, y - (judgeImages[1].getHeight() - GameUtils.plainFont.getHeight() >> 1), Graphics.LEFT | Graphics.TOP);
            GameUtils.plainFont.drawString(g, GameStrings.statHappiness, x, y);
            if(nothingNew)
                g.drawImage(statSameImage, x + iconGap, y + iconOffsetY, Graphics.LEFT | Graphics.TOP);
            else
                g.drawImage(greenUpImage, x + iconGap, y + iconOffsetY, Graphics.LEFT | Graphics.TOP);
            y += GameUtils.plainFont.getHeight() + rowGap;
            g.drawImage(judgeImages[2], (x - judgeImages[2].getWidth()) + faceGap, y - (judgeImages[2].getHeight() - GameUtils.plainFont.getHeight() >> 1), Graphics.LEFT | Graphics.TOP);
            GameUtils.plainFont.drawString(g, GameStrings.statEgo, x, y);
            if(nothingNew)
                g.drawImage(statSameImage, x + iconGap, y + iconOffsetY, Graphics.LEFT | Graphics.TOP);
            else
                g.drawImage(greenUpImage, x + iconGap, y + iconOffsetY, Graphics.LEFT | Graphics.TOP);
            y += GameUtils.plainFont.getHeight() + rowGap;
            GameUtils.drawLeftLabel(g, this, GameStrings.commandContinue);
        }
    }

    /**
     * Wraps text to the dialog width minus 10, splits it on line breaks, and draws each line
     * centred horizontally inside a centred frame.
     */
    private void drawMessage(Graphics g, int width, int height, String text, int offsetY)
    {
        GameUtils.drawFrame(g, width - GameUtils.dialogWidth >> 1, (height - GameUtils.dialogHeight >> 1) + offsetY, GameUtils.dialogWidth, GameUtils.dialogHeight, Graphics.LEFT | Graphics.TOP);
        String lines[] = BitmapFont.split("\n", GameUtils.plainFont.wrap(text, GameUtils.dialogWidth - 10));
        // Text is centred on the screen height with 2 px line spacing. offsetY moves only the frame,
        // not the text.
        int y = (height - (GameUtils.plainFont.getHeight() + 2) * lines.length >> 1) + 5;
        // With a 10 px font and 4 lines, the block is 48 px tall and starts at (height - 48) / 2 +
        // 5.
        for(int line = 0; line < lines.length; line++)
        {
            int x = width - GameUtils.plainFont.stringWidth(lines[line]) >> 1;
            GameUtils.plainFont.drawString(g, lines[line], x, y);
            y += GameUtils.plainFont.getHeight() + 2;
        }

    }

    /**
     * The origin x centres a box as wide as the body plus bodyOffset[0] on each side. With width
     * 176 and a 40 px body, x = (176 - 132) / 2 = 22, the body lands at 68 and its centre at 88,
     * the screen's centre. Layers are drawn back to front, so later ones overlap earlier ones.
     */
    public void drawAvatar(Graphics g, int width, int height)
    {
        int x = width - (bodyImage.getWidth() + (bodyOffset[0] << 1)) >> 1;
        int y = 0;
        // Without the shadow image, an ellipse is filled whose bottom edge sits 2 px below the
        // shoe line. With the image, the shadow is centred vertically on that line.
        if(shadowImage == null)
        {
            int shadowWidth = GameUtils.shadowWidth;
            int shadowHeight = GameUtils.shadowHeight;
            g.setColor(0xb0b08d);
            g.fillArc(width - shadowWidth >> 1, (y + shoesOffsets[0][1]) - (shadowHeight - 2), shadowWidth, shadowHeight, 0, 360);
        } else
        {
            g.drawImage(shadowImage, width - shadowImage.getWidth() >> 1, (y + shoesOffsets[0][1]) - (shadowImage.getHeight() >> 1), Graphics.LEFT | Graphics.TOP);
        }
        // Rear hair goes first so that the body covers it.
        if(wornItems[1] >= 0)
        {
            int item = wornItems[1];
            if(hairBImage != null)
                g.drawImage(hairBImage, x + hairBackOffsets[item][0], y + hairBackOffsets[item][1], Graphics.LEFT | Graphics.TOP);
        }
        // Body, shoes, bottoms and top follow in this order, so bottoms overlap shoes and the top
        // overlaps bottoms.
        g.drawImage(bodyImage, x + bodyOffset[0], y + bodyOffset[1], Graphics.LEFT | Graphics.TOP);
        if(wornItems[4] >= 0 && shoesImage != null)
        {
            int item = wornItems[4];
            g.drawImage(shoesImage, x + shoesOffsets[item][0], y + shoesOffsets[item][1], Graphics.LEFT | Graphics.BOTTOM);
        }
        if(wornItems[3] >= 0 && bottomsImage != null)
        {
            int item = wornItems[3];
            g.drawImage(bottomsImage, x + bottomsOffsets[item][0], y + bottomsOffsets[item][1], Graphics.LEFT | Graphics.TOP);
        }
        // this shoe and bottoms pairing draws the shoes again over the bottoms
        if(wornItems[4] == 2 && wornItems[3] == 12 && shoesImage != null && bottomsImage != null)
        {
            int item = wornItems[4];
            g.drawImage(shoesImage, x + shoesOffsets[item][0], y + shoesOffsets[item][1], Graphics.LEFT | Graphics.BOTTOM);
        }
        if(wornItems[2] >= 0 && topImage != null)
        {
            int item = wornItems[2];
            g.drawImage(topImage, x + topOffsets[item][0], y + topOffsets[item][1], Graphics.LEFT | Graphics.TOP);
        }
        // Head, eyes and mouth go over the clothes. While blinking, the closed-eyes image replaces
        // the open one.
        g.drawImage(headImage, x + headOffset[0], y + headOffset[1], Graphics.LEFT | Graphics.TOP);
        g.drawImage(blinking ? eyesClosedImage : eyesOpenImage, x + eyesOffset[0], y + eyesOffset[1], Graphics.LEFT | Graphics.TOP);
        g.drawImage(mouthImage, x + mouthOffset[0], y + mouthOffset[1], Graphics.LEFT | Graphics.TOP);
        // Front hair and the hat come last so they sit over the face.
        if(wornItems[1] >= 0)
        {
            int item = wornItems[1];
            if(hairAImage != null)
                g.drawImage(hairAImage, x + hairOffsets[item][0], y + hairOffsets[item][1], Graphics.LEFT | Graphics.TOP);
        }
        if(wornItems[0] >= 0 && hatImage != null)
        {
            int item = wornItems[0];
            g.drawImage(hatImage, x + hatOffsets[item][0], y + hatOffsets[item][1], Graphics.LEFT | Graphics.TOP);
        }
    }

    /**
     * Returns the id worn in a row, from 0 for hat to 4 for shoes. A row outside 0 to 4 throws
     * ArrayIndexOutOfBoundsException.
     */
    public int getItem(int row)
    {
        return wornItems[row];
    }

    public void onStart()
    {
    }

    public void onStop()
    {
    }

    /**
     * Each call gives a 3 in 100 chance to close the eyes. A closed blink always reopens on the
     * next call, so every blink lasts exactly one update.
     */
    public void update(int animationFrame)
    {
        if(!blinking)
        {
            if(GameUtils.randomInt(100) < 3)
                blinking = true;
        } else
        {
            blinking = false;
        }
        // Because handSway starts at 0 and moves in steps of 2, the equality checks hit 6 and 0
        // and the sway reverses at each end.
        if(swayingBack)
        {
            handSway += 2;
            if(handSway == 6)
                swayingBack = false;
        } else
        {
            handSway -= 2;
            if(handSway == 0)
                swayingBack = true;
        }
    }

    /**
     * Adds 100 experience and 25 money when any slot differs from the baseline, otherwise adds
     * zero. It plays a matching sound, picks a random compliment and switches to the results
     * phase; the caller saves afterwards.
     */
    public void judge()
    {
        nothingNew = matchesInitial();
        if(nothingNew)
        {
            GameUtils.playSfx("groans");
            System.out.println("Booo!");
            gameState.addExperience(0);
            gameState.addMoney(0);
        } else
        {
            GameUtils.playSfx("oooh");
            System.out.println("Yaaay");
            gameState.addExperience(100);
            gameState.addMoney(25);
        }
        resultIndex = GameUtils.randomInt(GameStrings.compliments.length);
        phase = STATE_RESULT;
    }

    /**
     * The select and cancel keys are handled first and return. Other keys go through game actions,
     * where 5 or FIRE commit the same way the select key does.
     */
    public void keyPressed(int keyCode)
    {
        if(GameUtils.isSelectKey(keyCode))
        {
            if(phase == STATE_INTRO)
            {
                phase = STATE_SELECT;
            } else
            if(phase == STATE_SELECT)
            {
                if(creating)
                {
                    GameUtils.playSelectSound();
                    pet.onAvatarCreated();
                } else
                {
                    judge();
                }
                // Saving follows both branches, so a created avatar and a judged outfit are both
                // stored.
                save();
            } else
            if(phase == STATE_RESULT && !creating)
            {
                GameUtils.playLowSound();
                pet.showScreen(0);
            }
            return;
        }
        if(GameUtils.isCancelKey(keyCode))
        {
            // Cancel leaves only from the intro, and never during creation.
            if(phase == STATE_INTRO && !creating)
            {
                GameUtils.playLowSound();
                pet.showScreen(0);
            }
            return;
        }
        int gameAction = getGameAction(keyCode);
        // In the detail phase, only 5 or FIRE respond, by returning to previousPhase.
        if(phase == STATE_DETAIL)
        {
            if(keyCode == KEY_NUM5 || gameAction == FIRE)
            {
                phase = previousPhase;
                waiting = false;
            }
            return;
        }
        // Up from row 0 wraps to 4 and down from 4 wraps to 0. Left and right cycle the selected
        // row's item.
        if(phase == STATE_SELECT)
            if(gameAction == UP || keyCode == KEY_NUM2)
            {
                GameUtils.playAudio("click.mid", "audio/midi");
                selectedRow = selectedRow != 0 ? selectedRow - 1 : 4;
            } else
            if(gameAction == DOWN || keyCode == KEY_NUM8)
            {
                GameUtils.playAudio("click.mid", "audio/midi");
                selectedRow = selectedRow != 4 ? selectedRow + 1 : 0;
            } else
            if(gameAction == LEFT || keyCode == KEY_NUM4)
            {
                GameUtils.playAudio("click.mid", "audio/midi");
                changeItem(selectedRow, -1);
            } else
            if(gameAction == RIGHT || keyCode == KEY_NUM6)
            {
                GameUtils.playAudio("click.mid", "audio/midi");
                changeItem(selectedRow, 1);
            }
        // This check runs after the navigation block. Arrow keys match none of its conditions, so
        // only 5 or FIRE commit here.
        if(keyCode == KEY_NUM5 || gameAction == FIRE)
        {
            if(phase == STATE_INTRO)
                phase = STATE_SELECT;
            else
            if(phase == STATE_SELECT)
            {
                if(creating)
                {
                    GameUtils.playSelectSound();
                    pet.onAvatarCreated();
                } else
                {
                    judge();
                }
                save();
            } else
            if(phase == STATE_RESULT && !creating)
            {
                GameUtils.playLowSound();
                pet.showScreen(0);
            }
        }
    }

    /**
     * Steps the row's id with wraparound and the row's own rules, stores it, then reloads that
     * row's image. For -1 (no hat) loading is skipped; the old hatImage stays loaded, but
     * drawAvatar ignores it because the id is negative.
     */
    public void changeItem(int row, int direction)
    {
        // Any positive direction steps +1; zero or negative steps -1.
        int step = direction <= 0 ? -1 : 1;
        int item = wornItems[row];
        if(row == 1)
        {
            // hair of kind 2 fits either gender; kinds 0 and 1 only the matching one
            boolean fits = false;
            // With gender 0, going forward from hair 17 wraps to 0, skips 0, 1 and 2 (kind 0), and
            // stops at 3 (kind 2). The loop keeps stepping until a fitting id turns up.
            while(!fits)
            {
                item += step;
                if(item == -1)
                    item = itemCounts[row] - 1;
                else
                if(item >= itemCounts[row])
                    item = 0;
                if(itemKinds[item] != 2)
                {
                    if(gameState.getGender() != 0 || itemKinds[item] != 1)
                    {
                        if(gameState.getGender() != 1 || itemKinds[item] != 0)
                            continue;
                    }
                }
                fits = true;
            }

        } else
        if(row == 2)
        {
            item += step;
            if(item == -1)
                item = itemCounts[row] - 1;
            else
            if(item >= itemCounts[row])
                item = 0;
            // Top 4 is skipped unless item 9 is held. For example, from 3 going forward the result
            // is 5; from 5 going back it is 3.
            if(item == 4)
            {
                if(gameState.getItemCount(9) == 0)
                    item += step;
            }
        } else
        if(row == 0)
        {
            // hats may also be -1, meaning none
            item += step;
            // From -1, stepping back gives -2, which wraps to the last hat (8). From 8, stepping
            // forward gives -1, meaning none.
            if(item == -2)
                item = itemCounts[row] - 1;
            else
            if(item >= itemCounts[row])
                item = -1;
        } else
        {
            // Bottoms and shoes wrap plainly: for example, shoes go from 7 forward to 0, and from
            // 0 back to 7.
            item += step;
            if(item == -1)
                item = itemCounts[row] - 1;
            else
            if(item >= itemCounts[row])
                item = 0;
        }
        wornItems[row] = item;
        if(item == -1) {
            return;
        }
        switch(row)
        {
        case 0:
            hatImage = GameUtils.loadImage("/games/wardrobe/hat" + wornItems[0] + ".png");
            break;

        case 1:
            hairAImage = GameUtils.loadImage("/games/wardrobe/hair" + wornItems[1] + "a.png");
            hairBImage = GameUtils.loadImage("/games/wardrobe/hair" + wornItems[1] + "b.png");
            break;

        case 2:
            topImage = GameUtils.loadImage("/games/wardrobe/top" + wornItems[2] + ".png");
            break;

        case 3:
            bottomsImage = GameUtils.loadImage("/games/wardrobe/bottoms" + wornItems[3] + ".png");
            break;

        case 4:
            shoesImage = GameUtils.loadImage("/games/wardrobe/shoes" + wornItems[4] + ".png");
            break;
        }
    }

    /**
     * Writes the record named "clobber". Any failure is swallowed, so the outfit simply stays
     * unsaved.
     */
    public void save()
    {
        try
        {
            SaveStore.write(toByteArray(), "clobber");
        }
        catch(Exception _ex) { }
    }

    /**
     * Leaves the current outfit in place when no record exists or reading fails.
     */
    public void loadSaved()
    {
        try
        {
            if(SaveStore.exists("clobber"))
                restoreItems(SaveStore.read("clobber"));
        }
        catch(Exception _ex) { }
    }

    // layout: one int derived from the gender, then one int per worn item
    public byte[] toByteArray()
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream output = new DataOutputStream(bytes);
        try
        {
            if(gameState.getGender() == 1)
                output.writeInt(0);
            else
                output.writeInt(1);
            for(int i = 0; i < wornItems.length; i++)
                output.writeInt(wornItems[i]);

        }
        catch(Exception _ex) { }
        // Exceptions while writing are swallowed, and whatever bytes were written by then are
        // returned.
        return bytes.toByteArray();
    }

    /**
     * Null leaves the outfit unchanged. Slots are overwritten in order, so a record cut short
     * keeps the early slots it restored and the previous values for the rest, because the
     * end-of-data exception is caught.
     */
    public void restoreItems(byte data[])
    {
        if(data == null)
            return;
        DataInputStream input = new DataInputStream(new ByteArrayInputStream(data));
        try
        {
            savedVersion = input.readInt();
            for(int i = 0; i < wornItems.length; i++)
                wornItems[i] = input.readInt();

        }
        catch(Exception _ex) { }
    }

    /**
     * Restores the same starting outfit as the field initializers and the constructor, then saves
     * at once so the reset persists. The judging baseline is not changed.
     */
    public void setDefaultItems()
    {
        wornItems[0] = 7;
        wornItems[2] = 13;
        wornItems[4] = 7;
        wornItems[3] = 14;
        if(gameState.getGender() == 1)
            wornItems[1] = 8;
        else
            wornItems[1] = 17;
        save();
    }

}
