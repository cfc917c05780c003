/*
 * Builds a blue square grid of lines on the y=0 plane once, from -20 to 20 in steps of 2, and draw
 * renders it with glDrawArrays.
 */
package com.solrevel.Render._3D.Node;

import com.solrevel.Core.Scene.TransformNode;
import com.solrevel.Util.OpenGLUtils;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class Grid extends TransformNode 
{
	int vcount = 0;
	
	protected FloatBuffer mFVertexBuffer;
	protected FloatBuffer mColorBuffer;
	
	public Grid()
	{
		int isize = 20;
		mFVertexBuffer = OpenGLUtils.allocateFloatBuffer(100*10*4);
		mColorBuffer = OpenGLUtils.allocateFloatBuffer(100*10*4);
		
		// i takes 21 values from -20 to 20; each adds one line along x at z=i and one along z at
		// x=i, so vcount ends at 84.
		for(float i=-isize;i<=isize;i+=2.0f)
		{

			OpenGLUtils.addVertex3f(mFVertexBuffer, -isize, 0.0f, i);
			OpenGLUtils.addVertex3f(mFVertexBuffer, isize, 0.0f, i);
			OpenGLUtils.addVertex3f(mFVertexBuffer, i, 0.0f, -isize);
			OpenGLUtils.addVertex3f(mFVertexBuffer, i, 0.0f, isize);
			

			OpenGLUtils.addColorf(mColorBuffer, 0.0f, 0.0f, 1.0f, 1.0f);
			OpenGLUtils.addColorf(mColorBuffer, 0.0f, 0.0f, 1.0f, 1.0f);
			OpenGLUtils.addColorf(mColorBuffer, 0.0f, 0.0f, 1.0f, 1.0f);
			OpenGLUtils.addColorf(mColorBuffer, 0.0f, 0.0f, 1.0f, 1.0f);
			
			vcount += 4;
		}

		mFVertexBuffer.position(0);
		mColorBuffer.position(0);
	}

	//enables the client states and draws the grid lines
	void Draw_Grid(GL10 gl){
		//enable the vertex array state
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		// Both client states are left enabled after the draw.
		gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
		
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mFVertexBuffer); 
	    gl.glColorPointer(4, GL10.GL_FLOAT, 0, mColorBuffer); 
	    
	    gl.glDrawArrays(GL10.GL_LINES, 0, vcount);
	}


	@Override
	public void draw(GL10 gl) {
		
		// No translation is applied between push and pop, so the grid ignores the node's position.
		gl.glPushMatrix();
		
		Draw_Grid(gl);
		gl.glPopMatrix();			

		
	}

	@Override
	public void Destroy(GL10 gl) {
		
	}

	
}
