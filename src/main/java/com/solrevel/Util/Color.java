package com.solrevel.Util;

/** RGBA colour with float channels, usually 0..1. */
public class Color {
	public float r, g, b, a;

	public Color(float r, float g, float b, float a) {
		this.r = r;
		this.g = g;
		this.b = b;
		this.a = a;
	}
}
