/*
 * Holds a box as a min and a max corner vector, built from two vectors, another box or six
 * coordinates.
 */
package com.solrevel.Util;

import com.solrevel.Math.Vect;

public class Box {

	public Vect min;
	public Vect max;
	
	public Box(){
		min = Vect.zero;
		max = Vect.zero;
	}
	
	public Box(Vect mi, Vect ma){
		min = mi;
		max = ma;
	}
	
	/**
	 * Shares the other box's vector objects rather than copying them.
	 */
	public Box(Box b){
		min = b.min;
		max = b.max;
	}

	public Box(float min_x, float min_y, float min_z, float max_x, float max_y, float max_z){
		min = new Vect(min_x,min_y,min_z);
		max = new Vect(max_x,max_y,max_z);
	}
	
	public static final Box zero = new Box();
}
