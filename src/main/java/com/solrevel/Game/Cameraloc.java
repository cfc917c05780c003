/*
 * Holds camera settings: aspect from the screen size, a 60 field of view, and near and far
 * distances derived from oeilDist (0.4 and 400000); placercamera is empty.
 */
package com.solrevel.Game;

class Cameraloc {
	float lookX,lookY,lookZ;
	float fov = 60f;
	float aspect;
	float oeilX=0f;
	float oeilY=0f;
	float oeilZ=0f;
	float oeilDist=400f;
	float nearDist=oeilDist/1000f;
	float farDist=oeilDist*1000f; 


	public Cameraloc (int screenwidth,int screenheight)
	{
		aspect = (float)screenwidth / screenheight;
	}
	void placercamera(Vecteur poscam,Vecteur angles,Vecteur routb)
	{
	}

}
