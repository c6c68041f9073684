/*
 * Opens the menu, presses Exit, then waits until the host's current MIDlet is no longer this one.
 */
import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
	@Test
	public void theMenusExitCommandEndsTheMidlet() throws Exception {
		Main main = Emulator.openMenu();

		Emulator.press(Emulator.text("cmdExit"));
		Emulator.await("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != main);
	}
}
