/*
 * Joins road, car and camera. afficher builds the road frame at parameter t, places the camera,
 * then draws the road and the car. setup puts a second instance in sys, and loop drives that one.
 */
package com.solrevel.Game;

class Systeme {
	Systeme sys;		//reference dans la classe;
	Mobile voiture;
	Cameraloc lacamera;
	Trajectoire trajet;
	float v=0.03f;
	float t=0f;

	void setup()
	{
		sys= new Systeme();
	}
	void loop()
	{
		sys.afficher();
	}
	public Systeme ()		//le constructeur, interface de la classe
	{
		trajet = new Trajectoire();
		Vecteur c = new Vecteur(800f,700f,0f); // coordonnees absolus
		voiture = new Mobile (c);
		lacamera=new Cameraloc (700,400); 
	}
	void afficher()
	{
		// t moves a tenth of the way toward the road parameter 2200 behind the car: with t = 0 and
		// car x = 800, the target is -0.7 and t becomes -0.07.
		t+=((voiture.coords.x-2200f)/2000f-t)/10f; // relecture du parametre de route
		Vecteur positionRepere = trajet.route(t);
		Vecteur vecTangent=trajet.routeT(t);
		Vecteur vecNormal = trajet.routeN(t);
		Vecteur anglesRepere = vecTangent.anguler();
		Vecteur routebal=trajet.route(voiture.coords.x/2000f);            
		lacamera.placercamera (positionRepere, anglesRepere, routebal);
		trajet.dessinerlaroute(t); 
		voiture.dessinerlavoiture(anglesRepere.z) ;
	}

}
