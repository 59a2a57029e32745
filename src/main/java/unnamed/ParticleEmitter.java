package unnamed;

import java.util.Random;

/**
 * Particles live in parallel arrays indexed by slot, with 4096 meaning 1.0. Velocity is implicit:
 * position minus previous position, advanced each step.
 */
public class ParticleEmitter 
{
    private int attackTime = 1 << 12;
    private int releaseTime = 0;
    private int attackStep = (int)((long)World.getScale() * attackTime) >> 12;
    private int releaseStep = (int)((long)World.getScale() * releaseTime) >> 12;
    private int ticks = 0;
    private int jitterBase = 0;
    private int jitterRange = 0;
    public int count = 0;
    private int lfoDepth = 2048;
    private int velocityScale = 1 << 12;
    private int bend = 0;
    private Body owner;
    private Vec2 origin;
    private Vec2 target;
    private boolean relative;
    private int modBase = 1 << 12;
    private int modDepth = 0;
    private int gainBase = 0;
    private int gainDepth = 0;
    public boolean active = true;
    public int[] xPositions;
    public int[] yPositions;
    public int[] prevX;
    public int[] prevY;
    public short[] counters;
    private Random random = new Random();
    private static Matrix2D rotator = new Matrix2D();
    private static Vec2 scratch = new Vec2();
    private static Vec2 scratch2 = new Vec2();
    public ElementLoader sample = null;
       
private ParticleEmitter() {
   }

 /**
  * Spawns one particle at a random point on the origin-to-target segment. Seed 0..4095 is the
  * fraction along it, so seed 2048 lands halfway.
  */
 public final void initParticle(int slot) {
      int seed = this.random.nextInt() & 4095;
      long y;
      if (this.owner == null) {
         this.xPositions[slot] = this.origin.x + (int)((long)seed * (long)(this.target.x - this.origin.x) >> 12);
         this.yPositions[slot] = this.origin.y + (int)((long)seed * (long)(this.target.y - this.origin.y) >> 12);
      } else if (this.relative) {
         this.xPositions[slot] = this.owner.position.x + this.origin.x + ((int)((long)seed * (long)(this.target.x - this.origin.x)) >> 12);
         this.yPositions[slot] = this.owner.position.y + this.origin.y + ((int)((long)seed * (long)(this.target.y - this.origin.y)) >> 12);
      } else {
         scratch.set(this.origin.x + (int)((long)seed * (long)(this.target.x - this.origin.x) >> 12), this.origin.y + (int)((long)seed * (long)(this.target.y - this.origin.y) >> 12));
         this.owner.getTransform().transformTo(scratch, scratch2);
         this.xPositions[slot] = scratch2.x + this.owner.position.x;
         this.yPositions[slot] = scratch2.y + this.owner.position.y;
      }

      // Random value in -2048..2047, so the spread is scaled by -0.5..+0.5. With gainDepth 4096
      // the angle varies by about ±2048 around gainBase.
      y = (long)((this.random.nextInt() & 4095) - 2048);
      int angle = this.gainBase + (int)((long)this.gainDepth * y >> 12);
      // The owner angle is added only in the rotated (non-relative) mode.
      if (!this.relative && this.owner != null) {
         angle += this.owner.angle;
      }

      angle = AngleMath.normalizeAngle(angle);
      rotator.setAngle(angle);
      y = (long)((this.random.nextInt() & 4095) - 2048);
      int magnitude = this.modBase + (int)((long)this.modDepth * y >> 12);
      rotator.transformInto(magnitude, 0, scratch);
      // velocity aliases the static scratch vector shared by every emitter. It is consumed before
      // any other call could overwrite it.
      Vec2 velocity = scratch;
      if (this.owner != null) {
         velocity.x += this.owner.velocity.x;
         velocity.y += this.owner.velocity.y;
      }

      velocity.scale((long)World.scale);
      // Previous position is set one velocity step behind, so the next step moves the particle by
      // that velocity.
      this.prevX[slot] = this.xPositions[slot] - velocity.x;
      this.prevY[slot] = this.yPositions[slot] - velocity.y;
   }

   public void emit() {
      // Each spawn adds 4096 to ticks, and spawning stops once ticks reaches attackStep or no slot
      // is free. The search resumes from the slot just filled.
      for(int slot = this.findFreeSlot(0); this.ticks < this.attackStep && slot != -1; slot = this.findFreeSlot(slot)) {
         int jitter = (this.random.nextInt() & 4095) - 2048;
         jitter = this.jitterBase + ((int)((long)jitter * (long)this.jitterRange) >> 12);
         // The counter is the particle lifetime in steps, from the jittered value times
         // World.maxMass over 2^24.
         this.counters[slot] = (short)((int)((long)jitter * (long)((int)World.maxMass)) >> 12 >> 12);
         this.initParticle(slot);
         this.ticks += 4096;
      }

      long jitter = (long)((this.random.nextInt() & 4095) - 2048);
      // Ticks is clamped at zero so the next emit never starts in debt.
      this.ticks = Math.max(0, this.ticks - this.attackStep - ((int)(jitter * (long)this.releaseStep) >> 12));
   }

   /**
    * Returns the first slot at or after startIndex whose counter is zero or below, or -1 when none
    * is free.
    */
   private final int findFreeSlot(int startIndex) {
      for(int i = startIndex; i < this.count; ++i) {
         if (this.counters[i] <= 0) {
            return i;
         }
      }

      return -1;
   }

   public void step() {
      this.emit();
      // Velocity keeps (4096 - bend)/4096 each step. For example, bend 409 keeps about 90%. Bend 0
      // takes the exact path without a multiply.
      int velocityFactor = 4096 - this.bend;

      int tmpAX;
      int tmpAY;
      ParticleEmitter ex;
      for(tmpAX = 0; tmpAX < this.count; ++tmpAX) {
         if ((ex = this).counters[tmpAX] > 0) {
            tmpAY = ex.xPositions[tmpAX];
            int tmpAPrevX = ex.yPositions[tmpAX];
            if (velocityFactor != 4096) {
               ex.xPositions[tmpAX] += (int)((long)velocityFactor * (long)(ex.xPositions[tmpAX] - ex.prevX[tmpAX])) >> 12;
               ex.yPositions[tmpAX] += (int)((long)velocityFactor * (long)(ex.yPositions[tmpAX] - ex.prevY[tmpAX])) >> 12;
            } else {
               ex.xPositions[tmpAX] += ex.xPositions[tmpAX] - ex.prevX[tmpAX];
               ex.yPositions[tmpAX] += ex.yPositions[tmpAX] - ex.prevY[tmpAX];
            }

            // The old position becomes the previous one only after the move, which preserves the
            // implicit velocity.
            ex.prevX[tmpAX] = tmpAY;
            ex.prevY[tmpAX] = tmpAPrevX;
            // The counter counts down, and a particle is dead once it reaches zero.
            --ex.counters[tmpAX];
         }
      }

      tmpAX = 0;
      tmpAY = 0;
      int tmpAGain = 0;
      int tmpAOffsetX = 0;
      int tmpAOffsetY = 0;
      int tmpAUnused = 0;
      ex = this;

      // insertion sort of the live particles by x position
      int tmpAOffsetLen;
      // Dead entries count as larger than any live one, so live particles gather at low indices in
      // ascending x. prevX/prevY move with them to keep each velocity.
      for(tmpAOffsetLen = 1; tmpAOffsetLen < ex.count; ++tmpAOffsetLen) {
         if (ex.counters[tmpAOffsetLen] > 0) {
            tmpAX = ex.xPositions[tmpAOffsetLen];
            tmpAY = ex.yPositions[tmpAOffsetLen];
            tmpAGain = ex.counters[tmpAOffsetLen];
            tmpAOffsetX = ex.prevX[tmpAOffsetLen];
            tmpAOffsetY = ex.prevY[tmpAOffsetLen];
            tmpAUnused = tmpAOffsetLen - 1;

            while(tmpAUnused >= 0 && (ex.xPositions[tmpAUnused] > tmpAX || ex.counters[tmpAUnused] <= 0)) {
               ex.xPositions[tmpAUnused + 1] = ex.xPositions[tmpAUnused];
               ex.yPositions[tmpAUnused + 1] = ex.yPositions[tmpAUnused];
               ex.counters[tmpAUnused + 1] = ex.counters[tmpAUnused];
               ex.prevX[tmpAUnused + 1] = ex.prevX[tmpAUnused];
               ex.prevY[tmpAUnused + 1] = ex.prevY[tmpAUnused];
               --tmpAUnused;
            }

            ex.xPositions[tmpAUnused + 1] = tmpAX;
            ex.yPositions[tmpAUnused + 1] = tmpAY;
            ex.counters[tmpAUnused + 1] = (short)tmpAGain;
            ex.prevX[tmpAUnused + 1] = tmpAOffsetX;
            ex.prevY[tmpAUnused + 1] = tmpAOffsetY;
         }
      }

   }

   /**
    * strength is step squared times velocityScale over 2^24; step 4096 with velocityScale 4096
    * gives 4096. Only positions move, so the push becomes velocity on the next step.
    */
   public void applyForce(Vec2 force, int step) {
      int strength = (int)((long)step * (long)step * (long)this.velocityScale >> 24);
      int i = 0;

      for(int count = this.count; i < count; ++i) {
         if (this.counters[i] > 0) {
            this.xPositions[i] += (int)((long)strength * (long)force.x) >> 12;
            this.yPositions[i] += (int)((long)strength * (long)force.y) >> 12;
         }
      }

   }

   /**
    * Shifts the particle by force, keeping its velocity. It then removes the velocity component
    * along force's direction and pushes the position back by that component scaled by lfoDepth.
    * The force vector passed in is changed by the call on it.
    */
   public void applyImpulse(Vec2 force, int index) {
      this.xPositions[index] -= force.x;
      this.yPositions[index] -= force.y;
      this.prevX[index] -= force.x;
      this.prevY[index] -= force.y;
      force.normalizeApprox();
      scratch2.set(this.xPositions[index] - this.prevX[index], this.yPositions[index] - this.prevY[index]);
      scratch.set(force);
      long dot = ((long)scratch2.x * (long)force.x + (long)scratch2.y * (long)force.y) >> 12;
      scratch.scale(dot);
      this.prevX[index] += scratch.x;
      this.prevY[index] += scratch.y;
      scratch.scale((long)this.lfoDepth);
      this.xPositions[index] -= scratch.x;
      this.yPositions[index] -= scratch.y;
   }

   public Body getOwner() {
      return this.owner;
   }

   /**
    * Steps are scaled by World.getScale() at call time. The field initialisers use the scale at
    * construction.
    */
   public void setLifetime(int attack, int release) {
      this.attackTime = attack;
      this.attackStep = (int)((long)World.getScale() * (long)this.attackTime) >> 12;
      this.releaseTime = release;
      this.releaseStep = (int)((long)World.getScale() * (long)this.releaseTime) >> 12;
   }

   public void setJitter(int base, int variance) {
      this.jitterBase = base;
      this.jitterRange = variance;
   }

   public void setLfoDepth(int depth) {
      this.lfoDepth = depth;
   }

   public void setVelocityScale(int scale) {
      this.velocityScale = scale;
   }

   public void setModulation(int base, int variance) {
      this.modBase = base;
      this.modDepth = variance;
   }

   public void setGain(int base, int variance) {
      this.gainBase = base;
      this.gainDepth = variance;
   }

   /**
    * Arrays are reallocated only when the count changes, leaving every slot zeroed and free. The
    * same count keeps live particles.
    */
   public void setCount(int newCount) {
      if (this.count != newCount) {
         this.count = newCount;
         this.xPositions = new int[newCount];
         this.yPositions = new int[newCount];
         this.prevX = new int[newCount];
         this.prevY = new int[newCount];
         this.counters = new short[newCount];
      }

   }

   public void setBend(int bend) {
      this.bend = bend;
   }

   /**
    * Fields must be read in this exact order. A sprite name follows only when the reader length
    * exceeds 1792.
    */
   public static ParticleEmitter read(ResourceReader reader, World world, ElementLoader loader) {
      ParticleEmitter emitter = new ParticleEmitter();
      emitter.owner = world.getBody(reader.readByte());
      emitter.relative = reader.readByte() != 0;
      emitter.origin = reader.readSize();
      emitter.target = reader.readSize();
      emitter.setGain(reader.readInt2(), reader.readInt2());
      emitter.setModulation(reader.readInt2(), reader.readInt2());
      emitter.setLifetime(reader.readInt2(), reader.readInt2());
      emitter.setJitter(reader.readInt2(), reader.readInt2());
      emitter.setCount(reader.readInt());
      emitter.setLfoDepth(reader.readInt2());
      emitter.setVelocityScale(reader.readInt2());
      emitter.setBend(reader.readInt2());
      if (reader.getLength() > 1792) {
         String spriteName = reader.readString();
         if (loader != null) {
            emitter.sample = loader.loadElement(spriteName, 5);
         }
      }

      return emitter;
   }
}
