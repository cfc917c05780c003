/*
 * Adds a position to Node and sets _bNeedComputeT whenever the position changes. After any
 * setPosition(Vect) call, including the one in the constructor, both position fields refer to one
 * Vect, so the float setter writes the same object twice.
 */
package com.solrevel.Core.Scene;

import com.solrevel.Math.Vect;

/**
 * Transformation is the extended node that has positioning information
 *
 */
public abstract class TransformNode extends Node
{	
	public TransformNode()
	{
	    setPosition(m_position);
	}
	
	/**
	 * Sets position transform.
	 */
	public void setPosition(Vect pos)
	{
		_bNeedComputeT = true;
		
        // The passed Vect is stored by reference, not copied, so later changes the caller makes to
        // it move this node.
        m_position_locked = pos;
        m_position = m_position_locked;
	}
	
	public void setPosition(float x, float y, float z)
	{
		_bNeedComputeT = true;
		
        m_position_locked.x = x;
        m_position_locked.y = y;
        m_position_locked.z = z;

        m_position.x = m_position_locked.x;
        m_position.y = m_position_locked.y;
        m_position.z = m_position_locked.z;
	}	

    public Vect getPosition()
    {
        return m_position;
    }
	
	public static boolean LockPosition = false;
    protected Vect m_position = new Vect();	
    protected Vect m_position_locked = new Vect();
	protected boolean _bNeedComputeT = false;
}
