/*
 * Holds a quaternion as a scalar w plus a vector x, y, z, and supplies its rotation algebra:
 * building from axis-angle, Euler angles or a rotation matrix, the Hamilton product, exp and log,
 * inverse, normalization and three interpolations. Most instance methods write into an output Quat
 * given by the caller. mul, comb, add(Quat, float) and the slerp variants return a new instance
 * instead. The slerp variants normalize both inputs in place before blending, so the caller's d
 * and a are changed.
 */
package com.solrevel.Math;

public class Quat
{
    public float w;
    public float x;
    public float y;
    public float z;

    public static final Quat identity = new Quat();

    /**
     * (1,0,0,0) is the identity rotation.
     */
    public Quat()
    {
        w = 1.0F;
        x = 0.0F;
        y = 0.0F;
        z = 0.0F;
    }

    public Quat(float l)
    {
        // A pure real number l with a zero vector part.
        w = l;
        x = 0.0F;
        y = 0.0F;
        z = 0.0F;
    }

    public Quat(Quat q1)
    {
        w = q1.w;
        x = q1.x;
        y = q1.y;
        z = q1.z;
    }

    public Quat(float w1, float x1, float y1, float z1)
    {
        w = w1;
        x = x1;
        y = y1;
        z = z1;
    }

    public void setFromAxisAngle(Vect c, float angle)
    {
        setFromAxisAngle(c.x, c.y, c.z, angle);
    }

    public void setFromAxisAngle(float xc, float yc, float zc, float angle)
    {
        // The angle is in radians and the axis is used as given, so the result is unit length only
        // for a unit axis. Axis (0,0,1) with angle π/2 gives w = z ≈ 0.7071.
        float sn = (float)Math.sin(angle / 2.0F);
        w = (float)Math.cos(angle / 2.0F);
        x = xc * sn;
        y = yc * sn;
        z = zc * sn;
    }

    public void set(float x, float y, float z)
    {
        // Same half-angle formula as Matrix.setEuler; all-zero angles give (1,0,0,0).
        float cr = (float)Math.cos(x / 2.0F);
        float cp = (float)Math.cos(y / 2.0F);
        float cy = (float)Math.cos(z / 2.0F);
        float sr = (float)Math.sin(x / 2.0F);
        float sp = (float)Math.sin(y / 2.0F);
        float sy = (float)Math.sin(z / 2.0F);
        float cpcy = cp * cy;
        float spsy = sp * sy;
        w = cr * cpcy + sr * spsy;
        this.x = sr * cpcy - cr * spsy;
        this.y = cr * sp * cy + sr * cp * sy;
        this.z = cr * cp * sy - sr * sp * cy;
    }

    public void set(Matrix ma)
    {
        // For a unit rotation, the diagonal sum plus 1 equals 4w². The identity gives tr = 4, s =
        // 0.25 and w = 1, and each vector component is an off-diagonal difference divided by 4w.
        float tr = (ma.m[0] + ma.m[5] + ma.m[10]) + 1.0F;
        if(Math.abs(tr) > 0.0001F)
        {
            float s = 0.5F / (float)Math.sqrt(tr);
            w = 0.25F / s;
            x = (ma.m[6] - ma.m[9]) * s;
            y = (ma.m[8] - ma.m[2]) * s;
            z = (ma.m[1] - ma.m[4]) * s;
        }
        else
        if(ma.m[5] < ma.m[0] && ma.m[10] < ma.m[0])
        {
            // Reached when tr is near zero. The chosen branch is the one for the largest diagonal
            // entry, which keeps the square-root argument large. A 180° turn about x has diagonal
            // (1,-1,-1), which gives s = 0.25 and x = 1.
            float s = 0.5F / (float)Math.sqrt(((1.0F + ma.m[0]) - ma.m[5]) - ma.m[10]);
            x = 0.25F / s;
            y = (ma.m[4] + ma.m[1]) * s;
            z = (ma.m[8] + ma.m[2]) * s;
            w = (ma.m[6] - ma.m[9]) * s;
        }
        else
        if(ma.m[10] < ma.m[5])
        {
            float s = 0.5F / (float)Math.sqrt(((1.0F + ma.m[5]) - ma.m[10]) - ma.m[0]);
            x = (ma.m[1] + ma.m[4]) * s;
            y = 0.25F / s;
            z = (ma.m[9] + ma.m[6]) * s;
            w = (ma.m[8] - ma.m[2]) * s;
        }
        else
        {
            float s = 0.5F / (float)Math.sqrt(((1.0F + ma.m[10]) - ma.m[0]) - ma.m[5]);
            x = (ma.m[2] + ma.m[8]) * s;
            y = (ma.m[6] + ma.m[9]) * s;
            z = 0.25F / s;
            w = (ma.m[1] - ma.m[4]) * s;
        }
    }

    public float dot(Quat b)
    {
        // For unit quaternions this is the cosine of half the angle between the two rotations.
        return (w * b.w + x * b.x + y * b.y) + z * b.z;
    }

    public void neg(Quat q)
    {
        // Negating all four components describes the same rotation.
        q.w = -w;
        q.x = -x;
        q.y = -y;
        q.z = -z;
    }

    public void unitNeg(Quat q)
    {
        // The conjugate; it equals the inverse only when the length is 1.
        q.w = w;
        q.x = -x;
        q.y = -y;
        q.z = -z;
    }

    public void exp(Quat q)
    {
        // Treats (x,y,z) as a vector v, ignores w, and produces cos|v| + sin|v|·v/|v|.
        float angle = (float)Math.sqrt((x * x + y * y) + z * z);
        q.w = (float)Math.cos(angle);
        float sn = (float)Math.sin(angle);
        // When |sin| < 0.0001, the vector part is copied unchanged, since sin(a)/a ≈ 1 for small
        // a.
        if(Math.abs(sn) >= 0.0001F)
        {
            float c = sn / angle;
            q.x = x * c;
            q.y = y * c;
            q.z = z * c;
        } else
        {
            q.x = x;
            q.y = y;
            q.z = z;
        }
    }

    public void log(Quat q)
    {
        // For a unit quaternion, this recovers the vector that exp maps back to it. w = cos 0.5
        // with x = sin 0.5 gives (0, 0.5, 0, 0). When |w| ≥ 1 or sin is tiny, the vector part is
        // copied.
        q.w = 0.0F;
        float angle = (float)Math.acos(w);
        float sn = (float)Math.sin(angle);
        if(Math.abs(w) < 1.0F && Math.abs(sn) >= 0.0001F)
        {
            float c = angle / sn;
            q.x = x * c;
            q.y = y * c;
            q.z = z * c;
        } else
        {
            q.x = x;
            q.y = y;
            q.z = z;
        }
    }

    public void inverse(Quat q)
    {
        // Conjugate divided by the squared norm, so (2,0,0,0) gives (0.5,0,0,0). An all-zero input
        // yields the identity instead of dividing by zero.
        float n = w * w + x * x + y * y + z * z;
        if(n != 0.0F)
        {
            n = 1.0F / n;
            q.w = w * n;
            q.x = -x * n;
            q.y = -y * n;
            q.z = -z * n;
        } else
        {
            q.w = 1.0F;
            q.x = 0.0F;
            q.y = 0.0F;
            q.z = 0.0F;
        }
    }

    public void normalize(Quat q)
    {
        // Writes the unit-length version into q; a zero quaternion becomes the identity.
        float n = w * w + x * x + y * y + z * z;
        if(n != 0.0F)
        {
            n = (float)(1.0D / Math.sqrt(n));
            q.w = w * n;
            q.x = x * n;
            q.y = y * n;
            q.z = z * n;
        } else
        {
            q.w = 1.0F;
            q.x = 0.0F;
            q.y = 0.0F;
            q.z = 0.0F;
        }
    }

    public Quat normalize()
    {
        // Works in place and returns this for chaining. A zero quaternion stays zero because c
        // falls back to 1.
        float n = x * x + y * y + z * z + w * w;
        float c;
        if(n > 0.0F)
        {
            c = 1.0F / (float)Math.sqrt(n);
        } else
        {
            c = 1.0F;
        }
        x *= c;
        y *= c;
        z *= c;
        w *= c;
        return this;
    }

    public void modifieAngle(float th)
    {
        // The norm k is read before any field changes. The axis from axe() and sin(th/2)·k go to
        // Vect.normalize, and w becomes cos(th/2)·k.
        float k = norme();
        Vect v = axe();
        v.normalize((float)Math.sin(th / 2.0F) * k);
        w = (float)Math.cos(th / 2.0F) * k;
        x = v.x;
        y = v.y;
        z = v.z;
    }

    public Quat normalize(float c)
    {
        // Scales in place to length c. A zero quaternion stays zero, since the unchanged c
        // multiplies zeros.
        float n = x * x + y * y + z * z + w * w;
        if(n > 0.0F)
        {
            c /= (float)Math.sqrt(n);
        }
        x *= c;
        y *= c;
        z *= c;
        w *= c;
        return this;
    }

    public void mul(float n, Quat q)
    {
        q.w = w * n;
        q.x = x * n;
        q.y = y * n;
        q.z = z * n;
    }

    public void div(float n, Quat q)
    {
        // Plain float division, so n = 0 yields infinities or NaN.
        q.w = w / n;
        q.x = x / n;
        q.y = y / n;
        q.z = z / n;
    }

    public void add(Quat q1, Quat q)
    {
        q.w = w + q1.w;
        q.x = x + q1.x;
        q.y = y + q1.y;
        q.z = z + q1.z;
    }

    public void sub(Quat q1, Quat q)
    {
        q.w = w - q1.w;
        q.x = x - q1.x;
        q.y = y - q1.y;
        q.z = z - q1.z;
    }

    public static Quat mul(Quat q1, Quat q2)
    {
        Quat res = new Quat();
        // Hamilton product q1·q2, which is not commutative: (0,1,0,0)·(0,0,1,0) gives (0,0,0,1),
        // the i·j = k case.
        res.w = (((q1.w * q2.w - q1.x * q2.x) - q1.y * q2.y) - q1.z * q2.z);
        res.x = (((q1.w * q2.x + q1.x * q2.w) + q1.y * q2.z) - q1.z * q2.y);
        res.y = (((q1.w * q2.y + q1.y * q2.w) + q1.z * q2.x) - q1.x * q2.z);
        res.z = (((q1.w * q2.z + q1.z * q2.w) + q1.x * q2.y) - q1.y * q2.x);
        return res;
    }

    public static Quat comb(Quat q1, float r1, Quat q2, float r2)
    {
        Quat res = new Quat();
        // Weighted sum r1·q1 + r2·q2, with no renormalization afterwards.
        res.w = q1.w * r1 + q2.w * r2;
        res.x = q1.x * r1 + q2.x * r2;
        res.y = q1.y * r1 + q2.y * r2;
        res.z = q1.z * r1 + q2.z * r2;
        return res;
    }

    public Quat add(Quat q1, float r1)
    {
        // Returns q1 scaled by r1 as a new instance; the fields of this are not read.
        Quat res = new Quat();
        res.w = q1.w * r1;
        res.x = q1.x * r1;
        res.y = q1.y * r1;
        res.z = q1.z * r1;
        return res;
    }

    public float Angle()
    {
        // Twice the arc cosine of w over the norm, so the identity gives 0. A zero quaternion
        // gives 0/0, which is NaN.
        float nq = norme();
        return (float)Math.acos(w / nq) * 2.0F;
    }

    public static Quat slerp(Quat d, Quat a, float t)
    {
        // Both inputs are normalized in place, which changes the caller's objects.
        d.normalize();
        a.normalize();
        float costheta = d.dot(a);
        Quat res;
        // Near-parallel inputs take the linear blend, avoiding division by a tiny sin(theta). t =
        // 0 gives rd = 1 and ra = 0, which is exactly d; t = 1 gives a.
        if(costheta < 0.99F)
        {
            float theta = (float)Math.acos(costheta);
            float sintheta = (float)Math.sin(theta);
            float rd = (float)Math.sin((1.0F - t) * theta) / sintheta;
            float ra = (float)Math.sin(theta * t) / sintheta;
            res = comb(d, rd, a, ra);
        } else
        {
            res = comb(d, 1.0F - t, a, t);
        }
        return res;
    }

    public static Quat slerp1(Quat d, Quat a, float tt)
    {
        d.normalize();
        a.normalize();
        // Cubic ease-out of tt: 0 maps to 0, 0.5 to 0.875 and 1 to 1.
        float t = (tt - 1.0F) * (tt - 1.0F) * (tt - 1.0F) + 1.0F;
        Quat res;
        // Rounding can push the dot product slightly above 1. acos then returns NaN, and because
        // NaN > 0.05 is false, the linear branch runs.
        float angle = (float)Math.acos(d.dot(a));
        if(angle > 0.05F)
        {
            float sina = (float)Math.sin(angle);
            float rd = (float)Math.sin((1.0F - t) * angle) / sina;
            float ra = (float)Math.sin(angle * t) / sina;
            res = comb(d, rd, a, ra);
        } else
        {
            res = comb(d, 1.0F - t, a, t);
        }
        return res;
    }

    public Vect axe()
    {
        return new Vect(x, y, z);
    }

    public static Quat slerp2(Quat d, Quat a, float tt)
    {
        d.normalize();
        a.normalize();
        float costheta = d.dot(a);
        // Quadratic ease-out: tt = 0.5 gives t = 0.75.
        float t = 1.0F - (tt - 1.0F) * (tt - 1.0F);
        Quat res;
        if(costheta < 0.9999F)
        {
            float theta = (float)Math.acos(costheta);
            float sintheta = (float)Math.sin(theta);
            float rd = (float)Math.sin((1.0F - t) * theta) / sintheta;
            float ra = (float)Math.sin(theta * t) / sintheta;
            res = comb(d, rd, a, ra);
        } else
        {
            res = comb(d, 1.0F - t, a, t);
        }
        // The blend is multiplied by an extra quaternion built from t. At tt = 0 that factor is
        // (1,0,0,0), so the result is exactly d.
        return mul(res, new Quat((float)Math.cos(t * 6.2832F), (float)Math.sin(t * 6.2832F), (float)Math.sin(t * 6.2832F), 0.0F));
    }

    public static Quat euler2quat(float psi, float theta, float phi)
    {
        // Uses the half-angles of theta and of psi ± phi; all-zero input gives (1,0,0,0).
        float th = theta / 2.0F;
        float psiMphi = (psi - phi) / 2.0F;
        float psiPphi = (psi + phi) / 2.0F;
        float w = (float)Math.cos(th) * (float)Math.cos(psiPphi);
        float x = (float)Math.sin(th) * (float)Math.cos(psiMphi);
        float y = (float)Math.sin(th) * (float)Math.sin(psiMphi);
        float z = (float)Math.cos(th) * (float)Math.sin(psiPphi);
        return new Quat(w, x, y, z);
    }

    public Quat(Vect v, float angle, float rapport)
    {
        // The vector part is read from v after v.normalize is called with sin(angle/2)·rapport; w
        // is cos(angle/2)·rapport.
        v.normalize((float)Math.sin(angle / 2.0F) * rapport);
        w = (float)Math.cos(angle / 2.0F) * rapport;
        x = v.x;
        y = v.y;
        z = v.z;
    }

    public float norme()
    {
        // Length over all four components; Angle and modifieAngle rely on it.
        return (float)Math.sqrt(x * x + y * y + z * z + w * w);
    }
}
