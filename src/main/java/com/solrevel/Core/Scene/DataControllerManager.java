/*
 * Holds data controllers and calls Update on each one in registration order. The list is created
 * on the first registration and set back to null whenever it empties, either through removal or
 * through UnRegisterAll.
 */
package com.solrevel.Core.Scene;

import java.util.Vector;

/**
 * All controllers are added to this manager in order to be executed
 *
 */
public class DataControllerManager
{
	private Vector<IDataController> _CtrlList;
	
	public boolean RegisterDataController(IDataController ctrl)
	{
        if (_CtrlList == null)
        	_CtrlList = new java.util.Vector<IDataController>();
        
        return _CtrlList.add(ctrl);
	}

	public boolean UnRegisterDataController(IDataController ctrl)
	{
        if (_CtrlList == null)
        	return false;
        boolean res = _CtrlList.remove(ctrl);
        if (_CtrlList.size() == 0)
        	_CtrlList = null;
        
        return res;
	}

	public void Update(float fDT)
	{
		if (_CtrlList == null)
			return;
		
		// The null check runs on every pass, so a controller that empties the list during Update
		// ends the loop.
		for (int i = 0; _CtrlList != null && i < _CtrlList.size(); i++)
	  	{
	        _CtrlList.elementAt(i).Update(fDT);
		}
	}
	
	public void UnRegisterAll()
	{
		if (_CtrlList != null)
			_CtrlList.clear();
		_CtrlList = null;
	}
}
