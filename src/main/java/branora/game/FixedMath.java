/*
 * Converts ints to and from 16.16 fixed point and multiplies or divides such values, doing the
 * intermediate arithmetic in long.
 */
package branora.game;

/**
 * Class for 16.16 fixed-point number manipulation.
 * 
 */
public final class FixedMath {
	
	public static final int toInt(int fixed){
		// The arithmetic shift rounds toward negative infinity, so -1.5 becomes -2.
		return fixed >> 16;
	}
	
	public static final int fromInt(int value){
		return value << 16;
	}
	
	public static final int mul(int fact1, int fact2){
		final long mulValue = ((long)fact1 * fact2);
		
		return (int) (mulValue >> 16);
	}
	
	public static final int div(int fact1, int fact2){
		final long divValue = ((long)fact1 << 32);
		
		// A zero divisor throws ArithmeticException.
		return (int) ((divValue / fact2) >> 16);
	}
}
