import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class PlayTest {
	@Test
	public void aKeyOnTheTitleStartsStageOneWhereShotsScore() throws Exception {
		Emulator.boot();
		ShooterCanvas game = Emulator.game();

		Emulator.key(Canvas.KEY_NUM5);
		Emulator.await("stage 1 in play", () -> Emulator.gameState() == 0);
		assertEquals(0, Emulator.stageIndex());

		Emulator.await("a shot to score", () -> {
			Emulator.key(Canvas.KEY_STAR);
			return game.score > 0;
		});
		assertEquals(10, game.score);
	}
}
