/*
 * Checks a RatingButton row's drawing and touch area under Robolectric's native graphics: a row
 * value of zero is drawn into a bitmap and its slot centres are compared with the textures' own
 * centre colours, and a scaled row is probed inside and outside its bounds.
 */
package com.solrevel.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.solrevel.IO.UnscaledBitmapLoader;
import com.solrevel.Marbles.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The row of five rating images (16-pixel textures here: lit pink, unlit space). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RatingButtonTest {
	static RatingButton row() {
		return new RatingButton(RuntimeEnvironment.getApplication(), 0, 0, 0, R.drawable.tpink, R.drawable.tspace);
	}

	static int colour(int drawable) {
		// Pixel (8, 8) is the centre of a 16-pixel texture, so the expected colours come from the
		// drawables themselves rather than fixed numbers.
		return UnscaledBitmapLoader.loadFromResource(RuntimeEnvironment.getApplication().getResources(), drawable).getPixel(8, 8);
	}

	@Test
	public void valueZeroLightsTheFirstSlotOnly() {
		Bitmap b = Bitmap.createBitmap(100, 16, Bitmap.Config.ARGB_8888);
		row().Draw(new Canvas(b), new Paint(), 255);
		assertEquals(colour(R.drawable.tpink), b.getPixel(8, 8));
		// x = 26 is the second slot's centre: 16-pixel slot, 2-pixel gap, then 8 more.
		assertEquals(colour(R.drawable.tspace), b.getPixel(26, 8));
	}

	@Test
	public void atScaleTwoTheTouchAreaEndsWithTheRow() {
		RatingButton r = row();
		r.SetScale(2);
		// Five slots of 32 pixels plus a 2-pixel gap each: 170 wide, 32 high.
		assertTrue(r.IsPoint(169, 31));
		// x = 200 lies past the 170-pixel-wide row, and y = 50 below its 32-pixel height.
		assertFalse(r.IsPoint(200, 10));
		assertFalse(r.IsPoint(100, 50));
	}
}
