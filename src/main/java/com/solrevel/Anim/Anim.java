/*
 * Base animation holding a name, a playback time that starts at 0 and a speed factor that starts
 * at 1; subclasses override use to write node matrices, while this use does nothing.
 */
package com.solrevel.Anim;

import com.solrevel.Math.Matrix;

public class Anim {
	protected String m_name;
	protected double m_time, m_speed;

	public Anim(String name)
	{
		m_name = name;
		m_time = 0;
		m_speed = 1;
	}

	public void use(double time, double delta, Matrix[] matrixlist, int nodenum)
	{
	}

	public String getName()
	{
		return m_name;
	}

	public void setSpeed(double speed)
	{
		m_speed = speed;
	}

	public double getSpeed()
	{
		return m_speed;
	}

	public void setTime(double time)
	{
		m_time = time;
	}

	public double getTime()
	{
		return m_time;
	}
}
