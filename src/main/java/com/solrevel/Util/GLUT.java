package com.solrevel.Util;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Solid shapes centred on the origin, drawn as triangles with normals for lighting. Fronts are
 * clockwise, as the renderer's glFrontFace(GL_CW) expects.
 */
public class GLUT {

	/** A cube of the given edge length. */
	public static void glutSolidCube(GL10 gl, float size) {
		float h = size / 2;
		// Each face: its normal axis f, then two axes a, b spanning it with a x b = -f, so the
		// corners below run clockwise seen from outside.
		float[][] faces = { { 1, 0, 0, 0, 0, 1, 0, 1, 0 }, { -1, 0, 0, 0, 1, 0, 0, 0, 1 },
				{ 0, 1, 0, 1, 0, 0, 0, 0, 1 }, { 0, -1, 0, 0, 0, 1, 1, 0, 0 },
				{ 0, 0, 1, 0, 1, 0, 1, 0, 0 }, { 0, 0, -1, 1, 0, 0, 0, 1, 0 } };
		FloatBuffer v = OpenGLUtils.allocateFloatBuffer(6 * 6 * 3);
		FloatBuffer n = OpenGLUtils.allocateFloatBuffer(6 * 6 * 3);
		float[][] corners = { { -1, -1 }, { 1, -1 }, { 1, 1 }, { -1, -1 }, { 1, 1 }, { -1, 1 } };
		for (float[] f : faces) {
			for (float[] c : corners) {
				OpenGLUtils.addVertex3f(v, h * (f[0] + c[0] * f[3] + c[1] * f[6]), h * (f[1] + c[0] * f[4] + c[1] * f[7]),
						h * (f[2] + c[0] * f[5] + c[1] * f[8]));
				OpenGLUtils.addVertex3f(n, f[0], f[1], f[2]);
			}
		}
		draw(gl, v, n, 36);
	}

	/** A sphere of the given radius, cut into slices around the y axis and stacks along it. */
	public static void glutSolidSphere(GL10 gl, float radius, int slices, int stacks) {
		int count = slices * stacks * 6;
		FloatBuffer v = OpenGLUtils.allocateFloatBuffer(count * 3);
		FloatBuffer n = OpenGLUtils.allocateFloatBuffer(count * 3);
		for (int i = 0; i < stacks; i++) {
			for (int j = 0; j < slices; j++) {
				int[][] quad = { { i, j }, { i + 1, j }, { i + 1, j + 1 }, { i, j }, { i + 1, j + 1 }, { i, j + 1 } };
				for (int[] p : quad) {
					double theta = Math.PI * p[0] / stacks;
					double phi = 2 * Math.PI * p[1] / slices;
					float x = (float) (Math.sin(theta) * Math.cos(phi));
					float y = (float) Math.cos(theta);
					float z = (float) (Math.sin(theta) * Math.sin(phi));
					OpenGLUtils.addVertex3f(v, x * radius, y * radius, z * radius);
					OpenGLUtils.addVertex3f(n, x, y, z);
				}
			}
		}
		draw(gl, v, n, count);
	}

	static void draw(GL10 gl, FloatBuffer v, FloatBuffer n, int count) {
		v.position(0);
		n.position(0);
		// Only the arrays set here are read; the colour array is back on after, as the renderer
		// keeps it each frame.
		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, v);
		gl.glNormalPointer(GL10.GL_FLOAT, 0, n);
		gl.glDrawArrays(GL10.GL_TRIANGLES, 0, count);
		gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
		gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
	}
}
