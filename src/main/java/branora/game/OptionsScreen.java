/*
 * Lets the player change the start level, block size and sound on three rows, starting from
 * GameController's static fields and the sound flag. Up and down move between rows, and left and
 * right cycle the selected row's value with wraparound. The soft keys or select write the values
 * back and return to the menu state. paint draws each row centred, with the selected row
 * highlighted and arrow markers on either side.
 */
package branora.game;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class OptionsScreen extends Screen {
	private final String[] levelNames = {
			"Level 1", "Level 2", "Level 3", "Level 4", "Level 5"
	};
	private final String[] blockNames = { "Big Blocks", "Small Blocks" };
	private final String[] soundNames = { "Sound ON", "Sound OFF" };
	private int blockIndex = 0;
	private int levelIndex = 0;
	private int maxLevel = 0;
	private int soundIndex = 0;
	private int selectedRow = 0;
	private Image background;

	public OptionsScreen(GameCanvas canvas) {
		super(canvas);
		this.background = GameController.logo;
		blockIndex = GameController.blockSize;
		levelIndex = GameController.level;
		soundIndex = SoundEffects.soundEnabled ? 0 : 1;
		// Only levels up to the highest unlocked one can be chosen, because left and right cycle
		// levelIndex within 0 to maxLevel.
		maxLevel = GameController.unlockedLevel;
	}
	
private void drawShadowedText(Graphics g, String text, int x, int y,
			int anchor, int color) {
		g.setColor(0);
		g.drawString(text, x + 1, y + 1, anchor);
		g.setColor(color);
		g.drawString(text, x, y, anchor);
	}
	
	protected final void paint(Graphics optionsGraphics) {
		// Draw the logo
		optionsGraphics.drawImage(background, 0, 0,
                               Graphics.TOP|Graphics.LEFT);
		optionsGraphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_BOLD,Font.SIZE_LARGE));
		drawShadowedText(optionsGraphics, "Options", centerX, 5, Graphics.HCENTER | 
				Graphics.TOP, 0xFDC501);
    
		// Draw options text
		optionsGraphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_BOLD,Font.SIZE_SMALL));
		drawShadowedText(optionsGraphics,levelNames[levelIndex],centerX,
				   55, Graphics.HCENTER | Graphics.TOP,
            			   selectedRow==0 ? 0xff0000 : 0xFDC501);
		drawShadowedText(optionsGraphics,blockNames[blockIndex],centerX,
                                90, Graphics.HCENTER | Graphics.TOP,
                                   selectedRow==1 ? 0xff0000 : 0xFDC501);
		drawShadowedText(optionsGraphics,soundNames[soundIndex],centerX,
                                125, Graphics.HCENTER | Graphics.TOP,
                                   selectedRow==2 ? 0xff0000 : 0xFDC501);

		// Draw selection markers
		int textWidth = optionsGraphics.getFont().stringWidth(selectedRow==0 ?
                         levelNames[levelIndex] :
			 blockNames[blockIndex]);
		// Rows sit at y 55, 90 and 125, so each step of selectedRow moves the markers 35 pixels.
		int markerY = 55 + selectedRow*35;
		int left = centerX - textWidth/2 - 5;
		int right = centerX + textWidth/2 + 5;
		
		int i;
		
		// Makes two passes: the first draws the markers one pixel down and right in black as a
		// shadow, then the step expression moves back one pixel and switches to the highlight
		// colour for the second pass at the true position.
		for (left++,right++, markerY++,
         optionsGraphics.setColor(0), i=0;i < 2; i++,
			 left--, right--, markerY--, optionsGraphics.setColor(0xff0000)) {
			
			// <| Draw |> for the current selection
			optionsGraphics.drawLine( left, markerY,      left, markerY + 10);
			// Each marker is a vertical stroke 10 pixels tall joined to a point 5 pixels outward
			// at its middle, giving a left-pointing arrow here and a right-pointing one after it.
			optionsGraphics.drawLine( left - 5, markerY + 5, left, markerY + 10);
			optionsGraphics.drawLine( left - 5, markerY + 5, left, markerY);
			optionsGraphics.drawLine(right, markerY,         right, markerY + 10);
			optionsGraphics.drawLine(right + 5, markerY + 5, right, markerY + 10);
			optionsGraphics.drawLine(right + 5, markerY + 5, right, markerY);
		}
	}
	
	protected final void handleKey(int keyCode) {
		// Starts true, so any key other than the confirm keys, including unhandled ones, requests
		// a repaint.
		boolean refresh = true;

		/* Soft keys and select confirm the options */
		if(keyCode == -6 || keyCode == -7 ||
			 keyCode == -5) {
			// Confirming needs no repaint because the menu screen replaces this one.
			refresh = false;
			synchronized(this) {
				GameController.blockSize = (byte)blockIndex;
				GameController.level = (byte)levelIndex;
				SoundEffects.soundEnabled = (soundIndex == 0);
				ScreenController.instance.changeState(2); /* Menu */
			}
		} else if(keyCode == -3) { /* Left */
			refresh = true;
			synchronized(this) {
				if (selectedRow == 0) {
					levelIndex--;
					
					if (levelIndex < 0)
						levelIndex = maxLevel;
				} else if (selectedRow == 1) {
					blockIndex--;
					
					if(blockIndex < 0)
						blockIndex = blockNames.length-1;
				} else {
					soundIndex--;
					
					if(soundIndex < 0)
						soundIndex = soundNames.length-1;
				}
			}
		} else if(keyCode == -4) { /* Right */
			refresh = true;
			synchronized(this) {
				if (selectedRow == 0) {
					levelIndex++;
					
					if(levelIndex > maxLevel)
						levelIndex = 0;
				} else if (selectedRow == 1) {
					blockIndex++;
					
					if(blockIndex > blockNames.length-1)
						blockIndex = 0;
				} else {
					soundIndex++;
					
					if(soundIndex > soundNames.length-1)
						soundIndex = 0;
				}
			}
		} else if (keyCode == -1) { /* Up */
			refresh = true;
			synchronized(this) {
				selectedRow--;
				
				if (selectedRow < 0)
					selectedRow = 2;
			}
		} else if (keyCode == -2) { /* Down */
			refresh = true;
			synchronized(this) {
				selectedRow++;

				if(selectedRow > 2)
					selectedRow = 0;
			}
		}	

		if (refresh == true) {
			requestRepaint();
		}
	}
}
