/*
 * Canvas base for games that draw off-screen and track input as a bitmask. Subclasses draw through
 * getBufferGraphics, and paint only copies the buffer image, so new drawing appears only after a
 * repaint. Presses and releases from game actions, numeric keys and the two soft commands set or
 * clear bits in keyState and are forwarded to onEvent with ScreenManager codes. A game loop polls
 * consumeKeyState. Game actions are tested before raw key codes, so a digit key the device maps to
 * an action reports only the action.
 */
package ui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class BufferedCanvas extends Canvas implements CommandListener {
	public static final int LEFT_SOFTKEY = 0;
	public static final int RIGHT_SOFTKEY = 1;
	
	private boolean commandsSet;
	private Command leftCommand;
	private Command rightCommand;

	/**
	 * Bits 0x01 to 0x800 hold digits 0 to 9, star and pound. 0x10000 is left, 0x20000 up, 0x40000
	 * right, 0x80000 down and 0x100000 fire. 0x200000 and 0x400000 are the left and right soft
	 * commands.
	 */
	private int keyState;
	
	private Image buffer;
	
	private Graphics bufferGraphics;
	
	public BufferedCanvas() {
		// The buffer takes the canvas size at construction time.
		buffer = Image.createImage(getWidth(), getHeight());
		bufferGraphics = buffer.getGraphics();
	}
	
	public void setSoftKey(int key, String label) {
		if (!commandsSet) {
			// Registers this canvas as its own listener so soft commands reach commandAction.
			setCommandListener(this);
		}
		
		if (key == LEFT_SOFTKEY) {
			if (leftCommand != null) {
				removeCommand(leftCommand);
			}
			
			// A null or empty label only removes the previous command and adds none.
			if (label != null && !label.equals("")) {
				// The command type guides where the device places each command: BACK for the left
				// key, OK for the right.
				leftCommand = new Command(label, Command.BACK, 2);
				addCommand(leftCommand);
			}
		} else if (key == RIGHT_SOFTKEY) {
			if (rightCommand != null) {
				removeCommand(rightCommand);
			}
			
			if (label != null && !label.equals("")) {
				rightCommand = new Command(label, Command.OK, 1);
				addCommand(rightCommand);
			}
		}
	}

	public int consumeKeyState() {
		// The returned value still holds soft bits set since the last call, so each soft press is
		// seen once. A state of 0x200010 returns 0x200010 and leaves 0x10.
		int ks = keyState;

		// soft keys only deliver a press, so they are released once read
		if ((keyState & 0x200000) != 0) {
			keyState &= ~0x200000;
			onEvent(ScreenManager.EVENT_KEYRELEASE, ScreenManager.EVENT_SOFT_LEFT);
		}
		if ((keyState & 0x400000) != 0) {
			keyState &= ~0x400000;
			onEvent(ScreenManager.EVENT_KEYRELEASE, ScreenManager.EVENT_SOFT_RIGHT);
		}

		return ks;
	}

	public void clearKeyState() {
		keyState = 0;
	}
	
	public Graphics getBufferGraphics() {
		return bufferGraphics;
	}

	public void keyPressed(int physicalKey) {
		handleKey(physicalKey, true);
	}

	public void keyReleased(int physicalKey) {
		handleKey(physicalKey, false);
	}

	private void handleKey(int key, boolean isPressed) {
		// getGameAction maps device-specific codes to actions. Each handled case returns, so the
		// raw key switch below is skipped.
		switch (getGameAction(key)) {
			case UP:
				if (isPressed) {
					keyState |= 0x20000;
					onEvent(ScreenManager.EVENT_KEYPRESS, ScreenManager.EVENT_UP);
				} else {
					keyState &= ~0x20000;
					onEvent(ScreenManager.EVENT_KEYRELEASE, ScreenManager.EVENT_UP);
				}
				return;
			case DOWN:
				if (isPressed) {
					keyState |= 0x80000;
					onEvent(ScreenManager.EVENT_KEYPRESS, ScreenManager.EVENT_DOWN);
				} else {
					keyState &= ~0x80000;
					onEvent(ScreenManager.EVENT_KEYRELEASE, ScreenManager.EVENT_DOWN);
				}
				return;
			case LEFT:
				if (isPressed) {
					keyState |= 0x10000;
					onEvent(ScreenManager.EVENT_KEYPRESS, ScreenManager.EVENT_LEFT);
				} else {
					keyState &= ~0x10000;
					onEvent(ScreenManager.EVENT_KEYRELEASE, ScreenManager.EVENT_LEFT);
				}
				return;
			case RIGHT:
				if (isPressed) {
					keyState |= 0x40000;
					onEvent(ScreenManager.EVENT_KEYPRESS, ScreenManager.EVENT_RIGHT);
				} else {
					keyState &= ~0x40000;
					onEvent(ScreenManager.EVENT_KEYRELEASE, ScreenManager.EVENT_RIGHT);
				}
				return;
			case FIRE:
				if (isPressed) {
					keyState |= 0x100000;
					onEvent(ScreenManager.EVENT_KEYPRESS, ScreenManager.EVENT_FIRE);
				} else {
					keyState &= ~0x100000;
					onEvent(ScreenManager.EVENT_KEYRELEASE, ScreenManager.EVENT_FIRE);
				}
				return;
		}
		
		// Raw numeric, star and pound codes are handled only when the key had no game action
		// above.
		switch (key) {
			case KEY_NUM0:
				if (isPressed) {
					keyState |= 0x01;
					onEvent(ScreenManager.EVENT_KEYPRESS, ScreenManager.KEY_0);
				} else {
					keyState &= ~0x01;
					onEvent(ScreenManager.EVENT_KEYRELEASE, ScreenManager.KEY_0);
				}
				return;
			case KEY_NUM1:
				if (isPressed) {
					keyState |= 0x02;
					onEvent(ScreenManager.EVENT_KEYPRESS, ScreenManager.KEY_1);
				} else {
					keyState &= ~0x02;
					onEvent(ScreenManager.EVENT_KEYRELEASE, ScreenManager.KEY_1);
				}
				return;
			case KEY_NUM2:
				if (isPressed) {
					keyState |= 0x04;
					onEvent(ScreenManager.EVENT_KEYPRESS, ScreenManager.KEY_2);
				} else {
					keyState &= ~0x04;
					onEvent(ScreenManager.EVENT_KEYRELEASE, ScreenManager.KEY_2);
				}
				return;
			case KEY_NUM3:
				if (isPressed) {
					keyState |= 0x08;
					onEvent(ScreenManager.EVENT_KEYPRESS, ScreenManager.KEY_3);
				} else {
					keyState &= ~0x08;
					onEvent(ScreenManager.EVENT_KEYRELEASE, ScreenManager.KEY_3);
				}
				return;
			case KEY_NUM4:
				if (isPressed) {
					keyState |= 0x10;
					onEvent(ScreenManager.EVENT_KEYPRESS, ScreenManager.KEY_4);
				} else {
					keyState &= ~0x10;
					onEvent(ScreenManager.EVENT_KEYRELEASE, ScreenManager.KEY_4);
				}
				return;
			case KEY_NUM5:
				if (isPressed) {
					keyState |= 0x20;
					onEvent(ScreenManager.EVENT_KEYPRESS, ScreenManager.KEY_5);
				} else {
					keyState &= ~0x20;
					onEvent(ScreenManager.EVENT_KEYRELEASE, ScreenManager.KEY_5);
				}
				return;
			case KEY_NUM6:
				if (isPressed) {
					keyState |= 0x40;
					onEvent(ScreenManager.EVENT_KEYPRESS, ScreenManager.KEY_6);
				} else {
					keyState &= ~0x40;
					onEvent(ScreenManager.EVENT_KEYRELEASE, ScreenManager.KEY_6);
				}
				return;
			case KEY_NUM7:
				if (isPressed) {
					keyState |= 0x80;
					onEvent(ScreenManager.EVENT_KEYPRESS, ScreenManager.KEY_7);
				} else {
					keyState &= ~0x80;
					onEvent(ScreenManager.EVENT_KEYRELEASE, ScreenManager.KEY_7);
				}
				return;
			case KEY_NUM8:
				if (isPressed) {
					keyState |= 0x100;
					onEvent(ScreenManager.EVENT_KEYPRESS, ScreenManager.KEY_8);
				} else {
					keyState &= ~0x100;
					onEvent(ScreenManager.EVENT_KEYRELEASE, ScreenManager.KEY_8);
				}
				return;
			case KEY_NUM9:
				if (isPressed) {
					keyState |= 0x200;
					onEvent(ScreenManager.EVENT_KEYPRESS, ScreenManager.KEY_9);
				} else {
					keyState &= ~0x200;
					onEvent(ScreenManager.EVENT_KEYRELEASE, ScreenManager.KEY_9);
				}
				return;
			case KEY_STAR:
				if (isPressed) {
					keyState |= 0x400;
					onEvent(ScreenManager.EVENT_KEYPRESS, ScreenManager.KEY_STAR);
				} else {
					keyState &= ~0x400;
					onEvent(ScreenManager.EVENT_KEYRELEASE, ScreenManager.KEY_STAR);
				}
				return;
			case KEY_POUND:
				if (isPressed) {
					keyState |= 0x800;
					onEvent(ScreenManager.EVENT_KEYPRESS, ScreenManager.KEY_HASH);
				} else {
					keyState &= ~0x800;
					onEvent(ScreenManager.EVENT_KEYRELEASE, ScreenManager.KEY_HASH);
				}
				return;
		}
	}
	
	/**
	 * Hook for subclasses; it receives EVENT_KEYPRESS or EVENT_KEYRELEASE with a ScreenManager key
	 * or event code.
	 */
	public void onEvent(int eventType, int eventData) {
	}
	
	public void paint(Graphics g) {
		g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
	}
	
	public void commandAction(Command cmd, Displayable displayable) {
		// Only commands on this canvas count. The bits set here are cleared by consumeKeyState,
		// since no release arrives for commands.
		if (displayable == this) {
			if (cmd == leftCommand) {
				keyState |= 0x200000;
				onEvent(ScreenManager.EVENT_KEYPRESS, ScreenManager.EVENT_SOFT_LEFT);
			} else if (cmd == rightCommand) {
				keyState |= 0x400000;
				onEvent(ScreenManager.EVENT_KEYPRESS, ScreenManager.EVENT_SOFT_RIGHT);
			}
		}
	}
}
