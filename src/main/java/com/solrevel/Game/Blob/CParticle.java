/*
 * Advances one particle by a position Verlet step, with velocity implied by the gap between
 * current and previous positions, then pulls it back to just off any whisker collision point.
 */
package com.solrevel.Game.Blob;

class CParticle
{
	public int m_color;
	public Vect2 m_pos;	// !!depuis la position initiale qui porte le temps initial
	public Vect2 m_old_pos;
	public Vect2 m_vel;
	public void Update(float time, float force_x, float force_y)
	{
		UpdateVerlet(time, force_x, force_y);
	};

	public void UpdateVerlet(float time, float force_x, float force_y)
	{
		Vect2 acc = new Vect2(0,0);

		Vect2 last_pos = m_pos;
		// With zero acceleration this repeats the last step: pos 5 and old 4 give 6.
		m_pos = Vect2.Add(Vect2.Sub(Vect2.Mul(2,m_pos),m_old_pos), acc);

		CWhisker whisker = new CWhisker();
		if(whisker.CheckCollision(last_pos, m_pos))
			m_pos = Vect2.Add(whisker.GetPoint(), Vect2.Mul(0.01f, whisker.GetNormal()));

		m_old_pos = last_pos;
		m_color = 0xFF800000 + (int)(m_vel.Length());
		m_color = (0xFF<<24) | (int)((m_vel.Normal().y+1) * 127) | ((((int)((m_vel.Normal().x+1) * 127))<<8)) | ((((int)( (((m_vel.Normal().y * m_vel.Normal().x))+1) * 127))<<16));
		m_color = 0xFFFF00FF;
	};
}
