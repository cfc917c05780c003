/*
 * Describes a horizontal sprite strip of equal-width frames and maps a time to the source
 * rectangle of the frame shown at that moment.
 */
package com.solrevel.Render._2D;

public class AnimeImage {
	
	public int id,allImageSize;
	public int width,height,frameTime,frameSize;
	public AnimeImage (int id,int allImageSize,int width,int h,int frameTime)
	{
		this.id =  id;
		this.allImageSize = allImageSize;
		this.width = width;
		this.height = h;
		this.frameTime = frameTime;
		this.frameSize = allImageSize/width;
	}
	
	public int[] getRectInt(int[] rect,long time)
	{
		// allImageSize must be at least width, or the modulo divides by zero. For example,
		// frameTime 100, 4 frames and time 950 give t 150 and frame 1.
		long t = time % (frameTime*frameSize);
		int frame = (int)(t/frameTime);
		rect[0]=width*frame;
		rect[1]=0;
		rect[2]=width;
		rect[3]=height;
		return rect;
	}
}
