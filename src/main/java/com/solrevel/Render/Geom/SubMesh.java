/*
 * Reads one sub-mesh from a binary stream and stores it in direct native-order buffers for OpenGL
 * ES. The read order is material index, center, counts and type, then indices (type 0 only),
 * per-vertex attributes, and optional skin weights and joint bytes. The counts are checked before
 * allocation, and every index is checked against the vertex count. draw points GL at the buffers,
 * applies the material and draws indexed triangles. calcDist gives a depth value for sorting.
 */
package com.solrevel.Render.Geom;

import com.solrevel.IO.Gun.FileInput;
import com.solrevel.Math.Matrix;
import com.solrevel.Math.Vect;
import com.solrevel.Render.Material;
import com.solrevel.Render._3D.Node.Camera;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

public class SubMesh {

	private ShortBuffer m_faces = null;
	private IntBuffer m_vertices = null;
	private Material m_material = null;
	private final Vect m_center;
	private final int m_numTriangles;
	private final int m_numVertices;
	private final int m_numSkinWidth;
	private final byte m_type;
	private FloatBuffer m_weights = null;
	private ByteBuffer m_jointIndexes = null;

	private IntBuffer m_texcoords;
	private final IntBuffer m_normals;

	public boolean haveAlpha() {
		return m_material.haveAlpha();
	}

	public int getTriangleNum() {
		return m_numTriangles;
	}

	/**
	 * Uses the third row of the column-major matrix to find the center's transformed z, then
	 * subtracts the camera's z. For example, with identity rotation, m[14] = 5, center z = 1 and
	 * camera z = 10, the result is -4.
	 */
	public float calcDist(Matrix matrix) {
		return matrix.m[2] * m_center.x + matrix.m[6] * m_center.y
				+ matrix.m[10] * m_center.z + matrix.m[14]
				- Camera.getCurrentCamera().getPosition().z;
	}

	public SubMesh(FileInput fin, Material[] material_ref) throws Exception {
		// The material index is range-checked before use; out of range throws.
		short mat = fin.popShort();
		if (mat < 0 || mat >= material_ref.length)
			throw new ArrayIndexOutOfBoundsException();
		m_material = material_ref[mat];

		m_center = new Vect(fin.popFloat(), fin.popFloat(), fin.popFloat());

		m_numTriangles = fin.popInt();
		m_numVertices = fin.popInt();
		m_numSkinWidth = fin.popInt();
		m_type = fin.popByte();

		// These limits keep the byte sizes allocated below within int range. For example, at most
		// Integer.MAX_VALUE / 6 = 357913941 triangles. The skin check divides by the vertex count
		// only when it is nonzero.
		if (m_numTriangles < 0 || m_numTriangles > Integer.MAX_VALUE / (3 * 2))
			throw new ArrayIndexOutOfBoundsException();
		if (m_numVertices < 0 || m_numVertices > Integer.MAX_VALUE / (3 * 4))
			throw new ArrayIndexOutOfBoundsException();
		if (m_numSkinWidth < 0
				|| (m_numVertices != 0 && m_numSkinWidth > Integer.MAX_VALUE / 4 / m_numVertices))
			throw new ArrayIndexOutOfBoundsException();

		ByteBuffer fbb = ByteBuffer.allocateDirect(m_numTriangles * 3 * 2);

		fbb.order(ByteOrder.nativeOrder());

		m_faces = fbb.asShortBuffer();

		// Only type 0 meshes carry an index list
		switch (m_type) {
		case 0:
			for (int i = 0; i < m_numTriangles; i++) {
				m_faces.put(fin.popShort());
				m_faces.put(fin.popShort());
				m_faces.put(fin.popShort());
			}
			break;
		// Other types read no indices, so the zero-filled direct buffer stays all zeros. draw
		// skips type 1 entirely.
		default:
			break;
		}

		fbb.position(0);
		// The short view keeps its own position, separate from fbb, so it must be reset too.
		m_faces.position(0);

		ByteBuffer vbb = ByteBuffer.allocateDirect(m_numVertices * 3 * 4);

		vbb.order(ByteOrder.nativeOrder());
		
		ByteBuffer nbb = ByteBuffer.allocateDirect(m_numVertices * 3 * 4);
		nbb.order(ByteOrder.nativeOrder());


		m_vertices = vbb.asIntBuffer();
		m_normals = nbb.asIntBuffer();

		// Each vertex record is texture s,t (textured materials only), then normal x,y,z, then
		// position x,y,z, all in fixed point. Without a texture, m_texcoords stays null.
		if (m_material.isTextured()) {

			ByteBuffer tbb = ByteBuffer.allocateDirect(m_numVertices * 2 * 4);

			tbb.order(ByteOrder.nativeOrder());

			m_texcoords = tbb.asIntBuffer();

			for (int i = 0; i < m_numVertices; i++) {
				
				m_texcoords.put(fin.popFixed());
				m_texcoords.put(fin.popFixed());
				m_normals.put(fin.popFixed());
				m_normals.put(fin.popFixed());
				m_normals.put(fin.popFixed());
				m_vertices.put(fin.popFixed());
				m_vertices.put(fin.popFixed());
				m_vertices.put(fin.popFixed());
			}

			tbb.position(0);
			m_texcoords.position(0);
		} else {
			for (int i = 0; i < m_numVertices; i++) {
				m_normals.put(fin.popFixed());
				m_normals.put(fin.popFixed());
				m_normals.put(fin.popFixed());
				m_vertices.put(fin.popFixed());
				m_vertices.put(fin.popFixed());
				m_vertices.put(fin.popFixed());
			}
		}

		vbb.position(0);
		nbb.position(0);
		m_vertices.position(0);
		m_normals.position(0);

		// All weights come first (vertices × skin width floats), then the same number of joint
		// bytes.
		if (m_numSkinWidth != 0) {
			ByteBuffer wbb = ByteBuffer.allocateDirect(m_numVertices
					* m_numSkinWidth * 4);

			wbb.order(ByteOrder.nativeOrder());

			m_weights = wbb.asFloatBuffer();

			for (int i = 0; i < m_numVertices * m_numSkinWidth; i++) {
				m_weights.put(fin.popFloat());
			}

			m_weights.position(0);

			m_jointIndexes = ByteBuffer.allocateDirect(m_numVertices
					* m_numSkinWidth);

			for (int i = 0; i < m_numVertices * m_numSkinWidth; i++) {
				m_jointIndexes.put(fin.popByte());
			}

			m_jointIndexes.position(0);
		}

		fbb.position(0);

		// Validate that every face index refers to an existing vertex
		for (int i = 0; i < m_numTriangles; i++) {
			short v = m_faces.get();

			// The mask reads the short as unsigned, matching GL_UNSIGNED_SHORT in draw; -1 becomes
			// 65535 and fails the check. All data has been read before any throw.
			if ((v & 0xFFFF) < m_numVertices) {
			} else
				throw new ArrayIndexOutOfBoundsException();
			v = m_faces.get();

			if ((v & 0xFFFF) < m_numVertices) {
			} else
				throw new ArrayIndexOutOfBoundsException();

			v = m_faces.get();

			if ((v & 0xFFFF) < m_numVertices) {
			} else
				throw new ArrayIndexOutOfBoundsException();
		}

		fbb.position(0);
		m_faces.position(0);
	}

	/**
	 * Expects the caller to have enabled the vertex and normal arrays. The material is applied
	 * before the texture array state is set, and type 1 issues no draw call.
	 */
	public void draw(GL10 gl) {
		gl.glPushMatrix();

		gl.glVertexPointer(3, GL10.GL_FIXED, 0, m_vertices);
		gl.glNormalPointer(GL10.GL_FIXED, 0, m_normals);
		m_material.use(gl);
		if (m_material.isTextured()) {
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glTexCoordPointer(2, GL10.GL_FIXED, 0, m_texcoords);
		} else {
			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		}

		if (m_type != 1) {
			gl.glDrawElements(GL10.GL_TRIANGLES, m_numTriangles * 3,
					GL10.GL_UNSIGNED_SHORT, m_faces);
		}

		gl.glPopMatrix();
	}
}
