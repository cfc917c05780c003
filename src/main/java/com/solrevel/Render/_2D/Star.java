/*
 * Flies one point star toward the viewer on each draw. It projects the star by perspective,
 * rotates it about the screen centre and brightens it as it nears, then sends it back far away
 * once it leaves the screen.
 */
package com.solrevel.Render._2D;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

class Star
{
	public int x;
	public int y;
	public int z;
	
	int type;
	int H,V;
	
	int color = Color.DKGRAY;
	
	Star(int _h,int _v,int _d,int _type)
	{
		type = _type;
		H = _h/2;
		V = _v/2;
		x = (int)(Math.random()*_h) - H;
		y = (int)(Math.random()*_v) - V;
		// A star at the exact centre would project to the centre at every depth and never move.
		if(x==0&&y==0)x=10;
		z = (int) (Math.random()*_d);
	}
	
	public void Draw(Canvas canvas,Paint hsPaint,double rot){
			z-=2;
			if(z<-63)z=100;
			// The divisor z+64 is always at least 1 because z is reset before it can drop below
			// -63. For example, x 100 at z 0 draws 100 from the centre, and at z -32 it draws 200.
			int hh=x*64/(z+64);
			int vv=y*64/(z+64);
			
			double X = hh*Math.cos(rot)-vv*Math.sin(rot);
		    double Y = hh*Math.sin(rot)+vv*Math.cos(rot);
		    
		    hh=(int)X+H;
		    vv=(int)Y+V;
		    
		    // respawn the star once it leaves the screen
		    if(hh<0||hh>H*2)z=100;
		    if(vv<0||vv>V*2)z=100;
		    
		    GrayMe();
		    hsPaint.setColor(color);
		    canvas.drawPoint(hh, vv, hsPaint);
		}

	public void GrayMe()
	{
		// At z of 2 or less, the colour from the previous draw is kept.
		if(z>50)color = Color.DKGRAY;
		else if(z>20)color = Color.GRAY;
		else if(z>10)color = Color.LTGRAY;
		else if(z>2)color = Color.WHITE;
	}
}
