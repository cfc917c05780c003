/*
 * A horizontal selector that steps an index between a minimum and a maximum, with an arrow button
 * on each side. For each index it shows an image with a label, the label alone, or the index
 * number. The constructor places the arrows around a column at least 150 pixels wide. SetSelected
 * clamps the index, hides any arrow that cannot move further and restarts a fade that each Draw
 * call advances. IsPoint handles touch on the arrows and on the current image.
 */
package com.solrevel.UI;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.solrevel.Core.Engine;
import com.solrevel.IO.Input.InputManager;
import com.solrevel.IO.UnscaledBitmapLoader;
import com.solrevel.Util.Text;

public class SelectorButton {
	ImgButton[] _Btn;
	int _x;
	int _y;
	
	int _col = 0xffffb424;
	/**
	 * Transition alpha: 255 right after a change, then lowered by Draw until 0; while it is
	 * nonzero the previous item fades out and the new one fades in.
	 */
	int _aalpha = 0;
	boolean _show;
	boolean _state;
	
	int _selfileindex = 0;
	/**
	 * Index being faded out; Draw sets it equal to the current index once the fade ends.
	 */
	int _selPrevfileindex = 0;
	
	int _maxValue;
	int _minValue;
	
	String[] _text;
	Bitmap[] _imgOn;
	Bitmap _backimg;
	
	public SelectorButton(Context context, String[] ttext, int x,int y, Bitmap[] img,Bitmap backimg)
	{
		this._imgOn = img;
		this._text = ttext;
		// The maximum comes from the label count, otherwise from the image count; the minimum
		// stays 0 unless SetMinValue changes it.
		if (_text!=null)
			_maxValue = _text.length-1;
		else if (img!=null)
			_maxValue = img.length-1;
	
		this._x = x;
		this._y = y;
		this._show = true;
		this._backimg = backimg;
		
		int xx = _x;
		int yy = _y;
		if (img!=null && img[0]!=null)
		{
			// Moves the arrows down by half the first image's height so they sit level with its
			// middle.
			yy+= img[0].getHeight()/2;
		}
			
		Resources res = context.getResources();
		_Btn = new ImgButton[2];
		
		if (Engine.instance().getUIManager().GetLeftDefaultButton()!=-1)	
			_Btn[0] = new ImgButton("",xx,yy, UnscaledBitmapLoader.loadFromResource(res,Engine.instance().getUIManager().GetLeftDefaultButton()));
		// Right arrow x = left arrow width + 10 gap + column width; e.g. a 40 px arrow with a 100
		// px image gives _x+40+10+150 = _x+200.
		if (img!=null && img[0]!=null)
			xx+=_Btn[0].GetWidth()+10+Math.max(150,img[0].getWidth());
		else
			xx+=_Btn[0].GetWidth()+10+150;
		
		if (Engine.instance().getUIManager().GetRightDefaultButton()!=-1)	
			_Btn[1] = new ImgButton("",xx,yy, UnscaledBitmapLoader.loadFromResource(res, Engine.instance().getUIManager().GetRightDefaultButton()));
		
		this.SetSelected(0);
	}
	public void CenterX()
	{
		int xx = _x;
		// The arrows move by the same offset as _x, so the layout keeps its shape.
		this._x = (Engine.instance().getRenderer().getWidth()-this.GetWidth())/2;
		
		this._Btn[0]._x+=_x-xx;
		this._Btn[1]._x+=_x-xx;
	}
	public void CenterY()
	{
		int yy = _y;
		this._y = (Engine.instance().getRenderer().getHeight()-this.GetHeight())/2;
		
		this._Btn[0]._y+=_y-yy;
		this._Btn[1]._y+=_y-yy;
	}
	public void SetColor(int col)
	{
		this._col = col;	
	}
	public void SetMaxValue(int max)
	{
		this._maxValue = max;
		if (_selfileindex>=_maxValue)
			_selfileindex = _maxValue;
		this.SetSelected(_selfileindex);
	}
	public void SetMinValue(int min)
	{
		this._minValue = min;
		if (_selfileindex<=_minValue)
			_selfileindex = _minValue;
		this.SetSelected(_selfileindex);
	}
	public void Show(boolean state)
	{
		this._show = state;
	}
	public int GetSelected()
	{
		return this._selfileindex;
	}
	public void SetSelected(int sel)
	{
		// The previous index is saved before clamping, so a request beyond a bound may leave
		// previous and current equal, which cancels the fade in Draw.
		this._selPrevfileindex = this._selfileindex;
	
		_aalpha = 255;
		this._selfileindex = sel;
		// The maximum is applied first and the minimum second, so if min exceeds max the index
		// ends at min.
		if (this._selfileindex>=_maxValue)
		{
			this._selfileindex=_maxValue;
			this._Btn[1].Show(false);
		} else {
			this._Btn[1].Show(true);
		}
		if (this._selfileindex<=_minValue)
		{
			this._selfileindex=_minValue;
			this._Btn[0].Show(false);
		} else {
			this._Btn[0].Show(true);
		}
	}
	public void Draw(Canvas gr, Paint hsPaint,int alpha)
	{
		if (!this._show) return;
		
		hsPaint.setAlpha(alpha);
		for (int i=0;i<_Btn.length;i++)
		{
			this._Btn[i].Draw(gr, hsPaint,alpha);
		}
		
		if (_selPrevfileindex == _selfileindex)
			_aalpha = 0;
		
		int itextx = _x;
		if (_aalpha!=0 && _selPrevfileindex!=_selfileindex)
		{
			if (_selPrevfileindex<_selfileindex)
			{
				// When the index rises, the old item drifts left as it fades, up to (255-0)/3 = 85
				// px; when it falls, it drifts right.
				itextx-=(255-_aalpha)/3;
				
			} else {
				
				itextx+=(255-_aalpha)/3;
			}
			if (_imgOn!=null)
			{
				if (_text!=null)
					_Draw(itextx,_y,_imgOn[_selPrevfileindex],_backimg,_text[_selPrevfileindex],gr,hsPaint,Math.min(alpha,_aalpha));
				else
					_Draw(itextx,_y,_imgOn[_selPrevfileindex],_backimg,_selPrevfileindex+"",gr,hsPaint,Math.min(alpha,_aalpha));
			} else {
				if (_text!=null)
					_Draw(itextx,_y,null,null,_text[_selPrevfileindex],gr,hsPaint,Math.min(alpha,_aalpha));
				else
					_Draw(itextx,_y,null,null,_selPrevfileindex+"",gr,hsPaint,Math.min(alpha,_aalpha));
			}
		}
		
		// The new item starts _aalpha/5 px (51 at the start) to the side it comes from and slides
		// back to _x as the fade ends.
		if (_selPrevfileindex<_selfileindex)
			itextx = _x+(_aalpha/5);
		else if (_selPrevfileindex>_selfileindex)
			itextx = _x-(_aalpha/5);
		else
			itextx = _x;
			
		if (_imgOn!=null)
		{
			if (_text!=null)
				_Draw(itextx,_y,_imgOn[_selfileindex],_backimg,_text[_selfileindex],gr,hsPaint,Math.min(alpha,255-_aalpha));
			else
				_Draw(itextx,_y,_imgOn[_selfileindex],_backimg,_selfileindex+"",gr,hsPaint,Math.min(alpha,255-_aalpha));
		} else {
			if (_text!=null)
				_Draw(itextx,_y,null,null,_text[_selfileindex],gr,hsPaint,Math.min(alpha,255-_aalpha));
			else
				_Draw(itextx,_y,null,null,_selfileindex+"",gr,hsPaint,Math.min(alpha,255-_aalpha));
		}
		
		// Fades at 1200 alpha per second with frame time capped at 0.1 s, so one frame removes at
		// most 120 and a full fade takes about 0.21 s.
		_aalpha -= Math.min(Engine.instance().GetDeltaTime(), 0.1f)*1200;
		
		if (_aalpha<=0)
		{
			_selPrevfileindex = _selfileindex;
			_aalpha = 0;
		}
	}
	void _Draw(int x,int y,Bitmap img,Bitmap backImg,String text,Canvas gr,Paint hsPaint,int alpha)
	{
		hsPaint.setAlpha(alpha);
		if (img!=null)
		{
			// Centres the image in a column of width max(150, image width) right of the left
			// arrow; e.g. 40 px arrow and 100 px image give x+40+10+25 = x+75.
			int xx = _Btn[0].GetWidth()+x+10+(Math.max(150,img.getWidth())-img.getWidth())/2;
			if (backImg!=null)
				gr.drawBitmap( backImg,null,new Rect(xx-5,y-5,xx+img.getWidth()+5,y+img.getHeight()+5), hsPaint );
			gr.drawBitmap(img,xx,y,hsPaint);
			
			if (text!=null)
			{
				int textwidth = (int) Math.ceil(hsPaint.measureText(text));
				int xx2 = _Btn[0].GetWidth()+x+10+(Math.max(150,img.getWidth())-textwidth)/2;
				// The label is centred under the image and placed 25 px below it.
				Text.DrawShadowedText(text,xx2,y+img.getHeight()+25,alpha,gr,hsPaint,_col);
			}
		} else if (text!=null)
		{
			
			int textwidth = (int) Math.ceil(hsPaint.measureText(text));
			int xx2 = _Btn[0].GetWidth()+x+10+(150-textwidth)/2;
			Text.DrawShadowedText(text,xx2,y+15,alpha,gr,hsPaint,_col);
		}
	}
	public int GetWidth()
	{
		// Span from the left arrow's left edge to the right arrow's right edge.
		return this._Btn[1]._x-this._Btn[0]._x+_Btn[1].GetWidth();
	}
	public int GetHeight()
	{
		return this._Btn[1]._y-this._Btn[0]._y+_Btn[1].GetHeight();
	}
	public int GetPosX()
	{
		return this._x;
	}
	public int GetPosY()
	{
		return this._y;
	}
	public boolean IsPoint(int xx,int yy)
	{
		if (!this._show) return false;
		for (int i=0;i<_Btn.length;i++)
		{
			if (_Btn[i].IsPoint(xx,yy))
			{	
				this._Btn[i].Select(true);
				// The index changes only once the touch is released over an arrow; returning false
				// keeps an arrow tap from counting as a tap on the item.
				if (!Engine.instance().getInputManager().ButtonIsPressed(InputManager.TOUCHSCREEN))
				{
					if (i==0)
						this.SetSelected(this._selfileindex-1);
					else if (i==1)
						this.SetSelected(this._selfileindex+1);
					return false;
				}
			}
		}
		if (this._imgOn!=null)
		{
			if (this._imgOn[this._selfileindex]!=null)
			{
				// Same rectangle as the backdrop drawn by _Draw; true is returned only when a
				// touch is released inside it.
				int tx = this._x+this._Btn[0].GetWidth()+10+(Math.max(150,_imgOn[_selfileindex].getWidth())-_imgOn[_selfileindex].getWidth())/2;
				Rect r = new Rect(tx-5,_y-5,(tx+_imgOn[_selfileindex].getWidth()+5),(_y+_imgOn[_selfileindex].getHeight()+5));
				if (xx>r.left && xx<r.right && yy>r.top && yy<r.bottom)
				{
					if (Engine.instance().getInputManager().ButtonIsPressed(InputManager.TOUCHSCREEN))
						return false;
					return true;
				}
			}
		}
		return false;
	}
}
