/**
 * Holds the game's on-screen text as static fields, and several menus, help pages and messages are
 * built from other fields while the class loads. Many messages carry $0, $1 or $2 markers that the
 * fill methods replace, each pass going through replacePlaceholder. Static initialisers run in the
 * order they are written, so fields such as msgItemAdded, helpTitles and helpTexts must stay below
 * the fields they read. Most fields are not final, and reassigning one after loading leaves alone
 * any string already built from it.
 */
public class GameStrings {

	// Localisation constants:
	public static final String[] locales = {"en-GB", "fr-FR", "de-DE", "it-IT", "es-ES"};
	public static String spriteUrlPrefix = "Sprite-URL-";
	public static String spriteLabelPrefix = "Sprite-Label-";
	public static String spriteBuySetup = "Sprite-BuySetup";
	public static String labelName = "Name:";
	/**
	 * The stat names are joined into helpTexts while the class loads, so their values at that
	 * moment fix the help wording.
	 */
	public static String statRhythm = "Rhythm";
	public static String statEgo = "Ego";
	public static String statStardom = "Stardom";
	public static String statHappiness = "Happiness";
	public static String notAvailable = "N/A";
	public static String labelAge = "Age:";
	public static String labelGender = "Gender:";
	public static String genderBoy = "Boy";
	public static String genderGirl = "Girl";
	/**
	 * helpTexts writes the currency name out literally instead of reading this field, so changing
	 * it here does not reach the help pages.
	 */
	public static String currencyRockCredz = "RockCredz";
	public static String shopName = "RockZone";
	/**
	 * msgItemAdded and msgItemsAdded read suitcaseName twice each during loading, so this field
	 * must stay declared above them.
	 */
	public static String suitcaseName = "Suitcase";
	public static String labelQuantity = "Quantity:";	
	public static String buttonReplay = "Replay!";
	public static String msgNoItems = "You don't have any items.\n\nBuy more items from the MeeZone.";
	/**
	 * The singular and plural forms are separate strings, and no method in this class chooses
	 * between them. Each one is passed to fillPlaceholder with the item name.
	 */
	public static String msgItemUsed = "$0 has been used!";
	public static String msgItemsUsed = "$0 have been used!";
	public static String msgConfirmUse = "Are you sure you want to use $0?";
	public static String labelCost = "Cost";
	/**
	 * For example, fillPlaceholder(labelOwned, "3") returns "(you own 3)".
	 */
	public static String labelOwned = "(you own $0)";
	public static String labelYouHave = "You have";
	/**
	 * The suitcase name is fixed into this text while the class loads, but $0 is left in for
	 * fillPlaceholder to replace later.
	 */
	public static String msgItemAdded = "Thank You!\n$0 has been added to your " + GameStrings.suitcaseName + ".\n\nAccess your "+ GameStrings.suitcaseName + " from the Main Menu." ;
	public static String msgItemsAdded = "Thank You!\n$0 have been added to your " + GameStrings.suitcaseName + ".\n\nAccess your "+ GameStrings.suitcaseName + " from the Main Menu." ;
	/**
	 * This message takes two markers. For example, fillTwoPlaceholders(msgConfirmBuy, "Hat", "50")
	 * returns "Are you sure you want to buy Hat for 50?".
	 */
	public static String msgConfirmBuy = "Are you sure you want to buy $0 for $1?";	
	public static String commandSelect = "Select";
	public static String commandMenu = "Menu";
	public static String commandBack = "Back";
	public static String commandOk = "OK";
	public static String commandYes = "Yes";
	public static String commandNo = "No";
	public static String commandExit = "Exit";
	public static String commandShowIdol = "Show Idol";
	public static String commandBuy = "Buy!";
	public static String commandSuitcase = "Suitcase";
	public static String commandUse = "Use";
	public static String commandContinue = "Continue";
	public static String commandChange = "Change";
	public static String commandPause = "Pause";
	public static String commandDelete = "Delete";
	public static String commandLeave = "Leave";
	public static String commandJudge = "Judge";	
	public static String commandMoreInfo = "More Info";
	public static String commandNext = "Next";
	public static String commandFinish = "Finish";
	/**
	 * This has the same text as buttonReplay but is a separate field, so changing one leaves the
	 * other as it is.
	 */
	public static String commandReplay = "Replay!";
	public static String msgEnableSound = "Would you like to enable in-game sounds?";
	/**
	 * The first entry is blank, so the five readable mood lines sit at indices 1 to 5.
	 */
	public static String[] moodMessages = {"", "I Feel Great!", "Grrr! I'm Angry!", "Yeah, whatever..", "I'm bored!", "Zzzz..." };
	/**
	 * All three names refer to the same array object, so writing an element through any one of
	 * them changes what the other two see.
	 */
	public static String[] girlMoodMessages = moodMessages;
	public static String[] boyMoodMessages = moodMessages;
	
	/**
	 * For example, fillThreePlaceholders(timeFormat, "1", "2", "30") returns "1 d, 2 h, 30 m".
	 */
	public static String timeFormat = "$0 d, $1 h, $2 m";
	
	public static String[] pauseMenuItems = {"Resume", "Sound: On", "Help", "Quit"};
	/**
	 * The value 1 is the position of "Sound: On" in pauseMenuItems.
	 */
	public static int pauseMenuDefault = 1;
	public static String msgQuitGame = "This will quit the game and return you to the main menu\n\nAre you sure?";	
	public static String titleGamePaused = "Game Paused";
	
	/**
	 * helpTitles copies entries 0 to 4 and helpTexts reads entries 0, 1, 2 and 4 while the class
	 * loads, so reordering this array also renames and reorders the help pages.
	 */
	public static String[] mainMenuItems = {"Wardrobe", "Dance Star", "Get To The Gig", "The Vote", "RockZone", "Exit"};	
	public static String[] rootMenuItems = {"Suitcase", "Options", "Help", "About", "More Games", "Exit"};
	/**
	 * The value 3 is the position of "About" in rootMenuItems.
	 */
	public static int rootMenuIndex = 3;
	public static String[] optionsMenuItems = {"Sound: On", "Reset", "Hibernate"};
	public static String[] soundLevelItems = {"Sound: On (high)", "Sound: On (med)", "Sound: On (low)", "Sound: Off"};
	public static String[] soundToggleItems = {"Sound: On", "Sound: Off"};
	
	public static String msgNotSuperstar = "Oh Dear! Think you're a superstar already? Grab a Review from RockZone to find out what the critics have to say.\n\nPress Any Key";
	public static String msgEnterNameFirst = "Sorry, enter your name and customise your look first.";
	public static String msgConfirmExit = "Are you sure you want to exit?";
	public static String msgExitApp = "This will exit the application.\n\nAre you sure?";
	
	
	/**
	 * This message takes three markers, for the name, the version and the developer in that order,
	 * and is filled by fillThreePlaceholders.
	 */
	public static String msgAbout = "$0\nVersion $1\nDeveloped by \n $2\nwww.developer.example";
	public static String msgSelectGender = "Select your gender and name below.";
	public static String msgGiveName = "Please give yourself a name for Rock Idol";
	
	/**
	 * Index 3 in helpTitles is mainMenuItems[2], the gig mini-game, and index 2 there is
	 * mainMenuItems[1], the dance mini-game. These two indices rely on that order.
	 */
	public static int gigHelpIndex = 3;
	
	public static int danceHelpIndex = 2;
	
	// Help item titles:
	public static String[] helpTitles = { "About Rock Idol", GameStrings.mainMenuItems[0], GameStrings.mainMenuItems[1],
			GameStrings.mainMenuItems[2], GameStrings.mainMenuItems[3], GameStrings.mainMenuItems[4], "Controls", "X" };

	/**
	 * Each entry lines up with helpTitles by index and opens with that title and a blank line.
	 * Both arrays have eight entries and end with "X". The Controls page at index 6 still holds
	 * $0, which fillPlaceholder can replace with a name-entry hint. This array reads helpTitles,
	 * so it must stay declared after it.
	 */
	public static String[] helpTexts = {
		GameStrings.helpTitles[0] + "\n\n" +
		"You are the star of the show! Face the challenges, balance your stats and you'll get to the top! Do badly or neglect your regime and you could go off the rails. " +
		"Find the right balance to become a true Rock Idol!\n\n" +
		"On startup enter your name and gender and customise your appearance in the Wardrobe. " +
		"There are a number of mini-games - the better you perform the more effective the result will be for you as a Rock Idol.\n\n" +
		"Mini-games also earn you RockCredz that you can spend on buying items in the " + GameStrings.shopName + ". " +		
		"Different items will affect you in different ways.",
		
		GameStrings.helpTitles[1] + "\n\n" +
		"Give yourself a new look. After you select the combination you will receive RockCredz and your " +
		GameStrings.statHappiness + " and " + GameStrings.statEgo + " will increase but your " +
		GameStrings.statRhythm + " will lower too.\n\n",
		
		GameStrings.helpTitles[2] + "\n\n" +
		"Dance to the right moves by pressing the correct number key when it passes over the pads up each side of the screen. After dancing you will receive RockCredz, " +
		"and it will increase your " + GameStrings.statRhythm + ", " + GameStrings.statStardom + 
		" and " + GameStrings.statEgo + " level. Press the right soft key during play to pause the game.\n" +
		"At the results screen press the left soft key to return to the main menu or the right soft key to " +
		"watch the full replay of your moves!",
		
		GameStrings.helpTitles[3] + "\n\n" +
		"The rest of the band have gone missing! Search the area and track them down, but try to avoid the press. " +
		"If you get too close to one they'll follow you around and you won't be able to pick up any more " +
		"band members while they are talking to you.\n\n" +
		"Keep the band members with you as you lead them to the stage - they will head towards to it when they get near. "+
		"Pick up the drinks you find around the concert area to keep them following you. " +
		"This game will let you earn some RockCredz and will increase your Rock Idol's " + GameStrings.statHappiness + " and " + GameStrings.statStardom +
		" level but also its " + GameStrings.statEgo +	" level. These effects will vary depending on how fast you complete the game i.e. within 3, 4, 5 or 6 minutes.\n\n",

		GameStrings.helpTitles[4] + "\n\n" + 
		"The Vote puts you up in front of the Rock Idol Judges and gives you access to" +
		" your status in Rock Idol, including Judge comments. Each of the statistics in " + GameStrings.commandMoreInfo + " - " +
		GameStrings.statEgo + ", " + GameStrings.statRhythm + ", " + GameStrings.statStardom + " and "	+ GameStrings.statHappiness + " is affected by mini-games, Wardrobe combination or item from the " +
		GameStrings.mainMenuItems[4] + ".\n",
								
		GameStrings.helpTitles[5] + "\n\n" +
		"The RockCredz you earn from playing the mini-games can be spent on items in the " + GameStrings.shopName +
		". Check out the description of each item to see what they will do for you.\n\n" +
		"If you have enough RockCredz, you can buy an item. " +
		"Some purchased items can be stored in the suitcase (accessed from the Main Menu) for use later and some take immediate effect.",		
				  
		 GameStrings.helpTitles[6] + "\n\n" +
		 "Press up, down, left and right or use the 2, 4, 6 and 8 keys " +
		 "to move highlight through the menu or scroll through pause menu items. Press the left soft key, 5 key " +
		 "or center navigation key to Select and right soft key to return Back.\n\n" +
		 "When entering your name, use number keys to enter the characters. $0\n\n" +

		 GameStrings.mainMenuItems[0] + " - " +
		 "Press the up, down, left and right or use the 2, 4, 6, and 8 keys " +
		 "to scroll through the items. Press the left soft key, 5 or " +
		 "center navigation key when you are happy with the combination.\n\n" +

		 GameStrings.mainMenuItems[1] + " - " +
		 "Press the corresponding number key when it passes over the pads up each side of the screen. " +
		 "Press the right soft key to pause the mini-game and bring up the pause menu. " +
		 "Here you can resume and return to the mini-game and change sound volume using standard menu navigation controls. " +
		 "Quit allows you to exit the mini-game and return to the the main menu and you are prompted to confirm this. " +
		 "Use the left or right soft keys to " +
		 "select Yes or No respectively.\n\n" +		

		 GameStrings.mainMenuItems[2] + " - " +
		 "Press the up, down, left and right or use the 2, 4, 6, and 8 keys " + 
		 "to move around. Press the right soft key to pause the mini-game " +
		 "and bring up the pause menu. Here you can resume and return to the mini-game and change sound volume using standard menu " +
		 "navigation controls. Quit allows you to exit the mini-game and return to the the main menu and you are prompted " +
		 "to confirm this. Use the left or right soft keys to select Yes or No respectively.\n\n" +

		 GameStrings.mainMenuItems[4] + " - " + 
		 "Press the left and right or 4, and 6 keys to scroll through the items. If you have enough RockCredz " +
		 "you can press the left soft key, 5 or center navigation key to Buy it or press the right soft key at " +
		 "any time to return Back to the main menu.\n",

		 "X"
	};

	/**
	 * Joined around a menu label, the prefix and the suffix wrap that label in double quotes after
	 * a blank line.
	 */
	public static String helpMorePrefix = "\n\nUse the \"";
	public static String helpMoreSuffix = "\" option on the main menu to purchase more games online.";
	public static String msgGameReset = "The game has been reset.";
	public static String msgConfirmReset = "Are you sure you want to reset?\n\n(Note. You will lose all items you have bought and RockCredz earned)";
	public static String msgHibernated = "Your progress has been stored and the game put into sleep mode. Progress will resume when you next start the game.";
	public static String msgConfirmHibernate = "Hibernate puts the game into sleep mode, this means that you can suspend Rock Idol until you start it up again.\n\nWould you like to hibernate now? (Note. this will exit the application)";

	// Wardrobe item names:

	public static final String[][] wardrobeItems = {
	
		{ // Hats
		"Saint", "The Police", "Sinner", "Bandana", "Top Hat", "Trilby Hat", "Baseball Cap", "Santa", "Elf" },
	
		{ // Hair
		"Short Blonde", "Long Brunette", "Long Black", "Afro", "Urban Cut", "Black Flattop", "Purple Flattop",
		"Pigtails", "Blonde Frizzy", "Green Frizzy", "Pink Frizzy", "Blonde Mohawk", "Purple Mohawk", "Green Mohawk", 
		"Shiny Grey", "Blonde Bob", "Blonde Slick", "Santa's Beard" },
	
		{ // Tops
		"Guitar Shirt", "Flame Vest", "Brown Coat", "Hooded Zip Top", "Rock Star Jacket", "Hippy Shirt", "Grey Hoodie", "Chain & Belt", 
		"Disco Shirt", "Red Vest", "Lightning Vest", "Chain & Vest", "Grey Jacket", "Santa's Jacket", "Elf Tunic" },
	
		{ // Bottoms
		"Jeans", "Stripy Red", "Hippy Shorts", "Grey Jeans", "Stripy Tracksuit", "Black Leather", "Purple Baggy",
		"Green Baggy", "Grey Shorts", "White Studded", "Blue Studded", "Dark Khakis", "Thong", "Dark Baggy",
		"Santa", "Elf Leggings" },
		
		{ // Shoes
		"Pink Suede", "Black Trainers", "Cowboy Boots", "Green Sneakers", "Socks", "Red and White Shoes",
		"Red Boots", "Festive Boots" }
			
	};
	
	/**
	 * There are five labels, one for each wardrobeItems category in the same order: hats, hair,
	 * tops, bottoms and shoes. Index i here is the empty choice for category i.
	 */
	public static final String[] noItemLabels = { "No Hat", "No Hair", "No Top", "No Bottoms", "No Shoes" };
	public static final String[] compliments = { "Good Style!!", "Nice Clobber!!", "Sharp Outfit!!", "Snazzy Clothes!!", "Love the Hair!!", "Rocker!!", "Cool Gear", "Looking Good!!" };
	/**
	 * The five messages run from the fastest finish to a late one.
	 */
	public static final String[] finishMessages = {"Yeah that was quick!", "We made it!", "Got there in the end", "Just in time", "Oh no, we're late"};
	public static String msgPausedHint = "Game Paused\n\nPress 5 or center navigation key to continue";

	// Judge Comment Details:
	
	public static String[] judgeCommentsLow = {"\"Try Dance Star!\"", "\"You need Rhythm!\"", "\"Not bad, man!\"", "\"You got Rhythm!\""};
	/**
	 * Each of the three judge comment arrays holds four lines. The quote marks are part of each
	 * string, so they appear wherever a line is shown.
	 */
	public static String[] judgeCommentsMid = {"\"Not doing well.\"", "\"Keep at it!\"", "\"Nearly there!\"", "\"You're a Star!\""};
	public static String[] judgeCommentsHigh = {"\"You're cool!\"", "\"Not bad, kid.\"", "\"Watch the Ego, kid.\"", "\"Lose the attitude!\""};
	
	/**
	 * Replaces the first occurrence of {@code $0} in {@code fmt} with the supplied value.
	 */
	public static String fillPlaceholder(String fmt, String value1) {
		// Only the first $0 is replaced. For example, fillPlaceholder("$0 and $0", "A") returns "A
		// and $0".
		return replacePlaceholder(fmt, "$0", value1);
	}
	
	/**
	 * Replaces the first occurrences of {@code $0} and {@code $1} in {@code fmt} with the supplied values.
	 */
	public static String fillTwoPlaceholders(String fmt, String value1, String value2) {
		// $0 is replaced before $1, so a first value that contains "$1" is what the second pass
		// hits. For example, ("$0 for $1", "$1", "5") becomes "$1 for $1" and then "5 for $1".
		return replacePlaceholder(replacePlaceholder(fmt, "$0", value1), "$1", value2);
	}
	
	/**
	 * Replaces the first occurrences of {@code $0}, {@code $1}, and {@code $2} in {@code fmt} with the supplied values.
	 */
	public static String fillThreePlaceholders(String fmt, String value1, String value2, String value3) {
		// The calls nest so that $0 is replaced first, then $1, then $2, and each pass searches
		// the text the previous pass produced.
		return replacePlaceholder(replacePlaceholder(replacePlaceholder(fmt, "$0", value1), "$1", value2), "$2", value3);
	}
	
	/**
	 * Replaces the first occurrence of {@code placeholder} in {@code fmt} with {@code value}.
	 */
	private static String replacePlaceholder(String fmt, String placeholder, String value) {
		// fmt must not be null, because calling indexOf on null throws a NullPointerException.
		// Only the first match is found.
		int pos = fmt.indexOf(placeholder);
		if (pos >= 0) {
			StringBuffer buffer = new StringBuffer(fmt.substring(0, pos));
			// A null value removes the marker and puts nothing in its place. For example, ("Cost
			// $0!", "$0", null) gives "Cost !".
			if (value != null) {
				buffer.append(value);
			}
			// This skips past the marker's full length, two characters for "$0", so none of the
			// marker stays in the result.
			buffer.append(fmt.substring(pos + placeholder.length()));
			return buffer.toString();
		}
		// When the marker is not found, the same fmt object is returned unchanged.
		return fmt;
	}
}
