/*
 * Static drawing helpers: pack RGB channels into a 0xRRGGBB int and draw an open polyline as
 * connected segments through Graphics.drawLine.
 */
package graphics;

import javax.microedition.lcdui.Graphics;

public class GraphicsUtil {
	
	private GraphicsUtil() {
	}
	
	public static int rgb(int red, int green, int blue) {
		red &= 0xFF;
		green &= 0xFF;
		blue &= 0xFF;
		
		// Each channel is masked to 0..255 first, so rgb(256, 0, 1) gives 0x000001.
		return (red << 16) + (green << 8) + blue;
	}
	
	public static void drawPolyline(Graphics g, int[] xPoints, int[] yPoints, int nPoints) {
		if (nPoints < 0 || xPoints.length < nPoints || yPoints.length < nPoints) {
			throw new IllegalArgumentException();
		}
		
		if (nPoints == 0) {
			return;
		} else if (nPoints == 1) {
			g.drawLine(xPoints[0], yPoints[0], xPoints[0], yPoints[0]);
			return;
		}
		
		// n points give n-1 segments, and no closing segment back to the first point is drawn.
		int count = nPoints - 1;
		
		for (int i = 0; i < count; i++) {
			g.drawLine(xPoints[i], yPoints[i], xPoints[i + 1], yPoints[i + 1]);
		}
	}
}
