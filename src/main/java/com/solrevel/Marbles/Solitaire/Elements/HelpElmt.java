/*
 * Shows a help overlay with a background bitmap, a translucent panel of rule text, two images and
 * one Exit button. Draw advances the inherited state machine before painting each frame, so state
 * changes happen only while the element is drawn. Fade-in is instant, and the element then waits
 * in MenuRunning until the button is touched. The touch queues a scene file and enters
 * MenuFadeOut, which loads that file once, clears the running flag and lowers the opacity until it
 * reaches zero and the state becomes MenuLeaving.
 */
package com.solrevel.Marbles.Solitaire.Elements;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.solrevel.Core.Engine;
import com.solrevel.Core.IStateMachine;
import com.solrevel.Core.Overlay.IOverlayElmt;
import com.solrevel.IO.UnscaledBitmapLoader;
import com.solrevel.Marbles.R;
import com.solrevel.UI.ImgButton;
import com.solrevel.Util.Text;

public class HelpElmt extends IStateMachine implements IOverlayElmt
{	
	/**
	 * One-element array so OnEvent and Draw can loop over buttons uniformly; index 0 is the Exit
	 * button.
	 */
	ImgButton[] _Btn;
	Context _context;
	/**
	 * Opacity from 0 to 255 applied to every draw call; it starts full and only decreases during
	 * fade-out.
	 */
	int _alpha = 255;
	/**
	 * Scene file queued by a button touch; empty means nothing is waiting to load.
	 */
	String lvlToLaunch = "";
	/**
	 * True from construction until the first fade-out update; IsRunning reports it.
	 */
	boolean _running = false;
	
	Bitmap _background;
	Bitmap _hm1;
	Bitmap _tuto;
	
	/**
	 * State ids passed to SetState; OnStateUpdate acts only on MenuFadeIn and MenuFadeOut, so
	 * MenuLeaving is a resting end state.
	 */
	public final int MenuFadeIn = 0;
	public final int MenuFadeOut = 1;
	public final int MenuRunning = 2;
	public final int MenuLeaving = 3;

	public HelpElmt( Context c )
	{
		_context = c;
		Resources res = c.getResources();
		_Btn = new ImgButton[1];
		
		_background = UnscaledBitmapLoader.loadFromResource( res, R.drawable.fond );
		_hm1 = UnscaledBitmapLoader.loadFromResource( res, R.drawable.hm1 );
		_tuto = UnscaledBitmapLoader.loadFromResource( res, R.drawable.tuto );
		
		_Btn[0] = new ImgButton( "Exit",  200, 275, UnscaledBitmapLoader.loadFromResource( res, R.drawable.bouton01 ));
		_Btn[0].CenterX();
		_Btn[0].Show(true);
			
		// The running flag is set only after the initial state is chosen.
		SetState( MenuFadeIn );
		_running = true;
	}

	public boolean IsRunning()
	{
		return _running;
	}

	public void OnStateEnter( int state )
	{
	}

	public void OnStateUpdate( int state )
	{
		// No gradual fade-in: the first update forces full opacity and moves straight to
		// MenuRunning.
		if ( state == MenuFadeIn )
		{
			_alpha = 255;
			SetState( MenuRunning );
		}
		else if ( state == MenuFadeOut )
		{
			// The scene is loaded once: the name is cleared when it is queued.
			if ( lvlToLaunch.length() != 0 )
			{
				Engine.instance().LoadFile(lvlToLaunch);
				lvlToLaunch = "";
			}
			
			// Cleared on the first fade-out update, so IsRunning is already false while the fade
			// continues.
			_running = false;
			
			// The int compound assignment truncates, e.g. 255 − 150 × 0.016 = 252.6 becomes 252.
			_alpha -= 150*Engine.instance().GetDeltaTime();
			// A large delta can overshoot below zero; clamping keeps the value valid for
			// Paint.setAlpha.
			if ( _alpha < 0 )
			{
				_alpha = 0;
				SetState( MenuLeaving );
			}
		}
	}

	public void OnStateExit( int state )
	{
	}
	
	public boolean OnEvent( int x, int y )
	{
		for ( int i=0; i<_Btn.length; i++ )
		{
			// Only the first button containing the point acts; false is returned when no button
			// does.
			if (!_Btn[i].IsPoint(x ,y))
				continue;

			if ( i == 0 ) {
				// The file name is stored before the state change so the next fade-out update
				// finds it.
				lvlToLaunch = "myscene.xml";
				SetState( MenuFadeOut );
				Engine.instance().getSoundManager().playSound( R.raw.click2 );
			}
						
			return true;
		}

		return false;
	}

	public void Draw( Canvas gr, float fdt, Paint hsPaint )
	{
		// The state is advanced first so this frame is drawn with the current opacity.
		UpdateSM(fdt);
		
		hsPaint.setAlpha( _alpha );
		if ( _background != null )
			gr.drawBitmap( _background, 0,0, hsPaint );
		
		hsPaint.setColor(Color.BLACK);
		// The panel stays translucent by capping at 110, but follows _alpha once the fade drops
		// below that.
		hsPaint.setAlpha(Math.min( _alpha, 110 ));
		gr.drawRoundRect(new RectF(20,28, 460, 265), 10, 10, hsPaint);

		hsPaint.setColor(Color.BLACK);
		// Restores the full fade opacity after the panel's cap for the text and images that
		// follow.
		hsPaint.setAlpha( _alpha );

		// Each line moves down deltay. marginy adds vertical space between blocks, so lines sit at
		// 48, 73, 98, then 133.
		int posy = 48, deltay = 25;
		int posx = 30, marginy = 10;
		int color = Color.WHITE;
		
		Text.DrawShadowedText( "Marbles is a classic board game. The objective is to empty", posx, posy, _alpha, gr, hsPaint, color);
		posy+=deltay;
		Text.DrawShadowedText( "the board except for a solidary peg by jumping over any ", posx, posy, _alpha, gr, hsPaint, color);
		posy+=deltay;
		Text.DrawShadowedText( "other peg into a hole beyond. 3 boards are available:", posx, posy, _alpha, gr, hsPaint, color);
		posy+=deltay + marginy;
		color = 0xFFFFB424;
		Text.DrawShadowedText( "1) 15 holes (move either horizontaly or diagonaly)", posx, posy, _alpha, gr, hsPaint, color);
		posy+=deltay;
		Text.DrawShadowedText( "2) 33 holes (move either horizontaly or vertically)", posx, posy, _alpha, gr, hsPaint, color);
		posy+=deltay;
		Text.DrawShadowedText( "3) 37 holes (move either horizontaly or vertically)", posx, posy, _alpha, gr, hsPaint, color);
		posy+=deltay + marginy;
		color = Color.WHITE;
		Text.DrawShadowedText( "To play, first touch the screen, drag the peg over any other", posx, posy, _alpha, gr, hsPaint, color);
		posy+=deltay;
		Text.DrawShadowedText( "and then drop it into a hole.", posx, posy, _alpha, gr, hsPaint, color);
		
		// Images are drawn after the text and buttons last, so each layer sits over the one
		// before.
		if ( _tuto != null )
			gr.drawBitmap( _tuto, 270F, 228F, hsPaint );

		if ( _hm1 != null )
			gr.drawBitmap( _hm1, 400F, 135F, hsPaint );

		for ( int i=0; i<_Btn.length; i++ )
			_Btn[i].Draw( gr, hsPaint, _alpha );
	}

	public void Release()
	{
	}

};
