/*
 * Attaches itself as the given transform node's controller and keeps the speed passed in; its
 * Update receives the frame time and changes nothing.
 */
package com.solrevel.Anim.Controller;

import com.solrevel.Core.Scene.IDataController;
import com.solrevel.Core.Scene.TransformNode;

public class RotationController implements IDataController{
	protected float m_time;
        
        /** the speed factor of the animation */
	protected float m_speed;
	
	TransformNode _node;
	public RotationController(TransformNode node, float speed){
		m_speed = speed;
		_node = node;
		node.AttachController(this);
	}
	
	public void Update(float fDT){
	}
}
