/*
 * Loses every ship by never moving or firing, counting the losses through gameState. It then
 * checks that 1 at the continue prompt restarts the stage with the score reset and that 9 returns
 * to the title.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class LivesTest {
	/** Plays without a key until the continue prompt; returns the ships lost on the way. */
	private static int shipsLostUntilThePrompt() throws Exception {
		int lost = 0;
		while (true) {
			// Any state of 3 or more counts as a hit; state 5 is the prompt and ends the count, so
			// after three losses this returns 3.
			Emulator.await("the ship to be hit", () -> Emulator.gameState() >= 3, 60000);
			if (Emulator.gameState() == 5) {
				return lost;
			}
			lost++;
			// a key once the wreck is shown skips the rest of the wait
			Emulator.await("the next ship or the prompt", () -> {
				Emulator.key(Canvas.KEY_NUM5);
				return Emulator.gameState() == 0 || Emulator.gameState() == 5;
			});
		}
	}

	@Test
	public void theStageRestartsUntilTheLastShipThenOneContinuesAndNineEnds() throws Exception {
		ShooterCanvas game = Emulator.play();

		assertEquals(3, shipsLostUntilThePrompt());
		// A nonzero score makes the reset to 0 after continuing visible.
		game.score = 50;
		Emulator.key(Canvas.KEY_NUM1);
		Emulator.await("the stage again", () -> Emulator.gameState() == 0);
		assertEquals(0, game.score);

		assertEquals(3, shipsLostUntilThePrompt());
		Emulator.key(Canvas.KEY_NUM9);
		Emulator.await("the title", () -> Emulator.gameState() == 1);
	}
}
