/* Stand-in for the Nokia phone's com.nokia.mid.ui.DirectUtils. */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public final class DirectUtils {
	private DirectUtils() {
	}

	/* Wrap a MIDP Graphics in the extended drawing interface */
	public static DirectGraphics getDirectGraphics(Graphics g) {
		return new DirectGraphics(g);
	}
}
