/*
 * Draws one Star on a Canvas that records drawPoint, and checks the point that its depth projects
 * and the grey that its depth sets on the Paint.
 */
package com.solrevel.Render._2D;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StarTest {
	@Test
	public void aStarIsDrawnWhereItsDepthPutsItInTheGreyOfThatDepth() {
		// A 480 by 320 screen, whose centre is (240, 160).
		Star s = new Star(480, 320, 100, 0);
		s.x = 40;
		s.y = 20;
		s.z = 62;
		List<float[]> drawn = new ArrayList<float[]>();
		Paint paint = new Paint();
		s.Draw(new Canvas() {
			@Override
			public void drawPoint(float x, float y, Paint p) {
				// Records each point instead of drawing it.
				drawn.add(new float[] { x, y });
			}
		}, paint, 0);
		// at depth 60, 64/124 of its offset from the screen's centre (240, 160)
		assertArrayEquals(new float[] { 240 + 20, 160 + 10 }, drawn.get(0), 0);
		// The same depth picks the paint colour, dark grey here.
		assertEquals(Color.DKGRAY, paint.getColor());
	}
}
