/*
 * Node animation stored as ten channels read from a file: quaternion x, y, z, w, then scale x, y,
 * z, then translation x, y, z. Each use advances the time by speed times delta, finds a frame and
 * a fraction at the given fps, and builds a matrix for four nearby frames. It blends them with
 * cubic weights and writes the result through special_mul into matrixlist. The scratch matrices,
 * quaternion and arrays are static, so every instance shares them and calls to use must not
 * overlap.
 */
package com.solrevel.Anim;

import com.solrevel.IO.Gun.FileInput;
import com.solrevel.Math.Matrix;
import com.solrevel.Math.Quat;

public class DecomposedAnim extends Anim {

	private static Matrix m_tmpAnimMatrix = new Matrix(); 
	private static Quat m_tmpAnimQuat = new Quat(); 
	private final byte[] m_types = new byte[10];
	private final float[][] m_values = new float[10][];
	private final int m_frames, m_fps, m_parentNode;
	private boolean m_isStatic;
	/**
	 * Each channel is read as one type byte followed by its floats: one constant for type 0,
	 * otherwise one per frame; the animation counts as static only if all ten channels are
	 * constant.
	 */
	public DecomposedAnim(FileInput fin, String name, int frames, int fps, int parentnode) throws Exception
	{
		super(name);
		m_frames = frames;
		m_fps = fps;
		m_parentNode = parentnode;
		m_isStatic = true;

		for (int t = 0; t < 10; ++t)
			m_types[t] = 0;

		for (int t = 0; t < 10; ++t)
		{
			m_types[t] = fin.popByte();
			if (m_types[t] == 0)
				m_values[t] = new float[1];
			else
			{
				m_values[t] = new float[frames];
				m_isStatic = false;
			}
			for (int i = 0; i < m_values[t].length; ++i)
				m_values[t][i] = fin.popFloat();
		}
	}

	static private float[] basisWeights = new float[4];
	static private float[][] controlPoints = new float[4][10];
	/**
	 * Fills the four cubic Bernstein weights (1-t)^3, 3t(1-t)^2, 3t^2(1-t), t^3; for t = 0.5 the
	 * steps give b0 = 0.5, b2 = 0.75, b1 = 0.375, then b2 = 0.375, b0 = 0.125, b3 = 0.125.
	 */
	void polynomials(float time, float[] basisWeights)
	{
		basisWeights[0] = 1 - time;
		basisWeights[2] = 3 * time * basisWeights[0];
		basisWeights[1] = basisWeights[0] * basisWeights[2];
		basisWeights[2] *= time;
		basisWeights[0] *= basisWeights[0] * basisWeights[0];
		basisWeights[3] = time * time * time; 
	}

	static private Matrix controlMatrices[] = {new Matrix(), new Matrix(), new Matrix(), new Matrix()};
	@Override
	public void use(double ticks, double delta, Matrix[] matrixlist, int nodenum)
	{
		if (m_isStatic == false)
		{
			m_time += m_speed * delta;

			// For example, time 1.25 at 30 fps gives 37.5; with 30 frames this is frame 7 with
			// fraction 0.5, so playback loops.
			float modulus = (float) (m_time * m_fps);
			int frame = (int) modulus % m_frames;

			modulus -= (int) modulus;

			// Java's % keeps the sign of its left operand, so a negative frame is wrapped back
			// into range here.
			if (frame < 0)
				frame += m_frames;

			// For negative time the int cast truncates toward zero, which leaves a negative
			// fraction and the frame above the floor. Adding 1 brings the fraction back into
			// [0,1], e.g. -0.3 becomes 0.7, and the frame steps back one.
			if (m_time < 0)
			{
				modulus += 1;
				frame = (frame + m_frames - 1) % m_frames;
			}

			polynomials(modulus, basisWeights);
			for (int t = 0; t < 10; ++t)
			{
				if (m_types[t] == 0)
					controlPoints[3][t] = controlPoints[2][t] = controlPoints[1][t] = controlPoints[0][t] = m_values[t][0];
				else
				{
					// The control points are the current frame, the next frame, the one after
					// that, and the previous frame, all wrapped to the frame count.
					controlPoints[0][t] = m_values[t][frame];
					controlPoints[1][t] = m_values[t][(frame + 1) % m_frames];
					controlPoints[2][t] = m_values[t][(frame + 2) % m_frames];
					controlPoints[3][t] = m_values[t][(m_frames + frame - 1) % m_frames];
				}
			}

			for (int t = 0; t < 4; ++t)
			{
				m_tmpAnimQuat.w = controlPoints[t][3];
				m_tmpAnimQuat.x = controlPoints[t][0];
				m_tmpAnimQuat.y = controlPoints[t][1];
				m_tmpAnimQuat.z = controlPoints[t][2];

				controlMatrices[t].set(m_tmpAnimQuat);

				controlMatrices[t].scale(controlPoints[t][4], controlPoints[t][5], controlPoints[t][6]);
				controlMatrices[t].m[12] = controlPoints[t][7];
				controlMatrices[t].m[13] = controlPoints[t][8];
				controlMatrices[t].m[14] = controlPoints[t][9];
			}


			float tangentA,tangentB;
			// Only rows 0 to 2 of each column are blended; with weights at fraction 0 the result
			// is exactly the current frame's matrix, and at 1 the next frame's.
			for (int j = 0; j < 16; j += 4)
			{
				for (int i = 0; i < 3; i++)
				{
					tangentA = controlMatrices[0].m[j+i] +
							((controlMatrices[1].m[j+i] - controlMatrices[3].m[j+i]) * 0.166f);
					tangentB = controlMatrices[1].m[j+i] +
							((controlMatrices[0].m[j+i] - controlMatrices[2].m[j+i]) * 0.166f);

					m_tmpAnimMatrix.m[j+i] =
							(controlMatrices[0].m[j+i] * basisWeights[0]) +
							(controlMatrices[1].m[j+i] * basisWeights[3]) +
							(tangentA * basisWeights[1]) +
							(tangentB * basisWeights[2]);
				}
			}
		}
		else
		{
			m_tmpAnimQuat.w = m_values[3][0];
			m_tmpAnimQuat.x = m_values[0][0];
			m_tmpAnimQuat.y = m_values[1][0];
			m_tmpAnimQuat.z = m_values[2][0];

			m_tmpAnimMatrix.set(m_tmpAnimQuat);

			m_tmpAnimMatrix.scale(m_values[4][0], m_values[5][0], m_values[6][0]);
			m_tmpAnimMatrix.m[12] = m_values[7][0];
			m_tmpAnimMatrix.m[13] = m_values[8][0];
			m_tmpAnimMatrix.m[14] = m_values[9][0];
		}
		// The bottom row is forced to 0, 0, 0, 1 because the blend loop never writes it.
		m_tmpAnimMatrix.m[3] =
		m_tmpAnimMatrix.m[7] =
		m_tmpAnimMatrix.m[11] = 0;

		m_tmpAnimMatrix.m[15] = 1;

		// Both m_parentNode and nodenum must be valid indexes into matrixlist.
		m_tmpAnimMatrix.special_mul(matrixlist[m_parentNode], matrixlist[nodenum]);
	}
}
