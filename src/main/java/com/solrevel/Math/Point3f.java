/*
 * A 3D point held as three public float coordinates, all starting at zero, with none of Vect's
 * operations.
 */
package com.solrevel.Math;

public class Point3f
{
    public float x, y, z;
}
