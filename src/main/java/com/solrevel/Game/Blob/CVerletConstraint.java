/*
 * Constraints correct, draw and push one owning Verlet point.
 */
package com.solrevel.Game.Blob;

interface CVerletConstraint {
	public void Satisfy(CVerletPoint p_verlet);

	public void debug_render(CVerletPoint p_verlet);
	
	public Vect2 GetForce(CVerletPoint p_verlet);

}
