package com.solrevel.Math;

public class FormatUtil
{
    /**
     * The four bytes of value, most significant first: an ARGB pixel gives A, R, G, B. The second
     * argument is taken as callers pass it and does not change the result.
     */
    public static byte[] int2byte(int value, int unused)
    {
        return new byte[] { (byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value };
    }
}
