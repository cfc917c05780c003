/*
 * Keeps an ordered list of Verlet points; CreatePoint registers a new point at rest, and System
 * returns the live list.
 */
package com.solrevel.Game.Blob;

import java.util.Vector;

class CVerletSystem {

	Vector<CVerletPoint> m_system = new Vector<CVerletPoint>();
	public CVerletSystem() 
	{
	}

	public void Add(CVerletPoint p_verlet) 
	{
		m_system.add(p_verlet);
	}

	public CVerletPoint CreatePoint(Vect2 pos) 
	{
		CVerletPoint p = new CVerletPoint();
		p.Set(pos);
		Add(p);
		return p;
	}

	public Vector<CVerletPoint> System() 
	{
		return m_system;
	}
}
