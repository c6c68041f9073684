import org.junit.Test;

import static org.junit.Assert.assertSame;

public class StartTest {
	@Test
	public void bootsToTheTitleWhoseLeftSoftKeyOpensTheMenu() throws Exception {
		Main main = Emulator.boot();

		Emulator.press(Emulator.text("cmdMenu"));
		Emulator.await("the menu", () -> Emulator.current() == main.menuList);
		assertSame(main.menuList, Emulator.current());
	}
}
