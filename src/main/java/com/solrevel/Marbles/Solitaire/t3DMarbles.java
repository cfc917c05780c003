/*
 * Draws many copies of one marble mesh in a single draw call by batching them into shared vertex,
 * texture and index buffers. The constructor deep-copies geometry from a loaded object. Show and
 * setPos fill 81 slots of visibility and fixed-point position. createBuffer builds the texture and
 * index data once for 40 copies and refills the vertex data from the visible slots each time it
 * runs. draw then renders only as many faces as there are visible marbles, so createBuffer must
 * run after any Show or setPos change.
 */
package com.solrevel.Marbles.Solitaire;

import android.content.Context;

import com.solrevel.IO.Obj.t3DObject;
import com.solrevel.Math.Matrix;
import com.solrevel.Math.Vect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.opengles.GL10;

public class t3DMarbles extends t3DObject
{
	/**
	 * Face count of a single marble; numOfFaces is later rewritten to cover all visible copies.
	 */
	int	numOfFacesEx	= 0;

	public t3DMarbles(Context context,t3DObject obj)
	{
		super(context);
		if (obj.strName!=null){
			strName=obj.strName.toString();
		}
		numOfVerts = obj.numOfVerts;
		bHasNormal = obj.bHasNormal;
		numOfFacesEx=numOfFaces = obj.numOfFaces;
		numTexVertex = obj.numTexVertex;
		materialID = obj.materialID;
		bHasTexture = obj.bHasTexture;
		hasAlpha = obj.hasAlpha;
		
		// Arrays are copied element by element, so changes to this marble's data never reach the
		// source object.
		if (obj.Verts!=null){
			Verts = new int[obj.Verts.length];
			for (int i=0;i<obj.Verts.length;i++){
				Verts[i]=obj.Verts[i];
			}
		}
		
		if (obj.TexVerts!=null){
			TexVerts=new float[obj.TexVerts.length];
			for (int i=0;i<obj.TexVerts.length;i++){
				TexVerts[i]=obj.TexVerts[i];
			}
		}

		if (obj.Faces!=null){
			Faces = new short[obj.Faces.length];
			for (int i=0;i<obj.Faces.length;i++){
				Faces[i]=obj.Faces[i];
			}
		}
		if (obj.textureID!=null){
			textureID = obj.textureID.clone();
		}
	}

	@Override
	public void createBuffer()
	{
		synchronized (this)
		{
			
			// With no geometry and no visible marble there is nothing to upload, and draw returns
			// early on the null buffer.
			if (numOfVerts == 0 && _visCount==0){
				mVertexBuffer = null;
				return;
			}
			
			// Texture coordinates and indices are the same for every copy, so they are built once;
			// later calls only rewind the buffers.
			if (mVertexBuffer == null)
			{
				
				// 4 bytes per fixed-point coordinate, room for 40 marbles
				ByteBuffer byteBuf = ByteBuffer.allocateDirect(numOfVerts * 3 * 4 * 40);

				// use native byte order
				byteBuf.order(ByteOrder.nativeOrder());

				mVertexBuffer = byteBuf.asIntBuffer();

				byteBuf = ByteBuffer.allocateDirect(numTexVertex * 2 * 4 * 40);

				// use native byte order
				byteBuf.order(ByteOrder.nativeOrder());

				mTexVertBuffer = byteBuf.asFloatBuffer();

				byteBuf = ByteBuffer.allocateDirect(numOfFacesEx * 3 * 2 * 40);
				byteBuf.order(ByteOrder.nativeOrder());

				mIndexBuffer = byteBuf.asShortBuffer();

				short offset = 0;

				// Copy f's indices are shifted by f * numOfVerts, e.g. with 100 vertices copy 2
				// uses indices 200 to 299.
				for (int f = 0; f < 40; f++)
				{
					mTexVertBuffer.put(TexVerts);
					for (int a = 0; a < numOfFacesEx * 3; a += 3)
					{
						mIndexBuffer.put((short) (Faces[a] + offset));
						mIndexBuffer.put((short) (Faces[a + 1] + offset));
						mIndexBuffer.put((short) (Faces[a + 2] + offset));
					}

					offset += numOfVerts;
				}
			}
			else
			{
				mTexVertBuffer.position(0);
				mVertexBuffer.position(0);
				mIndexBuffer.position(0);
			}

			// Visible slots are packed in slot order into consecutive copies, so the first
			// _visCount copies' indices match the filled vertices whatever slot numbers are used.
			for (int f = 0; f < _vis.length; f++)
			{
				if (_vis[f])
				{
					for (int a = 0; a < numOfVerts * 3; a += 3)
					{
						mVertexBuffer.put((int) (Verts[a] + _pos[f].x));
						mVertexBuffer.put((int) (Verts[a + 1] + _pos[f].y));
						mVertexBuffer.put((int) (Verts[a + 2] + _pos[f].z));
					}
				}
			}

			// Limits drawing to the copies filled above, e.g. 3 visible marbles of 50 faces give
			// 150.
			numOfFaces=numOfFacesEx*_visCount;

		}
		ClearCache();
	}
	@Override
	public void draw(Matrix matrix, GL10 gl)
	{
		synchronized (this)
		{
			// Skips drawing before createBuffer has built the buffers.
			if (numOfVerts==0 || mVertexBuffer ==null) return;
			gl.glPushMatrix();
			gl.glMultMatrixf(matrix.m, 0);

			gl.glDisable(GL10.GL_BLEND);

			gl.glDisableClientState(GL10.GL_COLOR_ARRAY);

			// Enable the texture state
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

			// frontface is clock wise ( each normal of each face must be inverted for Open GL
			gl.glFrontFace(GL10.GL_CW);
			mTexVertBuffer.position(0);
			mVertexBuffer.position(0);

			mIndexBuffer.position(0);

			// Specify the format of our vertex array
			gl.glVertexPointer(3, GL10.GL_FIXED, 0, mVertexBuffer);

			// Specify the format of our texture vertex array
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mTexVertBuffer);
			// Vertices are GL_FIXED integers, matching the 16.16 values setPos stores.
			gl.glDrawElements(GL10.GL_TRIANGLES, numOfFaces * 3, GL10.GL_UNSIGNED_SHORT, mIndexBuffer);

			gl.glPopMatrix();
		}

	}

	public void Show(int nIdx, boolean bvis)
	{
		// The count only changes when the flag actually flips, so repeated calls with the same
		// value don't skew _visCount.
		if (_vis[nIdx]!=bvis){
			if (bvis)
				_visCount++;
			else
				_visCount--;
		}
		
		_vis[nIdx] = bvis;
	}

	// positions are stored in 16.16 fixed point
	public void setPos(int nIdx, Vect c)
	{
		_pos[nIdx] = new Vect();
		// Each coordinate is scaled by 26.31579 before the fixed-point shift.
		_pos[nIdx].x = c.x * 26.31579f * 65536;
		_pos[nIdx].y = c.y * 26.31579f * 65536;
		_pos[nIdx].z = c.z * 26.31579f * 65536;
	}

	/**
	 * 81 slots of position and visibility; slots never passed to setPos stay null.
	 */
	Vect[]		_pos	= new Vect[81];
	boolean[]	_vis	= new boolean[81];

	int			_visCount = 0;
}
