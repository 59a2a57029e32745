/*
 * Reads a link between two bodies chosen by byte index and, each step, applies equal and opposite
 * impulses along the line between their world anchors. prepare must run before solve, since it
 * sets the axis, length, lever arms, angular factors and effectiveMass that solve uses. solve adds
 * each impulse to the total that getImpulse reports. The static vectors are scratch shared by
 * every Joint.
 */
package unnamed;

import java.util.Vector;

/**
 * Links an anchor on bodyA to one on bodyB. With anchorA above 0 it acts as a spring in
 * prepare; otherwise solve holds the anchors at restLength.
 */
public class Joint implements Constraint {
	private Body bodyA;
	private Body bodyB;
	private Vec2 localA;
	private Vec2 anchorB;
	private int restLength;
	public int anchorA;
	public ElementLoader element;
	private long speedA;
	private long speedB;
	private Vec2 axis;
	private int length;
	private Vec2 rA;
	private Vec2 rB;
	private long effectiveMass;
	private int accumulated;
	private static Vec2 impulse;
	private static Vec2 worldA;
	private static Vec2 worldB;

	private Joint() {
		anchorA = 0;
		element = null;
		axis = new Vec2();
		rA = new Vec2();
		rB = new Vec2();
		accumulated = 0;
	}

	public static Joint read(final ResourceReader in, final Vector shapeVec,
			final ElementLoader el) {
		final Joint j = new Joint();
		j.bodyA = (Body) shapeVec.elementAt(in.readByte());
		j.localA = in.readVec2();
		j.bodyB = (Body) shapeVec.elementAt(in.readByte());
		j.anchorB = in.readVec2();
		j.restLength = in.readInt();
		j.anchorA = in.readInt();
		if (in.getVersion() > 1792) {
			final String elementName = in.readString();
			if (el != null) {
				j.element = el.loadElement(elementName, 4);
			}
		}
		return j;
	}

	public Vec2 getWorldAnchorA() {
		return bodyA.getWorldPoint(localA);
	}

	public Vec2 getWorldAnchorB() {
		return bodyB.getWorldPoint(anchorB);
	}

	public Body getBodyA() {
		return bodyA;
	}

	public Body getBodyB() {
		return bodyB;
	}

	public void prepare() {
		bodyA.getWorldPointTo(localA, Joint.worldA);
		bodyB.getWorldPointTo(anchorB, Joint.worldB);
		axis.setDifference(Joint.worldB, Joint.worldA);
		// Coincident anchors give no axis, so prepare stops before dividing by zero.
		length = axis.approxLength();
		if (length == 0) {
			return;
		}
		bodyA.getTransform().transformTo(localA, rA);
		bodyB.getTransform().transformTo(anchorB, rB);
		axis.divideFixed(length);
		// speedA and speedB are the axis crossed with each lever arm, in 12-bit fixed point and
		// negated.
		speedA = -((long) axis.x * rA.y - (long) axis.y * rA.x >> 12);
		speedB = -((long) axis.x * rB.y - (long) axis.y * rB.x >> 12);
		final int rotB = (int) (bodyA.getInvInertia() * (speedA * speedA >> 12) >> 12);
		final int rotC = (int) (bodyB.getInvInertia() * (speedB * speedB >> 12) >> 12);
		// Sum of both bodies' getInvMass terms and their rotational terms along the axis;
		// solve divides by it.
		effectiveMass = bodyA.getInvMass() + rotB + bodyB.getInvMass() + rotC;
		if (anchorA > 0) {
			// The spring impulse scales with anchorA times the length error over World.maxMass,
			// and its sign flips as length passes restLength.
			final int impAmt = -(int) (((long) anchorA * (restLength - length) << 12) / World.maxMass >> 12);
			Joint.impulse.x = axis.x;
			Joint.impulse.y = axis.y;
			final Vec2 impulse = Joint.impulse;
			impulse.scale((long) impAmt);
			bodyA.applyImpulse(Joint.impulse, rA);
			// bodyB receives the same impulse reversed.
			Joint.impulse.multiply(-1);
			bodyB.applyImpulse(Joint.impulse, rB);
		}
	}

	public void solve() {
		// Springs are handled in prepare; a zero effectiveMass would divide by zero.
		if (anchorA > 0 || effectiveMass == 0L) {
			return;
		}
		// A quarter of the length error feeds back; an error of 400 gives 100.
		final long positionError = 1024L * (restLength - length) >> 12;
		// Each anchor's speed along the axis is its linear part minus the spin term.
		final long sA = ((long) bodyA.velocity.x * axis.x + (long) bodyA.velocity.y * axis.y >> 12)
				- (bodyA.spin * speedA >> 24);
		final long sB = ((long) bodyB.velocity.x * axis.x + (long) bodyB.velocity.y * axis.y >> 12)
				- (bodyB.spin * speedB >> 24);
		// The impulse cancels the relative anchor speed plus the scaled position error, divided by
		// effectiveMass.
		final int impAmt = -(int) ((sA - sB + (positionError * World.maxMass >> 12) << 24)
				/ effectiveMass);
		Joint.impulse.x = axis.x;
		Joint.impulse.y = axis.y;
		final Vec2 impulse = Joint.impulse;
		impulse.scale((long) impAmt);
		bodyA.applyImpulse(Joint.impulse, rA);
		Joint.impulse.multiply(-1);
		bodyB.applyImpulse(Joint.impulse, rB);
		accumulated += impAmt;
	}

	public void finish() {
	}

	public int getImpulse() {
		return accumulated;
	}

	public boolean involves(final Body b) {
		return bodyA == b || bodyB == b;
	}

	/**
	 * Two joints match when they link bodies sharing ids at identical local anchors; restLength
	 * and anchorA are not compared.
	 */
	public boolean matches(final Constraint f) {
		return f instanceof Joint
				&& ((Joint) f).bodyA.sharesId(bodyA)
				&& ((Joint) f).bodyB.sharesId(bodyB)
				&& ((Joint) f).localA.x == localA.x
				&& ((Joint) f).localA.y == localA.y
				&& ((Joint) f).anchorB.x == anchorB.x
				&& ((Joint) f).anchorB.y == anchorB.y;
	}

	static {
		Joint.impulse = new Vec2();
		Joint.worldA = new Vec2();
		Joint.worldB = new Vec2();
	}
}
