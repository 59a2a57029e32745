/*
 * Joins an anchor point on each of two bodies, in 12-bit fixed point, and optionally also holds
 * their relative angle. read builds it from the level stream. prepare must run before solve in
 * each step, because it fills the inverted 2x2 mass matrix, the rotated arms tmpA and tmpB, and
 * the position error tmpC that solve consumes. solve may run several times, and it keeps its last
 * impulse in tmpD for getImpulse.
 */
package unnamed;

import java.util.Vector;

public class Rope implements Constraint
{
   private Body bodyA;
   private Body bodyB;
   private Vec2 anchorA;
   private Vec2 anchorB;
   private boolean stiff;
   private int angle;

   private Matrix2D matrix = new Matrix2D();

   private Vec2 tmpA = new Vec2();
   private Vec2 tmpB = new Vec2();
   private Vec2 tmpC = new Vec2();
   private int tension = 0;
   private long totalMass;

   private Vec2 tmpD = new Vec2();

   /**
    * Static, so they are shared by every Rope: prepare and solve of two ropes must not run
    * interleaved from different threads.
    */
   private static Vec2 scratchA = new Vec2();
   private static Vec2 scratchB = new Vec2();
   
   public ElementLoader sprite = null;
   
   private Rope()
   {
   }

   public static Rope read(ResourceReader dis, Vector elements, ElementLoader elementLoader)
   {
      Rope rope;

      rope = new Rope();
      rope.bodyA = (Body) elements.elementAt(dis.readByte());
      rope.anchorA = dis.readVec2();

      rope.bodyB = (Body) elements.elementAt(dis.readByte());
      rope.anchorB = dis.readVec2();

      rope.stiff = dis.readByte() > 0;
      // Rest angle between the bodies at load time; a stiff rope drives their angle difference
      // back toward it.
      rope.angle = AngleMath.normalizeAngle(rope.bodyA.angle - rope.bodyB.angle);
      
      //load sprite if exists
      if (dis.getVersion() > 1792)
      {
         String spriteName = dis.readString();
         if (elementLoader != null) {
            rope.sprite = elementLoader.loadElement(spriteName, 4);
         }
      }

      return rope;
   }

   public boolean getStiff()
   {
      return stiff;
   }

   public void prepare()
   {
      int massA = (int) bodyA.getInvMass();
      int massB = (int) bodyB.getInvMass();
      long iA = bodyA.getInvInertia();
      long iB = bodyB.getInvInertia();
      // The summed inverse masses, shifted down 9 bits, form the diagonal base. The arm terms
      // below add each body's rotational share before the matrix is inverted.
      int invmass = (massA + massB) >> 9;

      bodyA.getTransform().transformInto(-anchorA.y, anchorA.x, tmpA);
      bodyB.getTransform().transformInto(anchorB.y, -anchorB.x, tmpB);
      matrix.m00 = invmass + (int) ((((long) tmpA.x * tmpA.x) >> 12) * iA + (((long) tmpB.x * tmpB.x) >> 12) * iB >> 21);
      matrix.m01 = (int) ((((long) tmpA.x * tmpA.y) >> 12) * iA + (((long) tmpB.x * tmpB.y) >> 12) * iB >> 21);
      matrix.m10 = matrix.m01;
      matrix.m11 = invmass + (int) ((((long) tmpA.y * tmpA.y) >> 12) * iA + (((long) tmpB.y * tmpB.y) >> 12) * iB >> 21);
      matrix.invert();

      bodyA.getWorldPointTo(anchorA, scratchA);
      bodyB.getWorldPointTo(anchorB, scratchB);
      tmpC.setDifference(scratchB, scratchA);
      tmpC.scale(World.maxMass);
      tmpC.scale(1024); // scale the position error by 1/4

      if (stiff)
      {
         totalMass = iA + iB;
         // The drift from the rest angle is scaled by World.maxMass and then by 3072/4096, three
         // quarters. The result becomes the target spin difference solve steers toward.
         tension = (int) ((AngleMath.angleDelta(angle, AngleMath.normalizeAngle(bodyA.angle - bodyB.angle))
            * World.maxMass >> 12) * 3072L >> 12);
      }
   }

   public void solve()
   {
      if (stiff && totalMass != 0)
      {
         // Relative spin minus the target, divided by the summed inverse inertias. The correction
         // goes to the two bodies with opposite signs.
         int error = (int)(((long)(bodyA.spin - bodyB.spin) - tension << 12) / totalMass);
         bodyA.spinBy(error);
         bodyB.spinBy(-error);
      }

      Vec2 u = scratchB;

      // Relative velocity of the two anchor points. Each arm-times-spin product drops 24 bits to
      // return to velocity scale.
      u.x = (int) ((long) bodyA.velocity.x -
         ((long) tmpA.x * (long) bodyA.spin >> 12 >> 12) - (long) bodyB.velocity.x -
         ((long) tmpB.x * (long) bodyB.spin >> 12 >> 12));
      u.y = (int) ((long) bodyA.velocity.y -
         ((long) tmpA.y * (long) bodyA.spin >> 12 >> 12) - (long) bodyB.velocity.y -
         ((long) tmpB.y * (long) bodyB.spin >> 12 >> 12));
      // Removing the position error and negating gives the velocity change wanted; the inverse
      // matrix turns that into the impulse.
      u.subtract(tmpC);
      u.multiply(-1);
      matrix.transformTo(u, scratchA);

      u = scratchA;
      bodyA.applyLinearImpulse(u);
      bodyA.spinBy((int) (((long) u.x * tmpA.x >> 12) + ((long) u.y * tmpA.y >> 12)));
      bodyB.spinBy((int) (((long) u.x * tmpB.x >> 12) + ((long) u.y * tmpB.y >> 12)));

      // Body B takes the opposite impulse. u is then negated back, so tmpD stores the impulse that
      // was applied to A.
      u.multiply(-1);
      bodyB.applyLinearImpulse(u);
      u.multiply(-1);
      
      tmpD.x = u.x;
      tmpD.y = u.y;
   }

   public void finish()
   {
   }
   
   public int getImpulse()
   {
      return tmpD.approxLength();
   }
   
   public boolean involves(Body l)
   {
      return bodyA == l || bodyB == l;
   }

   public boolean matches(Constraint d)
   {
      return d instanceof Rope
         && ((Rope) d).bodyA.sharesId(this.bodyA)
         && ((Rope) d).bodyB.sharesId(this.bodyB)
         && ((Rope) d).anchorA.x == this.anchorA.x
         && ((Rope) d).anchorA.y == this.anchorA.y
         && this.getStiff() == ((Rope) d).getStiff()
         ;
   }
}
