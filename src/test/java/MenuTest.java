/*
 * Selects each of the first four menu items in turn through the List's SELECT_COMMAND, waits for
 * the screen with the matching title and backs out, then backs out of the menu to the game.
 */
import javax.microedition.lcdui.List;

import org.junit.Test;

public class MenuTest {
	@Test
	public void eachItemOpensItsScreenWhoseBackReturnsToTheMenuWhoseBackReturnsToTheGame() throws Exception {
		Main main = Emulator.openMenu();

		String[] screens = {"frmHighscores", "frmOptions", "frmInstructions", "frmAbout"};
		for (int i = 0; i < screens.length; i++) {
			// Item i must open the screen whose title key is screens[i].
			main.menuList.setSelectedIndex(i, true);
			Emulator.display().commandAction(List.SELECT_COMMAND, main.menuList);
			String title = Emulator.text(screens[i]);
			Emulator.await(title, () -> title.equals(Emulator.current().getTitle()));
			Emulator.press(Emulator.text("cmdBack"));
			Emulator.await("the menu", () -> Emulator.current() == main.menuList);
		}

		Emulator.press(Emulator.text("cmdBack"));
		Emulator.await("the game", () -> Emulator.current() == Emulator.game());
	}
}
