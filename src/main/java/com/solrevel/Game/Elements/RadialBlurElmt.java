package com.solrevel.Game.Elements;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.solrevel.Core.Overlay.IOverlayElmt;

/** SKELETON: to be written. */
public class RadialBlurElmt implements IOverlayElmt {
	public RadialBlurElmt(Context context, int drawable) {
	}
	public boolean IsRunning() { return true; }
	public void Release() {}
	public boolean OnEvent(int x, int y) { return false; }
	public void Draw(Canvas canvas, float fDT, Paint paint) {}
}
