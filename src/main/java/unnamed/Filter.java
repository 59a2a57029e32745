/*
 * Tests bodies or constraints each time apply runs and reports matches through Callback.onHit, or
 * attaches a script when one is set. Kinds 0 to 4 and 6 test one chosen body or every body. Kind 5
 * tests bodies whose bounds overlap a target body read with the filter, and kind 10 tests
 * constraint impulse. An optional shape limits body tests to bodies using that shape. When
 * negated, a hits list makes each object report once until it stops matching.
 */
package unnamed;

import java.util.Vector;

public class Filter {
	private int kind;
	public int id = -1;
	private boolean negated = false;
	/**
	 * The bounds' meaning depends on kind: an x and y box for 0, a range in low and high for 1, 2,
	 * 3 and 10, direction switches for 4, and an angle offset with a threshold for 6.
	 */
	private int low;
	private int high;
	private int highX;
	private int highY;
	private Object target;
	private Body body;
	private Polygon shape;
	private Constraint constraint;
	private Script script;
	private Vector hits = null;
	public ElementLoader element = null;
	/**
	 * Scratch objects shared by every Filter for kind 6.
	 */
	private static Matrix2D rotation = new Matrix2D();
	private static Vec2 axis = new Vec2();
	private static Vec2 diff = new Vec2();

	public Filter(final int kind) {
		this.kind = kind;
	}

	public static Filter read(final ResourceReader in, final World world,
			final ElementLoader el) {
		final int kind = in.readByte();
		int version;
		// A version whose high byte is 4 or more marks the newer layout, with a negated byte and a
		// constraint index in place of one skipped byte.
		if (((version = in.getVersion()) & 0xFF00) < 1024) {
			in.readByte();
		}
		final Filter filter = new Filter(kind);
		if ((version & 0xFF00) >= 1024) {
			filter.setNegated(in.readByte() > 0);
		}
		int idx;
		// A negative index or 255 leaves the reference null, so apply scans all bodies.
		if ((idx = in.readByte()) >= 0 && idx != 255) {
			filter.body = world.getBodies()[idx];
		}
		if ((idx = in.readByte()) >= 0 && idx != 255) {
			filter.shape = (Polygon) world.getShapeList().getItems()
					.elementAt(idx);
		}
		if ((version & 0xFF00) >= 1024 && (idx = in.readByte()) >= 0 && idx != 255) {
			filter.constraint = world.getJointArray()[idx];
		}
		filter.low = in.readInt();
		filter.high = in.readInt();
		filter.highX = in.readInt();
		filter.highY = in.readInt();
		// Kind 5 carries its target body inline in the stream.
		if (filter.kind == 5) {
			filter.target = Body.deserialize(in, world.shapeList.getItems(),
					el);
		}
		// Versions above 1792 carry an element name, read even when el is null so the stream stays
		// aligned.
		if (in.getVersion() > 1792) {
			final String elementName = in.readString();
			if (el != null) {
				filter.element = el.loadElement(elementName, 3);
			}
		}
		return filter;
	}

	/**
	 * A fresh hits list is made on each call, so toggling forgets remembered matches.
	 */
	public void setNegated(final boolean value) {
		negated = value;
		if (value) {
			hits = new Vector();
		} else {
			hits = null;
		}
	}

	public boolean apply(final World world, final Callback cb) {
		boolean result = false;
		switch (kind) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 6: {
			if (body != null) {
				result = matchBody(world, body, cb);
				break;
			}
			// |= still calls matchBody for every body after one matches, so each body can report.
			for (int i = 0; i < world.bodyCount; ++i) {
				result |= matchBody(world, world.bodies[i], cb);
			}
			break;
		}
		case 5: {
			if (body != null) {
				result = matchBody(world, body, cb);
				break;
			}
			final Body[] bodies = world.bodies;
			final Body targetBody = (Body) target;
			for (int i = 0; i < world.bodyCount; ++i) {
				// Only active bodies whose bounds overlap the target's, with touching edges
				// counted, are tested.
				if (bodies[i].active
						&& (bodies[i].minY <= targetBody.maxY && targetBody.minY <= bodies[i].maxY)
						&& (bodies[i].minX <= targetBody.maxX && targetBody.minX <= bodies[i].maxX)) {
					result |= matchBody(world, bodies[i], cb);
				}
			}
			break;
		}
		case 10: {
			// Kind 10 ignores body and shape and tests constraints.
			if (constraint != null) {
				result = matchConstraint(constraint, cb);
				break;
			}
			for (int i = 0; i < world.jointCount; ++i) {
				result |= matchConstraint(world.joints[i], cb);
			}
			break;
		}
		}
		return result;
	}

	private final boolean matchBody(final World world, final Body body,
			final Callback cb) {
		if (shape != null && body.shape != shape) {
			return false;
		}
		// A miss leaves obj at the body, so a negated filter forgets a body that stops matching.
		Object obj = body;
		boolean hit = false;
		switch (kind) {
		case 0: {
			// Position must lie in [low, highX] on x and [high, highY] on y; with low 0, highX
			// 100, high 0 and highY 50, a body at (40, 60) misses.
			if (low <= body.position.x && body.position.x <= highX
					&& high <= body.position.y && body.position.y <= highY) {
				hit = true;
				obj = body;
				break;
			}
			break;
		}
		case 1: {
			// Squared velocity length must lie in [low, high].
			final int dist = body.velocity.lengthSquaredFixed();
			if (low <= dist && dist <= high) {
				hit = true;
				obj = body;
				break;
			}
			break;
		}
		case 2: {
			if (low <= body.angle && body.angle <= high) {
				hit = true;
				obj = body;
				break;
			}
			break;
		}
		case 3: {
			if (low <= body.spin && body.spin <= high) {
				hit = true;
				obj = body;
				break;
			}
			break;
		}
		case 4: {
			// The array ends at its first null. A positive low, high, highX or highY each enables
			// one test of the contact point against the body's position, and the hit object is the
			// contact, not the body.
			final Contact[] contacts = body.getContactArray();
			for (int i = 0; i < contacts.length; ++i) {
				if (contacts[i] == null) {
					break;
				}
				if ((low > 0 && contacts[i].atVertexA.y < body.position.y)
						|| (high > 0 && contacts[i].atVertexA.x > body.position.x)
						|| (highX > 0 && contacts[i].atVertexA.y > body.position.y)
						|| (highY > 0 && contacts[i].atVertexA.x < body.position.x)) {
					hit = true;
					obj = contacts[i];
					break;
				}
			}
			break;
		}
		case 5: {
			final Contact c = ContactSolver.computeContact(body,
					(Body) target);
			if (c != null) {
				hit = true;
				obj = body;
				break;
			}
			break;
		}
		case 6: {
			// axis is unit x turned by low plus the body angle; a contact point hits when its
			// normalized offset from the body position has a dot product with axis, after the
			// 12-bit shift, of at least high.
			final int angle = AngleMath.normalizeAngle(low
					+ body.getAngle());
			Filter.rotation.setAngle(angle);
			Filter.rotation.transformTo(Vec2.UNIT_X, Filter.axis);
			final Contact[] contacts = body.getContactArray();
			for (int i = 0; i < contacts.length; ++i) {
				if (contacts[i] == null) {
					break;
				}
				Filter.diff.setDifference(body.position, contacts[i].atVertexA);
				Filter.diff.normalize();
				final long dot = ((long) Filter.axis.x * Filter.diff.x + (long) Filter.axis.y
						* Filter.diff.y) >> 12;
				if (dot >= high) {
					hit = true;
					obj = contacts[i];
					break;
				}
				// The second point is tried only for contacts that have two.
				if (!contacts[i].isSinglePoint()) {
					Filter.diff.setDifference(body.position, contacts[i].atVertexB);
					Filter.diff.normalize();
					final long dot2 = ((long) Filter.axis.x * Filter.diff.x + (long) Filter.axis.y
							* Filter.diff.y) >> 12;
					if (dot2 >= high) {
						hit = true;
						obj = contacts[i];
						break;
					}
				}
			}
			break;
		}
		}
		if (hit) {
			// A negated filter reports only the first hit on an object; a set script is attached
			// in place of the callback.
			if (!negated || addHit(obj)) {
				if (script == null) {
					cb.onHit(this, obj);
				} else {
					script.attach(body, world);
				}
			}
		} else if (negated) {
			removeHit(obj);
		}
		return hit;
	}

	private final boolean matchConstraint(final Constraint c, final Callback cb) {
		switch (kind) {
		case 10: {
			final int i = c.getImpulse();
			if (low <= i && i <= high) {
				if (!negated || addHit(c)) {
					cb.onHit(this, c);
				}
				// Returns true on a match even when a negated filter suppresses the report.
				return true;
			}
			if (negated) {
				removeHit(c);
				break;
			}
			break;
		}
		}
		return false;
	}

	private boolean addHit(final Object obj) {
		// hits is non-null here: addHit runs only when negated is true, and setNegated, the only
		// writer of negated, creates the list at that moment.
		if (hits.contains(obj)) {
			return false;
		}
		hits.addElement(obj);
		return true;
	}

	private void removeHit(final Object obj) {
		hits.removeElement(obj);
	}
}
