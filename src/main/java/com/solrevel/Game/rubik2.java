/*
 * Draws a 3×3×3 puzzle cube of 27 coloured cubelets in OpenGL ES and turns its layers by touch.
 * Each frame run calls paint, then mouse, which rebuilds the camera matrices, selects a face cell
 * on press and starts a layer turn on release, then rot, which advances the active turn or a
 * queued random move. A turn lives in axe_courant, nivo_courant and angle and moves each cubelet
 * on that layer, which commits at ±90 degrees by swapping its colours and coordinates. OnEvent
 * fills the shared mousev that mouse reads, and Init must run before drawing.
 */
package com.solrevel.Game;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.opengl.GLU;

import com.solrevel.Core.Engine;
import com.solrevel.Core.Scene.Node;
import com.solrevel.IO.Input.InputManager;
import com.solrevel.Math.Matrix;
import com.solrevel.Math.Vect;
import com.solrevel.Render._3D.Node.Camera;
import com.solrevel.Util.OpenGLUtils;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

	public final class rubik2 extends Node implements IGame
	{
		
		/**
		 * Half the edge length of a cubelet. Cubelets sit one unit apart, so 2 × 0.495 leaves a
		 * 0.01 gap between neighbours, and ±(1 + COT) = ±1.495 is the outer surface of the whole
		 * cube used for picking.
		 */
		static float      COT    = 0.495f;
		/**
		 * Outward scale for pivot points: multiplying by 1.005 moves a point on the 1.495 surface
		 * to about 1.5025, just in front of the sticker it marks.
		 */
		static float      DCOT   = 0.005f;
		
		
		/**
		 * Sentinel meaning a press hit no face; it lies outside the face indices 0..5.
		 */
		static int      FACE0  = 10;
		/**
		 * Face indices into cube.faces. Opposite faces sum to 5 (RIGHT 0 / LEFT 5, UP 1 / DOWN 4,
		 * FACE 2 / FOND 3), which rot_face relies on to reach the opposite face with 5 - f. In
		 * paint and init, RIGHT/LEFT lie on ±x, FOND/FACE on ±y and UP/DOWN on ±z.
		 */
		static int      RIGHT  = 0;
		static int      LEFT   = 5;
		static int      UP     = 1;
		static int      DOWN   = 4;
		static int      FACE   = 2;
		static int      FOND   = 3;
		
		/**
		 * Axis indices into positions and angles.
		 */
		static int      PX     = 0;
		static int      PY     = 1;
		static int      PZ     = 2;
		/**
		 * Axis value meaning no turn is running; rotation only starts a turn while axe_courant
		 * holds it.
		 */
		static int      P0     = 3;
		
		/**
		 * Indices into crux_axe and crux_nivo: GD is the turn chosen by pivot points 1 and 2, HB
		 * the one chosen by points 3 and 4.
		 */
		static int      GD     = 0;
		static int      HB     = 1;
		
		
        /**
         * An RGB colour with 0..255 channels; paint divides each channel by 255 for GL. Instances
         * are shared between rubix_color and the cubelets that show that colour.
         */
        class couleur
        {
			int  r;
			int  g;
			int  b;
	
			void set(int _r, int _g, int _b)
			{
				r=_r;
				b=_b;
				g=_g;
			}
        }
        
        /**
         * Touch state written by OnEvent and read by mouse. L_C_ON is where the finger is or went
         * down, L_C_OFF is where it was lifted, and L_Click tells whether it is down. Coordinates
         * are screen pixels with y growing downward.
         */
        class mousev
        {
        	int  x;
        	int  y;
        	
			int L_C_ON_x;
			int L_C_ON_y;
			int L_C_OFF_x;
			int L_C_OFF_y;
			boolean L_Click;
			
			int R_C_ON_x;
			int R_C_ON_y;
			int R_C_OFF_x;
			int R_C_OFF_y;
			boolean R_Click;
			
			int M_C_ON_x;
			int M_C_ON_y;
			int M_C_OFF_x;
			int M_C_OFF_y;
			boolean M_Click;
       }

        /**
         * The six outer colours. define replaces the objects, while defaut recolours the existing
         * objects in place.
         */
        class rubix_color
        {
				couleur clRIGHT      = new couleur();
				couleur clLEFT       = new couleur();
				couleur clUP         = new couleur();
				couleur clDOWN       = new couleur();
				couleur clFACE       = new couleur();
				couleur clFOND       = new couleur();
				/**
				 * Cubelets created before a call to define keep the old objects, because init
				 * copies the references.
				 */
				void define(couleur r, couleur l ,couleur u,
							couleur d, couleur face, couleur fond)
				{
				clRIGHT =r;
				clLEFT  =l;
				clUP    =u;
				clDOWN  =d;
				clFACE  =face;
				clFOND  =fond;
				}
				/**
				 * init stores these very objects in the cubelets, so calling defaut after init
				 * recolours them too. A cubelet shows the change only when its buffers are
				 * rebuilt.
				 */
				void defaut()
				{
				clRIGHT.set(255,255,255);
				clLEFT.set(255,255,0);
				clUP.set(0,0,255);
				clDOWN.set(0,255,0);
				clFACE.set(255,0,0);
				clFOND.set(255,128,0);
				}
        }
        
		/**
		 * One cubelet: its grid coordinates, its six face colours and the GL buffers that hold its
		 * geometry. The geometry is written in cube-space coordinates, so the same buffers are
		 * reused until a committed turn moves the cubelet.
		 */
		class cube {
				protected FloatBuffer mFVertexBuffer;					// Buffer for vertex-array
				protected FloatBuffer mTextureBuffer;					// Buffer for texture coordinates
				
				protected FloatBuffer mColorBuffer;					// Buffer for color-array
				protected ByteBuffer  mIndexBuffer;					// Buffer for index-array
							
				/**
				 * Grid coordinates, each -1, 0 or 1, indexed by PX, PY, PZ.
				 */
				int                   positions[]= new int[3];
				/**
				 * Partial turn in degrees per axis, applied with glRotatef while a layer animates,
				 * and reset to 0 once a quarter turn is committed.
				 */
				int                   angles[]= new int[3];
				/**
				 * Colour per face index; faces turned inward keep the grey 128 set by init.
				 */
				couleur               faces[] = new couleur[6];
				/**
				 * True while the buffers match positions and faces. Any change clears it so that
				 * paint rebuilds them.
				 */
				boolean               _valid = false;
				
				
				/**
				 * Commits a quarter turn. It cycles four face colours (f1 takes f2, f2 takes the
				 * opposite of f1, that takes the opposite of f2, which takes the old f1) and maps
				 * the coordinate pair (c1, c2) to (c2, -c1). The coordinate on the turning axis
				 * never changes. For example, rot_face(UP, FOND, PZ, PY) moves a cubelet at y = 1,
				 * z = 0 to y = 0, z = 1 and moves its FOND colour onto UP.
				 */
				void rot_face(int f1, int f2, int c1, int c2)
				{
					_valid=false;
					couleur tc=faces[f1];
					faces[f1]=faces[f2];
					faces[f2]=faces[5-f1];
					faces[5-f1]=faces[5-f2];
					faces[5-f2]=tc;		
					int t=positions[c1];
					positions[c1]=positions[c2];
					positions[c2]=-t;
				}
				/**
				 * Adds angle to this axis and commits when any axis reaches exactly 90 or -90.
				 * Java's % keeps the sign, so negative steps count down to -90. A step of 3
				 * commits on the 30th call and a step of 30 on the 3rd. Returns 1 on commit, after
				 * clearing all angles so the next turn starts at rest.
				 */
				int rotation(int axe, int angle)
				{
					int r = 0;
					_valid=false;
					angles[axe]=(angles[axe]+angle) % 360;
					if (angles[PX]== 90)   {rot_face(UP,FOND,PZ,PY);r=1;}
					if (angles[PX]==-90)   {rot_face(UP,FACE,PY,PZ);r=1;}
					if (angles[PY]== 90)   {rot_face(LEFT,DOWN,PX,PZ);r=1;}
					if (angles[PY]==-90)   {rot_face(LEFT,UP,PZ,PX);r=1;}
					if (angles[PZ]== 90)   {rot_face(LEFT,FOND,PY,PX);r=1;}
					if (angles[PZ]==-90)   {rot_face(LEFT,FACE,PX,PY);r=1;}
					if (r == 1)
					{
						angles[PX] =0;
						angles[PY] =0;
						angles[PZ] =0;
					}
					return r;
				}
				
				/**
				 * Rebuilds the buffers only when _valid is false, then draws 6 quads as 12
				 * triangles (36 byte indices over 24 vertices), rotated by the cubelet's current
				 * partial turn. It leaves the vertex and colour arrays enabled, and the pivot
				 * drawing in the outer paint depends on that.
				 */
				void paint(GL10 gl)
				{
					gl.glPushMatrix();
					
						int   j = 0;

						gl.glFrontFace(GL10.GL_CW);
						
						
						gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);					
						gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
						gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);            

						gl.glDisable(GL10.GL_TEXTURE_2D);

						// Rewinds all three buffers so a rebuild writes from the start and
						// overwrites the previous geometry.
						mFVertexBuffer.position(0);
						mColorBuffer.position(0);
						mIndexBuffer.position(0);

						if ( _valid==false)
						{
						
					//up         
								OpenGLUtils.addVertex3f(mFVertexBuffer,positions[PX] - COT,
									        positions[PY] - COT,
											positions[PZ] + COT);
								OpenGLUtils.addVertex3f(mFVertexBuffer,positions[PX] + COT,
								        	positions[PY] - COT,
								        	positions[PZ] + COT);
								OpenGLUtils.addVertex3f(mFVertexBuffer,positions[PX] + COT,
								        	positions[PY] + COT,
								        	positions[PZ] + COT);
								OpenGLUtils.addVertex3f(mFVertexBuffer,positions[PX] - COT,
										    positions[PY] + COT,
											positions[PZ] + COT);
								// All four corners of a face get the same colour, scaled from
								// 0..255 to 0..1; for example, 128 becomes about 0.502.
								OpenGLUtils.addColorf(mColorBuffer, faces[UP].r/(float)255,
																		faces[UP].g/(float)255,
																		faces[UP].b/(float)255, 1f);
								OpenGLUtils.addColorf(mColorBuffer, faces[UP].r/(float)255,
																		faces[UP].g/(float)255,
																		faces[UP].b/(float)255, 1f);
								OpenGLUtils.addColorf(mColorBuffer, faces[UP].r/(float)255,
																		faces[UP].g/(float)255,
																		faces[UP].b/(float)255, 1f);
								OpenGLUtils.addColorf(mColorBuffer, faces[UP].r/(float)255,
																		faces[UP].g/(float)255,
																		faces[UP].b/(float)255, 1f);
								// Each quad gives two triangles, j, j+1, j+2 and j+2, j+3, j. j
								// then steps by 4 so the next quad indexes its own four vertices.
								mIndexBuffer.put((byte)(j+0));
								mIndexBuffer.put((byte)(j+1));
								mIndexBuffer.put((byte)(j+2));
								mIndexBuffer.put((byte)(j+2));
								mIndexBuffer.put((byte)(j+3));
								mIndexBuffer.put((byte)(j+0));
			                    j=j+4;
		   
					//down			    
								OpenGLUtils.addVertex3f(mFVertexBuffer,positions[PX] - COT,
										positions[PY] - COT,
										positions[PZ] - COT);
								OpenGLUtils.addVertex3f(mFVertexBuffer,positions[PX] + COT,
									    positions[PY] - COT,
									    positions[PZ] - COT);
								OpenGLUtils.addVertex3f(mFVertexBuffer,positions[PX] + COT,
							    		positions[PY] + COT,
							    		positions[PZ] - COT);
								OpenGLUtils.addVertex3f(mFVertexBuffer,positions[PX] - COT,
						    		positions[PY] + COT,
								    positions[PZ] - COT);
								OpenGLUtils.addColorf(mColorBuffer, faces[DOWN].r/(float)255,
																		faces[DOWN].g/(float)255,
																		faces[DOWN].b/(float)255,1f);
								OpenGLUtils.addColorf(mColorBuffer, faces[DOWN].r/(float)255,
																		faces[DOWN].g/(float)255,
																		faces[DOWN].b/(float)255,1f);
								OpenGLUtils.addColorf(mColorBuffer, faces[DOWN].r/(float)255,
																		faces[DOWN].g/(float)255,
																		faces[DOWN].b/(float)255,1f);
								OpenGLUtils.addColorf(mColorBuffer, faces[DOWN].r/(float)255,
																		faces[DOWN].g/(float)255,
																		faces[DOWN].b/(float)255,1f);
								mIndexBuffer.put((byte)(j+0));
								mIndexBuffer.put((byte)(j+1));
								mIndexBuffer.put((byte)(j+2));
								mIndexBuffer.put((byte)(j+2));
								mIndexBuffer.put((byte)(j+3));
								mIndexBuffer.put((byte)(j+0));
			                    j=j+4;
			                    
					//Left			    
								OpenGLUtils.addVertex3f(mFVertexBuffer,positions[PX] - COT,
											positions[PY] - COT,
											positions[PZ] + COT);
								OpenGLUtils.addVertex3f(mFVertexBuffer,positions[PX] - COT,
											positions[PY] - COT,
											positions[PZ] - COT);
								OpenGLUtils.addVertex3f(mFVertexBuffer,positions[PX] - COT,
								    		positions[PY] + COT,
											positions[PZ] - COT);
								OpenGLUtils.addVertex3f(mFVertexBuffer, positions[PX] - COT,
								        	positions[PY] + COT,
								        	positions[PZ] + COT);
								OpenGLUtils.addColorf(mColorBuffer, faces[LEFT].r/(float)255,
																		faces[LEFT].g/(float)255,
																		faces[LEFT].b/(float)255,1f);
								OpenGLUtils.addColorf(mColorBuffer, faces[LEFT].r/(float)255,
																		faces[LEFT].g/(float)255,
																		faces[LEFT].b/(float)255,1f);			
								OpenGLUtils.addColorf(mColorBuffer, faces[LEFT].r/(float)255,
																		faces[LEFT].g/(float)255,
																		faces[LEFT].b/(float)255,1f);
								OpenGLUtils.addColorf(mColorBuffer, faces[LEFT].r/(float)255,
																		faces[LEFT].g/(float)255,
																		faces[LEFT].b/(float)255,1f);
								mIndexBuffer.put((byte)(j+0));
								mIndexBuffer.put((byte)(j+1));
								mIndexBuffer.put((byte)(j+2));
								mIndexBuffer.put((byte)(j+2));
								mIndexBuffer.put((byte)(j+3));
								mIndexBuffer.put((byte)(j+0));
			                    j=j+4;

					//right			    
								OpenGLUtils.addVertex3f(mFVertexBuffer,positions[PX] + COT,
									        positions[PY] - COT,
									        positions[PZ] + COT);
								OpenGLUtils.addVertex3f(mFVertexBuffer,positions[PX] + COT,
									        positions[PY] - COT,
									        positions[PZ] - COT);
								OpenGLUtils.addVertex3f(mFVertexBuffer,positions[PX] + COT,
							        		positions[PY] + COT,
							        		positions[PZ] - COT);
								OpenGLUtils.addVertex3f(mFVertexBuffer, positions[PX] + COT,
						        			positions[PY] + COT,
						        			positions[PZ] + COT);
								OpenGLUtils.addColorf(mColorBuffer, faces[RIGHT].r/(float)255,
																		 faces[RIGHT].g/(float)255,
																		 faces[RIGHT].b/(float)255,1f);
								OpenGLUtils.addColorf(mColorBuffer, faces[RIGHT].r/(float)255,
																		faces[RIGHT].g/(float)255,
																		faces[RIGHT].b/(float)255,1f);			
								OpenGLUtils.addColorf(mColorBuffer, faces[RIGHT].r/(float)255,
																		faces[RIGHT].g/(float)255,
																		faces[RIGHT].b/(float)255,1f);
								OpenGLUtils.addColorf(mColorBuffer, faces[RIGHT].r/(float)255,
																		faces[RIGHT].g/(float)255,
																		faces[RIGHT].b/(float)255,1f);
								mIndexBuffer.put((byte)(j+0));
								mIndexBuffer.put((byte)(j+1));
								mIndexBuffer.put((byte)(j+2));
								mIndexBuffer.put((byte)(j+2));
								mIndexBuffer.put((byte)(j+3));
								mIndexBuffer.put((byte)(j+0));
			                    j=j+4;
								
					//fond			    
								OpenGLUtils.addVertex3f(mFVertexBuffer,positions[PX] + COT,
									        positions[PY] + COT,
									        positions[PZ] + COT);
								OpenGLUtils.addVertex3f(mFVertexBuffer,positions[PX] + COT,
									        positions[PY] + COT,
									        positions[PZ] - COT);
								OpenGLUtils.addVertex3f(mFVertexBuffer,positions[PX] - COT,
							        		positions[PY] + COT,
							        		positions[PZ] - COT);
								OpenGLUtils.addVertex3f(mFVertexBuffer, positions[PX] - COT,
						        			positions[PY] + COT,
						        			positions[PZ] + COT);
								OpenGLUtils.addColorf(mColorBuffer, faces[FOND].r/(float)255,
																		faces[FOND].g/(float)255,
                                                                        faces[FOND].b/(float)255,1f);
								OpenGLUtils.addColorf(mColorBuffer, faces[FOND].r/(float)255,
																		faces[FOND].g/(float)255,
																		faces[FOND].b/(float)255,1f);			
								OpenGLUtils.addColorf(mColorBuffer, faces[FOND].r/(float)255,
																		faces[FOND].g/(float)255,
																		faces[FOND].b/(float)255,1f);
								OpenGLUtils.addColorf(mColorBuffer, faces[FOND].r/(float)255,
																		faces[FOND].g/(float)255,
																		faces[FOND].b/(float)255,1f);
								mIndexBuffer.put((byte)(j+0));
								mIndexBuffer.put((byte)(j+1));
								mIndexBuffer.put((byte)(j+2));
								mIndexBuffer.put((byte)(j+2));
								mIndexBuffer.put((byte)(j+3));
								mIndexBuffer.put((byte)(j+0));
			                    j=j+4;
		   
					//Face			    
								OpenGLUtils.addVertex3f(mFVertexBuffer,positions[PX] + COT,
										positions[PY] - COT,
										positions[PZ] + COT);
								OpenGLUtils.addVertex3f(mFVertexBuffer,positions[PX] + COT,
										positions[PY] - COT,
									    positions[PZ] - COT);
								OpenGLUtils.addVertex3f(mFVertexBuffer,positions[PX] - COT,
							    		positions[PY] - COT,
							    		positions[PZ] - COT);
								OpenGLUtils.addVertex3f(mFVertexBuffer,positions[PX] - COT,
						    		positions[PY] - COT,
								    positions[PZ] + COT);
								OpenGLUtils.addColorf(mColorBuffer, faces[FACE].r/(float)255,
																		faces[FACE].g/(float)255,
																		faces[FACE].b/(float)255,1f);
								OpenGLUtils.addColorf(mColorBuffer, faces[FACE].r/(float)255,
																		faces[FACE].g/(float)255,
																		faces[FACE].b/(float)255,1f);
								OpenGLUtils.addColorf(mColorBuffer, faces[FACE].r/(float)255,
																		faces[FACE].g/(float)255,
																		faces[FACE].b/(float)255,1f);
								OpenGLUtils.addColorf(mColorBuffer, faces[FACE].r/(float)255,
																		faces[FACE].g/(float)255,
																		faces[FACE].b/(float)255,1f);
								mIndexBuffer.put((byte)(j+0));
								mIndexBuffer.put((byte)(j+1));
								mIndexBuffer.put((byte)(j+2));
								mIndexBuffer.put((byte)(j+2));
								mIndexBuffer.put((byte)(j+3));
								mIndexBuffer.put((byte)(j+0));            
			  
			                _valid=true; 
			               }
    
						// Rewound again because the writes advanced the positions, and GL reads
						// the arrays from their current position.
						mFVertexBuffer.position(0);
						mColorBuffer.position(0);
						mIndexBuffer.position(0);

    				
						// The vertices already sit at the cubelet's grid position, so these
						// rotations turn it about the whole cube's centre, which lets the nine
						// cubelets of a layer animate together. At most one angle is non-zero,
						// because rotation clears all three on commit.
						gl.glRotatef(angles[PX], 1, 0, 0);
						gl.glRotatef(angles[PY], 0, 1, 0);
						gl.glRotatef(angles[PZ], 0, 0, 1);

						gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mFVertexBuffer);
            
						gl.glColorPointer(4, GL10.GL_FLOAT, 0, mColorBuffer);
					

						// 36 = 6 faces × 2 triangles × 3 indices. Byte indices suffice because
						// there are only 24 vertices.
						gl.glDrawElements   (GL10.GL_TRIANGLES, 
                                             36, 
                                             GL10.GL_UNSIGNED_BYTE,
                                             mIndexBuffer);
	                    gl.glPopMatrix();
	    
				}
				
				/**
				 * Maps index 0..26 to a grid cell: z comes from bands of nine indices, x = index %
				 * 3 - 1 and y = (index / 3) % 3 - 1. For example, index 14 gives z = 0, x = 1 and
				 * y = ((14 - 2) / 3) % 3 - 1 = 0. Faces on the outside of the whole cube take rc's
				 * shared colours.
				 */
				void init(int index,rubix_color rc)
				{
					// 200 floats exceed the 72 vertex floats and the 96 colour floats, and 200
					// bytes exceed the 36 indices.
					mFVertexBuffer = OpenGLUtils.allocateFloatBuffer(200);
					mColorBuffer   = OpenGLUtils.allocateFloatBuffer(200);
					mIndexBuffer   = ByteBuffer.allocateDirect(200);
					_valid=false;
					angles[PX]=0;
					angles[PY]=0;
					angles[PZ]=0;
					positions[PZ]=1;
					if (index < 18) positions[PZ]=0;
					if (index < 9 ) positions[PZ]=-1;
					positions[PX] = (index % 3)-1;
					// Subtracting x + 1 leaves a multiple of 3, so the division is exact before
					// the middle base-3 digit is taken.
					positions[PY] = ((((index-(positions[PX]+1))/3)%3)-1);
					// Every face starts grey, so only outward faces end up coloured.
					for (int i=0;i<6;++i)
					{
					faces[i]=new couleur();
					faces[i].set(128,128,128);
					}
					if (positions[PZ] ==  1) faces[UP]    =rc.clUP;
					if (positions[PZ] == -1) faces[DOWN]  =rc.clDOWN;
					if (positions[PX] ==  1) faces[RIGHT] =rc.clRIGHT;
					if (positions[PX] == -1) faces[LEFT]  =rc.clLEFT;
					if (positions[PY] ==  1) faces[FOND]  =rc.clFOND;
					if (positions[PY] == -1) faces[FACE]  =rc.clFACE;
				}

		}

		/**
		 * rnd_N is the scramble length queued by rnd, and rnd_l counts the moves still to play;
		 * rot plays one whenever no turn is running.
		 */
		int                   rnd_N;
		int                   rnd_l;
		/**
		 * Turn in progress: the axis (P0 when idle), the layer (2 when idle, which matches no
		 * cubelet since layers are -1..1) and the step in degrees per frame.
		 */
		int                   axe_courant;
		int                   nivo_courant;
		int                   angle;
		/**
		 * True while a cell is selected and its pivot points are shown.
		 */
		boolean               Mouse_On;
		/**
		 * Pivot points on the selected cell, in cube space. Point 0 is the cell centre; points
		 * 1..4 are the centres of the neighbouring cells one unit away along the face's two axes.
		 */
		Vect                  crux[] = new Vect[5];
		/**
		 * Turn axis and layer for each pivot pair, indexed by GD and HB.
		 */
		int                   crux_axe[] = new int[2];
		int                   crux_nivo[] = new int[2];
	    /**
	     * Touch state from the previous mouse call, used to act once per press and once per
	     * release.
	     */
	    boolean               Old_L_C;
		cube                  cub[] = new cube[27];
		rubix_color           r_c = new rubix_color();
		/**
		 * Matrices and viewport for gluProject, rebuilt by mouse before any projection in each
		 * call.
		 */
		float[]  model = new float[16];
        float[]                   proj = new float[16];
		int[]    viewport = new int[4];

        mousev                m = new mousev();
        
        /**
         * Tests whether (x, y) lies inside or on the quad V0..V3 by requiring it to lie between
         * each pair of opposite edges. The cross products against V0→V1 and V3→V2 must not share a
         * sign, and likewise against V2→V1 and V3→V0. For the unit square, (0.5, 0.5) gives -0.25
         * for both products and is inside, while (2, 0.5) gives 2 for the second and is outside.
         */
        boolean Isin(double x,double y,Vect V0,Vect V1,Vect V2,Vect V3)
        {
        	boolean r=false;
        	if (!(((V1.x-V0.x)*(y-V0.y)-(V1.y-V0.y)*(x-V0.x))*((V2.x-V3.x)*(y-V3.y)-(V2.y-V3.y)*(x-V3.x)) >0))
        	{
        		if (!(((V1.x-V2.x)*(y-V2.y)-(V1.y-V2.y)*(x-V2.x))*((V0.x-V3.x)*(y-V3.y)-(V0.y-V3.y)*(x-V3.x)) >0))
        		{
        			r=true;
        		}
        	}
        	return r;
        }
        
		/**
		 * Draws the current state first, then handles touch, then advances the turn, so a turn
		 * started in this call shows from the next frame. Point size 5 is raised to 10 when pivots
		 * are drawn.
		 */
		void run(GL10 gl, mousev m) 
        {
        	
        	gl.glPushMatrix();
        	gl.glDisable(GL10.GL_LIGHT0);
            gl.glDisable(GL10.GL_LIGHTING);
        	gl.glDisable(GL10.GL_TEXTURE_2D);
            gl.glEnable(GL10.GL_LINE_SMOOTH);
            gl.glEnable(GL10.GL_POINT_SMOOTH);
            gl.glPointSize(5);

        	paint(gl);
            mouse(gl,m);
            rot();
        	gl.glPopMatrix();
            gl.glFlush();
        }
		
		
		/**
		 * Projects four cube-space corners to window coordinates with the matrices that mouse
		 * built. It returns the sum of their window depths in z[0] for comparing faces, then tests
		 * the press point. The press y is flipped with viewport[3] - y because window y grows
		 * upward while touch y grows downward.
		 */
		boolean Isin_face(GL10 gl, mousev m,float pd0x, float pd0y, float pd0z,
										float pd1x, float pd1y, float pd1z,
										float pd2x, float pd2y, float pd2z,
										float pd3x, float pd3y, float pd3z,float z[])
		{
			Vect[] p = new Vect[4];
			float[] win = new float[3];


					
					    GLU.gluProject(pd0x,pd0y,pd0z, model,0, proj,0,viewport,0,win,0);
					    p[0]=new Vect();
					    p[0].x=win[0];
					    p[0].y=win[1];
					    p[0].z=win[2];
					    GLU.gluProject(pd1x,pd1y,pd1z, model,0, proj,0,viewport,0,win,0);
					    p[1]=new Vect();
					    p[1].x=win[0];
					    p[1].y=win[1];
					    p[1].z=win[2];		    
					    GLU.gluProject(pd2x,pd2y,pd2z, model,0, proj,0,viewport,0,win,0);
					    p[2]=new Vect();
					    p[2].x=win[0];
					    p[2].y=win[1];
					    p[2].z=win[2];		    
					    GLU.gluProject(pd3x,pd3y,pd3z, model,0, proj,0,viewport,0,win,0);
					    p[3]=new Vect();
					    p[3].x=win[0];
					    p[3].y=win[1];
					    p[3].z=win[2];
					    z[0]=p[0].z+p[1].z+p[2].z+p[3].z;
					    return Isin(m.L_C_ON_x,viewport[3]-m.L_C_ON_y,p[0],p[1],p[2],p[3]);
	    
		}
		
        /**
         * Each call rebuilds proj, model and viewport from the current camera, then acts on
         * changes of L_Click. A release after a selection picks the pivot nearest the release
         * point and starts that turn. A new press picks the nearest cube face under the finger,
         * then the cell on it, and places the pivots. The two branches need opposite L_Click
         * values, so at most one runs per call.
         */
        void mouse(GL10 gl, mousev m)
        {
    		// Summed depth of the nearest face hit so far. 400000 is far above any sum of four
    		// window depths for points in view, which lie in 0..1, so the first hit is accepted.
    		double lfz = 400000;
			int j = 0;

					Matrix tmp = new Matrix(0);
					// Rebuilds a perspective projection from the camera, column-major as GL
					// expects. cotan is cot(fov / 2), with fov in degrees.
					float cotan  = (float)(1 / Math.tan(Camera.getCurrentCamera().getFov() * Math.PI/360));
					// w and h are half the renderer size, yet their ratio equals width / height;
					// for example, 1080 × 1920 gives 540 / 960 = 0.5625.
					float w    = Engine.instance().getRenderer().getWidth() >> 1;
					float h    = Engine.instance().getRenderer().getHeight() >> 1;
                    float ratio = w/h;
					
					tmp.m[0] = cotan / ratio;
					tmp.m[5] = cotan;
					tmp.m[10] = (Camera.getCurrentCamera().getFar() + Camera.getCurrentCamera().getNear()) / (Camera.getCurrentCamera().getNear() - Camera.getCurrentCamera().getFar());
					tmp.m[11] = -1;
					tmp.m[14] = (2 * Camera.getCurrentCamera().getFar() * Camera.getCurrentCamera().getNear()) / (Camera.getCurrentCamera().getNear() - Camera.getCurrentCamera().getFar());
					
                    for (int ii=0;ii<tmp.m.length;++ii)
					proj[ii]=tmp.m[ii];
                    tmp = new Matrix(0);
                    
                    // The camera's view matrix is copied here, and its translation is replaced
                    // below.
                    tmp = Camera.getCurrentCamera().getView();

                    for (int ii=0;ii<tmp.m.length;++ii)
					model[ii]=tmp.m[ii];
                    
                    // Sets the view translation to minus the camera position, as Camera.draw does.
                    Vect cp = Camera.getCurrentCamera().getPosition();
                    model[12]=-(model[0]*cp.x + model[4]*cp.y + model[8]*cp.z);
                    model[13]=-(model[1]*cp.x + model[5]*cp.y + model[9]*cp.z);
                    model[14]=-(model[2]*cp.x + model[6]*cp.y + model[10]*cp.z);
				    // The viewport spans the whole renderer from the origin, with the sizes
				    // doubled back from the halves.
				    viewport[0]=0;
				    viewport[1]=0;
				    viewport[2]=(int) w*2;
				    viewport[3]=(int) h*2;
        	
            // Old_L_C is cleared here so that the next press counts as a new one.
            if (Old_L_C && !m.L_Click && Mouse_On)
            {
                   Old_L_C=false;
                   int i;
                   
                   double d;
                   // Starting bound for the nearest squared distance. A release farther than 2000
                   // pixels from every pivot leaves j at 0. j is 0 on entry because the press
                   // branch, which reuses j, cannot run in the same call.
                   double ld=4e6;
				   float win[] = new float[3]; 
                   
    	           for (i=0;i<5;++i)
                   {
                   GLU.gluProject(crux[i].x,crux[i].y,crux[i].z, model,0, proj,0,viewport,0,win,0);		  
                   d=(win[0]-m.L_C_OFF_x)*(win[0]-m.L_C_OFF_x)+
                       (win[1]-(viewport[3]-m.L_C_OFF_y))*(win[1]-(viewport[3]-m.L_C_OFF_y));
                   if (d < ld)
                   {
                       j=i;
                       ld=d;
                   }
                   }
                   // Pivot 0, the selected cell itself, starts nothing. Pivots 1 and 2 turn the GD
                   // layer by +3 or -3 degrees per frame, and pivots 3 and 4 turn the HB layer.
                   // rotation ignores the request if a turn is already running.
                   switch (j)
                   {
                   case 1:
                           rotation(crux_axe[GD],crux_nivo[GD],3);
                           break;
                   case 2:
                           rotation(crux_axe[GD],crux_nivo[GD],-3);
                           break;
                   case 3:
                           rotation(crux_axe[HB],crux_nivo[HB],3);
                           break;
                   case 4:
                           rotation(crux_axe[HB],crux_nivo[HB],-3);
                           break;
                   }
   		    	   // The selection ends on every release, whether or not a turn started.
   		    	   Mouse_On=false;
            }
            // Runs once per press, because Old_L_C stays true while the finger is held.
            if (!Old_L_C && m.L_Click)
            {
            	Old_L_C=true;
				int i,face;

				float fz[] = new float[1]; 
						
						face  = FACE0;
						Mouse_On=false;
						
					    // Tests the six outer faces of the whole cube at ±1.495. UP is accepted
					    // outright; each later face wins only if its summed depth is no greater,
					    // so the face nearest the viewer is kept and a tie goes to the face tested
					    // later.
					    if (Isin_face(gl,m,  1 + COT, 1 + COT, 1 + COT,
												-(1 + COT), 1 + COT, 1 + COT,
									 		    -(1 + COT), -(1 + COT), 1 + COT,
									  		    1 + COT, -(1 + COT), 1 + COT,fz))
					    {face = UP;lfz=fz[0];}
					    if (Isin_face(gl,m,  1 + COT, 1 + COT, -(1 + COT),
												-(1 + COT), 1 + COT, -(1 + COT),
									  		    -(1 + COT), -(1 + COT), -(1 + COT),
									  		    1 + COT, -(1 + COT), -(1 + COT),fz)
									  		    && fz[0] <= lfz)
	  		   			   { lfz=fz[0];face = DOWN;}
					    if (Isin_face(gl,m,  1 + COT, 1 + COT, 1 + COT,
												-(1 + COT), 1 + COT, 1 + COT,
									  		    -(1 + COT), 1 + COT, -(1 + COT),
									  		    1 + COT, 1 + COT, -(1 + COT),fz)
									  		    && fz[0] <= lfz)
	  		   			   { lfz=fz[0];face = FOND;}
					    if (Isin_face(gl,m,  1 + COT, -(1 + COT), 1 + COT,
												-(1 + COT), -(1 + COT), 1 + COT,
									  		    -(1 + COT), -(1 + COT), -(1 + COT),
									  		    1 + COT, -(1 + COT), -(1 + COT),fz)
									  		    && fz[0] <= lfz)
	  		   			   { lfz=fz[0];face = FACE;}
					    if (Isin_face(gl,m, 1 + COT, 1 + COT, 1 + COT,
							    			   1 + COT, -(1 + COT), 1 + COT,
							    			   1 + COT, -(1 + COT), -(1 + COT),
							    			   1 + COT, 1 + COT, -(1 + COT),fz)
							    			   && fz[0] <= lfz)
					       { lfz=fz[0];face = RIGHT;}				  		   			  
					    if (Isin_face(gl,m,  -(1 + COT), 1 + COT, 1 + COT,
							    		    -(1 + COT), -(1 + COT), 1 + COT,
							    		    -(1 + COT), -(1 + COT), -(1 + COT),
							    		    -(1 + COT), 1 + COT, -(1 + COT),fz)
							    		    && fz[0] <= lfz)
				           	   { lfz=fz[0];face = LEFT;}
						
						
                    // The selection follows the face hit alone.
                    if (face != FACE0) Mouse_On=true;					
					// Searches the nine cells of UP, each a 0.99-wide square around the integer
					// point (i, j); the last cell containing the press wins. Slots 1 and 2 step
					// along x and turn the layer y = j about PY; slots 3 and 4 step along y and
					// turn the layer x = i about PX.
					if (face == UP)
					   {
		               for (i=-1;i<2;++i)
		               for (j=-1;j<2;++j)
		               if (Isin_face(gl,m,i-COT,j-COT,1 + COT,i+COT,j-COT,1 + COT,i+COT,j+COT,1 + COT,i-COT,j+COT,1 + COT,fz))
		               {
		               crux[0].x = i    ;crux[0].y = j;crux[0].z = 1 + COT;
		               crux[1].x = i + 1;crux[1].y = j;crux[1].z = 1 + COT;
		               crux[2].x = i - 1;crux[2].y = j;crux[2].z = 1 + COT;
		               crux[3].x = i    ;crux[3].y = j - 1;crux[3].z = 1 + COT;
		               crux[4].x = i    ;crux[4].y = j + 1;crux[4].z = 1 + COT;
		               crux_axe[GD] = PY;
		               crux_axe[HB] = PX;
		               crux_nivo[GD] = j;
		               crux_nivo[HB] = i;
		               }
					   }
					// Same as UP on z = -1.495, with both neighbour pairs in swapped slots, so the
					// same slot turns the other way.
					if (face == DOWN)
					   {
					   for (i=-1;i<2;++i)			
					   for (j=-1;j<2;++j)
					   if (Isin_face(gl,m,i-COT,j-COT,-(1 + COT),i+COT,j-COT,-(1 + COT),i+COT,j+COT,-(1 + COT),i-COT,j+COT,-(1 + COT),fz))
					   {
					   crux[0].x = i    ;crux[0].y = j;    crux[0].z = -(1 + COT);
					   crux[1].x = i - 1;crux[1].y = j;    crux[1].z = -(1 + COT);
					   crux[2].x = i + 1;crux[2].y = j;    crux[2].z = -(1 + COT);
					   crux[3].x = i    ;crux[3].y = j + 1;crux[3].z = -(1 + COT);
					   crux[4].x = i    ;crux[4].y = j - 1;crux[4].z = -(1 + COT);
					   crux_axe[GD] = PY;
					   crux_axe[HB] = PX;
					   crux_nivo[GD] = j;
					   crux_nivo[HB] = i;
					   }
				       }
					// FOND lies on y = +1.495, and its cells span x (i) and z (j). Slots 1 and 2
					// turn the layer z = j about PZ; slots 3 and 4 turn the layer x = i about PX.
					if (face == FOND)
					   {
					   for (i=-1;i<2;++i)			
					   for (j=-1;j<2;++j)
					   if (Isin_face(gl,m,i-COT,1 + COT,j-COT,i+COT,1 + COT,j-COT,i+COT,1 + COT,j+COT,i-COT,1 + COT,j+COT,fz))
					   {
					   crux[0].x = i    ;crux[0].y = 1 + COT;crux[0].z = j;    
					   crux[1].x = i - 1;crux[1].y = 1 + COT;crux[1].z = j;    
					   crux[2].x = i + 1;crux[2].y = 1 + COT;crux[2].z = j;    
					   crux[3].x = i    ;crux[3].y = 1 + COT;crux[3].z = j + 1;
					   crux[4].x = i    ;crux[4].y = 1 + COT;crux[4].z = j - 1;
					   crux_axe[GD] = PZ;
					   crux_axe[HB] = PX;
					   crux_nivo[GD] = j;
					   crux_nivo[HB] = i;
					   }
				       }
					// FACE on y = -1.495 uses the same axes as FOND, with the neighbour slots
					// swapped.
					if (face == FACE)
					   {
					   for (i=-1;i<2;++i)			
					   for (j=-1;j<2;++j)
					   if (Isin_face(gl,m,i-COT,-(1 + COT),j-COT,i+COT,-(1 + COT),j-COT,i+COT,-(1 + COT),j+COT,i-COT,-(1 + COT),j+COT,fz))
					   {
					   crux[0].x = i    ;crux[0].y = -(1 + COT);crux[0].z = j;    
					   crux[1].x = i + 1;crux[1].y = -(1 + COT);crux[1].z = j;    
					   crux[2].x = i - 1;crux[2].y = -(1 + COT);crux[2].z = j;    
					   crux[3].x = i    ;crux[3].y = -(1 + COT);crux[3].z = j - 1;
					   crux[4].x = i    ;crux[4].y = -(1 + COT);crux[4].z = j + 1;
					   crux_axe[GD] = PZ;
					   crux_axe[HB] = PX;
					   crux_nivo[GD] = j;
					   crux_nivo[HB] = i;
					   }
				       }
					// LEFT lies on x = -1.495, and its cells span y (i) and z (j). Slots 1 and 2
					// turn the layer z = j about PZ; slots 3 and 4 turn the layer y = i about PY.
					if (face == LEFT)
					   {
					   for (i=-1;i<2;++i)			
					   for (j=-1;j<2;++j)
					   if (Isin_face(gl,m,-(1 + COT),i-COT,j-COT,-(1 + COT),i+COT,j-COT,-(1 + COT),i+COT,j+COT,-(1 + COT),i-COT,j+COT,fz))
					   {
					   crux[0].x = -(1 + COT);crux[0].y = i    ;crux[0].z = j;    
					   crux[1].x = -(1 + COT);crux[1].y = i - 1;crux[1].z = j;    
					   crux[2].x = -(1 + COT);crux[2].y = i + 1;crux[2].z = j;    
					   crux[3].x = -(1 + COT);crux[3].y = i    ;crux[3].z = j + 1;
					   crux[4].x = -(1 + COT);crux[4].y = i    ;crux[4].z = j - 1;
					   crux_axe[GD] = PZ;
					   crux_axe[HB] = PY;
					   crux_nivo[GD] = j;
					   crux_nivo[HB] = i;
					   }
				       }
					// RIGHT mirrors LEFT at x = +1.495, with the neighbour slots swapped.
					if (face == RIGHT)
					   {
					   for (i=-1;i<2;++i)			
					   for (j=-1;j<2;++j)
					   if (Isin_face(gl,m,1 + COT,i-COT,j-COT,1 + COT,i+COT,j-COT,1 + COT,i+COT,j+COT,1 + COT,i-COT,j+COT,fz))
					   {
					   crux[0].x = 1 + COT;crux[0].y = i    ;crux[0].z = j;    
					   crux[1].x = 1 + COT;crux[1].y = i + 1;crux[1].z = j;    
					   crux[2].x = 1 + COT;crux[2].y = i - 1;crux[2].z = j;    
					   crux[3].x = 1 + COT;crux[3].y = i    ;crux[3].z = j - 1;
					   crux[4].x = 1 + COT;crux[4].y = i    ;crux[4].z = j + 1;
					   crux_axe[GD] = PZ;
					   crux_axe[HB] = PY;
					   crux_nivo[GD] = j;
					   crux_nivo[HB] = i;
					   }
	           		   }
			 }
			 
			 
    	     if (!Mouse_On && !m.L_Click)
    	     {
    	     }
    	     // A release after a press that selected nothing still clears Old_L_C, so the next
    	     // press is recognised as new.
    	     if (!Mouse_On  && !m.L_Click && Old_L_C)
    	     {
                Old_L_C=false;
             }
       }
		
		/**
		 * Draws all 27 cubelets, then the pivot points. The pivot draw enables no client state
		 * itself and uses the vertex and colour arrays that the cubelets' paint left enabled.
		 */
		void paint(GL10 gl)
		{
		int i;
		for (i = 0; i < cub.length; ++i) {
				cub[i].paint(gl);
		}
			
		    //Draw pivot
		    if (Mouse_On)
		    {
		    // Fresh buffers are built each frame: five white points at the crux positions, pushed
		    // outward by DCOT.
		    FloatBuffer  FVertexBuffer    = OpenGLUtils.allocateFloatBuffer(200);	 	
			FloatBuffer  ColorBuffer    = OpenGLUtils.allocateFloatBuffer(200);	 	
		    for (i=0;i<5;++i)
		    {
		    	OpenGLUtils.addVertex3f(FVertexBuffer,crux[i].x*(1+DCOT),crux[i].y*(1+DCOT),crux[i].z*(1+DCOT));
            	OpenGLUtils.addColorf(ColorBuffer, 1f, 1f, 1f, 1f);
			}
            gl.glFrontFace(GL10.GL_CW);
    		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, FVertexBuffer);
          	gl.glColorPointer(4, GL10.GL_FLOAT, 0, ColorBuffer);

			gl.glPointSize(10);
			
			gl.glDrawArrays(GL10.GL_POINTS,0,5);
		    }
		}
		
		/**
		 * Queues rnd_N random moves for rot to play. Init sets rnd_N to 20 and leaves rnd_l at 0,
		 * so nothing scrambles until this is called.
		 */
		void rnd()
		{
			rnd_l = rnd_N;
		}
		
		/**
		 * Starts a layer turn only when none is running and reports whether it did. vit is the
		 * number of degrees added per frame, and the sum must land exactly on ±90, as steps of 3
		 * and 30 do.
		 */
		boolean rotation(int axe,int nivo,int vit)
		{
			boolean r = false;
			if (axe_courant == P0)
			{		
				r = true;
				axe_courant = axe;
				nivo_courant = nivo;
				angle = vit;
			}
			
			return r;
		}
		
		/**
		 * When idle, plays a queued scramble move with a random axis 0..2, layer -1..1 and ±30
		 * degrees, which commits in three frames. It then advances every cubelet in the active
		 * layer. A committed quarter turn changes only the two other coordinates, so no cubelet
		 * enters or leaves the layer during the loop. All nine cubelets share the step and commit
		 * in the same frame, so the last result decides the return to idle.
		 */
		void rot()
		{
			int i;
			int r = 0;
			if (rnd_l !=0 && axe_courant == P0)
			{
				rnd_l--;
				Random random = new Random();
				int r_axe = random.nextInt(3);
				int r_nivo = random.nextInt(3)-1;
				rotation(r_axe,r_nivo,((random.nextInt(2))*2-1)*30);
			}
			
			if (axe_courant != P0)
			{
			for (i=0;i<27;++i)
			{
			 if (cub[i].positions[axe_courant] ==nivo_courant)
			 {
			 	r = cub[i].rotation(axe_courant,angle);
			 }
			}
			if (r != 0)
			{
				axe_courant=P0;
				nivo_courant=2;
			}
		}	  
		}
		
		public rubik2( ) 
		{

		}

		/**
		 * Must run before the first Draw: creates the pivot vectors and all 27 cubelets, each
		 * placed by its index, and sets the idle state and the default colours.
		 */
		@Override
		public boolean Init(Context context)
		{
            int   ii;
            for (ii=0;ii<crux.length;++ii)
            crux[ii] = new Vect();
			rnd_N=20;
			axe_courant = P0;
			nivo_courant = 2;
			r_c.defaut();
			int i;
		    Old_L_C=false;
		    for (i = 0; i < cub.length; ++i) {
		    cub[i] = new cube();
		    cub[i].init(i,r_c);
		    }
			return true;
		}
	
		@Override
		public void Update(float fDt) {
			
		}
	
		@Override
		public void Destroy(GL10 gl) 
		{}
	
		/**
		 * Draw(GL10) forwards here, and run draws, handles touch and advances turns using the
		 * shared mousev.
		 */
		@Override
		public void draw(GL10 gl) 
		{
			run(gl,m);
	    }
	
		@Override
		public void Draw(Canvas canvas, Paint hsPaint) {}
		
		@Override
		public void Draw(GL10 gl) 
		{
			draw(gl);
		}
		
		@Override
		public void OnEvent(int x, int y) 
		{
			// A release stores the end point used to choose the pivot point; a press or a drag
			// stores the current point used for face picking.
			if( Engine.instance().getInputManager().ButtonHasBeenPressed( InputManager.TOUCHSCREEN))
			{
			   m.L_C_OFF_x=x;
			   m.L_C_OFF_y=y;
			   m.L_Click=false;
			}
			else if(Engine.instance().getInputManager().buttonDragging[InputManager.TOUCHSCREEN])
			{
					   m.L_C_ON_x=x;
					   m.L_C_ON_y=y;
					   m.L_Click=true;
					   m.x=x;
					   m.y=y;
			}
			else if( Engine.instance().getInputManager().ButtonIsPressed( InputManager.TOUCHSCREEN))
			{
			   m.L_C_ON_x=x;
			   m.L_C_ON_y=y;
			   m.L_Click=true;
			}				
		}
	
		@Override
		public boolean Term() {
			return true;
		}

}
