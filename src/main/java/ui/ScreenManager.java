/*
 * Static wrapper around the app's Display, plus the shared key and event codes used by
 * BufferedCanvas. The static initializer runs on first use and reads BaseMidlet.getInstance, so
 * this class must not be touched before startApp has stored the instance. Screen size is measured
 * once from a throwaway canvas.
 */
package ui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class ScreenManager {
	public static final int EVENT_KEYPRESS = 0;
	public static final int EVENT_KEYRELEASE = 1;

	/**
	 * Keypad codes run 0 to 11 and the game events start at 16, so the two ranges never overlap.
	 */
	public static final int KEY_0 = 0;
	public static final int KEY_1 = 1;
	public static final int KEY_2 = 2;
	public static final int KEY_3 = 3;
	public static final int KEY_4 = 4;
	public static final int KEY_5 = 5;
	public static final int KEY_6 = 6;
	public static final int KEY_7 = 7;
	public static final int KEY_8 = 8;
	public static final int KEY_9 = 9;
	public static final int KEY_STAR = 10;
	public static final int KEY_HASH = 11;

	public static final int EVENT_LEFT = 16;
	public static final int EVENT_UP = 17;
	public static final int EVENT_RIGHT = 18;
	public static final int EVENT_DOWN = 19;
	public static final int EVENT_FIRE = 20;
	public static final int EVENT_SOFT_LEFT = 21;
	public static final int EVENT_SOFT_RIGHT = 22;

	private static Display display;

	private static int screenWidth;
	private static int screenHeight;

	static {
		display = Display.getDisplay(BaseMidlet.getInstance());

		// Measured from a plain, non-full-screen Canvas when the class loads, and not updated
		// afterwards.
		Canvas tempCanvas = new DummyCanvas();
		screenWidth = tempCanvas.getWidth();
		screenHeight = tempCanvas.getHeight();
	}

	private ScreenManager() {
		// Prevent instantiation
	}

	public static int getScreenWidth() {
		return screenWidth;
	}

	public static int getScreenHeight() {
		return screenHeight;
	}

	public static void setScreen(Displayable screen) {
		display.setCurrent(screen);
	}

	protected static Displayable getScreen() {
		return display.getCurrent();
	}

	private static class DummyCanvas extends Canvas {
		public void paint(Graphics g) {}
	}
}
