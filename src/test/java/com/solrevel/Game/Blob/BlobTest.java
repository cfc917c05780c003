package com.solrevel.Game.Blob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.MotionEvent;

import com.solrevel.Core.Engine;
import com.solrevel.Device;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** blob.xml: the blob game on the native library's stand-in, which steps the game's own physics. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BlobTest {
	/** The blob's centre point, in world units (y down). */
	static Vect2 centre() {
		return blob.gVerletSystem.System().get(0).GetPos();
	}

	/** This frame drew the world's triangles, then the outline's lines, which pass by the centre. */
	static void assertDrawn(Device d) {
		assertEquals(2, d.gpu.draws());
		Object[] lines = d.gpu.last.get("glDrawArrays");
		assertEquals(GL10.GL_LINES, lines[0]);
		IntBuffer v = (IntBuffer) d.gpu.last.get("glVertexPointer")[3];
		boolean centre = false;
		for (int i = 0; i < (Integer) lines[2]; i++)
			centre |= v.get(3 * i) == blob.toFixed(blob.scale_x(centre().x)) && v.get(3 * i + 1) == blob.toFixed(blob.scale_y(centre().y));
		assertTrue(centre);
	}

	@Test
	public void blobFallsOntoTheGroundAndMovesToTheSideTouched() {
		Device d = new Device(System.out);
		d.frame();
		d.scene("blob.xml");
		assertTrue(Engine.instance().getGame() instanceof blob);
		assertDrawn(d);
		d.frames(100);
		// It fell from y = 80 onto the ground at y = 93.2 (its centre rests about 4 units above).
		assertTrue("" + centre().y, centre().y > 88 && centre().y < 90);
		float x = centre().x;
		d.tap(60, 160);
		d.frames(100);
		assertTrue(centre().x + " < " + x, centre().x < x - 1);
		x = centre().x;
		d.tap(420, 160);
		d.frames(150);
		assertTrue(centre().x + " > " + x, centre().x > x + 1);
		assertTrue("" + centre().y, centre().y > 88 && centre().y < 90);
		assertDrawn(d);
		// A trackball press is the jump flag that BlobUpdate hands to the physics.
		d.activity.dispatchTrackballEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		d.activity.dispatchTrackballEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		float y = centre().y;
		d.frames(5);
		assertTrue(centre().y + " < " + y, centre().y < y - 2);
	}

	@Test
	public void theParticlesStartInsideTheWorld() {
		Device d = new Device(System.out);
		d.frame();
		d.scene("blob.xml");
		for (CParticle p : blob.g_ParticleManager.mp_particles)
			assertTrue(p.m_pos.x + ", " + p.m_pos.y, p.m_pos.x >= 0 && p.m_pos.x < blob.g_viewport_width && p.m_pos.y >= 0 && p.m_pos.y < blob.g_viewport_height);
	}

	@Test
	public void aRigidConstraintSetsItsPointsItsRadiusApart() {
		CVerletPoint a = new CVerletPoint(), b = new CVerletPoint();
		a.Set(new Vect2(0, 0));
		b.Set(new Vect2(10, 0));
		blob.RigidConstraint(a, b, 4);
		a.SatisfyConstraints();
		assertEquals(4, Vect2.Sub(b.GetPos(), a.GetPos()).Length(), 1e-4);
	}

	@Test
	public void theWorldIsDrawnInItsCellsColours() {
		Device d = new Device(System.out);
		d.frame();
		d.scene("blob.xml");
		FloatBuffer c = d.lastBefore("glColorPointer", 3, (FloatBuffer) null, (n, a) -> n.equals("glDrawArrays") && a[0].equals(GL10.GL_TRIANGLES)).get(0);
		Set<Integer> colours = new HashSet<Integer>();
		for (int i = 0; i < blob.g_nTris; i++)
			colours.add(Color.argb(c.get(4 * i + 3), c.get(4 * i), c.get(4 * i + 1), c.get(4 * i + 2)));
		// the world's '1' cells in reddish brown, its '3' cells in dark grey
		assertEquals(new HashSet<Integer>(Arrays.asList(0xff804040, 0xff404040)), colours);
	}
}
