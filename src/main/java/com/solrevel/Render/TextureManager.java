package com.solrevel.Render;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLUtils;

import com.solrevel.IO.UnscaledBitmapLoader;

import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

/**
 * Uploads Android bitmap resources. textureMap maps a resource id to its index in textures.
 */
public class TextureManager {
	private final HashMap<Integer,Integer> textureMap;
	private final Context context;
	private int[] textures;
	private int[] textureFiles;
	
	private final GL10 gl;
		
    /**
     * Number of textureFiles entries already uploaded. Later calls to loadTextures only handle
     * entries added after them.
     */
    int _lastLoaded = 0;
	
	public TextureManager(GL10 gl, Context ctx ) {
		this.gl = gl;
		context = ctx;
		textureMap = new HashMap<Integer,Integer>();
	}
	
	public void unloadTextures() {
		if (textures != null) {
			gl.glDeleteTextures(textures.length, textures, 0);
		}
		textureFiles = null;
		_lastLoaded = 0;
		if (textureMap != null) {
			textureMap.clear();
		}
	}	
	
	public void loadTextures() {
	
		int tmp_tex[] = new int[textureFiles.length];
		// Names are generated only for the new entries, written from index _lastLoaded on. The
		// earlier slots are copied over from the old array.
		gl.glGenTextures( textureFiles.length - _lastLoaded, tmp_tex, _lastLoaded );
	
		if (_lastLoaded >0) {
			// this is an add operation, so readup all previous textures first
			int i=0;
			for (i=0;i<_lastLoaded;i++) {
				tmp_tex[i] = textures[i];
			}
		}
		// set the data to the newly allocated list
		textures =tmp_tex;
		
		// load them
		int i=_lastLoaded;
		
		for (i=_lastLoaded;i<textureFiles.length;i++) {
			// Load up the texture
	    	Bitmap bmp = UnscaledBitmapLoader.loadFromResource( context.getResources(), textureFiles[i]);
	
	    	// Add texture to HashMap and a Texture object to the handles
	    	textureMap.put( new Integer( textureFiles[i]), new Integer( i));
	    	
			int tex= tmp_tex[i];
			
            gl.glBindTexture( GL10.GL_TEXTURE_2D, tex);	        
            gl.glTexParameterx( GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
            gl.glTexParameterx( GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
            GLUtils.texImage2D( GL10.GL_TEXTURE_2D, 0, bmp, 0);
            bmp.recycle();
		}
        	
		_lastLoaded = textureFiles.length;
	}


	/**
	 * An id that was never loaded is not in the map, and the resulting exception is swallowed, so
	 * nothing is bound.
	 */
	public void setTexture(int id) {
		try {
			int textureid=textureMap.get(new Integer(id)).intValue();
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[textureid]);
			
		} catch (Exception e) {
			// We don't care about exceptions, when a texture isn't found it isn't loaded..
		}
	}
	
	/**
	 * Grows the list by one per call. The new resource is only uploaded by the next loadTextures.
	 */
	public void add(int resource) {
		if (textureFiles != null) {
			int[] newarray = new int[textureFiles.length+1];
			int i;
				
			for (i=0;i<textureFiles.length;i++) {
				newarray[i] = textureFiles[i];
			}
			newarray[textureFiles.length] = resource;
			textureFiles = newarray;
		} else {
			textureFiles = new int[1];
			textureFiles[0] = resource;
		}
	}
}
