/* Stand-in for the Nokia phone's com.nokia.mid.ui.FullCanvas: a Canvas
   that takes the whole display, through MIDP 2.0's full screen mode. */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Nokia's FullCanvas throws on addCommand; this stub does not.
 */
public abstract class FullCanvas extends Canvas {
	protected FullCanvas() {
		setFullScreenMode(true);
	}
}
