/*
 * One mass point for Verlet integration: Integrate moves it by its last displacement plus
 * force/mass times t squared, and three separate constraint lists are satisfied by separate calls
 * in whatever order callers choose. GatherForces adds only the main list's forces to the
 * accumulated force, which nothing here clears.
 */
package com.solrevel.Game.Blob;

import java.util.Vector;

class CVerletPoint {
	Vect2 m_force;

	Vector<CVerletConstraint> mp_constraints = new Vector<CVerletConstraint>();
	Vector<CVerletConstraint> mp_collision_constraints = new Vector<CVerletConstraint>();
	Vector<CVerletConstraint> mp_collision2_constraints = new Vector<CVerletConstraint>();
	float m_mass;

	Vect2 m_pos;
	Vect2 m_last_pos;
	public CVerletPoint() {
		m_force = new Vect2(0, 0);
		m_mass = 1.0f;	
	}

	/**
	 * Same start and last position means zero initial velocity.
	 */
	public void Set(Vect2 point) {
		m_last_pos = point;
		m_pos = point;
	}

	public Vect2 GetPos() {
		return m_pos;
	}
	public Vect2 GetLastPos() {
		return m_last_pos;
	}
	public void SetPos(Vect2 pos) {
		m_pos=pos;
	}
	public void SetForce(Vect2 v) {
		m_force=v;
	}
	/**
	 * Adds in place, so a vector handed to SetForce changes with later AddForce and GatherForces
	 * calls.
	 */
	public void AddForce(Vect2 v) {
		m_force.x+=v.x;
		m_force.y+=v.y;
	}
	public Vect2 GetForce() {
		return m_force;
	}
	public float GetMass() {
		return m_mass;
	}
	public void SetMass(float m) {
		m_mass=m;
	}

	public void AddConstraint(CVerletConstraint p_c) {
		mp_constraints.add(p_c);
	}

	public void AddCollisionConstraint(CVerletConstraint p_c) {
		mp_collision_constraints.add(p_c);
	}

	public void AddCollision2Constraint(CVerletConstraint p_c) {
		mp_collision2_constraints.add(p_c);
	}

	public void Integrate(float t) {
		Vect2 last=m_pos;
		// Example: pos 10, last 8, force 4, mass 2, t 0.5 gives 10 + 2 + 0.5 = 12.5.
		m_pos = Vect2.Add(Vect2.Add(m_pos, Vect2.Sub(m_pos, m_last_pos)), Vect2.Mul(Vect2.Div(m_force, m_mass), t*t));
		m_last_pos = last;
	}

	public void SatisfyConstraints() {
		for (CVerletConstraint e : mp_constraints){
			e.Satisfy(this);
		}
	}

	public void SatisfyCollisionConstraints() {
		for (CVerletConstraint e : mp_collision_constraints){
			e.Satisfy(this);
		}
	}


	public void SatisfyCollision2Constraints() {
		for (CVerletConstraint e : mp_collision2_constraints){
			e.Satisfy(this);
		}
	}

	public void GatherForces() {
		for (CVerletConstraint e : mp_constraints) {
			Vect2 F = e.GetForce(this);
			m_force.x += F.x;
			m_force.y += F.y;
		}
	}

	public void debug_render() {
		for (CVerletConstraint e : mp_constraints) {
			e.debug_render(this);
		}
	}

};
