/*
 * Holds the app-wide game manager that the engine reaches through a shared static reference, with
 * the app's name, resource class name, server URLs and request prefixes, and the player profile.
 * The constructor must run before instance() or instance_2() return this object;
 * MarblesActivity.onCreate creates it. Init registers the click sound that the intro and menu
 * screens play.
 */
package com.solrevel.Marbles.Data;

import android.content.Context;

import com.solrevel.Core.Engine;
import com.solrevel.Game.Data.IGameManager;
import com.solrevel.Marbles.R;

public class GameManager extends IGameManager {
	
	/**
	 * Delegates to instance_2, so callers get the same object typed as the base class.
	 */
	public static IGameManager instance()
	{ 
		return instance_2();
	}
	
	public GameManager(Context context)
	{
		// s_mgr is set before the profile is built, so instance_2 already resolves to this object
		// from here on.
		s_mgr = this;
		_context = context;
		_profile = new ProfileData(_context);
	}
	
	private final String _appName = "Marbles";
	String _appR = "com.solrevel.Marbles.R";
	/**
	 * Both the GET and POST server read the same system property with the same default, so setting
	 * it once points both at the same host.
	 */
	String _strGetServer = System.getProperty("marbles.server", "http://www.samplestudio.example/Release/Android/Marblesexecute.php");
    String _strPostServer = System.getProperty("marbles.server", "http://www.samplestudio.example/Release/Android/Marblesexecute.php");
    String _strParamsGet = "?v=1&req=";
    String _strParamsPost = "?v=1&req=";    
    
    public String GetAppR(){
    	return _appR;
    }
    public String GetAppGetServer(){
    	return _strGetServer;	
    }
    public String GetAppGetParamServer(){
    	return _strParamsGet;	
    }
    public String GetAppPostServer(){
    	return _strPostServer;	
    }
    public String GetAppPostParamServer(){
    	return _strParamsPost;	
    }
    
	Context _context;
	ProfileData _profile;
	
    /**
     * The cast is unchecked; it yields this class only once the constructor above has stored
     * itself in s_mgr.
     */
    public static GameManager instance_2()
    {
    	return (GameManager)s_mgr;
    }
	
    public int fileId = -1;
    public int userId = -1;
    public int filePlayed = 0;
    
    /**
     * Always returns true; the two arrow images become the default paging buttons of the UI
     * manager.
     */
    public boolean Init()
	{
    	Engine.instance().getSoundManager().addSound(R.raw.click2, false);
    	Engine.instance().getUIManager().SetLeftDefaultButton(R.drawable.leftarrow);//Page Button
		Engine.instance().getUIManager().SetRightDefaultButton(R.drawable.rightarrow);//Page Button
    	return true;
	}
    public boolean Term()
	{
    	return true;
	}
    
    public String GetAppName()
	{
		return _appName;
	}
    
	@Override
	public ProfileData GetProfile()
	{
		return _profile;
	}
}
