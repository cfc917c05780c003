package com.solrevel.IO.Obj.Loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solrevel.Core.Engine;
import com.solrevel.Core.Scene.Node;
import com.solrevel.Device;
import com.solrevel.Marbles.Solitaire.Intro;
import com.solrevel.Marbles.Solitaire.Menu;
import com.solrevel.Render._3D.Node.Camera;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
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
	final ByteArrayOutputStream log = new ByteArrayOutputStream();
	PrintStream out;
	Device d;

	@Before
	public void start() {
		d = new Device(System.out);
		d.frame();
		out = System.out;
		System.setOut(new PrintStream(log, true));
	}

	@After
	public void restore() {
		System.setOut(out);
	}

	@Test
	public void missingFileIsReportedAndTheNamedGameOfTheNextFileIsCreated() {
		Engine.instance().LoadFile("nosuch.xml");
		d.frames(3);
		assertTrue(log.toString().contains("Import model failure."));
		assertTrue(Engine.instance().getGame() instanceof Intro);
		Engine.instance().LoadFile("myscene22.xml");
		d.frames(2);
		assertTrue(Engine.instance().getGame() instanceof Menu);
		assertTrue(Engine.instance().GetWorld()[0] instanceof Camera);
	}

	@Test
	public void unknownGameClassIsReportedAndTheSceneStillLoads() throws Exception {
		ArrayList<Node> world = new ArrayList<Node>();
		String xml = "<World><Scene><Node type=\"Camera\" name=\"cam\"><LookAt x=\"0\" y=\"0\" z=\"-1\"/></Node></Scene>"
				+ "<Game class=\"com.solrevel.Game.NoSuchGame\"/></World>";
		assertTrue(new SceneParser(d.activity)._ParseDocument(DocumentHelper.parseText(xml), d.gpu.gl, world));
		assertTrue(log.toString().contains("Can not create Class com.solrevel.Game.NoSuchGame"));
		assertEquals(1, world.size());
		assertEquals("cam", world.get(0).Name);
		assertTrue(Engine.instance().getGame() instanceof Intro);
		d.frames(2);
	}
}
