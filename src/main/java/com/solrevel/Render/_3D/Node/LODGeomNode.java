package com.solrevel.Render._3D.Node;

import com.solrevel.Core.Scene.TransformNode;
import com.solrevel.IO.Obj.t3DModel;
import com.solrevel.IO.Obj.tMaterialInfo;
import com.solrevel.Math.Matrix;
import com.solrevel.Math.Quat;
import com.solrevel.Math.Vect;
import com.solrevel.Render.Geom.Mesh;
import com.solrevel.Render.Geom.Model;

import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

/**
 * Draws one of several models chosen by squared distance to the current camera, and can turn the
 * model to face the camera.
 */
public class LODGeomNode extends TransformNode {
	boolean _visible;
	tMaterialInfo _mat;
	
	boolean _enableZ;
	
	public Vector<Model> m_models;
	/**
	 * Only x is used. It holds the squared switch distance, so draw can compare without a square
	 * root.
	 */
	public Vector<Vect> m_dists;

	/**
	 * Permitted Axis States for billboarding
	 */
	public static final int None = 0;
	public static final int X = 1;
	public static final int Y = 2;
	public static final int Z = 3;

	//these are just temp matrices and vectors for the billboarding
	private static Matrix tmpAnimateMatrix = new Matrix();
	/**
	 * These scratch objects are static and shared by every instance, so one node's animate must
	 * finish with them before another's starts.
	 */
	private static Matrix tmpAnimateMatrix2 = new Matrix();
	private static Vect dir = new Vect();
	private static Vect right = new Vect();
	private static Vect up = new Vect();

	protected Quat m_rotation; // Rotation of the model
	protected Vect m_scale; // scale of the model
	protected int m_billboardAxis; // Axis for automatic billboarding
	protected boolean m_billboard; // Automatic billboarding
	protected Matrix[] m_matrixlist;

	/**
	 * 		Class Constructor.
	 * @param pos		Position of the object
	 */
	public LODGeomNode(Vect pos) {
		_visible = true;
		_mat = null;
		
		m_models = new Vector<Model>();
		m_dists = new Vector<Vect>();
		
		m_billboardAxis = None;
		m_billboard = false;
		
		// animate writes only entry 0.
		m_matrixlist =  new Matrix[1];
		
		_enableZ = true;
		
		m_matrixlist[0] = new Matrix();
		
		setPosition(pos);
		setScale(new Vect (1.0f, 1.0f, 1.0f));
		setRotation(new Quat());
	}
	
	public void EnableZ(boolean state) {
		_enableZ = state;
	}
	
	public void setMaterial(tMaterialInfo mat) {
		_mat = mat;
	}
	
	/**
	 * Add models nearest first, because draw takes the first entry whose threshold exceeds the
	 * camera distance. Example: AddModel(a, 10) and AddModel(b, 50) store 100 and 2500, so a
	 * camera 30 units away (900) gets b.
	 */
	public void AddModel(Model m, float dist) {
		m_models.add(m);
		m_dists.add(new Vect(dist*dist, 0.0f, 0.0f));
	}
	
	public boolean IsShown()
	{
		return _visible;
	}

	public void Show(boolean state) {
		_visible = state;
	}
	
	@Override
	public void draw(GL10 gl) {
		if(_visible) {
			Vect camPos = Camera.getCurrentCamera().getPosition();
			Vect result = new Vect();
			camPos.sub(this.getPosition(), result);
			float fsqrdist = result.sqrlength();		
			// Beyond every threshold the first model is kept. With no model added, get(0) throws.
			Model cur_model = m_models.get(0);
			for(int i=0; i<m_dists.size(); i++) 
			{
				if(fsqrdist < m_dists.get(i).x) {
					cur_model = m_models.get(i);
					break;
				}
			}
			if(cur_model != null) {
				// Depth writes are turned off only for this node and turned back on after, so it
				// is still depth-tested but does not hide later draws.
				if(!_enableZ) {
					gl.glDepthMask(false);
				}
				gl.glPushMatrix();
				if(cur_model.m_hierarchy != null) {
					// m_hierarchy holds pairs of (node index, object index), so it is read two
					// entries at a time.
					for (int t = 0; t < cur_model.m_hierarchy.length; t+=2) {					
						int node = cur_model.m_hierarchy[t];
						int object = cur_model.m_hierarchy[t+1];			    			    
						switch(cur_model.m_ImpObjs[object].GetType()) {
							case 0:
								((Mesh)cur_model.m_ImpObjs[object]).draw(m_matrixlist[node], gl);
								break;
							case 2:
								((t3DModel)cur_model.m_ImpObjs[object]).draw(m_matrixlist[node], gl, _mat);
								break;					
						}
					}	
				}
				else {
					((t3DModel)cur_model.m_ImpObjs[0]).draw(m_matrixlist[0], gl, _mat);
				}
				
				gl.glPopMatrix();
				if(!_enableZ) {
					gl.glDepthMask(true);
				}
			}
		}
	}

	@Override
	public void animate(float ticks, float delta)
	{
		if(_visible)
		{
			// Build a pure scale matrix: the diagonal elements 0, 5 and 10 hold the scale, and
			// element 15 is 1.
			int i = 16;
			while (--i>=0) {
				tmpAnimateMatrix2.m[i]= 0.0f;
			}
			tmpAnimateMatrix2.m[0] = m_scale.x;
			tmpAnimateMatrix2.m[5] = m_scale.y;
			tmpAnimateMatrix2.m[10] = m_scale.z;
			tmpAnimateMatrix2.m[15] = 1.0f;
			
			tmpAnimateMatrix.set(m_rotation);
			tmpAnimateMatrix2.special_mul(tmpAnimateMatrix, m_matrixlist[0]);	
			
			//now prepare camera + localmatrix information for billboarding
			Camera currentcamera = Camera.getCurrentCamera();
				// Billboarding overwrites the rotation with a camera-facing basis of right, up and
				// dir. Axis Z pins dir to +Z, Y pins up to +Y, X pins right to +X, and any other
				// value follows the camera fully.
				if(m_billboard) {
					if(m_billboardAxis == Z) {
						dir.x = 0.0f;
						dir.y = 0.0f;
						dir.z = 1.0f;
						
						currentcamera.getUp().cross(dir, right);			
						right.normalize();	
						dir.cross(right, up);			
						up.normalize();	
					}
					else if(m_billboardAxis == Y) {
						up.x = 0.0f;
						up.y = 1.0f;
						up.z = 0.0f;
						
						currentcamera.getPosition().sub(currentcamera.getLookAt(), dir);
						dir.normalize();	
						up.cross(dir, right);			
						right.normalize();	
						right.cross(up, dir);	
						dir.normalize();	
					}
					else if(m_billboardAxis == X) {
						right.x = 1.0f;
						right.y = 0.0f;
						right.z = 0.0f;
						
						currentcamera.getPosition().sub(currentcamera.getLookAt(), dir);
						dir.normalize();	
						dir.cross(right, up);	
						up.normalize();	
						right.cross(up, dir);	
						dir.normalize();	
					}
					else {
						currentcamera.getPosition().sub(currentcamera.getLookAt(), dir);
						dir.normalize();	
						currentcamera.getUp().cross(dir, right);			
						right.normalize();	
						dir.cross(right, up);			
						up.normalize();	
					}
					tmpAnimateMatrix.m[0] = right.x;
					tmpAnimateMatrix.m[1] = right.y;
					tmpAnimateMatrix.m[2] = right.z;

					tmpAnimateMatrix.m[4] = up.x;
					tmpAnimateMatrix.m[5] = up.y;
					tmpAnimateMatrix.m[6] = up.z;

					tmpAnimateMatrix.m[8] = dir.x;
					tmpAnimateMatrix.m[9] = dir.y;
					tmpAnimateMatrix.m[10] = dir.z;				
				}
				else
					tmpAnimateMatrix.set(1.0f, 0.0f, 0.0f, 0.0f);
			// Clear translation and projective terms so tmpAnimateMatrix is only a 3x3 basis.
			tmpAnimateMatrix.m[3] = tmpAnimateMatrix.m[7] = tmpAnimateMatrix.m[11] = tmpAnimateMatrix.m[12] = tmpAnimateMatrix.m[13] = tmpAnimateMatrix.m[14] = 0.0f;
			tmpAnimateMatrix.m[15] = 1.0f;
		
			// The product lands in tmpAnimateMatrix2 and is copied back into m_matrixlist[0].
			m_matrixlist[0].special_mul(tmpAnimateMatrix, tmpAnimateMatrix2);
			for (i=15; i>=0; --i) { m_matrixlist[0].m[i] = tmpAnimateMatrix2.m[i]; }
			// Translation comes from m_position_locked, never from the scale or rotation product.
			m_matrixlist[0].m[12] = m_position_locked.x;
			m_matrixlist[0].m[13] = m_position_locked.y;
			m_matrixlist[0].m[14] = m_position_locked.z;
						
		}
	}	

	public void setRotation(Quat angle) {
		m_rotation = angle;
	}
		
	
	
	/**
	 * Sets the rotation of our model.
	 * @param w  The w component of the rotation
	 * @param x  The x component of the rotation
	 * @param y  The y component of the rotation
	 * @param z  The z component of the rotation
	 */
	public void setRotation(float w, float x, float y, float z) {
		// This writes into the Quat object last given to setRotation(Quat), which starts as the
		// node's own identity Quat.
		m_rotation.w = w;
		m_rotation.x = x;
		m_rotation.y = y;
		m_rotation.z = z;
	}


	/**
	 * Gets the rotation of our model.
	 * @return The rotation of our model.
	 */
	public Quat getRotation() {
		return m_rotation;
	}

	/**
	 * Sets the scale factor of our model.
	 * @param scale  The new scale factor.
	 */
	public void setScale(Vect scale) {
		m_scale = scale;
	}
		
	/**
	 * Sets the scale factor of our model.
	 * @param x  The new scale factor of the x axis.
	 * @param y  The new scale factor of the y axis.
	 * @param z  The new scale factor of the z axis.
	 */
	public void setScale(float x, float y, float z) {
		// This writes into the Vect object last given to setScale(Vect).
		m_scale.x = x;
		m_scale.y = y;
		m_scale.z = z;
	}
	
	/**
	 * Gets the scale factor of our model.
	 * @return The scale factor of our model.
	 */
	public Vect getScale() {
		return m_scale;
	}
		
	public void setBillboarding(boolean billboard) {
		m_billboard = billboard;
	}
	
	public boolean getBillboarding() {
		return m_billboard;
	}
	
	public void setBillboardingAxis(int axis) {
		m_billboardAxis = axis;
	}
	
	public int getBillboardingAxis() {
		return m_billboardAxis;
	}

	@Override
	public void Destroy(GL10 gl) {
		for(int i=0; i<m_models.size(); i++) {			
			 Model.destroy(m_models.get(i), gl);			
		}
	}
}
