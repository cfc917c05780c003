package com.solrevel.Core.Scene;

import com.solrevel.Core.Engine;

import javax.microedition.khronos.opengles.GL10;

/**
 * A node is the base element of a Scene
 * 
 * any Node can be animated or drawn
 * A Node can have IDataControllers or IGraphicControllers attached
 *
 */
public abstract class Node 
{
	/**
	 * Controllers go to the engine-wide managers, not to this node. Destroying the node does not
	 * detach them, and the overload is chosen by the static type of ctrl.
	 */
	public boolean AttachController(IDataController ctrl)
    {
		DataControllerManager ctrlMgr = Engine.instance().getDataControllerManager();
        return ctrlMgr.RegisterDataController(ctrl);
    }
	
    public boolean DetachController(IDataController ctrl) 
    {
    	DataControllerManager ctrlMgr = Engine.instance().getDataControllerManager();
        return ctrlMgr.UnRegisterDataController(ctrl);
    }

    public boolean AttachController(IGraphicController ctrl)
    {
    	GraphicControllerManager ctrlMgr = Engine.instance().getGraphicControllerManager();
        return ctrlMgr.RegisterGraphicController(ctrl);
    }
	
    public boolean DetachController(IGraphicController ctrl) 
    {
    	GraphicControllerManager ctrlMgr = Engine.instance().getGraphicControllerManager();
        return ctrlMgr.UnRegisterGraphicController(ctrl);
    }
    
	public String Name = "";
    public int prio = 0;
    
	/**
	 * Draws node
	 */
	public void draw(GL10 gl) 
	{	
	}

	public void animate(float ticks, float delta)
	{
	}
	
	public abstract void Destroy(GL10 gl);
}
