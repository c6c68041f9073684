/*
 * Pausing and then restarting the MIDlet through the host must leave the same menu List in place,
 * so startApp after pauseApp does not build the screens again.
 */
import javax.microedition.lcdui.List;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertSame;

public class BaseMidletTest {
	@Test
	public void aStartAfterAPauseResumesWithoutInitializingAgain() throws Exception {
		Main main = Emulator.boot();
		List menu = main.menuList;

		MIDletAccess host = MIDletBridge.getMIDletAccess(main);
		host.pauseApp();
		host.startApp();
		assertSame(menu, main.menuList);
	}
}
