/*
 * A background star placed at a random point in a screen-centred frame; each draw scrolls it by
 * the movement (mx, my), rotated by the view angle, wraps it at the screen edges, then rotates it
 * back to pixels and draws a short diagonal stroke.
 */
package com.solrevel.Game;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

// Background Star (Star in a galaxy ;-) )
class Background_Star {
	double x, y;
	int z;
	int Xmax, Ymax;
	Background_Star(int W, int H) {
		Xmax = W / 2;
		Ymax = H / 2;
		x = Math.random() * W - Xmax;
		y = Math.random() * H - Ymax;
		if (x == 0 && y == 0)
			x = 10;
		z = (int) (Math.random() * 100);
	}
	
	
	// Draw the star
	public void BDraw(Canvas g,Paint hsPaint,int mx,int my,int dx,int dy,double crot,double srot) {
		// Movement is divided by 25 and rotated using crot and srot as cosine and sine; dx and dy
		// are unused.
		x=x-crot*mx/25-srot*my/25;
		y=y+srot*mx/25-crot*my/25;
		if (x<-Xmax) x+=2*Xmax;
		if (x>Xmax) x-=2*Xmax;
		if (y<-Ymax) y+=2*Ymax;
		if (y>Ymax) y-=2*Ymax;
		int h,v;
		h=(int) (x*crot-y*srot)+Xmax; v=(int) (x*srot+y*crot)+Ymax;
		if (h<0) h+=Xmax*2;
		if (h>2*Xmax) h-=Xmax*2;
		if (v<0) v+=Ymax*2;
		if (v>2*Ymax) v-=Ymax*2;
		
		if (z>50) hsPaint.setColor(Color.GRAY);
		else if (z>25) hsPaint.setColor(Color.LTGRAY);
		else hsPaint.setColor(Color.LTGRAY);
		// For z from 1 to 50, d is 1; for z above 50 it comes out 0 and is set to 1; only z = 0
		// gives 2.
		int d = (100-z)/50; if (d==0) d=1;
		g.drawLine(h-d, v-d, h+d, v+d, hsPaint);
	}
	
}
