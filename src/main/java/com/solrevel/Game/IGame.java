package com.solrevel.Game;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import javax.microedition.khronos.opengles.GL10;

/**
* Game Interface
* A game need to implement this interface.
*/ 
public interface IGame 
{
	/**
	 * Init and Term report success. Implementers must supply both Draw overloads, for Canvas and
	 * for GL10.
	 */
	public boolean Init(Context context);
	public boolean Term();
	public void Update(float fDt);
	public void OnEvent(int x,int y);
	public void Draw(Canvas gr,Paint hsPaint);
	public void Draw(GL10 gl);
	
};
