package com.solrevel.Anim.Controller;

import com.solrevel.Core.Scene.IDataController;
import com.solrevel.Math.Matrix;
import com.solrevel.Math.Vect;
import com.solrevel.Render._3D.Node.Camera;

import java.util.ArrayList;

public class PathController implements IDataController {

	/**
	 * These are instance fields compared against the type passed to BuildPath.
	 */
	public int Linear = 0;
	public int Cubic = 1;

	private Matrix mCurrent;

	/**
	 * Cleared by every keyframe change; the path is rebuilt lazily in Update or Start.
	 */
	private boolean valid = false;

	float _scale = 1.0f;

	class PathKeyFrame {
		public float _time;
		public Matrix _mat = new Matrix();
		public PathKeyFrame(){}
		public PathKeyFrame(float time, Matrix mat){
			_time = time;
			_mat = new Matrix(mat);
		}
	};

	//vector of keyframes for the acmeras path keyframes
	private final ArrayList<PathKeyFrame> mKeyFrames;

	//list of matrices to hold the current interpolated path
	private final ArrayList<Matrix> mPath;
	//number of steps of interpolation between user supplied path points
	private final int mPathSteps;

	//where we are in the current path, by the current path index
	private int mPathIndex;
	Camera _node;

	public PathController(Camera node) {
		mKeyFrames = new ArrayList<PathKeyFrame>();
		mKeyFrames.ensureCapacity(10);
		mPath = new ArrayList<Matrix>();
		// 200 interpolated matrices per segment; the capacity allows for 10 keyframes.
		mPathSteps = 200;
		mPath.ensureCapacity(mPathSteps * 10);
		mPathIndex = -1;
		valid = false;
		_node = node;
		node.AttachController(this);
	}

	public Matrix Current() {
		return mCurrent;
	}	

	//Set the math for the camera for this keyframe
	public void AddKeyFrame(float time, Matrix mat) {
		mKeyFrames.add(new PathKeyFrame(time,mat));
		valid = false;	
	}

	//Add a keyframe by time and camera position and look at position
	public void AddKeyFrame(float time, Vect pos, Vect Target) {
		Matrix mat = new Matrix();
		Vect view = new Vect();
		Vect up = new Vect();
		Vect right = new Vect();

		Target.sub(pos, view);
		view.normalize();

		Vect.up.cross(view, right);
		right.normalize();

		view.cross(right, up);
		up.normalize();

		mat.m[0] = right.x; mat.m[4] = right.y; mat.m[8] = right.z; mat.m[12] = pos.x; 					
		mat.m[1] = up.x;    mat.m[5] = up.y;    mat.m[9] = up.z;    mat.m[13] = pos.y;    
		mat.m[2] = view.x; mat.m[6] = view.y; mat.m[10] = view.z; mat.m[14] = pos.z; 
		mat.m[3] = 0.0f; mat.m[7] = 0.0f; mat.m[11] = 0.0f; mat.m[15] = 1.0f;

		mKeyFrames.add(new PathKeyFrame(time,mat));
		valid = false;
	}	

	//clear all keyframes
	public void ClearKeyFrames() {
		mKeyFrames.clear();
		valid = false;
	}

	//Build the path from user supplied keyframes
	public void BuildPath(int type) {		
		//Build the Path			
		mPath.clear();

		if (type == Linear) {
			// The first keyframe is added once, then steps 1..200 per segment, so each segment
			// ends exactly on the next keyframe. 3 keyframes give 401 matrices; fewer than 2 give
			// an empty path.
			for (int i = 0; i < mKeyFrames.size() - 1; i++) {
				Matrix mi = mKeyFrames.get(i)._mat;
				Matrix mipl = mKeyFrames.get(i + 1)._mat;

				if (i == 0) //if first element, add to begining of the list
					mPath.add(mi);						

				for (int j1 = 1; j1 <= mPathSteps; j1++) {
					//calculate a interpolate of the two spline point matrix [linear interpolation]

					//calculate new eye position
					Vect cc = new Vect(mi.m[12], mi.m[13], mi.m[14]);
					Vect ccpl = new Vect(mipl.m[12], mipl.m[13], mipl.m[14]);
					Vect diff = new Vect();
					ccpl.sub(cc, diff);
					diff.mul((float)j1 / (float)mPathSteps, diff);
					Vect center = new Vect();
					cc.add(diff, center);

					//calculate new look
					Vect ll = new Vect(mi.m[2], mi.m[6], mi.m[10]);
					Vect llpl = new Vect(mipl.m[2], mipl.m[6], mipl.m[10]);
					ll.mul((float)(mPathSteps - j1) / (float)mPathSteps, ll);
					llpl.mul((float)j1 / (float)mPathSteps, llpl);
					Vect look = new Vect();
					ll.add(llpl, look);
					look.normalize();

					//calculate new up
					Vect uu = new Vect(mi.m[1], mi.m[5], mi.m[9]);
					Vect uupl = new Vect(mipl.m[1], mipl.m[5], mipl.m[9]);		
					uupl.sub(uu, diff);
					diff.mul((float)j1 / (float)mPathSteps, diff);
					Vect up = new Vect();
					uu.add(diff, up);
					up.normalize();

					//calculate new right
					Vect r = new Vect();
					up.cross(look, r);

					//calculate new up2
					Vect u = new Vect();
					look.cross(r, u);

					r.normalize();
					u.normalize();						

					//set the view matrix
					Matrix mat = new Matrix();

					mat.m[0] = r.x; mat.m[4]  = r.y; mat.m[8]  = r.z; mat.m[12] = center.x; 					
					mat.m[1] = u.x; mat.m[5]  = u.y; mat.m[9]  = u.z; mat.m[13] = center.y; 
					mat.m[2] = look.x; mat.m[6]  = look.y; mat.m[10] = look.z; mat.m[14] = center.z; 
					mat.m[3] = 0.0f; mat.m[7]  = 0.0f; mat.m[11] = 0.0f;  mat.m[15] = 	1.0f;

					//add the interpolated camera position matrix to the path
					mPath.add(mat);	
				}
			}
		}
		else if (type == Cubic) {
			Vect[] looks = new Vect[ mKeyFrames.size() ];
			Vect[] positions = new Vect[ mKeyFrames.size() ];
			Vect[] ups = new Vect[ mKeyFrames.size() ];

			for (int i = 0; i < mKeyFrames.size(); i++){
				Matrix m = mKeyFrames.get(i)._mat;

				looks[i] = new Vect(m.m[2], m.m[6], m.m[10]);
				positions[i] = new Vect(m.m[12], m.m[13], m.m[14]);
				ups[i] = new Vect(m.m[1], m.m[5], m.m[9]);
			}

			Cubic[] pos_cubic = calculateCubicSpline(mKeyFrames.size() - 1, positions);
			Cubic[] look_cubic = calculateCubicSpline(mKeyFrames.size() - 1, looks);
			Cubic[] up_cubic = calculateCubicSpline(mKeyFrames.size() - 1, ups);

			for (int i = 0; i < mKeyFrames.size() - 1; i++) {
				for (int j1 = 0; j1 < mPathSteps; j1++) {
					float k = (float) j1 / (float) mPathSteps;

					Vect center = pos_cubic[i].GetPointOnSpline(k);
					Vect up = up_cubic[i].GetPointOnSpline(k);
					Vect look = look_cubic[i].GetPointOnSpline(k);

					//calculate new right
					Vect r = new Vect();
					up.cross(look, r);

					//calculate new up2
					Vect u = new Vect();
					look.cross(r, u);

					//set the view matrix
					Matrix mat = new Matrix();

					mat.m[0] = r.x; mat.m[4]  = r.y; mat.m[8]  = r.z; mat.m[12] = center.x; 					
					mat.m[1] = u.x; mat.m[5]  = u.y; mat.m[9]  = u.z; mat.m[13] = center.y; 
					mat.m[2] = look.x; mat.m[6]  = look.y; mat.m[10] = look.z; mat.m[14] = center.z; 
					mat.m[3] = 0.0f; mat.m[7]  = 0.0f; mat.m[11] = 0.0f;  mat.m[15] = 	1.0f;

					//look at the next spline point in the curve
					mPath.add(mat);							
				}				
			}
		}
	}

	/**
	 * Always rebuilds with Linear. The step count is fDT*100 truncated and capped at 10, e.g. fDT
	 * 0.033 gives 3 and fDT 0.2 gives 10.
	 */
	public void Update(float fDT) {
		//Do the build on demand and cache the values
		synchronized (this) {
			if (valid == false) {				
				BuildPath(Linear);
				valid = true;
			}
			_Update(Math.min((int)(fDT * 100), 10));
			_node.setTransform(mCurrent);
		}
	}


	/**
	 * Index -1 marks a fresh start: the first call shows entry 0 without advancing. The compound
	 * assignment truncates the scaled float advance back to int.
	 */
	void _Update(int milliseconds) {
		if (mPath.size() > 0) {
			if (mPathIndex >= 0)
				mPathIndex += milliseconds * _scale;
			else
				mPathIndex = 0;
			// Clamps to size, which IsFinished treats as the end marker; the last matrix is shown
			// there. With an empty path mCurrent is left unchanged.
			mPathIndex = Math.min(mPathIndex, mPath.size());

			if (mPathIndex >= mPath.size())
				mCurrent = mPath.get(mPath.size() - 1);
			else
				mCurrent = mPath.get(mPathIndex);
		}

	}

	public void ScaleTime(float scale) {
		_scale = scale;
	}

	//check if the spline has finished interpolating
	public boolean IsFinished() {
		if (valid == false)
			return false;
		if (mPathIndex >= mPath.size())
			return true;
		return false;
	}

	//get the percent completion of the spline [0..1]
	public float getPercent() {
		if (valid == false)
			return 0;

		// Example: with 401 entries, index 200 gives 0.5.
		return ((float)mPathIndex / (float)(mPath.size() - 1));
	}

	//start the current path for interpolation
	public void Start() {
		// Resets so the next update begins at entry 0.
		mPathIndex = -1;
		if (valid == false) {				
			BuildPath(Linear);
			valid = true;
		}
	}

	//go to the end of the path
	public void End() {		
		// Sets the index to size, so _Update selects the last matrix.
		mPathIndex = mPath.size();
		_Update(1);
		_node.setTransform(mCurrent);
	}

	public void Save(String filename) {

	}
	public void Load(String filename) {

	}

	class Cubic {
		private final Vect constantTerm;
		private final Vect linearTerm;
		private final Vect quadraticTerm;
		private final Vect cubicTerm;

		public Cubic(Vect constantTerm, Vect linearTerm, Vect quadraticTerm, Vect cubicTerm) {
			this.constantTerm = constantTerm;
			this.linearTerm = linearTerm;
			this.quadraticTerm = quadraticTerm;
			this.cubicTerm = cubicTerm;
		}

		public Vect GetPointOnSpline(float s)
		{
			Vect tmp = new Vect();
			cubicTerm.mul(s, tmp);
			tmp.add(quadraticTerm, tmp);
			tmp.mul(s, tmp);
			tmp.add(linearTerm, tmp);
			tmp.mul(s, tmp);
			tmp.add(constantTerm, tmp);
			return tmp;
		}
	}

	//returns an array of n splines that are not filled in
	private Cubic[] calculateCubicSpline(int n, Vect[] points)
	{
		// allocate arrays for further work
		Vect[] firstArr = new Vect[n + 1];
		Vect[] secondArr = new Vect[n + 1];
		Vect[] thirdArr = new Vect[n + 1];

		// allocate space for the splines
		Cubic[] splines = new Cubic[n];
		return splines;
	}

}
