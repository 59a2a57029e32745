package unnamed;

import java.util.Random;

/**
 * Particles live in parallel arrays indexed by slot, with 4096 meaning 1.0. Velocity is implicit:
 * position minus previous position, advanced each step.
 */
public class ParticleEmitter 
{
    private int rate = 1 << 12;
    private int rateJitter = 0;
    private int rateStep = (int)((long)World.getScale() * rate) >> 12;
    private int rateJitterStep = (int)((long)World.getScale() * rateJitter) >> 12;
    private int spawned = 0;
    private int lifetimeBase = 0;
    private int lifetimeRange = 0;
    public int count = 0;
    private int bounce = 2048;
    private int gravityScale = 1 << 12;
    private int drag = 0;
    private Body owner;
    private Vec2 origin;
    private Vec2 target;
    private boolean relative;
    private int speedBase = 1 << 12;
    private int speedRange = 0;
    private int angleBase = 0;
    private int angleRange = 0;
    public boolean active = true;
    public int[] xPositions;
    public int[] yPositions;
    public int[] prevX;
    public int[] prevY;
    public short[] lifetimes;
    private Random random = new Random();
    private static Matrix2D rotator = new Matrix2D();
    private static Vec2 scratch = new Vec2();
    private static Vec2 scratch2 = new Vec2();
    public ElementLoader sprite = null;
       
private ParticleEmitter() {
   }

 /**
  * Spawns one particle at a random point on the origin-to-target segment. Seed 0..4095 is the
  * fraction along it, so seed 2048 lands halfway.
  */
 public final void initParticle(int slot) {
      int seed = this.random.nextInt() & 4095;
      long spread;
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

      // Random value in -2048..2047, so the spread is scaled by -0.5..+0.5. With angleRange 4096
      // the angle varies by about ±2048 around angleBase.
      spread = (long)((this.random.nextInt() & 4095) - 2048);
      int angle = this.angleBase + (int)((long)this.angleRange * spread >> 12);
      // The owner angle is added only in the rotated (non-relative) mode.
      if (!this.relative && this.owner != null) {
         angle += this.owner.angle;
      }

      angle = AngleMath.normalizeAngle(angle);
      rotator.setAngle(angle);
      spread = (long)((this.random.nextInt() & 4095) - 2048);
      int magnitude = this.speedBase + (int)((long)this.speedRange * spread >> 12);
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
      // Each spawn adds 4096 to spawned, and spawning stops once spawned reaches rateStep or no slot
      // is free. The search resumes from the slot just filled.
      for(int slot = this.findFreeSlot(0); this.spawned < this.rateStep && slot != -1; slot = this.findFreeSlot(slot)) {
         int jitter = (this.random.nextInt() & 4095) - 2048;
         jitter = this.lifetimeBase + ((int)((long)jitter * (long)this.lifetimeRange) >> 12);
         // The lifetime is in steps, from the jittered value times World.maxMass over 2^24.
         this.lifetimes[slot] = (short)((int)(jitter * World.maxMass) >> 12 >> 12);
         this.initParticle(slot);
         this.spawned += 4096;
      }

      long jitter = (long)((this.random.nextInt() & 4095) - 2048);
      // Ticks is clamped at zero so the next emit never starts in debt.
      this.spawned = Math.max(0, this.spawned - this.rateStep - ((int)(jitter * (long)this.rateJitterStep) >> 12));
   }

   /**
    * Returns the first slot at or after startIndex whose lifetime is zero or below, or -1 when none
    * is free.
    */
   private final int findFreeSlot(int startIndex) {
      for(int i = startIndex; i < this.count; ++i) {
         if (this.lifetimes[i] <= 0) {
            return i;
         }
      }

      return -1;
   }

   public void step() {
      this.emit();
      // Velocity keeps (4096 - drag)/4096 each step. For example, drag 409 keeps about 90%. Drag 0
      // takes the exact path without a multiply.
      int velocityFactor = 4096 - this.drag;

      for(int i = 0; i < this.count; ++i) {
         if (this.lifetimes[i] > 0) {
            int oldX = this.xPositions[i];
            int oldY = this.yPositions[i];
            if (velocityFactor != 4096) {
               this.xPositions[i] += (int)((long)velocityFactor * (long)(this.xPositions[i] - this.prevX[i])) >> 12;
               this.yPositions[i] += (int)((long)velocityFactor * (long)(this.yPositions[i] - this.prevY[i])) >> 12;
            } else {
               this.xPositions[i] += this.xPositions[i] - this.prevX[i];
               this.yPositions[i] += this.yPositions[i] - this.prevY[i];
            }

            // The old position becomes the previous one only after the move, which preserves the
            // implicit velocity.
            this.prevX[i] = oldX;
            this.prevY[i] = oldY;
            // The lifetime counts down, and a particle is dead once it reaches zero.
            --this.lifetimes[i];
         }
      }

      // insertion sort of the live particles by x position
      // Dead entries count as larger than any live one, so live particles gather at low indices in
      // ascending x. prevX/prevY move with them to keep each velocity.
      for(int i = 1; i < this.count; ++i) {
         if (this.lifetimes[i] > 0) {
            int x = this.xPositions[i];
            int y = this.yPositions[i];
            int lifetime = this.lifetimes[i];
            int px = this.prevX[i];
            int py = this.prevY[i];
            int j = i - 1;

            while(j >= 0 && (this.xPositions[j] > x || this.lifetimes[j] <= 0)) {
               this.xPositions[j + 1] = this.xPositions[j];
               this.yPositions[j + 1] = this.yPositions[j];
               this.lifetimes[j + 1] = this.lifetimes[j];
               this.prevX[j + 1] = this.prevX[j];
               this.prevY[j + 1] = this.prevY[j];
               --j;
            }

            this.xPositions[j + 1] = x;
            this.yPositions[j + 1] = y;
            this.lifetimes[j + 1] = (short)lifetime;
            this.prevX[j + 1] = px;
            this.prevY[j + 1] = py;
         }
      }

   }

   /**
    * strength is step squared times gravityScale over 2^24; step 4096 with gravityScale 4096
    * gives 4096. Only positions move, so the push becomes velocity on the next step.
    */
   public void applyForce(Vec2 force, int step) {
      int strength = (int)((long)step * (long)step * (long)this.gravityScale >> 24);
      int i = 0;

      for(int count = this.count; i < count; ++i) {
         if (this.lifetimes[i] > 0) {
            this.xPositions[i] += (int)((long)strength * (long)force.x) >> 12;
            this.yPositions[i] += (int)((long)strength * (long)force.y) >> 12;
         }
      }

   }

   /**
    * Shifts the particle by force, keeping its velocity. It then removes the velocity component
    * along force's direction and pushes the position back by that component scaled by bounce.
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
      scratch.scale((long)this.bounce);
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
   public void setRate(int rate, int jitter) {
      this.rate = rate;
      this.rateStep = (int)((long)World.getScale() * (long)this.rate) >> 12;
      this.rateJitter = jitter;
      this.rateJitterStep = (int)((long)World.getScale() * (long)this.rateJitter) >> 12;
   }

   public void setLifetime(int base, int variance) {
      this.lifetimeBase = base;
      this.lifetimeRange = variance;
   }

   public void setBounce(int bounce) {
      this.bounce = bounce;
   }

   public void setGravityScale(int scale) {
      this.gravityScale = scale;
   }

   public void setSpeed(int base, int variance) {
      this.speedBase = base;
      this.speedRange = variance;
   }

   public void setAngle(int base, int variance) {
      this.angleBase = base;
      this.angleRange = variance;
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
         this.lifetimes = new short[newCount];
      }

   }

   public void setDrag(int drag) {
      this.drag = drag;
   }

   /**
    * Fields must be read in this exact order. A sprite name follows only when the reader version
    * exceeds 1792.
    */
   public static ParticleEmitter read(ResourceReader reader, World world, ElementLoader loader) {
      ParticleEmitter emitter = new ParticleEmitter();
      emitter.owner = world.getBody(reader.readByte());
      emitter.relative = reader.readByte() != 0;
      emitter.origin = reader.readVec2();
      emitter.target = reader.readVec2();
      emitter.setAngle(reader.readInt(), reader.readInt());
      emitter.setSpeed(reader.readInt(), reader.readInt());
      emitter.setRate(reader.readInt(), reader.readInt());
      emitter.setLifetime(reader.readInt(), reader.readInt());
      emitter.setCount(reader.readInt());
      emitter.setBounce(reader.readInt());
      emitter.setGravityScale(reader.readInt());
      emitter.setDrag(reader.readInt());
      if (reader.getVersion() > 1792) {
         String spriteName = reader.readString();
         if (loader != null) {
            emitter.sprite = loader.loadElement(spriteName, 5);
         }
      }

      return emitter;
   }
}
