/*
 * Treats a verlet point and mp_other as a rod that must not pass through solid world cells. Only
 * when the segment between their current positions crosses a solid cell does Satisfy act: it keeps
 * just each point's motion along the rod, or freezes both at their last positions if that reduced
 * move would also hit.
 */
package com.solrevel.Game.Blob;

class CVerletWorldLineCollision implements CVerletConstraint
{
	public CVerletWorldLineCollision(CVerletPoint p_other)
	{
		mp_other = p_other;
	}

	public void Satisfy(CVerletPoint p_verlet)
	{
		CWhisker whisker = new CWhisker();
		if(whisker.CheckCollision(p_verlet.GetPos(), mp_other.GetPos()) == false)
			return;
	
		Vect2 p_a = p_verlet.GetLastPos();
		Vect2 p_b = mp_other.GetLastPos();
	
		Vect2 vel_a = Vect2.Sub(p_verlet.GetPos(), p_a);
		Vect2 vel_b = Vect2.Sub(mp_other.GetPos(), p_b);
	
		// unit direction from b to a
		Vect2 dn = Vect2.Sub(p_a, p_b).Normal();
	
		// project both velocities on that direction
		Vect2 vel_dn = Vect2.Mul(dn, Vect2.DotProduct(vel_a, dn));
		// If the two last positions coincide, Normal returns a zero vector, so both projected
		// moves become zero and the points stay at their last positions.
		Vect2 vel_dt = Vect2.Mul(dn, Vect2.DotProduct(vel_b, dn));
	
		// compute projected points
		Vect2 p_dn = Vect2.Add(p_a, vel_dn);
		Vect2 p_dt = Vect2.Add(p_b, vel_dt);
	
		// check for world collisions along the projected moves
		if(whisker.CheckCollision(p_dn, p_dt) == true ||
		whisker.CheckCollision(p_a, p_dn) == true ||
		whisker.CheckCollision(p_b, p_dt) == true)
		{		
			p_verlet.SetPos(p_verlet.GetLastPos());
			mp_other.SetPos(mp_other.GetLastPos());
			return;
		}
	
		// set position
		p_verlet.SetPos(p_dn);
		mp_other.SetPos(p_dt);
	}

	public Vect2 GetForce(CVerletPoint p_verlet)
	{
		return new Vect2(0.0f, 0.0f);
	}
		
	public void debug_render(CVerletPoint p_verlet)
	{
	
	}

	CVerletPoint mp_other;
}
