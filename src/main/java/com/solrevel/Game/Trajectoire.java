/*
 * Samples the inherited route every 0.03 from t to just under t + 6.25, then at whole steps from
 * the truncated t.
 */
package com.solrevel.Game;

class Trajectoire extends Position{
	Mobile voiture;
	Vecteur v,c;
	float alfa=0,beta=0,rayon,t;
	void repere(){
		
	}
	public Trajectoire(){
		
	}
	void dessinerlaroute(float t){
		Vecteur rout0;
		route(t);
		for(float i=t+0.03f;i<t+6.25;i+=0.03){
		route(i);
		}
		rout0=route((int) t);
		for(int i=(int) t;i<=(int) t+2*3.14;i++){
			Vecteur rout=route(i);
		}
	}
}
