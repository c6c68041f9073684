import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class PauseTest {
	@Test
	public void theLeftSoftKeyPausesAndResumesAndTheRightOneReturnsToTheTitle() throws Exception {
		Emulator.boot();
		Emulator.key(Canvas.KEY_NUM5);
		Emulator.await("stage 1 in play", () -> Emulator.gameState() == 0);

		Emulator.press(Emulator.text("cmdPause"));
		Emulator.await("the pause", () -> (Boolean) Emulator.get(null, "paused"));
		Emulator.press(Emulator.text("cmdContinue"));
		Emulator.await("the game to resume", () -> !(Boolean) Emulator.get(null, "paused")
				&& Emulator.command(Emulator.text("cmdPause")) != null);

		Emulator.press(Emulator.text("cmdBack"));
		Emulator.await("the title", () -> Emulator.gameState() == 1);
	}
}
