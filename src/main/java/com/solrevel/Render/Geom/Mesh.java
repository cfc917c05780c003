/*
 * Reads a mesh record (flags, bounding box, submeshes) from a FileInput stream, reorders the
 * submeshes so opaque ones come first, and draws them. Drawing renders opaque submeshes at once
 * and queues alpha submeshes into a shared static pool of TransparencyContainer slots.
 * drawTransparencyList later draws that queue with depth writes off and then empties it.
 * initTransparencyList must run before any draw, because draw reuses preallocated slots rather
 * than creating them.
 */
package com.solrevel.Render.Geom;

import com.solrevel.IO.Gun.FileInput;
import com.solrevel.Math.Matrix;
import com.solrevel.Render.Material;
import com.solrevel.Render.TransparencyContainer;
import com.solrevel.Util.Box;

import javax.microedition.khronos.opengles.GL10;

public class Mesh extends ImpObj {
	/**
	 * Bit 1 turns face culling on for this mesh, and the flags are passed on to its queued
	 * transparent parts.
	 */
	private final int m_flags;
	private final Box m_box = new Box();

	private final SubMesh		m_subMeshes[];
	private int					m_numTriangles;
	/**
	 * Index of the first alpha submesh after compile; it equals the array length when there are
	 * none.
	 */
	private int					m_alphaSubMeshes;
	private boolean				m_containsAlpha = false;

	/**
	 * Slot pool reused across frames; s_numTransContainers counts the slots filled since the last
	 * clear.
	 */
	private static TransparencyContainer s_transparencyContainers[] = new TransparencyContainer[64];
	private static int	s_numTransContainers = 0;

	public Mesh(FileInput fin,String name,byte type,Material material_ref[],GL10 gl) throws Exception {
		super(name,type);

		m_flags = fin.popInt();

		m_box.min.x	= fin.popFloat(); 
		m_box.min.y	= fin.popFloat(); 
		m_box.min.z	= fin.popFloat(); 
		m_box.max.x	= fin.popFloat(); 
		m_box.max.y	= fin.popFloat(); 
		m_box.max.z	= fin.popFloat(); 

		int numofsubmeshes	= fin.popInt();

		m_subMeshes = new SubMesh[numofsubmeshes];

		for (int i=0;i<numofsubmeshes;i++) {
			SubMesh tmp = new SubMesh(fin,material_ref);			
			
			
			m_subMeshes[i] = tmp;
			if (tmp.haveAlpha()) {
				m_containsAlpha = true;
			}
			
		}		
		
		compile(gl);
	}
	
	public static void initTransparencyList() {
		int t = s_transparencyContainers.length;
		while(--t>=0) {
			s_transparencyContainers[t] = new TransparencyContainer();
		}
	}

	public static void clearTransparencyList() {
		s_numTransContainers=0;
	}	
	
	public static void eraseTransparencyList() {
		int t = s_numTransContainers;
		while(--t>=0) {
			s_transparencyContainers[t] = null;
		}
		
		s_transparencyContainers = null;
		s_numTransContainers = 0;
	}	

	public static void drawTransparencyList(GL10 gl) {
		gl.glPushMatrix();
		
		if (s_numTransContainers > 0) {
			// With depth writes off, transparent parts still test against the opaque depth but do
			// not hide each other.
			gl.glDepthMask(false);

			int t = s_numTransContainers;
			while(--t >=0) {
				s_transparencyContainers[t].draw(gl);
			}
			
			gl.glDepthMask(true);
		}
	
		clearTransparencyList();
		gl.glPopMatrix();
	}
	
	public void compile(GL10 gl) {
		int t;

		m_alphaSubMeshes = m_subMeshes.length;
		
		if (m_containsAlpha) {
			m_alphaSubMeshes = 0; 
			// Swaps each alpha submesh with the next opaque one after it. Example [A,O,A,O]: i=0
			// gives [O,A,A,O] (index 1), i=1 gives [O,O,A,A] (index 2), and i=2 finds no opaque
			// part after it and stops, leaving 2.
			for (int i=0;i<m_subMeshes.length;i++) {
				if (m_subMeshes[i].haveAlpha()) {
					m_alphaSubMeshes = i;
					
					int j;
					for (j=i+1;j<m_subMeshes.length;j++) {
						if (!m_subMeshes[j].haveAlpha()) {
							SubMesh tmp = m_subMeshes[i];
							m_subMeshes[i] = m_subMeshes[j];
							m_subMeshes[j] = tmp;
							m_alphaSubMeshes = i+1;
							break;
						}
					}
					
					if (j == m_subMeshes.length) {
						break;
					}
				}
			}
		}
		

		m_numTriangles=0;
		t = 0;
		while (t < m_subMeshes.length){
			m_numTriangles += m_subMeshes[t].getTriangleNum();
			t++;
			
		}
		
	}
	
	public void draw(Matrix matrix, GL10 gl) {
        gl.glPushMatrix();

        gl.glMultMatrixf(matrix.m, 0);
        if ((m_flags & 1) != 0) {
			gl.glEnable(GL10.GL_CULL_FACE);
		} else {
			gl.glDisable(GL10.GL_CULL_FACE);
		}
		
		// draw non transparent parts
		int t = 0;
		while(t < m_alphaSubMeshes)	{
			m_subMeshes[t].draw(gl);
			t++;
		}
		
		// queue alpha parts
		t=m_alphaSubMeshes;
		while(t < m_subMeshes.length) {
			// The container keeps the matrix reference, not its values, so the matrix must keep
			// them until drawTransparencyList runs.
			s_transparencyContainers[s_numTransContainers++].set(m_subMeshes[t],matrix,m_flags);

			// if we need to grow the array, do so..
			if (s_numTransContainers == s_transparencyContainers.length) {
				// Growing by 64 as soon as the count reaches the length keeps a free slot for the
				// next set call; the new slots get fresh containers.
				TransparencyContainer tmp[] = new TransparencyContainer[s_transparencyContainers.length+64];
				System.arraycopy(s_transparencyContainers, 0, tmp, 0, s_numTransContainers);
				
				s_transparencyContainers = tmp;
				
				// init the newly added containers
				int i = s_transparencyContainers.length;
				while(--i>=s_numTransContainers) {					
					s_transparencyContainers[i] = new TransparencyContainer();
				}
			}
			t++;
		}
		
		gl.glPopMatrix();
	}
}
