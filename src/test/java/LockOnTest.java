/*
 * Checks the lock-on beam fired by holding and then releasing key 0, judging by the score and
 * timing the release from one pixel of the game painted into an offscreen image.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class LockOnTest {
	@Test
	public void holdingAndReleasingZeroSendsABeamThatKillsButNotATargetAShotKilledFirst() throws Exception {
		ShooterCanvas game = Emulator.play();

		Emulator.await("a beam to kill", () -> {
			Emulator.display().keyPressed(Canvas.KEY_NUM0);
			// Each round holds key 0 for 150 ms and then waits 100 ms; rounds repeat until the
			// score moves.
			Thread.sleep(150);
			Emulator.display().keyReleased(Canvas.KEY_NUM0);
			Thread.sleep(100);
			return game.score > 0;
		});
		// No shot is fired in this loop, so these 20 points come from the beam.
		assertEquals(20, game.score);

		// Next game: the diver is locked on, the beam launched once it is halfway down, and a shot
		// kills it long before the beam turns back. The beam then scores nothing, so the score is
		// still the shot's 10 when the boss, which nothing here shoots, hits the ship.
		Emulator.press(Emulator.text("cmdBack"));
		Emulator.play();
		Emulator.display().keyPressed(Canvas.KEY_NUM0);
		Image screen = Image.createImage(game.getWidth(), game.getHeight());
		// left and top centre the 128 by 128 field on the canvas; for example, a canvas 176 wide
		// gives left = (176 - 128) / 2 = 24.
		int left = (game.getWidth() - 128) / 2;
		int top = (game.getHeight() - 128) / 2;
		// the diver's placeholder colour, at x 66 and y 50 in the field
		Emulator.await("the diver halfway down", () -> {
			// paint is called directly into the image so the pixel can be read without the host's
			// screen.
			game.paint(screen.getGraphics());
			return Emulator.pixel(screen, left + 66, top + 50) == 0xD456D8;
		});
		Emulator.display().keyReleased(Canvas.KEY_NUM0);
		Emulator.key(Canvas.KEY_STAR);
		Emulator.await("the shot to kill", () -> game.score > 0);
		Emulator.await("the boss to hit the ship", () -> Emulator.gameState() == 3, 60000);
		assertEquals(10, game.score);
	}
}
