package com.solrevel.Anim;

import com.solrevel.IO.Gun.FileInput;
import com.solrevel.Math.Matrix;
import com.solrevel.Render.Geom.ImpObj;

//joint class for attaching objects to an animation skeleton
public class Joint extends ImpObj {
	private final Matrix m_bindPos;		//bind position of joint
	private final Matrix m_geomRef;		//geometry reference matrix
	/**
	 * Reads 32 floats: 16 for the bind matrix, then 16 for the geometry reference matrix.
	 */
	public Joint(FileInput fin, String name, byte type) throws Exception
	{
		super(name, type);	
		m_bindPos = new Matrix();
		m_geomRef = new Matrix();

		for (int i = 0; i < 16; ++i)
			m_bindPos.m[i] = fin.popFloat();

		for (int i = 0; i < 16; ++i)
			m_geomRef.m[i] = fin.popFloat();

	}

	/**
	 * Does nothing with the given matrix.
	 */
	public void use(Matrix matrix){

	}
}
