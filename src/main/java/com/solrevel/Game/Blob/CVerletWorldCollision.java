/*
 * Keeps a single verlet point out of solid world cells: when its step from last to current
 * position crosses one, the point slides along the hit face, scaled by blob.g_friction, or stops
 * just off the hit point.
 */
package com.solrevel.Game.Blob;

class CVerletWorldCollision implements CVerletConstraint
{
	public void Satisfy(CVerletPoint p_verlet)
	{
		CWhisker whisker = new CWhisker();
		if(whisker.CheckCollision(p_verlet.GetLastPos(), p_verlet.GetPos()) == true)
		{				
			Vect2 point = whisker.GetPoint();				
			Vect2 vel = Vect2.Sub(p_verlet.GetPos(), p_verlet.GetLastPos());				
			// compute surface friction
			Vect2 surface = whisker.GetNormal();				
			float p = Vect2.DotProduct(vel, surface);
			// The normal is a unit axis vector, so this removes the into-surface part of the
			// velocity: vel (3,4) with normal (0,-1) gives p = -4 and tvel (3,0).
			Vect2 tvel = Vect2.Sub(vel, Vect2.Mul(surface, p));
	
			// compute if surface bounce possible
			blob.DrawLine(p_verlet.GetLastPos(), Vect2.Add(p_verlet.GetLastPos(), Vect2.Mul(tvel, 20.0f)), 0xFFFFFFFF);
			if(whisker.CheckCollision(p_verlet.GetLastPos(), Vect2.Add(p_verlet.GetLastPos(), tvel)) == false)
			{
				p_verlet.SetPos(Vect2.Add(p_verlet.GetLastPos(), Vect2.Mul(tvel, blob.g_friction)));
			}
			else
			{
				// fix position to touch surface:
				p_verlet.SetPos(Vect2.Add(point, Vect2.Mul(0.01f, surface)));
			}
		}
	}

	public Vect2 GetForce(CVerletPoint p_verlet)
	{
		return new Vect2(0.0f, 0.0f);
	}
	
	public void debug_render(CVerletPoint p_verlet)
	{
		
	}	
}
