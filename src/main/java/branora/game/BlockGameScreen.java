/*
 * A falling-block matching screen: a grid of coloured blocks, a cursor, and a preview row that
 * fills in one cell at a time and then pushes in from the bottom. update drives a state machine
 * from loading, through a short wait and play, to either game over or level complete, and paint
 * draws whichever state is current. Key handlers only set flags, and updatePlaying reads and
 * clears them. Picking a same-coloured group of three or more runs three phases in turn: the group
 * bounces away, floating blocks fall, and columns close toward the centre. The preview row does
 * not advance while any phase is running.
 */
package branora.game;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.IOException;
import java.util.Random;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Row 0 of grids is the bottom of the board and column 0 is the left edge; each Block also keeps
 * its own row, column and pixel position.
 */
final class BlockGameScreen extends Screen {
	private boolean left = false;
	private boolean right = false;
	private boolean up = false;
	private boolean down = false;
	private boolean selectPressed = false;
	private boolean gameOver = false;
	private boolean levelUp = false;
	private int scores = 0;
	private int lines = 0;
	/**
	 * Milliseconds since the last tick sound in the complete state.
	 */
	private int tickTime = 0;
	/**
	 * removing, falling and sliding flag the three clearing phases; selecting stays true until all
	 * three are false.
	 */
	private boolean removing = false;
	/**
	 * The blocks being cleared, filled by the flood fill in selectMatchingGroup or by gatherTiles.
	 */
	private RegionList matchGroup = new RegionList();
	/**
	 * Work stack for the flood fill in selectMatchingGroup.
	 */
	private Stack stack = new Stack();
	private boolean falling = false;
	private Vector fallingBlocks = new Vector();
	/**
	 * One bit per column index, set for each column that lost a block in the last clear.
	 */
	private int clearedColumns = 0;
	private RegionList slidingBlocks = new RegionList();
	private boolean sliding = false;
	/**
	 * Milliseconds built up toward revealing the next preview cell.
	 */
	private long scroll = 0;

	private Block grids[][] = null;
	private byte nextRow[];
	/**
	 * How many preview cells, counted from the left, are revealed so far.
	 */
	private byte nextRowShown = 0;
	private int cols = 0;
	private int rows = 0;

	/**
	 * Index 0 is the level image, 1 its darkened copy, 2 to 5 the four block colours, 6 the cursor
	 * and 7 the selecting cursor.
	 */
	private Image images[] = null;
	private Random rand;
	private int cellsize = 11;
	private int slide_period = 1000;
	private int bottom_bar_height = 48;
	/**
	 * The length of this array sets the number of levels; level indexes it directly.
	 */
	private final String levelImageFiles[] = {"/eva/eva_1.png", "/eva/eva_2.png",
			"/eva/eva_3.png", "/eva/eva_4.png", "/eva/eva_5.png"};

	private byte blockSize = 0;
	private byte level = 0;
	private long time = 0;
	private byte state = STATE_LOADING;
	private static final byte STATE_LOADING = 0;
	private static final byte STATE_PLAY = 1;
	private static final byte STATE_WAIT_READY = 2;
	private static final byte STATE_GAME_OVER = 3;
	private static final byte STATE_COMPLETE = 4;

	SoundEffects sounds;

	/**
	 * Only stores settings; the board itself is built later by startLevel on the first update in
	 * the loading state.
	 */
	public BlockGameScreen(GameCanvas parent, byte level, byte blockSize) {
		super(parent);
		this.level = level;
		this.blockSize = blockSize;
		calcSlidePeriod();
		this.rand = new Random();
		this.selectPressed = false;
		this.down = false;
		this.up = false;
		this.right = false;
		this.left = false;
		this.state = STATE_LOADING;
		this.time = 0;
		this.scores = 0;
		this.gameOver = false;
		this.levelUp = false;

		this.sounds = SoundEffects.instance;
	}

	/**
	 * Milliseconds per preview cell: 500 at level 0, falling by 32 per level, so level 4 gives
	 * 372.
	 */
	private void calcSlidePeriod() {
		this.slide_period = 1000 / 2 - this.level * 16 * 2;
	}

	/**
	 * Resets to the loading state and reads level and block size from GameController again, so the
	 * next show rebuilds the board.
	 */
	public final void hide() {
		this.state = STATE_LOADING;
		this.time = 0;
		this.level = GameController.level;
		this.blockSize = GameController.blockSize;
		calcSlidePeriod();
		this.scores = 0;
		this.gameOver = false;
		this.levelUp = false;
	}

	protected final void paint(Graphics g) {
		switch (state) {
		case STATE_LOADING:
			drawLoading(g);
			break;
		case STATE_PLAY:
			drawBoard(g);
			break;
		case STATE_WAIT_READY:
			drawWaitReady(g);
			break;
		case STATE_GAME_OVER:
			drawGameOver(g);
			break;
		case STATE_COMPLETE:
			drawComplete(g);
			break;
		}
	}

	private void drawLoading(Graphics g) {
		g.drawImage(GameController.logo, 0, 0, Graphics.LEFT | Graphics.TOP);
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
				Font.SIZE_LARGE));
		drawText(g, "Loading...", centerX+1, centerY+1, Graphics.HCENTER
				| Graphics.TOP, 0xFDC501);
	}

	private void drawGameOver(Graphics g) {
		drawBoard(g);
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
				Font.SIZE_LARGE));
		drawText(g, "Game Over", centerX, centerY+1, Graphics.HCENTER
				| Graphics.TOP, 0xFDC501);
	}

	/**
	 * The board stays on screen, but the caption shows only for the first 2000 ms of the state.
	 */
	private void drawComplete(Graphics g) {
		drawBoard(g);
		if(time < 2000){
			g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
					Font.SIZE_LARGE));
			drawText(g, "Complete", centerX+1, centerY+1, Graphics.HCENTER
					| Graphics.TOP, 0xFDC501);
		}
	}

	private void drawWaitReady(Graphics g) {
		drawBoard(g);
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
				Font.SIZE_LARGE));
		drawText(g, "Wait Ready", centerX, centerY, Graphics.HCENTER
				| Graphics.TOP, 0xFDC501);
	}

	private void drawBoard(Graphics g) {
		// Clipping to the board keeps blocks that are being drawn in motion out of the status bar;
		// the full clip is restored before the bar is drawn.
		g.setClip(0, 0, this.width, this.height - bottom_bar_height);
		drawBackground(g);
		drawTiles(g);
		if (removing) {
			drawRemoving(g);
		}
		g.setClip(0, 0, this.width, this.height);
		drawStatusBar(g);
		drawRowLines(g);
		drawCursor(g);
	}

	/**
	 * Draws the text in black shifted one pixel right and down, then in the given colour, which
	 * gives it a shadow.
	 */
	private void drawText(Graphics g, String text, int x, int y, int anchor,
			int color) {
		g.setColor(0);
		g.drawString(text, x+1, y+1, anchor);
		g.setColor(color);
		g.drawString(text, x, y, anchor);
	}

	/**
	 * While playing, the darkened copy of the level image and a level label are drawn; in the
	 * complete state the plain image is shown with no label.
	 */
	private void drawBackground(Graphics g) {
		if (state != STATE_COMPLETE) {
			if (images != null && images[1] != null) {
				g.drawImage(images[1], 0, 0, Graphics.LEFT | Graphics.TOP);
			}
			String title = "Level:" + (1 + this.level);
			g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
					Font.SIZE_SMALL));
			drawText(g, title, width - 1, 1, Graphics.RIGHT | Graphics.TOP,
					0xFDC501);
		} else {
			if (images != null && images[0] != null) {
				g.drawImage(images[0], 0, 0, Graphics.LEFT | Graphics.TOP);
			}
		}
	}

	private void drawStatusBar(Graphics g) {
		g.setColor(0xFF);
		g.fillRect(0, this.height - bottom_bar_height, this.width,
				bottom_bar_height);
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
				Font.SIZE_MEDIUM));
		// Places the text's middle (bar height - cellsize - 8) / 2 pixels above the screen bottom,
		// in the strip below the preview row; with a 48 px bar and 16 px cells that is 12 px.
		int y0 = this.height
				- ((bottom_bar_height - this.cellsize - 8) >> 1)
				- (g.getFont().getHeight() >> 1);
		drawText(g, "SCORES:", 5, y0, Graphics.LEFT | Graphics.TOP,
				0xFDC501);
		drawText(g, "LINES:", centerX + (centerX >> 2), y0,
				Graphics.LEFT | Graphics.TOP, 0xFDC501);
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
				Font.SIZE_MEDIUM));
		drawText(g, String.valueOf(this.scores), centerX + 5, y0,
				Graphics.RIGHT | Graphics.TOP, 0xFDC501);
		drawText(g, String.valueOf(this.lines), this.width - 5, y0,
				Graphics.RIGHT | Graphics.TOP, 0xFDC501);
	}

	/**
	 * Draws a black and a white line at the top of the bottom bar, the revealed preview cells from
	 * the left, and then a white and a black line below them.
	 */
	private void drawRowLines(Graphics g) {
		g.setColor(0);
		int y = this.height - bottom_bar_height;
		g.drawLine(0, y, this.width, y);
		g.setColor(0xFFFFFF);
		y++;
		g.drawLine(0, y, this.width, y);
		for (byte i = 0; i < nextRowShown; ++i) {
			g.drawImage(images[2 + nextRow[i]],
					i * this.cellsize, 
					this.height - bottom_bar_height + 2, 
					Graphics.LEFT | Graphics.TOP);
		}
		y += this.cellsize + 2;
		g.drawLine(0, y, this.width, y);
		g.setColor(0);
		y++;
		g.drawLine(0, y, this.width, y);
	}

	private void drawTiles(Graphics g) {
		for (int col = 0; col < cols; ++col) {
			for (int row = 0; row < rows; ++row) {
				Block block;
				if ((block = grids[row][col]) != null) {
					// pixelY is the block's bottom edge, so the image is anchored at its
					// bottom-left.
					g.drawImage(images[2 + block.colour], block.pixelX, block.pixelY,
							Graphics.LEFT | Graphics.BOTTOM);
				}
			}
		}
	}

	private int posX;
	private int posY;
	private boolean flash;
	private boolean selecting;

	/**
	 * Row 0 sits on the board bottom, so posY counts upward: the cursor's bottom edge is posY
	 * cells above that line.
	 */
	private void drawCursor(Graphics g) {
		if (flash && state == STATE_PLAY) {
			g.drawImage(
					(selecting ? images[7] : images[6]), 
					this.posX * this.cellsize,
					this.height - bottom_bar_height
					- this.posY * this.cellsize,
					Graphics.LEFT | Graphics.BOTTOM);
		}
	}

	/**
	 * time counts milliseconds in the current state and is reset on each change of state.
	 */
	protected final void update(long interval) {
		time += interval;
		switch (state) {
		case STATE_LOADING:
			stopMusic();
			// Loads images and builds the board within this one update before the one-second wait
			// begins.
			startLevel();
			state = STATE_WAIT_READY;
			time = 0;
			break;
		case STATE_PLAY:
			if (gameOver) {
				state = STATE_GAME_OVER;
				time = 0;
				onGameLost();
			} else if (levelUp) {
				levelUp = false;
				state = STATE_COMPLETE;
				time = 0;
				tickTime = 0;
				// Moves every remaining block into the removal animation, which the complete state
				// then runs.
				gatherTiles();
			} else {
				updatePlaying(interval);
			}
			break;
		case STATE_WAIT_READY:
			if (time > 1000) {
				state = STATE_PLAY;
				time = 0;
			}
			break;
		case STATE_GAME_OVER:
			if (time > 4000) {
				time = 0;
				stopMusic();
				ScreenController.instance.changeState(2);
			}
			break;
		case STATE_COMPLETE:
			tickTime += interval;
			if (tickTime > 1000) {
				tickTime = 0;
				playTick();
			}
			if (removing) {
				animateRemoval((int) interval);
			}
			// After 5 s, select moves to the next level and raises the unlocked level if needed.
			// Past the last level the screen changes to state 2 and returns.
			if (time > 5000) {
				if (selectPressed) {
					level++;
					if (level >= levelImageFiles.length) {
						level--;
						stopMusic();
						ScreenController.instance.changeState(2);
						return;
					}
					if (GameController.unlockedLevel < level) {
						GameController.unlockedLevel = level;
					}
					GameController.level = level;
					state = STATE_LOADING;
					time = 0;
				}
			}
			break;
		}
	}

	/**
	 * Cursor moves wrap around the board edges. A select pressed while selecting stays pending in
	 * selectPressed and is acted on once the phases have finished. The animations run only while
	 * selecting, and the preview only scrolls when not selecting.
	 */
	protected final void updatePlaying(long step) {
		if (left) {
			posX--;
			if (posX < 0) {
				posX = cols - 1;
			}
			left = false;
		}
		if (right) {
			posX++;
			if (posX >= cols) {
				posX = 0;
			}
			right = false;
		}
		if (down) {
			posY--;
			if (posY < 0) {
				posY = rows - 1;
			}
			down = false;
		}
		if (up) {
			posY++;
			if (posY >= rows) {
				posY = 0;
			}
			up = false;
		}
		if (selecting) {
			if (!removing && !falling && !sliding) {
				selecting = false;
			}
		}
		if (selectPressed) {
			if (!selecting) {
				selecting = true;
				selectPressed = false;
				selectMatchingGroup();
			}
		}
		if (selecting) {
			if (removing) {
				animateRemoval((int) step);
			}
			if (falling) {
				animateFalling((int) step);
			}
			if (sliding) {
				animateSettling((int) step);
			}
		} else {
			advanceScroll((int) step);
		}
	}

	/**
	 * Called when a full preview row is due. The top-row check comes before the shift, so a row is
	 * only pushed when row rows-1 is empty and nothing drops off the top.
	 */
	private void addNewRow() {
		// warn while blocks reach the second-highest row
		for (int col = 0; col < cols; ++col) {
			if (grids[rows - 2][col] != null) {
				playDropSound();
			}
		}
		// blocks in the top row end the game
		for (int col = 0; col < cols; ++col) {
			if (grids[rows - 1][col] != null) {
				gameOver = true;
				return;
			}
		}
		// When lines reaches zero the level is complete and no row is pushed.
		this.lines--;
		if (this.lines <= 0) {
			this.levelUp = true;
			return;
		}
		// Every pushed row shortens the preview period by 4 ms.
		this.slide_period -= 1024 / 256;
		// add new row of tiles
		for (byte col = 0; col < cols; ++col) {
			// Copies from row rows-2 down to row 0, so each block moves up exactly once before the
			// preview colour fills row 0.
			for (byte row = (byte) (rows - 2); row >= 0; --row) {
				grids[row + 1][col] = grids[row][col];
				Block b = grids[row][col];
				if (b != null) {
					b.row++;
					b.pixelY -= cellsize;
				}
			}
			grids[0][col] = Block.obtain((byte) 0, col, nextRow[col]);
		}
	}

	/**
	 * For example, with a 500 ms period and 1200 ms built up, two cells are revealed and 200 ms
	 * carries over. Once more than cols cells have built up, the row is pushed and a new preview
	 * is rolled.
	 */
	private void advanceScroll(int dT) {
		scroll += dT;
		if (scroll > slide_period) {
			nextRowShown += scroll / slide_period;
			scroll %= this.slide_period;
			if (nextRowShown > cols) {
				addNewRow();
				nextRowShown = 0;
				for (int col = 0; col < cols; col++) {
					// nextInt() % 4 falls in -3..3; flipping the sign leaves a colour in 0..3.
					nextRow[col] = (byte) (rand.nextInt() % 4);
					if (nextRow[col] < 0) {
						nextRow[col] = (byte) (-nextRow[col]);
					}
				}
			}
		}
	}

	/**
	 * Steps every falling block; once none is moving, the columns are closed up.
	 */
	private void animateFalling(int step) {
		boolean moveCompleted = true;
		int count = fallingBlocks.size();
		for (int i = 0; i < count; ++i) {
			Block block = (Block) fallingBlocks.elementAt(i);
			block.update(step);
			if (moveCompleted) {
				if (block.moving) {
					moveCompleted = false;
				}
			}
		}
		if (moveCompleted) {
			fallingBlocks.removeAllElements();
			falling = false;
			settleColumns();
		}
	}

	/**
	 * Steps every sliding block and ends the sliding phase once none is moving; this is the last
	 * of the three phases.
	 */
	private void animateSettling(int step) {
		boolean moveCompleted = true;
		int count = slidingBlocks.size();
		for (int i = 0; i < count; ++i) {
			Block block = ((Block) slidingBlocks.elementAt(i));
			block.update(step);
			if (moveCompleted) {
				if (block.moving) {
					moveCompleted = false;
				}
			}
		}
		if (moveCompleted) {
			sliding = false;
			slidingBlocks.removeAllElements();
		}
	}

	/**
	 * Steps the bouncing blocks of the group; once none is moving, the group is disposed of and
	 * sounds stop.
	 */
	private void animateRemoval(int step) {
		boolean moveCompleted = true;
		int count = matchGroup.size();
		for (int i = 0; i < count; ++i) {
			Block b = (Block) matchGroup.elementAt(i);
			b.update(step);
			if (moveCompleted) {
				if (b.moving) {
					moveCompleted = false;
				}
			}
		}
		if (moveCompleted) {
			removing = false;
			matchGroup.disposeAll();
			stopMusic();
		}
	}

	/**
	 * Removed blocks are no longer in grids, so they are drawn here from matchGroup instead.
	 */
	private void drawRemoving(Graphics g) {
		for (int i = matchGroup.size() - 1; i >= 0; --i) {
			try {
				Block b = (Block) matchGroup.elementAt(i);
				g.drawImage(images[2 + b.colour], b.pixelX, b.pixelY,
						Graphics.LEFT | Graphics.BOTTOM);
			} catch (ArrayIndexOutOfBoundsException e) {
				// skip entries removed in the meantime
			}
		}
	}
	
	private void playClearSound(){
		sounds.unmute();
		sounds.playCombo();
	}
	
	private void playDropSound(){
		sounds.unmute();
		sounds.playMenu();
	}
	
	private void onGameLost(){
		sounds.stopAll();
		sounds.unmute();
		sounds.playClear();
	}
	
	private void stopMusic(){
		sounds.stopAll();
	}
	
	private void playTick(){
		sounds.flashLights();
	}

	/**
	 * Scoring rises steeply with group size: 3 blocks give 8, 5 give 32, and from 11 blocks on, 8
	 * per block is added, so 11 give 2048 + 88 = 2136. The index staggers each block's bounce.
	 */
	private void applyScore() {
		playClearSound();
		int count = matchGroup.size();
		scores += count < 11 ? (1 << count) : ((1 << count) + count * 8);
		for (int i = 0; i < count; ++i) {
			Block b = ((Block) matchGroup.elementAt(i));
			b.startBounce(i);
		}
	}

	/**
	 * Only flagged columns are compacted. Going up each column, drops counts the empty cells seen
	 * so far as a negative number, and each block above a gap moves down by that many rows. For
	 * example, a block at row 3 above empty rows 1 and 2 moves to row 1.
	 */
	private void dropFloatingTiles() {
		fallingBlocks.removeAllElements();
		for (int x = 0; x < cols; ++x) {
			if ((clearedColumns & (1 << x)) != 0) {
				byte drops = 0;
				for (int y = 0; y < rows; ++y) {
					Block b;
					if ((b = grids[y][x]) == null) {
						drops--;
					} else if (drops < 0) {
						grids[y][x] = null;
						grids[y + drops][x] = b;
						b.dropRows(drops);
						fallingBlocks.addElement(b);
					}
				}
			}
		}
		if (fallingBlocks.size() > 0) {
			falling = true;
		} else {
			// When nothing has to fall, the column step runs right away.
			settleColumns();
		}
	}

	/**
	 * An empty bottom cell marks an empty column. Columns to the right of the middle shift left,
	 * and columns to the left shift right, each over the empty columns between them and the
	 * middle. Each column is moved up to its first gap.
	 */
	private void settleColumns() {
		// recollect tiles
		slidingBlocks.removeAllElements();
		// Addition binds before the shift, so m = (1 + cols) / 2; with 10 columns, m = 5.
		int m = 1 + cols >> 1;
		byte spaces = 0;
		// spaces goes negative here, so col + spaces moves the column left; for example, if column
		// 6 is empty, column 7 moves to 6.
		for (int col = m; col < cols; ++col) {
			if (grids[0][col] == null) {
				spaces--;
			} else if (spaces != 0) {
				for (int row = 0; row < rows; ++row) {
					if (grids[row][col] == null) {
						break;
					}
					grids[row][col + spaces] = grids[row][col];
					Block b = grids[row][col];
					grids[row][col] = null;
					b.slideColumns(spaces);
					slidingBlocks.addElement(b);
				}
			}
		}
		spaces = 0;
		for (int col = m - 1; col >= 0; --col) {
			if (grids[0][col] == null) {
				spaces++;
			} else if (spaces != 0) {
				for (int row = 0; row < rows; ++row) {
					if (grids[row][col] == null) {
						break;
					}
					grids[row][col + spaces] = grids[row][col];
					Block b = grids[row][col];
					grids[row][col] = null;
					b.slideColumns(spaces);
					slidingBlocks.addElement(b);
				}
			}
		}
		if (slidingBlocks.size() > 0) {
			sliding = true;
		}
	}

	/**
	 * The negative key codes set the flags that updatePlaying reads: -3 left, -4 right, -1 up, -2
	 * down, and -5, star or pound for select; -6 and -7 change the screen to state 2.
	 */
	protected final void handleKey(int key) {
		switch (key) {
		case -6:
		case -7:
			ScreenController.instance.changeState(2);
			break;
		case -3:
			synchronized (this) {
				this.left = true;
			}
			break;
		case -4:
			synchronized (this) {
				this.right = true;
			}
			break;
		case -1:
			synchronized (this) {
				this.up = true;
			}
			break;
		case -2:
			synchronized (this) {
				this.down = true;
			}
			break;
		case Canvas.KEY_STAR:
			synchronized (this) {
				this.selectPressed = true;
			}
			break;
		case Canvas.KEY_POUND:
			synchronized (this) {
				this.selectPressed = true;
			}
			break;
		case -5:
			synchronized (this) {
				this.selectPressed = true;
			}
			break;
		}
	}

	/**
	 * Repeats the movement and select flags so held keys keep acting; the two keys that leave the
	 * screen are left out here.
	 */
	protected final void keyRepeated(int key) {
		switch (key) {
		case -3:
			synchronized (this) {
				this.left = true;
			}
			break;
		case -4:
			synchronized (this) {
				this.right = true;
			}
			break;
		case -1:
			synchronized (this) {
				this.up = true;
			}
			break;
		case -2:
			synchronized (this) {
				this.down = true;
			}
			break;
		case Canvas.KEY_STAR:
			synchronized (this) {
				this.selectPressed = true;
			}
			break;
		case Canvas.KEY_POUND:
			synchronized (this) {
				this.selectPressed = true;
			}
			break;
		case -5:
			synchronized (this) {
				this.selectPressed = true;
			}
			break;
		}
	}

	/**
	 * Recycles the blocks still in the grid, drops the images and empties all the block lists,
	 * then asks for garbage collection before new images load.
	 */
	private void clearBoard() {
		if (images != null) {
			for (int i = 0; i < images.length; ++i) {
				images[i] = null;
			}
		}
		if (grids != null) {
			for (int y = 0; y < grids.length; ++y) {
				for (int x = 0; x < grids[y].length; ++x) {
					if (grids[y][x] != null) {
						grids[y][x].recycle();
					}
					grids[y][x] = null;
				}
				grids[y] = null;
			}
		}
		grids = null;
		nextRow = null;
		stack.removeAllElements();
		fallingBlocks.removeAllElements();
		slidingBlocks.disposeAll();
		matchGroup.disposeAll();
		System.gc();
	}

	/**
	 * blockSize 0 picks 16 px cells with a 48 px bar; any other value picks 11 px cells with a 54
	 * px bar. The grid size then follows from the screen: cols = width / cellsize and rows =
	 * (height - bar) / cellsize.
	 */
	private void startLevel() {
		clearBoard();
		if (blockSize == 0) {
			String imageFiles[] = { levelImageFiles[level], levelImageFiles[level], 
					"/bl01.png", "/bl02.png", "/bl03.png", "/bl04.png", 
					"/cursor0.png", "/cursor_sel0.png" };
			cellsize = 16;
			bottom_bar_height = 48;
			images = loadImages(imageFiles);
		} else {
			String imageFiles[] = { levelImageFiles[level], levelImageFiles[level], 
					"/bl1.png", "/bl2.png", "/bl3.png", "/bl4.png", 
					"/cursor.png", "/cursor_sel.png" };
			cellsize = 11;
			bottom_bar_height = 54;
			images = loadImages(imageFiles);
		}
		// convert background image
		int xa[] = {0, this.width, this.width, 0};
		int ya[] = {0, 0, this.height - bottom_bar_height, this.height - bottom_bar_height};
		Image tmp = Image.createImage(this.width, this.height);
		DirectGraphics tmpDG = DirectUtils.getDirectGraphics(tmp.getGraphics());
		tmpDG.drawImage(images[0], 0, 0, Graphics.LEFT | Graphics.TOP, 0);
		tmpDG.fillPolygon(xa, 0, ya, 0, 4, 0x8F000000);
		images[1] = Image.createImage(tmp);
		cols = this.width / cellsize;
		rows = (this.height - bottom_bar_height) / cellsize;
		// Block reads these statics to turn rows and columns into pixel positions.
		Block.cellSize = this.cellsize;
		Block.boardBottom = this.height - bottom_bar_height;
		grids = new Block[rows][cols];
		nextRow = new byte[cols];
		// The starting fill is half the rows plus level + 1, less 2 for the large cells. For
		// example, 16 rows at level 0 with large cells give 7 filled rows. lines at level 3 is 10
		// + 6 + 1 = 17.
		int filledRows = (rows >> 1) + level + 1;
		this.lines = 10 + level * 2 + level / 2;
		if (blockSize == 0) {
			filledRows -= 2;
		}
		for (byte col = 0; col < cols; ++col) {
			byte color0 = 0;
			for (byte y = 0; y < rows; ++y) {
				if (y < filledRows) {
					color0 = (byte) (rand.nextInt() % 4);
					if (color0 < 0) {
						color0 = (byte) -color0;
					}
					grids[y][col] = Block.obtain(y, col, color0);
				} else {
					grids[y][col] = null;
				}
			}
			// The preview starts with the colour of each column's topmost starting block, or 0 if
			// the column is empty.
			nextRow[col] = color0;
		}
		posX = cols >> 1;
		posY = rows >> 1;
		flash = true;
		selecting = false;
	}

	/**
	 * Consecutive equal file names share one Image. If a load fails, the array comes back with the
	 * rest left null.
	 */
	public static final Image[] loadImages(String fn_images[]) {
		Image images[] = new Image[fn_images.length];
		try {
			images[0] = Image.createImage(fn_images[0]);
			for (int i = 1; i < images.length; ++i) {
				if (fn_images[i].equals(fn_images[i - 1])) {
					images[i] = images[i - 1];
				} else {
					images[i] = Image.createImage(fn_images[i]);
				}
			}
			return images;
		} catch (IOException e) {
			return images;
		}
	}

	/**
	 * Empties the grid into matchGroup, staggering each bounce by x + y so the board clears in a
	 * diagonal wave.
	 */
	private void gatherTiles() {
		playClearSound();
		matchGroup.disposeAll();
		for (int y = 0; y < rows; ++y) {
			for (int x = 0; x < cols; ++x) {
				Block b = null;
				if ((b = grids[y][x]) != null) {
					matchGroup.addElement(b);
					grids[y][x] = null;
					b.startBounce(x + y);
				}
			}
		}
		removing = true;
	}

	/**
	 * A flood fill from the block under the cursor gathers its four-way connected neighbours of
	 * the same colour. matchGroup.hitTest on a block's cell is used to skip blocks already
	 * gathered. A group of three or more is taken off the grid, its columns are flagged, and
	 * scoring and dropping start.
	 */
	private void selectMatchingGroup() {
		Block block0 = null;
		if ((block0 = grids[posY][posX]) != null) {
			byte color = block0.colour;
			matchGroup.disposeAll();
			stack.push(block0);
			while (!stack.empty()) {
				Block block = (Block) stack.pop();
				if (matchGroup.hitTest(block.row, block.column)) {
					continue;
				}
				matchGroup.addElement(block);
				if (block.row > 0 && 
						grids[block.row - 1][block.column] != null &&
						grids[block.row - 1][block.column].colour == color &&
						!matchGroup.hitTest(block.row - 1, block.column)) {
					stack.push(grids[block.row - 1][block.column]);
				}
				if (block.column > 0 && 
						grids[block.row][block.column - 1] != null &&
						grids[block.row][block.column - 1].colour == color &&
						!matchGroup.hitTest(block.row, block.column - 1)) {
					stack.push(grids[block.row][block.column - 1]);
				}
				if (block.row < rows - 1 && 
						grids[block.row + 1][block.column] != null &&
						grids[block.row + 1][block.column].colour == color &&
						!matchGroup.hitTest(block.row + 1, block.column)) {
					stack.push(grids[block.row + 1][block.column]);
				}
				if (block.column < cols - 1 && 
						grids[block.row][block.column + 1] != null &&
						grids[block.row][block.column + 1].colour == color &&
						!matchGroup.hitTest(block.row, block.column + 1)) {
					stack.push(grids[block.row][block.column + 1]);
				}
			}
			if (matchGroup.size() >= 3) {
				clearedColumns = 0;
				for (int i = 0; i < matchGroup.size(); ++i) {
					Block b = (Block) matchGroup.elementAt(i);
					grids[b.row][b.column] = null;
					clearedColumns |= 1 << b.column;
				}
				removing = true;
				applyScore();
				dropFloatingTiles();
				return;
			}
		}
		// Reached for an empty cell or a group smaller than three. The group is only emptied,
		// since its blocks are still in grids.
		selecting = false;
		matchGroup.removeAllElements();
	}


}
