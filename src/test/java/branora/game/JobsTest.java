/*
 * Drives the running game by key presses and checks each job a player reaches from the menu: the
 * title's fade and darkening, menu wrapping and Continue, scoring a group, options, the scrolling
 * About and Help lists, saving options on quit, and muting. Each test waits for the game's own
 * thread to reach a screen, then stops that thread and steps updates by hand where exact numbers
 * matter, reading GameController and SoundEffects statics directly.
 */
package branora.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/* One test for each job of the game, through the running MIDlet */
public class JobsTest extends PhoneTestCase {

	@Test
	public void titleIgnoresKeysUntilFadedThenOpensMenuOnDarkenedTitle()
			throws Exception {
		Screen title = waitForScreen(TransitionScreen.class);
		// SELECT during the fade must leave the same title screen up.
		press(SELECT);
		assertSame(title, canvas.screen);

		menu();
		int[] title0 = new int[1];
		int[] logo0 = new int[1];
		Image.createImage("/eva/title.png").getRGB(title0, 0, 1, 0, 0, 1, 1);
		GameController.logo.getRGB(logo0, 0, 1, 0, 0, 1, 1);
		// Each colour channel of the logo's top-left pixel must equal the title image's channel
		// scaled by (255 − 0x6F)/255 = 144/255, within 2; a channel of 255 gives 144.
		for (int shift = 0; shift < 24; shift += 8) {
			int lit = (title0[0] >> shift) & 0xFF;
			int dark = (logo0[0] >> shift) & 0xFF;
			assertEquals(lit * (255 - 0x6F) / 255, dark, 2);
		}
	}

	@Test
	public void menuWrapsStartsAndContinuesTheLevel() throws Exception {
		MenuScreen menu = menu();
		// UP on the first item wraps to index 4, and DOWN wraps back to 0.
		press(UP);
		waitFor(menu, "selected", Integer.valueOf(4));
		press(DOWN);
		waitFor(menu, "selected", Integer.valueOf(0));
		press(SELECT);
		Screen level = waitForScreen(BlockGameScreen.class);

		// Once a level has run, the menu's second item reads Continue, and choosing it brings back
		// the same level object rather than a new one.
		press(SOFT_RIGHT);
		settledMenu();
		assertEquals("Continue", ((String[]) field(menu, "items"))[1]);
		choose(menu, 1);
		waitForScreen(BlockGameScreen.class);
		assertSame(level, canvas.screen);

		// Pausing and resuming the MIDlet must also keep that level on screen.
		MIDletAccess phone = MIDletBridge.getMIDletAccess();
		phone.pauseApp();
		phone.startApp();
		assertSame(level, canvas.screen);
	}

	@Test
	public void removingAGroupScoresDropsAndClosesColumns() throws Exception {
		BlockGameScreen level = playLevel(menu());
		// Colour 0 at columns 3 to 5 forms a group of three; removing it scores 8, drops the 1
		// from above column 4 and closes the remaining columns into 4 to 6.
		lay(level, new String[] {"..2000.3...", "....1......"});
		moveCursor(level, 3, 0);
		select(level);

		assertEquals(8, number(level, "scores"));
		assertEquals("....213....", row(level, 0));
		assertEquals("...........", row(level, 1));
	}

	@Test
	public void optionsChangeLevelBlocksAndSoundForTheNextStart()
			throws Exception {
		// With level 1 unlocked the level choice has two values, so LEFT from 0 wraps to 1 and
		// RIGHT wraps back.
		GameController.unlockedLevel = 1;
		MenuScreen menu = menu();
		choose(menu, 0);
		Screen level = waitForScreen(BlockGameScreen.class);
		press(SOFT_LEFT);
		choose(settledMenu(), 2);
		Screen options = waitForScreen(OptionsScreen.class);
		press(LEFT);
		assertEquals(1, number(options, "levelIndex"));
		press(RIGHT);
		assertEquals(0, number(options, "levelIndex"));
		// Level goes to 1, then the next two rows are changed, leaving block size 1 and sound off
		// as asserted after SELECT.
		press(RIGHT);
		press(DOWN);
		press(RIGHT);
		press(DOWN);
		press(LEFT);
		press(SELECT);

		assertEquals(1, GameController.level);
		assertEquals(1, GameController.blockSize);
		assertFalse(SoundEffects.soundEnabled);
		// Starting again reuses the same level object, now laid out with cells of 11 and 12 lines
		// to clear.
		assertSame(level, playLevel(settledMenu()));
		assertEquals(11, Block.cellSize);
		assertEquals(12, number(level, "lines"));
	}

	@Test
	public void aboutAndHelpScrollByThemselvesAndByKeys() throws Exception {
		choose(menu(), 3);
		assertEquals("About", field(waitForScreen(ScrollList.class), "title"));
		press(SOFT_RIGHT);
		choose(settledMenu(), 2);
		Screen help = waitForScreen(ScrollList.class);
		assertEquals("Help", field(help, "title"));
		// The list starts scrolling by itself only after a paint.
		canvas.paint(Image.createImage(176, 220).getGraphics());
		waitFor(help, "scrollOffset", Integer.valueOf(1));
		// With the thread stopped, only keys move the list: DOWN adds 20 and UP takes it back.
		pause();
		press(DOWN);
		assertEquals(21, number(help, "scrollOffset"));
		press(UP);
		assertEquals(1, number(help, "scrollOffset"));

		press(SOFT_LEFT);
		assertTrue(canvas.screen instanceof MenuScreen);
	}

	@Test
	public void quitSavesTheOptionsAndTheNextStartReadsThem()
			throws Exception {
		// The first start has already written record 1 with all-zero defaults.
		RecordStore store = RecordStore.openRecordStore("ShOptns", false);
		assertArrayEquals(new byte[] {0, 0, 0}, store.getRecord(1));

		MenuScreen menu = menu();
		GameController.blockSize = 1;
		GameController.unlockedLevel = 3;
		SoundEffects.soundEnabled = false;
		// UP wraps to the last item, which quits and leaves the canvas without a screen.
		press(UP);
		waitFor(menu, "selected", Integer.valueOf(4));
		press(SELECT);
		waitFor(canvas, "hasScreen", Boolean.FALSE);
		// The bytes hold block size, unlocked level and a sound-off flag, in that order.
		assertArrayEquals(new byte[] {1, 3, 1}, store.getRecord(1));

		// These are reset before restarting, so the asserted values can only come from the store.
		GameController.unlockedLevel = 0;
		SoundEffects.soundEnabled = true;
		restart();
		assertEquals(1, GameController.blockSize);
		assertEquals(3, GameController.unlockedLevel);
		assertFalse(SoundEffects.soundEnabled);
	}

	@Test
	public void soundOffPlaysNoTune() throws Exception {
		assertTrue(field(SoundEffects.instance, "player") != null);
		SoundEffects.soundEnabled = false;
		// Saving sound off before restart means the next start creates no player, even while the
		// title shows.
		ScreenController.instance.saveOptions();
		restart();
		waitForScreen(TransitionScreen.class);
		assertNull(field(SoundEffects.instance, "player"));
	}
}
