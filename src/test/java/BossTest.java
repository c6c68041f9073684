/*
 * Plays stage 1 by firing on every poll until the stage index turns 1, recording whether the score
 * ever jumped by exactly 100 between two polls, then waits for stage 2 to be in play.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class BossTest {
	@Test
	public void theBossComesAtTheMapsEndAndBeatingItClearsTheStage() throws Exception {
		ShooterCanvas game = Emulator.play();

		// Only the boss is worth 100 in one frame on stage 1.
		int[] last = {0};
		boolean[] bossBonus = {false};
		Emulator.await("stage 1 to be cleared", () -> {
			Emulator.key(Canvas.KEY_STAR);
			// Compares with the score at the previous poll, so the jump is seen only if no other
			// points land in the same 20 ms gap.
			bossBonus[0] |= game.score - last[0] == 100;
			last[0] = game.score;
			return Emulator.stageIndex() == 1;
		}, 60000);
		assertTrue(bossBonus[0]);

		Emulator.await("stage 2 in play", () -> Emulator.gameState() == 0);
	}
}
