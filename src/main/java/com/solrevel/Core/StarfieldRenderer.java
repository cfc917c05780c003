/*
 * Implements the renderer callbacks of the package's GLSurfaceView and forwards frame drawing,
 * resize and destruction to the engine singleton. surfaceCreated sets fixed GL state and reads the
 * light limit. sizeChanged records the size and aspect ratio, which Engine's screen-scale methods
 * read, and triggers Init3D. surfaceDestroy triggers Term3D. drawFrame clears buffers and enables
 * the vertex and color arrays before the engine draws.
 */
package com.solrevel.Core;

import android.content.Context;
import android.graphics.Color;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.opengles.GL10;

public class StarfieldRenderer implements GLSurfaceView.Renderer {
    private int m_width;
	private int m_height;
	private float m_aspect;
	Color _col;
	int m_maxLights=8;

    private final boolean mTranslucentBackground;
    
    public StarfieldRenderer(Context context) {
        mTranslucentBackground = false;
    }

    @Override
    public boolean drawFrame(GL10 gl) {
    	gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
    	boolean drawn = true;
    	if(Engine.instance()!=null)
    		drawn = Engine.instance().RenderFrame3D(gl);
    	return drawn;
    }
    
    @Override
    public int[] getConfigSpec() 
    {
        // mTranslucentBackground is always false here, so only the depth-only spec is returned;
        // the other spec also asks for 8 bits per color and alpha channel.
        if (mTranslucentBackground) {
            int[] configSpec = {
                    EGL10.EGL_RED_SIZE, 8,
                    EGL10.EGL_GREEN_SIZE, 8,
                    EGL10.EGL_BLUE_SIZE, 8,
                    EGL10.EGL_ALPHA_SIZE, 8,
                    EGL10.EGL_DEPTH_SIZE, 16,
                    EGL10.EGL_NONE
            };
            return configSpec;
        } 
        else {
            int[] configSpec = {
                    EGL10.EGL_DEPTH_SIZE, 16,
                    EGL10.EGL_NONE
            };
            return configSpec;
        }
    }

    @Override
    public void sizeChanged(GL10 gl, int w, int h) 
    { 
		m_width = w;
		m_height = h;
		gl.glViewport(0, 0, m_width, m_height);        
		// A zero height gives aspect 0 instead of dividing by zero; Init3D runs only for a
		// non-empty surface, and each such resize reruns it.
		if(m_height>0)
			m_aspect = (float)m_width / (float)m_height;
		else
			m_aspect = 0;

		if(m_width!=0 && m_height!=0 && Engine.instance()!=null)
			Engine.instance().Init3D(gl);	
    }
    
    @Override
    public void surfaceCreated(GL10 gl) {
		int[] temp = new int[1];
		// Replaces the default of 8 with the device's light limit.
		gl.glGetIntegerv(GL10.GL_MAX_LIGHTS, temp, 0);
		m_maxLights = temp[0];

        /*
         * By default, OpenGL enables features that improve quality
         * but reduce performance. One might want to tweak that
         * especially on software renderer.
         */
        gl.glDisable(GL10.GL_DITHER);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glEnable(GL10.GL_DEPTH_TEST);
        gl.glDepthFunc(GL10.GL_LEQUAL);
        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
        gl.glClearColor(0.6f,0.6f,0.6f, 0.0f);
        gl.glDisable(GL10.GL_SCISSOR_TEST);
        gl.glEnable(GL10.GL_CULL_FACE);
        gl.glShadeModel(GL10.GL_FLAT);
        gl.glCullFace(GL10.GL_BACK);
        // Front faces are clockwise, so with back-face culling the counter-clockwise triangles are
        // discarded.
        gl.glFrontFace(GL10.GL_CW);
    }
    
    @Override
    public void surfaceDestroy(GL10 gl) {
    	if(Engine.instance()!=null)
    		Engine.instance().Term3D(gl);
    }

    public float getAspect() { return m_aspect; 	}
    public int getWidth() { return m_width; 	}
    public int getHeight() { return m_height; 	}
    
	public int GetMaxLights() { return m_maxLights; }
}
