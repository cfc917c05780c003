package com.solrevel.IO.Obj;

import android.content.Context;

import java.io.InputStream;

/** SKELETON: to be written. */
public class ModelImport {
	public ModelImport(Context context) {
	}

	public boolean import3DS(t3DModel model, InputStream is) {
		return false;
	}
}
