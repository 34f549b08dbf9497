import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.util.MemoryRecordStoreManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * Starts the real MobilePet in MicroEmulator headless, loaded by MicroEmulator's MIDlet class
 * loader as on the phone, and plays it with key codes. The game's classes are the MIDlet's own
 * copies, so they are reached by name.
 */
public class GameHarness {
	public static final int SELECT = -6, CANCEL = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

	private static MemoryRecordStoreManager store;

	/**
	 * Starts the game on a new, empty record store, with the descriptor's lines plus extra ones.
	 */
	public static MIDlet start(String... extraDescriptorLines) throws Exception {
		store = new MemoryRecordStoreManager();
		return restart(extraDescriptorLines);
	}

	/**
	 * Starts the game again on the record store of the last start.
	 */
	public static MIDlet restart(String... extraDescriptorLines) throws Exception {
		File descriptor = File.createTempFile("mobilepet", ".jad");
		descriptor.deleteOnExit();
		StringBuilder text = new StringBuilder(new String(Files.readAllBytes(new File("src/main/descriptor/MANIFEST.MF").toPath()), "UTF-8"));
		for (String line : extraDescriptorLines) {
			text.append(line).append('\n');
		}
		try (FileWriter out = new FileWriter(descriptor)) {
			out.write(text.toString());
		}
		Common emulator = (Common) get(new Headless(), "emulator");
		emulator.setRecordStoreManager(store);
		ArrayList<String> params = new ArrayList<String>();
		for (String arg : new String[] { "--rms", "memory", "--propertiesjad", descriptor.getPath(), "MobilePet" }) {
			params.add(arg);
		}
		emulator.initParams(params, new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false), J2SEDevice.class);
		emulator.initMIDlet(true);
		MIDlet pet = MIDletBridge.getCurrentMIDlet();
		if (!pet.getClass().getName().equals("MobilePet")) {
			fail("MobilePet did not start");
		}
		return pet;
	}

	public static Displayable current() {
		return Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
	}

	/**
	 * Presses and releases a key, then waits until the display has handled both.
	 */
	public static void press(int keyCode) throws InterruptedException {
		hold(keyCode);
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
		settle();
	}

	/**
	 * Waits until the display's event queue has handled everything put in it so far.
	 */
	public static void settle() throws InterruptedException {
		final CountDownLatch done = new CountDownLatch(1);
		Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(new Runnable() {
			public void run() {
				done.countDown();
			}
		});
		done.await(5, TimeUnit.SECONDS);
	}

	public static void hold(int keyCode) {
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
	}

	public static void pressAll(int... keyCodes) throws InterruptedException {
		for (int keyCode : keyCodes) {
			press(keyCode);
		}
	}

	public static int digit(int digit) {
		return '0' + digit;
	}

	/**
	 * Waits until actual gives the expected value, and asserts it.
	 */
	public static void await(String what, Object expected, Callable<?> actual) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		while (!expected.equals(actual.call()) && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertEquals(what, expected, actual.call());
	}

	/**
	 * Waits until the screen showing is of the named class.
	 */
	public static Displayable waitFor(String screen, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		while (System.currentTimeMillis() < end) {
			Displayable d = current();
			if (d != null && d.getClass().getName().equals(screen)) {
				return d;
			}
			Thread.sleep(20);
		}
		fail("expected " + screen + " but " + current() + " is showing");
		return null;
	}

	/**
	 * From the start to the main menu: No on the sound prompt, the intro skipped by key, then the
	 * title splash left by Exit, or the idol's title by Continue and the idol screen by Menu.
	 */
	public static Displayable toMenu() throws Exception {
		waitFor("SoundPromptCanvas", 5000);
		press(CANCEL);
		waitFor("IntroScreen", 2000);
		press(FIRE);
		long end = System.currentTimeMillis() + 2000;
		while (current().getClass().getName().equals("IntroScreen") && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		if (current().getClass().getName().equals("SplashScreen2")) {
			press(SELECT);
			waitFor("NameEntryScreen", 2000);
		}
		press(CANCEL);
		return waitFor("MenuCanvas", 2000);
	}

	/**
	 * Waits for the idol screen of a game without an idol to open its name panel.
	 */
	public static Displayable waitForNameEntry() throws Exception {
		final Displayable entry = waitFor("NameEntryScreen", 2000);
		await("the name panel", true, () -> get(entry, "editing"));
		return entry;
	}

	/**
	 * A new game up to the idol screen: the default name and gender, the Wardrobe confirmed.
	 */
	public static Displayable createIdol() throws Exception {
		toMenu();
		return createIdolFromMenu();
	}

	public static Displayable createIdolFromMenu() throws Exception {
		press(CANCEL);
		waitForNameEntry();
		press(SELECT);
		waitFor("WardrobeScreen", 2000);
		pressAll(SELECT, SELECT);
		return waitFor("NameEntryScreen", 2000);
	}

	/**
	 * The pixels of the screen showing, painted anew.
	 */
	public static int[] snapshot() throws Exception {
		Displayable screen = current();
		Image image = Image.createImage(screen.getWidth(), screen.getHeight());
		call(screen, "paint", image.getGraphics());
		int[] pixels = new int[image.getWidth() * image.getHeight()];
		image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
		return pixels;
	}

	/**
	 * A new game with its idol created, at the main menu.
	 */
	public static MIDlet startAtMenuWithIdol() throws Exception {
		MIDlet pet = start();
		createIdol();
		press(CANCEL);
		waitFor("MenuCanvas", 2000);
		return pet;
	}

	public static Object state(MIDlet pet) throws Exception {
		return get(pet, "gameState");
	}

	public static int stat(MIDlet pet, String getter) throws Exception {
		return ((Integer) call(state(pet), getter, 100)).intValue();
	}

	/**
	 * The game's class of that name, as the MIDlet loaded it.
	 */
	public static Class<?> gameClass(String name) throws Exception {
		return MIDletBridge.getCurrentMIDlet().getClass().getClassLoader().loadClass(name);
	}

	public static Object get(Object owner, String name) throws Exception {
		return field(owner instanceof Class ? (Class<?>) owner : owner.getClass(), name).get(owner instanceof Class ? null : owner);
	}

	public static void set(Object owner, String name, Object value) throws Exception {
		field(owner instanceof Class ? (Class<?>) owner : owner.getClass(), name).set(owner instanceof Class ? null : owner, value);
	}

	private static Field field(Class<?> type, String name) throws Exception {
		while (true) {
			try {
				Field f = type.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				type = type.getSuperclass();
				if (type == null) {
					throw e;
				}
			}
		}
	}

	/**
	 * Calls the public or private method of that name whose parameter count matches.
	 */
	public static Object call(Object owner, String name, Object... args) throws Exception {
		Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
		for (; type != null; type = type.getSuperclass()) {
			for (Method m : type.getDeclaredMethods()) {
				if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
					m.setAccessible(true);
					return m.invoke(owner instanceof Class ? null : owner, args);
				}
			}
		}
		throw new NoSuchMethodException(name);
	}
}
