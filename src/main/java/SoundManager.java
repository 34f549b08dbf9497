import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * Plays sound resources through MMAPI. Players are kept by resource path, so a cached sound is
 * started again without reloading, and flush() stops and closes them all. Failures are thrown to
 * the caller.
 */
public class SoundManager {
	private Hashtable players = new Hashtable();

	/**
	 * Plays the resource at path; repeat is the loop count, -1 looping until flushed.
	 */
	public void play(String path, String mimeType, int repeat) throws MediaException, IOException {
		Player player = (Player) players.get(path);
		if (player == null) {
			player = cache(path, mimeType, repeat);
		} else {
			player.stop();
			player.setMediaTime(0);
		}
		player.setLoopCount(repeat);
		player.start();
	}

	/**
	 * Creates and prefetches the player for path unless one is already kept.
	 */
	public Player cache(String path, String mimeType, int repeat) throws MediaException, IOException {
		Player player = (Player) players.get(path);
		if (player == null) {
			player = Manager.createPlayer(getClass().getResourceAsStream(path), mimeType);
			if (player == null) {
				throw new MediaException("No player for " + mimeType);
			}
			player.prefetch();
			player.setLoopCount(repeat);
			players.put(path, player);
		}
		return player;
	}

	public void flush() {
		for (Enumeration e = players.elements(); e.hasMoreElements();) {
			Player player = (Player) e.nextElement();
			try {
				player.stop();
			} catch (MediaException ex) {
				// A player that cannot stop is closed all the same
			}
			player.close();
		}
		players.clear();
	}
}
