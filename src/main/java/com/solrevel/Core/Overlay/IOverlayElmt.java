/*
 * Contract for elements that GameOverlay draws, sends touches to, and releases once IsRunning
 * returns false.
 */
package com.solrevel.Core.Overlay;

import android.graphics.Canvas;
import android.graphics.Paint;

public interface IOverlayElmt 
{
	boolean IsRunning();
	void Release();
	boolean OnEvent(int x, int y);
	void Draw(Canvas canvas, float fDT, Paint hsPaint);
}
