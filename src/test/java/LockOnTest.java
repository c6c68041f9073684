import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class LockOnTest {
	@Test
	public void holdingAndReleasingZeroSendsABeamThatKills() throws Exception {
		ShooterCanvas game = Emulator.play();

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
