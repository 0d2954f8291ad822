/* Stand-in for the Nokia phone's com.nokia.mid.ui.DirectGraphics: only the
   members the game calls, drawn with MIDP 2.0's Graphics. */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DirectGraphics {
	private Graphics graphics;

	DirectGraphics(Graphics g) {
		graphics = g;
	}

	/* Draw an image; the game passes 0, no manipulation, and none other
	   is done here */
	public void drawImage(Image img, int x, int y, int anchor,
			int manipulation) {
		graphics.drawImage(img, x, y, anchor);
	}

	/* Fill a polygon with an ARGB colour, its alpha blended over what is
	   already drawn */
	public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints,
			int yOffset, int nPoints, int argbColor) {
		int minX = Integer.MAX_VALUE;
		int minY = Integer.MAX_VALUE;
		int maxX = Integer.MIN_VALUE;
		int maxY = Integer.MIN_VALUE;

		for (int i = 0; i < nPoints; i++) {
			minX = Math.min(minX, xPoints[i] + xOffset);
			maxX = Math.max(maxX, xPoints[i] + xOffset);
			minY = Math.min(minY, yPoints[i] + yOffset);
			maxY = Math.max(maxY, yPoints[i] + yOffset);
		}

		int w = maxX - minX;
		int h = maxY - minY;

		if (w <= 0 || h <= 0) {
			return;
		}

		/* Even-odd rule, tested at each pixel's centre */
		int[] rgb = new int[w * h];

		for (int py = 0; py < h; py++) {
			for (int px = 0; px < w; px++) {
				int cx = 2 * (minX + px) + 1;
				int cy = 2 * (minY + py) + 1;
				boolean inside = false;

				for (int i = 0, j = nPoints - 1; i < nPoints; j = i++) {
					int xi = 2 * (xPoints[i] + xOffset);
					int yi = 2 * (yPoints[i] + yOffset);
					int xj = 2 * (xPoints[j] + xOffset);
					int yj = 2 * (yPoints[j] + yOffset);

					if ((yi > cy) != (yj > cy) &&
							cx < xi + (xj - xi) * (cy - yi) / (yj - yi)) {
						inside = !inside;
					}
				}

				if (inside) {
					rgb[py * w + px] = argbColor;
				}
			}
		}

		graphics.drawImage(Image.createRGBImage(rgb, w, h, true), minX, minY,
				Graphics.TOP | Graphics.LEFT);
	}
}
