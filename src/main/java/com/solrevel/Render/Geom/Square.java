/*
 * Builds a quad spanning -1 to 1 in GL_FIXED 16.16 coordinates, holds its vertex, color, index and
 * texture data in direct buffers for OpenGL ES 1.x, and draws it with a 4x4 model matrix. The
 * constructors differ only in vertex order, per-vertex colors, index order and texture layout.
 * setPosition writes the translation, while setRotation and setScale change the rotation and scale
 * part only when no billboard mode is set. Update rebuilds that part from the current camera in
 * billboard mode. Three of the draw overloads call Update first, and the two textured ones bind
 * through the TextureManager, so setTextures must come before them.
 */
package com.solrevel.Render.Geom;

import com.solrevel.Math.Matrix;
import com.solrevel.Math.Vect;
import com.solrevel.Render.TextureManager;
import com.solrevel.Render._3D.Node.Camera;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

public class Square {

	private static Matrix tmpAnimateMatrix = new Matrix();
	private static Matrix tmpAnimateMatrix2 = new Matrix();
	/**
	 * Static scratch axes shared by every instance; Update overwrites them each time, so they hold
	 * meaning only within one Update call.
	 */
	private static Vect dir = new Vect();
	private static Vect right = new Vect();
	private static Vect up = new Vect();
	/**
	 * Read by glMultMatrixf, so the array is column-major: elements 12, 13 and 14 hold the
	 * translation.
	 */
	protected Matrix m_matrix = new Matrix();
	/**
	 * Kept so setScale can apply a ratio and Update can reapply the scale after it overwrites the
	 * rotation block.
	 */
	protected Vect m_scale = new Vect(1f, 1f, 1f);
	/**
	 * One of the mode constants below; with None the matrix follows setRotation and setScale,
	 * otherwise Update rebuilds it from the camera.
	 */
	protected int m_billboardAxis = None;

	private TextureManager textures;

	public final static int None = 0;
	public final static int XY_2D = 1;
	public final static int X = 2;
	public final static int Y = 3;
	public final static int Z = 4;
	public final static int XYZ = 5;
	
	private int textureid;

	Matrix m = new Matrix();
	
	/**
	 * Fixed sizes: 4 vertices of 3 ints, 4 colors of 4 ints, 6 byte indices and 4 texture pairs of
	 * 2 ints.
	 */
	private final IntBuffer mVertexBuffer;
	private final IntBuffer mColorBuffer;
	private final ByteBuffer mIndexBuffer;
	private final IntBuffer mTextureBuffer;

	/**
	 * White quad in the plane z = 1 with corners (-1,-1), (1,-1), (-1,1), (1,1). Its texture
	 * coordinate s follows y (1 at the bottom, 0 at the top) and t follows x (0 at the left, 1 at
	 * the right).
	 */
	public Square() {

		// 0x10000 is 1.0 in the GL_FIXED 16.16 format used by every buffer here.
		final int one = 0x10000;

		final int vertices[] = { -one, -one, one, one, -one, one,  -one,  one, one, one,   one, one};

		final int colors[] = {  one, one, one, one, one, one, one, one, one, one, one, one, one, one, one, one };

		final byte indices[] = {  0, 1, 2, 2, 1, 3 };

		final int[] texture = new int[] {
				one, 0,
				one, one,
				0, 0,
				0, one
		};

		// GL reads these buffers directly, so they are direct and in native byte order.
		ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length * 4);
		vbb.order(ByteOrder.nativeOrder());
		mVertexBuffer = vbb.asIntBuffer();
		mVertexBuffer.put(vertices);
		// put() leaves the position at the end, and GL reads from the current position, so it is
		// reset to the first element.
		mVertexBuffer.position(0);

		ByteBuffer cbb = ByteBuffer.allocateDirect(colors.length * 4);
		cbb.order(ByteOrder.nativeOrder());
		mColorBuffer = cbb.asIntBuffer();
		mColorBuffer.put(colors);
		mColorBuffer.position(0);

		// Single bytes, so byte order does not apply to the index buffer.
		mIndexBuffer = ByteBuffer.allocateDirect(indices.length);
		mIndexBuffer.put(indices);
		mIndexBuffer.position(0);

		ByteBuffer tbb = ByteBuffer.allocateDirect(texture.length * 4);
		tbb.order(ByteOrder.nativeOrder());
		mTextureBuffer = tbb.asIntBuffer();
		mTextureBuffer.put(texture);
		mTextureBuffer.position(0);
	}	

	/**
	 * Corners run (-1,-1), (-1,1), (1,1), (1,-1) around the square. The color channels are full at
	 * corners 0 and 3, halved at corner 1 and quartered at corner 2, while alpha stays constant.
	 * For example, r = 0x10000 gives 0x8000 (0.5) and 0x4000 (0.25).
	 */
	public Square(int r, int g, int b, int a) {

		final int one = 0x10000;

		final int vertices[] = { -one, -one, one,  -one, one, one,   one, one, one, one,-one, one};
		
		final int colors[] = { r, g, b, a, (r>>1), (g>>1), (b>>1), a, (r>>2), (g>>2), (b>>2), a, r, g, b, a };

		// Both triangles share corners 1 and 3, so the quad is split along the diagonal from
		// (-1,1) to (1,-1).
		final byte indices[] = { 1, 3, 0,  1, 2, 3,  };

		final int texture[] = new int[] {
				0, one,
				0, 0,
				one, 0,
				one, one
		};
		ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length * 4);
		vbb.order(ByteOrder.nativeOrder());
		mVertexBuffer = vbb.asIntBuffer();
		mVertexBuffer.put(vertices);
		mVertexBuffer.position(0);

		ByteBuffer cbb = ByteBuffer.allocateDirect(colors.length * 4);
		cbb.order(ByteOrder.nativeOrder());
		mColorBuffer = cbb.asIntBuffer();
		mColorBuffer.put(colors);
		mColorBuffer.position(0);

		mIndexBuffer = ByteBuffer.allocateDirect(indices.length);
		mIndexBuffer.put(indices);
		mIndexBuffer.position(0);

		ByteBuffer tbb = ByteBuffer.allocateDirect(texture.length * 4);
		tbb.order(ByteOrder.nativeOrder());
		mTextureBuffer = tbb.asIntBuffer();
		mTextureBuffer.put(texture);
		mTextureBuffer.position(0);

	}
	
	/**
	 * Flat-colored quad with the default corner layout. Here s follows x, and t is 1 at the bottom
	 * and 0 at the top.
	 */
	public Square(int r, int g, int b, int a, boolean vertical) {

		final int one = 0x10000;

		final int vertices[] = { -one, -one, one,  one, -one, one,   -one, one, one, one,one, one};
		
		final int colors[] = { r, g, b, a, r,g,b,a, r,g,b,a, r,g,b,a };

		final byte indices[] = { 0, 1, 2,   2, 1, 3 };

		final int texture[] = new int[] {
				0, one,
				one, one,
				0, 0,
				one, 0
		};
		ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length * 4);
		vbb.order(ByteOrder.nativeOrder());
		mVertexBuffer = vbb.asIntBuffer();
		mVertexBuffer.put(vertices);
		mVertexBuffer.position(0);

		ByteBuffer cbb = ByteBuffer.allocateDirect(colors.length * 4);
		cbb.order(ByteOrder.nativeOrder());
		mColorBuffer = cbb.asIntBuffer();
		mColorBuffer.put(colors);
		mColorBuffer.position(0);

		mIndexBuffer = ByteBuffer.allocateDirect(indices.length);
		mIndexBuffer.put(indices);
		mIndexBuffer.position(0);

		ByteBuffer tbb = ByteBuffer.allocateDirect(texture.length * 4);
		tbb.order(ByteOrder.nativeOrder());
		mTextureBuffer = tbb.asIntBuffer();
		mTextureBuffer.put(texture);
		mTextureBuffer.position(0);

	}
	
	

	/**
	 * Flat-colored quad at y = 0 facing along the y axis. It uses the same indices and texture
	 * layout as the constructor above.
	 */
	public Square(int r, int g, int b, int a, boolean vertical, boolean vertical2) {

		final int one = 0x10000;

		// Quad lying in the XZ plane
		final int vertices[] = {

				-one, 0, -one,
				one, 0, -one,
				-one, 0, one,
				one, 0, one,};


		final int colors[] = {  r, g, b, a, r, g, b, a, r, g, b, a, r, g, b, a };

		final byte indices[] = { 0, 1, 2,   2, 1, 3 };



		final int texture[] = new int[] {
				0, one,
				one, one,
				0, 0,
				one, 0
		};
		ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length * 4);
		vbb.order(ByteOrder.nativeOrder());
		mVertexBuffer = vbb.asIntBuffer();
		mVertexBuffer.put(vertices);
		mVertexBuffer.position(0);

		ByteBuffer cbb = ByteBuffer.allocateDirect(colors.length * 4);
		cbb.order(ByteOrder.nativeOrder());
		mColorBuffer = cbb.asIntBuffer();
		mColorBuffer.put(colors);
		mColorBuffer.position(0);

		mIndexBuffer = ByteBuffer.allocateDirect(indices.length);
		mIndexBuffer.put(indices);
		mIndexBuffer.position(0);

		ByteBuffer tbb = ByteBuffer.allocateDirect(texture.length * 4);
		tbb.order(ByteOrder.nativeOrder());
		mTextureBuffer = tbb.asIntBuffer();
		mTextureBuffer.put(texture);
		mTextureBuffer.position(0);

	}




	/**
	 * The translation is saved before setEuler and scale and written back after them, so the
	 * position survives a rotation change. The current scale is reapplied on top of the new
	 * rotation.
	 */
	public void setRotation(float x, float y, float z) {
		if(m_billboardAxis == None) {			
			float xpos = m_matrix.m[12];
			float ypos = m_matrix.m[13];
			float zpos = m_matrix.m[14];
			m_matrix.setEuler(x, y, z);
			m_matrix.scale(m_scale.x, m_scale.y, m_scale.z);
			m_matrix.m[12] = xpos;
			m_matrix.m[13] = ypos;
			m_matrix.m[14] = zpos;
		}
	}	

	public void setBillboardAxis(int type) {
		m_billboardAxis = type;
	}

	public void setPosition(float x, float y, float z) {
		m_matrix.m[12] = x;
		m_matrix.m[13] = y;
		m_matrix.m[14] = z;
	}

	/**
	 * Multiplying by the ratio of new to old scale changes the scale without rebuilding the
	 * rotation. For example, an old x of 2 and a new x of 3 gives a factor of 1.5. A zero in
	 * m_scale makes the next ratio infinite or NaN. In billboard mode only m_scale is stored, and
	 * Update applies it.
	 */
	public void setScale(float x, float y, float z) {
		if(m_billboardAxis == None)
			m_matrix.scale(x / m_scale.x, y / m_scale.y, z / m_scale.z);
		m_scale.x = x;
		m_scale.y = y;
		m_scale.z = z;
	}

	public void Update() {
		Camera currentcamera = Camera.getCurrentCamera();


		if (m_billboardAxis != None) {
			if (m_billboardAxis == XY_2D) {
				dir.x = 0;
				dir.y = 0;
				dir.z = -1f;
				up.x = 0;
				up.y = 1f;
				up.z = 0;
				right.x = 1f;
				right.y = 0;
				right.z = 0;

			} else if (m_billboardAxis == Z) {
				dir.x = 0;
				dir.y = 0;
				dir.z = 1f;
				currentcamera.getUp().cross(dir, right);
				right.normalize();
				dir.cross(right, up);
				up.normalize();

			} else if(m_billboardAxis == Y) {
				Vect pos = new Vect(m_matrix.m[12], m_matrix.m[13], m_matrix.m[14]);
				up.x = 0;
				up.y = 1;
				up.z = 0;
				currentcamera.getPosition().sub(currentcamera.getLookAt(), dir);
				dir.mul(-1f, dir);
				dir.normalize();
				up.cross(dir, right);
				right.normalize();
				right.cross(up, dir);
				dir.normalize();

			} else if(m_billboardAxis == X) {
				Vect pos = new Vect(m_matrix.m[12], m_matrix.m[13], m_matrix.m[14]);
				right.x = 1f;
				right.y = 0;
				right.z = 0;
				currentcamera.getPosition().sub(pos, dir);
				dir.normalize();
				dir.cross(right, up);
				up.normalize();
				right.cross(up, dir);
				dir.normalize();
			} else if(m_billboardAxis == XYZ) {
				Vect pos = new Vect(m_matrix.m[12], m_matrix.m[13], m_matrix.m[14]);
				dir.x = 0+currentcamera.getDir().x;
				dir.y = 0+currentcamera.getDir().y;
				dir.z = 0+currentcamera.getDir().z;
				up.x = 0+currentcamera.getUp().x;
				up.y = 0+currentcamera.getUp().y;
				up.z = 0+currentcamera.getUp().z;
				dir.mul(-1f, dir);
				right.x = 0+currentcamera.getRight().x;
				right.y = 0+currentcamera.getRight().y;
				right.z = 0+currentcamera.getRight().z;
			}

			// Build the billboard rotation from the axes, scaled per column
			m_matrix.m[0] = right.x*m_scale.x;
			// In column-major layout these writes put right, up and dir into rows 0, 1 and 2. The
			// 3x3 block is therefore the transpose of that basis, with column c scaled by the c-th
			// scale component. The translation in elements 12 to 14 is left as is.
			m_matrix.m[4] = right.y*m_scale.y;
			m_matrix.m[8] = right.z*m_scale.z;
			m_matrix.m[1] = up.x*m_scale.x;
			m_matrix.m[5] = up.y*m_scale.y;
			m_matrix.m[9] = up.z*m_scale.z;
			m_matrix.m[2] = dir.x*m_scale.x;
			m_matrix.m[6] = dir.y*m_scale.y;
			m_matrix.m[10] = dir.z*m_scale.z;
		}
	}

	/**
	 * Does not call Update, so a billboard matrix reflects the last Update. In XY_2D both
	 * modelview and projection become identity, so the ±1 corners map straight to normalized
	 * device coordinates. That branch leaves the mode at GL_MODELVIEW, so the outer push and pop
	 * pair up only when the caller enters in modelview mode.
	 */
	public void draw(GL10 gl) {
		gl.glPushMatrix();

		if(m_billboardAxis == XY_2D) {
			gl.glMatrixMode(GL10.GL_MODELVIEW);
			gl.glPushMatrix();
			gl.glLoadIdentity();
			gl.glMatrixMode(GL10.GL_PROJECTION);
			gl.glPushMatrix();
			gl.glLoadIdentity();
		} else {
			gl.glMultMatrixf(m_matrix.m,0); // Transform
		}

		// Front-face winding is global state and stays set after this call.
		gl.glFrontFace(GL10.GL_CW);
		gl.glVertexPointer(3, GL10.GL_FIXED, 0, mVertexBuffer);
		gl.glColorPointer(4, GL10.GL_FIXED, 0, mColorBuffer);
		gl.glTexCoordPointer(2, GL10.GL_FIXED, 0, mTextureBuffer);
		// 6 indices draw the two triangles and match the index buffer's length.
		gl.glDrawElements(GL10.GL_TRIANGLES, 6, GL10.GL_UNSIGNED_BYTE, mIndexBuffer);
		
		if(m_billboardAxis == XY_2D) {
			gl.glMatrixMode(GL10.GL_PROJECTION);
			gl.glPopMatrix();
			gl.glMatrixMode(GL10.GL_MODELVIEW);
			gl.glPopMatrix();
		}
		gl.glPopMatrix();
	}
	
	/**
	 * The uniform factor s is applied after the model matrix, so it multiplies on top of m_scale
	 * in local space. The vertex, color and texture arrays take effect only if the caller has
	 * enabled those client states.
	 */
	public void draw(GL10 gl, float s) {

		Update();
		gl.glPushMatrix();


		gl.glFrontFace(GL10.GL_CW);
		gl.glVertexPointer(3, GL10.GL_FIXED, 0, mVertexBuffer);
		gl.glColorPointer(4, GL10.GL_FIXED, 0, mColorBuffer);
		gl.glMultMatrixf(m_matrix.m,0); // Transform
		gl.glScalef(s, s, s);
		gl.glTexCoordPointer(2, GL10.GL_FIXED, 0, mTextureBuffer);
		gl.glDrawElements(GL10.GL_TRIANGLES, 6, GL10.GL_UNSIGNED_BYTE, mIndexBuffer);

		gl.glPopMatrix();
	}
	
	
	/**
	 * In XY_2D the quad is placed in device coordinates: scaled by m_scale, then moved down 0.75.
	 * For example, m_scale (0.5, 0.1, 1) covers x from -0.5 to 0.5 and y from -0.85 to -0.65.
	 * textures must be set, or setTexture throws NullPointerException.
	 */
	public void draw(GL10 gl, float scalex,float scaley,float scalez) {

		Update();
		gl.glPushMatrix();
		if(m_billboardAxis == XY_2D) {
			gl.glMatrixMode(GL10.GL_MODELVIEW);
			gl.glPushMatrix();
			gl.glLoadIdentity();
			gl.glTranslatef(0, -0.75f, 0);
			gl.glScalef(m_scale.x, m_scale.y, m_scale.z);
			gl.glMatrixMode(GL10.GL_PROJECTION);
			gl.glPushMatrix();
			gl.glLoadIdentity();
		} else {
			gl.glMultMatrixf(m_matrix.m,0); // Transform
		}

		gl.glFrontFace(GL10.GL_CW);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		textures.setTexture(textureid);
		gl.glVertexPointer(3, GL10.GL_FIXED, 0, mVertexBuffer);
		// The flat color applies only when the color array client state is off; otherwise the
		// per-vertex colors are used.
		gl.glColor4f(1, 1, 1, 1);
		gl.glColorPointer(4, GL10.GL_FIXED, 0, mColorBuffer);

		gl.glNormal3f( 0, 0, 1 );
		gl.glTexCoordPointer(2, GL10.GL_FIXED, 0, mTextureBuffer);
		
		gl.glDrawElements(GL10.GL_TRIANGLES, 6, GL10.GL_UNSIGNED_BYTE,mIndexBuffer);
		
		gl.glDisable(GL10.GL_TEXTURE_2D);				
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		if(m_billboardAxis == XY_2D) {
			gl.glMatrixMode(GL10.GL_PROJECTION);
			gl.glPopMatrix();
			gl.glMatrixMode(GL10.GL_MODELVIEW);
			gl.glPopMatrix();
		}
		gl.glPopMatrix();
	}

	/**
	 * Draws with additive blending and face culling off, so both sides show and overlapping quads
	 * brighten. GL_SRC_ALPHA, GL_ONE adds each fragment, weighted by its alpha, to the
	 * framebuffer.
	 */
	public void draw(GL10 gl,float scalex,float scaley,float scalez, float angle) {

		Update();
		gl.glPushMatrix();
		
		gl.glFrontFace(GL10.GL_CCW);

		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		textures.setTexture(textureid);
		
		gl.glDisable(GL10.GL_CULL_FACE);
		gl.glEnable (GL10.GL_BLEND);  
	    gl.glBlendFunc (GL10.GL_SRC_ALPHA, GL10.GL_ONE);
		
		gl.glVertexPointer(3, GL10.GL_FIXED, 0, mVertexBuffer);
		gl.glColor4f(1, 1,1,1);
		gl.glColorPointer(4, GL10.GL_FIXED, 0, mColorBuffer);
		gl.glNormal3f( 0, 0, 1 );
		gl.glMultMatrixf(m_matrix.m,0); // Transform
		gl.glScalef(scalex, scaley, scalez);
		gl.glTexCoordPointer(2, GL10.GL_FIXED, 0, mTextureBuffer);
		
		// Modulate multiplies each texel by the vertex color, so the second constructor's gradient
		// darkens its textured corners.
		gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);  

		gl.glDrawElements(GL10.GL_TRIANGLES, 6, GL10.GL_UNSIGNED_BYTE, mIndexBuffer);

		gl.glDisable(GL10.GL_TEXTURE_2D);				
		gl.glDisable(GL10.GL_BLEND); 

		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		
		// On return, depth test is on and face culling is off, whatever their state on entry.
		gl.glEnable(GL10.GL_DEPTH_TEST);
		gl.glPopMatrix();
	}
	/**
	 * Must be called before either textured draw overload.
	 */
	public void setTextures(TextureManager textures) {
		this.textures = textures;
	}

	public void setTextureId(int textureId) {
		this.textureid = textureId;
	}
}
