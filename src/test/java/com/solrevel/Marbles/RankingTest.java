/*
 * Drives the Ranking scene end to end against a ScoreServerProcess opened by each server test.
 * Helpers post updatep requests to register users, write the saved profile into shared
 * preferences, load the scene on a Device and tap the on-screen profile keyboard. Server users and
 * the saved profile are set up before ranking() loads the scene. The tests then wait with
 * Device.until for the labels or toasts that follow each server round trip, and check rows,
 * colours, and the profile kept by GameManager and the preferences. The last test points the
 * marbles.server property at a closed port, drives the failure path and clears the property
 * afterwards.
 */
package com.solrevel.Marbles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.solrevel.Core.Engine;
import com.solrevel.Device;
import com.solrevel.IO.HttpFileUploader;
import com.solrevel.Marbles.Data.GameManager;
import com.solrevel.Marbles.Solitaire.Intro;
import com.solrevel.Marbles.Solitaire.solitaire;
import com.solrevel.ScoreServerProcess;
import com.solrevel.Util.Time;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The Ranking scene and the profile's name entry against the score server's stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RankingTest {
	/**
	 * Colour without alpha that the current user's rows are expected to take once the list has
	 * loaded; compared through rgb().
	 */
	static final int HIGHLIGHT = 0xffb424;

	/** Centre of a key of the profile keyboard: A..Z, then 0..9. */
	static void type(Device d, String text) {
		// Handles only upper-case letters and digits, the keys the keyboard has.
		for (char c : text.toCharArray()) {
			// Key index: 'A'..'Z' give 0..25, '0' gives 26 and '1'..'9' give 27..35; for example
			// 'N' gives 13.
			int i = c >= 'A' ? c - 'A' : c == '0' ? 26 : c - '1' + 27;
			// Nine keys a row, so 13 lands in row 1, column 13 - 9 = 4.
			int row = i < 9 ? 0 : i < 18 ? 1 : i < 27 ? 2 : 3;
			int col = i - new int[] { 0, 9, 18, 27 }[row];
			// Key pitch is 47 px across and 46 px down, so 'N' is tapped at (239, 154).
			d.tap(51 + 47 * col, 108 + 46 * row);
		}
	}

	static int rgb(Device.Label l) {
		// Drops the alpha byte so colours compare as 0xRRGGBB.
		return l.color & 0xffffff;
	}

	public static int score(int comp, int tim) {
		// Puts 255 - comp above bit 20 and 1048575 - tim in the low 20 bits, so fewer comp, then
		// less tim, gives the larger value; score(3, 65000) is 252 << 20 plus 983575.
		// SolitaireTest reverses this with >> 20 and & 0xfffff.
		return ((255 - comp) << 20) + (1048575 - tim);
	}

	static Device ranking() {
		// The board type is static and a played game sets it, so it goes back to 0 before the
		// scene loads.
		solitaire._boardType = 0;
		Device d = new Device(System.out);
		d.frame();
		d.scene("myscene44.xml");
		return d;
	}

	public static void savedProfile(int id, String name, int score1) {
		SharedPreferences.Editor e = RuntimeEnvironment.getApplication().getSharedPreferences("PixmaginePrefs2", 0).edit();
		// commit writes synchronously, so the values are in place before the scene reads the
		// profile.
		e.putInt("_userID", id).putString("_userName", name).putInt("_userScore1", score1).commit();
	}

	/** User 1, registered at the server under one name and saved with another, in the Ranking with its Profile keyboard open. */
	static Device profileOpened(ScoreServerProcess server, String registered, String saved) {
		// userID=-1 registers a new user; the server numbers users from 1 in the order they are
		// posted, which is why the saved profile uses ID 1.
		server.post("updatep=1&userID=-1&userName=" + registered + "&userScore1=0&userScore2=0&userScore3=0");
		savedProfile(1, saved, 0);
		Device d = ranking();
		// Row "1. " and the saved name both shown means the ranking list has arrived from the
		// server.
		assertTrue(d.until(() -> d.label("1. ") != null && d.label(saved) != null, 60));
		// Profile button: opens the name keyboard over the list.
		d.tap(390, 178);
		assertTrue(d.until(() -> d.label("Enter your name:") != null, 5));
		return d;
	}

	@Test
	public void firstRankingRegistersTheNameThenPostsTheScoreAndListsTheRows() throws Exception {
		try (ScoreServerProcess server = new ScoreServerProcess()) {
			// BOB becomes user 1 with 5 comp and 90000 ms, worse than the score of 3 comp that the
			// unregistered local profile holds.
			server.post("updatep=1&userID=-1&userName=BOB&userScore1=" + score(5, 90000) + "&userScore2=0&userScore3=0");
			savedProfile(-1, "", score(3, 65000));
			Device d = ranking();
			// An unregistered profile with an empty name opens the keyboard straight away.
			assertTrue(d.until(() -> d.label("Enter your name:") != null, 5));
			type(d, "ANN");
			// The name being typed is shown in yellow.
			assertEquals(0xFFFF00, rgb(d.label("ANN")));
			// Submits the typed name.
			d.tap(250, 293);
			assertTrue(d.until(() -> d.toasts.contains("Profile updated"), 60));
			// ANN is registered after BOB and gets ID 2, which the profile in memory and the
			// preferences both keep.
			assertEquals(2, GameManager.instance_2().GetProfile().GetUserID());
			assertEquals(2, RuntimeEnvironment.getApplication().getSharedPreferences("PixmaginePrefs2", 0).getInt("_userID", -1));
			assertTrue(d.until(() -> d.label("ANN") != null && d.label("2. ") != null, 60));
			assertEquals(HIGHLIGHT, rgb(d.label("ANN")));
			assertEquals(HIGHLIGHT, rgb(d.label("(3) " + Time.getTimeString(65000))));
			// BOB's row is not highlighted; his 90000 ms is shown as 01:30, so tim is in
			// milliseconds and shown as minutes and seconds.
			assertEquals(0xffffff, rgb(d.label("BOB")));
			// Past the two users the list shows an empty "3. ---" row.
			assertTrue(d.label("(5) 01:30") != null && d.label("3. ---") != null);
		}
	}

	@Test
	public void knownUserBelowTheTopTenSeesTheTopFiveAndTheRowsAroundThem() throws Exception {
		try (ScoreServerProcess server = new ScoreServerProcess()) {
			// P1..P14 get IDs 1..14, with P1 best and P14 worst.
			for (int i = 1; i <= 14; i++)
				server.post("updatep=1&userID=-1&userName=P" + i + "&userScore1=" + score(i, 1000) + "&userScore2=0&userScore3=0");
			server.post("updatep=1&userID=-1&userName=ME&userScore1=0&userScore2=0&userScore3=0");
			// ME's posted score of 20 comp is below P14's 14, which puts ME fifteenth.
			savedProfile(15, "ME", score(20, 1000));
			Device d = ranking();
			assertTrue(d.until(() -> d.label("ME") != null, 60));
			// Only the top five rows are shown above the gap.
			assertTrue(d.label("5. ") != null && d.label("P5") != null && d.label("6. ") == null && d.label("P6") == null);
			assertTrue(d.label("    .........") != null);
			// Row 13 and its name share a line, as the rows around the user are listed after the
			// gap.
			assertEquals(d.label("13. ").y, d.label("P13").y, 0);
			assertEquals(d.label("15. ").y, d.label("ME").y, 0);
			assertEquals(HIGHLIGHT, rgb(d.label("ME")));
			// Empty numbered rows follow the user's own.
			assertTrue(d.label("16. ---") != null && d.label("17. ---") != null);
		}
	}

	@Test
	public void profileButtonReopensTheKeyboardWithTheName() throws Exception {
		try (ScoreServerProcess server = new ScoreServerProcess()) {
			Device d = profileOpened(server, "ANN", "ANN");
			assertEquals(0xFFFF00, rgb(d.label("ANN")));
			// This key deletes the last letter: "ANN" becomes "AN", and two more taps leave the
			// name empty.
			d.tap(427, 62);
			assertTrue(d.label("AN") != null);
			d.tap(427, 62);
			d.tap(427, 62);
			assertTrue(d.label("<noname>") != null);
			d.tap(250, 293);
			// An empty name is refused with a toast and no server request.
			assertTrue(d.until(() -> d.toasts.contains("Please enter a name"), 5));
			type(d, "ZED");
			d.tap(250, 293);
			assertTrue(d.until(() -> d.toasts.contains("Profile updated"), 60));
			assertEquals("ZED", GameManager.instance_2().GetProfile().GetName());
			assertTrue(d.until(() -> d.label("Enter your name:") == null && d.label("ZED") != null, 10));
		}
	}

	@Test
	public void aNameWithSpacesAndAnAmpersandReachesTheServerWhole() throws Exception {
		try (ScoreServerProcess server = new ScoreServerProcess()) {
			// The saved name differs from the registered one, so submitting sends the saved name
			// with its spaces and ampersand.
			Device d = profileOpened(server, "X", "TOM & JERRY");
			d.tap(250, 293);
			assertTrue(d.until(() -> d.toasts.contains("Profile updated"), 60));
			// User 1 is the only user, so the rank reply's USER_NAME is the name the server
			// stored.
			HttpFileUploader.WebReader r = server.post("rank=1&userID=0&userScore=0");
			assertTrue(r.Read());
			assertEquals("TOM & JERRY", r.GetString("USER_NAME", null));
		}
	}

	@Test
	public void withTheServerStoppedBothShowNotAvailableAndExitStillWorks() throws Exception {
		// Port 0 asks for a free port; closing the socket leaves nothing listening there, so every
		// request fails.
		try (ServerSocket free = new ServerSocket(0)) {
			System.setProperty("marbles.server", "http://127.0.0.1:" + free.getLocalPort() + "/");
		}
		try {
			Device d = ranking();
			type(d, "ANN");
			d.tap(250, 293);
			// The ranking request and the name update each fail, each with the same toast.
			assertTrue(d.until(() -> d.toasts.size() == 2, 60));
			assertEquals("Service is not available, try later", d.toasts.get(0));
			assertEquals("Service is not available, try later", d.toasts.get(1));
			assertTrue(d.until(() -> d.label("Updating...") == null, 10));
			// The keyboard can be reopened and a second attempt fails the same way, giving a third
			// toast.
			d.tap(390, 178);
			assertTrue(d.until(() -> d.label("Enter your name:") != null, 5));
			type(d, "ANN");
			d.tap(250, 293);
			assertTrue(d.until(() -> d.toasts.size() == 3 && d.label("Enter your name:") == null, 60));
			// Exit button: it still leaves for the Intro with the server unreachable.
			d.tap(390, 268);
			assertTrue(d.until(() -> Engine.instance().getGame() instanceof Intro, 120));
			// No registration went through, so the user ID stays -1.
			assertEquals(-1, GameManager.instance_2().GetProfile().GetUserID());
		} finally {
			// Cleared in finally so later tests reach their own server.
			System.clearProperty("marbles.server");
		}
	}
}
