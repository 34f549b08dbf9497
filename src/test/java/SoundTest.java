import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Displayable;

import org.junit.Test;
import org.microemu.log.Logger;
import org.microemu.log.LoggerAppender;
import org.microemu.log.LoggingEvent;

/**
 * J17: sounds go to the sound manager while sound is on, nothing while off. What the game prints
 * reaches MicroEmulator's log; the sound manager's own failures (no audio device here) are printed
 * as "Unable to play".
 */
public class SoundTest extends GameHarness {
	private final Vector<String> log = new Vector<String>();

	private int played(String sound) {
		int count = 0;
		for (String line : log) {
			if (line.startsWith("Playing /sounds/" + sound)) {
				count++;
			}
		}
		return count;
	}

	@Test
	public void soundsPlayOnlyWhileSoundIsOn() throws Exception {
		Logger.addAppender(new LoggerAppender() {
			public void append(LoggingEvent event) {
				log.add(event.getMessage());
			}
		});
		start();
		waitFor("SoundPromptCanvas", 5000);
		press(SELECT);
		waitFor("IntroScreen", 2000);
		press(FIRE);
		waitFor("SplashScreen", 2000);
		press(CANCEL);
		Displayable menu = waitFor("MenuCanvas", 2000);
		// no idol: the alert's low sound
		press(SELECT);
		assertEquals(1, played("woodblock_low.mid"));

		// Options: Sound Off, then the same alert plays nothing
		pressAll(SELECT, RIGHT, DOWN, SELECT, SELECT, CANCEL, LEFT);
		assertFalse((Boolean) get(gameClass("GameUtils"), "soundEnabled"));
		log.clear();
		pressAll(SELECT, SELECT);
		assertEquals(0, get(menu, "mode"));
		assertEquals(0, played(""));
	}
}
