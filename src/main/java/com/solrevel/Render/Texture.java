/*
 * Describes one texture map read from a FileInput record. On the first compile it loads the image
 * from the class path into a GL texture, and use binds it with filter and wrap settings taken from
 * its flag bits. A static list lets materials share equal textures, with a reference count that
 * removes the entry once it drops to zero.
 */
package com.solrevel.Render;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import com.solrevel.IO.Gun.FileInput;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

public class Texture {
	public static Vector<Texture> s_globalTextures = new Vector<Texture>();
	/**
	 * Prefixed to each map name in the constructor, so it must be set before textures are read.
	 */
	public static String s_texturePath ="";
	
	/**
	 * One-element array because the GL calls fill a name array; 0 means no GL name has been
	 * generated yet.
	 */
	private final int[] m_handle;
	
	private int m_height;
	private int m_width;
	private boolean m_compiled = false;
	private boolean m_containsAlpha = false;
	private String m_mapName;
	private final int m_mask;
	private final int m_filter;
	private final float m_strength;
	private int m_ref;
	
	public Texture(FileInput fin,int mask) throws Exception {
		m_mask = mask;
		m_ref = 1;
		
		m_mapName = fin.popString();
		m_strength = fin.popFloat();
		m_filter = fin.popInt();

		m_mapName = s_texturePath + m_mapName ;

		m_handle = new int[1];
		m_handle[0]=0;
	}
	
	public void destruct(GL10 gl) {
		if (m_handle[0] != 0) {
			gl.glDeleteTextures( 1, m_handle, 0);
		}
	}
	
	public boolean haveAlpha() {
		return m_containsAlpha;
	}
	
	public boolean isSame(Texture other) {
		return (    (m_mapName.equals(other.m_mapName)) 
				&&  (m_filter		== other.m_filter) 
				&&  (m_mask			== other.m_mask)
				&&  (m_containsAlpha== other.m_containsAlpha)
				&&  (m_width		== other.m_width)
				&&  (m_height		== other.m_height)
				);
	}
	
	public float GetStrength() {
		return m_strength;
	}
	
	public String GetMapName() {
		return m_mapName;
	}
	
	public void compile(GL10 gl) throws Exception {
		// only need to compile once
		if (!m_compiled) {
			// Set before loading, so a compile that throws is not retried on later calls.
			m_compiled = true;
			
			if (m_handle[0] == 0) {
				gl.glGenTextures( 1, m_handle, 0);
			}

			Bitmap surface;
			DataInputStream is =  new DataInputStream(getClass().getResourceAsStream(m_mapName));
			surface = BitmapFactory.decodeStream(is);
			m_width = surface.getWidth();
			m_height = surface.getHeight();
			m_containsAlpha=false;

			// very large image supported ?
			int max[] = new int[1];
			gl.glGetIntegerv( GL10.GL_MAX_TEXTURE_SIZE, max,0);

			if ( (max[0] < m_width) ||  (max[0] < m_height)) {
				throw new IOException( "The image: "+m_mapName+" is larger than the hardware supports.");
			}
			
			// check for the image to be two power bitmap
			int sizex=1;
			// Doubles up to the first power of two not below each size: a width of 100 gives 128,
			// which does not match, so the image is rejected.
			while(sizex < m_width) {
				sizex += sizex;
			}
			int sizey=1;
			while(sizey < m_height) {
				sizey += sizey;
			}
			if ((sizex != m_width) || (sizey != m_height)) {
				throw new IOException( "The image: "+m_mapName+" is not a square two potent size.");
			}
			
			// flag if the texture contains alpha blending
			m_containsAlpha = surface.hasAlpha();

			// bind the texture
			gl.glBindTexture(GL10.GL_TEXTURE_2D, m_handle[0]);

			// convert the image
			if (m_containsAlpha) {
				// Images with alpha upload as RGBA and the rest as RGB.
				GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, surface, 0);
			} else {
				GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGB, surface, 0);
			}

			surface.recycle();
			is.close();
		}
	}

	public void use(GL10 gl,int order) {

		// Only texture unit 0 is handled; any other order does nothing.
		if (order == 0) {
			gl.glActiveTexture(GL10.GL_TEXTURE0);
			gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, m_handle[0]);
			
			// Bit 1 selects linear magnification, and bits 2 and 4 clamp S and T instead of
			// repeating; minification is always nearest.
			if ((m_filter & 1) != 0) {
				gl.glTexParameterx( GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,GL10.GL_LINEAR);
			} else {
				gl.glTexParameterx( GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,GL10.GL_NEAREST);
			}
			gl.glTexParameterx( GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,GL10.GL_NEAREST);

			gl.glTexParameterx( GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,((m_filter & 2) != 0 ? GL10.GL_CLAMP_TO_EDGE : GL10.GL_REPEAT));
			gl.glTexParameterx( GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,((m_filter & 4) != 0 ? GL10.GL_CLAMP_TO_EDGE : GL10.GL_REPEAT));
			
		} 
	}

	public void addRef() {
		m_ref++;
	}
	
	/**
	 * Returns false once the last reference is released, after removing the texture from the
	 * shared list; the GL texture itself is deleted only by destruct.
	 */
	public boolean subRef() {
		m_ref--;
		
		boolean retval = (m_ref >0);

		if (!retval) {
			s_globalTextures.removeElement(this);
		}
		
		return retval;
	}
}
