/*
 * Builds the app's storage paths and wraps HttpFileUploader calls to server URLs supplied by
 * IGameManager. The plain methods block and return the uploader's WebReader, while the "A"
 * variants and ServerSend hand the request to a thread. The constructor must run before instance()
 * is used.
 */
package com.solrevel.IO;

import android.content.Context;
import android.os.Environment;

import com.solrevel.Game.Data.IGameManager;
import com.solrevel.IO.HttpFileUploader.WebReader;

import java.io.File;

public class IOManager
{
	static IOManager s_mgr;
	Context _context;

	public static IOManager instance()
	{
		return s_mgr;
	}
	
	/**
	 * Each construction replaces the shared instance, so instance() returns null until one exists
	 * and the newest one after that.
	 */
	public IOManager(Context context) {
		s_mgr = this;
		_context = context;
	}	

	public String GetExternalAppPath()
	{
        // Builds <external storage>/<app name>/ and creates any missing folders on each call; the
        // result ends with a slash so callers can append a bare file name.
        File f = new File(GetExternalStoragePath()+"/"+IGameManager.instance().GetAppName()+"/");
		f.mkdirs();
		return f.getPath() + "/";		
	}
	
	public String GetInternalAppPath()
	{
		File f = new File(GetInternalStoragePath()+"/"+IGameManager.instance().GetAppName()+"/");
		f.mkdirs();
		return f.getPath() + "/";		
	}

	public String GetExternalStoragePath()
	{
		return Environment.getExternalStorageDirectory().getPath() + "/";
	}
	
	public String GetInternalStoragePath()
	{
		return Environment.getDataDirectory().getPath() + "/";
	}
	
	/**
	 * The file-name overloads below resolve names against this external path, while ServerGet uses
	 * its own fixed path.
	 */
	public String GetAppPath()
	{
		return GetExternalAppPath();
	}
	
	public WebReader ServerMultiPost(String strQuery)
	{
    	String encUrl = IGameManager.instance().GetAppGetServer();
    	HttpFileUploader htfu = new HttpFileUploader(_context, encUrl, "", "");
    	return htfu.MultiPost( strQuery );
	}
	
	public WebReader ServerMultiPost(String strQuery, String filename)
	{
		// Unlike the one-argument overload, this adds a v=1 parameter to the URL and gives the
		// uploader a file path under the app folder.
		String encUrl = IGameManager.instance().GetAppGetServer()+"?v=1";
    	HttpFileUploader htfu = new HttpFileUploader(_context, encUrl, "", GetAppPath()+filename);
    	return htfu.MultiPost( strQuery );
	}
	
	public WebReader ServerMultiPostA(String strQuery, String filename)
	{
		WebReader reader = null;
		try
		{
			HttpMultiPostThread th = new HttpMultiPostThread(_context , strQuery, filename);
			th.start();
			// The reader comes from the uploader built in the thread's constructor, so this
			// returns without waiting for the post; if building the thread throws, the result is
			// null.
			reader = th._reader;

		}
		catch(Exception ex)
		{
		}
		return reader;
	}

	public WebReader ServerMultiPostA(String strQuery)
	{
		WebReader reader = null;
		try
		{
			HttpMultiPostThread th = new HttpMultiPostThread(_context ,strQuery, "");
			th.start();
			reader = th._reader;
		}
		catch(Exception ex)
		{
		}
		return reader;
	}
	
	public WebReader ServerGet(String strQuery)
	{
    	String encUrl = IGameManager.instance().GetAppGetServer() + IGameManager.instance().GetAppGetParamServer();
    	// Passes a fixed results file under the external storage root, not the app folder, as the
    	// uploader's file path.
    	HttpFileUploader htfu = new HttpFileUploader(_context, encUrl, strQuery, Environment.getExternalStorageDirectory().getPath() + "/" + "MinesweeperGallery/" + "results.xml");
    	return htfu.Get();
	}
	
	public void ServerSend(String strQuery)
	{
    	String encUrl = IGameManager.instance().GetAppGetServer() + IGameManager.instance().GetAppGetParamServer();
    	try
    	{
			// The reply is discarded, and any exception from building or starting the thread is
			// swallowed.
			HttpGetThread th = new HttpGetThread(_context, encUrl, strQuery);
			th.start();  
    	}
    	catch(Exception ex)
    	{
    	}
	}
	
	class HttpGetThread extends Thread
	{
		Context _context;
		String _url;
		String _query;
		
		HttpGetThread(Context context, String url, String query)
		{
			_context = context;
			_url = url;
			_query = query;
		}
		
		public void run()
		{
	    	HttpFileUploader htfu = new HttpFileUploader(_context, _url, _query, "");
	    	htfu.Get();
		}
	}
	
	class HttpMultiPostThread extends Thread
	{
		Context _context;
		String _query;
		String _file;
		public WebReader _reader;
		HttpFileUploader _htfu;
		
		/**
		 * The query is stored in _query and passed to MultiPost in run(). A null or empty filename
		 * gives an empty file path.
		 */
		HttpMultiPostThread(Context context, String strQuery, String filename)
		{
			_context = context;
			_query = strQuery;
			if(filename != null && filename.length() > 0)
				_file = GetAppPath()+filename;
			else
				_file = "";
			
	    	String encUrl = IGameManager.instance().GetAppGetServer();
	    	_htfu = new HttpFileUploader(_context, encUrl, "", _file);
	    	// Fetching the reader here, before start(), lets the caller hold it as soon as the
	    	// constructor returns.
	    	_reader = _htfu.GetReader();	
		}
		
		public void run()
		{
			_htfu.MultiPost( _query );
		}
	}
	
	public WebReader ServerGetFile(String strQuery, String filename)
	{
    	String encUrl = IGameManager.instance().GetAppGetServer() + IGameManager.instance().GetAppGetParamServer();
    	HttpFileUploader htfu = new HttpFileUploader(_context, encUrl, strQuery, GetAppPath()+filename);
    	return htfu.Get();
	}
	
	public WebReader ServerPostFile(String strQuery, String filename)
	{
    	// Uses the post endpoint and its parameter string, whereas ServerGetFile uses the get
    	// ones.
    	String encUrl = IGameManager.instance().GetAppPostServer() + IGameManager.instance().GetAppPostParamServer();
    	HttpFileUploader htfu = new HttpFileUploader(_context, encUrl, strQuery, GetAppPath()+filename);
    	return htfu.Post();
	}
}
