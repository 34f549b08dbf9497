/*
 * Static helpers and shared settings for the game: key-code checks, random numbers, one-time
 * loading of the background, three bitmap fonts, the sound manager and the shop item list,
 * sound-toggle menu labels, text resource reading, and drawing of soft-key labels, framed panels
 * and vertical gradients. All state lives in static fields. loadResources must run before the
 * label helpers, which use outlineFont without a null check. Playback and caching check
 * soundEnabled first, then go through soundManager. The frame helpers turn an anchor into a
 * top-left corner, and drawFrameBox then fills and outlines the box.
 */
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameUtils
{

    // Set our key codes for standard J2ME keypads
    public final static int selectKeys[] = { -6 };
    public final static int cancelKeys[] = { -7 };
    public final static int menuKeys[] = { -11 };
    /**
     * NameEntryScreen passes clearKeys[0] to its digit handler, so this array must keep at least
     * one element.
     */
    public final static int clearKeys[] = { -8 };

    /**
     * Null until loadResources runs, and still null if the image fails to load;
     * NameEntryScreen.render checks for null before drawing it.
     */
    public static Image defaultBackground = null;

    /**
     * These fonts are null until loadResources creates them. The label helpers and screen drawing
     * call outlineFont and plainFont directly.
     */
    public static BitmapFont outlineFont = null;
    public static BitmapFont disabledFont = null;
    public static BitmapFont plainFont = null;

    /**
     * Filled once by loadResources from the items file; later calls keep the existing list.
     */
    public static Vector shopItems = null;
    /**
     * Both playAudioRepeat and cacheAudio return early while this is false; toggleSound flips it.
     */
    public static boolean soundEnabled = true;
    public static int soundVolume = 100;
    public static SoundManager soundManager = null;
    /**
     * playSfx and cacheSfx append this extension to a bare sound name and send the matching MIME
     * type.
     */
    public static String soundExtension = "amr";
    public static String soundMimeType = "audio/amr";
    /**
     * The folder is joined to the sound name with no separator, so it needs its trailing slash.
     */
    public static String soundFolder = "/sounds/";

    private static Random random = new Random();
    public static int gameWidth = 128;
    public static int barHeight = 24;
    public static int dialogWidth = 128;
    public static int dialogHeight = 128;
    public static int resultsWidth = 156;
    public static int resultsHeight = 176;
    public static int boxWidth = 128;
    public static int boxHeight = 96;
    public static int thumbWidth = 128;
    public static int thumbHeight = 128;
    /**
     * Fill colour for frames drawn without a tile image.
     */
    public static int panelColor = 0x91B6BD;
    /**
     * NameEntryScreen.render splits the screen at this height between its header and body
     * gradients.
     */
    public static int headerHeight = 100;
    /**
     * Size of the ellipse that NameEntryScreen.drawPet draws under the pet.
     */
    public static int shadowWidth = 80;
    public static int shadowHeight = 10;
    
    /**
     * Returns 0 to |bound| - 1. The remainder keeps the sign of nextInt, so abs folds negative
     * results into that range; randomInt(100) gives 0 to 99. A bound of 0 returns 0 rather than
     * letting % throw ArithmeticException.
     */
    public static int randomInt(int bound)
    {
        // Wrapper for random integer generation
        if (bound == 0)
        {
            System.out.println("Sanity check " + bound);
            return 0;
        }
        
        return Math.abs(random.nextInt() % bound);
    }
    
    /**
     * True only when the code is one of selectKeys; isCancelKey below works the same way on
     * cancelKeys.
     */
    public static boolean isSelectKey(int gameCode)
    {
        // Check standard keycodes
        for (int i = 0; i < GameUtils.selectKeys.length; i++)
        {
            if (gameCode == GameUtils.selectKeys[i])
                return true;
        }

        return false;
    }

    public static boolean isCancelKey(int gameCode)
    {
        // Check standard keycodes
        for (int i = 0; i < GameUtils.cancelKeys.length; i++)
        {
            if (gameCode == GameUtils.cancelKeys[i])
                return true;
        }

        return false;
    }

    public static boolean isClearKey(int gameCode)
    {
        // Check standard keycodes
        if (GameUtils.clearKeys != null)
        {
            for (int i = 0; i < GameUtils.clearKeys.length; i++)
            {
                if (gameCode == GameUtils.clearKeys[i])
                    return true;
            }
        }

        return false;
    }

    /**
     * Each resource is created only while its field is null, so repeated calls never replace what
     * is already loaded. The sound manager is created first so that later sound calls have it.
     */
    public static void loadResources()
    {
        // First setup the sound manager
        if (GameUtils.soundManager == null)
            GameUtils.soundManager = new SoundManager();

        // Load default background if needed
        if (GameUtils.defaultBackground == null)
            GameUtils.defaultBackground = GameUtils.loadImage("/default_bg.png");

        // Prepare the fonts
        if (GameUtils.outlineFont == null)
            GameUtils.outlineFont = new BitmapFont("/fonts/komik_thin_9pt_outline_2px_aliased");

        if (GameUtils.disabledFont == null)
            GameUtils.disabledFont = new BitmapFont("/fonts/komik_thin_9pt_outline_2px_disabled_aliased");

        if (GameUtils.plainFont == null)
            GameUtils.plainFont = new BitmapFont("/fonts/komik_thin_9pt");

        // Load the items
        if (GameUtils.shopItems == null)
        {
            // Each record is five lines: two strings, an integer, a type word and a
            // comma-separated effects line. Blank and # lines are skipped one at a time, before a
            // record begins.
            GameUtils.shopItems = new Vector();
            String[] lines = GameUtils.readLines("/shop/items.txt");

            for (int i = 0; i < lines.length; i++)
            {
                // Ignore blank or commented lines
                if ((lines[i].trim().length() == 0) || lines[i].startsWith("#"))
                    continue;

                ShopItem item = null;

                // "multiple" passes true, true to ShopItem, "multiple_unusable" passes true,
                // false, and any other word passes false, false.
                if (lines[i + 3].trim().equals("multiple"))
                    item = new ShopItem(lines[i].trim(), lines[i + 1].trim(), Integer.parseInt(lines[i + 2].trim()), true, true);

                else if (lines[i + 3].trim().equals("multiple_unusable"))
                    item = new ShopItem(lines[i].trim(), lines[i + 1].trim(), Integer.parseInt(lines[i + 2].trim()), true, false);

                else
                    item = new ShopItem(lines[i].trim(), lines[i + 1].trim(), Integer.parseInt(lines[i + 2].trim()), false, false);

                // Effect values are parsed in order into a zeroed array, so a line with fewer than
                // four values leaves the rest at 0. Only the first four are passed to setEffects.
                String[] values = BitmapFont.split(",", lines[i + 4].trim());
                int[] effects = new int[5];

                for (int j = 0; j < values.length; j++)
                {
                    effects[j] = Integer.parseInt(values[j].trim());
                }

                item.setEffects(effects[0], effects[1], effects[2], effects[3]);
                GameUtils.shopItems.addElement(item);
                // Skip the rest of the item record
                i += 4 + 1;
            }
        }
    }

    /**
     * Flips soundEnabled and writes the matching label into the options menu (item 0) and the
     * pause menu (item pauseMenuDefault). soundToggleItems[0] is shown while sound is on and [1]
     * while it is off.
     */
    public static void toggleSound()
    {
        // Turn sound off
        if (GameUtils.soundEnabled)
        {
            GameUtils.soundEnabled = false;
            GameStrings.optionsMenuItems[0] =  GameStrings.soundToggleItems[1];
            GameStrings.pauseMenuItems[GameStrings.pauseMenuDefault] = GameStrings.soundToggleItems[1];
        }

        // Turn sound on
        else
        {
            GameUtils.soundEnabled = true;
            GameStrings.optionsMenuItems[0] =  GameStrings.soundToggleItems[0];
            GameStrings.pauseMenuItems[GameStrings.pauseMenuDefault] =  GameStrings.soundToggleItems[0];
        }
    }

    /**
     * Writes the same labels as toggleSound for the current soundEnabled value, without changing
     * it.
     */
    public static void refreshSoundState()
    {
        // Sound is on
        if (GameUtils.soundEnabled)
        {
            GameStrings.optionsMenuItems[0] =  GameStrings.soundToggleItems[0];
            GameStrings.pauseMenuItems[GameStrings.pauseMenuDefault] = GameStrings.soundToggleItems[0];
        }

        // Sound is off
        else
        {
            GameStrings.optionsMenuItems[0] =  GameStrings.soundToggleItems[1];
            GameStrings.pauseMenuItems[GameStrings.pauseMenuDefault] =  GameStrings.soundToggleItems[1];
        }
    }
    
    /**
     * Returns null when the image cannot be created, so callers must be ready for null.
     */
    public static Image loadImage(String fileName)
    {
        Image image = null;
        
        try
        {
            image = Image.createImage(fileName);
        }
        
        catch (Exception e)
        {
            System.out.println("Unable to load image: " + fileName);
        }
        
        return image;
    }

    /**
     * Returns the resource's text split on newlines. A missing resource or a read error leaves the
     * buffer empty, and that empty text is still passed to split.
     */
    public static String[] readLines(String file)
    {
        // Load and parse the properties data
        StringBuffer fileContents = new StringBuffer();

        try
        {
            InputStream in = null;

            // Resources are looked up through the String class, so the path must be absolute, as
            // the callers' leading slash makes it.
            if ((in = file.getClass().getResourceAsStream(file)) != null)
            {
                int nextByte;

                while ((nextByte = in.read()) != -1)
                {
                    // Each byte becomes one char, so multi-byte encodings are not decoded. A "\r"
                    // before each newline stays in the line, which is why the items parser trims
                    // every line.
                    fileContents.append((char)nextByte);
                }

                // Make sure we close the stream
                in.close();
            }
        }

        catch (Exception e)
        {
            System.out.println(e.toString());
        }

        String[] lines = BitmapFont.split("\n", fileContents.toString());
        return lines;
    }
    
    public static void drawLeftLabel(Graphics g, Canvas screen, String label)
    {
        // Left soft-key label, 3 pixels from the left edge. Its y is the screen height minus the
        // font height plus 2.
        GameUtils.outlineFont.drawString(g, label, 3, screen.getHeight() - GameUtils.outlineFont.getHeight() + 2);
    }

    public static void drawRightLabel(Graphics g, Canvas screen, String label)
    {
        // Right-aligned with a 3-pixel margin: x = width - 3 - label width, on the same baseline
        // as the left label.
        GameUtils.outlineFont.drawString(g, label, screen.getWidth() - 3 - GameUtils.outlineFont.stringWidth(label), screen.getHeight() - GameUtils.outlineFont.getHeight() + 2);
    }

    /**
     * Uses the same file as playSelectSound.
     */
    public static void playConfirmSound()
    {
        GameUtils.playAudio("woodblock_high.mid", "audio/midi");
    }

    public static void playLowSound()
    {
        GameUtils.playAudio("woodblock_low.mid", "audio/midi");
    }
   
    public static void playSelectSound()
    {
        GameUtils.playAudio("woodblock_high.mid", "audio/midi");
    }
    
    public static void playSfx(String soundName)
    {
        // For example, "snore" becomes "/sounds/snore.amr" with type "audio/amr" and plays once.
        GameUtils.playAudioRepeat(soundName + "." + GameUtils.soundExtension, GameUtils.soundMimeType, 1);
    }
    
    public static void playAudio(String soundName, String mimeType)
    {
        GameUtils.playAudioRepeat(soundName, mimeType, 1);
    }

    /**
     * Does nothing while sound is off. Any exception from the sound manager is caught and logged,
     * including the null manager before loadResources, so playback failures never reach the
     * caller.
     */
    public static void playAudioRepeat(String soundName, String mimeType, int repeat)
    {
        if (!GameUtils.soundEnabled)
            return;

        try
        {
            System.out.println("Playing " + GameUtils.soundFolder + soundName + " (" + mimeType + ")");
            GameUtils.soundManager.play(GameUtils.soundFolder + soundName, mimeType, repeat);
        }

        catch (Exception e)
        {
            System.out.println("Unable to play " + soundName);
        }
    }

    public static void cacheSfx(String soundName)
    {
        GameUtils.cacheAudio(soundName + "." + GameUtils.soundExtension, GameUtils.soundMimeType, 1);
    }

    /**
     * Skipped while sound is off, so sounds requested then are not cached.
     */
    public static void cacheAudio(String soundName, String mimeType, int repeat)
    {
        if (!GameUtils.soundEnabled)
            return;

        try
        {
            GameUtils.soundManager.cache(GameUtils.soundFolder + soundName, mimeType, repeat);
        }

        catch (Exception e)
        {
            System.out.println("Unable to cache " + soundName);
        }
    }

    /**
     * Unlike play and cache, this has no guard, so soundManager must exist (loadResources) before
     * it is called.
     */
    public static void flushAudio()
    {
        GameUtils.soundManager.flush();
    }

    /**
     * Converts an anchor to the box's top-left corner. For example, y = 100, height = 40 with
     * VCENTER gives top 80; with BOTTOM it gives 60; with neither flag, or TOP, top stays at y. x
     * is handled the same way with HCENTER and RIGHT.
     */
    public static void drawFramedImage(Graphics graph, int x, int y, int width, int height, int anchor, Image frame)
    {
        // Convert anchor points
        int left = -1;
        int top = -1;

        // VCENTER is tested before BOTTOM, so an anchor carrying both centres the box.
        if((anchor &  Graphics.VCENTER) ==  Graphics.VCENTER )
            top = y - (height >> 1);

        else if((anchor &  Graphics.BOTTOM) ==  Graphics.BOTTOM )
            top = y - height;

        else
            top = y;

        if((anchor &  Graphics.HCENTER) ==  Graphics.HCENTER )
            left = x - (width >> 1);

        else if((anchor &  Graphics.RIGHT) ==  Graphics.RIGHT )
            left = x - width;

        else
            left = x;

        // Draw the frame from its top left corner
        GameUtils.drawFrameBox(graph, left, top, width, height, frame);
    }

    // Draw a frame with the default fill
    public static void drawFrame(Graphics graph, int x, int y, int width, int height, int anchor)
    {
        GameUtils.drawFramedImage(graph, x, y, width, height, anchor, null);
    }

    // Draw a fancy graphical button
    private static void drawFrameBox(Graphics graph, int x, int y, int w, int h, Image frame)
    {
        // Tile the frame image inside the border
        if (frame != null)
        {
            // setClip replaces the clip rather than narrowing it, so the caller's clip is saved
            // here and restored after tiling. Without the restore, later drawing would be confined
            // to this box.
            int keepClipX = graph.getClipX();
            int keepClipY = graph.getClipY();
            int keepClipWidth = graph.getClipWidth();
            int keepClipHeight = graph.getClipHeight();

            // Tiles start at the inner corner and step by the image size; the clip trims the last
            // row and column to the inner area.
            graph.setClip(x + 2, y + 2, w - 4, h - 4);
            int clipWidth = frame.getWidth();
            int clipHeight = frame.getHeight();
            
            for (int tempY = y + 2; tempY < y + h - 4; tempY+= clipHeight)
            {
                for (int tempX = x + 2; tempX < x + w - 4; tempX+= clipWidth)
                {
                    graph.drawImage(frame, tempX, tempY, Graphics.LEFT | Graphics.TOP);
                }
            }

            graph.setClip(keepClipX, keepClipY, keepClipWidth, keepClipHeight);
        }

        // Draw default content inside the frame
        else
        {
            graph.setColor(GameUtils.panelColor);
            graph.fillRect(x + 2, y + 2, w - 4, h - 4);
        }

        // Draw default frame (generated)
        // Draw outer containers (top and left)
        graph.setColor(0x000000);
        // Black outline: top and left single lines, right and bottom two pixels thick.
        graph.drawLine(x + 2, y, x + w - 4, y);
        graph.drawLine(x, y + 2, x, y + h - 4);

        graph.drawLine(x + w - 1, y + 3, x + w - 1, y + h - 3);
        graph.drawLine(x + w - 2, y + 3, x + w - 2, y + h - 3);

        // Draw outer containers (horizontal)
        graph.drawLine(x + 3, y + h - 2, x + w - 3, y + h - 2);
        graph.drawLine(x + 3, y + h - 1, x + w - 3, y + h - 1);

        final int BORDER_WIDTH = 2;
        graph.setColor(0xFFFFFF);

        // Draw upper horizontal and left vertical bar
        for (int i = 1; i <= BORDER_WIDTH; i++)
        {
            // Rows y + 1 and y + 2 and columns x + 1 and x + 2 form the white top and left bars.
            graph.drawLine(x + 2, y + i, x + w - 4, y + i);
            graph.drawLine(x + i, y + 2, x + i, y + h - 4);
        }

        // Draw right vertical and lower horizontal bar
        graph.setColor(0xFFFFFF);

        // i runs 3 to 4, giving white bars at w - 3 and w - 4 and at h - 3 and h - 4, just inside
        // the thicker dark right and bottom edges.
        for (int i = 3; i <= BORDER_WIDTH + 2; i++)
        {
            graph.drawLine(x + w - i, y + 2, x + w - i, y + h - 4);
            graph.drawLine(x + 3, y + h - i, x + w - 4, y + h - i);
        }

        // Draw rounded corners
        // Upper left corner
        graph.setColor(0x000000);
        // Each corner gets a few black pixels to round it, then a 2-by-2 white square to join the
        // two border bars.
        graph.drawLine(x + 1, y + 1, x + 2, y + 1);
        graph.drawLine(x + 1, y + 1, x + 1, y + 2);

        // Inner fill
        graph.setColor(0xFFFFFF);
        graph.fillRect(x + 2, y + 2, BORDER_WIDTH, BORDER_WIDTH);

        // Upper right corner
        graph.setColor(0x000000);
        graph.drawLine(x + w - 4, y + 1, x + w - 3, y + 1);
        graph.drawLine(x + w - 3, y + 2, x + w - 2, y + 2);

        // Inner fill
        graph.setColor(0xFFFFFF);
        graph.fillRect(x + w - (BORDER_WIDTH + 3), y + 2, BORDER_WIDTH, BORDER_WIDTH);
        graph.setColor(0x000000);

        // Lower right corner
        graph.fillRect(x + w - 4, y + h - 4, 3, 3);
        graph.setColor(0xFFFFFF);

        // Inner fill
        graph.fillRect(x + w - (BORDER_WIDTH + 3), y + h - (BORDER_WIDTH + 3), BORDER_WIDTH, BORDER_WIDTH);

        // Lower left corner
        graph.setColor(0x000000);
        graph.drawLine(x + 1, y + h - 4, x + 1, y + h - 3);
        graph.drawLine(x + 2, y + h - 3, x + 2, y + h - 2);

        // Inner fill
        graph.setColor(0xFFFFFF);
        graph.fillRect(x + 2, y + h - (BORDER_WIDTH + 3), BORDER_WIDTH, BORDER_WIDTH);
    }
    
    /**
     * Draws one line per row from color_a at the top towards color_b. Height must not be 0,
     * because the per-channel step divides by it. For example, red 0x97 (151) to 0xBB (187) over
     * 100 rows gives a step of 36 per 100 rows: row 50 gets 151 + 1800 / 100 = 169, and the last
     * row gets 186, so color_b itself is not reached.
     */
    public static void drawGradient(int color_a, int color_b, Graphics canvas, int x, int y, int width, int height)
    {
        // Fixed-point vertical gradient from color_a to color_b
        int scale = 100;
        int redA = (color_a >> 16) & 0xFF;
        int greenA = (color_a >> 8) & 0xFF;
        int blueA = (color_a) & 0xFF;
        int redB = (color_b >> 16) & 0xFF;
        int greenB = (color_b >> 8) & 0xFF;
        int blueB = (color_b) & 0xFF;

        // Each channel's step is scaled by 100 so that integer division keeps two extra digits;
        // the per-row product is divided back down below.
        int redDelta = (((redB - redA) * scale) / height);
        int greenDelta = (((greenB - greenA) * scale) / height);
        int blueDelta = (((blueB - blueA) * scale) / height);
        int heightBase = 0;

        // Draw one horizontal line per row
        for (int i = y; i < y + height; i++)
        {
            canvas.setColor(redA + ((heightBase * redDelta) / scale), greenA + ((heightBase * greenDelta) / scale), blueA + ((heightBase * blueDelta) / scale));
            canvas.drawLine(x, i, x + width - 1, i);
            heightBase++;
        }
    }
}
