package com.solrevel.UI;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/**
 * Class to manage the user interface.
 * It create a handler to post toasts and progress dlg.
 * It holds default left,right ... button resources for selector
 */
public class UIManager
{
	/** According context */
	Context _context;
	
	/** Not used */
	int defaultButton = -1;
	
	/** Default button used */
	int _downDefaultButton = -1;
	/** Default button used */
	int _upDefaultButton = -1;
	/** Default button used */
	int _rightDefaultButton = -1;
	/** Default button used */
	int _leftDefaultButton = -1;
	
	/** Progress dialog used */
	ProgressDlg _dlg;
	
	/** Handle to post toast from thread */
	private final Handler mHandler = new Handler() {	
				// A Handler built without a Looper uses the constructing thread's one, so toasts
				// are shown on the thread that created this manager.
				@Override
				public void handleMessage(Message msg) {
					String strText = msg.getData().getString("text");
					Toast.makeText(_context,strText, Toast.LENGTH_SHORT).show();
				}
	};
	
	/** Public constructor*/
	public UIManager(Context context)
	{
		_context = context;
		// The last constructed manager becomes the singleton; instance() returns null before any
		// construction.
		s_mgr = this;
		_dlg = new ProgressDlg(context);
	}
	
	/** Initialize class*/
	private boolean Init()
	{
		return true;
	}
	
	/** Return left default button used for selector*/
	public int GetLeftDefaultButton()
	{
		// -1 means no resource; SelectorButton then skips creating that arrow.
		return _leftDefaultButton;
	}
	
	/** Return right default button used for selector*/
	public int GetRightDefaultButton()
	{
		return _rightDefaultButton;
	}
	
	/** Return up default button used for selector*/
	public int GetUpDefaultButton()
	{
		return _upDefaultButton;
	}
	
	/** Return down default button used for selector*/
	public int GetDownDefaultButton()
	{
		return _downDefaultButton;
	}
	
	/** Set the left default button used for selector*/
	public void SetLeftDefaultButton(int button)
	{
		_leftDefaultButton = button;
	}
	
	/** Set the right default button used for selector*/
	public void SetRightDefaultButton(int button)
	{
		_rightDefaultButton = button;
	}
	
	/** Set the up default button used for selector*/
	public void SetUpDefaultButton(int button)
	{
		_upDefaultButton = button;
	}
	
	/** Set the down default button used for selector*/
	public void SetDownDefaultButton(int button)
	{
		_downDefaultButton = button;
	}
	
	/** Post a toast message from thread */
	public void ShowPopUp(String strtext)
	{
		// Callable from any thread; the "text" key must match the one read in handleMessage.
		Message msg = mHandler.obtainMessage();
		Bundle bundle = new Bundle();
		bundle.putString("text", strtext);
		msg.setData(bundle); 
		mHandler.sendMessage(msg);
	}
	
	/** Show the progress dialog with the given percent */
	public void ShowProgress(int percent)
	{
		_dlg.Show(percent);
	}
	/** Hide the progress dialog */
	public void HideProgress()
	{
		_dlg.Hide();
	}
	
	/** Not implemented */
	void Update()
	{
		
	}
	
	/**
	 * Set only by the constructor.
	 */
	private static UIManager s_mgr;
	/**
	 * Singleton manage of this class
	 * @return UIManager instance
	 */
	public static UIManager instance()
	{
		return s_mgr;
	}
	
}
