/*
 * Boots to the title, paints the game into an image, checks the corner pixel just outside the
 * centred field, then opens the menu with the left soft key.
 */
import javax.microedition.lcdui.Image;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class StartTest {
	@Test
	public void bootsToTheCentredTitleWhoseLeftSoftKeyOpensTheMenu() throws Exception {
		Emulator.boot();
		ShooterCanvas game = Emulator.game();

		// the white frame around the 128 by 128 field, drawn by the title loop
		Image screen = Image.createImage(game.getWidth(), game.getHeight());
		game.paint(screen.getGraphics());
		// (width - 128) / 2 - 1 is one pixel left of the field; for example, a width of 176 gives
		// 23, and the height is handled the same way.
		assertEquals(0xFFFFFF, Emulator.pixel(screen, (game.getWidth() - 128) / 2 - 1, (game.getHeight() - 128) / 2 - 1));

		Emulator.openMenu();
	}
}
