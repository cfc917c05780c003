/*
 * Tracks keys, two pointer channels (trackball and touchscreen) and recent orientation samples.
 * Event handlers write current and previous state into the public arrays, the query methods
 * compare the two for press and release edges, and Update clears per-frame movement. Touch
 * positions are also forwarded to the Engine singleton.
 */
package com.solrevel.IO.Input;

import android.content.Context;
import android.view.Menu;

import com.solrevel.Core.Engine;
import com.solrevel.Math.Point2f;

public class InputManager {
	@SuppressWarnings("unused")
	private static InputManager s_mgr;
	/**
	 * Indexed by key code 0 to 255; each lastkeys entry holds the state before the most recent
	 * event for that key.
	 */
	public boolean[] keys;
	public boolean[] lastkeys;
	public boolean[] buttons;
	public boolean[] buttonDragging;
	public boolean[] lastbuttons;
	public Point2f[] buttonsPos;
	public Point2f[] buttonsDeltaPos;
	public Point2f[] buttonsDragPos;
	public Point2f[] buttonsDragDeltaPos;
	
	public static int TRACKBALL = 0;
	public static int TOUCHSCREEN = 1;

	Context _context;
	float[] _pitch;
	float[] _yaw;
	float[] _roll;
	int m_deltapos;

	public InputManager(Context context) {
		keys = new boolean[256];
		lastkeys = new boolean[256];
		buttons = new boolean[2];
		buttonDragging = new boolean[2];
		lastbuttons = new boolean[2];
		buttonsPos = new Point2f[2];
		buttonsDeltaPos = new Point2f[2];
		buttonsDragPos = new Point2f[2];
		buttonsDragDeltaPos = new Point2f[2];
		_pitch = new float[3];
		_yaw = new float[3];
		_roll = new float[3];
		_context = context;
		s_mgr = this;
		for (int i = 0; i < buttons.length; i++) {
			buttonsPos[i] = new Point2f();
			buttonsDeltaPos[i] = new Point2f();
			buttonsDragPos[i] = new Point2f();
			buttonsDragDeltaPos[i] = new Point2f();
		}
	}

	/**
	 * Keeps the last three samples in a ring. getYaw averages them as directions (degrees, 0 to
	 * 360), so 350 and 10 give 0, and unset slots count as 0 until three samples have arrived.
	 */
	public void setOrientation(float pitch, float yaw, float roll) {
		_pitch[m_deltapos] = pitch;
		_yaw[m_deltapos] = yaw;
		_roll[m_deltapos] = roll;
		m_deltapos = (m_deltapos + 1) % _pitch.length;
	}

	public float getYaw() {
		double s = 0, c = 0;
		for (float yaw : _yaw) {
			s += Math.sin(Math.toRadians(yaw));
			c += Math.cos(Math.toRadians(yaw));
		}
		// atan2 gives -180 to 180, so adding 360 and taking the remainder maps -90 to 270.
		return (float) ((Math.toDegrees(Math.atan2(s, c)) + 360) % 360);
	}

	public void OnMenuEvent(int id, Menu menu) {
		Engine.instance().OnMenuEvent(id, menu);
	}

	public void OnKeyEvent(int keyCode, boolean bpressed) {
		// Codes outside the array are ignored here, but the query methods below index without a
		// check, so callers must keep codes under 256.
		if (keyCode < keys.length) {
			lastkeys[keyCode] = keys[keyCode];
			keys[keyCode] = bpressed;
		}
	}

	/**
	 * The edge is only refreshed by the next event for that key, so a held key keeps reporting
	 * true, and a repeated press event turns it false.
	 */
	public boolean KeyIsPressed(int btCode) {
		return !lastkeys[btCode] && keys[btCode];
	}

	public boolean KeyHasBeenPressed(int btCode) {
		return lastkeys[btCode] && !keys[btCode];
	}

	public boolean ButtonIsPressed(int btCode) {
		return !lastbuttons[btCode] && buttons[btCode];
	}

	public boolean ButtonHasBeenPressed(int btCode) {
		return lastbuttons[btCode] && !buttons[btCode];
	}

	public void OnButtonEvent(int btCode, boolean bpressed, float x, float y) {
		if (btCode < buttons.length) {
			// Only the up-to-down transition re-anchors the drag point and clears dragging, so
			// moves while held keep the first anchor.
			if (!buttons[btCode] && bpressed) {
				buttonsDragPos[btCode].x = x;
				buttonsDragPos[btCode].y = y;
				buttonsDragDeltaPos[btCode].x = 0.f;
				buttonsDragDeltaPos[btCode].y = 0.f;
				buttonDragging[btCode] = false;
			}
			lastbuttons[btCode] = buttons[btCode];
			buttons[btCode] = bpressed;
		}
		// Runs for every code, so a press also updates position and delta.
		OnPosEvent(btCode, x, y);
	}

	public void Update(float fDt) {
		for (int i = 0; i < buttons.length; i++) {
			buttonsDeltaPos[i].x = 0;
			buttonsDeltaPos[i].y = 0;
		}
	}

	public void OnPosEvent(int btCode, float x, float y) {
		if (btCode == TRACKBALL) {
			// Trackball values are relative, so each is added to the delta, drag delta and running
			// position.
			buttonsDeltaPos[btCode].x += x;
			buttonsDeltaPos[btCode].y += y;
			buttonsDragDeltaPos[btCode].x += x;
			buttonsDragDeltaPos[btCode].y += y;
			buttonsPos[btCode].x += x;
			buttonsPos[btCode].y += y;
		} else if (btCode == TOUCHSCREEN) {
			// Touch values are absolute: moving from (100,100) to (120,140) gives a delta of
			// (20,40), and with the anchor at (100,100) the 40-unit y move starts dragging, so the
			// drag delta is also (20,40).
			buttonsDeltaPos[btCode].x = x - buttonsPos[btCode].x;
			buttonsDeltaPos[btCode].y = y - buttonsPos[btCode].y;

			// dragging starts once the touch moves more than 30 units from where it went down
			if (Math.abs(x - buttonsDragPos[btCode].x) > 30.f
					|| Math.abs(y - buttonsDragPos[btCode].y) > 30.f) {
				buttonDragging[btCode] = true;
			}
			if (buttonDragging[btCode]) {
				buttonsDragDeltaPos[btCode].x = x - buttonsDragPos[btCode].x;
				buttonsDragDeltaPos[btCode].y = y - buttonsDragPos[btCode].y;
			}

			buttonsPos[btCode].x = x;
			buttonsPos[btCode].y = y;
		}
		if (btCode == TOUCHSCREEN) {
			Engine.instance()._OnEvent(buttonsPos[TOUCHSCREEN].x,
					buttonsPos[TOUCHSCREEN].y);
		}
	}

	private boolean Init() {
		return true;
	}
}
