import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class LockOnTest {
	@Test
	public void holdingAndReleasingZeroSendsABeamThatKills() throws Exception {
		Emulator.boot();
		ShooterCanvas game = Emulator.game();
		Emulator.key(Canvas.KEY_NUM5);
		Emulator.await("stage 1 in play", () -> Emulator.gameState() == 0);

		Emulator.await("a beam to kill", () -> {
			Emulator.display().keyPressed(Canvas.KEY_NUM0);
			Thread.sleep(150);
			Emulator.display().keyReleased(Canvas.KEY_NUM0);
			Thread.sleep(100);
			return game.score > 0;
		});
		assertEquals(20, game.score);
	}
}
