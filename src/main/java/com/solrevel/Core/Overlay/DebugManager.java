/*
 * Debug state for the overlay: a rolling log of the ten newest messages, the latest touch position
 * with a colour showing whether the touchscreen is pressed, and the names of XML files in the app
 * directory. It stays running until Release clears the flag, and then GameOverlay's draw pass
 * releases and removes it.
 */
package com.solrevel.Core.Overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.solrevel.Core.Engine;
import com.solrevel.IO.IOManager;
import com.solrevel.IO.Input.InputManager;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

public class DebugManager implements IOverlayElmt  
{
	public DebugManager(Context context)
	{
		// Each construction replaces the shared instance, so instance() returns the most recently
		// built manager, or null before any is built.
		s_mgr = this;
		_running=true;
	}
	
	
	static DebugManager s_mgr;
	public static DebugManager instance()
	{
		return s_mgr;
	}


	int _x,_y;
	private final List<String> console = new ArrayList<String>();
	public void EnableInfo(boolean disp_info)
	{
		_showConsole=disp_info;
	}	
	public void DisplayInfo(String strInfo)
	{
		// Only the ten newest lines are kept: the eleventh add drops index 0, so after twelve
		// calls the list holds calls 3 to 12 while _counter reads 12.
		console.add(strInfo);
		if (console.size() > 10)
			console.remove(0);	
		_counter++;
	}	


	boolean _running=false;
	boolean _showConsole = false;
	int _counter=0;
	int _col = Color.GREEN;
	@Override
	public boolean IsRunning() 
	{
		return _running;
	}


	@Override
	public boolean OnEvent(int x, int y) 
	{
		if (Engine.instance().getInputManager().ButtonIsPressed(InputManager.TOUCHSCREEN))
		{
			_x=x;	_y=y;
			_col = Color.RED;
		}
		else
		{
			_x=x;	_y=y;
			_col = Color.GREEN;
		}

		// Returning false never consumes the touch, so GameOverlay goes on offering it to the next
		// element.
		return false;
	}	

	@Override
	public void Draw(Canvas canvas, float fDT, Paint hsPaint) 
	{	
		if (_showConsole)
		{
		}
	}	

	@Override
	public void Release() 
	{
		_running=false;
	}


	class XMLFilter implements FilenameFilter
	{
		 public boolean accept(File dir,String name)
		 {
			 // The suffix match is case-sensitive, so a name ending in .XML is skipped.
			 if(name.endsWith(".xml"))return true;
			 else return false;
		 }
	}


	private final static String MEDIA_PATH = new String("/sdcard/");
	private final List<String> files = new ArrayList<String>();
	public void ExtractFiles()
	{
		files.clear();
		File home = new File(IOManager.instance().GetAppPath());
		File[] xmlFiles = home.listFiles(new XMLFilter());
		// listFiles returns null when the directory cannot be read
		if (xmlFiles != null && xmlFiles.length > 0) 
		{
			for (File file : xmlFiles) 
			{
				files.add(file.getName());
			}
		}     
	}	
}
