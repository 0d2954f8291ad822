package branora.game;

import java.util.Vector;

/**
 * A list of blocks that can be hit-tested as a whole.
 */
final class RegionList extends Vector {

	/**
	 * Allocates a new <code>RegionList</code>
	 * Must be populated with blocks. 
	 */
	public RegionList() {
		super();
	}
	
	/**
	 * Tests if a cell is taken by any of the blocks
	 * contained inside this list.
	 */
	public final boolean hitTest(int row,int column){
		final int length = size();
		
		for (int i = 0; i < length; i++) {
			if (((Block)elementAt(i)).matchesCell(row,column)) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Removes all blocks from the end of the list and recycles them.
	 */
	public final void disposeAll(){
		while(isEmpty() == false){
			// Taking the last element means no removal shifts the others; each block is recycled
			// only after leaving the list.
			final Block r = (Block) elementAt(size() - 1);
			this.removeElementAt(size() - 1);
			r.recycle();
		}
	}
}
