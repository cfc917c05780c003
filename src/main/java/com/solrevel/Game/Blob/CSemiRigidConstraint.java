/*
 * Keeps two Verlet points between a minimum and maximum distance: Satisfy clamps their separation
 * and moves both symmetrically about their midpoint, while GetForce returns a spring pull on the
 * owning point only, toward distance mid from the other.
 */
package com.solrevel.Game.Blob;

class CSemiRigidConstraint implements CVerletConstraint {

	CVerletPoint mp_other_verlet;
	float m_min, m_mid, m_max;
	float m_force;
	public CSemiRigidConstraint(CVerletPoint p_other_point, float min, float mid, float max, float force) {
		mp_other_verlet = p_other_point;
		m_min = min;
		m_mid = mid;
		m_max = max;
		m_force = force;
	}

	@Override
	public void Satisfy(CVerletPoint p_verlet) {
		// D = P2-P1
		// C = P1+D/2
		// F1 = C + (D/|D|)*(R/2)
		// F2 = C - (D/|D|)*(R/2)

		Vect2 v = p_verlet.GetPos();
		Vect2 ov = mp_other_verlet.GetPos();
		Vect2 to_me = new Vect2(v.x - ov.x, v.y - ov.y);

		Vect2 mid = new Vect2((v.x+ov.x)/2, (v.y + ov.y)/2) ;

		float radius = to_me.Normalize();

		// With zero separation the points are spread along +x to the clamped distance.
		if (radius < 0.00001f)
		{
			radius = 1.0f;
			to_me.x = 1.0f;
			to_me.y = 0.0f;
		}
		float clipped_radius = radius;
		
		// Example: min 2, max 5 and distance 7 clamp to 5, moving each point 1 toward the
		// midpoint.
		if( clipped_radius < m_min )
			clipped_radius = m_min;
		if( clipped_radius > m_max )
			clipped_radius = m_max;
		to_me.x *= clipped_radius / 2.0f;
		to_me.y *= clipped_radius / 2.0f;

		p_verlet.SetPos( Vect2.Add(mid, to_me) );
		mp_other_verlet.SetPos( Vect2.Sub(mid, to_me) );
	}
	@Override
	public void debug_render(CVerletPoint p_verlet)
	{
		blob.DrawLine(p_verlet.GetPos(), mp_other_verlet.GetPos(),0xFF000000);
	}

	@Override
	public Vect2 GetForce(CVerletPoint p_verlet) {
		Vect2 v = p_verlet.GetPos();
		Vect2 ov = mp_other_verlet.GetPos();
		Vect2 to_me = new Vect2(v.x - ov.x, v.y - ov.y);
		// need to know how far we are from the set point
		float to_me_length = to_me.Normalize();
		// Example: mid 4, force 0.5, point 6 away gives a pull of 1 toward the other point.
		if (to_me_length < 0.000001f)
			to_me = new Vect2(1,0);
		// set point is <ov>+<to_me.x*m_mid,to_me.y*m_mid>
		Vect2 mid = new Vect2(ov.x + to_me.x*m_mid, ov.y + to_me.y*m_mid);

		// spring to it with force proportional to distance
		return new Vect2( (mid.x - v.x)*m_force, (mid.y - v.y)*m_force );
	}
}
