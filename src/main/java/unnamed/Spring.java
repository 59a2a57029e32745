/*
 * A single-body constraint read from the level stream, with two modes. In rotation-lock mode it
 * pushes the body's spin toward the target stored in offset. Otherwise it pushes the body's
 * velocity along the direction (offset, length), mapped into body space first when usePulley is
 * set. In both modes pullB accumulates the applied impulse, clamped to plus or minus width;
 * prepare reapplies it, then solve adds each new correction.
 */
package unnamed;

import java.util.Vector;

public class Spring implements Constraint
{
   private Body body;
   private int offset;
   private int length;
   private boolean lockRotation;
   private boolean usePulley;
   private int width;
   private static Vec2 scratchA = new Vec2();
   private static Vec2 scratchB = new Vec2();
   private static Vec2 scratchC = new Vec2();

   private Vec2 offsetA = new Vec2();
   private Vec2 offsetB = new Vec2();
   private Vec2 pullA = new Vec2();
   private Vec2 pullB = new Vec2();

   public ElementLoader sprite = null;
   
   private Spring()
   {
   }

   public static Spring read(ResourceReader dis, Vector elements, ElementLoader elementLoader)
   {
      Spring spring;

      spring = new Spring();
      spring.body = (Body) elements.elementAt(dis.readByte());
      spring.offset = dis.readInt();
      spring.length = dis.readInt();
      spring.width = dis.readInt();
      
      //read settings
      int setting = dis.readByte();
      // Bit 0 selects rotation lock and bit 1 the pulley frame; other bits are ignored.
      spring.lockRotation = (setting & 1) > 0;
      spring.usePulley = (setting & 2) > 0;
      
      //load sprite if exists
      if (dis.getVersion() > 1792)
      {
         String spriteName = dis.readString();
         if (elementLoader != null) {
            spring.sprite = elementLoader.loadElement(spriteName, 4);
         }
      }
      
      return spring;
   }

   public void prepare()
   {
      if (lockRotation)
      {
         // Reapplies the angular impulse accumulated in earlier steps before solve corrects
         // further.
         body.spinBy(pullB.x);
         return;
      }

      scratchA.set(offset, length);
      if (usePulley)
      {
         // Maps the direction through the inverse of the body's current transform.
         Matrix2D xform = new Matrix2D(body.getTransform());
         xform.invert();
         xform.transformTo(scratchA, offsetB);
      }
      else
      {
         offsetB.x = scratchA.x;
         offsetB.y = scratchA.y;
      }

      pullA.x = offsetB.x;
      pullA.y = offsetB.y;
      pullA.normalize();
      body.applyLinearImpulse(pullB);
   }

   public void solve()
   {
      if (lockRotation)
      {
         // Spin error against the target, multiplied by the inverse inertia and shifted down 24
         // bits.
         int delta = (int) ((body.spin - offset) * body.shape.invInertia >> 24);

         scratchC.x = pullB.x;
         // The total is clamped, not the step. For example, with width 100, a stored 90 and a
         // delta of 30, the total becomes 100, so only 10 is applied.
         pullB.x = Math.max(Math.min(pullB.x + delta, width), -width);
         body.spinBy(pullB.x - scratchC.x);
         return;
      }

      offsetA.x = offsetB.x;
      offsetA.y = offsetB.y;

      // projection of the body's velocity onto pullA
      long tmp = ((long) pullA.x * body.velocity.x + (long) pullA.y * body.velocity.y) >> 12;
      // Removes the velocity part along pullA from the direction. The rest, scaled by the inverse
      // mass, is the impulse step.
      offsetA.addScaled(pullA, -tmp);
      offsetA.scale((long) body.shape.invMass);

      scratchC.set(pullB);
      pullB.x += offsetA.x;
      pullB.y += offsetA.y;
      // Each component is clamped to [-width, width] on its own, not by length.
      pullB.atMost(width);
      pullB.atLeast(-width);
      scratchB.setDifference(pullB, scratchC);
      body.applyLinearImpulse(scratchB);
   }

   public void finish()
   {
   }

   public boolean matches(Constraint d)
   {
      return d instanceof Spring
         && this.body.sharesId(((Spring) d).body)
         && this.offset == ((Spring) d).offset
         && this.length == ((Spring) d).length
         && this.lockRotation == ((Spring) d).lockRotation
         && this.usePulley == ((Spring) d).usePulley
         && this.width == ((Spring) d).width
         ;
   }

   public boolean involves(Body b)
   {
      return b.sharesId(this.body);
   }
   
   public int getImpulse()
   {
      return pullB.approxLength();
   }
}
