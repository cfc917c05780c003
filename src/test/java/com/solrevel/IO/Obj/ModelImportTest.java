/*
 * Builds small 3DS files byte by byte and passes them to ModelImport.import3DS. The tests check
 * the materials and objects it fills into a t3DModel, and check that malformed files make it
 * return false. chunk, str, shorts and floats write little-endian pieces. quadFile nests these
 * into a main chunk holding a version chunk and an editor chunk, which in turn holds one material
 * and one named object. A separate test runs t3DModel.generate twice on hand-built objects.
 */
package com.solrevel.IO.Obj;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ModelImportTest {
	private final Context context = RuntimeEnvironment.getApplication();

	// A chunk: 2-byte id, 4-byte length including the header, then the parts.
	private static byte[] chunk(int id, byte[]... parts) {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (byte[] p : parts)
			body.writeBytes(p);
		// The length field counts the 6-byte header too. For example, chunk(0xA000, str("Wood"))
		// is 6 + 5 = 11 bytes.
		return ByteBuffer.allocate(6 + body.size()).order(ByteOrder.LITTLE_ENDIAN)
				.putShort((short) id).putInt(6 + body.size()).put(body.toByteArray()).array();
	}

	private static byte[] str(String s) {
		// Names are ASCII strings ended by a zero byte, which is why the "\0" is appended.
		return (s + "\0").getBytes(StandardCharsets.US_ASCII);
	}

	private static byte[] shorts(int... v) {
		ByteBuffer b = ByteBuffer.allocate(2 * v.length).order(ByteOrder.LITTLE_ENDIAN);
		for (int x : v)
			b.putShort((short) x);
		return b.array();
	}

	private static byte[] floats(float... v) {
		ByteBuffer b = ByteBuffer.allocate(4 * v.length).order(ByteOrder.LITTLE_ENDIAN);
		for (float x : v)
			b.putFloat(x);
		return b.array();
	}

	// One textured material "Wood" and one quad "Quad" using it, plus chunks the importer skips.
	private static byte[] quadFile() {
		byte[] material = chunk(0xAFFF,
				chunk(0xA000, str("Wood")),
				chunk(0xA010, chunk(0x0011, new byte[] { 1, 2, 3 })),
				chunk(0xA020, chunk(0x0011, new byte[] { (byte) 200, 100, 50 })),
				chunk(0xA200, chunk(0xA300, str("wood.png"))));
		byte[] mesh = chunk(0x4100,
				chunk(0x4110, shorts(4), floats(-1.5f, 0, 0.25f, 1, 0, 0.25f, 1, 0, 2, -1.5f, 0, 2)),
				chunk(0x4140, shorts(4), floats(0, 0.25f, 1, 0.25f, 1, 1, 0, 1)),
				chunk(0x4120, shorts(2, 0, 1, 2, 7, 0, 2, 3, 7), chunk(0x4130, str("Wood"), shorts(2, 0, 1))));
		return chunk(0x4D4D, chunk(0x0002, floats(3)),
				chunk(0x3D3D, material, chunk(0x4000, str("Quad"), mesh)));
	}

	private boolean importBytes(t3DModel model, byte[] data) {
		return new ModelImport(context).import3DS(model, new ByteArrayInputStream(data));
	}

	@Test
	public void importsMaterialAndTexturedQuad() {
		t3DModel model = new t3DModel(context, "t3DModel", (byte) 2);
		assertTrue(importBytes(model, quadFile()));

		assertEquals(1, model.numOfMaterials);
		assertEquals(1, model.Materials.size());
		tMaterialInfo mat = model.Materials.get(0);
		assertEquals("Wood", mat.strName);
		assertEquals("wood.png", mat.GetTextureFile());
		assertTrue(mat.bHasTexture);
		// The expected colour is the one from the 0xA020 chunk, not the 0xA010 one.
		assertArrayEquals(new byte[] { (byte) 200, 100, 50 }, mat.color);

		assertEquals(1, model.numOfObjects);
		assertEquals(1, model.Objects.size());
		t3DObject obj = model.Objects.get(0);
		assertEquals("Quad", obj.strName);
		assertEquals(4, obj.numOfVerts);
		// Coordinates come back in 16.16 fixed point: -1.5 × 65536 = -98304, 0.25 → 16384, 1 →
		// 65536 and 2 → 131072.
		assertArrayEquals(new int[] { -98304, 0, 16384, 65536, 0, 16384, 65536, 0, 131072, -98304, 0, 131072 },
				obj.Verts);
		assertEquals(2, obj.numOfFaces);
		// counter-clockwise in the file, clockwise (the engine's fronts) once imported
		assertArrayEquals(new short[] { 0, 2, 1, 0, 3, 2 }, obj.Faces);
		assertEquals(4, obj.numTexVertex);
		// v is flipped: GL sees the bitmap's top row at t = 0
		assertArrayEquals(new float[] { 0, 0.75f, 1, 0.75f, 1, 0, 0, 0 }, obj.TexVerts, 0);
		assertEquals(0, obj.materialID);
		assertTrue(obj.bHasTexture);
	}

	@Test
	public void rejectsWrongMainChunk() {
		// The file opens with the editor chunk instead of the main 0x4D4D chunk, so the importer
		// must refuse it.
		byte[] data = chunk(0x3D3D, chunk(0x4000, str("Quad")));
		assertFalse(importBytes(new t3DModel(context, "t3DModel", (byte) 2), data));
	}

	@Test
	public void rejectsTruncatedFile() {
		byte[] file = quadFile();
		// Halving the file leaves outer chunks whose stated lengths run past the end of the data.
		byte[] data = Arrays.copyOf(file, file.length / 2);
		assertFalse(importBytes(new t3DModel(context, "t3DModel", (byte) 2), data));
	}

	@Test
	public void rejectsChunkShorterThanItsHeader() {
		// a chunk of length 0 inside EDIT3DS
		byte[] data = chunk(0x4D4D, chunk(0x3D3D, new byte[6]));
		assertFalse(importBytes(new t3DModel(context, "t3DModel", (byte) 2), data));
	}

	@Test
	public void generatingAgainKeepsEachObjectOnceInTheDrawOrder() {
		t3DModel model = new t3DModel(context, "t3DModel", (byte) 2);
		model.Materials.add(new tMaterialInfo(context));
		model.Materials.add(new tMaterialInfo(context));
		// Three objects use materials 0, 1 and 0, so ordering by material would group the first
		// and third. The second generate must return an array equal element for element to the
		// first, listing no object twice.
		for (int id : new int[] { 0, 1, 0 }) {
			t3DObject obj = new t3DObject(context);
			obj.materialID = id;
			model.Objects.add(obj);
		}
		model.generate(null);
		t3DObject[] first = model.objs.clone();
		model.generate(null);
		assertArrayEquals(first, model.objs);
	}
}
