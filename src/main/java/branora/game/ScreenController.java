package branora.game;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * States used: 1 title, 2 menu, 3 start level, 4 resume, 5 help, 6 options, 7 and 11 empty, 8
 * about, 9 exit, 10 game over, 12 cancel to the menu.
 */
public abstract class ScreenController {
	private MIDlet midlet = null;
	public static ScreenController instance = null;

	private MenuScreen menuScreen = null;
	private Screen titleScreen = null;
	private Screen aboutScreen = null;
	private Screen helpScreen = null;
	private Screen optionsScreen = null;
	private Screen gameScreen = null;
	private Screen levelScreen = null;
	private Display display = null;
	private int state = 0;
	public static GameCanvas canvas;
	private Thread thread;
	
	public ScreenController(MIDlet owner) {
		// The most recently constructed controller becomes instance, which screens use to change
		// state.
		instance = this;
		
		this.midlet = owner;
	}
	
	public final void exitApp() {
		midlet.notifyDestroyed();
	}
	
	public final void startGame() {
		// Setup runs once per display. resetScreens clears display, so the next startGame builds a
		// new canvas and thread.
		if (display == null) {

			display = Display.getDisplay(midlet);
			loadOptions();
			canvas = new GameCanvas();
			showDisplayable(canvas);
			
			/* Start a separate thread to drive the animation */
			thread = new Thread(canvas);
			thread.start();
		}
		
		// The title is shown only when no state has been entered yet.
		if (state == 0) {
			changeState(1); /* Title */
		}
	}

	/* Reset all screens as MIDlet is being destroyed */
	public final void resetScreens(boolean unconditional) {
		menuScreen = null;
		levelScreen = null;
		gameScreen = null;
		optionsScreen = null;
		helpScreen = null;
		aboutScreen = null;
		titleScreen = null;
		display = null;
		
		Display.getDisplay(midlet).setCurrent(null);		
	}
	
	/* Change the current screen */
	public final void showDisplayable(Displayable disp) {
		// display is set only in startGame, so this must not run before it.
		display.setCurrent(disp);
	}
	
	/* Client interface methods */
	public abstract MenuScreen createMenuScreen();
		
	/* Create the title screen */
	public abstract Screen createTitleScreen();
	
	/* Create the game over screen */
	public abstract Screen createGameOverScreen();
	
	
	/* Create the help screen */
	public abstract Screen createHelpScreen();
	
	/* Create the about screen */
	public abstract Screen createAboutScreen();
	
	/* Create the options screen */
	public abstract Screen createOptionsScreen();
	
	/* Create an empty Screen object */
	public abstract Screen createEmptyScreen();
	
	/* Create a new level */
	public abstract Screen createLevelScreen();
	
	/* Persist the options to the RecordStore */
	public abstract void saveOptions();
	
	/* Load the options from the persistent RecordStore */
	public abstract void loadOptions();
	
	public final void changeState(int newState) {
		state = newState;
		switch(newState) {
		case 1 : /* Title */
			titleScreen = createTitleScreen();
			canvas.setScreen(titleScreen);
			break ;
		// Collapses first, then shares the menu code below, so Continue is hidden.
		case 12 : /* Cancel back to the menu */
			if (menuScreen != null) {
				menuScreen.collapse();
			}
			/* fall through */
		case 2 : /* Menu */
			// The menu object is reused so that menuState survives trips to other screens.
			if (menuScreen == null) {
				menuScreen = createMenuScreen();
				canvas.setScreen(menuScreen);
			}	else {
				menuScreen.restart();
				canvas.setScreen(menuScreen);
			}

			// levelScreen is kept so that Continue can resume it.
			gameScreen = null;
			optionsScreen = null;
			helpScreen = null;
			aboutScreen = null;
			titleScreen = null;
			break ;
		case 4 : /* Resume the level */
			if (levelScreen != null) {
				canvas.setScreen(levelScreen);
			}
			break ;
		case 3 : /* Start the level */
			// menuScreen must already exist. State 3 is reached from the menu.
			menuScreen.expand();
			if (levelScreen == null) {
				levelScreen = createLevelScreen();

				canvas.setScreen(levelScreen);
			} else {
				levelScreen.hide();
				canvas.setScreen(levelScreen);
			}
			
			break ;
			case 10 : /* Game over */
				// Game over removes Continue from the menu.
				menuScreen.collapse();
				titleScreen = createGameOverScreen();
				canvas.setScreen(titleScreen);
				break;
		case 5 : /* Help */
			helpScreen = createHelpScreen();
			canvas.setScreen(helpScreen);
			break ;
		case 6 : /* Options */
			optionsScreen = createOptionsScreen();
			
			canvas.setScreen(optionsScreen);
			break ;
		case 7 :
		case 11 :
			gameScreen = createEmptyScreen();
			canvas.setScreen(gameScreen);
			break ;
		case 8 : /* About */
			aboutScreen = createAboutScreen();
			canvas.setScreen(aboutScreen);
			break ;
		case 9 : /* Exit */
			// Save the current game state
			saveOptions();
			// Clearing the screen stops further update, paint and key calls from reaching the old
			// screen.
			canvas.setScreen(null);	
			thread = null;
			exitApp();
		break ;
	}
	}
}
