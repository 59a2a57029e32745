/*
 * Runs a 2D rigid-body simulation with integer arithmetic over bodies, joints, controller scripts,
 * filters, particle emitters and per-step contacts. read builds a world from a sectioned binary
 * stream, where later sections refer to bodies by their load index. step runs in a fixed order:
 * controllers and listeners, then gravity and bounds, contact detection with an x-sorted sweep,
 * and sensor tests. It then prepares joints and contacts, runs the velocity passes, and applies
 * per-body rotate and scale using factors from the offsets. sortBodies keeps bodies ordered by
 * minX and sets firstIndex and endIndex, which bound the slice that the per-step loops walk.
 */
package unnamed;

import java.util.Vector;

public class World {
	/**
	 * This is the growth step for every grow method and for addJoint and addController: a full
	 * array of length n is replaced by one of length n + 32.
	 */
	private static final int MIN_CAPACITY = 32;

	private Callback listener;

	public static int scale = 204;

	/**
	 * This is evaluated once, when the class loads, from the initial scale: 16777216 / 204 = 82241
	 * by integer division. Assigning scale later does not recompute it.
	 */
	public static long maxMass = (long) 16777216 / scale;

	private Vec2 gravity = new Vec2(0, 409600);

	/**
	 * step turns each offset into the factor 0x1000 - offset and passes it to every body's scale.
	 * An offset of 0 gives 4096.
	 */
	private int offsetX = 0;

	private int offsetY = 0;

	/**
	 * This is the number of joint-then-contact solve passes per step.
	 */
	private static int velocityIterations = 10;

	/**
	 * This caps the passes of the relativeSpeed loop in step, which leaves early once the largest
	 * value is below 32.
	 */
	private static int positionIterations = 5;

	public ItemList shapeList = new ItemList();

	public ActionList filters = new ActionList();

	/**
	 * This is scratch space for updateContacts, holding bodies whose x-extent may still overlap
	 * bodies later in the sort. Passed entries are nulled and later compacted.
	 */
	private Body[] activeBodies = new Body[128];

	/**
	 * With these extreme values, sortBodies picks the first body whose maxX exceeds
	 * Integer.MIN_VALUE and ends the slice just past the last body whose minX is below
	 * Integer.MAX_VALUE.
	 */
	private int minBound = 0x80000000;

	private int maxBound = 0x7fffffff;

	public int bodyCount = 0;

	/**
	 * Live bodies fill indices 0 to bodyCount-1 with no gaps and are reordered by minX, so an
	 * index is not a stable handle; look bodies up by id with getBody instead.
	 */
	public Body[] bodies = new Body[128];

	/**
	 * Each added body takes the next value as its id, so ids are not reused after removal.
	 */
	private int nextBodyId = 0;

	/**
	 * This is recomputed by sortBodies. endIndex starts at 0 because bodyCount is still 0 when its
	 * initializer runs.
	 */
	private int firstIndex = 0;

	private int endIndex = bodyCount;

	private ContactManager ground = new ContactManager();

	public int contactCount = 0;

	/**
	 * updateContacts rebuilds this from scratch each step. Entries 0 to contactCount-1 are the
	 * current contacts.
	 */
	public Contact[] contacts = new Contact[128];

	public static int freeCount = 0;

	public static Contact[] contactPool = new Contact[32];

	public int jointCount = 0;

	public Constraint[] joints = new Constraint[32];

	public Vector sensors = new Vector();

	public Vector contactListeners = new Vector();

	public Script[] controllers = new Script[32];

	public int controllerCount = 0;

	/**
	 * Controller entries are parallel arrays indexed by entry number: controlledBodies holds the
	 * driven body and controlIndices the script's index in controllers. An entry with a null body
	 * is skipped by step.
	 */
	public Body[] controlledBodies = new Body[32];

	public int[] controlIndices = new int[32];

	public int[] controlSlots = new int[32];

	public int[] controlOrders = new int[32];

	public int controlledCount = 0;

	/**
	 * This pass counter for the loops in step is static, so every World instance shares it.
	 */
	public static int iteration = 0;

	public ElementLoader assetLoader = null;

	public static World read(ResourceReader loader) {
		return read(loader, null);
	}

	public static World read(ResourceReader loader, ElementLoader handler) {

		// Only versions whose masked value (version & 0xff00) lies between 256 and 2560 inclusive
		// are read; any other version closes the reader and yields null. For example, 0x0903 masks
		// to 2304 and is accepted.
		int version = loader.getVersion();
		if ((version & 0xff00) < 256) {
			loader.close();
			return null;
		} else if ((version & 0xff00) > 2560) {
			loader.close();
			return null;
		}

		World world = new World();
		Vector pool = new Vector();
		// This holds bodies in load order, so joint and controller sections can refer to a body by
		// its position here.
		Vector fixtures = new Vector();

		// Read each section as indicated by the header
		for (int section = 0; section != -1;) {
			// The starting value 0 falls to default, so the first pass only fetches the next
			// section number.
			switch (section) {

				// Read polygons and compound shapes
				case 1: {
					int count = loader.readByte();
					for (int i = 0; i < count; i++)
						// Each polygon must be added to the item list
						// for future use
					{
						pool.addElement(Polygon.read(loader, handler));
					}

					// Later versions include compound shapes, too
					if (version > 2048) {
						count = loader.readByte();
						for (int i = 0; i < count; i++) {
							// Each compound shape is read against pool, so it can refer to the
							// polygons loaded just before it.
							pool.addElement(CompoundShape
									.read(loader, handler, pool));
						}
					}

					// Add our polygons to the core item list
					world.shapeList.addAll(pool);
					break;

				}

				// Read Body definitions
				case 2: {
					int count = loader.readByte();
					for (int i = 0; i < count; i++)
						// Bodies must be added to the item list, as well
						// as to the world's vector of bodies
					{
						Body b = Body.deserialize(loader, pool, handler);
						fixtures.addElement(b);
						world.addBody(b);
					}
					break;
				}

				// Joint definitions
				case 3: {
					int count = loader.readByte();
					for (int i = 0; i < count; i++) {
						world.addJoint(World.readJoint(loader, fixtures, handler));
					}
					break;
				}

				// Controllers
				case 4: {
					// Controller scripts
					int count = loader.readByte();
					for (int i = 0; i < count; i++) {
						world.addController(Script.read(loader));
					}

					// Controlled bodies
					world.controlledCount = loader.readByte();
					// The count comes straight from the stream. Each entry stays at the index it
					// was read at, even when rejected, leaving a null body there.
					for (int i = 0; i < world.controlledCount; i++) {
						int ctrl = loader.readByte();
						int body;
						// Only an entry that passes this check drives its body with its script.
						if ((body = loader.readByte()) >= 0 && body < fixtures.size() && ctrl < count) {
							world.controlIndices[i] = ctrl;
							world.controlledBodies[i] = (Body) fixtures
									.elementAt(body);
						}
					}
					break;
				}

				// Filters
				case 5: {
					int count = loader.readByte();
					for (int i = 0; i < count; i++) {
						world.addListener(Filter.read(loader, world, handler));
					}
					break;
				}

				// Island/Tree
				case 6: {
					world.setGround(ContactManager.read(loader));
					break;
				}

				// Extra
				case 7: {
					world.setGravity(loader.readVec2());
					// These thresholds compare the whole version value. Above 2304 both offsets
					// are stored separately, and above 1792 an asset file name follows.
					if (loader.getVersion() > 2304) {
						world.setOffsetX(loader.readInt());
						world.setOffsetY(loader.readInt());
					} else {
						// Older streams hold one value v for both axes, stored as 0x1000 - v, so
						// step's factor 0x1000 - offset gives v back. For example, v = 4000 stores
						// 96 and scales by 4000.
						int off = 0x1000 - loader.readInt();
						world.setOffsetX(off);
						world.setOffsetY(off);
					}
					if (loader.getVersion() > 1792) {
						// The name is read even when no handler is given, which keeps later reads
						// aligned; only the loading is skipped.
						String assetFile = loader.readString();
						if (handler != null) {
							world.assetLoader = handler.loadElement(assetFile, 6);
						}
					}
					break;
				}

				// Particle emitters
				case 8: {
					int count = loader.readByte();
					for (int i = 0; i < count; i++) {
						world.addSensor(ParticleEmitter
								.read(loader, world, handler));
					}
					break;
				}

				default:
					break;

			}

			// The oldest format version uses a fixed section order
			if ((version & 0xff00) == 256) {
				// Format 256 reads sections 1, 2, 3 and 5 in turn: section 4 is stepped over and
				// the loop ends after 5.
				if (++section == 4)
					section++;
				if (section > 5)
					break;
			} else {
				// Read a type byte from which the next section can be determined
				section = loader.readByte();
			}

		}

		loader.close();

		// Return our top-level World
		return world;

	}

	public static int getScale() {
		return scale;
	}

	public ItemList getShapeList() {
		return shapeList;
	}

	/**
	 * A null body is ignored. Otherwise the body gets an id, its shape joins shapeList, the whole
	 * array is re-sorted and the body is reset.
	 */
	public void addBody(Body b) {
		if (b != null) {
			b.id = nextBodyId++;
			// With all 128 slots full, grow returns a 160-slot copy before the store.
			bodies = World.grow(bodies, bodyCount);
			bodies[bodyCount++] = b;
			shapeList.add(b.shape);
			sortBodies();
			b.reset();
		}
	}

	public void setGround(ContactManager ground) {
		this.ground = ground;
	}

	public void addSensor(ParticleEmitter p) {
		if (p != null) {
			this.sensors.addElement(p);
		}
	}

	/**
	 * A body with a negative id returns at once. Otherwise the body and everything tied to it are
	 * removed: its controller entries, joints that involve it, emitters it owns and contacts on
	 * it.
	 */
	public void removeBody(Body b) {
		if (b.id < 0)
			return;
		for (int i = 0; i < bodyCount; i++) {
			if (this.bodies[i] == b) {
				this.bodies[i] = null;
				break;
			}
		}
		// compact fills holes from the end and so changes the order, which is why the array is
		// re-sorted straight after.
		this.bodyCount = World.compact(this.bodies, bodyCount);
		sortBodies();
		for (int i = 0; i < this.controlledCount; i++) {
			if (this.controlledBodies[i] == b) {
				// Every parallel controller array marks this slot empty and is compacted by the
				// same scheme, so the arrays stay aligned entry for entry.
				this.controlSlots[i] = -1;
				this.controlOrders[i] = -1;
				this.controlIndices[i] = -1;
				this.controlledBodies[i] = null;
				World.compactInts(this.controlSlots, this.controlledCount);
				World.compactInts(this.controlOrders, this.controlledCount);
				World.compactInts(this.controlIndices, this.controlledCount);
				this.controlledCount = World.compact(this.controlledBodies,
						this.controlledCount);
			}
		}
		int i = this.jointCount;
		for (int a = 0; a < i; a++) {
			if (this.joints[a].involves(b)) {
				this.joints[a] = null;
			}
		}
		this.jointCount = World.compact(this.joints, this.jointCount);
		// The loop walks backwards so that removeElementAt does not shift an unvisited emitter
		// into the current index.
		for (int a = this.sensors.size() - 1; a >= 0; a--) {
			ParticleEmitter p;
			if ((p = (ParticleEmitter) this.sensors.elementAt(a)).getOwner() == b) {
				this.sensors.removeElementAt(a);
			}
		}
		int c = this.contactCount;
		for (int a = 0; a < c; a++) {
			if (contacts[a].involves(b))
				contacts[a] = null;
		}
		this.contactCount = World.compact(this.contacts, this.contactCount);
	}

	/**
	 * This returns arr itself while it still has a slot at index min, and otherwise a copy 32
	 * longer. Callers must keep the returned array.
	 */
	public static final int[] grow(int[] arr, int min) {
		int[] temp = arr;
		if (arr.length <= min) {
			temp = new int[arr.length + World.MIN_CAPACITY];
			System.arraycopy(arr, 0, temp, 0, arr.length);
		}
		return temp;
	}

	public static final short[] grow(short[] arr, int min) {
		short[] temp = arr;
		if (arr.length <= min) {
			temp = new short[arr.length + World.MIN_CAPACITY];
			System.arraycopy(arr, 0, temp, 0, arr.length);
		}
		return temp;
	}

	private static Body[] grow(Body[] arr, int min) {
		Body[] temp = arr;
		if (arr.length <= min) {
			temp = new Body[arr.length + World.MIN_CAPACITY];
			System.arraycopy(arr, 0, temp, 0, arr.length);
		}
		return temp;
	}

	public static final Contact[] grow(Contact[] arr, int min) {
		Contact[] temp = arr;
		if (arr.length <= min) {
			temp = new Contact[arr.length + World.MIN_CAPACITY];
			System.arraycopy(arr, 0, temp, 0, arr.length);
		}
		return temp;
	}

	public static final Vec2[] grow(Vec2[] arr, int min) {
		Vec2[] temp = arr;
		if (arr.length <= min) {
			temp = new Vec2[arr.length + World.MIN_CAPACITY];
			System.arraycopy(arr, 0, temp, 0, arr.length);
		}
		return temp;
	}

	public Body getBody(int id) {
		int index = this.indexOfBody(id);
		if (index < 0) {
			return null;
		}
		return this.bodies[index];
	}

	/**
	 * This returns the first body in minX order that contains (x, y), edges included. A body must
	 * first pass a bounding-box test. Then, for every normal, the point's projection must lie
	 * within the range spanned by the body's projected points. Products use long arithmetic
	 * shifted right by 12, and each tested body needs at least one point.
	 */
	public Body bodyAt(int x, int y) {
		Body[] b = this.getBodies();
		Vec2 pos = new Vec2();
		for (int i = 0; i < this.getBodyCount(); i++) {
			Body body = b[i];
			pos.set(x, y);
			if (x >= body.getMinX() && x <= body.getMaxX() && y >= body.getMinY()
					&& y <= body.getMaxY()) {
				Vec2[] norms = body.getNormals();
				Vec2[] points = body.getPoints();
				boolean temp = true;
				for (int j = 0; j < norms.length; j++) {
					long pos_mass = pos.x * (long)norms[j].x + (long)pos.y
							* (long)norms[j].y >> 12;
					long min = (long)points[0].x * norms[j].x + (long)points[0].y
							* norms[j].y >> 12;
					long max = min;
					for (int k = 1; k < points.length; k++) {
						long dot = (long)points[k].x * norms[j].x + (long)points[k].y
								* norms[j].y >> 12;
						min = min > dot ? dot : min;
						max = max < dot ? dot : max;
					}
					if (min > pos_mass || max < pos_mass) {
						temp = false;
						break;
					}
				}
				if (temp) {
					return body;
				}
			}
		}
		return null;
	}

	public int indexOfBody(int id) {
		for (int i = 0; i < bodyCount; i++) {
			if (this.bodies[i].id == id) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Joints are compared with matches rather than by identity, so an equivalent constraint finds
	 * the stored one.
	 */
	public int indexOfJoint(Constraint constraint) {
		if (constraint == null) {
			return -1;
		}
		for (int i = 0; i < jointCount; i++) {
			if (this.joints[i].matches(constraint)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * A null joint is ignored. Growth follows the same 32-slot rule as grow.
	 */
	public void addJoint(Constraint joint) {
		if (joint != null) {
			Constraint[] temp = this.joints;
			if (temp.length <= this.jointCount) {
				temp = new Constraint[temp.length + World.MIN_CAPACITY];
				System.arraycopy(this.joints, 0, temp, 0, this.joints.length);
			}
			this.joints = temp;
			this.joints[this.jointCount++] = joint;
		}
	}

	public void addController(Script controller) {
		if (controller != null) {
			Script[] temp = this.controllers;
			if (temp.length <= this.controllerCount) {
				temp = new Script[temp.length + World.MIN_CAPACITY];
				System.arraycopy(this.controllers, 0, temp, 0, this.controllers.length);
			}
			this.controllers = temp;
			this.controllers[this.controllerCount++] = controller;
		}
	}

	public void addListener(Filter filter) {
		this.filters.addItem(filter);
	}

	public void setGravity(Vec2 gravity) {
		this.gravity = gravity;
	}

	public void setOffsetX(int offX) {
		this.offsetX = offX;
	}

	public void setOffsetY(int offY) {
		this.offsetY = offY;
	}

	public void step() {
		// Cache local references to low-level lists
		Body[] bodies = this.bodies;
		Constraint[] joints = this.joints;

		// Apply any relevant controllers
		for (int i = 0; i < this.controlledCount; i++) {
			if (this.controlledBodies[i] != null) {
				// The script receives the entry index i, so it can reach its body and index
				// through the parallel arrays.
				this.controllers[this.controlIndices[i]].update(i, this);
			}
		}

		// Notify any listeners added to the world
		for (int i = 0; i < contactListeners.size(); i++) {
			((ResultListener) contactListeners.elementAt(i)).onResult(
					bodies, bodyCount);
		}

		// Add gravity to all active physicals
		Body bod;
		for (int i = firstIndex; i < endIndex; i++) {
			// The assignment inside this condition runs for every body, so computeBounds below
			// also updates inactive bodies.
			if ((bod = bodies[i]).active && bod.hasGravity) {
				bod.accelerate(gravity);
			}
			bod.computeBounds(scale);
		}

		// Detect new contacts
		updateContacts();

		// Prepare contacts for execution
		Contact.initAll(contacts, contactCount);

		// Perform any pre-calculation required to solve contacts
		Contact.prepareAll(contacts, contactCount, ground);

		// Perform any pre-calculation required to solve sensors
		for (int i = 0; i < sensors.size(); i++) {
			((ParticleEmitter) sensors.elementAt(i)).applyForce(gravity, scale);
		}

		// Trigger any sensors which were breached this step
		updateSensors();

		// Setup each contact for position/velocity updating
		for (int i = 0; i < contactCount; i++) {
			contacts[i].updateJacobians();
		}

		// Initialize constraints for the frame
		for (int i = 0; i < jointCount; i++) {
			joints[i].prepare();
		}

		// Solve velocities over a fixed number of iterations
		World.iteration = 0;
		while (World.iteration < World.velocityIterations) {
			// Update velocities for each constraint
			for (int i = 0; i < jointCount; i++) {
				joints[i].solve();
			}
			// Update velocity for each contact
			for (int i = 0; i < contactCount; i++) {
				contacts[i].solve();
			}
			World.iteration++;
		}
		for (int i = 0; i < jointCount; i++) {
			joints[i].finish();
		}

		// Factors derived from the world offsets
		int normZoom = 0x1000 - offsetX;
		int tangZoom = 0x1000 - offsetY;

		for (int i = firstIndex; i < endIndex; i++) {
			bodies[i].rotate(scale);
			bodies[i].scale(normZoom, tangZoom);
		}

		for (int i = 0; i < contactCount; i++) {
			contacts[i].applyWarmStart(scale);
		}

		// Find the largest relative speed among the contacts
		long minDepth = 0;
		long max = 0;
		World.iteration = 0;
		// The loop leaves as soon as the largest relativeSpeed seen so far is below 32; otherwise
		// it runs up to positionIterations passes.
		while (World.iteration < World.positionIterations) {
			for (int i = 0; i < this.contactCount; i++) {
				long p = contacts[i].relativeSpeed();
				max = max < p ? p : max;
			}
			if (max < 32) {
				break;
			}
			World.iteration++;
		}

		for (int i = firstIndex; i < endIndex; i++) {
			bodies[i].rotateAbout(scale, gravity);
		}

		// Step all sensors
		for (int i = 0; i < sensors.size(); i++) {
			((ParticleEmitter) sensors.elementAt(i)).step();
		}

		// Filters run only when a callback is present.
		if (listener != null) {
			filters.updateAll(this, listener);
		}

	}

	/**
	 * This is a sweep along x: after re-sorting by minX, each body is tested only against earlier
	 * bodies still held in activeBodies. An entry whose maxX lies left of the current minX can
	 * never meet a later body, because later minX values are no smaller, so it is dropped.
	 */
	public void updateContacts() {

		// Remove all old contacts from the world
		for (int i = 0; i < this.contactCount; i++) {
			contacts[i] = null;
		}
		this.contactCount = 0;
		int c = this.contactCount;
		this.ground.reset();
		sortBodies();
		// i1 counts the live entries in activeBodies, and i2 is its used length including nulled
		// slots.
		int i1 = 0;
		int i2 = 0;
		for (int i = firstIndex; i < endIndex; i++) {
			int minX = bodies[i].minX;
			ground.collect(this, bodies[i]);
			for (int it = 0; it < i2; it++) {
				if (activeBodies[it] != null) {
					if (activeBodies[it].maxX < minX) {
						i1--;
						activeBodies[it] = null;
					} else if (bodies[i].minY > activeBodies[it].maxY
							|| activeBodies[it].minY > bodies[i].maxY) {
					} else {
						Body b1 = bodies[i];
						Body b2 = activeBodies[it];
						World wd = this;
						// A pair is skipped when both bodies are inactive, when their layers share
						// any bit, or when either body has collides unset.
						if (!b1.active && !b2.active) {
						} else if ((b1.layer & b2.layer) != 0) {
						} else if (!b1.collides || !b2.collides) {
						} else {
							// Every sub-shape pair is tested by index, with a plain shape counting
							// as a single sub-shape. For example, 3 and 2 sub-shapes give 6 tests,
							// each of which may add a contact.
							if ((b1.shape instanceof CompoundShape)
									|| (b2.shape instanceof CompoundShape)) {
								int max1 = 1;
								int max2 = 1;
								Contact con = null;
								if (b1.shape instanceof CompoundShape) {
									max1 = ((CompoundShape) b1.shape).getShapeCount();
								}
								if (b2.shape instanceof CompoundShape) {
									max2 = ((CompoundShape) b2.shape).getShapeCount();
								}
								for (int a = 0; a < max1; a++) {
									for (int b = 0; b < max2; b++) {
										con = ContactSolver.computeContactIndexed(
												b1, a, b2, b);
										if (con != null) {
											wd.contacts = World.grow(
													wd.contacts, wd.contactCount);
											wd.contacts[wd.contactCount] = con;
											wd.contactCount++;
										}
									}
								}
							} else {
								// Calculate collision data and add to contacts
								Contact contact = ContactSolver.computeContact(
										b1, b2);

								if (contact != null) {
									wd.contacts = World.grow(wd.contacts, wd.contactCount);
									wd.contacts[wd.contactCount] = contact;
									wd.contactCount++;
								}
							}
						}
					}
				}
			}
			activeBodies = World.grow(activeBodies, i2);
			activeBodies[i2++] = bodies[i];
			i1++;
			// This compacts once nulls outnumber live entries. For example, i2 = 5 with i1 = 2
			// exceeds 4, so the five slots shrink to the two live ones.
			if (i2 > i1 << 1) {
				i2 = World.compact(activeBodies, i2);
			}
		}
		ground.compact();
		// Clear all old contact data
		for (int i = firstIndex; i < endIndex; i++) {
			bodies[i].removeContacts();
		}
		// Add and initialize new contacts
		ground.getNode();
		// c is 0 because the count was reset above, so every new contact is registered with both
		// of its bodies after their old lists were cleared.
		for (int i = c; i < this.contactCount; i++) {
			Contact con = contacts[i];
			con.enabledA = false;
			con.bodyA.addContact(con);
			con.bodyB.addContact(con);
		}
	}

	/**
	 * For each active emitter, bodies are walked in minX order with a cursor over its particles.
	 * Each live particle that lies strictly inside a body's x and y bounds gets an impulse at the
	 * body's support vertex.
	 */
	public void updateSensors() {
		for (int i = 0; i < sensors.size(); i++) {
			ParticleEmitter sensor;
			if (!(sensor = (ParticleEmitter) sensors.elementAt(i)).active) {
				continue;
			} else {
				int i2 = 0;
				int i1 = 0;
				// Sort sensors and bodies
				for (int it = firstIndex; it < endIndex; it++) {
					// The cursor only moves forward across bodies, which assumes particle x
					// positions ascend with their index just as the bodies ascend by minX.
					while (i2 < sensor.count) {
						if (sensor.lifetimes[i2] <= 0) {
						} else if (bodies[it].minX <= sensor.xPositions[i2]) {
							break;
						}
						i2++;
					}
					i1 = i2;
					// Only sensors up to the body's right edge can be
					// triggered by it
					for (int is = i1; is < sensor.count
							&& (sensor.lifetimes[is] <= 0 || bodies[it].maxX > sensor.xPositions[is]); is++) {
						// Check the y-coordinate to make sure the body
						// vertically contains the sensor
						if (sensor.lifetimes[is] <= 0) {
						} else if (bodies[it].minY >= sensor.yPositions[is]) {
						} else if (bodies[it].maxY <= sensor.yPositions[is]) {
						} else {
							// Find the extremity of the body from the sensor
							Vec2 p = ContactSolver.findSupportVertex(bodies[it],
									sensor.xPositions[is], sensor.yPositions[is]);
							if (p != null) {
								sensor.applyImpulse(p, is);
							}
						}
					}
				}
			}
			// Only active emitters reach this call, because continue skips the inactive ones.
			ground.collectPairs(sensor);
		}
	}

	/**
	 * Non-null items are moved from the back into null holes at the front, and the new live count
	 * is returned; relative order is not kept. For example, [A, null, B, null] becomes [A, B,
	 * null, null] and returns 2.
	 */
	private static int compact(Object[] arr, int length) {
		int cap = length;
		for (int lo = 0, hi = length - 1; lo < hi; hi--) {
			for (; arr[lo] != null && lo < hi; lo++) {
				;
			}
			for (; arr[hi] == null && lo < hi; hi--) {
				;
			}
			if (lo < hi) {
				arr[lo] = arr[hi];
				arr[hi] = null;
			}
			if (arr[hi] == null) {
				cap = hi;
			}
		}
		for (; cap > 0; cap--) {
			if (arr[cap - 1] != null) {
				break;
			}
		}
		return cap;
	}

	/**
	 * This uses the same scheme with -1 as the empty mark. It returns the index of the last slot
	 * vacated by a move, or length when nothing moved.
	 */
	public static final int compactInts(int[] arr, int length) {
		int cap = length;
		for (int lo = 0, hi = length - 1; lo < hi; hi--) {
			for (; arr[lo] != -1 && lo < hi; lo++) {
				;
			}
			for (; arr[hi] == -1 && lo < hi; hi--) {
				;
			}
			if (lo < hi) {
				arr[lo] = arr[hi];
				arr[hi] = -1;
				cap = hi;
			}
		}
		return cap;
	}

	/**
	 * This is a stable insertion sort by minX, which is cheap when bodies barely reorder between
	 * steps. The slice bounds are recomputed afterwards.
	 */
	private final void sortBodies() {
		firstIndex = 0;
		Body t = null;
		for (int i = 1; i < this.bodyCount; i++) {
			t = this.bodies[i];
			int j;
			for (j = i - 1; (j >= 0) && (this.bodies[j].minX > t.minX); j--) {
				this.bodies[j + 1] = this.bodies[j];
			}
			this.bodies[j + 1] = t;
		}
		firstIndex = -1;
		endIndex = bodyCount;
		for (int i = 0; i < bodyCount; i++) {
			if (firstIndex < 0 && bodies[i].maxX > this.minBound) {
				firstIndex = i;
			}
			if (bodies[i].minX < this.maxBound) {
				endIndex = i + 1;
			}
		}
		if (firstIndex < 0) {
			firstIndex = 0;
		}
	}

	/**
	 * A type byte of 0 reads a Rope, 1 a Joint and 3 a Spring. Any other value yields null, which
	 * addJoint ignores.
	 */
	public static Constraint readJoint(ResourceReader loader, Vector bodies,
			ElementLoader handler) {
		switch (loader.readByte()) {
			case 0:
				return Rope.read(loader, bodies, handler);
			case 1:
				return Joint.read(loader, bodies, handler);
			case 3:
				return Spring.read(loader, bodies, handler);
		}
		return null;
	}

	public int getBodyCount() {
		return this.bodyCount;
	}

	public Body[] getBodies() {
		return this.bodies;
	}

	public int getJointCount() {
		return this.jointCount;
	}

	/**
	 * The body's contacts up to the first null are copied into a fresh 8-slot array, and unused
	 * slots stay null.
	 */
	public Contact[] getContacts(Body b) {
		Contact[] contacts = new Contact[8];
		int cc = 0;
		Contact[] l = b.getContactArray();
		for (int i = 0; i < l.length; i++) {
			if (l[i] == null) {
				break;
			}
			contacts[cc++] = l[i];
		}
		return contacts;
	}

	public Constraint[] getJointArray() {
		return this.joints;
	}

}
