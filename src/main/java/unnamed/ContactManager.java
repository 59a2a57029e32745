/*
 * Holds static ground segments in three parallel arrays kept sorted by left x, and finds contacts
 * between them and bodies by sweeping in that order. Between reset calls, collect keeps a list of
 * segments whose x-span reaches the current body. sweepStart only advances, and segments ending
 * left of a body's minX are dropped, so the sweep finds every overlap only when bodies arrive in
 * increasing minX. Contacts found go to the world's list, while addResult, find and compact manage
 * a separate list whose released entries return to World.contactPool.
 */
package unnamed;

public class ContactManager {
	private Body groundBody;
	private Polygon groundShape;
	public int count;
	/**
	 * pointsA holds each segment's endpoint with the smaller x and pointsB the other; flags sits
	 * at the same index.
	 */
	public Vec2[] pointsA;
	public Vec2[] pointsB;
	public short[] flags;
	private int sweepStart;
	/**
	 * Slots hold segment indices, or -1 once freed; activeCount counts used slots and liveCount
	 * those not -1.
	 */
	private int[] activeIndices;
	private int activeCount;
	private int liveCount;
	private int contactCount;
	private Contact[] contacts;

	public ContactManager() {
		count = 0;
		pointsA = new Vec2[128];
		pointsB = new Vec2[128];
		flags = new short[128];
		sweepStart = 0;
		activeIndices = new int[32];
		activeCount = 0;
		liveCount = 0;
		contactCount = 0;
		contacts = new Contact[32];
		groundShape = new Polygon(new Vec2[0]);
		groundBody = new Body(0, 0, groundShape, false);
	}

	/**
	 * Reads an int segment count, then two points and a flag byte per segment, then the ground
	 * polygon; each add re-sorts as it goes.
	 */
	public static ContactManager read(final ResourceReader in) {
		final ContactManager g = new ContactManager();
		final int edges = in.readInt();
		for (int i = 0; i < edges; ++i) {
			g.add(in.readVec2(), in.readVec2(), (short) in.readByte());
		}
		g.groundShape = Polygon.read(in, null);
		g.groundBody = new Body(0, 0, g.groundShape, false);
		return g;
	}

	public void add(final Vec2 p1, final Vec2 p2, final short flags) {
		final Vec2 left = (p1.x < p2.x) ? p1 : p2;
		final Vec2 right = (p1.x < p2.x) ? p2 : p1;
		short resolvedFlags = flags;
		// Reversed endpoints swap the side flag: 2 becomes 1, any other nonzero flag becomes 2,
		// and 0 stays.
		if ((p2.x <= p1.x & flags != 0)) {
			resolvedFlags = (short)((flags == 2) ? 1 : 2);
		}
		pointsA = World.grow(pointsA, count);
		pointsB = World.grow(pointsB, count);
		this.flags = World.grow(this.flags, count);
		pointsA[count] = left;
		pointsB[count] = right;
		this.flags[count] = resolvedFlags;
		++count;
		// Only the new last entry can be out of place, so the insertion sort moves just that
		// entry.
		sortByX();
	}

	public final void sortByX() {
		// Sort all edges by left X coordinate using insertion sort
		for (int i = 1; i < count; ++i) {
			final Vec2 ptA = pointsA[i];
			final Vec2 ptB = pointsB[i];
			final short fl = flags[i];

			int j = i - 1;
			// The strict comparison keeps segments with equal left x in insertion order.
			while (j >= 0 && pointsA[j].x > ptA.x) {
				pointsA[j + 1] = pointsA[j];
				pointsB[j + 1] = pointsB[j];
				flags[j + 1] = flags[j];
				--j;
			}
			pointsA[j + 1] = ptA;
			pointsB[j + 1] = ptB;
			flags[j + 1] = fl;
		}
	}

	public final void reset() {
		// Only sweep state is cleared; the contact list is kept.
		sweepStart = 0;
		activeIndices = new int[32];
		activeCount = 0;
		liveCount = 0;
	}

	public final void collect(final World world, final Body body) {
		if (!body.active) {
			return;
		}
		// Bodies sharing any layer bit with the ground body get no segment contacts.
		if ((body.layer & groundBody.layer) != 0x0) {
			return;
		}
		for (int i = 0; i < activeCount; ++i) {
			// A segment whose right end lies left of this body's minX is freed and never
			// readmitted, since sweepStart has already passed it.
			if (activeIndices[i] != -1 && pointsB[activeIndices[i]].x < body.minX) {
				--liveCount;
				activeIndices[i] = -1;
			}
		}
		// The free-slot search position carries over between edges
		for (int i = 0; sweepStart < count && pointsA[sweepStart].x < body.maxX; ++sweepStart) {
			if (pointsB[sweepStart].x < body.minX) {
				continue;
			}
			boolean isNewEntry = true;
			for (; i < activeCount; ++i) {
				if (activeIndices[i] == -1) {
					activeIndices[i] = sweepStart;
					++liveCount;
					isNewEntry = false;
					break;
				}
			}
			if (isNewEntry) {
				activeIndices = World.grow(activeIndices, activeCount);
				activeIndices[activeCount++] = sweepStart;
				++liveCount;
			}
			// Compacts once fewer than half the slots are live, for example 9 slots with 4 live.
			if (activeCount > liveCount << 1) {
				activeCount = World.compactInts(activeIndices,
						activeCount);
			}
		}
		for (int i = 0; i < activeCount; ++i) {
			if (activeIndices[i] < 0) {
				continue;
			}
			if (body.minY > Math.max(pointsB[activeIndices[i]].y, pointsA[activeIndices[i]].y)) {
				continue;
			}
			if (Math.min(pointsA[activeIndices[i]].y, pointsB[activeIndices[i]].y) > body.maxY) {
				continue;
			}
			final int pairIndex = activeIndices[i];
			final Body bodyCopy = body;
			final World worldCopy = world;
			final ContactManager manager = this;
			// Each part of a compound shape is tested on its own and may add one contact apiece.
			if (bodyCopy.shape instanceof CompoundShape) {
				final int shapeCount = ((CompoundShape) bodyCopy.shape)
						.getShapeCount();
				for (int s = 0; s < shapeCount; ++s) {
					Contact c;
					if ((c = ContactSolver.computeContactPairIndexed(
							bodyCopy, s, manager, pairIndex)) != null) {
						worldCopy.contacts = World.grow(
								worldCopy.contacts, worldCopy.contactCount);
						worldCopy.contacts[worldCopy.contactCount] = c;
						++worldCopy.contactCount;
					}
				}
			} else {
				Contact c;
				if ((c = ContactSolver.computeContactPair(bodyCopy,
						manager, pairIndex)) != null) {
					worldCopy.contacts = World.grow(
							worldCopy.contacts, worldCopy.contactCount);
					worldCopy.contacts[worldCopy.contactCount] = c;
					++worldCopy.contactCount;
				}
			}
		}
	}

	public void compact() {
		// Disabled contacts go back to the pool while it has room, re-enabled first; the slot is
		// nulled either way.
		for (int i = 0; i < contactCount; ++i) {
			if (contacts[i] != null && !contacts[i].enabledA) {
				if (World.freeCount < World.contactPool.length) {
					World.contactPool[World.freeCount++] = contacts[i];
					contacts[i].enabledA = true;
				}
				contacts[i] = null;
			}
		}

		// Partition: fill gaps in contacts array
		final ContactManager manager = this;
		int newCount = contactCount;
		int i = 0;
		int hi = manager.contactCount - 1;
		// Moves contacts from the back into null gaps, so order is not kept: [A, null, B, null, C]
		// ends as [A, C, B] with count 3 after trimming.
		while (i < hi) {
			while (manager.contacts[i] != null && i < hi) {
				++i;
			}
			while (manager.contacts[hi] == null && i < hi) {
				--hi;
			}
			if (i < hi) {
				manager.contacts[i] = manager.contacts[hi];
				manager.contacts[hi] = null;
				newCount = hi;
				++i;
				--hi;
			}
		}

		// Trim trailing nulls
		while (newCount > 0 && manager.contacts[newCount - 1] == null) {
			--newCount;
		}
		manager.contactCount = newCount;
	}

	public void addResult(final Contact c) {
		contacts = World.grow(contacts, contactCount);
		contacts[contactCount] = c;
		++contactCount;
	}

	public final void getPoints(final Vec2[] out, final Contact c, final int index) {
		// The ground side's feature is the segment index; out needs room for two points.
		final int x = ((c.bodyA == groundBody) ? c.featureA : c.featureB);
		out[0] = pointsA[x];
		out[1] = pointsB[x];
	}

	public Contact find(final Body body, final int edgeA, final int edgeB) {
		for (int i = 0; i < contactCount; ++i) {
			final Contact ct;
			// Matches the body and feature pair in either order and returns the first hit.
			if ((ct = contacts[i]) != null
			&& ((ct.bodyA == body && edgeA == ct.featureA && edgeB == ct.featureB) || (ct.bodyB == body
					&& edgeA == ct.featureB && edgeB == ct.featureA))) {
				return contacts[i];
			}
		}
		return null;
	}

	/**
	 * i only advances, so a particle passed over for one edge is skipped for every later edge,
	 * which relies on edges sorted by left x. Particles with lifetimes <= 0 are ignored.
	 */
	public void collectPairs(final ParticleEmitter emitter) {
		int i = 0;
		for (int j = 0; j < count; ++j) {
			while (i < emitter.count && (emitter.lifetimes[i] <= 0 || (pointsA[j].x > emitter.xPositions[i] && pointsA[j].x > emitter.prevX[i]))) {
				++i;
			}
			// k stops at the first live particle whose current and previous x both reach the
			// segment's right end, so particles after it are not tested against this segment.
			for (int k = i; k < emitter.count && (emitter.lifetimes[k] <= 0 || pointsB[j].x > emitter.xPositions[k] || pointsB[j].x > emitter.prevX[k]); ++k) {
				if (emitter.lifetimes[k] > 0) {
					Vec2 hit;
					if ((hit = ContactSolver.findSeparatingEdge(this, j,
							emitter.xPositions[k], emitter.yPositions[k],
							emitter.prevX[k], emitter.prevY[k])) != null) {
						emitter.applyImpulse(hit, k);
					}
				}
			}
		}
	}

	public Body getNode() {
		return groundBody;
	}
}
