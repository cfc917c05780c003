package com.solrevel.Marbles;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
	@Test
	public void starts() {
		MarblesActivity a = Robolectric.buildActivity(MarblesActivity.class).setup().get();
		System.out.println("ACT " + a + " " + com.solrevel.Core.Engine.instance());
	}
}
