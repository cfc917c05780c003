/*
 * A scene node whose draw pushes and immediately pops the GL matrix stack without drawing, and
 * whose Destroy does nothing.
 */
package com.solrevel.Render._3D.Node;

import com.solrevel.Core.Scene.TransformNode;

import javax.microedition.khronos.opengles.GL10;

public class Axis extends TransformNode
{
	@Override
    public void draw(GL10 gl){
		gl.glPushMatrix();
		gl.glPopMatrix();
	}

	@Override
	public void Destroy(GL10 gl){
		
	}


}
