package branora.game;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class TransitionScreen extends Screen {
	private long timeLeft = 2000; // remaining time of the current fade step
	private long fadeSteps = 0; // total fade steps

	private Image mainImage;
	private Image introImage;
	private Image current; // currently fading image

	// clipping info
	private int clipX;
	private int clipY;
	private int clipW;
	private int clipH;

	SoundEffects sounds;

	public TransitionScreen(GameCanvas parent, String imageFile, String introImageFile,
			boolean captureScreen) {
		super(parent);

		// prepare current screen fade
		try {
			if (imageFile != null) {
				mainImage = Image.createImage(imageFile);
				current = mainImage;
				// With both files given, the intro image fades first and fadeSteps is 2; with only
				// the main image there is one step.
				fadeSteps = 1;
			}

			if (introImageFile != null) {
				introImage = Image.createImage(introImageFile);
				current = introImage;
				fadeSteps = 2;
			}

		} catch (final IOException e) {
			System.out.println(getClass().getName());
		}

		// initialize sound effects
		sounds = SoundEffects.instance;
		sounds.unmute();
		sounds.playMove();

	}

	/**
	 * Updates the growing clip area depending on the elapsed time.
	 */
	protected final void update(long elapsed) {
		// update local time variable
		timeLeft -= elapsed;

		// check if the next fade step must be started
		if (timeLeft <= 0) {
			timeLeft = 2000;
			fadeSteps--;

			// The last step leaves the clip at full screen, and handleKey accepts keys only from
			// here on.
			if (fadeSteps <= 0) {
				return;
			}

			// Every step after the first shows the main image.
			current = mainImage;
		}

		final long cardWaitTime = 1000;

		// time spent in the current fade step
		final long waitLeft = 2000 - timeLeft;

		// after the first second the whole screen is shown
		if (waitLeft >= cardWaitTime) {
			clipY = 0;
			clipX = 0;
			clipW = width;
			clipH = height;
			return;
		}

		// The clip grows from the centre during the first second. At width 176 and waitLeft 500
		// this gives 176 - 500 * 176 / 1000 = 88 and clipX 44.
		clipW = (int) (width - (cardWaitTime - waitLeft) * width / cardWaitTime);
		clipH = (int) (height - (cardWaitTime - waitLeft) * height
				/ cardWaitTime);
		clipX = (width - clipW) / 2;
		clipY = (height - clipH) / 2;
	}

	/**
	 * Paints the transition screen.
	 */
	protected final void paint(Graphics g) {

		g.setClip(clipX, clipY, clipW, clipH);

		// cover the entire screen with white
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, 176, 208);
		// Draws the image centred on the screen.
		g.drawImage(current,(width-current.getWidth())/2,(height-current.getHeight())/2,Graphics.TOP|Graphics.LEFT);
		g.setClip(0,0,width,height);
	}

	/**
	 * Handle key event.
	 */
	protected final void handleKey(int key) {

		// any key leaves the screen once
		// all fade steps are done
		if (fadeSteps < 1) {

			// capture the screen before changing state
			captureSnapshot();

			// stop all sound effects
			sounds.stopAll();

			ScreenController.instance.changeState(2);
		}
	}

	/**
	 * Capture the screen and store it.
	 */
	private void captureSnapshot() {
		// create polygon containing the current display's area
		final int x[] = { 0, width, width, 0 }; // x coordinate vector
		final int y[] = { 0, 0, height, height }; // y coordinate vector

		// create an all white image
		final Image grayLogo = Image.createImage(width, height);

		// create direct graphics
		final DirectGraphics dg = DirectUtils.getDirectGraphics(grayLogo
				.getGraphics());

		// draw logo
		dg.drawImage(mainImage, 0, 0, Graphics.TOP | Graphics.LEFT, 0);

		// fill the logo with a semi-transparent black
		dg.fillPolygon(x, 0, y, 0, 4, 0x6F000000);

		// keep an immutable copy as the shared background image
		GameController.logo = Image.createImage(grayLogo);
	}

}
