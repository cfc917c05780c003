/*
 * A bitmap button drawn on a Canvas, with shadowed text centred on it and a touch state machine
 * that reports a click on release. Its size comes from the off bitmap, and the optional on bitmap
 * is shown while it is selected. IsPoint is polled with the touch point and reads the engine's
 * input state. A press inside without dragging arms the button and selects it, a release inside
 * returns true once, and a release outside disarms it.
 */
package com.solrevel.UI;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.solrevel.Core.Engine;
import com.solrevel.IO.Input.InputManager;
import com.solrevel.Util.Text;

public class ImgButton {

	/**
	 * Static, so it affects every button: when true, Draw outlines each hit area in translucent
	 * blue.
	 */
	public static boolean showDebug = false;

	Bitmap _imgOff;

	String _text;

	int _x;

	int _y;

	boolean _show;

	/**
	 * How far, in pixels, the hit area reaches past the bitmap on each side while the screen is
	 * not pressed. IsPoint uses 5 while it is pressed.
	 */
	int _tresh_hold = 15;

	/**
	 * Selection state. It chooses the on bitmap, when one exists, and the highlighted text colour.
	 */
	boolean _state;

	Bitmap _imgOn;

	float[] widths;

	RectF rectf = new RectF();

	/**
	 * Set on a press inside and consumed by the release inside, which turns it into one true
	 * result from IsPoint.
	 */
	boolean _clicked = false;

	/**
	 * This constructor leaves _imgOn null, so Draw always shows the off bitmap.
	 */
	public ImgButton(String ttext, int x, int y, Bitmap img) {
		_imgOff = img;
		_text = ttext;
		_x = x;
		_y = y;
		_show = true;
	}

	public ImgButton(String ttext, int x, int y, Bitmap imgOff, Bitmap imgOn) {
		_imgOn = imgOn;
		_imgOff = imgOff;
		_text = ttext;
		_x = x;
		_y = y;
		_show = true;
	}

	public void SetText(String t) {
		_text = t;
	}

	public String GetText() {
		return _text;
	}

	public void CenterX() {
		// Example: a 800-wide renderer and a 200-wide bitmap give x = 300.
		_x = (Engine.instance().getRenderer().getWidth() - GetWidth()) / 2;
	}

	public void CenterY() {
		_y = (Engine.instance().getRenderer().getHeight() - GetHeight()) / 2;
	}

	public void Show(boolean state) {
		_show = state;
	}

	public void Draw(Canvas gr, Paint hsPaint, int alpha) {
		if (!_show)
			return;

		// The alpha, and in debug mode the blue colour, stay set on the caller's Paint after Draw
		// returns.
		hsPaint.setAlpha(alpha);

		if (_state && _imgOn != null)
			gr.drawBitmap(_imgOn, _x, _y, hsPaint);
		else
			gr.drawBitmap(_imgOff, _x, _y, hsPaint);

		final int measuredTextWidth = (int) StrictMath.ceil(hsPaint
				.measureText(_text));
		final int ascent = (int) StrictMath.ceil(-hsPaint.ascent());
		final int descent = (int) StrictMath.ceil(hsPaint.descent());

		final int textHeight = ascent + descent;

		// Text is centred horizontally. The max with 0 makes text wider than the button start at
		// _x instead of to its left.
		final int xx = _x + StrictMath.max(0,
				(GetWidth() - measuredTextWidth) / 2);
		// The baseline sits ascent below the top of the centred text box. Example: height 60,
		// ascent 20 and descent 5 give a text height of 25, so yy = _y + 20 + 17.
		final int yy = _y + ascent
				+ StrictMath.max(0, (GetHeight() - textHeight) / 2);

		if (_state)
			Text.DrawShadowedText(_text, xx, yy, alpha, gr, hsPaint,
					0xffffb424);
		else
			Text.DrawShadowedText(_text, xx, yy, alpha, gr, hsPaint, Color.WHITE);

		if (showDebug) {
			hsPaint.setColor(Color.BLUE);
			hsPaint.setAlpha(80);
			rectf.left = _x - _tresh_hold;
			rectf.top = _y - _tresh_hold;
			rectf.right = _x + GetWidth() + _tresh_hold;
			rectf.bottom = _y + GetHeight() + _tresh_hold;
			gr.drawRect(rectf, hsPaint);
		}

	}

	/**
	 * Sums per-character widths. The buffer grows only when the string is longer than it, and only
	 * the first length entries are added because the buffer may be larger.
	 */
	public int _getTextWidth(String str, Paint paint) {
		if (widths == null || widths.length < str.length()) {
			widths = new float[str.length()];
		}
		paint.getTextWidths(str, widths);
		float totalwidth = 0;
		for (int i = 0; i < str.length(); i++) {
			totalwidth += widths[i];
		}
		return (int) totalwidth;
	}

	public int GetWidth() {
		return _imgOff.getWidth();
	}

	public int GetHeight() {
		return _imgOff.getHeight();
	}

	public void setBitmap(Bitmap b) {
		_imgOff = b;
	}

	public Bitmap GetBitmap() {
		return _imgOff;
	}

	public int GetX() {
		return _x;
	}

	public int GetY() {
		return _y;
	}

	public boolean IsVisible() {
		return _show;
	}

	public boolean IsPoint(int xx, int yy) {
		if (!_show)
			return false;

		// The hit margin is widened to 15 when the screen is not pressed, and narrowed to 5 while
		// a touch is down.
		int tresh = _tresh_hold;

		if (Engine.instance().getInputManager()
				.ButtonIsPressed(InputManager.TOUCHSCREEN))
			tresh = 5;

		// A minimum of 40 makes the hit area at least 40 by 40, centred on the bitmap, even for
		// smaller images.
		final boolean inside = IsInside(xx, yy, 40, tresh);

		if (inside) {
			// A press that is dragging does not arm the button, so sliding onto it does not count
			// as a press.
			if (Engine.instance().getInputManager()
					.ButtonIsPressed(InputManager.TOUCHSCREEN)
					&& !Engine.instance().getInputManager().buttonDragging[InputManager.TOUCHSCREEN]) {
				_clicked = true;
				Select(_clicked);
			} else if (!Engine.instance().getInputManager()
					.ButtonIsPressed(InputManager.TOUCHSCREEN)) {
				Select(false);
				// Returns true once per press-and-release inside. _clicked is cleared so the next
				// poll returns false.
				if (_clicked) {
					_clicked = false;
					return true;
				}
			}
		} else if (!Engine.instance().getInputManager()
				.ButtonIsPressed(InputManager.TOUCHSCREEN)) {
			_clicked = false;
			Select(_clicked);
		}

		return false;

	}

	/**
	 * Example: a 30x20 bitmap at (100,100) with min 40 and tresh 5 gives deltas of 5 and 10. It
	 * accepts x from 90 to 140 and y from 85 to 135.
	 */
	public boolean IsInside(int xx, int yy, int min, int tresh) {
		final int width = StrictMath.max(GetWidth(), min);
		final int height = StrictMath.max(GetHeight(), min);

		final int delta_width = (width - GetWidth()) / 2;
		final int delta_height = (height - GetHeight()) / 2;

		return (xx + tresh >= _x - delta_width && xx - tresh <= _x + GetWidth()
				+ delta_width) && yy + tresh >= _y - delta_height
				&& yy - tresh <= _y + GetHeight() + delta_height;
	}

	public void Select(boolean state) {
		_state = state;
	}

	public boolean IsSelected() {
		return _state;
	}
}
