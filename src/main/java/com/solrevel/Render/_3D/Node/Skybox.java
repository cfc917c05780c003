/*
 * Draws a box of six textured Squares around the node's position, rebuilding each face's position,
 * scale and rotation on every draw call from the three extents given at construction. The
 * constructor creates all six faces once and gives each the engine's texture manager. draw then
 * moves each face out by its extent along one axis, turns it to face that axis, and draws all six
 * inside one pushed matrix.
 */
package com.solrevel.Render._3D.Node;

import com.solrevel.Core.Engine;
import com.solrevel.Core.Scene.TransformNode;
import com.solrevel.Render.Geom.Square;

import javax.microedition.khronos.opengles.GL10;

public class Skybox extends TransformNode {

	/**
	 * Indexes into squares. Each constant picks the face whose transform draw sets under the
	 * matching comment.
	 */
	private static final int SKYFRONT = 0;

	private static final int SKYBACK = 1;

	private static final int SKYLEFT = 2;

	private static final int SKYRIGHT = 3;

	private static final int SKYUP = 4;

	private static final int SKYDOWN = 5;

	/**
	 * Distance from the node position to the left and right faces along x. It is also the x scale
	 * of the front, back, top and bottom faces, so the box spans twice this width.
	 */
	float mwidth;

	float mheight;

	float mlength;

	Square[] squares;


	public Skybox(float width, float height, float length) {
		super();
		mwidth = width;
		mheight = height;
		mlength = length;
		squares = new Square[6];
		for (int i = 0; i < 6; i++) {
			squares[i] = new Square(
					65535,
					65535,
					65535,
					65535);
			squares[i].setTextures(Engine.instance().GetTextureManager());
		}
	}

	/**
	 * Face transforms are recomputed on every call, so moving the node moves the whole box without
	 * rebuilding the Squares.
	 */
	public void draw(GL10 gl) {
		gl.glPushMatrix();
		// front side
		squares[SKYFRONT].setPosition(m_position.x, m_position.y, m_position.z
				+ mlength);
		squares[SKYFRONT].setScale(mwidth, mheight, 1);
		// The front face is turned half a turn about y relative to the back face, so the two
		// opposite faces point their same side toward the centre.
		squares[SKYFRONT].setRotation(0, (float) Math.PI, 0);

		// back side
		squares[SKYBACK].setPosition(m_position.x, m_position.y, m_position.z
				- mlength);
		squares[SKYBACK].setScale(mwidth, mheight, 1);
		squares[SKYBACK].setRotation(0, 0, 0);

		// left side
		squares[SKYLEFT].setPosition(m_position.x - mwidth, m_position.y,
				m_position.z);
		// After a quarter turn about y a side face's extent lies along z, so it takes mlength as
		// its z scale and 1 for x.
		squares[SKYLEFT].setScale(1, mheight, mlength);
		squares[SKYLEFT].setRotation(0, (float) Math.PI / 2, 0);

		// right side
		squares[SKYRIGHT].setPosition(m_position.x + mwidth, m_position.y,
				m_position.z);
		squares[SKYRIGHT].setScale(1, mheight, mlength);
		squares[SKYRIGHT].setRotation(0, (float) -Math.PI / 2, 0);

		// top side
		squares[SKYUP].setPosition(m_position.x, m_position.y - mheight,
				m_position.z);
		// The top and bottom faces are turned a quarter turn about x, so their depth comes from
		// mlength in z and their y scale stays 1.
		squares[SKYUP].setScale(mwidth, 1, mlength);
		squares[SKYUP].setRotation((float) -Math.PI / 2, 0, 0);

		// bottom side
		squares[SKYDOWN].setPosition(m_position.x, m_position.y + mheight,
				m_position.z);
		squares[SKYDOWN].setScale(mwidth, 1, mlength);
		squares[SKYDOWN].setRotation((float) Math.PI / 2, 0, 0);

		// All six faces are drawn in index order, and each receives the same extents.
		for (int i = 0; i < 6; i++) {
			squares[i].draw(gl, mwidth, mheight, mlength);
		}

		gl.glPopMatrix();

	}

	public void Destroy(GL10 gl) {

	}

}
