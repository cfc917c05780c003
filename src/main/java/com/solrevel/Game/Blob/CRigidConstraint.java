package com.solrevel.Game.Blob;

class CRigidConstraint implements CVerletConstraint {
	CVerletPoint mp_other_verlet;
	float m_radius;

	public CRigidConstraint(CVerletPoint p_other_point, float radius) {
		mp_other_verlet = p_other_point;
		m_radius = radius;
	}

	@Override
	public void Satisfy(CVerletPoint p_verlet) {
		// D = P2-P1
		// C = P1+D/2
		// F1 = C + (D/|D|)*(R/2)
		// F2 = C - (D/|D|)*(R/2)

		Vect2 to_me = Vect2.Sub(p_verlet.GetPos(), mp_other_verlet.GetPos());

		Vect2 mid = Vect2.Add(p_verlet.GetPos(), mp_other_verlet.GetPos());

		mid.x /= 2.0f;
		mid.y /= 2.0f;

		// Normalize leaves the unit direction in to_me and returns the separation.
		float radius = to_me.Normalize();

		// Coincident points have no direction, so +x is used.
		if (radius < 0.00001f)
		{
			to_me.x = 1.0f;
			to_me.y = 0.0f;
			radius = 1.0f;
		}

		to_me.x *= m_radius / 2.0f;
		to_me.y *= m_radius / 2.0f;

		// Both points are placed symmetrically about their midpoint, m_radius apart, each moved
		// half the correction.
		p_verlet.SetPos( Vect2.Add(mid, to_me) );
		mp_other_verlet.SetPos( Vect2.Sub(mid, to_me) );
	}

	@Override
	public void debug_render(CVerletPoint p_verlet) {
		blob.DrawLine(p_verlet.GetPos(), mp_other_verlet.GetPos(), 0xFFFF0000);
	}

	/**
	 * Acts only by position correction, so it adds no force.
	 */
	@Override
	public Vect2 GetForce(CVerletPoint p_verlet) {
		return new Vect2(0, 0);
	}
}
