package com.solrevel.Render._3D.Node;

import com.solrevel.Core.Engine;
import com.solrevel.Core.Scene.TransformNode;
import com.solrevel.Render.Geom.Square;

import javax.microedition.khronos.opengles.GL10;

/**
 * Six squares, one per face, each offset from the node position by mlength, mwidth or mheight
 * along its axis and rotated to face along that axis.
 */
public class Skybox extends TransformNode {

	private static final int SKYFRONT = 0;

	private static final int SKYBACK = 1;

	private static final int SKYLEFT = 2;

	private static final int SKYRIGHT = 3;

	private static final int SKYUP = 4;

	private static final int SKYDOWN = 5;

	float mwidth;

	float mheight;

	float mlength;

	Square[] squares;


	public Skybox(float width, float height, float length) {
		super();
		mwidth = width;
		mheight = height;
		mlength = length;
		// One square per face, indexed by the SKY* constants 0 to 5.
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

	public void draw(GL10 gl) {
		// Face transforms are rebuilt from the current position on every draw, so moving the node
		// moves the whole box with nothing else to update.
		gl.glPushMatrix();
		// front side
		squares[SKYFRONT].setPosition(m_position.x, m_position.y, m_position.z
				+ mlength);
		squares[SKYFRONT].setRotation(0, (float) Math.PI, 0);
		squares[SKYFRONT].setScale(mwidth, mheight, 1);

		// back side
		squares[SKYBACK].setPosition(m_position.x, m_position.y, m_position.z
				- mlength);
		squares[SKYBACK].setRotation(0, 0, 0);
		squares[SKYBACK].setScale(mwidth, mheight, 1);

		// left side
		squares[SKYLEFT].setPosition(m_position.x - mwidth, m_position.y,
				m_position.z);
		squares[SKYLEFT].setRotation(0, (float) Math.PI / 2, 0);
		squares[SKYLEFT].setScale(1, mheight, mlength);

		// right side
		squares[SKYRIGHT].setPosition(m_position.x + mwidth, m_position.y,
				m_position.z);
		squares[SKYRIGHT].setRotation(0, (float) -Math.PI / 2, 0);
		squares[SKYRIGHT].setScale(1, mheight, mlength);

		// top side
		squares[SKYUP].setPosition(m_position.x, m_position.y - mheight,
				m_position.z);
		squares[SKYUP].setRotation((float) -Math.PI / 2, 0, 0);
		squares[SKYUP].setScale(mwidth, 1, mlength);

		// bottom side
		squares[SKYDOWN].setPosition(m_position.x, m_position.y + mheight,
				m_position.z);
		squares[SKYDOWN].setRotation((float) Math.PI / 2, 0, 0);
		squares[SKYDOWN].setScale(mwidth, 1, mlength);

		// Each square also receives the box dimensions, not just its own transform.
		for (int i = 0; i < 6; i++) {
			squares[i].draw(gl, mwidth, mheight, mlength);
		}

		gl.glPopMatrix();

	}

	public void Destroy(GL10 gl) {

	}

}
