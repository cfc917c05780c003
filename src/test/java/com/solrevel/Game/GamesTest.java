package com.solrevel.Game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.solrevel.Core.Engine;
import com.solrevel.Device;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The engine's games, each started by its example scene as the start command does. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GamesTest {
	static Device load(String scene) {
		Device d = new Device(System.out);
		d.frame();
		d.scene(scene);
		return d;
	}

	static int[] pixels(Device d) {
		int[] p = new int[Device.WIDTH * Device.HEIGHT];
		d.screen.getPixels(p, 0, Device.WIDTH, 0, 0, Device.WIDTH, Device.HEIGHT);
		return p;
	}

	/** The red end marker sits on the cell gen entered last: its row is lastx, its column lasty. */
	static void assertEndMarker(Device d) {
		labyrinthe l = (labyrinthe) Engine.instance().getGame();
		int c = d.screen.getPixel(10 + 27 * l.lasty + 13, 30 + 23 * l.lastx + 11);
		assertTrue(Integer.toHexString(c), Color.red(c) > 120 && Color.green(c) < 60);
	}

	@Test
	public void labyrintheDrawsANewMazeOnEachLoad() {
		Device d = load("labyrinthe.xml");
		assertEndMarker(d);
		int[] first = pixels(d);
		// The maze's top wall, a white hairline at y = 53.
		assertTrue(Color.red(first[53 * Device.WIDTH + 10 + 27 * 5 + 13]) > 100);
		d.scene("labyrinthe.xml");
		assertEndMarker(d);
		assertFalse(Arrays.equals(first, pixels(d)));
	}

	@Test
	public void rubikIsDrawnAndASwipeTurnsTheLayerUnderIt() {
		Device d = load("rubik.xml");
		assertEquals(27, d.gpu.draws());
		rubik2 r = (rubik2) Engine.instance().getGame();
		// The top-middle sticker of the front face (x 0, y 1), swiped to the right.
		d.touch(MotionEvent.ACTION_DOWN, 240, 98);
		d.touch(MotionEvent.ACTION_MOVE, 302, 98);
		// While a sticker is picked, its five pivot points are drawn too.
		assertEquals(28, d.gpu.draws());
		d.touch(MotionEvent.ACTION_UP, 302, 98);
		d.frames(32);
		// The y = 1 layer turned a quarter about the y axis; the y = -1 layer stayed.
		assertArrayEquals(new int[] { 1, 1, -1 }, r.cub[26].positions);
		assertArrayEquals(new int[] { 1, -1, 1 }, r.cub[20].positions);
		d.scene("simple.xml");
		assertTrue(Engine.instance().getGame() instanceof Simple);
	}

	@Test
	public void simpleDrawsItsNodesAndNothingElseHappens() {
		Device d = load("simple.xml");
		assertTrue(Engine.instance().getGame() instanceof Simple);
		// The cube and the sphere; the camera draws nothing.
		assertEquals(2, d.gpu.draws());
		d.tap(120, 160);
		d.frames(2);
		assertEquals(2, d.gpu.draws());
		assertTrue(Engine.instance().getGame() instanceof Simple);
		assertTrue(d.labels.stream().allMatch(l -> l.text.trim().isEmpty()));
		assertTrue(d.toasts.isEmpty() && d.intents.isEmpty());
	}

	@Test
	public void aStarIsDrawnWhereItProjectsInItsDepthsGray() {
		Star s = new Star(Device.WIDTH, Device.HEIGHT, 100, 0);
		s.x = 40;
		s.y = 20;
		s.z = 66;
		Bitmap b = Bitmap.createBitmap(Device.WIDTH, Device.HEIGHT, Bitmap.Config.ARGB_8888);
		s.Draw(new Canvas(b), new Paint(), 0);
		// One step nearer, at depth 64, it sits at half its offset from the screen's centre.
		assertEquals(Color.DKGRAY & 0xffffff, b.getPixel(260, 170) & 0xffffff);
		assertEquals(0, b.getPixel(50, 50));
	}

	@Test
	public void rubikTapTurnsNothingAndAPressBesideTheCubePicksNothing() {
		Device d = load("rubik.xml");
		rubik2 r = (rubik2) Engine.instance().getGame();
		d.tap(240, 98);
		d.frames(32);
		for (int i = 0; i < 27; i++)
			assertArrayEquals(new int[] { i % 3 - 1, i / 3 % 3 - 1, i / 9 - 1 }, r.cub[i].positions);
		d.touch(MotionEvent.ACTION_DOWN, 60, 160);
		d.frame();
		assertEquals(27, d.gpu.draws());
	}
}
