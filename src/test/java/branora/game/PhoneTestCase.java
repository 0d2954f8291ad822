package branora.game;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/* Starts the MIDlet headless in MicroEmulator, as the phone does, and
   presses keys into its canvas. */
public abstract class PhoneTestCase {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5,
			SOFT_LEFT = -6, SOFT_RIGHT = -7;

	GameCanvas canvas;

	@Before
	public void start() throws Exception {
		Headless.main(new String[] {"--usesystemclassloader", "--rms",
				"memory", "branora.game.ShameGame"});
		canvas = ScreenController.canvas;
	}

	/* Each start has a phone of its own, with an empty record store */
	@After
	public void stop() throws Exception {
		pause();
	}

	/* Start the MIDlet again on the same phone, as its launcher does */
	void restart() throws Exception {
		pause();
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		canvas = ScreenController.canvas;
	}

	/* Stop the game's thread: the test then drives its updates by step() */
	void pause() throws Exception {
		canvas.stopped = true;
		Thread thread = (Thread) field(ScreenController.instance, "thread");
		// There is no thread to wait for if the game never started one. The join gives up after 5
		// s.
		if (thread != null) {
			thread.join(5000);
		}
	}

	void step(long ms) {
		canvas.update(ms);
	}

	void press(int key) {
		canvas.keyPressed(key);
	}

	static Object field(Object owner, String name) throws Exception {
		Class c = owner.getClass();
		// getDeclaredField sees one class only, so this climbs the superclasses. Past Object the
		// last miss is thrown.
		while (true) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(owner);
			} catch (NoSuchFieldException e) {
				c = c.getSuperclass();
				if (c == null) {
					throw e;
				}
			}
		}
	}

	static int number(Object owner, String name) throws Exception {
		return ((Number) field(owner, name)).intValue();
	}

	/* Wait, while the game's thread runs, until a field holds a value */
	static void waitFor(Object owner, String name, Object value)
			throws Exception {
		long end = System.currentTimeMillis() + 10000;
		// equals needs the field's boxed type, so a long field waits for a Long: Integer 0 never
		// equals Long 0.
		while (!value.equals(field(owner, name))) {
			if (System.currentTimeMillis() > end) {
				fail(name + " never became " + value);
			}
			Thread.sleep(5);
		}
	}

	Screen waitForScreen(Class type) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!type.isInstance(canvas.screen)) {
			if (System.currentTimeMillis() > end) {
				fail("no " + type.getName() + " but " + canvas.screen);
			}
			Thread.sleep(5);
		}
		return canvas.screen;
	}

	/* Wait out the title's fade steps and open the menu */
	MenuScreen menu() throws Exception {
		Screen title = waitForScreen(TransitionScreen.class);
		// SELECT before the fade ends is ignored.
		waitFor(title, "fadeSteps", Long.valueOf(0));
		press(SELECT);
		return settledMenu();
	}

	MenuScreen settledMenu() throws Exception {
		MenuScreen menu = (MenuScreen) waitForScreen(MenuScreen.class);
		waitFor(menu, "animating", Boolean.FALSE);
		return menu;
	}

	/* Move the menu's selection down to an item and choose it */
	void choose(MenuScreen menu, int item) throws Exception {
		// This assumes the selection starts at item 0. Each move is awaited before the next press.
		for (int i = 0; i < item; i++) {
			press(DOWN);
			waitFor(menu, "selected", Integer.valueOf(i + 1));
		}
		press(SELECT);
	}

	/* Start a level from the menu and stop the game's thread once it plays */
	BlockGameScreen playLevel(MenuScreen menu) throws Exception {
		choose(menu, 0);
		BlockGameScreen level =
			(BlockGameScreen) waitForScreen(BlockGameScreen.class);
		// State 1 is play. The thread stops so that time passes only through step().
		waitFor(level, "state", Byte.valueOf((byte) 1));
		pause();
		return level;
	}

	/* Empty the board and lay blocks: each string is a row from the bottom,
	   a digit a block of that colour, any other character an empty cell */
	static void lay(BlockGameScreen level, String[] rows) throws Exception {
		Block[][] grid = (Block[][]) field(level, "grids");
		for (int r = 0; r < grid.length; r++) {
			for (int c = 0; c < grid[r].length; c++) {
				char ch = r < rows.length && c < rows[r].length() ?
						rows[r].charAt(c) : '.';
				grid[r][c] = Character.isDigit(ch) ? Block.obtain((byte) r,
						(byte) c, (byte) (ch - '0')) : null;
			}
		}
	}

	/* A row of the board as laid by lay(), '?' where a block is not where
	   its own fields say */
	static String row(BlockGameScreen level, int r) throws Exception {
		Block[][] grid = (Block[][]) field(level, "grids");
		StringBuffer s = new StringBuffer();
		for (int c = 0; c < grid[r].length; c++) {
			Block b = grid[r][c];
			if (b == null) {
				s.append('.');
			} else if (b.row != r || b.column != c
					|| b.pixelX != c * Block.cellSize
					|| b.pixelY != Block.boardBottom - r * Block.cellSize) {
				s.append('?');
			} else {
				s.append(b.colour);
			}
		}
		return s.toString();
	}

	void moveCursor(BlockGameScreen level, int col, int row) throws Exception {
		// Only LEFT and DOWN are pressed, so targets to the right or above are reached by wrapping
		// round.
		while (number(level, "posX") != col) {
			press(LEFT);
			step(1);
		}
		while (number(level, "posY") != row) {
			press(DOWN);
			step(1);
		}
	}

	/* Select under the cursor and run the animations to their end */
	void select(BlockGameScreen level) throws Exception {
		press(SELECT);
		step(1);
		// At most 1000 steps of 20 ms, which is 20 s of game time.
		for (int i = 0; i < 1000 && field(level, "selecting").equals(Boolean.TRUE); i++) {
			step(20);
		}
		assertTrue("animations never ended",
				field(level, "selecting").equals(Boolean.FALSE));
	}

	/* Let time pass until the next row rises or the level ends */
	void riseRow(BlockGameScreen level) throws Exception {
		int lines = number(level, "lines");
		for (int i = 0; i < 1000 && number(level, "lines") == lines
				&& number(level, "state") == 1; i++) {
			step(50);
		}
	}
}
