/*
 * Static helpers shared by all the tests: boot() starts the MIDlet only once and waits for the
 * title, while play() and openMenu() build on it. Private game state is read by reflection, and
 * key() and press() send input through the host's DisplayAccess. Every wait goes through await,
 * which polls a condition instead of sleeping for a fixed time.
 */
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

import ui.BaseMidlet;

import static org.junit.Assert.fail;

/**
 * Boots the real MIDlet under MicroEmulator's Headless host, once per test JVM, and drives it
 * through the host's display as the phone's keys and soft keys would.
 */
final class Emulator {
	private Emulator() {
	}

	/** Starts the MIDlet, unless this JVM has started it already, and waits for the title screen. */
	static Main boot() throws Exception {
		// A null instance means this JVM has not started the MIDlet, so the Headless host runs it
		// in this process.
		if (main() == null) {
			Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Main"});
		}
		// If the MIDlet is already running this only waits, and it fails after 20 seconds unless
		// the title with its menu command comes up.
		await("the title", () -> gameState() == 1 && current() == game() && command(text("cmdMenu")) != null);
		return main();
	}

	/** Boots, then a key on the title starts stage 1; returns the game once that is in play. */
	static ShooterCanvas play() throws Exception {
		boot();
		// Any key leaves the title, and 5 is simply the one used here.
		key(Canvas.KEY_NUM5);
		await("stage 1 in play", () -> gameState() == 0);
		return game();
	}

	/** Boots, then the title's left soft key opens the menu. */
	static Main openMenu() throws Exception {
		Main main = boot();
		press(text("cmdMenu"));
		await("the menu", () -> current() == main.menuList);
		return main;
	}

	static Main main() {
		return (Main) BaseMidlet.getInstance();
	}

	static ShooterCanvas game() throws Exception {
		// Reads Main's field named game, which holds the canvas that runs play.
		return (ShooterCanvas) get(main(), "game");
	}

	static int gameState() throws Exception {
		// Passing null reads a static field of ShooterCanvas.
		return (Integer) get(null, "gameState");
	}

	static int stageIndex() throws Exception {
		return (Integer) get(null, "stageIndex");
	}

	/** A private field of obj, or a static one of ShooterCanvas when obj is null. */
	static Object get(Object obj, String name) throws Exception {
		// getDeclaredField looks only at the class itself, so a field declared in a superclass is
		// not found and NoSuchFieldException is thrown.
		Field field = (obj == null ? ShooterCanvas.class : obj.getClass()).getDeclaredField(name);
		// Needed so that private fields can be read.
		field.setAccessible(true);
		return field.get(obj);
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(main()).getDisplayAccess();
	}

	static Displayable current() {
		return display().getCurrent();
	}

	static String text(String key) {
		// getStrings returns an array, and its first element is the label shown on screen.
		return main().strings.getStrings(key)[0];
	}

	/** The colour of one pixel of an image, without alpha. */
	static int pixel(Image image, int x, int y) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		// getRGB gives ARGB, so masking makes opaque white 0xFFFFFFFF compare as 0xFFFFFF.
		return rgb[0] & 0xFFFFFF;
	}

	static void key(int keyCode) {
		// Press and release follow at once; a test that must hold a key calls keyPressed and
		// keyReleased itself.
		display().keyPressed(keyCode);
		display().keyReleased(keyCode);
	}

	/** The current screen's command with this label, or null. */
	static Command command(String label) {
		// The first command whose label is equal wins.
		for (Object ui : display().getCurrentUI().getCommandsUI()) {
			Command command = ((CommandUI) ui).getCommand();
			if (command.getLabel().equals(label)) {
				return command;
			}
		}
		return null;
	}

	/** Presses the current screen's command with this label, once it is there. */
	static void press(String label) throws Exception {
		// The command is looked up again once it exists and sent with the current screen, as the
		// host does when a soft key is chosen.
		await(label, () -> command(label) != null);
		display().commandAction(command(label), current());
	}

	static void await(String what, Callable<Boolean> condition) throws Exception {
		// By default a wait lasts 20 seconds.
		await(what, condition, 20000);
	}

	static void await(String what, Callable<Boolean> condition, long millis) throws Exception {
		// The condition is checked before the deadline, so one that turns true at the deadline
		// still passes; fail throws an AssertionError, which ends the loop, and exceptions thrown
		// by the condition propagate.
		long end = System.currentTimeMillis() + millis;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}
}
