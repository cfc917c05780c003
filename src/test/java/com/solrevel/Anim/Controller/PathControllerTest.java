/*
 * Drives a PathController that moves a Camera, on an engine started by a Device, and checks two
 * things: the camera faces the path's target from the first key frame to the last, and a Cubic's
 * point follows a plain polynomial in s that does not change between calls.
 */
package com.solrevel.Anim.Controller;

import static org.junit.Assert.assertEquals;

import com.solrevel.Device;
import com.solrevel.Math.Vect;
import com.solrevel.Render._3D.Node.Camera;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** A camera path on the running engine. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PathControllerTest {
	Camera cam;
	PathController path;

	@Before
	public void start() {
		new Device(System.out);
		cam = new Camera(new Vect(0, 0, 10), new Vect(), new Vect(0, 1, 0), 60, 1, 100);
		path = new PathController(cam);
	}

	@Test
	public void aLinearPathFacesItsTargetFromItsFirstEntryToItsLast() {
		path.AddKeyFrame(0, new Vect(0, 0, 10), new Vect());
		path.AddKeyFrame(1, new Vect(10, 0, 0), new Vect());
		path.Start();
		path.Update(0.05f);
		// At the first key frame the camera stands at z 10 looking at the origin, so its direction
		// is (0, 0, -1). After End it stands at x 10, so its direction is (-1, 0, 0).
		assertEquals(-1, cam.getDir().z, 1e-5);
		path.End();
		assertEquals(-1, cam.getDir().x, 1e-5);
	}

	@Test
	public void aCubicGivesItsPointAndStaysTheSame() {
		PathController.Cubic c = path.new Cubic(new Vect(1, 0, 0), new Vect(2, 0, 0), new Vect(3, 0, 0), new Vect(4, 0, 0));
		// 1 + 2 s + 3 s² + 4 s³ at s 0.5, on each call
		assertEquals(3.25f, c.GetPointOnSpline(0.5f).x, 1e-6);
		assertEquals(3.25f, c.GetPointOnSpline(0.5f).x, 1e-6);
	}
}
