/*
 * A base game that keeps a Vector of overlay elements. OnEvent offers a touch to each element
 * until one returns true. DrawElments releases and unregisters any element no longer running, and
 * draws the rest. Init and Term just report success; Update, both Draw methods and finalize do
 * nothing.
 */
package com.solrevel.Game;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.solrevel.Core.Overlay.IOverlayElmt;

import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

public class GameBase implements IGame {

	/**
	 * Elements are tried from index 0 upward, so the earliest registered one gets the touch first.
	 */
	public void OnEvent(int x, int y) 
	{
		// S'il y a des Element, on les passe dessus.
		for (int i = 0; i < _ElmtList.size(); i++) 
			if (_ElmtList.elementAt(i).OnEvent(x, y) == true)
				break;
	}
	public void Update(float fDt) 
	{
	}
	public void Draw(Canvas gr,Paint hsPaint) 
	{
	}
	
	//=============================================                              
		
	public boolean Init(Context context) 
	{
		return true;
	}
	
	//=============================================                              
	
	public boolean Term() 
	{
		return true;
	}
	
	
	//=============================================                              
	
	public boolean RegisterGraphicElement(IOverlayElmt ctrl) 
	{
		// Vector.add returns true, and the same element can be registered twice.
		return _ElmtList.add(ctrl);
	}
	
	//=============================================                              
	
	public boolean UnRegisterGraphicElement(IOverlayElmt ctrl) 
	{
		return _ElmtList.remove(ctrl);
	}
	
	
	//=============================================                              
	
	public void DrawElments(Canvas canvas,float fDT,Paint hsPaint) 
	{
		
		if( _ElmtList.size()==0) return;
		
		// Going backwards means a removal only shifts elements that were already visited, so none
		// is skipped.
		for(int i=_ElmtList.size()-1;i>=0;--i)
		{
			// Null entries are skipped but left in the list.
			if(_ElmtList.elementAt(i)==null)continue;
			if( _ElmtList.elementAt(i).IsRunning() == false )// Cheack if element is still alive
			{
				_ElmtList.elementAt(i).Release();
				UnRegisterGraphicElement(_ElmtList.elementAt(i));
				continue;
			}
		
			_ElmtList.elementAt(i).Draw(canvas, fDT,hsPaint);
		}
	}
	
	
	/** Ensemble de contrôles -- Le parcours se fait de la fin au début */
	private final Vector<IOverlayElmt> _ElmtList = new Vector<IOverlayElmt>(); // Element List
	
	public	void Draw(GL10 gl) 
	{}
	
	//=============================================                              
	public	void finalize()
	{}

}
