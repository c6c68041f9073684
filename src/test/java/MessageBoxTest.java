/*
 * Checks MessageBox: show() blocks its caller until a command is pressed, then returns that
 * command's result and puts the previous screen back; addLine replaces the text instead of
 * appending to it.
 */
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

import ui.MessageBox;

import static org.junit.Assert.assertEquals;

public class MessageBoxTest {
	/** Shows a box from a thread of its own, presses the labelled command, returns show()'s result. */
	private static int answer(int type, String label) throws Exception {
		Displayable before = Emulator.current();
		MessageBox box = new MessageBox(type, "Question");
		// The value stays -2 if show() has not returned by the time it is read.
		int[] result = {-2};
		// show() blocks, so it runs on a thread of its own while this thread presses the command
		// through the host.
		Thread asker = new Thread(() -> result[0] = box.show());
		asker.start();
		Emulator.await("the box", () -> "Question".equals(Emulator.current().getTitle()));
		Emulator.press(label);
		// join waits at most 5 seconds and does not fail on a timeout; a show() that has not
		// returned shows up only as the -2.
		asker.join(5000);
		// The box must put back the screen that was shown before it.
		Emulator.await("the screen before", () -> Emulator.current() == before);
		return result[0];
	}

	@Test
	public void showReturnsThePressedCommandsResultAndRestoresTheScreen() throws Exception {
		Emulator.boot();
		assertEquals(MessageBox.RESULT_OK, answer(MessageBox.TYPE_OK, MessageBox.okLabel));
		assertEquals(MessageBox.RESULT_YES, answer(MessageBox.TYPE_YES_NO_CANCEL, MessageBox.yesLabel));
		assertEquals(MessageBox.RESULT_NO, answer(MessageBox.TYPE_YES_NO_CANCEL, MessageBox.noLabel));
		assertEquals(MessageBox.RESULT_CANCEL, answer(MessageBox.TYPE_YES_NO_CANCEL, MessageBox.cancelLabel));
	}

	@Test
	public void addLineKeepsOnlyTheLastLine() throws Exception {
		Emulator.boot();
		MessageBox box = new MessageBox(MessageBox.TYPE_INFO, "Info");
		box.addLine("first");
		box.addLine("second");
		// Reads the box's Form through reflection so its items can be counted.
		Form form = (Form) Emulator.get(box, "form");
		assertEquals(1, form.size());
		assertEquals("second", ((StringItem) form.get(0)).getText());
	}
}
