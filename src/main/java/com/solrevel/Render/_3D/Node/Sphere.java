/*
 * Draws a small flat-coloured solid sphere at the node's locked position, unless it has been
 * hidden with Show(false). draw writes a translation and a uniform 0.09 scale into a reused matrix
 * and multiplies it onto the pushed stack. It then turns off the colour and texture-coordinate
 * arrays, sets the front material, and draws an 8 by 8 GLUT sphere. Afterwards it restores white
 * colour and re-enables the client arrays, so later draws find those states on.
 */
package com.solrevel.Render._3D.Node;

import com.solrevel.Core.Scene.TransformNode;
import com.solrevel.Math.Matrix;
import com.solrevel.Math.Vect;
import com.solrevel.Util.GLUT;

import javax.microedition.khronos.opengles.GL10;

public class Sphere extends TransformNode {

	/**
	 * When false, draw returns before touching any GL state.
	 */
	boolean _visible = true;

	// lighting info

	float no_mat[] = { 0.0f, 0.0f, 0.0f, 1.0f };

	float mat_ambient[] = { 0.7f, 0.7f, 0.7f, 1.0f };

	float mat_ambient_color[] = { 0.8f, 0.8f, 0.2f, 1.0f };

	float mat_diffuse[] = { 0.1f, 0.5f, 0.8f, 1.0f };

	float mat_specular[] = { 1.0f, 1.0f, 1.0f, 1.0f };

	float no_shininess[] = { 0.0f };

	float low_shininess[] = { 5.0f };

	float high_shininess[] = { 100.0f };

	float mat_emission[] = { 0.3f, 0.2f, 0.2f, 0.0f };

	/**
	 * Reused on every draw. Only the translation slots and the three diagonal scale slots are
	 * written, and the other entries keep their constructed values.
	 */
	protected Matrix m_matrix = new Matrix();


	public Sphere() {
		super();
		setPosition(new Vect());
	}

	public boolean IsShown() {
		return _visible;
	}

	public void Show(boolean state) {
		_visible = state;
	}

	public void draw(GL10 gl) {

		if (!_visible)
			return;
		gl.glPushMatrix();

		// In the column-major layout glMultMatrixf expects, entries 12 to 14 hold the translation.
		m_matrix.m[12] = m_position_locked.x;
		m_matrix.m[13] = m_position_locked.y;
		m_matrix.m[14] = m_position_locked.z;

		// A uniform scale of 0.09 turns the radius-1 sphere below into one of radius 0.09 in the
		// parent space.
		m_matrix.m[0] = m_matrix.m[5] = m_matrix.m[10] = 0.09f;

		gl.glMultMatrixf(m_matrix.m, 0);

		// Clockwise winding counts as front-facing from here on. It stays set after draw returns.
		gl.glFrontFace(GL10.GL_CW);

		// no colors
		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		// no textures
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		gl.glMaterialfv(GL10.GL_FRONT, GL10.GL_AMBIENT, no_mat, 0);

		gl.glMaterialfv(GL10.GL_FRONT, GL10.GL_DIFFUSE, mat_diffuse, 0);

		gl.glColor4f(0.8f, 0.7f, 0.2f, 1);

		// A radius of 1 with 8 slices and 8 stacks gives a coarse mesh, which the matrix above
		// then shrinks.
		GLUT.glutSolidSphere(gl, 1, 8, 8);

		gl.glPopMatrix();

		// temporary,to be able to draw other objects colored
		gl.glColor4f(1, 1, 1, 1);

		// enable colors
		gl.glEnableClientState(GL10.GL_COLOR_ARRAY);

		// enable textures
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		// enable vertices
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
	}

	public void Destroy(GL10 gl) {

	}

}
