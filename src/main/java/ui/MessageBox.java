/*
 * Modal dialog built on a Form. The constructor records the current screen and adds commands by
 * type. show displays the form through DismissThread and blocks its caller until commandAction
 * stores a result, then restores the recorded screen. Results are matched by label, so the static
 * label strings must differ from each other and should be set before a box is built.
 */
package ui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class MessageBox implements CommandListener {
	public static String okLabel = "OK";
	public static String cancelLabel = "Cancel";

	public static String yesLabel = "Yes";
	public static String noLabel = "No";

	public static final int TYPE_OK = 0;
	public static final int TYPE_INFO = 1;
	public static final int TYPE_WARNING = 2;
	public static final int TYPE_YES_NO = 3;
	public static final int TYPE_YES_NO_CANCEL = 4;

	public static final int RESULT_OK = 0;
	public static final int RESULT_CANCEL = 1;
	public static final int RESULT_YES = 2;
	public static final int RESULT_NO = 3;

	private Displayable previous;

	/**
	 * Package-visible so DismissThread can display it.
	 */
	Form form;

	// volatile, so the thread polling in show() sees the value set by commandAction
	private volatile int result = -1;

	public MessageBox(int type, String title) {
		previous = ScreenManager.getScreen();

		form = new Form(title);
		form.setCommandListener(this);

		switch (type) {
			case TYPE_OK:
			case TYPE_INFO:
			case TYPE_WARNING:
				form.addCommand(new Command(okLabel, Command.OK, 1));
				break;
			case TYPE_YES_NO_CANCEL:
				form.addCommand(new Command(cancelLabel, Command.CANCEL, 3));
				// falls through to add yes and no
			case TYPE_YES_NO:
				form.addCommand(new Command(yesLabel, Command.OK, 1));
				form.addCommand(new Command(noLabel, Command.BACK, 2));
				break;
		}
	}
	
	public void setTimeout(int ms) {
	}

	public void addLine(String line) {
		// Keeps at most one line: if the form holds one item, it is replaced, so repeated calls
		// show only the latest text.
		if (form.size() == 1) {
			form.delete(0);
		}
		
		form.append(line);
	}
	
	public void onUpdate(int level, String label) {
		
	}
	
	public int show() {
		// Reset so that an answer from an earlier show does not end the wait at once.
		result = -1;
		
		new DismissThread(this).start();

		// wait until one of the commands sets a result
		while (true) {
			if (result != -1) {
				break;
			}

			Thread.yield();
		}

		ScreenManager.setScreen(previous);

		return result;
	}

	public void commandAction(Command cmd, Displayable displayable) {
		String label = cmd.getLabel();

		// Matching by label means equal labels resolve in this order; if yesLabel equalled
		// okLabel, a Yes press would return RESULT_OK.
		if (label.equals(okLabel)) {
			result = RESULT_OK;
		} else if (label.equals(yesLabel)) {
			result = RESULT_YES;
		} else if (label.equals(noLabel)) {
			result = RESULT_NO;
		} else if (label.equals(cancelLabel)) {
			result = RESULT_CANCEL;
		}
	}
}
