/*
 * Draws on an 8 by 8 white image and samples pixels to check drawPolyline: three points draw the
 * top and right edges, and a single point draws a dot.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import graphics.GraphicsUtil;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

public class GraphicsUtilTest {
	@Test
	public void drawPolylineDrawsOpenLinesSegmentBySegmentAndOnePointAsADot() throws Exception {
		Emulator.boot();
		Image image = Image.createImage(8, 8);
		Graphics g = image.getGraphics();
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, 8, 8);
		g.setColor(0);

		GraphicsUtil.drawPolyline(g, new int[] {0, 7, 7}, new int[] {0, 0, 7}, 3);
		GraphicsUtil.drawPolyline(g, new int[] {2}, new int[] {5}, 1);

		assertEquals(0, Emulator.pixel(image, 4, 0));
		assertEquals(0, Emulator.pixel(image, 7, 4));
		assertEquals(0, Emulator.pixel(image, 2, 5));
		// (4,4) lies on the diagonal that would close (7,7) back to (0,0), so it stays white only
		// if the line is left open.
		assertEquals("not closed", 0xFFFFFF, Emulator.pixel(image, 4, 4));
	}

	@Test
	public void drawPolylineRejectsArraysShorterThanThePointCount() throws Exception {
		Emulator.boot();
		try {
			// xs holds 2 values while the count asks for 3.
			GraphicsUtil.drawPolyline(Image.createImage(8, 8).getGraphics(), new int[2], new int[3], 3);
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}
}
