/*
 * Models one coloured board cell and animates its movement. obtain hands out pooled instances
 * placed using the static cellSize and boardBottom, where row grows upward while pixel Y grows
 * downward. startBounce, dropRows or slideColumns then set velocity, acceleration and target.
 * Repeated update calls integrate the motion until the block passes its target and moving clears,
 * and recycle returns a block to the pool for the next obtain.
 */
package branora.game;

import java.util.Vector;

final class Block {

	public byte row;
	public byte column;
	public byte colour;

	public int pixelX;
	public int pixelY;
	public boolean moving;
	private byte targetRow = -1;
	private byte targetColumn = -1;
	
	/**
	 * Both must be set before obtain, since every position is derived from them; with cellSize 16
	 * and boardBottom 200, row 3 column 2 sits at pixel (32, 152).
	 */
	public static int cellSize;
	public static int boardBottom;
	
	private static final int bounceX[] = { 3, -3, 5, 0, -2, 5, -5 };
	private static final int bounceY[] = { -50, -30, 10, -40, -20, -25, -10 };
		
	private final static int acceleration = FixedMath.fromInt(64);
	
	// Motion state
	private int velocityX;
	private int velocityY;
	private int accelX;
	private int accelY;
	private int fixedX;
	private int fixedY;
	
	private static Vector pool = null;
	
	/* Return a new instance of the block with values copied from the
	   parameters. May return a block from the pool. */
	public final static Block obtain(byte r, byte c, byte col) {
		if (pool == null) 
			pool = new Vector();
		
			if(pool.isEmpty()) {
				return new Block(r, c, col);
			} else {
				Block newBlock = (Block)pool.elementAt(
						pool.size() - 1);
				pool.removeElementAt(pool.size() - 1);
				return newBlock.reinit(r, c, col);
			}
	}
	
	public final void recycle() {
		pool.addElement(this);
	}
	
	private Block reinit(byte r, byte c, byte col) {
		colour = col;
		row = r;
		column = c;
		
		pixelX = column * cellSize;
		pixelY = boardBottom - row * cellSize;
		
		velocityY = 0;
		velocityX = 0;
		targetColumn = -1;
		targetRow = -1;
		
		return this;
	}
	
	/**
	 * Create a tile at the given location, using position offset and cell
   * size for determining pixels.
   *
	 */
	private Block(byte r, byte c, byte col)	{
			this.accelY = acceleration;
			this.accelX = acceleration;
		
		colour = col;
		row = r;
		column = c;
		
		pixelX = column * cellSize;
		pixelY = boardBottom - row * cellSize;
		
		velocityY = 0;
		velocityX = 0;
	}
	
	final boolean matchesCell(int r, int c) {
		if (row == r && column == c)
			return true;
		
		return false;
	}
	
	

	public final void update(int deltaTime) {
		// Set by whoever starts the motion
		if (!moving) return;
		
		// td = deltaTime
		// vt = vel + accel * td
		// st = initialPos + vel * td + .5 * accel * (td*td)
		int ovx = velocityX;
		int ovy = velocityY;
		// Scales elapsed milliseconds so that 512 ms is one time unit; a 256 ms frame gives half a
		// unit.
		int td = FixedMath.div(FixedMath.fromInt(deltaTime),
					FixedMath.fromInt(512));
		
		velocityX += FixedMath.mul(accelX, td);
		// Moves by the average of the old and new velocity over the step, which matches the
		// position formula above for constant acceleration.
		fixedX += FixedMath.mul(ovx + velocityX, td) >> 1;

		velocityY += FixedMath.mul(accelY, td);
		fixedY += FixedMath.mul(ovy + velocityY, td) >> 1;
		
		pixelX = FixedMath.toInt(fixedX);
		pixelY = FixedMath.toInt(fixedY);
		
		// A horizontal slide ends once pixelX passes the target column's edge in the direction of
		// travel, then snaps there; for column 2 sliding by 1 with cellSize 16, it stops when
		// pixelX exceeds 48.
		if (targetColumn >= 0 && 
        ((targetColumn < column && pixelX < targetColumn * cellSize) ||
			  (targetColumn > column && pixelX > targetColumn * cellSize))) {
			// done
			column = targetColumn;
			pixelX = column * cellSize;

			moving = false;
		} else if (pixelY > boardBottom - targetRow * cellSize) {
			// done
			row = targetRow;
			// Snaps to the target row's y once pixelY has passed it; a bounce leaves targetRow at
			// -1, so a bounced block stops one cell below boardBottom with row set to -1.
			pixelY = boardBottom - targetRow * cellSize;

			moving = false;
		}
	}

	// assign a starting velocity picked by id
	public final void startBounce(int id) {
		// id wraps over the seven entries, so id 9 uses pair 2: X 5 and Y 10.
		velocityX = FixedMath.fromInt(bounceX[id %bounceX.length]);
		velocityY = FixedMath.fromInt(bounceY[id %bounceY.length]);
		accelX = 0;
		accelY = acceleration;
		targetRow = -1;
		targetColumn = -1;
		fixedX = FixedMath.fromInt(pixelX);
		fixedY = FixedMath.fromInt(pixelY);

		moving = true;
	}
	
	public final void dropRows(byte dist) {
		velocityX = 0;
		velocityY = FixedMath.fromInt(-row);
		accelX = 0;
		accelY = acceleration;
		targetRow = (byte)(row + dist);
		targetColumn = -1;
		
		fixedX = FixedMath.fromInt(pixelX);
		fixedY = FixedMath.fromInt(pixelY);
		
		moving = true;
	}
	
	public final void slideColumns(byte dist) {
		velocityX = FixedMath.fromInt(dist);
		velocityY = 0;
		accelX = (dist < 0 ? -acceleration : acceleration);
		accelY = 0;
		
		targetRow = -1;
		targetColumn = (byte)(column + dist);
		
		fixedX = FixedMath.fromInt(pixelX);
		fixedY = FixedMath.fromInt(pixelY);
		
		moving = true;
	}
}
