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
		int[] corner = new int[1];
		screen.getRGB(corner, 0, 1, (game.getWidth() - 128) / 2 - 1, (game.getHeight() - 128) / 2 - 1, 1, 1);
		assertEquals(0xFFFFFF, corner[0] & 0xFFFFFF);

		Emulator.openMenu();
	}
}
