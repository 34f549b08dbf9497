import static org.junit.Assert.*;

import org.junit.Test;

/**
 * J1: sound prompt, intro and title splashes, main menu.
 */
public class StartTest extends GameHarness {

	@Test
	public void splashesPassByTimeAndByKeyToTheMenu() throws Exception {
		start();
		waitFor("SoundPromptCanvas", 5000);
		press(SELECT);
		assertTrue((Boolean) get(gameClass("GameUtils"), "soundEnabled"));
		waitFor("IntroScreen", 2000);
		// the intro leaves by itself after 3 s, the title splash by Exit
		waitFor("SplashScreen", 5000);
		press(CANCEL);
		waitFor("MenuCanvas", 2000);

		start();
		waitFor("SoundPromptCanvas", 5000);
		press(CANCEL);
		assertFalse((Boolean) get(gameClass("GameUtils"), "soundEnabled"));
		waitFor("IntroScreen", 2000);
		press(digit(5));
		waitFor("SplashScreen", 2000);
		// the title splash opens the menu by itself after 5 s
		waitFor("MenuCanvas", 7000);
	}
}
