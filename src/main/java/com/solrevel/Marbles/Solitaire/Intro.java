/*
 * Draws the intro screen: a "presents" caption that fades in, a promotional banner along the top
 * and a blinking-free "Touch the screen" prompt. A touch release in the top 40-pixel band opens a
 * store search; anywhere else loads the next scene. Init shows a radial blur element on the engine
 * overlay and Term removes it and resets the fade.
 */
package com.solrevel.Marbles.Solitaire;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;

import com.solrevel.Core.Engine;
import com.solrevel.Game.Elements.RadialBlurElmt;
import com.solrevel.Game.IGame;
import com.solrevel.IO.Input.InputManager;
import com.solrevel.Marbles.R;
import com.solrevel.SolrevelActivity;

import javax.microedition.khronos.opengles.GL10;

public class Intro implements IGame{
	
	public static boolean _firstLaunch = false;
	
	public void OnEvent(int x, int y)
	{
		// Acts only when the touch button is no longer held, so a tap fires once on release.
		if (Engine.instance().getInputManager().ButtonIsPressed(InputManager.TOUCHSCREEN)==false)
		{
			// The top 40 pixels cover the two banner lines drawn at y 15 and 32.
			if ( y< 40 )
			{
				String uriString = "market://search?q=pub:SampleStudio";
				Intent myIntent = new Intent(Intent.ACTION_VIEW , Uri.parse(uriString));
				SolrevelActivity.act.startActivity(myIntent);
			}
			else
			{
				// Hides the prompt at once, before the scene load takes over.
				_touch = false;
				Engine.instance().LoadFile("myscene22.xml");
				Engine.instance().getSoundManager().playSound(R.raw.click2);
			}
		}
	}
	public void Update(float fDt){}
	RadialBlurElmt elmt;
	/**
	 * Starts at 60 so the text is faintly visible on the first frame.
	 */
	int _alpha = 60;
	Boolean _touch = true;
	public void Draw(Canvas gr, Paint hsPaint) {
		
		float fsize = hsPaint.getTextSize();
		hsPaint.setTextSize(32);
		hsPaint.setColor(Color.WHITE);
		// Alpha is applied before the step below, so each frame draws the previous frame's value.
		hsPaint.setAlpha(_alpha);
		
		// Grows 200 per second with the frame time capped at 0.1 s, so a stalled frame adds at
		// most 20; at 0.016 s the int sum drops the fraction and adds 3.
		_alpha += 200*Math.min(Engine.instance().GetDeltaTime(), 0.1f);
		
		if ( _alpha >= 255 )
		{
			_alpha = 255;
		}
		
		// Centers the text: with a 480-pixel renderer and 100-pixel text, x is 190.
		int measuredTextWidth = (int)Math.ceil(hsPaint.measureText("presents"));
		gr.drawText("presents",(Engine.instance().getRenderer().getWidth() - measuredTextWidth) / 2,250,hsPaint );
		
		// Restores the caller's text size so the banner uses the paint's original size.
		hsPaint.setTextSize(fsize);
		
		hsPaint.setColor(Color.rgb(255, 196, 36));
		gr.drawText("Did you try Minesweeper 3D Gallery ?",5,15,hsPaint );
		hsPaint.setTextSize(12);
		hsPaint.setColor(Color.WHITE);
		gr.drawText("Game available on the market",5,32,hsPaint );
		
		hsPaint.setTextSize(fsize);
		hsPaint.setColor(Color.BLUE);
		gr.drawText("www.samplestudio.example",320,15,hsPaint );
	
		if ( _touch )
		{
			hsPaint.setColor(Color.WHITE);
			hsPaint.setAlpha(_alpha);
			String text = "Touch the screen";
		    measuredTextWidth = (int)Math.ceil(hsPaint.measureText(text));
			gr.drawText(text,(Engine.instance().getRenderer().getWidth() - measuredTextWidth) / 2,315, hsPaint );
		}	
		
	}
	public boolean Init(Context context)
	{
		elmt = new RadialBlurElmt(context,R.drawable.radial22);
		Engine.instance().getOverlayView().RegisterGraphicElement(elmt);	
		Engine.instance().getOverlayView().ShowHide(true);
		return true;
	}
	public boolean Term()
	{
		// Only a running element is unregistered and released.
		if ( elmt != null && elmt.IsRunning() )
		{ 
			Engine.instance().getOverlayView().UnRegisterGraphicElement(elmt);
			elmt.Release();
			elmt = null;
		}
		Engine.instance().getOverlayView().ShowHide(false);
		// Resetting to 0 makes a later re-entry fade in from fully transparent.
		_alpha = 0;
		return true;
	}
	public void finalize(){
		
	}
	public void Draw(GL10 gl) {
		
	}
}
