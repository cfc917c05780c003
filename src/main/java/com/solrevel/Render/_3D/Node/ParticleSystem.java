package com.solrevel.Render._3D.Node;

import com.solrevel.Core.Engine;
import com.solrevel.Core.Scene.TransformNode;
import com.solrevel.Math.Vect;
import com.solrevel.Render.TextureManager;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

/**
 * Particles are drawn as camera-facing quads of two triangles each, with fixed-point vertex,
 * colour and texture arrays rebuilt on every draw. draw also advances the simulation by one step.
 */
public class ParticleSystem extends TransformNode {
	
	class Particle
	{
		float x,y,z,r,g,b,vx,vy,vz,ax,ay,az,fade,life;
		boolean active;
	}	
	
	Particle[] particles;
		
	/**
	 * Twelve rainbow colours used for the starting colour of each particle.
	 */
	static float[][] colors= new float[][]{ {1.0f,0.5f,0.5f},{1.0f,0.75f,0.5f},{1.0f,1.0f,0.5f},{0.75f,1.0f,0.5f},
				 {0.5f,1.0f,0.5f},{0.5f,1.0f,0.75f},{0.5f,1.0f,1.0f},{0.5f,0.75f,1.0f},
				 {0.5f,0.5f,1.0f},{0.75f,0.5f,1.0f},{1.0f,0.5f,1.0f},{1.0f,0.5f,0.75f} };

	float xspeed, yspeed, zspeed, gravity;
	
	Random random = new Random();
	
	private IntBuffer mVertexBuffer;
	private IntBuffer mColorBuffer;
	private IntBuffer mTextureBuffer;
	
	private int textureid;

	Vect _color;
    private TextureManager textures;

	
	 /**
	  * This constructor sets the texture manager. With the seeded constructor, setTextures must be
	  * called before draw.
	  */
	 public ParticleSystem(int count) {
		 yspeed  = 0.7f;
		 
		 _color = new Vect(1.0f, 1.0f, 1.0f);
		 
		 InitParticles(count);
		 setTextures(Engine.instance().GetTextureManager());
	 }
	 
	 public ParticleSystem(int count, int seed) {
		 yspeed  = 0.7f;
		 
		 _color = new Vect(1.0f, 1.0f, 1.0f);
		 
		 // The seed makes Burst and respawn values repeatable. InitParticles uses Math.random, so
		 // its values are not seeded.
		 random.setSeed(seed);
		 
		 InitParticles(count);
	 }
	    
	protected void InitParticles(int count) {
		particles = new Particle[count];
			 		    
		for(int loop = 0; loop < count; loop++) // Initialize All The Particles
		{
			particles[loop] = new Particle();
			particles[loop].active = true;
			// A negative life makes the first draw respawn every particle.
			particles[loop].life = -1.0f;
			particles[loop].fade = (float) (100 % (Math.random()))/1000.0f+0.003f;
			// Index step is 12/count. With count 4 the step is 3, giving colours 0, 3, 6 and 9.
			// Any count above 12 gives a step of 0, so every particle gets colour 0.
			particles[loop].r = colors[(12/count)*(loop)][0];               // Select Red Rainbow Color
			particles[loop].g = colors[(12/count)*(loop)][1];               // Select Green Rainbow Color
			particles[loop].b = colors[(12/count)*(loop)][2];               // Select Blue Rainbow Color
			particles[loop].vx = xspeed+(float)(((50)%(Math.random()))-26.0f)/100f; // Random Speed On X Axis 
			particles[loop].vy = yspeed+(float)(((50)%(Math.random()))-25.0f)/100f; // Random Speed On Y Axis 
			particles[loop].vz = zspeed+(float)(((50)%(Math.random()))-25.0f)/100f; // Random Speed On Z Axis 
			particles[loop].ax = 0.0f;                // Set Horizontal Pull To Zero 
			particles[loop].ay = -0.8f;               // Set Vertical Pull Downward
			particles[loop].az = 0.0f;                // Set Pull On Z Axis To Zero
		}
		
	    // values are stored as 4 byte fixed point ints
	    ByteBuffer vbb = ByteBuffer.allocateDirect(count * 3 * 2 * 4 * 4);
	    // GL reads this memory directly, so it must use the device byte order.
	    vbb.order(ByteOrder.nativeOrder()); // use the device hardware's native byte order
	    mVertexBuffer = vbb.asIntBuffer();
		 
	    // 6 vertices times 4 components is 24 ints, exactly 96 bytes per particle.
	    ByteBuffer cbb = ByteBuffer.allocateDirect(count * 4 * 6 * 4);   //4 colors floats *6 vertexes*4bytes of fixed point float	    
	    cbb.order(ByteOrder.nativeOrder());	    
	    mColorBuffer = cbb.asIntBuffer();
	    
	    // 6 vertices times 2 coordinates is 12 ints, exactly 48 bytes per particle.
	    ByteBuffer tbb = ByteBuffer.allocateDirect(count * 2 * 2 * 4 * 3);
	    tbb.order(ByteOrder.nativeOrder());
	    
	    mTextureBuffer = tbb.asIntBuffer();
	}
	
	public void Burst( )
	{
		for( int loop = 0; loop < particles.length; loop++)
		{
			particles[loop].x = 0;
			particles[loop].y = 0;
			particles[loop].z = 0;
			// Java % keeps the sign of nextInt, so the remainder is -49..49. That gives vx in
			// -0.75..0.23 and vy, vz in -0.74..0.24. Life and colour are left unchanged.
			particles[loop].vx = ((random.nextInt()%50)-26.0f)/100f;
			particles[loop].vy = ((random.nextInt()%50)-25.0f)/100f;
			particles[loop].vz = ((random.nextInt()%50)-25.0f)/100f;
		}
	}
	
	 /**
	  * Converts to 16.16 fixed point for GL_FIXED: 1.0 becomes 65536 and 0.5 becomes 32768. Java's
	  * cast clamps values beyond the int range.
	  */
	 public static int toFixed(float x) {
	        return (int) (x * 65536.0f);
	    }
	
	@Override
	public void draw(GL10 gl) {
		//animate around our pivot point
		gl.glPushMatrix();
		gl.glTranslatef(this.m_position.x, m_position.y, m_position.z);
		
		// Depth test is off so overlapping particles all blend. It is turned back on at the end no
		// matter what it was before.
		gl.glDisable (GL10.GL_DEPTH_TEST);
		gl.glEnable (GL10.GL_BLEND);
				
		//Initialize cameras
		Camera currentcamera = Camera.getCurrentCamera();
		Vect cup = currentcamera.getUp();
		currentcamera.getDir();
		Vect cright = currentcamera.getRight();
		
	     // Each triangle below runs top-left, top-right, bottom-left on screen, which is
	     // clockwise.
	     gl.glFrontFace(GL10.GL_CW);
	     
	     mVertexBuffer.position(0);
	     mColorBuffer.position(0);
	     mTextureBuffer.position(0);
	     
		 // Half of the camera right and up vectors span each quad. The quad is one unit per side
		 // when those vectors are unit length.
		 for(int loop = 0; loop < particles.length; loop++)
		 {
			float life = particles[loop].life;
			
			float crx = cright.x*0.5f;
			float cry = cright.y*0.5f;
			float crz = cright.z*0.5f;
			
			float cux = cup.x*0.5f;
			float cuy = cup.y*0.5f;
			float cuz = cup.z*0.5f;
			 
			 mVertexBuffer.put( toFixed( particles[loop].x - crx + cux ));
			 mVertexBuffer.put( toFixed( particles[loop].y - cry + cuy ));
			 mVertexBuffer.put( toFixed( particles[loop].z - crz + cuz ));		
			 mVertexBuffer.put( toFixed( particles[loop].x + crx + cux ));
			 mVertexBuffer.put( toFixed(particles[loop].y + cry + cuy ));
			 mVertexBuffer.put( toFixed( particles[loop].z + crz + cuz ));
			 mVertexBuffer.put( toFixed(particles[loop].x - crx - cux ));
			 mVertexBuffer.put( toFixed(particles[loop].y - cry - cuy ));
			 mVertexBuffer.put( toFixed(particles[loop].z - crz - cuz ));
				
			 mVertexBuffer.put( toFixed(particles[loop].x + crx + cux ));
			 mVertexBuffer.put( toFixed(particles[loop].y + cry + cuy ));
			 mVertexBuffer.put( toFixed(particles[loop].z + crz + cuz ));		
			 mVertexBuffer.put( toFixed(particles[loop].x + crx - cux ));
			 mVertexBuffer.put( toFixed(particles[loop].y + cry - cuy ));
			 mVertexBuffer.put( toFixed(particles[loop].z + crz - cuz ));
			 mVertexBuffer.put( toFixed(particles[loop].x - crx - cux ));
			 mVertexBuffer.put( toFixed(particles[loop].y - cry - cuy ));
			 mVertexBuffer.put( toFixed(particles[loop].z - crz - cuz ));
			 
			 mColorBuffer.put(toFixed(particles[loop].r ));			 
			 mColorBuffer.put(toFixed(particles[loop].g ));
			 mColorBuffer.put(toFixed(particles[loop].b ));
			 // Life is the alpha. GL clamps colours to 0..1, so a life of 4.0 (262144) draws fully
			 // opaque until life drops below 1.
			 mColorBuffer.put(toFixed(life));
			 
			 mColorBuffer.put(toFixed(particles[loop].r ));			 
			 mColorBuffer.put(toFixed(particles[loop].g ));
			 mColorBuffer.put(toFixed(particles[loop].b ));
			 mColorBuffer.put(toFixed(life));
			 
			 mColorBuffer.put(toFixed(particles[loop].r ));			 
			 mColorBuffer.put(toFixed(particles[loop].g ));
			 mColorBuffer.put(toFixed(particles[loop].b ));
			 mColorBuffer.put(toFixed(life));
			 
			 mColorBuffer.put(toFixed(particles[loop].r ));			 
			 mColorBuffer.put(toFixed(particles[loop].g ));
			 mColorBuffer.put(toFixed(particles[loop].b ));
			 mColorBuffer.put(toFixed(life));
			 
			 mColorBuffer.put(toFixed(particles[loop].r ));			 
			 mColorBuffer.put(toFixed(particles[loop].g ));
			 mColorBuffer.put(toFixed(particles[loop].b ));
			 mColorBuffer.put(toFixed(life));
			 
			 mColorBuffer.put(toFixed(particles[loop].r ));			 
			 mColorBuffer.put(toFixed(particles[loop].g ));
			 mColorBuffer.put(toFixed(particles[loop].b ));
			 mColorBuffer.put(toFixed(life));
			 
			 //texture buffers
			 mTextureBuffer.put(toFixed(0.0f));
			 mTextureBuffer.put(toFixed(0.0f));
			 
			 mTextureBuffer.put(toFixed(1.0f));
			 mTextureBuffer.put(toFixed(0.0f));
			 
			 mTextureBuffer.put(toFixed(0.0f));
			 mTextureBuffer.put(toFixed(1.0f));
			 
			 mTextureBuffer.put(toFixed(1.0f));
			 mTextureBuffer.put(toFixed(0.0f));
			 
			 mTextureBuffer.put(toFixed(1.0f));
			 mTextureBuffer.put(toFixed(1.0f));
			 
			 mTextureBuffer.put(toFixed(0.0f));
			 mTextureBuffer.put(toFixed(1.0f));
			 			 
			 //move the particles
			 particles[loop].x +=particles[loop].vx;                  // Move On The X Axis By X Speed
			 particles[loop].y +=particles[loop].vy;                  // Move On The Y Axis By Y Speed
			 particles[loop].z +=particles[loop].vz;                  // Move On The Z Axis By Z Speed
			
			 particles[loop].vx += particles[loop].ax;                       // Take Pull On X Axis Into Account
			 particles[loop].vy += particles[loop].ay;                       // Take Pull On Y Axis Into Account
			 particles[loop].vz += particles[loop].az;                       // Take Pull On Z Axis Into Account
			 
			 // A respawn's fade is 0.03..1.03. Example: a fade of 0.1 takes a life of 4.0 to zero in
			 // 40 draws.
			 particles[loop].life -= Math.abs( particles[loop].fade );
			 	
			 // respawn the particle
			 if ( particles[loop].life <= 0.0f )	
			 {
				particles[loop].life = 4.0f;     // Give It New Life
				particles[loop].fade = random.nextInt(1000)/1000.0f+0.03f; // Random Fade Value
				particles[loop].x = 0.0f;                        // Center On X Axis
				particles[loop].y = 0.0f;                              // Center On Y Axis
				particles[loop].z = 0.0f;                 // Center On Z Axis
				particles[loop].vx = xspeed+((random.nextInt()%60)-30.0f)/100f; // X Axis Speed And Forces
				particles[loop].vy = yspeed+((random.nextInt()%60)-30.0f)/100f; // Y Axis Speed And Forces
				particles[loop].vz = zspeed+((random.nextInt()%60)-30.0f)/100f;                     // Z Axis Speed And Forces
				particles[loop].ax = 0.0f;							// X Axis Pull
				particles[loop].ay = -0.02f;							// Y Axis Pull
				particles[loop].az = 0.0f;							// Z Axis Pull
			    // After a respawn the particle takes _color, so the rainbow colours last only
			    // until each particle's first respawn.
			    particles[loop].r = _color.x;                // Select Red From Color
			    particles[loop].g = _color.y;                // Select Green From Color
			    particles[loop].b = _color.z;                // Select Blue From Color
			}	 
		}
			
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
		
		gl.glEnableClientState (GL10.GL_TEXTURE_COORD_ARRAY);
		
		mVertexBuffer.position(0);
		mColorBuffer.position(0);
		mTextureBuffer.position(0);
		       
		        
	    gl.glEnable (GL10.GL_TEXTURE_2D);
	    textures.setTexture(textureid);
	    // Modulate multiplies the texture by the vertex colour, so alpha from life fades the
	    // sprite.
	    gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
	      
		gl.glVertexPointer(3, GL10.GL_FIXED, 0, mVertexBuffer);
		gl.glColorPointer(4, GL10.GL_FIXED, 0, mColorBuffer);
		gl.glTexCoordPointer(2, GL10.GL_FIXED, 0,  mTextureBuffer);
		
		// Six vertices per particle, matching what the loop wrote.
		gl.glDrawArrays (GL10.GL_TRIANGLES, 0, particles.length*6);
	    
		gl.glDisableClientState (GL10.GL_TEXTURE_COORD_ARRAY);
		
		gl.glEnable (GL10.GL_DEPTH_TEST);
		gl.glDisable (GL10.GL_BLEND);
		
		gl.glPopMatrix();
	}
	
	/**
	 * Set textures that are already loaded into memory.
	 * @param _textures loaded textures.
	 */
	public void setTextures(TextureManager _textures)
	{
		textures = _textures;
	}
	
	public void setTextureId(int id) {
		textureid = id;
	}

	@Override
	public void Destroy(GL10 gl) {		
	}	
}
