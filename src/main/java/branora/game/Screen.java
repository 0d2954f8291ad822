/*
 * Base class for game screens: subclasses override the empty update, paint and key hooks, while
 * the constructor caches the owning canvas's size and center.
 */
package branora.game;

import javax.microedition.lcdui.Graphics;

public class Screen {
	protected GameCanvas canvas;
	protected int width;
	protected int height;
	protected int centerX;
	protected int centerY;

	protected void update(long deltaTime) {
		return;
	}
	protected void paint(Graphics g) {
		return;
	}
	
	protected void handleKey(int keyCode) {
		return;
	}
	
	protected void keyRepeated(int keyCode) {
		return;
	}
	
	protected void hide() {
		return;
	}
	
	public final void requestRepaint() {
		canvas.repaint();
	}

	/**
	 * Size is read once here, so later canvas size changes are not seen.
	 */
	Screen(GameCanvas owner) {
		canvas = owner;
		width = canvas.getWidth();
		centerX = (width >> 1);
		height = canvas.getHeight();
		centerY = (height >> 1);
	}
}
