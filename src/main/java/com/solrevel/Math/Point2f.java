/*
 * A 2D point held as two public float coordinates, both starting at zero.
 */
package com.solrevel.Math;

public class Point2f
{
    public float x, y;
}
