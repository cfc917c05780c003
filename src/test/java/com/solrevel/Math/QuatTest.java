package com.solrevel.Math;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Interpolations from the identity to a quarter turn about z. */
public class QuatTest {
	static final Quat QUARTER = new Quat((float) Math.cos(Math.PI / 4), 0, 0, (float) Math.sin(Math.PI / 4));

	/** q is a unit quaternion turning by angle about z (either sign of q). */
	static void assertTurn(double angle, Quat q) {
		assertEquals(1, q.norme(), 1e-5);
		assertEquals(0, q.x * q.x + q.y * q.y, 1e-6);
		assertEquals(angle, 2 * Math.atan2(Math.abs(q.z), Math.abs(q.w)), 1e-4);
	}

	@Test
	public void slerpHalfWayTurnsHalfTheAngle() {
		assertTurn(Math.PI / 4, Quat.slerp(new Quat(), new Quat(QUARTER), 0.5f));
	}

	@Test
	public void slerp1EasesOutAlongTheTurn() {
		// tt 0.5 is 0.875 of the way
		assertTurn(0.875 * Math.PI / 2, Quat.slerp1(new Quat(), new Quat(QUARTER), 0.5f));
	}

	@Test
	public void slerp2RunsFromTheFirstToTheSecond() {
		// tt 1 - √0.5 is half way, where slerp2's spin is half a turn: the same rotation
		assertTurn(Math.PI / 4, Quat.slerp2(new Quat(), new Quat(QUARTER), 1 - (float) Math.sqrt(0.5)));
	}
}
