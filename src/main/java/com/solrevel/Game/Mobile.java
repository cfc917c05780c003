/*
 * A car on the road described by Position. Each dessinerlavoiture call slows it by 1%. It is kept
 * between 120 and 1380 past the road's side offset, bouncing at either limit. It then moves along
 * its heading and takes the road height at its new x.
 */
package com.solrevel.Game;

class Mobile extends Position{
	Vecteur coords;		//position absolue
	float vitesse;		
	Vecteur ancCoords;   // pour le calcul de transformation du repere
	float angleroue;
	float anglevoiture;  //angle en radians

	Mobile(Vecteur c)
	{
		coords=c;
		vitesse=20f;
		ancCoords= new Vecteur(0f,0f,0f);
		angleroue=0f;
		anglevoiture=0f;
	}
	void dessinerlavoiture(float anglz)
	{
		vitesse*=0.99f;
		Vecteur posbords=route(coords.x/2000f);
		float lim = posbords.y;
		if (coords.y<lim+120f){
			modifiervitesse (anglz);
			coords.y = lim+120f;
		}
		if (coords.y>lim+1380f){
			modifiervitesse (anglz);
			coords.y = lim+1380f;
		}
		coords.x += vitesse * (float)Math.cos (anglevoiture);
		coords.y += vitesse * (float)Math.sin (anglevoiture);
		posbords=route(coords.x/2000f);
		coords.z=posbords.z;
		
		Vecteur posbordsT = routeT(coords.x/2000f);
		posbordsT.anguler();
		
	}
	
	void modifiervitesse(float anglz)
	{
		// Reflects the heading about anglz: anglz 0.1 and heading 0.3 give -0.1; the speed is then
		// halved.
		anglevoiture = 2f*anglz-anglevoiture;
		coords.x += vitesse * Math.cos (anglevoiture);
		coords.y += vitesse * Math.sin (anglevoiture);
		vitesse/= 2f;
	}
}
