/*
 * Plays, presses Pause and Continue while polling ShooterCanvas's static paused flag, then presses
 * Back and waits for the title state.
 */
import org.junit.Test;

public class PauseTest {
	@Test
	public void theLeftSoftKeyPausesAndResumesAndTheRightOneReturnsToTheTitle() throws Exception {
		Emulator.play();

		Emulator.press(Emulator.text("cmdPause"));
		Emulator.await("the pause", () -> (Boolean) Emulator.get(null, "paused"));
		Emulator.press(Emulator.text("cmdContinue"));
		// Waiting for the Pause command to come back confirms the commands were restored, not only
		// the flag.
		Emulator.await("the game to resume", () -> !(Boolean) Emulator.get(null, "paused")
				&& Emulator.command(Emulator.text("cmdPause")) != null);

		Emulator.press(Emulator.text("cmdBack"));
		Emulator.await("the title", () -> Emulator.gameState() == 1);
	}
}
