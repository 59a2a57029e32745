package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

/** World.read on a file holding every section it parses; each part acts as the world steps. */
public class WorldReadTest {
	static final int V = 0x0A00;

	static World world() throws Exception {
		return world(new int[] {1, 0, 2});
	}

	/** The world below, with the given controlled-body section: a count, then script and body per entry. */
	static World world(int[] controlled) throws Exception {
		PhyFile f = new PhyFile(V);
		f.b(1, 4);                                                     // shapes
		f.box(0, 0, 20, 20).i(0, 2048, 4096).s("");
		f.b(1).px(5, 0).i(0, 2048, 4096).s("");
		f.box(-10, 0, 20, 10).i(0, 2048, 4096).s("");
		f.box(10, 0, 20, 10).i(0, 2048, 4096).s("");
		f.b(1, 2, 2, 3).s("");                                        // one compound of shapes 2 and 3
		f.b(2, 7);                                                     // bodies: position, velocity, angle, spin, shape, flags, layer, name
		f.px(50, 100, 0, 0).i(0, 0).b(0, 3).i(0).s("");                 // 0 box, falls on the ground edge
		f.px(150, 100, 0, 0).i(0, 0).b(4, 3).i(0).s("");                // 1 compound, the same
		f.px(250, 150, 0, 0).i(0, 0).b(0, 3).i(0).s("");                // 2 box the script drives
		f.px(100, 30, 0, 0).i(0, 0).b(0, 0).i(1).s("");                 // 3 static pivot
		f.px(140, 30, 0, 0).i(0, 0).b(1, 3).i(1).s("");                 // 4 circle on a joint, 40 from the pivot
		f.px(100, 50, 0, 0).i(0, 0).b(1, 3).i(1).s("");                 // 5 circle pinned 20 below the pivot
		f.px(200, 60, 0, 0).i(0, 0).b(1, 3).i(1).s("");                 // 6 circle the spring drives upwards
		f.b(3, 3);                                                     // joints
		f.b(1, 3).i(0, 0).b(4).i(0, 0).px(40).i(0).s("");
		f.b(0, 3).px(0, 20).b(5).i(0, 0).b(0).s("");
		f.b(3, 6).i(0).px(-20).i(40000).b(0).s("");
		f.b(4, 1, 1, 1, 2).px(40, 0).b(1);                          // a looping script: velocity 40 px/s to the right
		f.b(controlled);                                               // ... driving body 2
		f.b(5, 1, 0, 1, 255, 255, 255).px(30, 150, 70, 200).s("");      // a box filter around where body 0 lands
		f.b(6).i(1).px(0, 200, 600, 200).b(0);                         // ground: one edge
		f.b(0).i(0, 2048, 4096).s("");
		f.b(7).i(0, 409600, 0, 0).s("");                               // gravity, no damping
		f.b(8, 1, 255, 0).px(400, 20, 580, 20).i(0, 0, 0, 0, 82241, 0, 20480, 0, 20, 2048, 4096, 0).s("");
		return World.read(f.reader("every-section.phy"));
	}

	static Body body(World world, int id) {
		return world.getBody(id);
	}

	static double x(Body b) {
		return b.getPosition().x / 4096.0;
	}

	static double y(Body b) {
		return b.getPosition().y / 4096.0;
	}

	static final Vector hits = new Vector();

	/** Steps the world n times, handing the filters a Callback after each step. */
	static void steps(World world, int n) {
		Callback callback = new Callback() {
			public void onHit(Filter filter, Object target) {
				hits.addElement(target);
			}
		};
		for (int i = 0; i < n; i++) {
			world.step();
			world.filters.updateAll(world, callback);
		}
	}

	static double distance(Body b, double x, double y) {
		return Math.sqrt((x(b) - x) * (x(b) - x) + (y(b) - y) * (y(b) - y));
	}

	@Test
	public void shapesAndBodiesIncludingACompoundComeToRestOnTheGroundEdge() throws Exception {
		World world = world();
		assertEquals(7, world.getBodyCount());
		assertTrue(world.getBody(1).getShape() instanceof CompoundShape);
		steps(world, 150);
		assertEquals(190, y(body(world, 0)), 1);
		assertEquals(195, y(body(world, 1)), 1);
	}

	@Test
	public void eachJointKindHoldsItsBodies() throws Exception {
		World world = world();
		assertEquals(3, world.getJointCount());
		for (int i = 0; i < 150; i++) {
			steps(world, 1);
			assertEquals("joint: rest length", 40, distance(body(world, 4), 100, 30), 1.5);
			assertEquals("rope: pinned below the pivot", 0, distance(body(world, 5), 100, 50), 1);
		}
		assertTrue("spring: driven upwards", y(body(world, 6)) < 60 - 100);
	}

	@Test
	public void theScriptMovesItsBodyAndTheFilterReportsItsHitOnce() throws Exception {
		hits.removeAllElements();
		World world = world();
		steps(world, 50);
		assertEquals("40 px/s for 50 steps of 1/20 s", 250 + 100, x(body(world, 2)), 3);
		assertEquals(1, hits.size());
		assertSame(body(world, 0), hits.elementAt(0));
	}

	@Test
	public void aControlledBodyOutsideTheBodyListIsSkippedAndTheValidOneStillMoves() throws Exception {
		World world = world(new int[] {2, 0, 2, 0, 99});
		assertEquals(7, world.getBodyCount());
		steps(world, 50);
		assertEquals(250 + 100, x(body(world, 2)), 3);
	}

	@Test
	public void theNegatedFilterReportsABodyAgainOnceItHasLeftAndComeBack() throws Exception {
		hits.removeAllElements();
		World world = world();
		steps(world, 50);
		body(world, 0).position.y = 50 << 12;
		steps(world, 50);
		assertEquals(2, hits.size());
		assertSame(body(world, 0), hits.elementAt(1));
	}

	@Test
	public void anEmitterSpawnsAtItsRateWhenTheRateIsNotAWholeNumberPerStep() throws Exception {
		PhyFile f = new PhyFile(V);
		// 123362 is 1.5 steps' worth of time: 1.5 particles a step, each living 100 steps.
		f.b(8, 1, 255, 0).px(0, 0, 100, 0).i(0, 0, 0, 0, 123362, 0, 20480, 0, 40, 2048, 4096, 0).s("");
		World world = World.read(f.reader("emitter.phy"));
		ParticleEmitter particles = (ParticleEmitter) world.sensors.elementAt(0);
		steps(world, 10);
		int alive = 0;
		for (int p = 0; p < particles.count; p++) {
			if (particles.lifetimes[p] > 0) {
				alive++;
			}
		}
		assertEquals(15, alive);
	}

	@Test
	public void particlesFallAndBounceOffTheGroundEdge() throws Exception {
		World world = world();
		ParticleEmitter particles = (ParticleEmitter) world.sensors.elementAt(0);
		int rising = 0;
		boolean reached = false;
		for (int i = 0; i < 60; i++) {
			steps(world, 1);
			for (int p = 0; p < particles.count; p++) {
				if (particles.lifetimes[p] > 0 && particles.prevY[p] > particles.yPositions[p]) {
					assertTrue("rises only once one has reached the edge", reached);
					rising++;
				}
				reached |= particles.lifetimes[p] > 0 && particles.yPositions[p] >= 195 << 12;
			}
		}
		assertTrue(rising > 0);
	}
}
