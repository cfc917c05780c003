/*
 * A View that paints the game and a stack of overlay elements over the canvas on each frame.
 * onDraw applies the screen scale and measures the frame time. It then lets the current game draw,
 * draws the registered elements and finally one line of scrolling text along the bottom edge.
 * Elements live in a fixed 20-slot array that is kept packed from slot 0 and guarded by locking on
 * that array, and drawing and touch dispatch walk it from the highest slot down. Ad visibility
 * changes are posted through a Handler, so they run on the thread that owns it.
 */
package com.solrevel.Core.Overlay;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;

import com.admob.android.ads.AdView;
import com.solrevel.Core.Engine;
import com.solrevel.SolrevelActivity;
import com.solrevel.Util.Text;

/**
 * GameOverlay is used to paint transparent layers like images, menus and 
 * whatever you want over the Canvas
 * 
 * GameOverlay supports 5 levels :<br>
 * 
 * OVERLAY_TYPE_INTRO<br>
 * OVERLAY_TYPE_GAME_CLASSIC<br>
 * OVERLAY_TYPE_GAME_MONOLITH<br>
 * OVERLAY_TYPE_GAME_PUZZLE<br>
 * OVERLAY_TYPE_OPTIONS<br>
 * 
 */
 
public class GameOverlay extends View 
{
	public static final int OVERLAY_TYPE_INTRO = 0;
	public static final int OVERLAY_TYPE_GAME_CLASSIC = 1;
	public static final int OVERLAY_TYPE_GAME_MONOLITH = 2;
	public static final int OVERLAY_TYPE_GAME_PUZZLE = 3;
	public static final int OVERLAY_TYPE_OPTIONS = 4;
	
	public static final int DRAW_NAME_ENTRY=1;
	public static final int DRAW_GAME_OPTIONS=2;	
		
	private final Resources res;

	private long m_time = 0;
	private long m_deltaTime;
	long m_deltas[] = new long[5];
	int m_deltapos = 0;
	private int currentTextColor;
	private final Paint hsPaint;
	
	private int direction,goalpha;
	private long lastDrawTime;
	private long timer;

	private IOverlayElmt[] _ElmtList;

	// Constructor
    public GameOverlay(Context context)
    {
        super(context);
        res=context.getResources();
        hsPaint = new Paint();
        hsPaint.setTextSize(16);
        
        // There are twenty slots, and RegisterGraphicElement returns false once all of them are
        // full.
        _ElmtList = new IOverlayElmt[20];
        
		// fade values
		goalpha = 190;
		direction=8;
		lastDrawTime = System.currentTimeMillis();
		timer = System.currentTimeMillis();
	 
		// System level display
	    _debugMgr = new DebugManager(context);
		// Because it is registered first, the debug manager takes slot 0, which the packed layout
		// keeps filled while any element is registered.
		this.RegisterGraphicElement(_debugMgr);
		
        _ad = new AdViewEx(SolrevelActivity.act);
        _ad.setRequestInterval(0);
        _ad.setGoneWithoutAd(true);
    }

    public DebugManager getDebugManager()
    {
    	return _debugMgr;
    }
    
    
    /* This is accesible so we can attach the adds to other classes */
    public View getAdView()
    {
    	return _ad;
    }
    
    /* Used for setting ads visible or not */
    public void ShowHide(boolean show)
	{
	    // The change is posted instead of applied here, so callers need not be on the handler's
	    // thread; handleMessage reads only the viz value.
	    Message msg = mHandler.obtainMessage();
		Bundle b = new Bundle();
        b.putString("text", "");
		if (show) b.putInt("viz", View.VISIBLE);
		else b.putInt("viz", View.GONE);
        msg.setData(b);
        mHandler.sendMessage(msg);
	}
	
  	/* Our AdMob handler */
	private final Handler mHandler = new Handler() 
	{
	    @Override
	    public void handleMessage(Message msg) 
	    {    
	        int vis = msg.getData().getInt("viz");
			_ad.setVisibility(vis);
			// Hiding stops ad requests and turns off focus, clicks and keep-screen-on; showing
			// sets a request interval of 30 and turns them back on.
			if (vis == View.GONE)
			{
				_ad.setRequestInterval(0);

				_ad.setFocusable(false);
				_ad.setFocusableInTouchMode(false);
				_ad.setEnabled(false);
				_ad.setClickable(false);
				_ad.setKeepScreenOn(false);
				_ad.invalidate();
			}
			else
			{
		        _ad.setGoneWithoutAd(true);
		        _ad.setRequestInterval(30);
				
		        _ad.setFocusable(true);
				_ad.setFocusableInTouchMode(true);
				_ad.setEnabled(true);
				_ad.setClickable(true);
				_ad.setKeepScreenOn(true);
				_ad.invalidate();
			}
			_ad.setHorizontalGravity(Gravity.FILL_HORIZONTAL);		
		    _ad.requestLayout();
	    }
	};
  	
	/* Adds an element to the first free slot */
	public boolean RegisterGraphicElement(IOverlayElmt ctrl)
	{
		// Duplicates are not checked, so the same element registered twice takes two slots.
		synchronized(_ElmtList)
		{
			for (int i = 0; i < _ElmtList.length; i++)
			{
				if (_ElmtList[i] == null)
				{
					_ElmtList[i] = ctrl;
					return true;
				}
			}
			return false;
		}
	}

	/* Removes an element and shifts the following ones down */
	public boolean UnRegisterGraphicElement(IOverlayElmt ctrl)
	{
		synchronized(_ElmtList)
		{
			for (int i = 0; i < _ElmtList.length; i++)
			{
				// Elements are matched by reference, and only the first match is removed.
				if (_ElmtList[i] == ctrl)
				{
					// Each later slot moves down one and the last slot is cleared, so removing A
					// from [A,B,C,null,...] leaves [B,C,null,...] and slot 0 stays a valid
					// empty-list test.
					for (int ii = i +1; ii < _ElmtList.length; ii++)
					{
						_ElmtList[i] = _ElmtList[ii];
						i++;
					}
					_ElmtList[i] = null;
					return true;
				}
			}
	        return false;
		}
	}

	/* Called every frame by the OnDraw method (Reverse order) to apply logic */
    public void DrawElments(Canvas canvas, float fDT, Paint paint) 
    {
    	synchronized(_ElmtList)
		{
    		// Slots are packed, so an empty slot 0 means nothing is registered.
    		if (_ElmtList[0] == null )return;
    		
    		
	    	// Walking downward means an element removed here only shifts slots that were already
	    	// visited, and slot 0 draws last, on top; the nested unregister re-enters the same
	    	// lock.
	    	for (int i = (_ElmtList.length - 1); i >= 0 ; i--)
			{
	    		// Is there is a ctrl
	    		if (_ElmtList[i] != null)
	    		{
	    			// is it still running
	    			if (!_ElmtList[i].IsRunning())
	    			{
	    				_ElmtList[i].Release();
	    				UnRegisterGraphicElement(_ElmtList[i]);
	    			}
	    			else 
	    				_ElmtList[i].Draw(canvas,fDT, paint);
	    		}
	    	}
		}
    }
    
    String displayText = "";
    int displayTextX;
    int displayTextWidth;
    boolean immed = false;
    public boolean DisplayScrollText(String text, boolean immediate)
    {
    	synchronized(this)
    	{
    		// A zero width tells the next onDraw to measure the text and pick its starting x.
    		displayTextWidth = 0;
    		displayText = text;
    		immed = immediate;
    		return true;
    	}
    }   
    public boolean DisplayScrollText(String text)
    {
    	return DisplayScrollText(text, false);
    }

	public void Release() 
	{
		synchronized(_ElmtList)
		{
	    	for (int i = 0; i < _ElmtList.length ; i++)
			{
	    		// Is there is a ctrl
	    		if (_ElmtList[i] != null)
	    		{
	    			_ElmtList[i].Release();
	    			_ElmtList[i] = null;
	    		}
	    	}
		}		
	}   

	public boolean OnMenuEvent(int x, MenuItem item)
	{
		return false;
	}

	public boolean OnEvent(float x, float y)
	{
		// Unlike drawing, this walk holds no lock; the highest slot gets the touch first, and the
		// first element that returns true ends the walk.
		if (_ElmtList[0] == null )return false;
		for (int i = (_ElmtList.length - 1); i >= 0 ; i--)
		{
    		// is there is a ctrl
    		if (_ElmtList[i] != null)
    		{
    			if (_ElmtList[i].IsRunning())
    			{
    				if (_ElmtList[i].OnEvent((int)x, (int)y))
    					return true;
    			}
    		}
    	}
		
        return false;
	}


	@Override
	public void onDraw(Canvas canvas){
		
		// Correct for android Pixel Size
		float scx=Engine.instance().getScreenScaleX();
		float scy=Engine.instance().getScreenScaleY();
		Matrix mat=null;
		// A null matrix resets the canvas to identity when no scaling is needed.
		if (Math.abs(scx-1.0f)>0 || Math.abs(scy-1.0f)>0){
			mat=new Matrix();
			mat.preScale(scx, scy);
		}
		
		canvas.setMatrix(mat);
		
		
		try
		{			
			// The first frame sees a delta of 0, and later frames get the wall-clock milliseconds
			// since the previous frame; for example, 16 ms gives a GetDeltaTime of 0.016.
			if (m_time == 0) 
		        m_time = System.currentTimeMillis();

			m_deltaTime = (System.currentTimeMillis() - m_time);
			m_time += m_deltaTime;

			hsPaint.setAlpha( this.goalpha );

			if (Engine.instance()!= null)
			{				
				// Used for rendering shadowed text ;)
				hsPaint.setColor(Color.YELLOW);

				// Draw the current game information
				if (Engine.instance().getGame() != null)
				{
					Engine.instance().getGame().Draw(canvas, hsPaint);				
				}

				// Draw all overlay elements
				this.DrawElments(canvas, GetDeltaTime(), this.hsPaint);

				if (displayText.compareTo("") != 0)
				{
					if (displayTextWidth == 0)
					{
						displayTextWidth = this.getTextWidth(displayText, hsPaint);
						// Scrolling text starts at the right edge, while immediate text is centred
						// and never moves.
						if (!immed)
							displayTextX = this.getWidth();
						else
						{
							int measuredTextWidth = (int) Math.ceil(hsPaint.measureText(displayText));								
							displayTextX = ((this.getWidth() - measuredTextWidth) / 2);
						}
				}

				Text.DrawShadowedText( displayText, displayTextX, this.getHeight()-5, 255, canvas, hsPaint, Color.WHITE);

				if (!immed)
					displayTextX -= this.getWidth() * this.GetDeltaTime() / 4.0f;
				if (displayTextX <= -2 * displayTextWidth)
				{
					displayText = "";
					displayTextWidth = 0;
					displayTextX = -2 * displayTextWidth;
				}
			}
		}
		}
		catch(Exception e)
		{			
			System.out.println(e.toString());
			if (e.getMessage() != null)
			System.out.println(e.getMessage());
			e.printStackTrace();
		}		
	}
	
	/**
	 * Returns time elapsed since previous draw frame.
	 */
	public float GetDeltaTime()
	{
		return m_deltaTime / 1000.0f;
	}
	
	float widths[];
	public int getTextWidth(String str, Paint paint) 
	{
		// The buffer is reused and grows only when a longer string arrives; the per-character
		// widths are summed and truncated to int.
		if (widths == null ||
				widths.length < str.length())
			widths = new float[str.length()];
		paint.getTextWidths(str, widths);
		float totalwidth = 0;
		for (int i = 0; i < str.length(); i++)
		{
			totalwidth += widths[i];
		}
		return (int)(totalwidth);
	}
	
	
	class AdViewEx extends AdView
	{
		public AdViewEx(Activity activity) {
			super(activity);
		}
	}


	DebugManager _debugMgr;
	AdViewEx _ad;
}
