package com.solrevel.Render.Geom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.solrevel.Math.Vect;
import com.solrevel.Render.TextureManager;
import com.solrevel.Render._3D.Node.Camera;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;

import stubs.gl.StubGL;

/** The quad that draws the Skybox's faces and the Billboards, drawn on the GPU stand-in. */
public class SquareTest {
	final StubGL gpu = new StubGL();

	Square square(Square s) {
		s.setTextures(new TextureManager(gpu.gl, null));
		return s;
	}

	/** The depth the calls leave on the modelview and projection stacks, and the mode they end in; GL starts in modelview. */
	int[] stacks() {
		int[] r = { 0, 0, GL10.GL_MODELVIEW };
		for (Object[] c : gpu.calls) {
			Object[] a = (Object[]) c[1];
			if (c[0].equals("glMatrixMode"))
				r[2] = (Integer) a[0];
			else if (c[0].equals("glPushMatrix") || c[0].equals("glPopMatrix"))
				r[r[2] == GL10.GL_MODELVIEW ? 0 : 1] += c[0].equals("glPushMatrix") ? 1 : -1;
		}
		return r;
	}

	/** The turn (sign of the normal's z) of the triangle of the drawn indices from index i on. */
	float turn(int i) {
		IntBuffer v = (IntBuffer) gpu.last.get("glVertexPointer")[3];
		ByteBuffer t = (ByteBuffer) gpu.last.get("glDrawElements")[3];
		int a = 3 * t.get(i), b = 3 * t.get(i + 1), c = 3 * t.get(i + 2);
		return Math.signum((float) (v.get(b) - v.get(a)) * (v.get(c + 1) - v.get(a + 1)) - (float) (v.get(b + 1) - v.get(a + 1)) * (v.get(c) - v.get(a)));
	}

	@Test
	public void aDrawIn2dModeLeavesBothMatrixStacksAndTheModelviewModeAsFound() {
		Square s = square(new Square(0xFFFF, 0xFFFF, 0xFFFF, 0xFFFF));
		s.setBillboardAxis(Square.XY_2D);
		for (Runnable draw : new Runnable[] { () -> s.draw(gpu.gl), () -> s.draw(gpu.gl, 1, 1, 1) }) {
			gpu.beginFrame();
			draw.run();
			assertArrayEquals(new int[] { 0, 0, GL10.GL_MODELVIEW }, stacks());
		}
	}

	@Test
	public void eachDrawMakesTwoTrianglesOfTheFourCorners() {
		Square s = square(new Square());
		for (Runnable draw : new Runnable[] { () -> s.draw(gpu.gl), () -> s.draw(gpu.gl, 2), () -> s.draw(gpu.gl, 1, 1, 1, 0) }) {
			gpu.beginFrame();
			gpu.last.clear();
			draw.run();
			assertEquals(1, gpu.draws());
			Object[] a = gpu.last.get("glDrawElements");
			assertArrayEquals(new Object[] { GL10.GL_TRIANGLES, 6 }, new Object[] { a[0], a[1] });
		}
	}

	@Test
	public void theDefaultSquaresTwoTrianglesTurnTheSameWay() {
		square(new Square()).draw(gpu.gl);
		assertEquals(turn(0), turn(3), 0);
	}

	@Test
	public void aNewScaleReplacesTheOldOne() {
		Square s = new Square();
		s.setScale(2, 2, 2);
		s.setScale(3, 3, 3);
		s.draw(gpu.gl);
		assertEquals(3, ((float[]) gpu.last.get("glMultMatrixf")[0])[0], 1e-6);
	}

	@Test
	public void anXAxisBillboardTurnsTowardTheCamera() {
		new Camera(new Vect(0, 0, 10), new Vect(0, 0, 0), new Vect(0, 1, 0), 45, 1, 100);
		Square s = new Square();
		s.setPosition(0, 10, 0);
		s.setBillboardAxis(Square.X);
		s.Update();
		s.draw(gpu.gl);
		float[] m = (float[]) gpu.last.get("glMultMatrixf")[0];
		// from the square at y 10 to the camera at z 10
		assertArrayEquals(new float[] { 0, -0.7071f, 0.7071f }, new float[] { m[2], m[6], m[10] }, 1e-4f);
	}
}
