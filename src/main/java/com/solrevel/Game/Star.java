/*
 * A starfield point flying toward the viewer. Each Draw lowers z by 2 and scales x and y by
 * 64/(z+64). It rotates the point by rot about the screen centre and resets it to depth 100 when
 * it leaves the screen. GrayMe lightens it as it nears.
 */
package com.solrevel.Game;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

class Star {	
	public int x, y,z;
	int type;
	int color = Color.DKGRAY;
	int H,V;
	Star(int w,int h,int depth,int t){
		type=t;
		H=w/2; V=h/2;
		x = (int)(Math.random()*w) - H;
		y = (int)(Math.random()*h) - V;
		if (x==0 && y==0) x=10;
		z = (int) (Math.random()*depth);
	}
	
	public void Draw(Canvas g,Paint hsPaint,double rot)
	{
		
		int h,v,hh,vv;
		
		z = z-2;
		
		// This reset keeps z+64 at least 1, so the integer division below never divides by zero.
		if (z<-64+1) z=100;
		
		 hh = x*64/(z+64); 
		 vv = y*64/(z+64);
		 double X=hh*Math.cos(rot)-vv*Math.sin(rot);
		 double Y=hh*Math.sin(rot)+vv*Math.cos(rot);
			
		 h = (int)X+H; 
		 v = (int)Y+V;
		
		if (h<0 || h>H*2) z=100;
		if(v<0 || v>V*2) z=100;
		
		GrayMe();
		hsPaint.setColor(color);
		g.drawPoint(h, v, hsPaint);
	}
	
	public void GrayMe()
	{
		if (z>50) color = Color.DKGRAY;
		else if (z>20) color = Color.GRAY;
		else if (z>10) color = Color.LTGRAY;
		else if (z>2) color = Color.WHITE;
	}
}
