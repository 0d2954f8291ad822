/*
 * Shows the main menu as a column of text items that slide in from the right when the menu is
 * entered and slide out one after another once an item is selected. update first plays any running
 * animation. Otherwise it applies the up, down and select flags set by handleKey, and once the
 * exit animation ends it maps the chosen item to a ScreenController state. expand and collapse
 * swap between the five-item list and the six-item list that adds Continue.
 */
package branora.game;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class MenuScreen extends Screen {
	private Image background;
	private int selected = 0;
	boolean upPressed;
	boolean downPressed;
	boolean selectPressed;
	private int chosen = -1;
	private int[]   xPositions = { 88, 88, 88, 88, 88, 88 };
	private int[]   yPositions = { 25, 50, 75, 100, 125, 150 };
	
	/**
	 * An entering item starts 186 pixels right of its place, moving left at 52/40 pixels per
	 * millisecond against an acceleration of 1/512.
	 */
	private final int 	  entrySpeed = FixedMath.div(FixedMath.fromInt(52),
					FixedMath.fromInt(40));
	private final int 	  slideAcceleration = FixedMath.div(FixedMath.fromInt(1),
					FixedMath.fromInt(512));
	private final int     offscreenOffset = FixedMath.fromInt(186); /*width*/
	
	private boolean entering = true;
	private int[]   offsetsX = {0, 0, 0, 0, 0, 0};
	private int[]   velocities = {0, 0, 0, 0, 0, 0};
	private int[]   accelerations = {0, 0, 0, 0, 0, 0};
	private int[]   settled = {0, 0, 0, 0, 0, 0};
	private String[] mainItems = {
			"Start", "Options", "Help", "About", "Quit"
	};
	private String[] fullItems = {
			"Start", "Continue", "Options", "Help", "About", "Quit"
	};
	private int menuState = 0; /* Game is not running */
	private String[] items = mainItems;	
	private boolean animating = false;
	
	public MenuScreen(GameCanvas canvas, String title) {
		super(canvas);
		selectPressed = false;
		downPressed = false;
		upPressed = false;
		background = GameController.logo;
		reset(true);	
	}
	
	public final void restart() {
		reset(true);
	}
		
	private void drawShadowedText(Graphics g, String text, int x, int y,
			int anchor, int color) {
		g.setColor(0);
		g.drawString(text, x + 1, y + 1, anchor);
		g.setColor(color);
		g.drawString(text, x, y, anchor);
	}
	
	public final void expand() {
		if (menuState == 0) {
			items = fullItems;
			menuState = 1;
		}
	}
	
	public final void collapse() {
		if (menuState == 1) {
			items = mainItems;
			menuState = 0;
		}
	}
	
	public final void update(long deltaTime) {
		if (animating) {
			animate((int) deltaTime);
			return;
		}
		
		if (chosen < 0) {
			// Up from the first item wraps to the last, and down from the last wraps to the first.
			if (upPressed)
				selected = (selected > 0 ? selected-1 : items.length-1);
			if (downPressed)
				selected = (selected < items.length-1 ? selected+1 : 0);
			if (selectPressed) {
				chosen = selected;
				// Selecting starts the exit animation; the chosen state is applied only after it
				// finishes, because of the animating check below.
				reset(false);
			}
		}	
		
		selectPressed = false;
		downPressed = false;
		upPressed = false;
		
		if (animating) { return ; }
		
		ScreenController controller = ScreenController.instance;
		
		// The main list lacks Continue, so its indices past Start shift up one to reuse the full
		// list's cases; main Options at index 1 becomes 2 and opens state 6.
		if (menuState == 0 && chosen > 0) {
			chosen ++;
		}
		
		switch (chosen) {
		case -1 : break ;
		case 0 : 
			selected = 0;
			chosen = -1;
			controller.changeState(3); /* Start the level */
			break ;
		case 1 : 
			selected = 0;
			chosen = -1;
			controller.changeState(4); /* Resume the level */
			break ;
		case 2 : 
			selected = 0;
			chosen = -1;
			controller.changeState(6); /* Options */
			break ;
		case 3 : 
			selected = 0;
			chosen = -1;
			controller.changeState(5); /* Help */
			break ;
		case 4 : 
			selected = 0;
			chosen = -1;
			controller.changeState(8); /* About */
			break ;
		case 5 : 
			selected = 0;
			chosen = -1;
			controller.changeState(9); /* Quit */
			break ;
		}
	}

	protected final void paint(Graphics menuGraphics) {
        int i;

        menuGraphics.drawImage(background, 0, 0,
                               Graphics.TOP|Graphics.LEFT);

        menuGraphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL,
                    Font.STYLE_BOLD,Font.SIZE_SMALL));
                    
		for (i=0; i < items.length; i++) {
			drawShadowedText(menuGraphics, items[i],
							xPositions[i] + FixedMath.toInt(offsetsX[i]),
							yPositions[i] + 15,
							Graphics.HCENTER | Graphics.TOP, 
							i != selected ? 0xFDC501:0xFF0000);
		}
	}
	
	private void reset(boolean enter) {
		entering = enter;
		for (int i = 0; i < settled.length; ++i) {
			if (entering) {
				// Entering items start off screen to the right, moving left; leaving items start
				// in place at rest and are pushed right by the same acceleration.
				velocities[i] = -entrySpeed;
				accelerations[i] = slideAcceleration;
				offsetsX[i] = offscreenOffset;
			} else {
				velocities[i] = 0;
				accelerations[i] = slideAcceleration;
				offsetsX[i] = 0;
			}
			
			settled[i] = 0;
		}
			
		 animating = true;
	}
	
	private void animate(int elapsedTime) {
		int dt = FixedMath.fromInt(elapsedTime);

		/* Advance the button animation */
		for (int i = 0 ; i < velocities.length ; ++i) {
			if (settled[i] == 1) {
				continue ;
			}

			if (entering) {
				velocities[i] += FixedMath.mul(accelerations[i], dt);
				offsetsX[i] += FixedMath.mul(velocities[i], dt) >> 1;
							
				// An item settles only when it is moving right with a positive offset, after the
				// acceleration has reversed it, and it is then snapped to its resting place.
				if (velocities[i] > 0 && offsetsX[i] > 0)
				{
					offsetsX[i] = 0;
					settled[i] = 1;
				
				/* Flag animation as finished */
					if (i == items.length - 1)
					{
						// Every item starts with the same entry motion, so the animation ends when
						// the last item of the current list settles.
						animating = false;
					}
				}
			} else {
				// Each leaving item waits until the one above has moved more than 5 pixels, which
				// gives a staggered exit.
				if (i == 0 || FixedMath.toInt(offsetsX[i-1]) > 5) {
					velocities[i] += FixedMath.mul(accelerations[i], dt);
					offsetsX[i] += FixedMath.mul(velocities[i], dt) >> 1;
				}
				
            /* If the button has exceeded the width of the
             * screen then set it as physically removed from
             * the screen.
             */
				if (FixedMath.toInt(offsetsX[i]) > width) {
					settled[i] = 1;
				
               /* Flag animation as finished */
					if (i == items.length - 1) {
						animating = false;
					}
				}
			}
		}
	}
	
	protected final void handleKey(int keyCode) {
		if (keyCode == -1) { /* Up */
			synchronized(this) {
				upPressed = true;
			}
		} else if (keyCode == -2) { /* Down */
			synchronized(this) {
				downPressed = true;
			}
		} else if (keyCode == -5) { /* Select */
			synchronized(this) {
				selectPressed = true;
			}
		} 
	}
}
