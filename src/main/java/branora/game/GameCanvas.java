/*
 * Drives the game loop on its own thread. run measures the milliseconds since the previous pass,
 * forwards them to the current Screen's update and asks for a repaint when the canvas is shown,
 * while paint and key callbacks go to the same Screen. busy starts true, so nothing updates until
 * the first setScreen. Synchronizing on the canvas keeps a screen swap from landing in the middle
 * of an update, paint or key event.
 */
package branora.game;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends FullCanvas implements Runnable {
	Screen screen;
	boolean hasScreen;
	protected boolean busy = false;
	protected boolean stopped = false;

	public GameCanvas() {
		busy = true;
		hasScreen = false;
	}
	
	public final void setScreen(Screen scr) {
		busy = true;
		synchronized (this) {
			screen = scr;
			
			if (scr != null) {
				hasScreen = true;
			} else {
				hasScreen = false;
			}
		}
		busy = false;
	}
	
	protected final synchronized void update(long deltaTime) {
		if (hasScreen) {
			screen.update(deltaTime);
		}
	}
	
	protected final synchronized void paint(Graphics canvasGraphics) {
		if (hasScreen) {
			screen.paint(canvasGraphics);
		}
	}
	
	protected final synchronized void keyPressed(int keyCode) {
		if (hasScreen) {
			screen.handleKey(keyCode);
		}
	}
	
	protected final synchronized void keyRepeated(int keyCode) {
		if (hasScreen) {
			screen.keyRepeated(keyCode);
		}
	}
	
	public final void run() {
		long t1;
		long dt = 0;
		
		t1 = System.currentTimeMillis();
		
		while (!stopped) {
			long t2 = System.currentTimeMillis();
			
			dt = t2 - t1;
			t1 = t2;

			try {
				if (!busy) {
					update(dt);

					if (!stopped) {
						if (isShown()) {
							repaint();
						}
					}
				}
				
				synchronized (this) {
					// Waiting inside the canvas lock releases it for about a millisecond, so paint
					// and key callbacks can run between frames.
					wait(1);
				}
			} catch (InterruptedException e) {
				System.out.println(getClass().getName());
			}
		}
	}
}
