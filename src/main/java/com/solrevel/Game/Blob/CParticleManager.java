/*
 * Owns a fixed particle array seeded around the screen centre by Init, which must run before
 * Update or Render. Update moves a randomly wandering drift point, then steps every particle with
 * the drift's position from before the move; Render draws each particle as a line from its
 * previous to its current position.
 */
package com.solrevel.Game.Blob;

class CParticleManager {
	int _Width, _Height;
	public  CParticle[] mp_particles;
	public  int m_num_particles;

	static int SAMPLES = 200;
	static float avg[] = new float[SAMPLES];
	static int avgn = 0;
	static float favg[] = new float[SAMPLES];
	static int favgn = 0;

	static int samples = -50;

	Vect2 drift, driftv, drifta;

	public CParticleManager() {
	}

	public void Init(int n, int Width, int Height) {
		_Width = Width;
		_Height = Height;
		drift = new Vect2(_Width/2.0f, _Height/2.0f);
		driftv = new Vect2(0, 0);
		drifta = new Vect2(0, 0);

		mp_particles = new CParticle[n];
		m_num_particles = n;
		for(int i = 0; i < n; ++i)
		{
			mp_particles[i] = new CParticle();
			mp_particles[i].m_pos = Vect2.Add(new Vect2(_Width/2.0f, _Height/2.0f), new Vect2(blob.rnd(200) - 100, blob.rnd(200) - 100));
			// Starting 0.03 behind on both axes gives each particle an implied Verlet velocity of
			// 0.03 per step.
			mp_particles[i].m_old_pos = Vect2.Sub(mp_particles[i].m_pos, new Vect2(0.03f, 0.03f));
			mp_particles[i].m_color = 0xFF00FF00;
			mp_particles[i].m_vel = new Vect2(0.001f, 0.001f);
			mp_particles[i].m_vel = mp_particles[i].m_vel.Normal();
			mp_particles[i].m_vel = Vect2.Mul(mp_particles[i].m_vel, 20 + (blob.rnd(10000)/(float)1000.0));
		}
	};

	public void Update(float time) {
		float force_x = drift.x;
		float force_y = drift.y;

		drift = Vect2.Add(drift, driftv);

		// Velocity flips only while heading further out, so a point already past an edge is not
		// flipped every step.
		if (drift.x < 0 && driftv.x < 0) driftv.x = -driftv.x;
		if (drift.y < 0 && driftv.y < 0) driftv.y = -driftv.y;

		if (drift.x > _Width && driftv.x > 0) driftv.x = -driftv.x;
		if (drift.y > _Height && driftv.y > 0) driftv.y = -driftv.y;

		if (blob.rnd(5) == 0) drifta = Vect2.Mul(new Vect2( (blob.rnd(200) - 100) / 200.0f, (blob.rnd(200) - 100) / 200.0f ), 10.0f);
		driftv = Vect2.Add(driftv, drifta); 
		// Damping by 0.9 alone shrinks a speed of 10 to about 3.5 within ten steps.
		driftv = Vect2.Mul(driftv, 0.90f);
		if (blob.rnd(20) == 0)
		{
			drifta = new Vect2(0, 0);
			driftv = new Vect2(0, 0);
		}

		//update world
		for(int i = 0, n = m_num_particles ; i < n; ++i)
		{
			mp_particles[i].Update(time, force_x, force_y);
		}
	};

	public void Render() {
		for (int i=0; i<this.m_num_particles; i++) {
			Vect2 back=(this.mp_particles[i].m_old_pos);
			blob.DrawLine(back, this.mp_particles[i].m_pos,  this.mp_particles[i].m_color);
		}

	};
}
