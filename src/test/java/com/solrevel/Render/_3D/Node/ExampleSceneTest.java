package com.solrevel.Render._3D.Node;

import static java.util.stream.Collectors.joining;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.solrevel.Core.Engine;
import com.solrevel.Core.Scene.IDataController;
import com.solrevel.Core.Scene.IGraphicController;
import com.solrevel.Core.Scene.Node;
import com.solrevel.Device;
import com.solrevel.Game.Simple;
import com.solrevel.IO.IOManager;
import com.solrevel.IO.Obj.t3DModel;
import com.solrevel.IO.Obj.t3DObject;
import com.solrevel.IO.Obj.tMaterialInfo;
import com.solrevel.Math.Matrix;
import com.solrevel.Math.Vect;
import com.solrevel.Render.Geom.Mesh;
import com.solrevel.Render.Geom.Model;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The example scene (assets/example.xml), loaded by the engine as the start command's scene option does. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleSceneTest {
	Device d;

	@Before
	public void loadExample() {
		d = new Device(System.out);
		d.frame();
		// Model's cache is static and outlives the device of an earlier test.
		Model.FlushAll(d.gpu.gl);
		d.scene("example.xml");
	}

	GeomNode node(String name) {
		return (GeomNode) Engine.instance().FindNode(name);
	}

	/** Where a scene point lands in eye space through the view the Camera set in the last frame. */
	float[] eye(Vect v) {
		int i = 0;
		while (!d.gpu.calls.get(i)[0].equals("glTranslatef"))
			i++;
		float[] m = (float[]) ((Object[]) d.gpu.calls.get(i - 1)[1])[0];
		Object[] t = (Object[]) d.gpu.calls.get(i)[1];
		float x = v.x + (Float) t[0], y = v.y + (Float) t[1], z = v.z + (Float) t[2];
		return new float[] { m[0] * x + m[4] * y + m[8] * z, m[1] * x + m[5] * y + m[9] * z, m[2] * x + m[6] * y + m[10] * z };
	}

	/** The matrix each crate (36 short indices) is drawn with in the last frame. */
	List<float[]> crates() {
		return d.lastBefore("glMultMatrixf", 0, (float[]) null, (n, a) -> n.equals("glDrawElements") && a[1].equals(36) && a[2].equals(GL10.GL_UNSIGNED_SHORT));
	}

	@Test
	public void everyNodeLoadsAndDrawsEachFrameAfterTheCamera() {
		assertEquals("Camera Light Cube Sphere Skybox ParticleSystem Billboard Grid GeomNode GeomNode GeomNode GeomNode Heightmap",
				Arrays.stream(Engine.instance().GetWorld()).map(n -> n.getClass().getSimpleName()).collect(joining(" ")));
		assertTrue(Engine.instance().getGame() instanceof Simple);
		for (int f = 0; f < 3; f++) {
			d.frame();
			// one draw call a node, six for the Skybox, none for the Camera
			assertEquals(17, d.gpu.draws());
		}
		assertArrayEquals(new Object[] { 0.2f, 0.4f, 0.6f, 1f }, d.gpu.last.get("glClearColor"));
		// The Camera's projection comes first in the frame: FOV 45 on the 480x320 screen.
		List<Object[]> calls = d.gpu.calls;
		int i = 0;
		while (!calls.get(i)[0].equals("glMatrixMode") || (Integer) ((Object[]) calls.get(i)[1])[0] != GL10.GL_PROJECTION)
			i++;
		while (!calls.get(i)[0].equals("glMultMatrixf"))
			i++;
		float[] p = (float[]) ((Object[]) calls.get(i)[1])[0];
		assertEquals(1 / Math.tan(Math.PI / 8), p[5], 1e-5);
		assertEquals(p[5] / 1.5f, p[0], 1e-5);
	}

	@Test
	public void glutsShapesReadOnlyTheirVertexAndNormalArraysAndLeaveTheColourArrayOn() {
		d.frame();
		// What the frame before left on is not known here: every array counts as on.
		Set<Object> on = new HashSet<Object>(Arrays.asList(GL10.GL_VERTEX_ARRAY, GL10.GL_NORMAL_ARRAY, GL10.GL_COLOR_ARRAY, GL10.GL_TEXTURE_COORD_ARRAY));
		List<Set<Object>> atDraw = new ArrayList<Set<Object>>();
		for (Object[] c : d.gpu.calls) {
			if (c[0].equals("glEnableClientState"))
				on.add(((Object[]) c[1])[0]);
			else if (c[0].equals("glDisableClientState"))
				on.remove(((Object[]) c[1])[0]);
			else if (c[0].equals("glDrawArrays") || c[0].equals("glDrawElements"))
				atDraw.add(new HashSet<Object>(on));
		}
		Set<Object> own = new HashSet<Object>(Arrays.asList(GL10.GL_VERTEX_ARRAY, GL10.GL_NORMAL_ARRAY));
		// The Light's cube, then the Cube, which reads the colour array the renderer keeps on, then the Sphere.
		assertEquals(own, atDraw.get(0));
		assertTrue(atDraw.get(1).contains(GL10.GL_COLOR_ARRAY));
		assertEquals(own, atDraw.get(2));
	}

	@Test
	public void a3dsModelIsDrawnWithItsMaterialsTextureAndItsSecondUseComesFromTheCache() {
		Model model = node("crate").getModel();
		assertSame(model, node("crate2").getModel());
		assertSame(model, Model.find("crate.3ds"));
		t3DObject box = ((t3DModel) model.m_ImpObjs[0]).Objects.get(0);
		assertEquals(24, box.numOfVerts);
		// crate.3ds turns counter-clockwise as modellers write; imported, each face turns clockwise
		// seen from outside (the engine's fronts): its normal points into the crate.
		Vect[] p = new Vect[3];
		Vect e1 = new Vect(), e2 = new Vect(), n = new Vect();
		for (int f = 0; f < 3 * box.numOfFaces; f += 3) {
			for (int k = 0; k < 3; k++) {
				int v = 3 * box.Faces[f + k];
				p[k] = new Vect(box.Verts[v], box.Verts[v + 1], box.Verts[v + 2]);
			}
			p[1].sub(p[0], e1);
			p[2].sub(p[0], e2);
			e1.cross(e2, n);
			assertTrue(n.x * p[0].x + n.y * p[0].y + n.z * p[0].z < 0);
		}
		assertEquals("crate.png", model.getMaterial().GetTextureFile());
		d.frame();
		int texture = d.textureOf(model.getMaterial());
		assertEquals(Arrays.asList(texture, texture), d.boundAt(36));
	}

	@Test
	public void anF3dWithOnlyIts3dsImportsItAndWritesTheCache() throws Exception {
		GeomNode plane = node("plane");
		assertSame(plane.getModel(), Model.find("plane.f3d"));
		assertEquals(4, ((t3DModel) plane.getModel().m_ImpObjs[0]).Objects.get(0).numOfVerts);
		File cache = new File(IOManager.instance().GetExternalAppPath() + "plane.f3d");
		t3DModel back = new t3DModel(d.activity, "t3DModel", (byte) 2);
		assertTrue(back.Load(new DataInputStream(new FileInputStream(cache))));
		assertEquals(1, back.numOfObjects);
		// plane.3ds has no material: the node draws with the one made for its Texture.
		assertEquals("crate.png", plane._mat.GetTextureFile());
		d.frame();
		assertEquals(Arrays.asList(d.textureOf(plane._mat)), d.boundAt(6));
	}

	@Test
	public void aPreloadedGunModelLoadsAndItsMeshDraws() {
		Model gun = Model.find("/example.gun");
		assertSame(gun, node("gun").getModel());
		assertTrue(gun.m_ImpObjs[0] instanceof Mesh);
		d.frame();
		assertEquals(1, d.boundAt(3).size());
	}

	@Test
	public void aGunModelReleasedByItsPreloadStillDrawsForItsNode() {
		assertFalse(Model.destroy(Model.find("/example.gun"), d.gpu.gl));
		d.frame();
		assertEquals(1, d.boundAt(3).size());
	}

	@Test
	public void theSkyboxFacesKeepTheirSizeOnEveryFrame() {
		for (int f = 0; f < 3; f++) {
			d.frame();
			// Each face is drawn with the matrix multiplied just before it: rotated, 50 wide. The
			// Skybox's six squares come first among the nodes that draw so.
			List<float[]> faces = d.lastBefore("glMultMatrixf", 0, (float[]) null, (n, a) -> n.equals("glDrawElements") && a[1].equals(6) && a[2].equals(GL10.GL_UNSIGNED_BYTE));
			assertTrue(faces.size() >= 6);
			for (float[] m : faces.subList(0, 6)) {
				float size = 0;
				for (int row = 0; row < 3; row++)
					size = Math.max(size, (float) Math.sqrt(m[row] * m[row] + m[row + 4] * m[row + 4] + m[row + 8] * m[row + 8]));
				assertEquals(50, size, 1e-3);
			}
		}
	}

	@Test
	public void aGunModelsTransparentPartIsDrawnAfterTheFramesNodesOnTheCamerasView() throws Exception {
		// alpha.gun's node goes in after the example's nodes, and one more crate after it.
		Engine.instance().AddNode(new GeomNode(new Vect(0, 3, 0), Model.create("/alpha.gun", d.gpu.gl, d.activity)));
		Engine.instance().AddNode(new GeomNode(new Vect(0, 0, 0), Model.find("crate.3ds")));
		d.frame();
		// alpha.gun: an opaque triangle (3 indices), drawn with its node, and a glass square (6)
		List<String> names = new ArrayList<String>();
		int glass = -1, pushes = 0, pops = 0;
		for (Object[] c : d.gpu.calls) {
			names.add((String) c[0]);
			Object[] a = (Object[]) c[1];
			if (c[0].equals("glDrawElements") && a[1].equals(6) && a[2].equals(GL10.GL_UNSIGNED_SHORT))
				glass = names.size() - 1;
			pushes += c[0].equals("glPushMatrix") ? 1 : 0;
			pops += c[0].equals("glPopMatrix") ? 1 : 0;
		}
		assertEquals(17 + 3, d.gpu.draws());
		assertEquals(glass, Math.max(names.lastIndexOf("glDrawElements"), names.lastIndexOf("glDrawArrays")));
		// Its node's matrix is multiplied onto the camera's view, which nothing replaced, and the
		// matrix is left as it was found.
		List<String> before = names.subList(names.subList(0, glass).lastIndexOf("glDepthMask"), glass);
		assertTrue(before.contains("glMultMatrixf") && !before.contains("glLoadMatrixf") && !before.contains("glLoadIdentity"));
		assertEquals(3f, ((float[]) ((Object[]) d.gpu.calls.get(glass - before.size() + before.lastIndexOf("glMultMatrixf"))[1])[0])[13], 0);
		assertEquals(pushes, pops);
	}

	/** A node that keeps the time of each animate call. */
	static class Clock extends Node {
		final List<Float> ticks = new ArrayList<Float>();

		@Override
		public void animate(float t, float dt) {
			ticks.add(t);
		}

		@Override
		public void Destroy(GL10 gl) {
		}
	}

	@Test
	public void theAnimationTimeAdvancesWithTheFrames() {
		Clock clock = new Clock();
		Engine.instance().AddNode(clock);
		d.frames(30);
		float passed = clock.ticks.get(29) - clock.ticks.get(0);
		assertTrue(String.valueOf(passed), passed > 0.3f && passed < 10);
	}

	@Test
	public void controllersDetachingThemselvesInTheirUpdateLeaveTheFrameWhole() {
		Node node = node("crate");
		Clock clock = new Clock();
		Engine.instance().AddNode(clock);
		IDataController data = new IDataController() {
			public void Update(float dt) {
				node.DetachController(this);
			}
		};
		IGraphicController graphic = new IGraphicController() {
			public void Update(float dt) {
				node.DetachController(this);
			}
		};
		// None of either kind is attached yet.
		assertFalse(node.DetachController(data));
		assertFalse(node.DetachController(graphic));
		node.AttachController(data);
		node.AttachController(graphic);
		d.frame();
		// The frame went on after each: the nodes animated.
		assertEquals(1, clock.ticks.size());
	}

	@Test
	public void anUntexturedObjectDrawnAfterATexturedOneReadsNoTextureCoordinates() {
		t3DObject box = ((t3DModel) node("crate").getModel().m_ImpObjs[0]).Objects.get(0);
		t3DObject bare = new t3DObject(d.activity);
		bare.numOfVerts = box.numOfVerts;
		bare.Verts = box.Verts;
		bare.numOfFaces = box.numOfFaces;
		bare.Faces = box.Faces;
		bare.createBuffer();
		t3DObject.ClearCache();
		box.draw(new Matrix(), d.gpu.gl);
		d.gpu.beginFrame();
		bare.draw(new Matrix(), d.gpu.gl);
		// The textured box left the texture coordinate array on: the bare object turns it off.
		List<String> own = new ArrayList<String>();
		for (Object[] c : d.gpu.calls)
			if (((String) c[0]).endsWith("ClientState") && ((Object[]) c[1])[0].equals(GL10.GL_TEXTURE_COORD_ARRAY))
				own.add((String) c[0]);
		assertEquals(Arrays.asList("glDisableClientState"), own);
	}

	@Test
	public void aTextureLoadedWhileAnotherMaterialIsAppliedLeavesThatOneToBindItsOwnAgain() {
		tMaterialInfo crate = node("crate").getModel().getMaterial();
		int texture = d.textureOf(crate);
		tMaterialInfo other = new tMaterialInfo(d.activity);
		other.SetTextureFile("crate.png");
		other.loadBitmap(d.gpu.gl);
		crate.Apply(d.gpu.gl);
		assertEquals(texture, d.gpu.last.get("glBindTexture")[1]);
	}

	@Test
	public void theCameraSeesItsLookAtFromItsPosition() {
		d.frame();
		Camera cam = (Camera) Engine.instance().GetWorld()[0];
		assertArrayEquals(new float[] { 0, 0, 0 }, eye(cam.getPosition()), 1e-5f);
		assertArrayEquals(new float[] { 0, 0, -12 }, eye(cam.getLookAt()), 1e-5f);
	}

	@Test
	public void aCameraTurnedAboutItsLookAtStillFacesIt() {
		Camera cam = (Camera) Engine.instance().GetWorld()[0];
		cam.Rotate_Pos(0, (float) Math.PI / 2, 0);
		d.frame();
		assertArrayEquals(new float[] { 0, 0, -12 }, eye(cam.getLookAt()), 1e-5f);
	}

	@Test
	public void aNodeTurnedByEulerAnglesTurnsOnce() {
		// A quarter turn about z takes the crate's x axis to y.
		node("crate").setRotation(0, 0, (float) Math.PI / 2);
		d.frame();
		float[] m = crates().get(0);
		assertArrayEquals(new float[] { 0, 1, 0 }, new float[] { m[0], m[1], m[2] }, 1e-5f);
	}

	@Test
	public void aNodesRotationTurnsNoNodeMadeAfterIt() {
		node("crate").setRotation((float) Math.sqrt(0.5), 0, 0, (float) Math.sqrt(0.5));
		Engine.instance().AddNode(new GeomNode(new Vect(), Model.find("crate.3ds")));
		d.frame();
		assertEquals(1, crates().get(2)[0], 1e-5);
	}

	@Test
	public void aLodNodeTurnsOnceAndAlone() {
		LODGeomNode a = new LODGeomNode(new Vect()), b = new LODGeomNode(new Vect());
		for (LODGeomNode n : Arrays.asList(a, b)) {
			n.AddModel(Model.find("crate.3ds"), 100);
			Engine.instance().AddNode(n);
		}
		a.setRotation((float) Math.sqrt(0.5), 0, 0, (float) Math.sqrt(0.5));
		d.frame();
		// After the two crates: a's x axis turned to y, b's still x.
		List<float[]> m = crates();
		assertArrayEquals(new float[] { 0, 1, 1, 0 }, new float[] { m.get(2)[0], m.get(2)[1], m.get(3)[0], m.get(3)[1] }, 1e-5f);
	}

	@Test
	public void aRespawnedParticleKeepsFading() {
		// Seed 46's first int, drawn at the first respawn, has the remainder -30 by 1000.
		ParticleSystem p = new ParticleSystem(1, 46);
		p.setTextures(Engine.instance().GetTextureManager());
		Engine.instance().AddNode(p);
		d.frames(2);
		assertTrue(p.particles[0].life < 4);
	}

	@Test
	public void aBillboardWithoutATextureDraws() {
		Engine.instance().AddNode(new Billboard(1, 1, 1, -1, 0xFFFF));
		d.frame();
		assertEquals(17 + 1, d.gpu.draws());
	}
}
