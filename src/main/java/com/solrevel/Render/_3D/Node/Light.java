package com.solrevel.Render._3D.Node;

import com.solrevel.Core.Engine;
import com.solrevel.Core.Scene.TransformNode;
import com.solrevel.Math.Vect;
import com.solrevel.Util.Color;
import com.solrevel.Util.GLUT;

import javax.microedition.khronos.opengles.GL10;

/**
 * Each draw claims the next free GL light slot. Slots are counted in a static shared by all lights
 * and cleared by resetLights.
 */
public class Light extends TransformNode {
	
	/**
	 * Permitted light types
	 */
	public static final int Omni		= 1;
	public static final int Directional	= 2;
	public static final int Spot		= 3;
	
	/**
	 * Number of GL light slots taken since the last resetLights.
	 */
	private static int s_sceneLights = 0;
	
	// Property variables
	private Color		m_color;
	private int			m_type;
	private Vect		m_direction;
	private float		m_exponent;
	private float		m_cutoff;
	private float		m_attenuation;
	
	// Scratch buffer for passing light parameters to GL
	private static float[] p = new float[4];
	
	/**
	 * 		Class Constructor for an Omni or Directional Light.
	 * @param pos		Position of the light, or its direction if directional.
	 * @param color		Color of the light.
	 * @param attenuation Linear attenuation of the light.
	 * @param directional	Whether the light is directional.
	 */
	public Light(Vect pos, Color color, float attenuation, boolean directional) {
		setColor(color);
		
		setAttenuation(attenuation);
		// A cutoff of 180 degrees is the GL value for no spot cone.
		setCutOff(180.0f);
		
		// For a directional light, pos is kept as the direction and setPosition is not called.
		if(directional) {
			setDirection(pos);
			setType(Directional);
		} else {
			setPosition(pos);
			setType(Omni);		
		}
	}
	
	/**
	 * 		Class Constructor for a Spot Light.
	 * @param pos		Position of the light.
	 * @param color		Color of the light.
	 * @param direction	Direction vector of the light.
	 * @param exponent	Spot light exponent.
	 * @param cutoff	Spot light cut off.
	 * @param attenuation Linear attenuation of the light.
	 */
	public Light(Vect pos, Color color, Vect direction, float exponent, float cutoff, float attenuation) {
		setColor(color);
		
		setAttenuation(attenuation);
		setCutOff(cutoff);
		
		setDirection(direction);
		setExponent(exponent);		
		setType(Spot);
		
		setPosition(pos);
	}
	
	/** 
	 * 		Sets up the light in GL if a light slot is still free and draws a cube for it.
	 * @param gl	The GL context.
	 */
	@Override
	public void draw(GL10 gl) {
	    gl.glPushMatrix();

	        // Once every slot is taken, a light is not enabled but its cube is still drawn.
	        // Example: with a maximum of 8, the ninth light only draws its cube.
	        if(s_sceneLights < Engine.instance().getRenderer().GetMaxLights())
	        {
	        	// The GL_LIGHTn constants are consecutive, so GL_LIGHT0 + n selects the nth light.
	        	int thelight = GL10.GL_LIGHT0 + s_sceneLights;
  			
	        	gl.glEnable(thelight);
	        	
	        	//set the color
	        	p[0] = m_color.r;
	        	p[1] = m_color.g;
	        	p[2] = m_color.b;
	        	p[3] = m_color.a;
	        	gl.glLightfv(thelight, GL10.GL_DIFFUSE, p, 0);
	        	gl.glLightfv(thelight, GL10.GL_SPECULAR, p, 0);

	        	
	        	//set the attenuation
	        	if(m_attenuation>=0.0f)
	        	{
		        	gl.glLightf(thelight, GL10.GL_CONSTANT_ATTENUATION, 0.0f);
		        	gl.glLightf(thelight, GL10.GL_LINEAR_ATTENUATION, m_attenuation);
	        	}
	        	else
	        	{
		    		gl.glLightf(thelight, GL10.GL_CONSTANT_ATTENUATION, 1.0f);
		    		gl.glLightf(thelight, GL10.GL_LINEAR_ATTENUATION, 0.0f);			    		
	        	}
	        	
	        	//set the type specific information
	    		switch (m_type) {
	    	       	case(Omni):
	                	// w = 1 makes GL treat xyz as a point. GL transforms it by the modelview
	                	// matrix current at this call.
	                	p[0] = m_position.x;
	    	           	p[1] = m_position.y;
	    	           	p[2] = m_position.z;
	                   	p[3] = 1.0f;
	    	           	gl.glLightfv(thelight, GL10.GL_POSITION, p, 0);
	    	           	gl.glLightf(thelight, GL10.GL_SPOT_CUTOFF, 180.0f);
	    	       		break;
	    	       	case(Directional):
	    	       		p[0] = m_direction.x;
	    	           	p[1] = m_direction.y;
	    	           	p[2] = m_direction.z;
	                   	// w = 0 makes GL treat xyz as a direction rather than a point.
	                   	p[3] = 0.0f;
	    	           	gl.glLightfv(thelight, GL10.GL_POSITION, p, 0);
	    	           	gl.glLightf(thelight, GL10.GL_SPOT_CUTOFF, 180.0f);
	    	           	break;	    	       	
	    	       	case (Spot):
	    	            p[0] = m_position.x;
	    	           	p[1] = m_position.y;
	    	           	p[2] = m_position.z;
	                   	p[3] = 1.0f;
	    	           	gl.glLightfv(thelight, GL10.GL_POSITION, p, 0);	    	           	
	    	           	// GL_SPOT_DIRECTION reads only three values, so p[3] is ignored here.
	    	           	p[0] = m_direction.x;
	    	           	p[1] = m_direction.y;
	    	           	p[2] = m_direction.z;
	    	           	gl.glLightfv(thelight, GL10.GL_SPOT_DIRECTION, p, 0);
	    	           	gl.glLightf(thelight, GL10.GL_SPOT_EXPONENT, m_exponent);
	    	           	gl.glLightf(thelight, GL10.GL_SPOT_CUTOFF, m_cutoff);
	    	       		break;
	    		}
	
	        	// The counter advances only when a slot was actually configured.
	        	s_sceneLights++;
	        }
	                	        
	        gl.glEnable(GL10.GL_LIGHTING);
	        GLUT.glutSolidCube(gl, 5f);
	        // Turn stuff back off as we don't want it to affect other objects drawn
	        // later in the frame.
	        gl.glDisable(GL10.GL_LIGHTING);
	    gl.glPopMatrix();
	}
	
	/**
	 * Call this once per frame before lights draw. Otherwise the count keeps rising and later
	 * lights never get a slot.
	 */
	public static void resetLights(GL10 gl)
	{
		s_sceneLights = 0;
		int max = Engine.instance().getRenderer().GetMaxLights();
		for(int i=0; i<max; i++) {
			gl.glDisable(GL10.GL_LIGHT0+i);
		}
	}
	
	/**
	 * 		Gets the color values of the Light.
	 * @return	Color of the light.
	 */
	public Color getColor() { return m_color; }
	
	/**
	 * 		Gets the light type.
	 * @return	Type of the light.
	 */
	public int getType() { return m_type; }
	
	/**
	 * 		Gets the direction vector of the light.
	 * @return	Direction vector of the light. (Beam)
	 */
	public Vect getDirection() { return m_direction; }

	/**
	 * 		Gets the exponent value of the light.
	 * @return	Exponent value.
	 */
	public float getExponent() { return m_exponent; }

	/**
	 * 		Gets the cut off value.
	 * @return	Cut off value of the light.
	 */
	public float getCutOff() { return m_cutoff; }
	
	/**
	 * 		Gets the attenuation value.
	 * @return	Attenuation value of the light.
	 */
	public float getAttenuation() { return m_attenuation; }
	
	/**
	 * 		Sets the color of the light.
	 * @param color		Color value.
	 */
	public void setColor(Color color) { m_color = color; }
	
	/**
	 * 		Sets the color of the light.
	 * @param r		Red color value.
	 * @param g		Green color value.
	 * @param b		Blue color value.
	 */
	public void setColor(float r, float g, float b) { m_color.r = r; m_color.g = g; m_color.b = b; }
	
	/**
	 * 		Sets the light type.
	 * @param type		Type of the light.
	 */
	public void setType(int type) { m_type = type; }
	
	/**
	 * 		Sets the direction vector of the light.
	 * @param direction		Direction vector of the light.
	 */
	public void setDirection(Vect direction) { m_direction = direction; }
	
	/**
	 * 		Sets the direction vector of the light.
	 * @param x		Direction of the X axis.
	 * @param y		Direction of the Y axis.
	 * @param z		Direction of the Z axis.
	 */
	public void setDirection(float x, float y, float z) { m_direction.x = x; m_direction.y = y; m_direction.z = z; }
	
	/**
	 * 		Sets the spot light exponent.
	 * @param exponent		Value of the exponent.
	 */
	public void setExponent(float exponent) { m_exponent = exponent; }
	
	/**
	 * 		Sets the spot light cut off.
	 * @param cutoff		Value of the cut off.
	 */
	public void setCutOff(float cutoff) { m_cutoff = cutoff; }
	
	/**
	 * 		Sets the linear attenuation of the light.
	 * @param attenuation		Value of the attenuation.
	 */
	public void setAttenuation(float attenuation) { m_attenuation = attenuation; }

	@Override
	public void Destroy(GL10 gl) { }
}
