/*
 * Stores a 4x4 float transform in a 16-element array laid out column by column, with the
 * translation in m[12], m[13] and m[14], as TransformVect shows by adding them to x, y and z. The
 * rotation block comes from one of three sources: quaternion components through set, Euler angles
 * turned into a quaternion first by setEuler, or an axis and angle by RotateFromAxis. scale and
 * the position constructor then write into that same array. mul, special_mul and Inverse fill a
 * matrix supplied by the caller instead of allocating one.
 */
package com.solrevel.Math;

public class Matrix
{
    /**
     * The entry at row r, column c is m[c*4 + r]; every constructor allocates its own 16-element
     * array.
     */
    public float m[];

    /**
     * Shared instance built by the no-argument constructor, so it starts as the identity.
     */
    public static final Matrix identity = new Matrix();

    public Matrix()
    {
        m = new float[16];
        m[15] = 1.0f;
        m[10] = 1.0f;
        m[5] = 1.0f;
        m[0] = 1.0f;
        m[14] = 0;
        m[13] = 0;
        m[12] = 0;
        m[11] = 0;
        m[9] = 0;
        m[8] = 0;
        m[7] = 0;
        m[6] = 0;
        m[4] = 0;
        m[3] = 0;
        m[2] = 0;
        m[1] = 0;
    }

    /**
     * Puts l on all four diagonal entries, including m[15]. With l = 2 the homogeneous coordinate
     * is doubled too, not only x, y and z.
     */
    public Matrix(float l)
    {
        m = new float[16];
        m[15] = l;
        m[10] = l;
        m[5] = l;
        m[0] = l;
        m[14] = 0;
        m[13] = 0;
        m[12] = 0;
        m[11] = 0;
        m[9] = 0;
        m[8] = 0;
        m[7] = 0;
        m[6] = 0;
        m[4] = 0;
        m[3] = 0;
        m[2] = 0;
        m[1] = 0;
    }

    public Matrix(float x, float y, float z)
    {
        m = new float[16];
        // setEuler ends in set, which writes all 16 entries, so the new array needs no other
        // setup.
        setEuler(x, y, z);
    }

    public Matrix(float w, float x, float y, float z)
    {
        m = new float[16];
        set(w, x, y, z);
    }

    public Matrix(Matrix mt)
    {
        m = new float[16];
        for(int i = 16; --i >= 0;)
            m[i] = mt.m[i];

    }

    public Matrix(Quat q)
    {
        m = new float[16];
        set(q.w, q.x, q.y, q.z);
    }

    public Matrix(Vect pos, Vect scale, Quat angle)
    {
        m = new float[16];
        set(angle);
        // Must follow set(angle), because scale multiplies the rotation rows that set has just
        // written.
        scale(scale.x, scale.y, scale.z);
        // The translation is written last because set zeroes m[12..14].
        m[12] = pos.x;
        m[13] = pos.y;
        m[14] = pos.z;
    }

    public void set(Quat q)
    {
        set(q.w, q.x, q.y, q.z);
    }

    /**
     * Uses the unit-quaternion rotation formula without normalizing first, so a non-unit input
     * does not give a pure rotation. With w = z ≈ 0.7071 the result is m[0] = 0, m[4] = -1 and
     * m[1] = 1: a 90° turn about z that maps (1,0,0) to (0,1,0).
     */
    public void set(float w, float x, float y, float z)
    {
        float xx = x * x;
        float xy = x * y;
        float xz = x * z;
        float xw = x * w;
        float yy = y * y;
        float yz = y * z;
        float yw = y * w;
        float zz = z * z;
        float zw = z * w;
        m[0] = 1.0F - 2.0F * (yy + zz);
        m[4] = 2.0F * (xy - zw);
        m[8] = 2.0F * (xz + yw);
        m[1] = 2.0F * (xy + zw);
        m[5] = 1.0F - 2.0F * (xx + zz);
        m[9] = 2.0F * (yz - xw);
        m[2] = 2.0F * (xz - yw);
        m[6] = 2.0F * (yz + xw);
        m[10] = 1.0F - 2.0F * (xx + yy);
        m[14] = 0.0F;
        m[13] = 0.0F;
        m[12] = 0.0F;
        m[11] = 0.0F;
        m[7] = 0.0F;
        m[3] = 0.0F;
        m[15] = 1.0F;
    }

    /**
     * Builds Rodrigues' rotation by theta radians about u, using u as given, so u must already be
     * unit length; the translation is cleared. With theta = π/2 and u = (0,0,1), s = 1 and c = 0,
     * giving m[1] = 1 and m[4] = -1, the same matrix as the quaternion example above.
     */
    public void RotateFromAxis(float theta, Vect u)
    {
        float s = (float)Math.sin(theta);
        float c = (float)Math.cos(theta);
        float ux = u.x;
        float uy = u.y;
        float uz = u.z;
        m[0] = (1.0F - c) * ux * ux + c;
        m[1] = (1.0F - c) * ux * uy + s * uz;
        m[2] = (1.0F - c) * ux * uz - s * uy;
        m[3] = 0.0F;
        m[4] = (1.0F - c) * uy * ux - s * uz;
        m[5] = (float)(c + (1.0F - c) * Math.pow(uy, 2D));
        m[6] = (1.0F - c) * uy * uz + s * ux;
        m[7] = 0.0F;
        m[8] = (1.0F - c) * uz * ux + s * uy;
        m[9] = (1.0F - c) * uz * uy - s * ux;
        m[10] = (float)(c + (1.0F - c) * Math.pow(uz, 2D));
        m[11] = 0.0F;
        m[12] = 0.0F;
        m[13] = 0.0F;
        m[14] = 0.0F;
        m[15] = 1.0F;
    }

    public void setEuler(float x, float y, float z)
    {
        // Applies the half-angle Euler-to-quaternion formula shared with Quat.set(float, float,
        // float); all-zero angles give w = 1, and set then produces the identity.
        float cr = (float)Math.cos(x / 2.0F);
        float cp = (float)Math.cos(y / 2.0F);
        float cy = (float)Math.cos(z / 2.0F);
        float sr = (float)Math.sin(x / 2.0F);
        float sp = (float)Math.sin(y / 2.0F);
        float sy = (float)Math.sin(z / 2.0F);
        float cpcy = cp * cy;
        float spsy = sp * sy;
        float w = cr * cpcy + sr * spsy;
        float i = sr * cpcy - cr * spsy;
        float j = cr * sp * cy + sr * cp * sy;
        float k = cr * cp * sy - sr * sp * cy;
        set(w, i, j, k);
    }

    public void TransformVect(Vect u, Vect res)
    {
        // Transforms u as a point, translation included, and ignores the bottom row. res must be a
        // different object from u, because res.x is stored before u.x is read again.
        res.x = m[0] * u.x + m[4] * u.y + m[8] * u.z + m[12];
        res.y = m[1] * u.x + m[5] * u.y + m[9] * u.z + m[13];
        res.z = m[2] * u.x + m[6] * u.y + m[10] * u.z + m[14];
    }

    public void Inverse(Matrix res)
    {
        // The first three values are cofactors with their sign flipped. The reciprocal of their
        // dot product with m[0..2] carries the same flip, so the two cancel.
        res.m[0] = m[6] * m[9] - m[5] * m[10];
        res.m[4] = -(m[6] * m[8] - m[4] * m[10]);
        res.m[8] = m[5] * m[8] - m[4] * m[9];
        // Tracing the identity: res.m[0] first becomes -1, so x = -1 and res.m[0] ends at 1. If
        // the 3x3 block is singular, the float division gives an infinite x. res must not be this,
        // because later lines still read m[0] and m[12..14].
        float x = 1.0F / (res.m[0] * m[0] + res.m[4] * m[1] + res.m[8] * m[2]);
        res.m[0] *= x;
        res.m[4] *= x;
        res.m[8] *= x;
        res.m[1] = -(m[2] * m[9] - m[1] * m[10]) * x;
        res.m[5] = (m[2] * m[8] - m[0] * m[10]) * x;
        res.m[9] = -(m[1] * m[8] - m[0] * m[9]) * x;
        res.m[2] = (m[2] * m[5] - m[1] * m[6]) * x;
        res.m[6] = -(m[2] * m[4] - m[0] * m[6]) * x;
        res.m[10] = (m[1] * m[4] - m[0] * m[5]) * x;
        // The translation of the inverse is -(R⁻¹·t). It is computed from the already-finished res
        // entries, so these lines must come after the 3x3 block.
        res.m[12] = -(res.m[0] * m[12] + res.m[4] * m[13] + res.m[8] * m[14]);
        res.m[13] = -(res.m[1] * m[12] + res.m[5] * m[13] + res.m[9] * m[14]);
        res.m[14] = -(res.m[2] * m[12] + res.m[6] * m[13] + res.m[10] * m[14]);
        res.m[11] = 0.0F;
        res.m[7] = 0.0F;
        res.m[3] = 0.0F;
        res.m[15] = 1.0F;
    }

    /**
     * Multiplies rows, not columns, so x scales the output x component after any rotation held in
     * the matrix; the translation is left alone.
     */
    public void scale(float x, float y, float z)
    {
        m[0] *= x;
        m[4] *= x;
        m[8] *= x;
        m[1] *= y;
        m[5] *= y;
        m[9] *= y;
        m[2] *= z;
        m[6] *= z;
        m[10] *= z;
    }

    public void mul(Matrix ma, Matrix res)
    {
        // Fills res so that applying res equals applying this first and then ma. Row 3 shows this:
        // this's translation is passed through ma, then ma's translation is added. res must be
        // neither operand, because entries are stored while others are still being read.
        res.m[0] = m[0] * ma.m[0] + m[1] * ma.m[4] + m[2] * ma.m[8] + m[3] * ma.m[12];
        res.m[1] = m[0] * ma.m[1] + m[1] * ma.m[5] + m[2] * ma.m[9] + m[3] * ma.m[13];
        res.m[2] = m[0] * ma.m[2] + m[1] * ma.m[6] + m[2] * ma.m[10] + m[3] * ma.m[14];
        res.m[3] = m[0] * ma.m[3] + m[1] * ma.m[7] + m[2] * ma.m[11] + m[3] * ma.m[15];
        res.m[4] = m[4] * ma.m[0] + m[5] * ma.m[4] + m[6] * ma.m[8] + m[7] * ma.m[12];
        res.m[5] = m[4] * ma.m[1] + m[5] * ma.m[5] + m[6] * ma.m[9] + m[7] * ma.m[13];
        res.m[6] = m[4] * ma.m[2] + m[5] * ma.m[6] + m[6] * ma.m[10] + m[7] * ma.m[14];
        res.m[7] = m[4] * ma.m[3] + m[5] * ma.m[7] + m[6] * ma.m[11] + m[7] * ma.m[15];
        res.m[8] = m[8] * ma.m[0] + m[9] * ma.m[4] + m[10] * ma.m[8] + m[11] * ma.m[12];
        res.m[9] = m[8] * ma.m[1] + m[9] * ma.m[5] + m[10] * ma.m[9] + m[11] * ma.m[13];
        res.m[10] = m[8] * ma.m[2] + m[9] * ma.m[6] + m[10] * ma.m[10] + m[11] * ma.m[14];
        res.m[11] = m[8] * ma.m[3] + m[9] * ma.m[7] + m[10] * ma.m[11] + m[11] * ma.m[15];
        res.m[12] = m[12] * ma.m[0] + m[13] * ma.m[4] + m[14] * ma.m[8] + m[15] * ma.m[12];
        res.m[13] = m[12] * ma.m[1] + m[13] * ma.m[5] + m[14] * ma.m[9] + m[15] * ma.m[13];
        res.m[14] = m[12] * ma.m[2] + m[13] * ma.m[6] + m[14] * ma.m[10] + m[15] * ma.m[14];
        res.m[15] = m[12] * ma.m[3] + m[13] * ma.m[7] + m[14] * ma.m[11] + m[15] * ma.m[15];
    }

    // Product of two affine matrices: the last column is taken as (0, 0, 0, 1).
    public void special_mul(Matrix ma, Matrix res)
    {
        res.m[0] = m[0] * ma.m[0] + m[1] * ma.m[4] + m[2] * ma.m[8];
        res.m[1] = m[0] * ma.m[1] + m[1] * ma.m[5] + m[2] * ma.m[9];
        res.m[2] = m[0] * ma.m[2] + m[1] * ma.m[6] + m[2] * ma.m[10];
        res.m[3] = 0.0F;
        res.m[4] = m[4] * ma.m[0] + m[5] * ma.m[4] + m[6] * ma.m[8];
        res.m[5] = m[4] * ma.m[1] + m[5] * ma.m[5] + m[6] * ma.m[9];
        res.m[6] = m[4] * ma.m[2] + m[5] * ma.m[6] + m[6] * ma.m[10];
        res.m[7] = 0.0F;
        res.m[8] = m[8] * ma.m[0] + m[9] * ma.m[4] + m[10] * ma.m[8];
        res.m[9] = m[8] * ma.m[1] + m[9] * ma.m[5] + m[10] * ma.m[9];
        res.m[10] = m[8] * ma.m[2] + m[9] * ma.m[6] + m[10] * ma.m[10];
        res.m[11] = 0.0F;
        // This's translation goes through ma's 3x3, and ma's translation is added as is, in the
        // same order as mul.
        res.m[12] = m[12] * ma.m[0] + m[13] * ma.m[4] + m[14] * ma.m[8] + ma.m[12];
        res.m[13] = m[12] * ma.m[1] + m[13] * ma.m[5] + m[14] * ma.m[9] + ma.m[13];
        res.m[14] = m[12] * ma.m[2] + m[13] * ma.m[6] + m[14] * ma.m[10] + ma.m[14];
        res.m[15] = 1.0F;
    }
}
