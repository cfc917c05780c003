package com.solrevel.Core;

import android.content.Context;
import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

/**
 * The engine's GL view: android's GLSurfaceView, whose GL thread calls this view's Renderer.
 */
public class GLSurfaceView extends android.opengl.GLSurfaceView {

	/** The engine's renderer callbacks, called on the GL thread. */
	public interface Renderer {
		/** Draws one frame. */
		boolean drawFrame(GL10 gl);
		/** EGL attributes the surface's configuration must have. */
		int[] getConfigSpec();
		void sizeChanged(GL10 gl, int width, int height);
		void surfaceCreated(GL10 gl);
		/** The surface goes away: GL resources are released while the context is current. */
		void surfaceDestroy(GL10 gl);
	}

	private Renderer mRenderer;
	private GL10 mGL;

	public GLSurfaceView(Context context) {
		super(context);
	}

	public void setRenderer(final Renderer renderer) {
		mRenderer = renderer;
		setEGLConfigChooser(new EGLConfigChooser() {
			public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
				EGLConfig[] configs = new EGLConfig[1];
				int[] num = new int[1];
				egl.eglChooseConfig(display, renderer.getConfigSpec(), configs, 1, num);
				return configs[0];
			}
		});
		super.setRenderer(new android.opengl.GLSurfaceView.Renderer() {
			public void onSurfaceCreated(GL10 gl, EGLConfig config) {
				mGL = gl;
				renderer.surfaceCreated(gl);
			}

			public void onSurfaceChanged(GL10 gl, int width, int height) {
				mGL = gl;
				renderer.sizeChanged(gl, width, height);
			}

			public void onDrawFrame(GL10 gl) {
				renderer.drawFrame(gl);
			}
		});
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mGL != null) {
			final GL10 gl = mGL;
			queueEvent(new Runnable() {
				public void run() {
					mRenderer.surfaceDestroy(gl);
				}
			});
		}
		super.surfaceDestroyed(holder);
	}
}
