/*
 * Builds a vertex-colored cube as GL ES fixed-point client arrays once in the constructor, and
 * draw renders it at the node's position with one indexed triangle call. The buffers are not
 * changed after construction, so every draw reads the same geometry.
 */
package com.solrevel.Render._3D.Node;

import com.solrevel.Core.Scene.TransformNode;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

public class Cube extends TransformNode 
{

	private final IntBuffer   mVertexBuffer;
	private final IntBuffer   mColorBuffer;
	private final ByteBuffer  mIndexBuffer;


	public Cube() 
	{
		// 0x10000 is 1.0 in the 16.16 fixed-point format that GL_FIXED expects, so the corners lie
		// at plus or minus one on each axis.
		int one = 0x10000;
		int vertices[] = {
				-one, -one, -one,
				one, -one, -one,
				one,  one, -one,
				-one,  one, -one,
				-one, -one,  one,
				one, -one,  one,
				one,  one,  one,
				-one,  one,  one,
		}; 

		// Buffers to be passed to gl*Pointer() functions must be direct, i.e., they must be placed on the
		// native heap where the garbage collector cannot move them.
		//
		// Buffers with multi-byte datatypes (e.g., short, int, float) must have their byte order set to
		// native order

		ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length*4);
		vbb.order(ByteOrder.nativeOrder());
		mVertexBuffer = vbb.asIntBuffer();
		mVertexBuffer.put(vertices);
		mVertexBuffer.position(0);

		// Four RGBA components per vertex, zero unless set; vertex v uses slots 4v to 4v+3, so
		// vertex 2 at (1,1,-1) sets slots 8, 9 and 11 and is opaque yellow.
		int colors[] = new int[8*4];
		colors[3]=one;
		colors[4]=one;
		colors[7]=one;
		colors[8]=one;
		colors[9]=one;
		colors[11]=one;
		colors[13]=one;
		colors[15]=one;
		colors[18]=one;
		colors[19]=one;
		colors[20]=one;
		colors[22]=one;
		colors[23]=one;
		colors[24]=one;
		colors[25]=one;
		colors[26]=one;
		colors[27]=one;
		colors[29]=one;
		colors[30]=one;
		colors[31]=one;
		ByteBuffer cbb = ByteBuffer.allocateDirect(colors.length*4);
		cbb.order(ByteOrder.nativeOrder());
		mColorBuffer = cbb.asIntBuffer();
		mColorBuffer.put(colors);
		mColorBuffer.position(0);

		// Twelve triangles, two per face, giving the 36 indices that draw passes to
		// glDrawElements.
		byte indices[] = {
				0, 4, 5,    0, 5, 1,
				1, 5, 6,    1, 6, 2,
				2, 6, 7,    2, 7, 3,
				3, 7, 4,    3, 4, 0,
				4, 7, 6,    4, 6, 5,
				3, 0, 1,    3, 1, 2
		};

		mIndexBuffer = ByteBuffer.allocateDirect(indices.length);
		mIndexBuffer.put(indices);
		mIndexBuffer.position(0);
	}

	@Override
	public void draw(GL10 gl) 
	{

		gl.glPushMatrix();
		
		gl.glTranslatef(m_position.x, m_position.y, m_position.z);
		
		gl.glFrontFace(GL10.GL_CW);

		// draw enables no client state itself, so the vertex and color arrays must already be
		// enabled for these pointers to be used.
		gl.glVertexPointer(3, GL10.GL_FIXED, 0, mVertexBuffer);
		gl.glColorPointer(4, GL10.GL_FIXED, 0, mColorBuffer);
		gl.glDrawElements(GL10.GL_TRIANGLES, 36, GL10.GL_UNSIGNED_BYTE, mIndexBuffer);
		
		gl.glPopMatrix();
	}

	@Override
	public void Destroy(GL10 gl) {
		
	}
}
