package com.solrevel.Game.Elements;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.solrevel.Core.Engine;
import com.solrevel.Core.Overlay.IOverlayElmt;
import com.solrevel.IO.UnscaledBitmapLoader;

/**
 * Draws an image centred in the upper part of the screen with a radial blur: fainter copies
 * scaled up around its centre, which shrink back onto the sharp image over the first second. It
 * runs until released and lets every touch through.
 */
public class RadialBlurElmt implements IOverlayElmt {
	static final int COPIES = 6;
	static final float SETTLE_TIME = 1.0f;

	final Bitmap _img;
	float _blur = 1;
	boolean _running = true;

	public RadialBlurElmt(Context context, int drawable) {
		_img = UnscaledBitmapLoader.loadFromResource(context.getResources(), drawable);
	}

	public boolean IsRunning() {
		return _running;
	}

	public void Release() {
		_running = false;
	}

	public boolean OnEvent(int x, int y) {
		return false;
	}

	public void Draw(Canvas canvas, float fDT, Paint paint) {
		if (_img == null)
			return;
		_blur = Math.max(0, _blur - fDT / SETTLE_TIME);
		float cx = Engine.instance().getRenderer().getWidth() / 2f;
		float cy = Engine.instance().getRenderer().getHeight() * 2 / 5f;
		int alpha = paint.getAlpha();
		// The sharp image first, then each copy larger and fainter; with no blur left only the
		// sharp image is drawn.
		for (int i = 0; i < (_blur > 0 ? COPIES : 1); i++) {
			float scale = 1 + _blur * 0.6f * i / COPIES;
			paint.setAlpha(255 / (i + 1));
			canvas.save();
			canvas.scale(scale, scale, cx, cy);
			canvas.drawBitmap(_img, cx - _img.getWidth() / 2f, cy - _img.getHeight() / 2f, paint);
			canvas.restore();
		}
		paint.setAlpha(alpha);
	}
}
