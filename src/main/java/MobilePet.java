import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: creates every screen once, leads from the sound prompt through the splashes to the
 * idol and the menu, and keeps the profile in RMS.
 */
public class MobilePet extends MIDlet {
	public MessagePanel loadingView = null;
	/**
	 * True when the application descriptor names a More Games link (Sprite-URL-1).
	 */
	public boolean extraContentEnabled = false;
	public boolean unlocked = false;

	private boolean started = false;
	private boolean introFinished = false;
	private Display display;
	private GameState gameState;
	private SoundPromptCanvas soundPrompt;
	private IntroScreen intro;
	private SplashScreen splash;
	private SplashScreen2 petSplash;
	private MenuCanvas menu;
	private NameEntryScreen petScreen;
	private WardrobeScreen wardrobe;
	private DanceGameCanvas dance;
	private FestivalScreen festival;
	private GamesScreen vote;
	private ShopScreen2 shop;
	private ShopScreen suitcase;
	private HelpScreen help;

	protected void startApp() {
		if (started) {
			return;
		}
		started = true;
		display = Display.getDisplay(this);
		GameUtils.loadResources();
		gameState = new GameState();
		try {
			if (SaveStore.exists(GameState.RECORD_NAME)) {
				gameState.restore(SaveStore.read(GameState.RECORD_NAME));
			}
		} catch (Exception e) {
			System.out.println("Unable to load the profile");
		}
		soundPrompt = new SoundPromptCanvas(this);
		int width = soundPrompt.getWidth();
		int height = soundPrompt.getHeight();
		wardrobe = new WardrobeScreen(this, gameState, width, height);
		intro = new IntroScreen(this, width, height);
		splash = new SplashScreen(this);
		petSplash = new SplashScreen2(this, gameState, wardrobe, width, height);
		menu = new MenuCanvas(this, gameState);
		petScreen = new NameEntryScreen(this, gameState, wardrobe, width, height);
		dance = new DanceGameCanvas(this, gameState, wardrobe, width, height);
		festival = new FestivalScreen(this, gameState, width, height);
		vote = new GamesScreen(this, gameState, wardrobe, width, height);
		shop = new ShopScreen2(this, gameState);
		suitcase = new ShopScreen(this, gameState, 52, 52);
		help = new HelpScreen(this, gameState);
		loadingView = new MessagePanel();
		loadingView.setText("LOADING...");
		extraContentEnabled = getAppProperty(GameStrings.spriteUrlPrefix + "1") != null;
		GameStrings.helpTexts[6] = GameStrings.fillPlaceholder(GameStrings.helpTexts[6], extraContentEnabled ? GameStrings.helpMorePrefix + GameStrings.rootMenuItems[4] + GameStrings.helpMoreSuffix : "");
		display.setCurrent(soundPrompt);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		GameUtils.flushAudio();
	}

	/**
	 * Shows next. The screen that was showing releases its images once the display has switched,
	 * since the switch itself waits in the display's event queue.
	 */
	private void show(Displayable next) {
		final Displayable last = display.getCurrent();
		display.setCurrent(next);
		if (last != next) {
			display.callSerially(new Runnable() {
				public void run() {
					release(last);
				}
			});
		}
	}

	private void release(Displayable screen) {
		if (screen == intro) {
			intro.releaseImages();
		} else if (screen == petSplash) {
			petSplash.releaseImages();
		} else if (screen == menu) {
			menu.releaseImages();
		} else if (screen == petScreen) {
			petScreen.unloadAssets();
		} else if (screen == wardrobe) {
			wardrobe.unloadAssets();
		} else if (screen == dance) {
			dance.unloadImages();
		} else if (screen == festival) {
			festival.releaseImages();
		} else if (screen == vote) {
			vote.releaseImages();
		} else if (screen == shop) {
			shop.releaseImages();
		} else if (screen == suitcase) {
			suitcase.unloadImages();
		} else if (screen == help) {
			help.unloadImages();
		}
	}

	public void onSoundPromptAnswered() {
		GameUtils.refreshSoundState();
		intro.loadImages();
		show(intro);
	}

	/**
	 * Called on every intro frame after its timeout; only the first call moves on.
	 */
	public void finishIntro() {
		if (introFinished) {
			return;
		}
		introFinished = true;
		if (gameState.getPetId() != -1) {
			petSplash.loadImages();
			petSplash.setBackdropImage(GameUtils.defaultBackground);
			show(petSplash);
		} else {
			splash.loadAssets();
			show(splash);
		}
	}

	public void closeSplash() {
		showPetScreen();
	}

	/**
	 * Shows the menu with the games column (0) or the root column (10) in focus.
	 */
	public void showScreen(int mode) {
		menu.loadImages();
		menu.setMode(mode);
		saveProfile();
		show(menu);
	}

	public void showPetScreen() {
		petScreen.loadAssets();
		show(petScreen);
	}

	public void openWardrobeScreen() {
		wardrobe.loadAssets();
		wardrobe.reset();
		show(wardrobe);
	}

	public void openDanceScreen() {
		dance.loadImages();
		dance.reset();
		show(dance);
	}

	public void openGigScreen() {
		festival.loadImages();
		festival.reset();
		show(festival);
	}

	public void openVoteScreen() {
		vote.loadImages();
		vote.reset();
		show(vote);
	}

	public void openShopScreen() {
		shop.loadImages();
		show(shop);
	}

	public void openSuitcaseScreen() {
		suitcase.loadImages();
		show(suitcase);
	}

	public void openHelpScreen() {
		help.loadImages();
		show(help);
	}

	public void saveProfile() {
		try {
			SaveStore.write(gameState.toByteArray(), GameState.RECORD_NAME);
		} catch (Exception e) {
			System.out.println("Unable to save the profile");
		}
	}

	/**
	 * The named idol comes to life and dresses for the first time in the Wardrobe.
	 */
	public void startGame() {
		gameState.create();
		wardrobe.setDefaultItems();
		wardrobe.setCreating(true);
		openWardrobeScreen();
	}

	public void onAvatarCreated() {
		wardrobe.setCreating(false);
		saveProfile();
		showPetScreen();
	}

	public void resetGame() {
		gameState.reset();
		saveProfile();
	}

	/**
	 * Default outfit, and the best time of Get To The Gig back to "no record" (-1).
	 */
	public void resetRecords() {
		wardrobe.setDefaultItems();
		try {
			SaveStore.writeLong(-1L, "besttime");
		} catch (Exception e) {
			System.out.println("Unable to clear the best time");
		}
	}

	public void hibernate() {
		gameState.hibernate();
		saveProfile();
	}

	public void exitApp(boolean save) {
		if (save) {
			saveProfile();
		}
		destroyApp(true);
		notifyDestroyed();
	}

	/**
	 * Opens the More Games link of the application descriptor, then exits.
	 */
	public void openExtraContent() {
		try {
			platformRequest(getAppProperty(GameStrings.spriteUrlPrefix + "1"));
		} catch (Exception e) {
			System.out.println("Unable to open " + GameStrings.rootMenuItems[4]);
		}
		exitApp(true);
	}
}
