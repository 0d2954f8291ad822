/*
 * MIDlet entry point that builds a GameController and hands start and destroy to it, while pausing
 * does nothing.
 */
package branora.game;

import javax.microedition.midlet.MIDlet;

public class ShameGame extends MIDlet {
	ScreenController controller;
	
	public ShameGame() {
		controller = new GameController(this);
	}
	protected final void pauseApp() {
	}
	
	protected final void destroyApp(boolean unconditional) {
		controller.resetScreens(unconditional);
		controller = null;
	}
	
	protected final void startApp() {
		controller.startGame();
	}
}
