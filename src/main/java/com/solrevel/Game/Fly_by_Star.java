/*
 * A star that flies toward the viewer. Each draw lowers its depth z by 2 and scrolls it by the
 * rotated movement, slowed for nearer stars. It then projects it with perspective and resets it to
 * depth 100 once the projection leaves the screen.
 */
package com.solrevel.Game;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

// Fly By game Star
class Fly_by_Star {
		double x, y;
		int z;
		int Xmax, Ymax;
		Fly_by_Star(int W, int H) {
			Xmax = W / 2;
			Ymax = H / 2;
			x = Math.random() * W - Xmax;
			y = Math.random() * H - Ymax;
			if (x == 0 && y == 0) x = 10;
			z = (int) (Math.random() * 100);
		}
		
		public void Draw(Canvas g,Paint hsPaint,int mx,int my,int dx,int dy,double crot,double srot) {
			z=z-2;
			x=x-(crot*mx/25-srot*my/25)*(z+62)/162;
			y=y+(srot*mx/25-crot*my/25)*(z+62)/162;
			if (x<-Xmax) x+=2*Xmax;
			if (x>Xmax) x-=2*Xmax;
			if (y<-Ymax) y+=2*Ymax;
			if (y>Ymax) y-=2*Ymax;
			// The scale is 128/(z+64): 1 at z = 64 and 2 at z = 0, so near stars spread outward.
			double X = x*128/(z+64);
			double Y = y*128/(z+64);
			if (X<-Xmax || X>Xmax) z=100;
			if (Y<-Ymax || Y>Ymax) z=100;
			int h = (int)(X*crot-Y*srot)+Xmax;
			int v = (int)(X*srot+Y*crot)+Ymax;
		
			if (z>50) hsPaint.setColor(Color.GRAY);
			else if (z>25) hsPaint.setColor(Color.LTGRAY);
			else hsPaint.setColor(Color.WHITE);
			// d reaches 2 only once z is 20 or less (80/40); every star drawn with d = 1 is forced
			// white.
			int d = (100-z)/40; if (d==0) d=1;
			if (d==1) hsPaint.setColor(Color.WHITE);
			g.drawLine(h-d, v-d, h+d, v+d, hsPaint);
		}
	}
