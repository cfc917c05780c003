package com.solrevel.UI;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Utility class to create usual widget.
 * 
 */
public class WidgetUtil {

	/** Create a linear layout with specified orientation */
	public static LinearLayout createLinearLayout(Context c, boolean horizontal) {
		LinearLayout l = new LinearLayout(c);
		// LinearLayout defaults to horizontal, so only the vertical case needs setting.
		if (horizontal == false) {
			l.setOrientation(LinearLayout.VERTICAL);
		}
		return l;
	}

	public static Button createButton(Context c, String buttonText) {
		Button b = new Button(c);
		b.setText(buttonText);
		return b;
	}
	
	public static EditText createEditText(Context c) {
		// Delegates with empty initial text.
		return createEditText(c, "");
	}
	
	public static EditText createEditText(Context c, String text) {
		EditText e = new EditText(c);
		e.setText(text);
		return e;
	}
	
	public static ImageButton createImageButton(Context c, Bitmap bitmap) {
		ImageButton i = new ImageButton(c);
		i.setImageBitmap(bitmap);
		return i;
	}

	public static Bitmap loadBitmap(Class c,String resouceName) {
		// getResourceAsStream resolves a name without a leading '/' relative to the class's
		// package.
		InputStream in = c.getResourceAsStream(resouceName);
		// 8192-byte buffer for decoding.
		BufferedInputStream buf = new BufferedInputStream(in,8192);
		// BitmapFactory returns null when the data cannot be decoded.
		Bitmap bitmap = BitmapFactory.decodeStream(buf);
		try {
			buf.close();
		} catch (IOException e) {
		}
		return bitmap;
	}
	
	//create a list with the android.R.id.list id needed by ListActivity
	public static ListView createListActivityList(Context c) {
		// ListActivity looks its list up by android.R.id.list.
		return createList(c, android.R.id.list);
	}
	
	//create a list with the given id
	public static ListView createList(Context c, int list_id) {
		ListView l = new ListView(c);
		l.setId(list_id);
		return l;
	}
	
	//create a layout to for filling width and height
	public static LinearLayout.LayoutParams createLayoutParam(boolean fillWidth, boolean fillHeight) {
		int width = LinearLayout.LayoutParams.WRAP_CONTENT;
		int height = LinearLayout.LayoutParams.WRAP_CONTENT;

		if(fillWidth)
			width = LinearLayout.LayoutParams.FILL_PARENT;
		
		if(fillHeight) 
			height = LinearLayout.LayoutParams.FILL_PARENT;
		
		return new LinearLayout.LayoutParams(width, height);
	}
	
	//create a layout to for filling width and height with the given weight
	public static LinearLayout.LayoutParams createLayoutParam(boolean fillWidth, boolean fillHeight, int weight) {
		int width = LinearLayout.LayoutParams.WRAP_CONTENT;
		int height = LinearLayout.LayoutParams.WRAP_CONTENT;
	
		if(fillWidth)
			width = LinearLayout.LayoutParams.FILL_PARENT;
		
		if(fillHeight) 
			height = LinearLayout.LayoutParams.FILL_PARENT;
		
		// The int weight is widened to the float parameter.
		return new LinearLayout.LayoutParams(width, height, weight);
	}
}
