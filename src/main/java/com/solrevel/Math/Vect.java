package com.solrevel.Math;

/**
 * 3D vector of floats. The operations taking a result vector write into it; the result may be
 * this vector itself.
 */
public class Vect
{
    public float x, y, z;

    public static final Vect zero = new Vect();
    public static final Vect up = new Vect(0, 1, 0);

    public Vect()
    {
    }

    public Vect(float x, float y, float z)
    {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** res = this + b */
    public void add(Vect b, Vect res)
    {
        res.x = x + b.x;
        res.y = y + b.y;
        res.z = z + b.z;
    }

    /** res = this - b */
    public void sub(Vect b, Vect res)
    {
        res.x = x - b.x;
        res.y = y - b.y;
        res.z = z - b.z;
    }

    /** res = this * s */
    public void mul(float s, Vect res)
    {
        res.x = x * s;
        res.y = y * s;
        res.z = z * s;
    }

    /** res = this x b */
    public void cross(Vect b, Vect res)
    {
        float cx = y * b.z - z * b.y;
        float cy = z * b.x - x * b.z;
        float cz = x * b.y - y * b.x;
        res.x = cx;
        res.y = cy;
        res.z = cz;
    }

    public float sqrlength()
    {
        return x * x + y * y + z * z;
    }

    /** Scales to unit length in place; a zero vector stays zero. */
    public void normalize()
    {
        normalize(1);
    }

    /** Scales to the given length in place; a zero vector stays zero. */
    public void normalize(float len)
    {
        float l = (float) java.lang.Math.sqrt(sqrlength());
        if (l == 0)
            return;
        float s = len / l;
        x *= s;
        y *= s;
        z *= s;
    }
}
