/*
 * Checks texture loading through a StubGL that records GL calls. A Texture read twice from the
 * same textured.gun record compares equal by isSame. A Model created from textured.gun sets a
 * nearest minification filter when its mesh draws. A TextureManager that has unloaded a drawable
 * loads it again when it is added anew.
 */
package com.solrevel.Render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solrevel.IO.Gun.FileInput;
import com.solrevel.Marbles.R;
import com.solrevel.Math.Matrix;
import com.solrevel.Render.Geom.Mesh;
import com.solrevel.Render.Geom.Model;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubs.gl.StubGL;

/** Textures of .gun materials (textured.gun: one triangle with tex.png) and the drawables' TextureManager. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextureTest {
	final StubGL gpu = new StubGL();

	@Test
	public void twoReadsOfOneTextureRecordAreTheSame() throws Exception {
		Texture[] t = new Texture[2];
		for (int i = 0; i < 2; i++) {
			// A fresh stream on each pass, so both reads start from the same record.
			FileInput fin = new FileInput("/textured.gun");
			// magic, magic, material count, the material's name, its 14 values and texture mask
			for (int k = 0; k < 18; k++)
				if (k == 3)
					fin.popString();
				else
					fin.popInt();
			t[i] = new Texture(fin, 1);
		}
		assertTrue(t[0].isSame(t[1]));
	}

	@Test
	public void aGunTextureIsMinifiedFromTheOneLevelItHas() throws Exception {
		Model model = Model.create("/textured.gun", gpu.gl, RuntimeEnvironment.getApplication());
		((Mesh) model.m_ImpObjs[0]).draw(new Matrix(), gpu.gl);
		Object min = null;
		// The last minification setting recorded is the one kept.
		for (Object[] c : gpu.calls)
			if (c[0].equals("glTexParameterx") && ((Object[]) c[1])[1].equals(GL10.GL_TEXTURE_MIN_FILTER))
				min = ((Object[]) c[1])[2];
		assertEquals(GL10.GL_NEAREST, min);
	}

	@Test
	public void aDrawableAddedAfterAnUnloadIsLoadedAgain() {
		TextureManager textures = new TextureManager(gpu.gl, RuntimeEnvironment.getApplication());
		textures.add(R.drawable.flare);
		textures.loadTextures();
		textures.unloadTextures();
		textures.add(R.drawable.flare);
		textures.loadTextures();
		// Starts a new recording, so only the calls of setTexture are counted.
		gpu.beginFrame();
		textures.setTexture(R.drawable.flare);
		// A single call shows the re-added drawable is loaded again.
		assertEquals(1, gpu.calls.size());
	}
}
