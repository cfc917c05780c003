/*
 * Keeps the player's profile (server user ID, name, three best scores, theme and a local ID
 * counter) in memory and mirrors it in a SharedPreferences file. The constructor loads stored
 * values, Save writes every field back, and SaveA posts name and scores to the server, taking a
 * user ID from the reply when none is set yet. _dirty marks in-memory changes that Load must not
 * overwrite; only Save clears it, and only once a user ID exists.
 */
package com.solrevel.Marbles.Data;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.solrevel.Game.Data.IProfileData;
import com.solrevel.IO.HttpFileUploader;
import com.solrevel.IO.IOManager;

public class ProfileData extends IProfileData {
	
	/**
	 * Set by a name change; while true, Load returns without reading, keeping unsaved edits.
	 */
	boolean _dirty;
	int _userID;
	String _userName = "";	
	boolean _valid = true;
	int _theme;
	int _userScore1;
	int _userScore2;
	int _userScore3;
	// Local ID 
	int _genId = 0;
	Context _context;
	
	public int GenerateLocalUID()
	{
		// Post-increment: with _genId at 4 this returns 4 and leaves 5; the counter persists only
		// when Save runs.
		return _genId++;
	}
	
	public void SetScore1( int sc )
	{
		// Keeps the best value only: with 50 stored, SetScore1(30) leaves 50 and SetScore1(80)
		// stores 80.
		if ( sc > _userScore1 )
		{
			_userScore1 = sc;		
		}
	}
	public void SetScore2( int sc )
	{
		if ( sc > _userScore2 )
		{
			_userScore2 = sc;
		}
	}
	public void SetScore3( int sc )
	{
		if ( sc > _userScore3 )
		{
			_userScore3 = sc;
		}
	}
	public int GetScore1()
	{
		return _userScore1;
	}
	public int GetScore2()
	{
		return _userScore2;
	}
	public int GetScore3()
	{
		return _userScore3;
	}
	public void SetTheme( int t )
	{
		_theme = t;
	}
	public int GetTheme()
	{
		return _theme;
	}
	
	public ProfileData(Context context)
	{
		_context = context;
		_userID = -1;
		_userName = "";
		Load();
	}
	
	void _SetName(String name) {
		// null empties the name without setting _dirty; any other object than the current one
		// replaces it and sets _dirty.
		if (name == null)
			_userName = "";
		else if (_userName != name) {
			_userName = name;
			_dirty = true;
		}
	}
	
	public String GetName() {
		if (_userName == null || _userName == "")
			return "";
		return _userName;
	}
	public int GetUserID() {
		return _userID;
	}
	

	
	public boolean Load() {
		try {
			if (_dirty)
				return true;
			// Missing keys fall back to -1 for the user ID, "" for the name and 0 for the rest.
			SharedPreferences settings = _context.getSharedPreferences("PixmaginePrefs2", 0);
			_userID = settings.getInt("_userID", -1);
			_userName = settings.getString("_userName", "");
			_userScore1 = settings.getInt("_userScore1", 0);
			_userScore2 = settings.getInt("_userScore2", 0);
			_userScore3 = settings.getInt("_userScore3", 0);
			_theme = settings.getInt("_theme", 0);
			_genId = settings.getInt("_genId", 0);
			
		} catch (Exception e) {
			e.printStackTrace();
			// A read failure is printed and reported as false; fields already read keep their new
			// values.
			return false;
		}
		
		return true;
	}
	
	public boolean Save()
	{
		try
		{
			SharedPreferences settings = _context.getSharedPreferences("PixmaginePrefs2", 0);
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt("_userID", _userID);
			editor.putString("_userName", _userName);		
			editor.putInt("_userScore1", _userScore1);
			editor.putInt("_userScore2", _userScore2);
			editor.putInt("_userScore3", _userScore3);
			editor.putInt("_theme", _theme);
			editor.putInt("_genId", _genId);
			
			// Commit the edits!
			editor.commit();
			
			// While no server ID exists, _dirty stays set, so later Load calls still skip reading.
			if (_userID != -1)	_dirty = false;
		}
		catch ( Exception e ){
			e.printStackTrace();
		}
			
		// Returns true even when the write threw.
		return true;
	}
	
	public boolean Save(HttpFileUploader.WebReader res)
	{
		// Without a reply only the local save runs, reported as success.
		if (res == null)
		{
			Save();
			return true;
		}
			
		if ( _userID == -1 )
		{
			// Reads every row; the last MAX_USER_ID wins, and rows without it keep the current ID.
			while ( res.Read() ){
				_userID = res.GetInt("MAX_USER_ID", _userID);
			}
			
			Save();
			
			if ( _userID >= 0 )
				return true;
			else
				return false;
		}
			
		// A profile that already has an ID is neither updated nor saved here.
		return false;
	}
	
	public HttpFileUploader.WebReader SaveA(String username)
	{
		_SetName(username);
		// Reads the ID through the global manager's profile, not this object's field directly.
		int userId = GameManager.instance_2().GetProfile().GetUserID();
		String sStr = "updatep=1";
		// Only the name is URI-encoded; IDs and scores are plain integers, e.g.
		// updatep=1&userID=-1&userName=Bo&userScore1=120.
		sStr += "&userID=" + userId +"&userName=" + Uri.encode(GetName());
		sStr += "&userScore1=" + GetScore1();
		sStr += "&userScore2=" + GetScore2();
		sStr += "&userScore3=" + GetScore3();
		
		HttpFileUploader.WebReader res = IOManager.instance().ServerMultiPostA(sStr);
		// When no reply arrives, the profile is saved locally and null tells the caller the post
		// failed.
		if (res == null) {
			Save();
			return null;
		}
			
		if ( _userID == -1 )
		{
			// Unlike Save(res), only the first row is checked; the reader is then returned to the
			// caller, positioned after it.
			if ( res.Read() ){
				_userID = res.GetInt("MAX_USER_ID", _userID);
			}
			
			Save();
		}
			
		return res;
	}
	
}
