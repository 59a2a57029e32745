/*
 * A mutable 2D integer vector in 12-bit fixed point, where 4096 is 1.0 as in UNIT_X. Most methods
 * change this vector in place. Fixed-point products go through long intermediates and shift right
 * 12 bits to return to scale. isLeftOf and intersect share two static scratch vectors, so they
 * must not run at once from several threads.
 */
package unnamed;

public class Vec2
{
   public int x = 0;
   public int y = 0;

   private static Vec2 scratchA = new Vec2();
   private static Vec2 scratchB = new Vec2();

   public static final Vec2 UNIT_X = new Vec2(4096, 0);

   public Vec2()
   {
   }

   public Vec2(int x, int y)
   {
      this.x = x;
      this.y = y;
   }

   public Vec2(Vec2 a)
   {
      this.x = a.x;
      this.y = a.y;
   }

   public final void set(Vec2 a)
   {
      x = a.x;
      y = a.y;
   }

   public final void set(int x, int y)
   {
      this.x = x;
      this.y = y;
   }

   public final void setDifference(Vec2 a, Vec2 b)
   {
      x = a.x - b.x;
      y = a.y - b.y;
   }

   /**
    * s is fixed point, so s = 2048 halves a.
    */
   public final void setScaled(Vec2 a, long s)
   {
      x = (int) (s * a.x >> 12);
      y = (int) (s * a.y >> 12);
   }

   public boolean equals(Object a)
   {
      if (a instanceof Vec2)
      {
         return x == ((Vec2) a).x && y == ((Vec2) a).y;
      }
      return false;
   }

   public int hashCode()
   {
      return 31 * x + y;
   }

   public final void addScaled(Vec2 a, long s)
   {
      x += (int) (s * a.x >> 12);
      y += (int) (s * a.y >> 12);
   }

   public final void addScaledXY(int vx, int vy, long s)
   {
      x += (int) (s * vx >> 12);
      y += (int) (s * vy >> 12);
   }

   public final void subtract(Vec2 a)
   {
      x -= a.x;
      y -= a.y;
   }

   public final void scale(long s)
   {
      x = (int) (s * x >> 12);
      y = (int) (s * y >> 12);
   }

   public final void multiply(int s)
   {
      x *= s;
      y *= s;
   }

   /**
    * Fixed-point division: s = 8192 (2.0) halves the vector. s must not be zero.
    */
   public final void divideFixed(int s)
   {
      x = (int) (((long) x << 12) / s);
      y = (int) (((long) y << 12) / s);
   }
   
   public final void divide(int s)
   {
      x /= s;
      y /= s;
   }

   /**
    * Turns (x, y) into (y, -x); for example (1, 0) becomes (0, -1).
    */
   public final void rotate90()
   {
      int tmp = x;
      x = y;
      y = -tmp;
   }

   /**
    * Returns x² + y² as a plain integer by shifting 24 bits. lengthSquaredFixed shifts 12 bits and
    * keeps fixed point: for (4096, 0) they give 1 and 4096.
    */
   public final int normSquaredScaled()
   {
      return (int)(((long)x * x + (long)y * y) >> 24);
   }

   public final int lengthSquaredFixed()
   {
      return (int)(((long)x * x + (long)y * y) >> 12);
   }
   
   public final int approxLength()
   {
      int xabs = (x < 0) ? -x : x;
      int yabs = (y < 0) ? -y : y;
      int tmp;

      if (xabs < yabs)
      {
         xabs ^= yabs;
         yabs ^= xabs;
         xabs ^= yabs;
      }

      // The estimate is about 0.96 times the larger part plus 0.40 times the smaller.
      yabs += (yabs >> 1);

      tmp = xabs - (xabs >> 5) - (xabs >> 7) + (yabs >> 2) + (yabs >> 6);

      // one Newton step on the estimate
      return tmp == 0 ? 0 : (int) (((long) x * x + (long) y * y) / tmp + tmp) >> 1;
   }
   
   public final int approxLengthFast()
   {
      int xabs = (x < 0) ? -x : x;
      int yabs = (y < 0) ? -y : y;

      if (xabs < yabs)
      {
         xabs ^= yabs;
         yabs ^= xabs;
         xabs ^= yabs;
      }

      yabs += (yabs >> 1);

      return xabs - (xabs >> 5) - (xabs >> 7) + (yabs >> 2) + (yabs >> 6);
   }

   public final void normalize()
   {
      int length = approxLength();
      if (length == 0) return;

      // Scales the vector to length 4096; a zero vector is left as it is.
      x = (int) ((long) x * 4096 / (long) length);
      y = (int) ((long) y * 4096 / (long) length);
   }

   public final void normalizeApprox()
   {
      int length = approxLengthFast();
      if (length == 0) return;

      x = (int) ((long) x * 4096 / length);
      y = (int) ((long) y * 4096 / length);
   }

   public final long cross(Vec2 a)
   {
      // The z part of the 2D cross product, in fixed point. It is positive when a lies
      // counter-clockwise of this vector.
      return ((long) x * (long) a.y - (long) y * (long) a.x) >> 12;
   }
   
   public final void rotateScaled(long s)
   {
      long tmp = x;
      // A quarter turn like rotate90, scaled by s with 24 bits dropped, so s = 1 << 24 gives
      // exactly rotate90.
      x = (int) (s * y >> 12 >> 12);
      y = -(int) (s * tmp >> 12 >> 12);
   }

   public final boolean isLeftOf(Vec2 prev, Vec2 next) 
   {
      scratchA.setDifference(next, prev);
      scratchB.setDifference(this, prev);
      // True when this point lies counter-clockwise of the line running from prev to next.
      return scratchA.cross(scratchB) > 0;
   }

   public static boolean intersect(Vec2 a1, Vec2 a2, Vec2 b1, Vec2 b2, Vec2 o)
   {
      Vec2 da = scratchA;
      Vec2 db = scratchB;
      da.setDifference(a2, a1);
      db.setDifference(b2, b1);

      // A zero denom means parallel or degenerate segments, so no point is reported.
      long denom = db.cross(da);
      if (denom == 0) return false;

      long sa = a1.cross(da) - b1.cross(da);
      long sb = a1.cross(db) - b1.cross(db);

      // Both parameters must lie between 0 and denom on the side of denom's sign, so the crossing
      // is inside both segments, ends included.
      if ((denom > 0 && (sa < 0 || sa > denom || sb < 0 || sb > denom))
         || (denom < 0 && (sa > 0 || sa < denom || sb > 0 || sb < denom))) return false;

      // The point is computed from each segment's parametric form and the two are averaged. o is
      // written only on success.
      o.x = (a1.x + (int) (sb * da.x / denom) + b1.x + (int) (sa * db.x / denom)) / 2;
      o.y = (a1.y + (int) (sb * da.y / denom) + b1.y + (int) (sa * db.y / denom)) / 2;
      return true;
   }
   
   public final void atLeast(int a)
   {
      // Each component is clamped on its own, not the length.
      x = Math.max(x, a);
      y = Math.max(y, a);
   }
   
   public final void atMost(int a)
   {
      x = Math.min(x, a);
      y = Math.min(y, a);
   }
}
