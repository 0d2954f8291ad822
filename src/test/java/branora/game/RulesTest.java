/*
 * Checks the board's rules inside a running level, and how a start copes with a store that will
 * not open. Tests lay boards with lay(), select through the cursor and let rows rise by stepping
 * time with the game's thread stopped, then read the board, score, line count and state.
 * complete() repeats clearing and rising until the level ends.
 */
package branora.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.util.MemoryRecordStoreManager;

/* The rules of a level and the error paths that the jobs rest on */
public class RulesTest extends PhoneTestCase {

	@Test
	public void groupsOfTwoStayAndGroupsPastTenEarnABonus() throws Exception {
		BlockGameScreen level = playLevel(menu());
		// The cursor rests on a group of only two, which stays and scores nothing.
		lay(level, new String[] {"001"});
		moveCursor(level, 0, 0);
		select(level);
		assertEquals(0, number(level, "scores"));
		assertEquals("001........", row(level, 0));

		// The cursor is still at (0,0); ten zeros in row 0 and one above column 9 make a group of
		// 11, scoring 2048 + 88 = 2136.
		lay(level, new String[] {"00000000001", ".........0."});
		select(level);
		assertEquals((1 << 11) + 11 * 8, number(level, "scores"));
		assertEquals("......1....", row(level, 0));
		assertEquals("...........", row(level, 1));
	}

	@Test
	public void aRowRisesFromThePreviewAndCountsLinesDown() throws Exception {
		BlockGameScreen level = playLevel(menu());
		lay(level, new String[] {"0123"});
		// Copied, because the preview is replaced once the row rises.
		byte[] preview = (byte[]) ((byte[]) field(level, "nextRow")).clone();
		riseRow(level);

		// One rise lifts the laid row to row 1 and takes lines from 10 to 9.
		assertEquals(9, number(level, "lines"));
		assertEquals("0123.......", row(level, 1));
		StringBuffer bottom = new StringBuffer();
		for (int c = 0; c < preview.length; c++) {
			bottom.append(preview[c]);
		}
		assertEquals(bottom.toString(), row(level, 0));
	}

	@Test
	public void clearingAllLinesCompletesTheLevelAndUnlocksTheNext()
			throws Exception {
		BlockGameScreen level = playLevel(menu());
		complete(level);
		assertEquals(1, GameController.unlockedLevel);
		assertEquals(1, GameController.level);
		// After SELECT and 5001 ms, the next level starts with 12 lines.
		step(1);
		assertEquals(12, number(level, "lines"));
	}

	@Test
	public void theLastLevelCompletedReturnsToTheMenu() throws Exception {
		// From level 4, completion returns to the menu without unlocking anything.
		GameController.level = 4;
		BlockGameScreen level = playLevel(menu());
		complete(level);
		assertTrue(canvas.screen instanceof MenuScreen);
		assertEquals(0, GameController.unlockedLevel);
	}

	@Test
	public void aBlockInTheTopRowEndsTheGameWhenARowRises() throws Exception {
		BlockGameScreen level = playLevel(menu());
		// A column of ten blocks reaches row 9, so the next rise ends the game: state 3 with lines
		// still 10, and the menu after 4001 ms.
		lay(level, new String[] {"0", "0", "0", "0", "0", "0", "0", "0", "0",
				"0"});
		riseRow(level);
		step(1);
		assertEquals(3, number(level, "state"));
		assertEquals(10, number(level, "lines"));
		step(4001);
		assertTrue(canvas.screen instanceof MenuScreen);

		ScreenController.instance.changeState(10); /* Game over */
		assertTrue(canvas.screen instanceof TransitionScreen);
	}

	@Test
	public void aStoreThatCannotOpenStartsWithTheDefaultOptions()
			throws Exception {
		// The menu is reached first so that the first start finishes with the old store manager.
		menu();
		/* A phone whose storage refuses to open the options' store */
		((Common) MIDletBridge.getMicroEmulator()).setRecordStoreManager(
				new MemoryRecordStoreManager() {
			public RecordStore openRecordStore(String name, boolean create)
					throws RecordStoreNotFoundException {
				throw new RecordStoreNotFoundException(name);
			}
		});
		// Set before restart, so only a failed read can bring it back to 0.
		GameController.unlockedLevel = 3;
		restart();
		waitForScreen(TransitionScreen.class);
		assertEquals(0, GameController.unlockedLevel);
	}

	/* Clear the board before each row rises until the level is complete,
	   then select to go on */
	void complete(BlockGameScreen level) throws Exception {
		// At most 30 rounds; an empty rows array clears every cell.
		for (int i = 0; i < 30 && number(level, "state") == 1; i++) {
			lay(level, new String[0]);
			riseRow(level);
			step(1);
		}
		// State 4 marks a completed level.
		assertEquals(4, number(level, "state"));
		press(SELECT);
		step(5001);
	}
}
