package com.solrevel.IO;

import android.content.Context;

/** SKELETON: to be written. */
public class HttpFileUploader {
	public HttpFileUploader(Context context, String url, String query, String filePath) {
	}

	public WebReader Get() { throw new UnsupportedOperationException(); }
	public WebReader Post() { throw new UnsupportedOperationException(); }
	public WebReader MultiPost(String fields) { throw new UnsupportedOperationException(); }
	public WebReader GetReader() { throw new UnsupportedOperationException(); }

	public class WebReader {
		public boolean Read() { return false; }
		public int GetInt(String name, int def) { return def; }
		public String GetString(String name, String def) { return def; }
		public boolean IsBusy() { return false; }
		public boolean IsValid() { return false; }
	}
}
