/*
 * Shows an anonymous BufferedCanvas that logs its events, presses and releases keys through the
 * host display, and reads consumeKeyState to check which bit a held key sets and that a soft key's
 * bit is reported once.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import ui.BufferedCanvas;
import ui.ScreenManager;

import static org.junit.Assert.assertEquals;

public class BufferedCanvasTest {
	@Test
	public void keysSetTheirBitsWhileHeldAndASoftKeyIsSeenOnce() throws Exception {
		Emulator.boot();
		Vector events = new Vector();
		BufferedCanvas canvas = new BufferedCanvas() {
			public void onEvent(int eventType, int eventData) {
				events.addElement(eventType + ":" + eventData);
			}
		};
		ScreenManager.setScreen(canvas);
		Emulator.await("the canvas", () -> Emulator.current() == canvas);

		// Each pair is a key code and the bit expected while it is held: the number key 4 and the
		// game action LEFT's own key code set different bits.
		int[][] keyBits = {{Canvas.KEY_NUM4, 0x10}, {canvas.getKeyCode(Canvas.LEFT), 0x10000}};
		for (int[] keyBit : keyBits) {
			Emulator.display().keyPressed(keyBit[0]);
			Emulator.await("bit " + keyBit[1], () -> canvas.consumeKeyState() == keyBit[1]);
			Emulator.display().keyReleased(keyBit[0]);
			Emulator.await("no bit", () -> canvas.consumeKeyState() == 0);
		}

		canvas.setSoftKey(BufferedCanvas.LEFT_SOFTKEY, "Soft");
		events.removeAllElements();
		Emulator.press("Soft");
		// The soft key was already pressed and released, yet the first read still returns its bit
		// and clears it, so the second read is 0.
		assertEquals(0x200000, canvas.consumeKeyState());
		assertEquals(0, canvas.consumeKeyState());
		assertEquals("[0:21, 1:21]", events.toString());
	}
}
