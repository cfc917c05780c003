/*
 * An IGame that does nothing: Init and Term report success, and the update, event and both draw
 * methods are empty, so it fills any place an IGame is required.
 */
package com.solrevel.Game;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import javax.microedition.khronos.opengles.GL10;

public class Simple implements IGame {

	
	public void OnEvent(int x, int y) 
	{}
	public void Update(float fDt) 
	{}
	public void Draw(Canvas gr,Paint hsPaint) 
	{}
	
	//=============================================                              
		
	public boolean Init(Context context) {
		return true;
	}
	
	//=============================================                              
	
	public boolean Term() {
		return true;
	}

	public void Draw(GL10 gl) {
		
		
	}
}
