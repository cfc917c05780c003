/*
 * Mutable 2D float vector with static vector arithmetic that builds new Vect2 results and leaves
 * its arguments unchanged, plus instance methods for copying, comparing and normalizing.
 */
package com.solrevel.Game.Blob;

public class Vect2
{
	public Vect2()
	{
	}
	
	public Vect2(float xx, float yy)
	{
		x = xx;
		y = yy;
	}
	
	public Vect2(Vect2 v)
	{
		x = v.x;
		y = v.y;
	}

	/**
	 * Overwrites this vector in place and returns it, unlike the static helpers.
	 */
	public Vect2 Copy(Vect2 v)
	{
		x = v.x;
		y = v.y;
		return this;
	}

	public boolean Equal(Vect2 v)
	{
		// Exact float comparison, so values that differ only by rounding count as unequal.
		return x == v.x && y == v.y;
	}
	
	public boolean Diff(Vect2 v)
	{
		return x != v.x || y != v.y;
	}
	


	// vector addition
	public static Vect2 Add(Vect2 v1, Vect2 v2)
	{
		Vect2 vTemp = new Vect2(v2);
		vTemp.x += v1.x;
		vTemp.y += v1.y;		
		return vTemp;
	}
	
	// vector subtraction
	static public Vect2 Sub(Vect2 v1, Vect2 v2)
	{
		Vect2 vTemp = new Vect2(v1);
		vTemp.x -= v2.x;
		vTemp.y -= v2.y;
		return vTemp;
	}
	
	// memberwise vector multiplication
	static public Vect2 Mul(Vect2 v1, Vect2 v2)
	{
		Vect2 vTemp = new Vect2(v1);
		vTemp.x *= v2.x;
		vTemp.y *= v2.y;
		return vTemp;
	}
	
	// multiply with scalar
	public static Vect2 Mul(Vect2 v, float s) // rhs = scalar
	{
		Vect2 vTemp = new Vect2(v);
		vTemp.x *= s;
		vTemp.y *= s;
		return vTemp;
	}
	
	public static Vect2 Mul(float s, Vect2 v) // lhs = scalar
	{
		Vect2 vTemp = new Vect2(v);
		vTemp.x *= s;
		vTemp.y *= s;
		return vTemp;
	}

	// divide by scalar
	public static Vect2 Div(Vect2 v, float s)
	{
		Vect2 vTemp = new Vect2(v);
		// Multiplies by the reciprocal: Div((4,6), 2) scales by 0.5 to (2,3).
		vTemp.x *= 1.0f/s;
		vTemp.y *= 1.0f/s;
		return vTemp;
	}
	
	// negation
	public static Vect2 Neg(Vect2 v)
	{
		return new Vect2(-v.x, -v.y);
	}

	/**
	 * Scales this vector to unit length in place and returns the length it had; a zero vector
	 * stays zero.
	 */
	public float Normalize()
	{
		float len = Length();
		if(len > 0.0f)
		{
			x /= len;
			y /= len;
		}
		return len;
	}

	/**
	 * Like Normalize but returns a new vector, zero when this one has zero length, and leaves this
	 * one unchanged.
	 */
	public Vect2 Normal()
	{
		Vect2 t = new Vect2();
		float len = Length();
		if(len > 0.0f)
		{
			t.x = x / len;
			t.y = y / len;
		}
		return t;
	}

	/**
	 * Squared length skips the square root; CWhisker compares hit distances with it.
	 */
	public float Length2()
	{
		return x*x + y*y;
	}
	
	public float Length()
	{
		return (float) (Math.sqrt(Length2()));
	}

	
	public float fastInverseSqrt( float x )
	{
	  float xhalf = 0.5f * x;
	  int i = Float.floatToRawIntBits(x); 
	  i = 0x5f3759df - (i >> 1); 
	  x = Float.intBitsToFloat(i);
	  x = x * (1.5f - xhalf*x*x); 
	  return x; 
	}

	public static float DotProduct(Vect2 v1, Vect2 v2)
	{
		return v1.x*v2.x + v1.y*v2.y;
	}

	public float x, y;
	
	public static Vect2 tmp;
};
