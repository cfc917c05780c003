/*
 * Runs MarblesActivity on a Device from a cold start through the Intro, the Menu and Help, tapping
 * screen points. The tests check the drawn labels and pixels, sounds, started intents, the saved
 * theme and the wake lock. startToMenu is the shared path: wait for the Intro, tap the lower
 * screen, then wait for the Menu. showsOnlyTheme holds when the given theme's label is drawn and
 * no other theme name is.
 */
package com.solrevel.Marbles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.os.PowerManager;

import com.solrevel.Core.Engine;
import com.solrevel.Device;
import com.solrevel.Marbles.Data.GameManager;
import com.solrevel.Marbles.Solitaire.Intro;
import com.solrevel.Marbles.Solitaire.Menu;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPowerManager;

/** The app's Intro, Menu and Help, run from the start as a device would. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppTest {
	/**
	 * These are the theme names in the order a tap at (336, 236) steps through them; the profile
	 * stores Checker, the last one, as 6.
	 */
	static final String[] THEMES = { "Marble", "Wood", "Space", "Pink", "Soccer", "Orange", "Checker" };

	public static Device startToMenu() {
		Device d = new Device(System.out);
		assertTrue(d.until(() -> Engine.instance().getGame() instanceof Intro, 10));
		// This tap is below the top of the screen, which leaves the Intro for the Menu; a tap at
		// (240, 20) starts the market intent instead.
		d.tap(240, 200);
		assertTrue(d.until(() -> Engine.instance().getGame() instanceof Menu, 10));
		return d;
	}

	static boolean showsOnlyTheme(Device d, String theme) {
		return d.label(theme) != null && d.labels.stream().allMatch(l -> l.text.equals(theme) || !Arrays.asList(THEMES).contains(l.text));
	}

	@Test
	public void startShowsTheIntroWithItsLogo() {
		Device d = new Device(System.out);
		assertTrue(d.until(() -> d.label("presents") != null && d.label("Touch the screen") != null, 10));
		d.frames(70);
		// The logo has settled on the sharp image at the centre of the upper part of the screen.
		int logo = d.screen.getPixel(240, 128);
		assertTrue(Integer.toHexString(logo), Color.red(logo) > 200 && Color.green(logo) > 180 && Color.blue(logo) < 100);
		// The lower-left corner, away from the logo, shows the background colour.
		assertEquals(Color.argb(255, 12, 12, 38), d.screen.getPixel(5, 300));
	}

	@Test
	public void introTopTapOpensTheMarketAndOtherTapsTheMenu() {
		Device d = new Device(System.out);
		d.frame();
		d.tap(240, 20);
		assertEquals(1, d.intents.size());
		assertEquals(Intent.ACTION_VIEW, d.intents.get(0).getAction());
		assertTrue(d.intents.get(0).getDataString().startsWith("market://"));
		d.frames(2);
		assertTrue(Engine.instance().getGame() instanceof Intro);
		d.tap(240, 200);
		assertTrue(d.until(() -> Engine.instance().getGame() instanceof Menu, 10));
		// The intent count is still one, so the tap that reached the Menu started no intent.
		assertEquals(1, d.intents.size());
	}

	@Test
	public void aTapInTheIntroPlaysTheClick() {
		Device d = new Device(System.out);
		d.frame();
		d.tap(240, 200);
		// The down and the up of one tap start the click sound only once.
		assertEquals(Arrays.asList("click2"), d.sounds);
	}

	@Test
	public void menuThemeStepsThroughItsNamesAndIsKeptInTheProfile() {
		Device d = startToMenu();
		for (int i = 0; i < THEMES.length; i++) {
			final String name = THEMES[i];
			assertTrue(name, d.until(() -> showsOnlyTheme(d, name), 40));
			d.tap(336, 236);
		}
		d.frames(20);
		assertTrue(showsOnlyTheme(d, "Checker"));
		// The Menu ends when Help's Exit loads the Intro: the choice goes into the saved profile.
		d.tap(420, 293);
		d.frames(2);
		d.tap(240, 293);
		assertTrue(d.until(() -> Engine.instance().getGame() instanceof Intro, 120));
		assertEquals(6, GameManager.instance_2().GetProfile().GetTheme());
		// The first activity is ended before the second Device starts it again in the same
		// process, so the Checker the new Menu shows comes from the saved profile.
		d.finish();

		Device again = startToMenu();
		assertTrue(again.until(() -> showsOnlyTheme(again, "Checker"), 30));
	}

	@Test
	public void helpShowsTheRulesAndExitGoesBackToTheIntro() {
		Device d = startToMenu();
		d.tap(420, 293);
		assertTrue(d.until(() -> d.label("3) 37 holes (move either horizontaly or vertically)") != null, 10));
		assertTrue(Engine.instance().getGame() instanceof Menu);
		d.tap(240, 293);
		assertTrue(d.until(() -> Engine.instance().getGame() instanceof Intro, 120));
		assertTrue(d.until(() -> d.label("presents") != null, 10));
	}

	@Test
	public void theScreenIsKeptOnWhileTheAppRuns() {
		new Device(System.out);
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		// Only the Device constructor runs here, so the lock is already taken and held once the
		// activity has started.
		assertTrue(lock != null && lock.isHeld());
	}
}
