/*
 * Defines the road as a curve in tt. route gives the point, with x advancing 2000 per unit. routeT
 * gives its first derivative and routeN its second, each passed through normer and scaled by
 * rayon.
 */
package com.solrevel.Game;

class Position {

	float rayon=1500f; // parametre de route


	public Position() {}

	public Vecteur route(float tt)
	{
			Vecteur p= new Vecteur(0f,0f,0f);
			p.x=2000f*tt;
			p.y=rayon/3f*(float)Math.sin(tt*2f);
			p.z=rayon/2f*(float)Math.cos(tt);     
			return p;
	}
	public Vecteur routeT(float tt)
	{
			Vecteur p= new Vecteur(0f,0f,0f);
			p.x=2000f;
			p.y=rayon/3f*2f*(float)Math.cos(tt*2f);
			p.z=-rayon/2f*(float)Math.sin(tt); 
			p.normer();
			return p;
	}
	public  Vecteur routeN(float tt)
	{
			Vecteur p= new Vecteur(0f,0f,0f);
			p.x=0f;
			p.y=-rayon/3f*4f*(float)Math.sin(tt*2f);
			p.z=-rayon/2f*(float)Math.cos(tt);       
			p.normer();
			return p;
	}
}
