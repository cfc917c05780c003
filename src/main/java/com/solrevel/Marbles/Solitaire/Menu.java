/*
 * Runs the main menu as a small state machine: it fades in, waits for touches, and fades out
 * before loading the chosen scene. Update drives the state machine, whose update callback moves
 * _alpha, and Draw paints background, buttons and theme selector with that alpha. The theme picker
 * starts from the stored profile value, and Term writes the final choice back and saves the
 * profile.
 */
package com.solrevel.Marbles.Solitaire;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.solrevel.Core.Engine;
import com.solrevel.Core.IStateMachine;
import com.solrevel.Game.IGame;
import com.solrevel.IO.UnscaledBitmapLoader;
import com.solrevel.Marbles.Data.GameManager;
import com.solrevel.Marbles.R;
import com.solrevel.Marbles.Solitaire.Elements.HelpElmt;
import com.solrevel.UI.ImgButton;
import com.solrevel.UI.SelectorButton;
import com.solrevel.Util.Text;

import javax.microedition.khronos.opengles.GL10;

public class Menu extends IStateMachine implements IGame {
	/**
	 * State IDs passed to SetState and compared in OnStateUpdate.
	 */
	final public int MenuFadeIn = 0;
	final public int MenuFadeOut = 1;
	final public int MenuRunning = 2;
	final public int MenuLeaving = 3;
	
	ImgButton[] _Btn;

	Bitmap _background;
	Context _context;
	Bitmap _title;
	
	SelectorButton secondaryButton;
	SelectorButton themeSelector;

	HelpElmt elmt;

	int _alpha = 0;
	
	/**
	 * Empty means fading out leads to the leaving state without loading a scene.
	 */
	public String lvlToLaunch = "";
	
	public void OnStateEnter(int state){
	}
	public void OnStateUpdate(int state){
		if ( state == MenuFadeIn ){
			// Rises 255 per second: at 0.5 s per frame it goes 0, 127, 255, switching to
			// MenuRunning once past 255.
			_alpha += Engine.instance().GetDeltaTime()*255;
			if ( _alpha > 255){
				_alpha = 255;
				SetState(MenuRunning);
			}
		}
		else if ( state == MenuFadeOut ){
			_alpha -= Engine.instance().GetDeltaTime()*255;
			if ( _alpha < 0)
			{
				_alpha = 0;
				// The scene is loaded only when fully faded out, so the fade finishes first.
				if ( lvlToLaunch.length() != 0 )
					Engine.instance().LoadFile(lvlToLaunch);
				SetState(MenuLeaving);
			}
		}
	}
	public void OnStateExit(int state){
	}
	
	public void OnEvent(int x, int y)
	{	
			
		// The selector handles its own hit test; its current choice is copied to solitaire._theme
		// on every touch.
		themeSelector.IsPoint(x, y);
		solitaire._theme = themeSelector.GetSelected();
		
		for(int i=0;i<_Btn.length;i++)
		{
			if (_Btn[i].IsPoint(x, y)){
				if ( i == 0 ){
					lvlToLaunch = "myscene33.xml";
					SetState(MenuFadeOut);
					Engine.instance().getSoundManager().playSound(R.raw.click2);
				}
				else if ( i == 1 ){
					elmt = new HelpElmt(_context);
					Engine.instance().getOverlayView().RegisterGraphicElement(elmt);
				}
				// Only the first button hit is handled.
				break;
			}
		}
	}
	public void Update(float fDt)
	{
		UpdateSM(fDt);
	}
	public void Draw(Canvas gr, Paint hsPaint)
	{
		if ( elmt != null ){
			// Drops the help element once it stops running, so Term and a new Help press see null.
			if ( !elmt.IsRunning() )
				elmt=null;
		}
		
		hsPaint.setAlpha(_alpha);

		try{
			if ( _background != null )
				gr.drawBitmap(_background, (480-_background.getWidth())/2, 0, hsPaint);
		}
		catch ( Exception e ){
			
		}
		
		for(int i=0;i<_Btn.length;i++)
		{
			if (_Btn[i]!=null)
				_Btn[i].Draw(gr, hsPaint, _alpha);
		}
		
		Text.DrawShadowedText("Select a theme", 20, 235,_alpha, gr, hsPaint,Color.WHITE);
		themeSelector.Draw(gr, hsPaint, _alpha);
		
	}

	
	public boolean Init(Context context)
	{
		_context = context;
		
		Resources res = context.getResources();
		_Btn= new ImgButton[2];
		
		// Index order matches the stored theme value, e.g. 4 is Soccer.
		String[] text = new String[7];
		text[0] = "Marble";
		text[1] = "Wood";
		text[2] = "Space";
		text[3] = "Pink";
		text[4] = "Soccer";
		text[5] = "Orange";
		text[6] = "Checker";
		
		themeSelector = new SelectorButton(_context,text,150,220,null,null);
		themeSelector.CenterX();
		// Preselects the theme saved in the profile.
		themeSelector.SetSelected(GameManager.instance_2().GetProfile().GetTheme());
		_background = UnscaledBitmapLoader.loadFromResource(context.getResources(), R.drawable.marples03, null);		
		// Select is centered horizontally; Help stays at its fixed position.
		_Btn[0] = new ImgButton("Select",200,275,UnscaledBitmapLoader.loadFromResource(res, R.drawable.bouton01));
		_Btn[0].CenterX();
		_Btn[1] = new ImgButton("Help",370,275,UnscaledBitmapLoader.loadFromResource(res, R.drawable.bouton01));
		
	    // Entering MenuFadeIn starts the menu fully transparent, since _alpha begins at 0.
	    SetState(MenuFadeIn);
	    
		return true;
	}
	public boolean Term()
	{
		// Persists the selector's last choice through the global profile, which is saved to
		// preferences right after.
		GameManager.instance_2().GetProfile().SetTheme(themeSelector.GetSelected());
		GameManager.instance_2().GetProfile().Save();
		
		if ( elmt != null && elmt.IsRunning() )
		{
			Engine.instance().getOverlayView().UnRegisterGraphicElement(elmt);
			elmt.Release();
			elmt = null;
		}
		return true;
	}
	public void Draw(GL10 gl) {
		
	}
}
