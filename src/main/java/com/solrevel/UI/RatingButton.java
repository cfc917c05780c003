/*
 * A row of five rating slots. Draw shows _value + 1 on images followed by off images up to five,
 * each placed one scaled on-image width plus 2 pixels after the last. Touching inside the row sets
 * _value from the x position and marks the button dirty. Editing can be switched off, and then
 * every point is treated as outside.
 */
package com.solrevel.UI;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.solrevel.IO.UnscaledBitmapLoader;

public class RatingButton {

	Bitmap _imgOff;

	int _x;

	int _y;

	/**
	 * Index of the last lit slot. Value 2 draws three on images and two off.
	 */
	int _value;

	/**
	 * Set by UpdateValueFromPoint but not by _SetValue.
	 */
	boolean _dirty; // means the value was changed, so it needs a rendering

	boolean _canedit; //can edit rating

	float _scale;

	Bitmap _imgOn;

	public RatingButton(Context context, int value, int x, int y, int ron, int roff) {
		Resources res = context.getResources();

		_imgOff = UnscaledBitmapLoader.loadFromResource(res, roff);
		_imgOn = UnscaledBitmapLoader.loadFromResource(res, ron);

		_x = x;
		_y = y;
		_value = value;
		_dirty = false;
		_canedit = true;
		_scale = 1;
	}

	public void EnableEdit(boolean edit) {
		_canedit = edit;
	}

	public void SetScale(float s) {
		_scale = s;
	}

	public void Draw(Canvas gr, Paint hsPaint, int alpha) {
		hsPaint.setColor(Color.BLACK);
		hsPaint.setAlpha(alpha);

		int xx = _x;
		int yy = _y;
		int i = 0;
		for (i = 0; i <= _value; i++) {
			if (_scale == 1)
				gr.drawBitmap(_imgOn, xx, yy, hsPaint);
			else
				gr.drawBitmap(_imgOn, null, new RectF(xx, yy,
						xx + _imgOn.getWidth() * _scale, yy
								+ _imgOn.getHeight() * _scale), hsPaint);

			// The step is the scaled width plus a 2-pixel gap. Example: width 20 at scale 1.5
			// steps 32 pixels.
			xx += _imgOn.getWidth() * _scale + 2;

		}

		for (i = _value + 1; i < 5; i++) {
			gr.drawBitmap(_imgOff, xx, yy, hsPaint);
			xx +=  _imgOn.getWidth() * _scale + 2;
		}

	}

	public boolean IsDirty() {
		return _dirty;
	}

	public int GetWidth() {
		// Five steps, including the trailing gap. Example: width 20 at scale 1 gives (20 + 2) * 5
		// = 110.
		return (int) ((_imgOn.getWidth() * _scale + 2) * 5);
	}

	public int GetHeight() {
		return (int) (_imgOn.getHeight() * _scale);
	}

	/**
	 * The bounds are inclusive on all four edges.
	 */
	public boolean IsPoint(int xx, int yy) {
		if (!_canedit)
			return false;
		if (xx < _x || xx > _x + GetWidth() || yy < _y
				|| yy > _y + GetHeight())
			return false;
		return true;
	}

	public boolean UpdateValueFromPoint(int xx, int yy) {
		if (IsPoint(xx, yy)) {
			// The x offset is divided by the step and clamped to 4. Example: step 22 and offset 50
			// give 2; the right edge at offset 110 gives 5, which is clamped to 4.
			_value = StrictMath.min((int) ((xx - _x) / (_imgOn.getWidth() * _scale + 2)), 4);
			_dirty = true;
		}
		// Returns false in every case. The change shows through IsDirty and GetValue.
		return false;
	}

	void _SetValue(int value) {
		_value = value;
	}

	public int GetValue() {
		return _value;
	}
}
