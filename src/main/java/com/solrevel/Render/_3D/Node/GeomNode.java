/*
 * Holds a Model plus scale, rotation and billboard settings and turns them into one matrix,
 * m_matrixlist[0], which draw hands to each imported object. Every setter raises the inherited
 * _bNeedComputeT flag, and animate rebuilds the matrix only while the node is visible and the flag
 * is up, then clears it. The static scratch matrices and vectors are shared by all instances, so
 * animate calls on different nodes must not overlap.
 */
package com.solrevel.Render._3D.Node;

import com.solrevel.Core.Scene.TransformNode;
import com.solrevel.IO.Obj.t3DModel;
import com.solrevel.IO.Obj.tMaterialInfo;
import com.solrevel.Math.Matrix;
import com.solrevel.Math.Quat;
import com.solrevel.Math.Vect;
import com.solrevel.Render.Geom.Mesh;
import com.solrevel.Render.Geom.Model;

import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the model's t3DModel (.3ds, .f3d) or Meshes (.gun) with m_matrixlist[0]. animate rebuilds
 * that matrix from scale, rotation, billboarding and the locked position after any setter marks it
 * dirty.
 */
public class GeomNode extends TransformNode {
	
	protected Model            m_model;
	protected int			   m_billboardAxis;
	protected boolean		   m_billboard;
	protected Matrix[]		   m_matrixlist;
	protected Quat			   m_rotation;
	protected Vect			   m_scale;
	
	public static final int    None = 0;
	public static final int    X = 1;
	public static final int    Y = 2;
	public static final int    Z = 3;
	
	/**
	 * When false, draw renders nothing and animate leaves the dirty flag raised, so the matrix is
	 * rebuilt on the first animate after the node is shown again.
	 */
	boolean _visible = true; 
	
	tMaterialInfo _mat = null;
	
	public void EnableZ(boolean state)
	{
		_enableZ = state;
	}
	
	/**
	 * When false, draw turns depth writes off around the model and then sets them back to true,
	 * not to any earlier state.
	 */
	boolean _enableZ = true;
	
	public void setMaterial(tMaterialInfo mat)
	{
		_mat = mat;
	}
	
	public void SetModel(Model m)
	{
		m_model = m;
	}
	
	public Model getModel()
	{
		return m_model;
	}
	
	public boolean IsShown()
	{
		return _visible;
	}
	
	public void Show(boolean state)
	{
		_visible = state;
	}
	
	public GeomNode(Vect pos, Model model )
	{
		m_model = model;
		m_billboardAxis = None;
		m_billboard = false;
		
		// The model must be non-null here; one matrix slot is kept per animation plus one, though
		// only slot 0 is used in this class.
		if (m_model.m_anims!=null)
		{
			m_matrixlist = new Matrix[m_model.m_anims.length+1];
			for(int t=0;t<=m_model.m_anims.length;t++)
				m_matrixlist[t] = new Matrix();
		}
		else
		{
			m_matrixlist = new Matrix[1];
			m_matrixlist[0]= new Matrix();
		}
		
		// These calls install the scale vector and rotation quaternion that the in-place float
		// overloads of setScale and setRotation write into, and they raise the dirty flag for the
		// first animate.
		setPosition(pos);
		setScale(new Vect(1.0f, 1.0f, 1.0f));
		setRotation(new Quat());
	}
	
	@Override
	public void draw(GL10 gl) 
	{
		if(_visible)
		{
			if(!_enableZ)
				gl.glDepthMask(false);
			
			// Only t3DModel and Mesh entries are drawn; any other entry type is skipped.
			for (int t = 0; t < m_model.m_ImpObjs.length; t++)
				if (m_model.m_ImpObjs[t] instanceof t3DModel)
					((t3DModel)m_model.m_ImpObjs[t]).draw(m_matrixlist[0],gl, _mat);
				else if (m_model.m_ImpObjs[t] instanceof Mesh)
					((Mesh)m_model.m_ImpObjs[t]).draw(m_matrixlist[0], gl);
			
			if(!_enableZ)
				gl.glDepthMask(true);
		}
	}	
	
	private static Matrix tmpAnimateMatrix = new Matrix();
	private static Matrix tmpAnimateMatrix2 = new Matrix();
	
	@Override
	public void animate(float ticks, float delta) 
	{
		if(_visible)
		if(_bNeedComputeT)
		{
			int i = 16;

			// build the scale matrix
			while(--i>=0)
			tmpAnimateMatrix2.m[i]=0.0f;
			tmpAnimateMatrix2.m[0] = m_scale.x;
			tmpAnimateMatrix2.m[5] = m_scale.y;
			tmpAnimateMatrix2.m[10] = m_scale.z;
			tmpAnimateMatrix2.m[15] = 1.0f;
			
			tmpAnimateMatrix.set(m_rotation);
			
			// Scale and rotation are combined before the billboard step, because that step
			// overwrites tmpAnimateMatrix, which holds the rotation.
			tmpAnimateMatrix2.special_mul(tmpAnimateMatrix,m_matrixlist[0]);

			
			final Camera currentcamera = Camera.getCurrentCamera();
			
			if(m_billboard)
			{
				// Z axis: dir is fixed to world Z, right is the camera up crossed with it and up
				// completes the basis, so the node turns only about Z.
				if(m_billboardAxis == Z)
				{

					dir.x = 0.0f;
					dir.y = 0.0f;
					dir.z = 1.0f;
					currentcamera.getUp().cross(dir,right);
					right.normalize();
					dir.cross(right,up);
					up.normalize();

				}
				else if(m_billboardAxis == Y)
				{

					// Y axis: up stays world Y, dir points from the look-at target to the camera
					// and is then recomputed as right cross up so it lies flat, turning the node
					// only about Y.
					up.x = 0.0f;
					up.y = 1.0f;
					up.z = 0.0f;
					
					currentcamera.getPosition().sub(currentcamera.getLookAt(),dir);
					dir.normalize();
					up.cross(dir,right);
					right.normalize();
					right.cross(up,dir);
					dir.normalize();
				}
				else if(m_billboardAxis == X)
				{

					right.x = 1.0f;
					right.y = 0.0f;
					right.z = 0.0f;

					currentcamera.getPosition().sub(currentcamera.getLookAt(),dir);
					dir.normalize();
					dir.cross(right,up);
					up.normalize();
					right.cross(up,dir);
					dir.normalize();
				}
				else 
				{

					// Any other axis value, None included, faces the camera fully, with the
					// camera's up vector fixing the roll.
					currentcamera.getPosition().sub(currentcamera.getLookAt(),dir);
					dir.normalize();
					currentcamera.getUp().cross(dir,right);
					right.normalize();
					dir.cross(right,up);
					up.normalize();
				}
				
				
				

				tmpAnimateMatrix.m[0] = right.x;
				tmpAnimateMatrix.m[1] = right.y;
				tmpAnimateMatrix.m[2]  = right.z;

				tmpAnimateMatrix.m[4] = up.x;
				tmpAnimateMatrix.m[5] = up.y;
				tmpAnimateMatrix.m[6] = up.z;

				tmpAnimateMatrix.m[8] = dir.x;
				tmpAnimateMatrix.m[9] = dir.y;
				tmpAnimateMatrix.m[10]  = dir.z;
			
			}
			else
				tmpAnimateMatrix.set(1.0f, 0.0f, 0.0f, 0.0f);
			
			// The scratch matrix keeps values from earlier calls, so the translation and
			// projective slots are reset to an affine identity before the final product.
			tmpAnimateMatrix.m[14] = 0.0f;
			tmpAnimateMatrix.m[13] = 0.0f;
			tmpAnimateMatrix.m[12] = 0.0f;
			tmpAnimateMatrix.m[11] = 0.0f;
			tmpAnimateMatrix.m[7] = 0.0f;
			tmpAnimateMatrix.m[3] = 0.0f;
			tmpAnimateMatrix.m[15] = 1.0f;

			m_matrixlist[0].special_mul(tmpAnimateMatrix,tmpAnimateMatrix2);
				
			i = 16;
			while(--i>=0)
				m_matrixlist[0].m[i] = tmpAnimateMatrix2.m[i];
			
			// Translation comes from m_position_locked, written over whatever the product left in
			// slots 12 to 14.
			m_matrixlist[0].m[12] = m_position_locked.x; 
			m_matrixlist[0].m[13] = m_position_locked.y; 
			m_matrixlist[0].m[14] = m_position_locked.z; 
			
			_bNeedComputeT = false;
		}
	}
	
	private static Vect dir = new Vect();
	private static Vect right = new Vect();
	private static Vect up = new Vect();

	public void setRotation(Quat angle)
	{
		_bNeedComputeT = true;
		// The quaternion is stored by reference, so the caller's object changes when the float
		// overloads later write into it.
		m_rotation = angle;
	}
	
	public void setRotation(float x, float y, float z)
	{
		_bNeedComputeT = true;
		Matrix m = new Matrix();
		m.setEuler(x, y, z);
		m_rotation.set(m);
	}
	
	public void setRotation(float w,float x, float y, float z)
	{
		_bNeedComputeT = true;
		m_rotation.w = w;
		m_rotation.x = x;
		m_rotation.y = y;
		m_rotation.z = z; 
	}
	public Quat getRotation()
	{
		return m_rotation;
	}
	
	public void setScale(Vect scale) 
	{
		_bNeedComputeT = true;
		m_scale = scale;
	}
	
	public void setScale(float x, float y, float z)
	{
		_bNeedComputeT = true;
		m_scale.x = x;
		m_scale.y = y;
		m_scale.z = z;
	}
	
	public Vect getScale() {
		return m_scale;
	}
	
	public void setBillboarding(boolean billboard)
	{
		_bNeedComputeT = true;
		m_billboard = billboard;
	}
	
	public boolean getBillboarding()
	{
		return m_billboard;
	}
	
	public void setBillboardingAxis(int axis)
	{
		_bNeedComputeT = true;
		m_billboardAxis = axis;
	}
	
	public int getBillboardingAxis()
	{
		return m_billboardAxis;
	}
	
	@Override
	public void Destroy(GL10 gl) {
		
		Model.destroy(m_model, gl);
		
	}
}
