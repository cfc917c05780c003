/*
 * Keeps a camera as a position, a look-at target and a right/up/view basis, and turns them into a
 * view matrix and a GL projection. Each move, rotate and setTransform method changes the position
 * or the target and then calls _UpdateViewMatrix, which rebuilds the basis against the static
 * refup vector and fills _mat. draw sets the viewport, loads an orthographic projection when fov
 * is zero or less and a perspective one otherwise, then loads _mat and translates by minus the
 * position. The static s_currentCamera holds the camera most recently constructed, drawn or
 * animated, and refup and refright are shared by all instances.
 */
package com.solrevel.Render._3D.Node;

import com.solrevel.Core.Engine;
import com.solrevel.Core.Scene.TransformNode;
import com.solrevel.Math.Matrix;
import com.solrevel.Math.Vect;
import com.solrevel.Render._3D.Frustum;
import com.solrevel.Util.Color;

import javax.microedition.khronos.opengles.GL10;

/**
 * Represents a physical camera.
 */
public class Camera extends TransformNode
{
	/** Target view matrix */
	Matrix 	_mat = new Matrix();
	
	/**
	 * setLookAt(Vect) stores the caller's object, so later changes to that object move the target.
	 */
	private Vect m_lookAt = new Vect();
	/**
	 * Unit direction from position to target, recomputed by _UpdateViewMatrix; final, so getDir
	 * always returns the same object.
	 */
	private final Vect m_view = new Vect();
	private Vect m_right = new Vect();
	private Vect m_up = new Vect();
	
	public boolean use_refUp = true;
	
	/**
	 * Vertical field of view in degrees, as read by gluPerspective; zero or less selects
	 * orthographic projection in draw.
	 */
	private float m_fov;
	private float m_near;
	private float m_far;
	
	private final Frustum _frustum = new Frustum();
	private static Camera s_currentCamera;
	
	/**
	 * Scratch objects reused on each call so that rotations and projection setup allocate nothing.
	 */
	Vect vVector = new Vect( 0.0f, 0.0f, 0.0f );
	Matrix tmpMat = new Matrix();
	Vect tmpV1 = new Vect();
	/**
	 * gluPerspective writes only five entries, so the others keep whatever Matrix(0) gave them.
	 */
	Matrix tmpgluPerspective = new Matrix(0);
	Color _col;
	boolean _lockTarget = false;
	
	public Camera( final Vect pos, final Vect lookAt, final Vect up, final float fov, final float pnear, final float pfar )
	{
		setPosition(pos);
		setLookAt(lookAt);
		// The passed up object becomes m_up itself, and _UpdateViewMatrix later overwrites it with
		// the recomputed up.
		setUp(up);
		
		final Vect dir = new Vect();
        lookAt.sub(pos, dir);
        dir.normalize();
        
        final Vect right = new Vect();
        // Right is the look direction crossed with up, and it seeds the shared reference right.
        dir.cross(up, right);
        right.normalize();
        setRight(right);
		setFov( fov );
		setNear( pnear );
		setFar( pfar );
		
		// This recomputes right and up from the view and refup, replacing the values set above.
		_UpdateViewMatrix();
		s_currentCamera = this;
	}
	
	public void setColor(Color c){
		_col = c;
	}
	public Color getColor(){
		return _col;
	}

	/**
	 * Every node counts as visible; no culling happens here.
	 */
	public boolean IsVisible( TransformNode node )
	{
		return true;
	}
	
	
	public void MoveAbs_Camera(final float Xcameraspeed, final float Ycameraspeed, final float Zcameraspeed)
	{
		MoveAbs_Camera(Xcameraspeed, Ycameraspeed,Zcameraspeed,true);
	}
	/**
	 * Moves along world axes. With movetarget the target shifts too, so the view direction is
	 * unchanged; without it the camera turns to keep facing the old target.
	 */
	public void MoveAbs_Camera(final float Xcameraspeed, final float Ycameraspeed, final float Zcameraspeed,boolean movetarget)
	{
		synchronized(this)
		{
			m_position.x += Xcameraspeed;
			m_position.y += Ycameraspeed;
			m_position.z += Zcameraspeed;

            if(movetarget)
            {
	            m_lookAt.x += Xcameraspeed;
	            m_lookAt.y += Ycameraspeed;
	            m_lookAt.z += Zcameraspeed;
            }

			_UpdateViewMatrix();
		}
	}
	
	public void MoveAbs_TargetCamera(final float Xcameraspeed, final float Ycameraspeed, final float Zcameraspeed)
	{
		synchronized(this)
		{
			m_lookAt.x += Xcameraspeed;
			m_lookAt.y += Ycameraspeed;
			m_lookAt.z += Zcameraspeed;
			
			_UpdateViewMatrix();
		}
	}
	
	public void Move_Camera(final float Xcameraspeed, final float Ycameraspeed, final float Zcameraspeed)
	{
		Move_Camera(Xcameraspeed, Ycameraspeed, Zcameraspeed,true);
	}
	/**
	 * Moves along the camera's own axes: Z along view, X along right and Y along up. For example,
	 * view (0,0,-1) with Zcameraspeed 2 moves the position by (0,0,-2).
	 */
	public void Move_Camera(final float Xcameraspeed, final float Ycameraspeed, final float Zcameraspeed, boolean movetarget)
	{
		synchronized(this)
		{
			m_position.x += m_view.x * Zcameraspeed;
			m_position.y += m_view.y * Zcameraspeed;
			m_position.z += m_view.z * Zcameraspeed;
			m_position.x += m_right.x * Xcameraspeed;
			m_position.y += m_right.y * Xcameraspeed;
			m_position.z += m_right.z * Xcameraspeed;
			m_position.x += m_up.x * Ycameraspeed;
			m_position.y += m_up.y * Ycameraspeed;
			m_position.z += m_up.z * Ycameraspeed;

            if(movetarget)
            {
	            m_lookAt.x += m_view.x * Zcameraspeed;
	            m_lookAt.y += m_view.y * Zcameraspeed;
	            m_lookAt.z += m_view.z * Zcameraspeed;
	            m_lookAt.x += m_right.x * Xcameraspeed;
	            m_lookAt.y += m_right.y * Xcameraspeed;
	            m_lookAt.z += m_right.z * Xcameraspeed;
	            m_lookAt.x += m_up.x * Ycameraspeed;
	            m_lookAt.y += m_up.y * Ycameraspeed;
	            m_lookAt.z += m_up.z * Ycameraspeed;
            }

			_UpdateViewMatrix();
		}
	}
	
	/**
	 * Moves only the target along the camera axes, which turns the camera in place.
	 */
	public void Move_TargetCamera(final float Xcameraspeed, final float Ycameraspeed, final float Zcameraspeed)
	{
		synchronized(this)
		{
			m_lookAt.x += m_view.x * Zcameraspeed;
			m_lookAt.y += m_view.y * Zcameraspeed;
			m_lookAt.z += m_view.z * Zcameraspeed;
            m_lookAt.x += m_right.x * Xcameraspeed;
            m_lookAt.y += m_right.y * Xcameraspeed;
            m_lookAt.z += m_right.z * Xcameraspeed;
            m_lookAt.x += m_up.x * Ycameraspeed;
            m_lookAt.y += m_up.y * Ycameraspeed;
            m_lookAt.z += m_up.z * Ycameraspeed;
            
			_UpdateViewMatrix();
        }  
    }
    
    /**
     * Orbits the position around the target. Each angle starts from the same offset vVector, so
     * when pitch and yaw are both nonzero, z comes from the yaw step alone. For example, offset
     * (0,0,10) with pitch pi/2 gives z 0 and y -10 relative to the target.
     */
    public void Rotate_Pos( final float pitch, final float yaw, final float roll )
    {
		m_position.sub( m_lookAt, vVector );
    	if ( pitch != 0.0f  )					
	    {
    		m_position.z = (float) (m_lookAt.z + Math.sin(pitch) * vVector.y + Math.cos(pitch) * vVector.z);
    		m_position.y = (float) (m_lookAt.y + Math.cos(pitch)  * vVector.y - Math.sin(pitch) * vVector.z);
	    }	
	    if ( yaw != 0.0f  )		
	    {	 	
	    	m_position.z =(float) (m_lookAt.z + Math.sin(yaw) * vVector.x + Math.cos(yaw) * vVector.z);
    		m_position.x =(float) (m_lookAt.x + Math.cos(yaw)   * vVector.x - Math.sin(yaw) * vVector.z);
	    }	
	    
	    if ( roll != 0.0f  )					
	    {	
	    	 m_position.x = (float)(m_lookAt.x + Math.sin(roll) * vVector.y + Math.cos(roll) * vVector.x);
	    	 m_position.y = (float)(m_lookAt.y + Math.cos(roll) * vVector.y - Math.sin(roll) * vVector.x);
	    }
	    _UpdateViewMatrix();
    }
	
	/**
	 * Turns the target around the position: the offset is rotated about right by pitch, then about
	 * up by yaw, then about view by roll. The yaw and roll axes are the ones held before this
	 * call, and _UpdateViewMatrix then rebuilds right and up from the new view.
	 */
	public void Rotate_View( final float pitch, final float yaw, final float roll )
	{
		synchronized(this)
		{
			m_lookAt.sub(m_position, vVector);
			
			tmpMat.RotateFromAxis(pitch, m_right);
			// The source is copied into tmpV1 first so that TransformVect never reads from and
			// writes to the same Vect.
			tmpV1.x=vVector.x;
			tmpV1.y=vVector.y;
			tmpV1.z=vVector.z;
			tmpMat.TransformVect(tmpV1, vVector);
			tmpV1.x=m_right.x;
			tmpV1.y=m_right.y;
			tmpV1.z=m_right.z;
			tmpMat.TransformVect(tmpV1, m_right);
			
			tmpMat.RotateFromAxis(yaw, m_up);
			tmpV1.x=vVector.x;
			tmpV1.y=vVector.y;
			tmpV1.z=vVector.z;
			tmpMat.TransformVect(tmpV1, vVector);
			tmpV1.x=m_right.x;
			tmpV1.y=m_right.y;
			tmpV1.z=m_right.z;
			tmpMat.TransformVect(tmpV1, m_right);
			
			
			tmpMat.RotateFromAxis(roll, m_view);
			tmpV1.x=vVector.x;
			tmpV1.y=vVector.y;
			tmpV1.z=vVector.z;
			tmpMat.TransformVect(tmpV1, vVector);
			tmpV1.x=m_right.x;
			tmpV1.y=m_right.y;
			tmpV1.z=m_right.z;
			tmpMat.TransformVect(tmpV1, m_right);
			
			vVector.add(m_position, m_lookAt);
			_UpdateViewMatrix();
		}
	}

	public void setLookAt(final Vect lookat)
	{
		m_lookAt = lookat;
	}
	
	public void setLookAt(final float x,final float y,final float z)
	{
		m_lookAt.x = x;
		m_lookAt.y = y;
		m_lookAt.z = z;
	}

	public Vect getLookAt() { return m_lookAt; }
	
	/**
	 * Stores the object and copies its values into the static refup, which _UpdateViewMatrix uses
	 * as the reference up.
	 */
	protected void setUp(final Vect up)
	{
		m_up = up;
		refup.x=m_up.x;
		refup.y=m_up.y;
		refup.z=m_up.z;
	}
	
	protected void setUp(final float x,final float y,final float z)
	{
		m_up.x = x;
		m_up.y = y;
		m_up.z = z;
		refup.x=m_up.x;
		refup.y=m_up.y;
		refup.z=m_up.z;
	}
	
	protected void setRight(final Vect r)
	{
		m_right = r;
		refright.x=m_right.x;
		refright.y=m_right.y;
		refright.z=m_right.z;
	}
	
	protected void setRight(final float x,final float y,final float z)
	{
		m_right.x = x;
		m_right.y = y;
		m_right.z = z;
		refright.x=m_right.x;
		refright.y=m_right.y;
		refright.z=m_right.z;
	}

	public Vect getUp() { return m_up; }
	
	public Vect getDir() { return m_view; }
	
	public Vect getRight() { return m_right; }
	
	public void setFov( final float fov ) { m_fov = fov; }
	
	public float getFov() { return m_fov; }
	
	public void setNear( final float pnear ) { m_near = pnear; }
	
	public float getNear() { return m_near; }
	
	public void setFar( final float pfar ) { m_far = pfar; }
	
	public float getFar() { return m_far; }
	
	/**
	 * Static, so constructing any camera resets the reference up and right for every other camera.
	 */
	private static Vect refup = new Vect();
	private static Vect refright = new Vect();
	
	/**
	 * Builds the perspective matrix in column-major order, with cot the cotangent of half of fovy
	 * in degrees. For example, fovy 90, aspect 2, near 1 and far 3 give m[0] 0.5, m[5] 1, m[10] -2
	 * and m[14] -3. It multiplies onto the current matrix, so draw loads the identity first.
	 */
	public void gluPerspective(GL10 gl, float fovy, float aspect, float zNear, float zFar)
    {
        float cot = (float)(1.0/Math.tan(fovy * Math.PI / 360.0));
        tmpgluPerspective.m[0] = cot / aspect;
        tmpgluPerspective.m[5] = cot;
        tmpgluPerspective.m[10] = (zFar + zNear) / (zNear - zFar);
        tmpgluPerspective.m[11] = -1;
        tmpgluPerspective.m[14] = (2 * zFar * zNear) / (zNear - zFar);
        gl.glMultMatrixf(tmpgluPerspective.m, 0);
    }
	
	public void LockLookAtTarget(boolean lock){
		this._lockTarget = lock;
	}
	
	/**
	 * Position comes from the translation m[12..14], and the look target from the view direction
	 * in m[2], m[6], m[10].
	 */
	public void setTransform(Matrix mat){
		m_position.x=mat.m[12];
		m_position.y=mat.m[13];
		m_position.z=mat.m[14];
		// With the target locked, only the position follows, so the camera turns to keep facing
		// the fixed target.
		if(!_lockTarget){
			m_lookAt.x=m_position.x+mat.m[2];
			m_lookAt.y=m_position.y+mat.m[6];
			m_lookAt.z=m_position.z+mat.m[10];
		}
		_UpdateViewMatrix();
	}
	
	public void setTransform(Vect pos, Vect lookAt){
		m_position.x=pos.x;
		m_position.y=pos.y;
		m_position.z=pos.z;
		if(!_lockTarget){
			m_lookAt.x=lookAt.x;
			m_lookAt.y=lookAt.y;
			m_lookAt.z=lookAt.z;
		}
		_UpdateViewMatrix();
	}
	
	public Matrix getView()
	{
		return _mat;
	}
	
	void _UpdateViewMatrix()
	{
		// Builds an orthonormal basis with right = view x refup and up = right x view. If view is
		// parallel to refup, the cross is zero.
		m_lookAt.sub(m_position, m_view);
		m_view.normalize();

        m_view.cross(refup, m_right);
        m_right.normalize();
        
        m_right.cross(m_view, m_up);
        m_up.normalize();
        
        // Basis vectors go in as rows in column-major storage, the view negated as GL looks down
        // -z; translation stays zero and draw translates by minus the position.
        _mat.m[0] = m_right.x;
        _mat.m[4] = m_right.y;
        _mat.m[8] = m_right.z;
        _mat.m[12]= 0;
        _mat.m[1] = m_up.x;
		_mat.m[5] = m_up.y;
		_mat.m[9] = m_up.z;
		_mat.m[13] = 0;
		_mat.m[2] = -m_view.x;
		_mat.m[6] = -m_view.y;
		_mat.m[10] = -m_view.z;
		_mat.m[14] = 0;
		_mat.m[3]  = 0;
		_mat.m[7]  = 0;
		_mat.m[11] = 0;
		_mat.m[15] = 1.0f;
	}

	@Override
	public void Destroy(GL10 gl){
		
	}
	@Override
	public void draw(GL10 gl)
	{
		// This only sets the clear colour for later clears; without a colour the previous GL
		// setting stays.
		if(getColor()!=null){
			gl.glClearColor(getColor().r,getColor().g,getColor().b,getColor().a);
		}
			
		synchronized(this)
		{
			s_currentCamera = this;
			
			gl.glViewport(0,0,Engine.instance().getRenderer().getWidth(),Engine.instance().getRenderer().getHeight());	
			
			// clear the dest matrix and load the updated projection values
			gl.glMatrixMode(GL10.GL_PROJECTION);
			gl.glLoadIdentity();
			
			if ( m_fov <= 0.0f)
			{
				// Half the renderer size in whole pixels, so one unit is one pixel with the origin
				// at the centre. For example, 800 by 480 gives -400..400 and -240..240.
				final float width = Engine.instance().getRenderer().getWidth() >> 1;
				final float height = Engine.instance().getRenderer().getHeight() >> 1;
				gl.glOrthof( -width, width, -height, height, m_near, m_far);
			}
			else
			{
				gluPerspective(gl, m_fov, Engine.instance().getRenderer().getAspect(), m_near, m_far);
			}
			
			// reset the modelview matrix and load the modelview matrix
			gl.glMatrixMode(GL10.GL_MODELVIEW);
			gl.glLoadIdentity();
			// The rotation is applied after the translation, so a world point p maps to _mat times
			// (p minus position).
			gl.glMultMatrixf(_mat.m, 0);
			gl.glTranslatef(-m_position.x, -m_position.y, -m_position.z);
			// Lights are reset while the modelview holds the finished camera transform.
			Light.resetLights(gl);		
		}
	}

	public void animate(GL10 gl, float ptime, float deltatime)
	{
		s_currentCamera = this;
	}
	
	public static Camera getCurrentCamera()
	{
		// Null until a camera has been constructed.
		return s_currentCamera;
	}
}
