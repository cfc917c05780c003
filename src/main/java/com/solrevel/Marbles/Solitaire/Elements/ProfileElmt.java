/*
 * Shows a name-entry overlay: an on-screen keyboard of 36 character keys plus a backspace builds a
 * name of at most 10 characters. The name is seeded from the stored profile. Ok passes the name to
 * the profile's SaveA, which returns a reader that Draw polls every frame through _ManageAsynch.
 * While that reader is pending, touches are ignored and the Ok label cycles through dots. When the
 * reply arrives, it is saved to the profile, a popup reports the result and the state moves to
 * MenuFadeOut, which clears the running flag and switches straight to MenuLeaving.
 */
package com.solrevel.Marbles.Solitaire.Elements;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.solrevel.Core.Engine;
import com.solrevel.Core.IStateMachine;
import com.solrevel.Core.Overlay.IOverlayElmt;
import com.solrevel.IO.HttpFileUploader;
import com.solrevel.IO.UnscaledBitmapLoader;
import com.solrevel.Marbles.Data.GameManager;
import com.solrevel.Marbles.R;
import com.solrevel.UI.ImgButton;
import com.solrevel.Util.Text;

public class ProfileElmt extends IStateMachine implements IOverlayElmt
{	
	ImgButton[] _Btn;
	ImgButton _okBtn;
	Context _context;
	int _alpha = 255;
	String lvlToLaunch = "";
	boolean _running = false;
	/**
	 * Name being typed; OnEvent caps it at 10 characters.
	 */
	String _userName = "";
	
	Bitmap _background;
	/**
	 * Non-null while an upload is pending; it blocks key input and drives _ManageAsynch.
	 */
	HttpFileUploader.WebReader _reader;
	/**
	 * Starting at the 0.15 threshold means the first poll with any positive delta adds a dot at
	 * once.
	 */
	float _dt =0.15f;

	public final int MenuFadeIn = 0;
	public final int MenuFadeOut = 1;
	public final int MenuRunning = 2;
	public final int MenuLeaving = 3;

	public ProfileElmt( Context c )
	{
		_context = c;
		
		// A user id of −1 is treated as no stored profile, so the name stays empty.
		if (  GameManager.instance_2().GetProfile().GetUserID() != -1)
			_userName = GameManager.instance_2().GetProfile().GetName();

		Resources res = c.getResources();
		// Slots: 0–25 letters A–Z, 26 '0', 27–35 '1'–'9', 36 backspace.
		_Btn = new ImgButton[37];
		
		// ox and oy keep the origin so each row restarts at the left edge.
		int x = 33, deltax = 11, ox=x;
		int y = 90, deltay = 46, oy=y;
		
		_background = UnscaledBitmapLoader.loadFromResource( res, R.drawable.fond );
			
		for ( int i=0; i<9; i++ )
		{
			char n[] = { (char)('A'+i) };
			_Btn[i] = new ImgButton( String.valueOf(n), x, y, UnscaledBitmapLoader.loadFromResource( res, R.drawable.lcadre ));
			// Each key sits right of the previous one, spaced by its bitmap width plus an 11-pixel
			// gap.
			x +=  _Btn[i].GetWidth() + deltax;
		}		
		y += deltay; x = ox;
		for ( int i=9; i<18; i++ )
		{
			char n[] = { (char)('A'+i) };
			_Btn[i] = new ImgButton( String.valueOf(n), x, y, UnscaledBitmapLoader.loadFromResource( res, R.drawable.lcadre ));
			x +=  _Btn[i].GetWidth() + deltax;
		}		
		y += deltay; x = ox;
		for ( int i=18; i<26; i++ )
		{
			char n[] = { (char)('A'+i) };
			_Btn[i] = new ImgButton( String.valueOf(n), x, y, UnscaledBitmapLoader.loadFromResource( res, R.drawable.lcadre ));
			x +=  _Btn[i].GetWidth() + deltax;
		}		
		{
			// '0' completes the third row after Z, giving it nine keys like the others.
			char n[] = { '0' };
			_Btn[26] = new ImgButton( String.valueOf(n), x, y, UnscaledBitmapLoader.loadFromResource( res, R.drawable.lcadre ));
			x +=  _Btn[26].GetWidth() + deltax;
		}		

		y += deltay; x = ox;
		for ( int i=27; i<36; i++ )
		{
			// '0' + i − 26 maps index 27 to '1' through index 35 to '9'.
			char n[] = { (char)('0'+i-26) };
			_Btn[i] = new ImgButton( String.valueOf(n), x, y, UnscaledBitmapLoader.loadFromResource( res, R.drawable.lcadre ));
			x +=  _Btn[i].GetWidth() + deltax;
		}		

		// backspace key, above the first row
		x = ox + 8*(_Btn[0].GetWidth() + deltax); y = oy - deltay;
		{
			// The backspace sits in the ninth column at y = 90 − 46 = 44.
			char n[] = { '<' };
			_Btn[36] = new ImgButton( String.valueOf(n), x, y, UnscaledBitmapLoader.loadFromResource( res, R.drawable.lcadre ));
			x +=  _Btn[36].GetWidth() + deltax;
		}		

		// Kept outside _Btn so the key loop never appends its label to the name.
		_okBtn = new ImgButton( "Ok", 200, 275, UnscaledBitmapLoader.loadFromResource( res, R.drawable.bouton01 ));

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
		if ( state == MenuFadeIn )
		{
			_alpha = 255;
			SetState( MenuRunning );
		}
		else if ( state == MenuFadeOut )
		{
			if ( lvlToLaunch.length() != 0 )
				Engine.instance().LoadFile(lvlToLaunch);
			
			// Fade-out takes a single update; opacity stays at 255.
			_running = false;
	
			SetState( MenuLeaving );
		}
	}

	public void OnStateExit( int state )
	{
	}
	
	public boolean OnEvent( int x, int y )
	{
		// Every touch is consumed while a reply is pending, so the name cannot change mid-upload.
		if ( _reader != null )
			return true;
		
		for ( int i=0; i<_Btn.length; i++ )
		{
			if (!_Btn[i].IsPoint(x ,y))
				continue;
			
			// Backspace removes the last character and does nothing on an empty name.
			if ( i == 36 )
			{
				if ( _userName.length() != 0 )
					_userName = _userName.substring( 0, _userName.length()-1 );
			}
			else
			{
				// Appends the key's label; past 10 characters, e.g. "ABCDEFGHIJ", further keys are
				// ignored.
				if ( _userName.length() < 10 )
					_userName += _Btn[i].GetText();
			}
			
			return true;
		}

		// Reached only when no key was hit, since a key hit returns earlier.
		if ( _okBtn.IsPoint( x ,y ))
		{
			if ( _userName == null )
				_userName = "";
			
			if ( _userName == "" || _userName.length() == 0 )
				Engine.instance().getUIManager().ShowPopUp("Please enter a name");
			else
			{		
				_reader = GameManager.instance_2().GetProfile().SaveA( _userName );
				// A null reader shows the unavailable popup and leaves input unblocked so Ok can
				// be retried; the click sound plays either way.
				if ( _reader == null )
					Engine.instance().getUIManager().ShowPopUp("Service is not available, try later");
				
				Engine.instance().getSoundManager().playSound( R.raw.click2 );
			}
		}

		// Every touch is reported as handled, even one outside all buttons.
		return true;
	}

	public void Draw( Canvas gr, float fdt, Paint hsPaint )
	{
		UpdateSM(fdt);
		
		hsPaint.setAlpha( _alpha );
		if ( _background != null )
			gr.drawBitmap( _background, 0,0, hsPaint );
				
		hsPaint.setColor(Color.BLACK);
		hsPaint.setAlpha( _alpha );
		Text.DrawShadowedText( "Enter your name:", 50, 30, _alpha, gr, hsPaint, Color.WHITE );
		
		String dispuserName;
		if ( _userName == null || _userName.length() == 0 )
			dispuserName = "<noname>";
		else
			dispuserName = _userName;

		Text.DrawShadowedText( dispuserName, 60, 70, _alpha, gr, hsPaint, Color.YELLOW );
	
		for ( int i=0; i<_Btn.length; i++ )
			_Btn[i].Draw( gr, hsPaint, _alpha );

		_okBtn.Draw( gr, hsPaint, _alpha );
		
		// Polled after drawing, so label changes appear on the next frame.
		_ManageAsynch();
	}
	
	// Polls the pending profile upload, animating the Ok button while it runs
	void _ManageAsynch()
	{
		if ( _reader == null )
			return;
		
		try
		{			
			_dt += Engine.instance().GetDeltaTime();
			// Each time more than 0.15 of delta accumulates, one dot is added; "Ok" → "Ok." →
			// "Ok.." (length 4) clears to "", then "." → ".." → "..." → "...." clears again.
			if ( _dt > 0.15f )
			{
				_dt = 0.f;
				_okBtn.SetText( _okBtn.GetText()+"." );
				if ( _okBtn.GetText().length() > 3 )
					_okBtn.SetText( "" );
			}
			// Returning here skips clearing _reader, so polling resumes next frame.
			if ( _reader.IsBusy() )
				return;

			_okBtn.SetText( "Ok" );
			if ( _reader.IsValid() )
			{
				// After saving, the profile's user id decides whether success or failure is
				// reported.
				GameManager.instance_2().GetProfile().Save( _reader );
				if ( GameManager.instance_2().GetProfile().GetUserID() != -1 )
					Engine.instance().getUIManager().ShowPopUp("Profile updated");
				else
					Engine.instance().getUIManager().ShowPopUp("Profile was not updated, try later");
			}
			else
				Engine.instance().getUIManager().ShowPopUp("Service is not available, try later");
									
			// The overlay leaves only after a finished reply, valid or not.
			SetState( MenuFadeOut );
		}
		catch ( Exception e )
		{	
			// On an exception the state is unchanged and the reader is cleared below, so the user
			// can press Ok again.
			e.printStackTrace();
			Engine.instance().getUIManager().ShowPopUp("Service is not available, try later");
		}
		
		// Reached after a finished reply or an exception, unblocking input.
		_reader = null;
	}
	
	public void Release()
	{	
	}
};
