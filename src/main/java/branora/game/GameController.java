/*
 * Supplies the concrete screens that ScreenController switches between, and keeps the game options
 * in static fields that the options and level screens read and write. loadOptions restores
 * blockSize, unlockedLevel and the sound flag from a three-byte record, creating a zeroed record
 * on first run. saveOptions overwrites that same record.
 */
package branora.game;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameController extends ScreenController {
	public static byte level;
	public static byte blockSize;
	public static byte unlockedLevel;
	
	public static Image logo;
	
	
	public GameController(MIDlet midlet) {
		super(midlet);
		
		/* Game options */
		level = 0; /* Start at first level */
		blockSize = 0; /* Big block */
		SoundEffects.getInstance();
		
		logo = null;
	}
	
	/* Client interface methods */
	/* Create the title screen */
	public final Screen createTitleScreen() {
		return new TransitionScreen(canvas, "/eva/title.png",
				"/logo.png", false);
	}
	
		public final Screen createGameOverScreen() {
			return new TransitionScreen(canvas, "/gameover.png",
				null, true);
		}
	
	
	/* Create the main menu screen */
	public final MenuScreen createMenuScreen() {
		return new MenuScreen(canvas, "Menu");
	}

	/* Create the help screen */
	public final Screen createHelpScreen() {
		String[] helpMessage = {
				"", "WHEN YOU HIT",
				"THREE OR MORE",
				"CONNECTED",
				"BLOCKS OF THE SAME",
				"COLOUR THEY",
				"FALL DOWN", "",
				"REMOVE AS",
				"MUCH LINES",
				"AS NECESSARY",
				"TO COMPLETE",
				"THE LEVEL",
				"BUT WATCH OUT",
				"DONT LET THE",
				"BLOCKS REACH",
				"THE TOP OF",
				"THE SCREEN",
				"",
				"THE IMAGE UNLOCKS",
				"WHEN YOU",
				"FINISH A LEVEL",
				"***"
		};

		return new ScrollList(canvas, "Help", helpMessage);
	}
	
	/* Create the about screen */
	public final Screen createAboutScreen() {
		String[] aboutMessage = {
				"",
				"Babe Blocks",
				"",
				"* Published by *",
				"Sample Studio",
				"",
				"http://www.samplestudio.example",
				"",
				"Copyright(c) 2004.",
				"Sample Studio",
				"All Rights reserved",
				"***",
				""
		};
		return new ScrollList(canvas, "About", aboutMessage);
	}
		
	/* Create the options screen */
	public final Screen createOptionsScreen() {
		return new OptionsScreen(canvas);
	}
	
	/* Create an empty Screen object */
	public final Screen createEmptyScreen() {
		// A null screen leaves the canvas with hasScreen false, so it neither updates, paints nor
		// handles keys.
		return null;
	}
	
	/* Create a level screen */
	public final Screen createLevelScreen() {
		return new BlockGameScreen(canvas, level, blockSize);
	}

	/* Persist the options to the RecordStore */
	public final void saveOptions() {
		RecordStorage store = new RecordStorage("ShOptns");		
		byte[] data = {0, 0, 0};
		
		data[0] = blockSize;
		data[1] = unlockedLevel;
		// Byte layout: 0 is block size, 1 is the highest unlocked level, and 2 is the sound flag,
		// where 0 means sound on, matching loadOptions.
		data[2] = (SoundEffects.soundEnabled)? 0 : (byte) 1;
		
		// Overwrites record 1, which loadOptions created on first run; the first record added to a
		// MIDP record store gets ID 1.
		store.writeRecord(1, data, 0, data.length);
	}

	/* Load the options from the persistent RecordStore */
	public final void loadOptions() {
		RecordStorage store = new RecordStorage("ShOptns");		
		int recordCount = store.getRecordCount();
		
		// This branch runs when there is no record yet or the store could not be opened, since the
		// count is then 0; a zeroed record stands for big blocks, only level 0 unlocked, and sound
		// on.
		if (recordCount < 1) {
			byte[] data = {0, 0, 0};
			store.addRecord(data, 0, data.length);
			
			blockSize = 0;
			unlockedLevel = 0;
			SoundEffects.soundEnabled = true;
		} else {
			byte[] data = store.readRecord(1);
			
			blockSize = data[0];
			unlockedLevel = data[1];
			SoundEffects.soundEnabled = (data[2] == 0);
		}
	}
}
