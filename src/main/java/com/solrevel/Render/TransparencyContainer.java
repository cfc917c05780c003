/*
 * Holds one queued alpha submesh with its matrix and flags. It orders by the distance calcDist
 * returned when the submesh was queued, and redraws it under that matrix.
 */
package com.solrevel.Render;

import com.solrevel.Math.Matrix;
import com.solrevel.Render.Geom.SubMesh;

import javax.microedition.khronos.opengles.GL10;

public class TransparencyContainer implements Comparable<TransparencyContainer> {
	private Matrix m_matrix;
	private SubMesh m_subMesh;
	private int m_flags;
	private float m_zdist;
	
	@Override
	public int compareTo(TransparencyContainer tc) throws ClassCastException {
		// Ascending by distance; equal distances compare as 0.
		float v = m_zdist - tc.m_zdist;
		
		return v < 0.0f ? -1 : (v > 0.0f ? 1 : 0);
	}
	
	public void set(SubMesh subMesh, Matrix matrix, int flags) {
		m_subMesh = subMesh;
		m_matrix = matrix;
		m_flags = flags;
		
		m_zdist = m_subMesh.calcDist(m_matrix);
	}
	
	public void draw(GL10 gl) {
		gl.glPushMatrix();
		gl.glMultMatrixf(m_matrix.m,0);
			
		if ((m_flags & 1) != 0) {
			gl.glEnable(GL10.GL_CULL_FACE);
		} else {
			gl.glDisable(GL10.GL_CULL_FACE);
		}
		
		m_subMesh.draw(gl);
		gl.glPopMatrix();
	}
}
