import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Outfit picker with four phases: intro text, row-by-row selection, judged result, and a detail
 * phase that only returns to previousPhase. In creating mode the intro has no menu exit and
 * selection ends in pet.onAvatarCreated instead of a judgement.
 */
public class WardrobeScreen extends AnimationCanvas
{

    private MobilePet pet;
    private GameState gameState;
    private boolean waiting;
    private static int STATE_INTRO = 0;
    private static int STATE_SELECT = 1;
    private static int STATE_RESULT = 2;
    private static int STATE_DETAIL = 3;
    private int phase;
    private boolean creating;
    private int previousPhase;
    private int resultIndex;
    private Image greenUpImage;
    private Image redUpImage;
    private Image greenDownImage;
    private Image statSameImage;
    private Image redDownImage;
    private Image moneyImage;
    private Image handLeftImage;
    private Image handRightImage;
    private int handInset;
    private int handSway;
    private boolean swayingBack;
    /**
     * Hand-pointer y for each selectable row. selectedRow 0..4 maps to hat, hair, top, bottoms,
     * shoes, the same order as wornItems and itemCounts.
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
     * Per-item x,y offsets from the avatar origin in drawAvatar. Row count must equal
     * itemCounts[0] (9), or a valid item index would overrun the table.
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
     * The y values are the bottom edge, because shoes are drawn with a BOTTOM anchor. Row count
     * must equal itemCounts[4] (8).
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
    /**
     * Indexed by the hair item; needs at least itemCounts[1] (18) rows.
     */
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
     * Zero rows still draw the "b" image, flush with the avatar origin.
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
     * Hair kind per hair index, read by changeItem to filter by gender. Needs one entry per hair
     * item (18).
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
     * Derived from headOffset: {44, 52}.
     */
    public static final int eyesOffset[] = {
        headOffset[0] + 7, headOffset[1] + 17
    };
    /**
     * Derived from headOffset: {46, 46}.
     */
    public static final int mouthOffset[] = {
        headOffset[0] + 9, headOffset[1] + 11
    };
    private int savedVersion;
    /**
     * Current outfit: hat, hair, top, bottoms, shoes. A negative value means nothing worn;
     * changeItem only produces -1 for the hat.
     */
    private int wornItems[] = {
        7, 17, 13, 14, 7
    };
    private int initialItems[] = {
        7, 17, 13, 14, 7
    };
    private boolean nothingNew;
    /**
     * Number of items per row. changeItem wraps indexes inside these bounds.
     */
    private static final int itemCounts[] = {
        9, 18, 15, 16, 8
    };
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

    public WardrobeScreen(MobilePet mobilepet, GameState gamestate, int i, int j)
    {
        super(i, j);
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
        pet = null;
        gameState = null;
        pet = mobilepet;
        gameState = gamestate;
        // The gender-based hair default is set first so a saved outfit from loadSaved can override
        // it.
        int k = gameState.getGender();
        if(k == 1)
            wornItems[1] = 8;
        else
            wornItems[1] = 17;
        loadSaved();
    }

    public void loadAssets()
    {
        bodyImage = GameUtils.loadImage("/games/wardrobe/base_body.png");
        headImage = GameUtils.loadImage("/games/wardrobe/base_head.png");
        // The eye image is picked by eye style once, here. A later style change shows only after
        // the next load.
        eyesOpenImage = GameUtils.loadImage((new StringBuffer()).append("/games/wardrobe/eyes_").append(gameState.getEyeStyle()).append(".png").toString());
        eyesClosedImage = GameUtils.loadImage("/games/wardrobe/eyes_closed.png");
        mouthImage = GameUtils.loadImage("/games/wardrobe/mouth_happy.png");
        // Outfit images are built from wornItems as they stand now, so the saved outfit must
        // already be restored.
        topImage = GameUtils.loadImage((new StringBuffer()).append("/games/wardrobe/top").append(wornItems[2]).append(".png").toString());
        bottomsImage = GameUtils.loadImage((new StringBuffer()).append("/games/wardrobe/bottoms").append(wornItems[3]).append(".png").toString());
        shoesImage = GameUtils.loadImage((new StringBuffer()).append("/games/wardrobe/shoes").append(wornItems[4]).append(".png").toString());
        hatImage = GameUtils.loadImage((new StringBuffer()).append("/games/wardrobe/hat").append(wornItems[0]).append(".png").toString());
        hairAImage = GameUtils.loadImage((new StringBuffer()).append("/games/wardrobe/hair").append(wornItems[1]).append("a.png").toString());
        hairBImage = GameUtils.loadImage((new StringBuffer()).append("/games/wardrobe/hair").append(wornItems[1]).append("b.png").toString());
        greenUpImage = GameUtils.loadImage("/games/green_up.png");
        greenDownImage = GameUtils.loadImage("/games/green_down.png");
        redUpImage = GameUtils.loadImage("/games/red_up.png");
        redDownImage = GameUtils.loadImage("/games/red_down.png");
        moneyImage = GameUtils.loadImage("/money.png");
        handLeftImage = GameUtils.loadImage("/games/hand_l.png");
        handRightImage = GameUtils.loadImage("/games/hand_r.png");
        resultsTitleImage = GameUtils.loadImage("/games/results_title.png");
        statSameImage = GameUtils.loadImage("/games/stat_same.png");
        // Snapshot of the outfit when assets load. judge compares against it to detect "Nothing
        // New!".
        for(int i = 0; i < wornItems.length; i++)
            initialItems[i] = wornItems[i];

        for(int j = 0; j < judgeImages.length; j++)
        {
            judgeImages[j] = GameUtils.loadImage((new StringBuffer()).append("/games/results_judges/judge").append(j).append(".png").toString());
            // Each pass overwrites the size, so the fields end up holding the last judge image's
            // size.
            judgeWidth = judgeImages[j].getWidth();
            judgeHeight = judgeImages[j].getHeight();
        }

        shadowImage = GameUtils.loadImage("/games/wardrobe/wardrobe_shadow.png");
        backgroundImage = GameUtils.loadImage("/games/wardrobe/bg.png");
        GameUtils.cacheSfx("oooh");
    }

    public void setCreating(boolean flag)
    {
        creating = flag;
    }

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
        // Frees the dropped images before the next screen loads its own.
        System.gc();
    }

    private boolean matchesInitial()
    {
        for(int i = 0; i < wornItems.length; i++)
            if(wornItems[i] != initialItems[i])
                return false;

        return true;
    }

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

    public void render(Graphics g, int i, int j)
    {
        // Shift binds looser than minus, so this is (i - boxWidth) / 2. The same pattern centres
        // things throughout.
        int k = i - GameUtils.boxWidth >> 1;
        int l = j - GameUtils.boxHeight >> 1;
        GameUtils.drawGradient(0xfff7e4, 0xfae5a5, g, 0, 0, i, j);
        if(backgroundImage != null)
            g.drawImage(backgroundImage, 0, 0, 4 | 0x10);
        if(phase == STATE_INTRO)
        {
            drawAvatar(g, i, j);
            drawMessage(g, i, j, creating ? "Create your image below and be sure to pick out some cool new threads to wear. You can choose new clothes at any time by visiting the Wardrobe!" : "Pick out a new look for when you next go out on tour.\nSelect a combination to gain experience and RockCredz!", 0);
            int i1 = i - GameUtils.dialogWidth >> 1;
            int j1 = (j - GameUtils.dialogHeight >> 1) + 4;
            int k2 = i - GameUtils.outlineFont.stringWidth("Idol Wardrobe") >> 1;
            GameUtils.outlineFont.drawString(g, "Idol Wardrobe", k2, j1);
            if(!creating)
                GameUtils.drawRightLabel(g, this, GameStrings.commandMenu);
            GameUtils.drawLeftLabel(g, this, GameStrings.commandContinue);
        } else
        if(phase == STATE_SELECT)
        {
            drawAvatar(g, i, j);
            GameUtils.drawLeftLabel(g, this, GameStrings.commandOk);
            // The hands sit handInset from each edge and move inward by handSway, bracketing the
            // selected row.
            g.drawImage(handLeftImage, handInset + handSway, rowY[selectedRow], 4 | 0x10);
            g.drawImage(handRightImage, i - handInset - handRightImage.getWidth() - handSway, rowY[selectedRow], 4 | 0x10);
            GameUtils.drawFrame(g, i - GameUtils.gameWidth >> 1, 2, GameUtils.gameWidth, GameUtils.barHeight, 4 | 0x10);
            // A negative item (only the hat) shows the row's "none" label instead of an item name.
            if(wornItems[selectedRow] >= 0)
            {
                int l2 = i - GameUtils.outlineFont.stringWidth(GameStrings.wardrobeItems[selectedRow][wornItems[selectedRow]]) >> 1;
                GameUtils.outlineFont.drawString(g, GameStrings.wardrobeItems[selectedRow][wornItems[selectedRow]], l2, 8);
            } else
            {
                int i2 = i - GameUtils.outlineFont.stringWidth(GameStrings.noItemLabels[selectedRow]) >> 1;
                GameUtils.outlineFont.drawString(g, GameStrings.noItemLabels[selectedRow], i2, 8);
            }
        } else
        {
            drawAvatar(g, i, j);
            int j2 = i - GameUtils.dialogWidth >> 1;
            int j3 = j - GameUtils.dialogHeight >> 1;
            GameUtils.drawFrame(g, j2, j3, GameUtils.dialogWidth, GameUtils.dialogHeight, 4 | 0x10);
            // The title straddles the dialog's top edge by half its height, clamped so it never
            // starts above y = 2.
            int k3 = (j3 - (resultsTitleImage.getHeight() >> 1)) + 2;
            if(k3 < 2)
                k3 = 2;
            int i4 = getWidth() - resultsTitleImage.getWidth() >> 1;
            g.drawImage(resultsTitleImage, i4, k3, 4 | 0x10);
            k3 = j3 + ((resultsTitleImage.getHeight() >> 1) + 15);
            j2 += 35;
            // resultIndex is -1 until judge runs, so this branch needs judge to have set it first.
            String s2 = GameStrings.compliments[resultIndex];
            if(resultIndex == 5 && gameState.getGender() == 1)
                s2 = "Rockeress!!";
            if(nothingNew)
                s2 = "Nothing New!";
            int j4 = getWidth() - GameUtils.plainFont.stringWidth(s2) >> 1;
            GameUtils.plainFont.drawString(g, s2, j4, k3);
            k3 += 1 + GameUtils.plainFont.getHeight();
            // k4 is the gap between each label and its icon column. i5 is the 2 px gap left of the
            // judge faces. l5 shifts the money row 10 px left.
            int k4 = 50;
            int i5 = -2;
            int j5 = 11;
            int k5 = 0;
            int l5 = -10;
            int k6 = j2 + l5;
            GameUtils.plainFont.drawString(g, GameStrings.currencyRockCredz, k6, k3);
            g.drawImage(moneyImage, j2 + k4 + l5, k3, 4 | 0x10);
            if(nothingNew)
            {
                int i7 = j2 + k4 + moneyImage.getWidth() + 3 + l5;
                GameUtils.plainFont.drawString(g, "0", i7, k3);
            } else
            {
                int j7 = j2 + k4 + moneyImage.getWidth() + 3 + l5;
                // Literal shown text; it must match the amount given in judge (addMoney(25)).
                GameUtils.plainFont.drawString(g, "25", j7, k3);
            }
            k3 += GameUtils.plainFont.getHeight() + j5 - 5;
            // Each judge face is centred vertically on its text line. For example, a 20 px face
            // beside a 10 px font sits 5 px above the text's y.
            g.drawImage(judgeImages[0], (j2 - judgeImages[0].getWidth()) + i5, k3 - (judgeImages[0].getHeight() - GameUtils.plainFont.getHeight() >> 1), 4 | 0x10);
            int k7 = j2;
            GameUtils.plainFont.drawString(g, GameStrings.statRhythm, k7, k3);
            // The arrow icons are fixed per stat; they are not computed from judge.
            if(nothingNew)
                g.drawImage(statSameImage, j2 + k4, k3 + k5, 4 | 0x10);
            else
                g.drawImage(redDownImage, j2 + k4, k3 + k5, 4 | 0x10);
            k3 += GameUtils.plainFont.getHeight() + j5;
            g.drawImage(judgeImages[1], (j2 - judgeImages[1].getWidth()) + i5, k3 - (judgeImages[1].getHeight() - GameUtils.plainFont.getHeight() >> 1), 4 | 0x10);
            int l7 = j2;
            GameUtils.plainFont.drawString(g, GameStrings.statHappiness, l7, k3);
            if(nothingNew)
                g.drawImage(statSameImage, j2 + k4, k3 + k5, 4 | 0x10);
            else
                g.drawImage(greenUpImage, j2 + k4, k3 + k5, 4 | 0x10);
            k3 += GameUtils.plainFont.getHeight() + j5;
            g.drawImage(judgeImages[2], (j2 - judgeImages[2].getWidth()) + i5, k3 - (judgeImages[2].getHeight() - GameUtils.plainFont.getHeight() >> 1), 4 | 0x10);
            int i8 = j2;
            GameUtils.plainFont.drawString(g, GameStrings.statEgo, i8, k3);
            if(nothingNew)
                g.drawImage(statSameImage, j2 + k4, k3 + k5, 4 | 0x10);
            else
                g.drawImage(greenUpImage, j2 + k4, k3 + k5, 4 | 0x10);
            k3 += GameUtils.plainFont.getHeight() + j5;
            GameUtils.drawLeftLabel(g, this, GameStrings.commandContinue);
        }
    }

    private void drawMessage(Graphics g, int i, int j, String s, int k)
    {
        GameUtils.drawFrame(g, i - GameUtils.dialogWidth >> 1, (j - GameUtils.dialogHeight >> 1) + k, GameUtils.dialogWidth, GameUtils.dialogHeight, 4 | 0x10);
        // Wrapped to the dialog width minus 10 px. Explicit "\n" in the text also breaks lines.
        String as[] = BitmapFont.split("\n", GameUtils.plainFont.wrap(s, GameUtils.dialogWidth - 10));
        // Text is centred on the screen height with 2 px line spacing. k moves only the frame, not
        // the text.
        int l = (j - (GameUtils.plainFont.getHeight() + 2) * as.length >> 1) + 5;
        for(int i1 = 0; i1 < as.length; i1++)
        {
            int j1 = i - GameUtils.plainFont.stringWidth(as[i1]) >> 1;
            GameUtils.plainFont.drawString(g, as[i1], j1, l);
            l += GameUtils.plainFont.getHeight() + 2;
        }

    }

    public void drawAvatar(Graphics g, int i, int j)
    {
        // Centres the avatar as if the body were padded by bodyOffset[0] on both sides. For
        // example, screen 176, body 30: (176 - 122) >> 1 = 27, so the body spans 73..103, centred
        // on 88.
        int k = i - (bodyImage.getWidth() + (bodyOffset[0] << 1)) >> 1;
        int l = 0;
        if(shadowImage == null)
        {
            int i1 = GameUtils.shadowWidth;
            int j1 = GameUtils.shadowHeight;
            g.setColor(0xb0b08d);
            // Without a shadow image, a filled ellipse is drawn whose bottom sits 2 px below the
            // shoe line.
            g.fillArc(i - i1 >> 1, (l + shoesOffsets[0][1]) - (j1 - 2), i1, j1, 0, 360);
        } else
        {
            // The shadow always uses shoe 0's baseline, whatever shoes are worn.
            g.drawImage(shadowImage, i - shadowImage.getWidth() >> 1, (l + shoesOffsets[0][1]) - (shadowImage.getHeight() >> 1), 4 | 0x10);
        }
        // Back hair goes first so the body and clothes cover it. Everything below is painted back
        // to front.
        if(wornItems[1] >= 0)
        {
            int k1 = wornItems[1];
            if(hairBImage != null)
                g.drawImage(hairBImage, k + hairBackOffsets[k1][0], l + hairBackOffsets[k1][1], 4 | 0x10);
        }
        g.drawImage(bodyImage, k + bodyOffset[0], l + bodyOffset[1], 4 | 0x10);
        if(wornItems[4] >= 0 && shoesImage != null)
        {
            int l1 = wornItems[4];
            g.drawImage(shoesImage, k + shoesOffsets[l1][0], l + shoesOffsets[l1][1], 4 | 0x20);
        }
        if(wornItems[3] >= 0 && bottomsImage != null)
        {
            int i2 = wornItems[3];
            g.drawImage(bottomsImage, k + bottomsOffsets[i2][0], l + bottomsOffsets[i2][1], 4 | 0x10);
        }
        // this shoe and bottoms pairing draws the shoes again over the bottoms
        if(wornItems[4] == 2 && wornItems[3] == 12 && shoesImage != null && bottomsImage != null)
        {
            int j2 = wornItems[4];
            g.drawImage(shoesImage, k + shoesOffsets[j2][0], l + shoesOffsets[j2][1], 4 | 0x20);
        }
        if(wornItems[2] >= 0 && topImage != null)
        {
            int k2 = wornItems[2];
            g.drawImage(topImage, k + topOffsets[k2][0], l + topOffsets[k2][1], 4 | 0x10);
        }
        // Head, eyes and mouth come after the top so the collar sits under the face.
        g.drawImage(headImage, k + headOffset[0], l + headOffset[1], 4 | 0x10);
        g.drawImage(blinking ? eyesClosedImage : eyesOpenImage, k + eyesOffset[0], l + eyesOffset[1], 4 | 0x10);
        g.drawImage(mouthImage, k + mouthOffset[0], l + mouthOffset[1], 4 | 0x10);
        // Front hair after the face, then the hat last so it covers the hair.
        if(wornItems[1] >= 0)
        {
            int l2 = wornItems[1];
            if(hairAImage != null)
                g.drawImage(hairAImage, k + hairOffsets[l2][0], l + hairOffsets[l2][1], 4 | 0x10);
        }
        if(wornItems[0] >= 0 && hatImage != null)
        {
            int i3 = wornItems[0];
            g.drawImage(hatImage, k + hatOffsets[i3][0], l + hatOffsets[i3][1], 4 | 0x10);
        }
    }

    public int getItem(int i)
    {
        return wornItems[i];
    }

    public void onStart()
    {
    }

    public void onStop()
    {
    }

    public void update(int i)
    {
        if(!blinking)
        {
            // About a 3 % chance per tick to close the eyes; the else branch reopens them on the
            // very next tick.
            if(GameUtils.randomInt(100) < 3)
                blinking = true;
        } else
        {
            blinking = false;
        }
        // handSway cycles 0, 2, 4, 6, 4, 2, 0. The equality tests need the step to land exactly on
        // 6 and 0, otherwise it never turns.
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

    public void judge()
    {
        // The reward depends only on whether any row differs from the outfit at load time.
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
        // Must be set before entering STATE_RESULT, which indexes compliments with it.
        resultIndex = GameUtils.randomInt(GameStrings.compliments.length);
        phase = STATE_RESULT;
    }

    public void keyPressed(int i)
    {
        // Select is handled first and returns, so the FIRE/5 block below repeats the same actions
        // for keys that are not select keys.
        if(GameUtils.isSelectKey(i))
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
                save();
            } else
            if(phase == STATE_RESULT && !creating)
            {
                GameUtils.playLowSound();
                pet.showScreen(0);
            }
            return;
        }
        if(GameUtils.isCancelKey(i))
        {
            if(phase == STATE_INTRO && !creating)
            {
                GameUtils.playLowSound();
                pet.showScreen(0);
            }
            return;
        }
        // MIDP game actions: 1 UP, 6 DOWN, 2 LEFT, 5 RIGHT, 8 FIRE. Key codes 50, 56, 52, 54 and
        // 53 are keypad 2, 8, 4, 6 and 5.
        int j = getGameAction(i);
        if(phase == STATE_DETAIL)
        {
            if(i == 53 || j == 8)
            {
                phase = previousPhase;
                waiting = false;
            }
            return;
        }
        if(phase == STATE_SELECT)
            if(j == 1 || i == 50)
            {
                GameUtils.playAudio("click.mid", "audio/midi");
                // Rows wrap: up from 0 goes to 4, down from 4 goes to 0.
                selectedRow = selectedRow != 0 ? selectedRow - 1 : 4;
            } else
            if(j == 6 || i == 56)
            {
                GameUtils.playAudio("click.mid", "audio/midi");
                selectedRow = selectedRow != 4 ? selectedRow + 1 : 0;
            } else
            if(j == 2 || i == 52)
            {
                GameUtils.playAudio("click.mid", "audio/midi");
                changeItem(selectedRow, -1);
            } else
            if(j == 5 || i == 54)
            {
                GameUtils.playAudio("click.mid", "audio/midi");
                changeItem(selectedRow, 1);
            }
        if(i == 53 || j == 8)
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
                // Saved whether the outfit was judged or just created, so the choice persists.
                save();
            } else
            if(phase == STATE_RESULT && !creating)
            {
                GameUtils.playLowSound();
                pet.showScreen(0);
            }
        }
    }

    public void changeItem(int i, int j)
    {
        // Any positive j steps +1; zero or negative steps -1.
        int k = j <= 0 ? -1 : 1;
        int l = wornItems[i];
        if(i == 1)
        {
            // hair of kind 2 fits either gender; kinds 0 and 1 only the matching one
            boolean flag = false;
            // Steps until a hair fits. Kind 2 always fits, kind 1 only gender 0, kind 0 only
            // gender 1. For example, gender 0 forward from 17 wraps to 0, skips kind-0 items 0, 1
            // and 2, and stops at 3. Kind-2 items exist, so the loop ends.
            while(!flag)
            {
                l += k;
                if(l == -1)
                    l = itemCounts[i] - 1;
                else
                if(l >= itemCounts[i])
                    l = 0;
                if(itemKinds[l] != 2)
                {
                    int i1 = gameState.getGender();
                    if(i1 != 0 || itemKinds[l] != 1)
                    {
                        i1 = gameState.getGender();
                        if(i1 != 1 || itemKinds[l] != 0)
                            continue;
                    }
                }
                flag = true;
            }

        } else
        if(i == 2)
        {
            l += k;
            if(l == -1)
                l = itemCounts[i] - 1;
            else
            if(l >= itemCounts[i])
                l = 0;
            // Top 4 is skipped unless flag 9 is set. For example, from 3 going forward the result
            // is 5; from 5 going back it is 3.
            if(l == 4)
            {
                int j1 = gameState.getItemCount(9);
                if(j1 == 0)
                    l += k;
            }
        } else
        if(i == 0)
        {
            // hats may also be -1, meaning none
            l += k;
            // Hats range from -1 (none) to 8. Stepping back from -1 wraps to 8, and forward from 8
            // wraps to -1.
            if(l == -2)
                l = itemCounts[i] - 1;
            else
            if(l >= itemCounts[i])
                l = -1;
        } else
        {
            l += k;
            if(l == -1)
                l = itemCounts[i] - 1;
            else
            if(l >= itemCounts[i])
                l = 0;
        }
        wornItems[i] = l;
        // No image is loaded for "none". The old hatImage stays, but drawAvatar skips it while the
        // index is negative.
        if(l == -1) {
            return;
        }
        switch(i)
        {
        case 0:
            hatImage = GameUtils.loadImage((new StringBuffer()).append("/games/wardrobe/hat").append(wornItems[0]).append(".png").toString());
            break;

        case 1:
            hairAImage = GameUtils.loadImage((new StringBuffer()).append("/games/wardrobe/hair").append(wornItems[1]).append("a.png").toString());
            hairBImage = GameUtils.loadImage((new StringBuffer()).append("/games/wardrobe/hair").append(wornItems[1]).append("b.png").toString());
            break;

        case 2:
            topImage = GameUtils.loadImage((new StringBuffer()).append("/games/wardrobe/top").append(wornItems[2]).append(".png").toString());
            break;

        case 3:
            bottomsImage = GameUtils.loadImage((new StringBuffer()).append("/games/wardrobe/bottoms").append(wornItems[3]).append(".png").toString());
            break;

        case 4:
            shoesImage = GameUtils.loadImage((new StringBuffer()).append("/games/wardrobe/shoes").append(wornItems[4]).append(".png").toString());
            break;
        }
    }

    public void save()
    {
        try
        {
            // Write errors are swallowed; the outfit then just isn't persisted.
            SaveStore.write(toByteArray(), "clobber");
        }
        catch(Exception _ex) { }
    }

    public void loadSaved()
    {
        try
        {
            // A missing or unreadable record leaves the defaults set in the constructor.
            if(SaveStore.exists("clobber"))
                restoreItems(SaveStore.read("clobber"));
        }
        catch(Exception _ex) { }
    }

    // layout: one int derived from the gender, then one int per worn item
    public byte[] toByteArray()
    {
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
        DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
        try
        {
            // The stored header is 0 for gender 1 and 1 otherwise, followed by five ints, 24 bytes
            // in all.
            if(gameState.getGender() == 1)
                dataoutputstream.writeInt(0);
            else
                dataoutputstream.writeInt(1);
            for(int i = 0; i < wornItems.length; i++)
                dataoutputstream.writeInt(wornItems[i]);

        }
        catch(Exception _ex) { }
        return bytearrayoutputstream.toByteArray();
    }

    public void restoreItems(byte abyte0[])
    {
        if(abyte0 == null)
            return;
        DataInputStream datainputstream = new DataInputStream(new ByteArrayInputStream(abyte0));
        try
        {
            // The header int is kept in savedVersion and is not used to choose the gender. A short
            // record stops at the EOF exception, so later items keep their earlier values.
            savedVersion = datainputstream.readInt();
            for(int i = 0; i < wornItems.length; i++)
                wornItems[i] = datainputstream.readInt();

        }
        catch(Exception _ex) { }
    }

    public void setDefaultItems()
    {
        // Same outfit as the field initialisers, with hair chosen by gender, then saved
        // immediately.
        wornItems[0] = 7;
        wornItems[2] = 13;
        wornItems[4] = 7;
        wornItems[3] = 14;
        int i = gameState.getGender();
        if(i == 1)
            wornItems[1] = 8;
        else
            wornItems[1] = 17;
        save();
    }

}
