package com.solrevel.Util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/** Helpers to fill the direct buffers that GL's vertex arrays read. */
public class OpenGLUtils {
	/** A direct float buffer in native order with room for nFloats floats. */
	public static FloatBuffer allocateFloatBuffer(int nFloats) {
		return ByteBuffer.allocateDirect(nFloats * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	}

	/** Appends one vertex at the buffer's position. */
	public static void addVertex3f(FloatBuffer buffer, float x, float y, float z) {
		buffer.put(x).put(y).put(z);
	}

	/** Appends one RGBA colour at the buffer's position. */
	public static void addColorf(FloatBuffer buffer, float r, float g, float b, float a) {
		buffer.put(r).put(g).put(b).put(a);
	}
}
