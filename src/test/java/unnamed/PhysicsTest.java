/*
 * Builds small worlds by hand and steps them. It checks falling, resting, stacking, removal, every
 * polygon and circle pairing, a degenerate polygon, segment intersection, and a joint read from a
 * file written by PhyFile. Positions are in 12-bit fixed point, so 4096 units are one pixel.
 * Because y grows downward, a body resting on another sits at a smaller y.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** The physics engine every level rests on, through World's own calls. */
public class PhysicsTest {
	/**
	 * Half-extents are shifted by 11, which is (w / 2) << 12. So box(40, 20) spans ±20 by ±10
	 * pixels around the body's position.
	 */
	static Polygon box(int w, int h) {
		int a = w << 11, b = h << 11;
		return new Polygon(new Vec2[] {new Vec2(-a, -b), new Vec2(-a, b), new Vec2(a, b), new Vec2(a, -b)});
	}

	/**
	 * A one-vertex polygon stands for a circle whose radius is that vertex's distance, r << 12.
	 */
	static Polygon circle(int r) {
		return new Polygon(new Vec2[] {new Vec2(r << 12, 0)});
	}

	static Body add(World world, int x, int y, Polygon shape, boolean dynamic) {
		Body body = new Body(x, y, shape, dynamic);
		world.addBody(body);
		return body;
	}

	static void steps(World world, int n) {
		for (int i = 0; i < n; i++) {
			world.step();
		}
	}

	static double y(Body body) {
		return body.getPosition().y / 4096.0;
	}

	@Test
	public void aBodyFallsUnderGravityAndComesToRestOnAStaticOne() {
		World world = new World();
		add(world, 150, 300, box(300, 20), false);
		Body box = add(world, 150, 100, box(40, 20), true);
		steps(world, 10);
		assertTrue("falls", y(box) > 101);
		steps(world, 300);
		// The ground's top is 300 - 10 = 290, so the 20-high box settles with its centre at 280.
		// At rest means a speed below 4096, one pixel in fixed point.
		assertEquals(280, y(box), 1);
		assertTrue("at rest", box.getVelocity().approxLength() < 4096);
	}

	@Test
	public void aStackRests() {
		World world = new World();
		add(world, 150, 300, box(300, 20), false);
		Body[] stack = new Body[3];
		for (int i = 0; i < 3; i++) {
			// Boxes 20 high centred at 280, 260 and 240 start touching. After 400 steps each must
			// hold its height within 1.5 and its x within 2.
			stack[i] = add(world, 150, 280 - 20 * i, box(60, 20), true);
		}
		steps(world, 400);
		for (int i = 0; i < 3; i++) {
			assertEquals(280 - 20 * i, y(stack[i]), 1.5);
			assertEquals(150, stack[i].getPosition().x / 4096.0, 2);
		}
	}

	@Test
	public void aRemovedBodyStopsColliding() {
		World world = new World();
		add(world, 150, 300, box(300, 20), false);
		Body lower = add(world, 150, 280, box(60, 20), true);
		Body upper = add(world, 150, 260, box(60, 20), true);
		steps(world, 50);
		// Once lower is gone, upper falls into its place on the ground at 280.
		world.removeBody(lower);
		assertEquals(-1, world.indexOfBody(lower.id));
		steps(world, 200);
		assertEquals(280, y(upper), 1);
	}

	@Test
	public void polygonsAndCirclesCollideInEachPairing() {
		Polygon[][] pairs = {{circle(10), box(40, 20)}, {box(20, 20), circle(10)}, {circle(10), circle(10)}, {circle(16), box(40, 20)}};
		// The rest gap is the sum of the half heights. It is 10 + 10 = 20 for circle(10) on
		// box(40, 20), box(20, 20) on circle(10), and two circle(10). It is 16 + 10 = 26 for
		// circle(16).
		double[] rest = {20, 20, 20, 26};
		for (int p = 0; p < pairs.length; p++) {
			World world = new World();
			Body lower = add(world, 150, 200, pairs[p][1], false);
			Body upper = add(world, 150, 150, pairs[p][0], true);
			steps(world, 60);
			assertEquals("pair " + p, y(lower) - rest[p], y(upper), 1.5);
		}
	}

	@Test
	public void aPolygonWhoseVerticesLieOnALineCanBeBuiltAndStepped() {
		World world = new World();
		// Three collinear vertices give a zero-area polygon. Being static, it must build and step
		// without moving at all.
		Body flat = add(world, 150, 100, new Polygon(new Vec2[] {new Vec2(0, 0), new Vec2(10 << 12, 0), new Vec2(20 << 12, 0)}), false);
		steps(world, 10);
		assertEquals(100, y(flat), 0);
	}

	@Test
	public void segmentsIntersectOnlyWhereBothReallyCross() {
		Vec2 at = new Vec2();
		// The vertical segment at x = 5 crosses the horizontal one from 0 to 10 at (5, 0).
		assertTrue(Vec2.intersect(new Vec2(0, 0), new Vec2(10 << 12, 0), new Vec2(5 << 12, -5 << 12), new Vec2(5 << 12, 5 << 12), at));
		assertEquals(5 << 12, at.x);
		// Here the lines meet at (-5, 0), before the horizontal segment's start. In the next case,
		// the vertical segment from -15 to -5 stops short of y = 0.
		assertFalse("their lines meet behind a start point", Vec2.intersect(new Vec2(0, 0), new Vec2(10 << 12, 0), new Vec2(-5 << 12, -5 << 12), new Vec2(-5 << 12, 5 << 12), at));
		assertFalse(Vec2.intersect(new Vec2(0, 0), new Vec2(10 << 12, 0), new Vec2(5 << 12, -15 << 12), new Vec2(5 << 12, -5 << 12), at));
	}

	@Test
	public void aJointKeepsTwoBodiesAtItsRestLength() throws Exception {
		World world = new World();
		Body pivot = add(world, 100, 50, box(10, 10), false);
		Body weight = add(world, 160, 50, circle(8), true);
		java.util.Vector bodies = new java.util.Vector();
		bodies.addElement(pivot);
		bodies.addElement(weight);
		// The 60 written by px matches the 60-pixel gap between the pivot at x 100 and the weight
		// at x 160. The record is read against the bodies vector built above.
		ResourceReader in = new PhyFile(0x0500).b(1, 0).i(0, 0).b(1).i(0, 0).px(60).i(0).reader("joint.phy");
		world.addJoint(World.readJoint(in, bodies, null));
		// lowest tracks the largest y, the lowest point since y grows downward. The pivot's y of
		// 50 plus the length of 60 gives the expected 110.
		double lowest = 0;
		for (int i = 0; i < 100; i++) {
			world.step();
			int dx = weight.getPosition().x - pivot.getPosition().x, dy = weight.getPosition().y - pivot.getPosition().y;
			assertEquals("step " + i, 60, Math.sqrt((double) dx * dx + (double) dy * dy) / 4096, 1.5);
			lowest = Math.max(lowest, y(weight));
		}
		assertEquals("swings through the bottom of its arc", 110, lowest, 2);
	}
}
