/*
 * Three-component float vector; normer scales this vector to unit length in place and returns a
 * copy, or a new zero vector when the length is zero.
 */
package com.solrevel.Game;

class Vecteur {
	float x,y,z;
	 Vecteur(float x,float y,float z){
		this.x=x;this.y=y;this.z=z;
		
	}
	 Vecteur normer(){
		float lg=dist(0,0,0,x,y,z);
		Vecteur prov;
		if(lg==0)prov=new Vecteur(0,0,0);
		else {x=x/lg;y=y/lg;z=z/lg;prov=new Vecteur(x,y,z);}
		return prov;
	}
	// sous entendu angulation
	 Vecteur anguler(){
		// (1, 0, 1) gives alfa 0 and beta π/4 radians.
		float alfa=(float) Math.atan2(y,x);
		float beta=(float) Math.atan2(z, dist(0,0,x,y));
		return new Vecteur(0,beta,alfa);//alfa c'est le psi et beta c'est le teta
	}
	static float dist(float a, float b, float c, float d, float e, float f) {
		return (float) Math.sqrt((d-a)*(d-a)+(e-b)*(e-b)+(f-c)*(f-c));
	}
	static float dist(float a, float b, float d, float e) {
		return (float) Math.sqrt((d-a)*(d-a) + (e-b)*(e-b));
	}
}
