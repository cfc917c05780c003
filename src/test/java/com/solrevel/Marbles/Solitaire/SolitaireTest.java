/*
 * Plays solitaire through the Device from the Menu to the Ranking, and checks the board rules
 * directly. play() taps Select and a board picture, then waits for the Playing state; drag() turns
 * a move between two hole indices into a touch down, two moves and an up at their screen
 * positions. Holes are indexed row * 9 + column on a 9 by 9 grid of 81 indices. Game-end tests
 * first register ANN at a ScoreServerProcess so that the finished score is posted and listed. The
 * rule tests build a solitaire without a screen, set its board and peg arrays, and call Legal,
 * Jump and CanJump.
 */
package com.solrevel.Marbles.Solitaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.solrevel.Core.Engine;
import com.solrevel.Device;
import com.solrevel.IO.Obj.t3DModel;
import com.solrevel.IO.Obj.tMaterialInfo;
import com.solrevel.Marbles.AppTest;
import com.solrevel.Marbles.Data.GameManager;
import com.solrevel.Marbles.RankingTest;
import com.solrevel.Render._3D.Node.GeomNode;
import com.solrevel.ScoreServerProcess;
import com.solrevel.Util.Time;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The solitaire game from the Menu's Select to the Ranking, and its rules. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SolitaireTest {
	/** From the Menu: Select, then the board's picture. */
	static solitaire play(Device d, int board) {
		// Select on the Menu.
		d.tap(240, 293);
		assertTrue(d.until(() -> Engine.instance().getGame() instanceof solitaire, 150));
		d.frames(2);
		// Board pictures are 144 px apart from x 96: board 0 at 96, 1 at 240, 2 at 384.
		d.tap(96 + 144 * board, 158);
		solitaire g = (solitaire) Engine.instance().getGame();
		assertTrue(d.until(() -> g.GetState() == g.Playing, 5));
		return g;
	}

	static void drag(Device d, solitaire g, int from, int to) {
		// Hole positions are mapped to screen pixels so the touches land on the holes.
		float[] a = solitaire.ToScreen(g.Position(from)), b = solitaire.ToScreen(g.Position(to));
		d.touch(MotionEvent.ACTION_DOWN, a[0], a[1]);
		// A midpoint move before the end, so the drag passes through the screen rather than
		// jumping to its end.
		d.touch(MotionEvent.ACTION_MOVE, (a[0] + b[0]) / 2, (a[1] + b[1]) / 2);
		d.touch(MotionEvent.ACTION_MOVE, b[0], b[1]);
		d.touch(MotionEvent.ACTION_UP, b[0], b[1]);
	}

	/** The Menu, for ANN, known to the score server and saved in the profile. */
	static Device menuAsAnn(ScoreServerProcess server) {
		// ANN becomes user 1, matching the ID saved on the next line.
		server.post("updatep=1&userID=-1&userName=ANN&userScore1=0&userScore2=0&userScore3=0");
		RankingTest.savedProfile(1, "ANN", 0);
		return AppTest.startToMenu();
	}

	/** The textures bound at the marbles' draw: every shown marble's faces in one call. */
	static List<Integer> marblesDraw(Device d, solitaire g, int pegs) {
		// Index count of one draw covering every shown marble: three indices a face, numOfFacesEx
		// faces a marble, times the pegs. A result of size 1 means one call drew them all.
		return d.boundAt(g._marbles.numOfFacesEx * 3 * pegs);
	}

	@Test
	public void selectAndABoardShowTheMarblesThePegsAndTheTime() {
		Device d = AppTest.startToMenu();
		solitaire g = play(d, 1);
		assertEquals(1, solitaire._boardType);
		d.frame();
		// the board and the marbles
		assertEquals(2, d.gpu.draws());
		// Board 1 has 33 holes and starts with 32 pegs.
		assertEquals(1, marblesDraw(d, g, 32).size());
		assertTrue(d.label("Pegs: 32") != null && d.label("Time: 00:00") != null);
	}

	@Test
	public void aLegalJumpTakesTheJumpedPegAndAnyOtherDropChangesNothing() {
		Device d = AppTest.startToMenu();
		solitaire g = play(d, 0);
		// A copy, so the two refused drops below can be shown to change nothing.
		boolean[] before = g._peg.clone();
		// (3,1) to (3,2) is only a step and (3,1) to (0,0) is no line, so neither is a jump.
		drag(d, g, 3 * 9 + 1, 3 * 9 + 2);
		drag(d, g, 3 * 9 + 1, 0);
		assertTrue(Arrays.equals(before, g._peg));
		// (2,0) to (0,0) jumps over (1,0): hole 0 gains the peg, and 9 and 18 lose theirs.
		drag(d, g, 2 * 9, 0);
		assertTrue(g._peg[0] && !g._peg[9] && !g._peg[18]);
		// Board 0 starts with 14 pegs, and one jump leaves 13.
		assertTrue(d.label("Pegs: 13") != null);
		d.frame();
		assertEquals(1, marblesDraw(d, g, 13).size());
	}

	@Test
	public void aGamePlayedToItsEndIsScoredAndPostedInTheRanking() throws Exception {
		try (ScoreServerProcess server = new ScoreServerProcess()) {
			Device d = menuAsAnn(server);
			solitaire g = play(d, 0);
			// Wall time from here bounds the game time the score records.
			long start = System.currentTimeMillis();
			while (g.CanJump())
				for (int from = 0, to = 0; from < 81; to = (to + 1) % 81, from += to == 0 ? 1 : 0)
					if (g.Legal(from, to)) {
						drag(d, g, from, to);
						break;
					}
			long elapsed = System.currentTimeMillis() - start;
			int score = GameManager.instance_2().GetProfile().GetScore1();
			// The high bits hold 255 minus the pegs left, so comp is the peg count.
			assertEquals(255 - g.Pegs(), score >> 20);
			int tim = 1048575 - (score & 0xfffff);
			// The recorded time must be positive and no longer than the wall time the game took.
			assertTrue(tim + " ms", tim > 0 && tim <= elapsed);
			assertTrue(d.until(() -> Engine.instance().getGame() instanceof com.solrevel.Marbles.Solitaire.Ranking, 5));
			// The posted row reads "(pegs) time".
			assertTrue(d.until(() -> d.label("(" + g.Pegs() + ") " + Time.getTimeString(tim)) != null, 120));
		}
	}

	@Test
	public void aClockPastTheScoresCapStillRanksTheRealPegs() throws Exception {
		try (ScoreServerProcess server = new ScoreServerProcess()) {
			Device d = menuAsAnn(server);
			solitaire g = play(d, 0);
			// Twenty minutes on the clock, one peg left.
			Field start = Time.class.getDeclaredField("m_time");
			start.setAccessible(true);
			start.setLong(g._time, start.getLong(g._time) - 20 * 60000);
			Arrays.fill(g._peg, false);
			g._peg[0] = true;
			g.End();
			// The row still shows one peg, with the time capped at 1048575.
			assertTrue(d.until(() -> d.label("(1) " + Time.getTimeString(1048575)) != null, 120));
		}
	}

	@Test
	public void theMenusThemeIsTheMarblesTexture() {
		Device d = AppTest.startToMenu();
		// A theme choice on the Menu; the check below expects the marbles to take Wood.png from
		// it.
		d.tap(336, 236);
		solitaire g = play(d, 2);
		d.frame();
		tMaterialInfo mat = ((t3DModel) ((GeomNode) Engine.instance().FindNode("marble")).getModel().m_ImpObjs[0]).getMaterial();
		assertEquals("Wood.png", mat.GetTextureFile());
		assertEquals(Arrays.asList(d.textureOf(mat)), marblesDraw(d, g, 36));
	}

	@Test
	public void eachBoardHasItsHolesAndJumps() {
		solitaire g = new solitaire();
		// Hole counts of boards 0, 1 and 2; each starts with one hole empty, so pegs are one
		// fewer.
		int[] holes = { 15, 33, 37 };
		for (int b = 0; b < 3; b++) {
			g.SetBoard(b);
			int n = 0;
			for (boolean h : g._hole)
				n += h ? 1 : 0;
			assertEquals(holes[b], n);
			assertEquals(holes[b] - 1, g.Pegs());
		}
		g.SetBoard(0);
		// Board 0 allows (2,2) to (0,0), a step of 10 each way, but not (2,1) to (0,0), which is
		// no straight line.
		assertTrue(g.Legal(2 * 9 + 2, 0));
		assertFalse(g.Legal(2 * 9 + 1, 0));
		g.SetBoard(1);
		// Board 1 allows jumps into the centre (3,3) from above and from the right.
		assertTrue(g.Legal(1 * 9 + 3, 3 * 9 + 3) && g.Legal(3 * 9 + 5, 3 * 9 + 3));
		// A diagonal is refused on board 1.
		assertFalse(g.Legal(1 * 9 + 2, 3 * 9 + 4));
		assertFalse(g.Legal(3 * 9 + 1, 3 * 9 + 3 + 9));
		// After this jump (2,3) is empty and (3,3) holds a peg.
		g.Jump(1 * 9 + 3, 3 * 9 + 3);
		// Going back is refused, since the jumped hole is now empty.
		assertFalse(g.Legal(3 * 9 + 3, 1 * 9 + 3));
		// Jumping into (3,3) is refused, since it is now taken.
		assertFalse(g.Legal(5 * 9 + 3, 3 * 9 + 3));
		g.SetBoard(2);
		assertTrue(g.Legal(3 * 9 + 1, 3 * 9 + 3));
		assertFalse(g.Legal(1 * 9 + 1, 3 * 9 + 3));
	}

	@Test
	public void noJumpLeftIsTheEnd() {
		solitaire g = new solitaire();
		g.SetBoard(1);
		Arrays.fill(g._peg, false);
		// Two neighbouring pegs in row 3: one can jump the other.
		g._peg[3 * 9 + 2] = g._peg[3 * 9 + 3] = true;
		assertTrue(g.CanJump());
		g._peg[3 * 9 + 3] = false;
		// Pegs at (3,2) and (0,3) are not neighbours, so no jump is left.
		g._peg[0 * 9 + 3] = true;
		assertFalse(g.CanJump());
	}
}
