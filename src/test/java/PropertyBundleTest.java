/*
 * Writes a bundle file in the binary form that PropertyBundle.load reads, then loads it through
 * the MIDlet and checks which ${...} references are replaced by the MIDlet's properties.
 */
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import app.bundle.PropertyBundle;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class PropertyBundleTest {
	@Test
	public void expandsTheMidletsPropertiesAndKeepsUnknownAndUnclosedReferences() throws Exception {
		Main main = Emulator.boot();
		String platform = main.getAppProperty("microedition.platform");
		assertNotNull(platform);

		// The file is written into the classpath root, so it can be loaded as the resource
		// /bundle-test.bin.
		File file = new File(new File(PropertyBundleTest.class.getResource("/").toURI()), "bundle-test.bin");
		DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
		// Written as an int 1, the key lines, an int 3 and three strings, each in
		// DataOutputStream's length-prefixed UTF form.
		out.writeInt(1);
		out.writeUTF("lines");
		out.writeInt(3);
		out.writeUTF("a${microedition.platform}b");
		out.writeUTF("${no.such.property}!");
		out.writeUTF("x${unclosed");
		out.close();

		PropertyBundle bundle = new PropertyBundle();
		assertTrue(bundle.load(main, "/bundle-test.bin"));
		// Only the known property is expanded; an unknown reference and one missing its closing
		// brace stay as written.
		assertArrayEquals(new String[] {"a" + platform + "b", "${no.such.property}!", "x${unclosed"},
				bundle.getStrings("lines"));
	}

	@Test
	public void aMissingResourceLoadsNothing() throws Exception {
		assertFalse(new PropertyBundle().load(Emulator.boot(), "/no-such-bundle.bin"));
	}
}
