/*
 * Draws and drives a two-column menu for the MIDlet, with confirmation prompts, an options list
 * and message boxes drawn over it. keyPressed turns soft keys, game actions and number keys into
 * changes of mode and of the three selection indexes, then repaints. activateCurrent and
 * activateOption act on the focused item: they either call back into the MIDlet to open another
 * screen or move to a prompt or alert mode. Before entering an alert, about or done mode they set
 * message, and paint reads it. loadImages must run before the first paint, because paint
 * dereferences titleImage and arrowImage in most modes.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Menu screen drawn as a dialog with two columns of items. mode selects which column has focus, or
 * which dialog, prompt or message is on top. mainSelection, rootSelection and optionSelection are
 * kept for the life of the object, so each list reopens on its last item.
 */
public class MenuCanvas extends Canvas {

    /**
     * Mode values compared by paint and keyPressed; every branch in both methods tests mode
     * against these constants, so a new mode needs handling in each.
     */
    public static final int
        MODE_MAIN_MENU = 0,
        MODE_EXIT_CONFIRM = 1,
        MODE_ROOT_EXIT_CONFIRM = 2,
        MODE_MORE_GAMES_CONFIRM = 3,
        MODE_ALERT_SCREEN = 4;
        public static final int MODE_OPTIONS_MENU = 5;
        public static final int MODE_RESET_CONFIRM = 6;
        public static final int MODE_HIBERNATE_CONFIRM = 7;
        public static final int MODE_RESET_DONE = 8;
        public static final int MODE_HIBERNATE_DONE = 9;
        public static final int MODE_ROOT_MENU = 10;
        public static final int MODE_ABOUT_SCREEN = 44;
        
        /**
         * Target of every navigation call, such as opening other screens, resetting, hibernating
         * and exiting.
         */
        private MobilePet midlet = null;
        /**
         * Queried only in activateCurrent to decide whether a main or root item may open, using
         * getState and getPetId.
         */
        private GameState game = null;
        private int textRowHeight = 19;
        private Image titleImage = null;
        private Image arrowImage;
        /**
         * Item spacing base; the options list advances menuItemHeight - 1 per row, while the two
         * columns advance menuItemHeight - 6 or menuItemHeight - 3.
         */
        private int menuItemHeight = 18;
        private int titleGap = 10;
    /**
     * Starts at MODE_MAIN_MENU and is reset to it by loadImages.
     */
    private int mode = 0;
    private int mainSelection = 0;
    private int rootSelection = 0;
    private boolean dirty = false;
    private int optionSelection = 0;
    /**
     * Text of the current alert, about or done box; wrapped and centred by paint and replaced
     * before each of those modes is entered.
     */
    private String message = "";

    public MenuCanvas(MobilePet midlet, GameState game) {
        // Full screen mode gives the canvas the whole display, so paint draws its own soft-key
        // labels with drawLeftLabel and drawRightLabel.
        setFullScreenMode(true);
        this.midlet = midlet;
        this.game = game;
        GameUtils.refreshSoundState();
    }

    public void loadImages() {
        // Both images must be loaded before paint, which reads their sizes without a null check.
        titleImage = GameUtils.loadImage("/menu_title.png");
        arrowImage = GameUtils.loadImage("/arrows.png");
        // Each load also returns focus to the main column, while the selection indexes keep their
        // values.
        mode = MODE_MAIN_MENU;
    }

    public void releaseImages() {
        // Only titleImage is dropped; arrowImage stays loaded. paint still needs titleImage, so
        // loadImages must run again before the canvas is next shown.
        titleImage = null;
        System.gc();
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void paint(Graphics graphics) {
        int width = getWidth();
        int height = getHeight();
        int headerHeight = GameUtils.headerHeight;
        // Header band across the top, then a second gradient filling the rest of the screen below
        // it.
        GameUtils.drawGradient(0x979083, 0xBBB19F, graphics, 0, 0, width, headerHeight);
        GameUtils.drawGradient(0x737373, 0xCCCCCC, graphics, 0, headerHeight, width, height - headerHeight);
        if (GameUtils.defaultBackground != null) {
            // With a BOTTOM|LEFT anchor, the image's bottom edge sits 11 px below the header and
            // its right edge meets the screen's right edge.
            graphics.drawImage(GameUtils.defaultBackground, width - GameUtils.defaultBackground.getWidth(), headerHeight + 11, Graphics.BOTTOM|Graphics.LEFT);
        }

        // Centres the dialog. For example, a 176 px wide screen with a 160 px dialog gives dialogX
        // = (176 - 160) >> 1 = 8.
        int dialogX = (getWidth() - GameUtils.dialogWidth) >> 1;
        int dialogY = (getHeight() - GameUtils.dialogHeight) >> 1;
        // List modes (main, root, alert, about) take the else branch and draw a column. Alert and
        // about also get a box drawn on top of it by the block after this if.
        if (mode != MODE_MAIN_MENU && mode != MODE_ROOT_MENU && mode != MODE_ALERT_SCREEN && mode != MODE_ABOUT_SCREEN) {
            if (mode == MODE_OPTIONS_MENU) {
                GameUtils.drawFrame(graphics, dialogX, dialogY, GameUtils.dialogWidth, GameUtils.dialogHeight, Graphics.TOP|Graphics.LEFT);


                // Puts the title across the dialog's top edge, half above it. It is clamped to 2
                // px from the top, so a 20 px dialogY with a 50 px title gives -5, which becomes
                // 2.
                int titleY = dialogY - (titleImage.getHeight() >> 1);
                if (titleY < 2) {
                    titleY = 2;
                }
                graphics.drawImage(titleImage, (getWidth() - titleImage.getWidth()) >> 1, titleY, Graphics.TOP|Graphics.LEFT);


                // Centres the list using 8 px per item, which is less than the 17 px each row
                // actually advances. With 3 items on a 208 px screen the list starts at (208 - 24)
                // >> 1 = 92.
                int optionY = (getHeight() - GameStrings.optionsMenuItems.length * 8) >> 1;

                for (int i = 0; i < GameStrings.optionsMenuItems.length; ++i) {
                    if (optionSelection == i) {
                        // The selected item is drawn twice, one pixel apart, to make it look bold
                        GameUtils.outlineFont.drawString(graphics, GameStrings.optionsMenuItems[i], (getWidth() - GameUtils.outlineFont.stringWidth(GameStrings.optionsMenuItems[i])) >> 1, optionY - 2);
                        GameUtils.outlineFont.drawString(graphics, GameStrings.optionsMenuItems[i], ((getWidth() - GameUtils.outlineFont.stringWidth(GameStrings.optionsMenuItems[i])) >> 1) - 1, (optionY - 2) - 1);
                        optionY += menuItemHeight - 1;
                    } else {
                        GameUtils.disabledFont.drawString(graphics, GameStrings.optionsMenuItems[i], (getWidth() - GameUtils.disabledFont.stringWidth(GameStrings.optionsMenuItems[i])) >> 1, optionY - 2);
                        optionY += menuItemHeight - 1;
                    }
                }

                // Item 0 toggles sound in place in activateOption, so its left label reads Change;
                // the other items open a confirmation, so theirs reads Select.
                if (optionSelection == 0) {
                    GameUtils.drawLeftLabel(graphics, this, GameStrings.commandChange);
                } else {
                    GameUtils.drawLeftLabel(graphics, this, GameStrings.commandSelect);
                }
                GameUtils.drawRightLabel(graphics, this, GameStrings.commandBack);
            } else if (mode != MODE_EXIT_CONFIRM && mode != MODE_ROOT_EXIT_CONFIRM && mode != MODE_MORE_GAMES_CONFIRM) {
                if (mode == MODE_RESET_CONFIRM) {
                    GameUtils.drawFrame(graphics, dialogX, dialogY, GameUtils.dialogWidth, GameUtils.dialogHeight, Graphics.TOP|Graphics.LEFT);
                    // wrap breaks the prompt to fit 10 px inside the dialog and joins the pieces
                    // with newlines, and split turns them back into lines. The same steps are used
                    // for the hibernate prompt and the message box below.
                    String[] lines = BitmapFont.split("\n", GameUtils.plainFont.wrap(GameStrings.msgConfirmReset, GameUtils.dialogWidth - 10));
                    // Centres the text block with 1 px between lines. Three lines of a 12 px font
                    // on a 208 px screen start at (208 - 3 * 13) >> 1 = 84.
                    int textY = (getHeight() - lines.length * (GameUtils.plainFont.getHeight() + 1)) >> 1;

                    for (int i = 0; i < lines.length; ++i) {
                        GameUtils.plainFont.drawString(graphics, lines[i], (getWidth() - GameUtils.plainFont.stringWidth(lines[i])) >> 1, textY);
                        textY += GameUtils.plainFont.getHeight() + 1;
                    }

                    GameUtils.drawRightLabel(graphics, this, GameStrings.commandNo);
                    GameUtils.drawLeftLabel(graphics, this, GameStrings.commandYes);
                } else if (mode == MODE_HIBERNATE_CONFIRM) {
                    GameUtils.drawFrame(graphics, dialogX, dialogY, GameUtils.dialogWidth, GameUtils.dialogHeight, Graphics.TOP|Graphics.LEFT);


                    String[] lines = BitmapFont.split("\n", GameUtils.plainFont.wrap(GameStrings.msgConfirmHibernate, GameUtils.dialogWidth - 10));
                    int textY = (getHeight() - lines.length * (GameUtils.plainFont.getHeight() + 1)) >> 1;

                    for (int i = 0; i < lines.length; ++i) {
                        GameUtils.plainFont.drawString(graphics, lines[i], (getWidth() - GameUtils.plainFont.stringWidth(lines[i])) >> 1, textY);
                        textY += GameUtils.plainFont.getHeight() + 1;
                    }

                    GameUtils.drawRightLabel(graphics, this, GameStrings.commandNo);
                    GameUtils.drawLeftLabel(graphics, this, GameStrings.commandYes);
                }
            } else {
                GameUtils.drawFrame(graphics, dialogX, dialogY, GameUtils.dialogWidth, GameUtils.dialogHeight, Graphics.TOP|Graphics.LEFT);
                // More Games shows msgConfirmExit, while the two exit confirmations both show
                // msgExitApp. A confirm in any of these three modes leaves the app or opens extra
                // content; it never returns to the menu.
                String promptText = (mode != MODE_EXIT_CONFIRM && mode != MODE_ROOT_EXIT_CONFIRM) ? GameStrings.msgConfirmExit : GameStrings.msgExitApp;
                String[] lines = BitmapFont.split("\n", GameUtils.plainFont.wrap(promptText, GameUtils.dialogWidth - 10));
                // The exit and more-games prompts use 3 px line gaps rather than the 1 px used by
                // the reset and hibernate prompts.
                int textY = (getHeight() - lines.length * (GameUtils.plainFont.getHeight() + 3)) >> 1;

                for (int i = 0; i < lines.length; ++i) {
                    GameUtils.plainFont.drawString(graphics, lines[i], (getWidth()  - GameUtils.plainFont.stringWidth(lines[i])) >> 1, textY);
                    textY += GameUtils.plainFont.getHeight() + 3;
                }

                GameUtils.drawRightLabel(graphics, this, GameStrings.commandNo);
                GameUtils.drawLeftLabel(graphics, this, GameStrings.commandYes);
            }
        } else {

            GameUtils.drawFrame(graphics, dialogX, dialogY, GameUtils.dialogWidth, GameUtils.dialogHeight, Graphics.TOP|Graphics.LEFT);
            // Centres the arrow vertically on the screen rather than on the dialog.
            int arrowY = (getHeight() - arrowImage.getHeight()) >> 1;

            // The arrow image holds two arrows side by side; the clip shows only one of them
            if (mode == MODE_MAIN_MENU || mode == MODE_ALERT_SCREEN) {
                 // The clip is the last half-image width of the screen. The image is drawn one
                 // half-width further left, so its right half falls inside the clip: with a 20 px
                 // image on a 176 px screen, arrowX is 166 and the image starts at 156.
                 int arrowX = getWidth() - (arrowImage.getWidth() >> 1);
                graphics.setClip(arrowX, arrowY, arrowImage.getWidth() >> 1, arrowImage.getHeight());
                graphics.drawImage(arrowImage, arrowX - (arrowImage.getWidth() >> 1), arrowY, Graphics.TOP|Graphics.LEFT);
            } else {
                // In the root column the arrow sits at the left edge, and the clip keeps only the
                // image's left half.
                int arrowX = 0;
                graphics.setClip(arrowX, arrowY, arrowImage.getWidth() >> 1, arrowImage.getHeight());
                graphics.drawImage(arrowImage, arrowX, arrowY, Graphics.TOP|Graphics.LEFT);
            }
            
            
          

            // Restores the full clip; without this the title and menu text would be cut to the
            // arrow's rectangle.
            graphics.setClip(0, 0, getWidth(), getHeight());
            int titleY = dialogY - (titleImage.getHeight() >> 1);
            if (titleY < 2) {
                titleY = 2;
            }
            graphics.drawImage(titleImage, (getWidth() - titleImage.getWidth()) >> 1, titleY, Graphics.TOP|Graphics.LEFT);



            // An alert keeps the main column visible underneath it, and the about screen keeps the
            // root column, each with its own selection highlighted.
            if ((mode == MODE_MAIN_MENU || mode == MODE_ALERT_SCREEN)) {
               
                // Same centring as the options list, at 8 px per item, from which rows advance 12
                // px (menuItemHeight - 6).
                int y = (getHeight() - GameStrings.mainMenuItems.length * 8) >> 1;
                
                
                for(int i = 0 ; i < GameStrings.mainMenuItems.length ; i++)
                {
                	
                	if (mainSelection == i) {
                		 GameUtils.outlineFont.drawString(graphics, GameStrings.mainMenuItems[i], (getWidth() - GameUtils.outlineFont.stringWidth(GameStrings.mainMenuItems[i])) >> 1, y - 2);
                         GameUtils.outlineFont.drawString(graphics, GameStrings.mainMenuItems[i], ((getWidth() - GameUtils.outlineFont.stringWidth(GameStrings.mainMenuItems[i])) >> 1) - 1, (y - 2) - 1);
                
                         // After the second-to-last item the step is 15 px instead of 12, so the
                         // last item sits 3 px lower than the spacing of the rest.
                         if (i == (GameStrings.mainMenuItems.length - 2)) {
                            y += menuItemHeight - 3;
                        } else {
                            y += menuItemHeight - 6;
                        }
                } else {
                	GameUtils.disabledFont.drawString(graphics, GameStrings.mainMenuItems[i], (getWidth() - GameUtils.disabledFont.stringWidth(GameStrings.mainMenuItems[i])) >> 1, y - 2);

                

                        if (i == (GameStrings.mainMenuItems.length - 2)) {
                            y += menuItemHeight - 3;
                        } else {
                            y += menuItemHeight - 6;
                        }
                	}
                }
            } else if (mode == MODE_ROOT_MENU || mode == MODE_ABOUT_SCREEN) {
                int optionY = (getHeight() - GameStrings.rootMenuItems.length * 8) >> 1;

                for (int i = 0; i < GameStrings.rootMenuItems.length; ++i) {
                    // Item 4 is only listed when the extra content is enabled
                    if (!midlet.extraContentEnabled && i == 4) {
                        continue;
                    }

                    if (rootSelection == i) {
                    	GameUtils.outlineFont.drawString(graphics, GameStrings.rootMenuItems[i], (getWidth() - GameUtils.outlineFont.stringWidth(GameStrings.rootMenuItems[i])) >> 1, optionY - 2);
                        GameUtils.outlineFont.drawString(graphics, GameStrings.rootMenuItems[i], ((getWidth() - GameUtils.outlineFont.stringWidth(GameStrings.rootMenuItems[i])) >> 1) - 1, (optionY - 2) - 1);
               
                    // Same rule as the main column: the row after the second-to-last item gets the
                    // larger 15 px step.
                    if (i == GameStrings.rootMenuItems.length - 2) {
                            optionY += menuItemHeight - 3;
                        } else {
                            optionY += menuItemHeight - 6;
                        }
                    } else {
                       
                    	GameUtils.disabledFont.drawString(graphics, GameStrings.rootMenuItems[i], (getWidth() - GameUtils.disabledFont.stringWidth(GameStrings.rootMenuItems[i])) >> 1, optionY - 2);
                    	 if (i == GameStrings.rootMenuItems.length - 2) {
                             optionY += menuItemHeight - 3;
                         } else {
                             optionY += menuItemHeight - 6;
                         }
                    }
                }
            }

            // Alert and about modes get their soft-key labels from the message block below
            // instead.
            if (mode == MODE_MAIN_MENU || mode == MODE_ROOT_MENU) {
            	GameUtils.drawLeftLabel(graphics, this, GameStrings.commandSelect);
            	GameUtils.drawRightLabel(graphics, this, GameStrings.commandShowIdol);
            }
        }

        // Message modes draw over whatever was drawn above. For reset and hibernate done, the if
        // above drew only the background, because neither mode matches any of its inner branches.
        if (mode == MODE_ALERT_SCREEN || mode == MODE_ABOUT_SCREEN || mode == MODE_RESET_DONE || mode == MODE_HIBERNATE_DONE) {
            if (mode == MODE_ABOUT_SCREEN) {
                // The about box uses the full dialog size; alerts and done messages use the
                // smaller boxWidth and boxHeight. Text is wrapped to dialogWidth - 10 in both
                // cases.
                GameUtils.drawFrame(graphics, (getWidth() - GameUtils.dialogWidth) >> 1, (getHeight() - GameUtils.dialogHeight) >> 1, GameUtils.dialogWidth, GameUtils.dialogHeight, Graphics.TOP|Graphics.LEFT);
            } else {
                GameUtils.drawFrame(graphics, (getWidth() - GameUtils.boxWidth) >> 1, (getHeight() - GameUtils.boxHeight) >> 1, GameUtils.boxWidth, GameUtils.boxHeight, Graphics.TOP|Graphics.LEFT);
            }

            String[] lines = BitmapFont.split("\n", GameUtils.plainFont.wrap(message, GameUtils.dialogWidth - 10));
            int textY = (getHeight() - lines.length * (GameUtils.plainFont.getHeight() + 3)) >> 1;

            for (int i = 0; i < lines.length; ++i) {
                GameUtils.plainFont.drawString(graphics, lines[i], (getWidth() - GameUtils.plainFont.stringWidth(lines[i])) >> 1, textY);
                textY += GameUtils.plainFont.getHeight() + 3;
            }

            // About offers only Back, while the other message modes offer only OK on the left key.
            if (mode == MODE_ABOUT_SCREEN) {
                GameUtils.drawRightLabel(graphics, this, GameStrings.commandBack);
            } else {
                GameUtils.drawLeftLabel(graphics, this, GameStrings.commandOk);
            }
        }
    }

    private void activateOption() {
        // Option 0 stays in the options mode after toggling; options 1 and 2 move to their
        // confirmation prompts, which keyPressed then confirms or cancels.
        switch(optionSelection) {
            case 0:
                GameUtils.toggleSound();
                break;
            case 1:
                mode = MODE_RESET_CONFIRM;
                break;
            case 2:
                mode = MODE_HIBERNATE_CONFIRM;
        }

        GameUtils.playSelectSound();
        // serviceRepaints after repaint makes the new mode appear before the key handler returns.
        repaint();
        serviceRepaints();
    }

    private void activateCurrent() {
        // Reached from the select key or from FIRE/5 while a column has focus; other modes fall
        // through to the repaint at the end.
        if (mode == MODE_MAIN_MENU) {
            switch(mainSelection) {
                case 0:
                    // Items 0 to 2 are blocked when getState() returns 2 and also need a pet id
                    // other than -1. Items 3 and 4 check only the pet id. A failure shows message
                    // in alert mode over the main column.
                    if (game.getState() == 2) {
                        GameUtils.playLowSound();
                        mode = MODE_ALERT_SCREEN;
                        message = GameStrings.msgNotSuperstar;
                    } else if (game.getPetId() == -1) {
                        GameUtils.playLowSound();
                        mode = MODE_ALERT_SCREEN;
                        message = GameStrings.msgEnterNameFirst;
                    } else {
                        GameUtils.playConfirmSound();
                        // A successful choice hands control to another screen and leaves mode at
                        // MODE_MAIN_MENU, so the column is still active when this canvas is shown
                        // again.
                        midlet.openWardrobeScreen();
                    }
                    break;
                case 1:
                    if (game.getState() == 2) {
                        GameUtils.playLowSound();
                        mode = MODE_ALERT_SCREEN;
                        message = GameStrings.msgNotSuperstar;
                    } else if (game.getPetId() == -1) {
                        GameUtils.playLowSound();
                        mode = MODE_ALERT_SCREEN;
                        message = GameStrings.msgEnterNameFirst;
                    } else {
                        GameUtils.playConfirmSound();
                        midlet.openDanceScreen();
                    }
                    break;
                case 2:
                    if (game.getState() == 2) {
                        GameUtils.playLowSound();
                        mode = MODE_ALERT_SCREEN;
                        message = GameStrings.msgNotSuperstar;
                    } else if (game.getPetId() == -1) {
                        GameUtils.playLowSound();
                        mode = MODE_ALERT_SCREEN;
                        message = GameStrings.msgEnterNameFirst;
                    } else {
                        GameUtils.playConfirmSound();
                        midlet.openGigScreen();
                    }
                    break;
                case 3:
                    GameUtils.playSelectSound();
                    if (game.getPetId() == -1) {
                        GameUtils.playLowSound();
                        mode = MODE_ALERT_SCREEN;
                        message = GameStrings.msgEnterNameFirst;
                    } else {
                        GameUtils.playSelectSound();
                        midlet.openVoteScreen();
                    }
                    break;
                case 4:
                    if (game.getPetId() == -1) {
                        GameUtils.playLowSound();
                        mode = MODE_ALERT_SCREEN;
                        message = GameStrings.msgEnterNameFirst;
                    } else {
                        GameUtils.playSelectSound();
                        midlet.openShopScreen();
                    }
                    break;
                case 5:
                    // Choosing item 5 moves to the exit confirmation, whose only exits are
                    // confirm (exit app) and cancel (back to this column).
                    GameUtils.playSelectSound();
                    mode = MODE_EXIT_CONFIRM;
            }
        } else if (mode == MODE_ROOT_MENU) {
            // The select sound plays for every root item before the switch, including item 0 when
            // it then fails.
            GameUtils.playSelectSound();
            switch(rootSelection) {
                case 0:
                    if (game.getPetId() == -1) {
                        GameUtils.playLowSound();
                        mode = MODE_ALERT_SCREEN;
                        message = GameStrings.msgEnterNameFirst;
                    } else {
                        GameUtils.playSelectSound();
                        midlet.openSuitcaseScreen();
                    }
                    break;
                case 1:
                    // Entering options keeps optionSelection from the last visit.
                    mode = MODE_OPTIONS_MENU;
                    break;
                case 2:
                    midlet.openHelpScreen();
                    break;
                case 3:
                    // The about text fills the three placeholders of msgAbout with the
                    // MIDlet-Name, MIDlet-Version and MIDlet-Vendor attributes, read through
                    // getAppProperty.
                    message = GameStrings.fillThreePlaceholders(GameStrings.msgAbout, midlet.getAppProperty("MIDlet-Name"), midlet.getAppProperty("MIDlet-Version"), midlet.getAppProperty("MIDlet-Vendor"));
                    mode = MODE_ABOUT_SCREEN;
                    break;
                case 4:
                    mode = MODE_MORE_GAMES_CONFIRM;
                    break;
                case 5:
                    mode = MODE_ROOT_EXIT_CONFIRM;
            }
        }

        // Every call repaints immediately, including for items that change nothing here.
        repaint();
        serviceRepaints();
    }

    public void keyReleased(int keyCode) {
    }

    /**
     * Keys are tested in three tiers: the select soft key, then the cancel soft key, then game
     * actions and the number keys 2, 4, 5, 6 and 8.
     */
    public void keyPressed(int keyCode) {
        if (GameUtils.isSelectKey(keyCode)) {
            // Either exit confirmation leaves at once through exitApp(true) in the else branch;
            // all other modes are resolved here.
            if (mode != MODE_EXIT_CONFIRM && mode != MODE_ROOT_EXIT_CONFIRM) {
                if (mode == MODE_MORE_GAMES_CONFIRM) {
                    GameUtils.playSelectSound();
                    midlet.openExtraContent();
                } else if (mode != MODE_MAIN_MENU && mode != MODE_ROOT_MENU) {
                    if (mode == MODE_OPTIONS_MENU) {
                        activateOption();
                    } else if (mode == MODE_RESET_CONFIRM) {
                        // Reset clears both the game and the stored records before showing
                        // msgGameReset; the same steps run for FIRE/5 in the game-action tier.
                        GameUtils.playSelectSound();
                        midlet.resetGame();
                        midlet.resetRecords();
                        message = GameStrings.msgGameReset;
                        mode = MODE_RESET_DONE;
                    } else if (mode == MODE_HIBERNATE_CONFIRM) {
                        GameUtils.playSelectSound();
                        midlet.hibernate();
                        message = GameStrings.msgHibernated;
                        mode = MODE_HIBERNATE_DONE;
                    } else if (mode == MODE_RESET_DONE) {
                        mode = MODE_MAIN_MENU;
                        // After a reset, focus goes back to the main column and the pet screen is
                        // shown.
                        midlet.showPetScreen();
                    } else if (mode == MODE_HIBERNATE_DONE) {
                        // Hibernation ends the app once the user acknowledges the message.
                        midlet.exitApp(true);
                    } else if (mode == MODE_ALERT_SCREEN) {
                        // Returns after repaint alone, without the serviceRepaints below.
                        mode = MODE_MAIN_MENU;
                        repaint();
                        return;
                    }
                } else {
                    activateCurrent();
                }
            } else {
                GameUtils.playSelectSound();
                midlet.exitApp(true);
            }

            repaint();
            serviceRepaints();
        } else if (GameUtils.isCancelKey(keyCode)) {
            GameUtils.playLowSound();
            // Cancel backs out one level: the exit prompts return to the column they were opened
            // from, and options returns to the root column.
            if (mode == MODE_EXIT_CONFIRM) {
                GameUtils.playLowSound();
                mode = MODE_MAIN_MENU;
            } else if (mode == MODE_ROOT_EXIT_CONFIRM) {
                GameUtils.playLowSound();
                mode = MODE_ROOT_MENU;
            } else if (mode == MODE_MORE_GAMES_CONFIRM) {
                GameUtils.playLowSound();
                mode = MODE_ROOT_MENU;
            } else if (mode != MODE_MAIN_MENU && mode != MODE_ROOT_MENU) {
                if (mode == MODE_OPTIONS_MENU) {
                    mode = MODE_ROOT_MENU;
                } else if (mode != MODE_RESET_CONFIRM && mode != MODE_HIBERNATE_CONFIRM) {
                    if (mode == MODE_ALERT_SCREEN) {
                        mode = MODE_MAIN_MENU;
                        repaint();
                        return;
                    }
                    if (mode == MODE_ABOUT_SCREEN) {
                        mode = MODE_ROOT_MENU;
                        repaint();
                        return;
                    }
                } else {
                    // Cancelling a reset or hibernate prompt goes back to the options list,
                    // keeping optionSelection on that item.
                    mode = MODE_OPTIONS_MENU;
                }
            } else {
                // Cancel with a column focused leaves this canvas for the pet screen, which
                // matches the right soft-key label drawn for both columns.
                midlet.showPetScreen();
            }

            repaint();
            serviceRepaints();
        } else {
            // getGameAction maps the key to a device action. The raw keyCode is also compared with
            // the number keys, so keypad digits work on devices that map them differently.
            int action = getGameAction(keyCode);
            if (mode == MODE_MAIN_MENU) {
                if (action == Canvas.UP || keyCode == Canvas.KEY_NUM2) {
                	 // Up from item 0 wraps to the last item, and down from the last item wraps to
                	 // 0.
                	 mainSelection--;
                	if (mainSelection < 0) {
                		mainSelection = GameStrings.mainMenuItems.length - 1;
                }

                } else if (action == Canvas.DOWN || keyCode == Canvas.KEY_NUM8) {
                    ++mainSelection;
                    if (mainSelection >= GameStrings.mainMenuItems.length) {
                        mainSelection = 0;
                    }
                } else if (action == Canvas.RIGHT || keyCode == Canvas.KEY_NUM6) {
                    // Right moves focus to the root column, and left in that column comes back.
                    // rootSelection and mainSelection are kept across the switch.
                    mode = MODE_ROOT_MENU;
                } else if (action == Canvas.FIRE || keyCode == Canvas.KEY_NUM5) {
                    activateCurrent();
                }
            } else if (mode == MODE_ROOT_MENU) {
                // The outer test is inverted: this branch handles every key except up, and the two
                // else branches below handle up.
                if (action != Canvas.UP && keyCode != Canvas.KEY_NUM2) {
                    if (action == Canvas.DOWN || keyCode == Canvas.KEY_NUM8) {
                        // Skip the hidden item 4 when the extra content is disabled
                        if (!midlet.extraContentEnabled) {
                            if (rootSelection == 3) {
                                // Moving down from item 3 jumps to 5 while item 4 is hidden; from
                                // 5, down wraps to 0 as usual.
                                rootSelection = 5;
                            } else {
                                // Moves down one item, wrapping from the last index to 0.
                                rootSelection = rootSelection == GameStrings.rootMenuItems.length - 1 ? 0 : rootSelection + 1;
                            }
                        } else {
                            rootSelection = rootSelection == GameStrings.rootMenuItems.length - 1 ? 0 : rootSelection + 1;
                        }
                    } else if (action == Canvas.LEFT || keyCode == Canvas.KEY_NUM4) {
                        mode = MODE_MAIN_MENU;
                    } else if (action == Canvas.FIRE || keyCode == Canvas.KEY_NUM5) {
                        activateCurrent();
                    }
                } else if (!midlet.extraContentEnabled) {
                    // Up from 5 jumps back to 3 while item 4 is hidden.
                    if (rootSelection == 5) {
                        rootSelection = 3;
                    } else {
                        // Moves up one item, wrapping from 0 to the last index.
                        rootSelection = rootSelection == 0 ? GameStrings.rootMenuItems.length - 1 : rootSelection - 1;
                    }
                } else {
                    rootSelection = rootSelection == 0 ? GameStrings.rootMenuItems.length - 1 : rootSelection - 1;
                }
            } else if (mode == MODE_OPTIONS_MENU) {
                if (action == Canvas.UP || keyCode == Canvas.KEY_NUM2) {
                    // Moves up with wraparound, and the next branch moves down the same way, so
                    // focus never leaves the options list.
                    optionSelection = optionSelection == 0 ? GameStrings.optionsMenuItems.length - 1 : optionSelection - 1;
                } else if (action == Canvas.DOWN || keyCode == Canvas.KEY_NUM8) {
                    optionSelection = optionSelection == GameStrings.optionsMenuItems.length - 1 ? 0 : optionSelection + 1;
                } else if (action == Canvas.FIRE || keyCode == Canvas.KEY_NUM5) {
                    activateOption();
                }
            } else if (mode == MODE_ABOUT_SCREEN) {
                if (action == Canvas.FIRE || keyCode == Canvas.KEY_NUM5) {
                    // Only FIRE/5 closes the about box here; any other key returns without a
                    // repaint.
                    mode = MODE_ROOT_MENU;
                    repaint();
                }
                return;
            } else if (mode == MODE_RESET_CONFIRM) {
                if (action == Canvas.FIRE || keyCode == Canvas.KEY_NUM5) {
                    GameUtils.playSelectSound();
                    midlet.resetGame();
                    midlet.resetRecords();
                    message = GameStrings.msgGameReset;
                    mode = MODE_RESET_DONE;
                }
            } else if (mode == MODE_HIBERNATE_CONFIRM) {
                if (action == Canvas.FIRE || keyCode == Canvas.KEY_NUM5) {
                    GameUtils.playSelectSound();
                    midlet.hibernate();
                    message = GameStrings.msgHibernated;
                    mode = MODE_HIBERNATE_DONE;
                }
            } else if (mode == MODE_RESET_DONE) {
                if (action == Canvas.FIRE || keyCode == Canvas.KEY_NUM5) {
                    mode = MODE_MAIN_MENU;
                    midlet.showPetScreen();
                }
            } else if (mode == MODE_HIBERNATE_DONE) {
                if (action == Canvas.FIRE || keyCode == Canvas.KEY_NUM5) {
                    midlet.exitApp(true);
                }
            } else if (mode == MODE_ALERT_SCREEN) {
                if (action == Canvas.FIRE || keyCode == Canvas.KEY_NUM5) {
                    // The alert closes on FIRE/5 back to the main column; like the about box, it
                    // returns before serviceRepaints runs.
                    mode = MODE_MAIN_MENU;
                    repaint();
                }
                return;
            } else if (mode == MODE_MORE_GAMES_CONFIRM) {
                if (action == Canvas.FIRE || keyCode == Canvas.KEY_NUM5) {
                    // The more-games prompt stays in its mode after opening the extra content.
                    GameUtils.playSelectSound();
                    midlet.openExtraContent();
                }
            } else if (mode == MODE_EXIT_CONFIRM || mode == MODE_ROOT_EXIT_CONFIRM) {
                if (action == Canvas.FIRE || keyCode == Canvas.KEY_NUM5) {
                    GameUtils.playSelectSound();
                    midlet.exitApp(true);
                }
            }

            // Every other key in this tier, including ones no branch handles, still causes an
            // immediate repaint.
            repaint();
            serviceRepaints();
        }
    }
}
