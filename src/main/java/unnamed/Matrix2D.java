/*
 * Holds a 2x2 matrix whose entries are fixed point scaled by 2 to the power shift, 15 by default.
 * setAngle fills it from AngleMath's sine table, and the transform methods multiply each entry by
 * a vector component and shift each product down before adding. invert rewrites the matrix in
 * place, so callers needing the original must copy it first.
 */
package unnamed;

public class Matrix2D {

    public long           m00          = 0L;
    public long           m01          = 0L;
    public long           m10          = 0L;
    public long           m11          = 0L;
    private int shift= 15;

    public Matrix2D() {}
    public Matrix2D(int shift)
    {
        this.shift=shift;
    }
    public Matrix2D(Matrix2D m) {
        this.m00 = m.m00;
        this.m01 = m.m01;
        this.m10 = m.m10;
        this.m11 = m.m11;
        this.shift=m.shift;
    }

    public void copyFrom(Matrix2D o) {
        this.m00 = o.m00;
        this.m01 = o.m01;
        this.m10 = o.m10;
        this.m11 = o.m11;
        this.shift = o.shift;
    }

    static public Matrix2D fromAngle(int angle) {
        Matrix2D m2d = new Matrix2D();
        m2d.setAngle(angle);
        return m2d;
    }

    public void setAngle(int angle) {
        // The first entry is read at an offset index that wraps back by 1608 when it goes past
        // that value; the second is read directly at angle shifted down 16.
        int detailIndex = ( angle + 26353589) >> 16;
        if (detailIndex > 1608) detailIndex -= 1608;

        short sin = AngleMath.sineTable[detailIndex];
        short cos = AngleMath.sineTable[angle >> 16];

        m00 = sin;
        m10 = -cos;
        m01 = cos;
        m11 = sin;
    }

    public final Vec2 transform(Vec2 vector) {
        // Allocates a new result; transformTo and transformInto write into a caller's vector.
        Vec2 v = new Vec2();
        v.x = (int) ((m00 * vector.x >> shift) + (m10 * vector.y >> shift));
        v.y = (int) ((m01 * vector.x >> shift) + (m11 * vector.y >> shift));
        return v;
    }

    public final void transformInto(int x, int y, Vec2 v) {
        v.x = (int) ((m00 * x >> shift) + (m10 * y >> shift));
        v.y = (int) ((m01 * x >> shift) + (m11 * y >> shift));
    }

    public final void transformTo(Vec2 vector, Vec2 v) {
        v.x = (int) ((m00 * vector.x >> shift) + (m10 * vector.y >> shift));
        v.y = (int) ((m01 * vector.x >> shift) + (m11 * vector.y >> shift));
    }

    public final void invert() {
        // The determinant, shifted down to keep the same scale as the entries.
        long m = (m00 * m11 - m01 * m10) >> shift;
        // A singular matrix has no inverse, so it becomes all zeros.
        if (m == 0L) {
            m00 = 0L;
            m01 = 0L;
            m10 = 0L;
            m11 = 0L;
        } else {
            // Three XORs swap m00 and m11 without a temporary.
            m00 ^= m11;
            m11 ^= m00;
            m00 ^= m11;
            m01 = -m01;
            m10 = -m10;
            // Shifting up before dividing keeps the scale; for the identity with shift 15, m00 is
            // 32768, the determinant is 32768, and m00 stays 32768.
            m00 = (m00 << shift) / m;
            m01 = (m01 << shift) / m;
            m10 = (m10 << shift) / m;
            m11 = (m11 << shift) / m;
        }
    }
}
