package com.solrevel.Util;

public class FixedPointFloat {

	/**
	 * The cast truncates toward zero; magnitudes of 32768 and up saturate.
	 */
	public static int floatToFixedPoint(float number)
	{
		// Scale number by 2^16 to simulate 16.16
		// Thus, 0.1f would be 0x00001999;
		return (int)(number * 0x10000);	
	}

	public static float fixedPointToFloat(int number)
	{
		// return a floating point number that is
		// the fixed point, 16.16 given.
	    return (number)/((float)(0x10000));
	}

}
