/*
 * Activity that creates the Engine and shows its GL view with the overlay view layered on top,
 * both filling the screen. Both views are made non-focusable and non-clickable, so key, trackball,
 * touch and menu events fall through to the handlers here, which forward them to the engine's
 * input manager. Lifecycle calls are passed on too: onStart runs Init, onResume and onPause
 * forward to the engine and take or let go of a screen wake lock, onStop saves the game profile,
 * and onDestroy runs Term.
 */
package com.solrevel;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.solrevel.Core.Engine;
import com.solrevel.Game.Data.IGameManager;
import com.solrevel.IO.Input.InputManager;

public class SolrevelActivity extends Activity {
	public static SolrevelActivity act;
	boolean mCurDown = false;
	android.os.PowerManager.WakeLock mWakeLock;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// act points to the most recently created instance and is set before the Engine is
		// constructed.
		act = this;		
		// Must be before setContentView, or Illegal State Exceptions occur.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Engine engine = new Engine(this);
		// setContentView places the GL view first, and addContentView later stacks the overlay
		// view above it.
		setContentView(engine.getGLView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		// Without focus or click handling on the views, unhandled touches reach this activity's
		// onTouchEvent.
		engine.getGLView().setFocusable(false); 
		engine.getGLView().setFocusableInTouchMode(false); 
		engine.getGLView().setClickable(false); 
		engine.getGLView().setLongClickable(false); 
		
		addContentView(engine.getOverlayView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		engine.getOverlayView().setFocusable(false); 
		engine.getOverlayView().setFocusableInTouchMode(false); 
		engine.getOverlayView().setClickable(false); 
		engine.getOverlayView().setLongClickable(false); 

		try {
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			// The lock is held from creation, let go while paused and taken again on resume;
			// onDestroy lets it go for good. Any failure here is ignored, and the others check for
			// null.
			mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "MinesweeperGallery");
			// Because the lock is not reference counted, the acquire here and the one in onResume
			// are both undone by the single release in onPause.
			mWakeLock.setReferenceCounted(false);
			mWakeLock.acquire();

		} catch (Exception e) {
		}
	}

	@Override
	protected void onResume() {
		try {
			super.onResume();
			if (mWakeLock != null) mWakeLock.acquire();
			Engine.instance().onResume();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		try {
			super.onPause();
			if (mWakeLock != null) mWakeLock.release();
			Engine.instance().onPause();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	protected void onStart() {
		try {
			super.onStart();
			// Init runs only when an engine instance exists.
			if (Engine.instance() != null) Engine.instance().Init();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onRestart() {
		try {
			super.onRestart();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStop() {
		// The profile is saved before super.onStop and outside the try, so an exception while
		// saving is not caught here.
		IGameManager.instance().GetProfile().Save();
		try {
			super.onStop();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		try {
			if (Engine.instance() != null) Engine.instance().Term();
			if (mWakeLock != null) mWakeLock.release();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}


	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		Engine.instance().getInputManager().OnKeyEvent(keyCode, false);
		return super.onKeyUp(keyCode, event);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The key-down state is written while holding the Engine instance's monitor.
		synchronized (Engine.instance()) {Engine.instance().getInputManager().OnKeyEvent(keyCode, true);}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		synchronized (Engine.instance()) {
			// Trackball x and y are multiplied by the reported precision; a down action becomes a
			// button press, an up action a release, and every other action a position update.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				Engine.instance().getInputManager().OnButtonEvent(InputManager.TRACKBALL, true, event.getX()*event.getXPrecision(), event.getY()*event.getYPrecision());
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				Engine.instance().getInputManager().OnButtonEvent(InputManager.TRACKBALL, false, event.getX()*event.getXPrecision(), event.getY()*event.getYPrecision());
			} else {
				Engine.instance().getInputManager().OnPosEvent(InputManager.TRACKBALL, event.getX()*event.getXPrecision(), event.getY()*event.getYPrecision());
			}
		}	

		return super.onTrackballEvent(event);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
			// A touch down sends both a press and a position, so the position is set from the
			// first contact; actions other than down, move and up are not forwarded.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				Engine.instance().getInputManager().OnButtonEvent(InputManager.TOUCHSCREEN, true, event.getX(), event.getY());
				Engine.instance().getInputManager().OnPosEvent(InputManager.TOUCHSCREEN, event.getX(), event.getY());
			} else if(event.getAction() == MotionEvent.ACTION_MOVE){
				Engine.instance().getInputManager().OnPosEvent(InputManager.TOUCHSCREEN, event.getX(), event.getY());
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				Engine.instance().getInputManager().OnButtonEvent(InputManager.TOUCHSCREEN, false, event.getX(), event.getY());
			}

		boolean res = super.onTouchEvent(event);

		// Sleeping 16 ms on the UI thread after each touch event limits delivery to about sixty
		// touch events per second.
		try {Thread.sleep(16);} catch (InterruptedException e) {e.printStackTrace();}
		return res;
	}

	private static final int FADE_ID = Menu.FIRST+1;

	private static final int CLEAR_ID = Menu.FIRST;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Menu creation is reported with id -1 and the menu itself, and a selection with the item
		// id and a null menu.
		Engine.instance().getInputManager().OnMenuEvent(-1, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Engine.instance().getInputManager().OnMenuEvent(item.getItemId(), null);
		return super.onOptionsItemSelected(item);
	}
}
