package com.solrevel.IO.Obj.Loader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solrevel.Core.Engine;
import com.solrevel.Core.Scene.Node;
import com.solrevel.Device;
import com.solrevel.Marbles.Solitaire.Intro;
import com.solrevel.Marbles.Solitaire.Menu;
import com.solrevel.Math.Vect;
import com.solrevel.Render.Geom.Model;
import com.solrevel.Render._3D.Node.Camera;
import com.solrevel.Render._3D.Node.GeomNode;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.IntBuffer;
import java.util.ArrayList;

import org.dom4j.DocumentHelper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Scene files as the engine loads them: the named game is created, failures are reported. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SceneParserTest {
	/**
	 * Standard output and standard error both land here, so a contains check finds a message
	 * whichever stream printed it.
	 */
	final ByteArrayOutputStream log = new ByteArrayOutputStream();
	PrintStream out, err;
	Device d;

	@Before
	public void start() {
		d = new Device(System.out);
		d.frame();
		// The Device is made and its first frame drawn before the redirect, so its own printing
		// still reaches the console.
		out = System.out;
		err = System.err;
		// Autoflush is on, so the log holds every message by the time a test reads it.
		System.setOut(new PrintStream(log, true));
		System.setErr(System.out);
	}

	@After
	public void restore() {
		System.setOut(out);
		System.setErr(err);
	}

	boolean parse(String xml, ArrayList<Node> world) throws Exception {
		// The tests read the filled world by position, so a node's index is its place among the
		// nodes the parser kept.
		return new SceneParser(d.activity)._ParseDocument(DocumentHelper.parseText("<World>" + xml + "</World>"), d.gpu.gl, world);
	}

	/** The world drawn: the vertex alpha of its last colour array (a Billboard's). */
	int drawnAlpha(ArrayList<Node> world) {
		Engine.instance().setWorld(world);
		d.frame();
		// Argument 3 of glColorPointer is the colour buffer; its element 3 is the first vertex's
		// alpha, the fourth of R, G, B, A.
		return ((IntBuffer) d.gpu.last.get("glColorPointer")[3]).get(3);
	}

	@Test
	public void missingFileIsReportedAndTheNamedGameOfTheNextFileIsCreated() {
		Engine.instance().LoadFile("nosuch.xml");
		// The failed load leaves the Intro game in place, which is checked after these frames.
		d.frames(3);
		assertTrue(log.toString().contains("Import model failure."));
		assertTrue(Engine.instance().getGame() instanceof Intro);
		d.scene("myscene22.xml");
		assertTrue(Engine.instance().getGame() instanceof Menu);
		assertTrue(Engine.instance().GetWorld()[0] instanceof Camera);
	}

	@Test
	public void unknownGameClassIsReportedAndTheSceneStillLoads() throws Exception {
		ArrayList<Node> world = new ArrayList<Node>();
		String xml = "<World><Scene><Node type=\"Camera\" name=\"cam\"><LookAt x=\"0\" y=\"0\" z=\"-1\"/></Node></Scene>"
				+ "<Game class=\"com.solrevel.Game.NoSuchGame\"/></World>";
		// This XML already has its own World root, so it is parsed directly instead of through
		// parse, which would wrap it again.
		assertTrue(new SceneParser(d.activity)._ParseDocument(DocumentHelper.parseText(xml), d.gpu.gl, world));
		assertTrue(log.toString().contains("Can not create Class com.solrevel.Game.NoSuchGame"));
		assertEquals(1, world.size());
		assertEquals("cam", world.get(0).Name);
		assertTrue(Engine.instance().getGame() instanceof Intro);
		d.frames(2);
	}

	@Test
	public void absentFovScaleAlphaAndUpTakeTheirDefaults() throws Exception {
		ArrayList<Node> world = new ArrayList<Node>();
		assertTrue(parse("<Scene><Node type=\"Camera\"><LookAt x=\"0\" y=\"0\" z=\"-1\"/></Node>"
				+ "<Node type=\"Billboard\"><Resource name=\"flare\"/></Node>"
				+ "<Node type=\"GeomNode\"><Resource file=\"crate.3ds\"/></Node></Scene>", world));
		Camera cam = (Camera) world.get(0);
		assertEquals(60, cam.getFov(), 0);
		// Up 0 1 0: looking along -z, the camera's up is +y
		assertEquals(1, cam.getUp().y, 0);
		Vect scale = ((GeomNode) world.get(2)).getScale();
		assertArrayEquals(new float[] { 1, 1, 1 }, new float[] { scale.x, scale.y, scale.z }, 0);
		// The Billboard's vertex alpha is 65535, 1.0 in fixed point
		assertEquals(65535, drawnAlpha(world));
	}

	@Test
	public void aBillboardsAlphaBelowOneScalesTheFixedPointOne() throws Exception {
		ArrayList<Node> world = new ArrayList<Node>();
		assertTrue(parse("<Scene><Node type=\"Camera\"><LookAt x=\"0\" y=\"0\" z=\"-1\"/></Node>"
				+ "<Node type=\"Billboard\"><Resource name=\"flare\"/><Alpha v=\"0.5\"/></Node></Scene>", world));
		// An alpha of 0.5 gives 0.5 × 65535 = 32767.5, and the expected 32767 drops the fraction.
		assertEquals(32767, drawnAlpha(world));
	}

	@Test
	public void gunFilesWithWrongMagicOrTrailingBytesAreRefusedAndTheSceneStillLoads() throws Exception {
		ArrayList<Node> world = new ArrayList<Node>();
		assertTrue(parse("<Preload file=\"/badmagic.gun\"/><Preload file=\"/trailing.gun\"/>"
				+ "<Scene><Node type=\"Cube\"/></Scene>", world));
		assertTrue(log.toString().contains("java.io.IOException: /badmagic.gun is not a .gun file!"));
		assertTrue(log.toString().contains("java.io.IOException: /trailing.gun have unexpected data!"));
		assertNull(Model.find("/badmagic.gun"));
		assertNull(Model.find("/trailing.gun"));
		// The Preload elements add no nodes, so the Cube is the only entry.
		assertEquals(1, world.size());
	}

	@Test
	public void aHeightmapWithoutItsImageIsLeftOutAndTheSceneStillLoads() throws Exception {
		ArrayList<Node> world = new ArrayList<Node>();
		assertTrue(parse("<Scene><Node type=\"Heightmap\"><Texture file=\"nosuch.png\"/></Node><Node type=\"Cube\"/></Scene>", world));
		// The Heightmap is left out, so only the Cube remains.
		assertEquals(1, world.size());
	}
}
