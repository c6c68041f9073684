/*
 * Starts stage 1 from the title, checks that the stage index is 0, and fires with * until the
 * first score, which must be exactly 10.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class PlayTest {
	@Test
	public void aKeyOnTheTitleStartsStageOneWhereShotsScore() throws Exception {
		ShooterCanvas game = Emulator.play();
		assertEquals(0, Emulator.stageIndex());

		Emulator.await("a shot to score", () -> {
			Emulator.key(Canvas.KEY_STAR);
			return game.score > 0;
		});
		assertEquals(10, game.score);
	}
}
