package com.solrevel.IO.Input;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The input manager's own sums over what it is told. */
public class InputManagerTest {
	@Test
	public void yawAveragesAcrossTheCompasssWrap() {
		InputManager input = new InputManager(null);
		// -10, 20 and 5 degrees around north
		input.setOrientation(0, 350, 0);
		input.setOrientation(0, 20, 0);
		input.setOrientation(0, 5, 0);
		assertEquals(5, input.getYaw(), 0.01);
	}
}
