/*
 * Draws shadowed text on an Android canvas.
 */
package com.solrevel.Util;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class Text {
	
	public static void DrawShadowedText(String text, int x, int y, int alpha, Canvas gr, Paint hsPaint, int color){

		hsPaint.setColor(Color.BLACK);
		hsPaint.setAlpha(alpha);
		gr.drawText(text, x+1, y+1, hsPaint);
		
		// Drawn after the shadow so it lands on top; alpha is set again since setColor replaces
		// it.
		hsPaint.setColor(color);
		hsPaint.setAlpha(alpha);
		gr.drawText(text, x, y, hsPaint);
		
	}
	
}
