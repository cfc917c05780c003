/*
 * Reads two 4x4 matrices from the input, 16 floats for m_bindPos and then 16 for m_geomRef; use
 * leaves the given matrix untouched.
 */
package com.solrevel.Render._3D.Node;

import com.solrevel.Core.Scene.ImpObj;
import com.solrevel.IO.Gun.FileInput;
import com.solrevel.Math.Matrix;

public class Joint extends ImpObj
{
	private final Matrix m_bindPos = new Matrix();
	private final Matrix m_geomRef = new Matrix();
	
	public Joint(FileInput fin, String name, byte type) throws Exception
	{
		super(name, type);
		
		for(int i=0;i<16;i++)
			m_bindPos.m[i] = fin.popFloat();
		for(int i=0;i<16;i++)
			m_geomRef.m[i] = fin.popFloat();		
	}
	
	public void use(Matrix matrix)
	{
	}
}
