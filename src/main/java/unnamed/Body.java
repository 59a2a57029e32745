/*
 * Models a rigid body in 12-bit fixed point: the constructor shifts integer coordinates left by
 * 12, and velocity, spin and impulse results are brought back to scale with right shifts. World
 * vertices and edge normals are computed lazily from shape, position and the rotation matrix, then
 * cached until setAngle or reset clears the flags; writing position directly leaves the caches
 * stale. computeBounds builds a box swept over one step and fills moves with each vertex's
 * displacement. Impulse methods change velocity and spin, while the pseudo variants accumulate a
 * correction that rotateAbout applies once and clears. Up to eight contacts are tracked.
 */
package unnamed;

import java.util.Vector;

public class Body {
    public Vec2 position = new Vec2();

    public Vec2 velocity = new Vec2();
    /**
     * Correction velocity built up by the pseudo impulse methods, then consumed and zeroed by
     * rotateAbout.
     */
    public Vec2 pseudoVelocity = new Vec2();

    /**
     * Kept normalized by setAngle; writing this public field directly does not update transform.
     */
    public int angle = 0;
    public int spin = 0;
    public int pseudoSpin = 0;

    /**
     * Rotation matching angle, used to place shape vertices in world space.
     */
    private Matrix2D transform = Matrix2D.fromAngle(0);

    /**
     * Only deserialize can clear this; the public constructor leaves it true, so spin changes are
     * allowed.
     */
    private boolean spinEnabled = true;
    public boolean active = true;
    public boolean collides = true;
    public boolean hasGravity = true;
    public Polygon shape;
    /**
     * Cached world-space vertices, valid only while pointsReady is true.
     */
    private Vec2[] worldPoints;

    /**
     * Per-vertex displacement over the next step, filled by computeBounds.
     */
    public Vec2[] moves;

    private boolean pointsReady = false;
    private Vec2[] normals;

    private boolean normalsReady = false;
    /**
     * Box swept from the current pose to the next one, rebuilt by computeBounds.
     */
    public int minX = 0;
    public int maxX = 0;
    public int minY = 0;
    public int maxY = 0;
    public int layer = 0;
    private int contactCount = 0;
    /**
     * Fixed capacity of eight; addContact drops any contact beyond that.
     */
    private Contact[] contacts = new Contact[8];
    /**
     * Set when constructed disabled and cleared by setAngle; while true, motion, acceleration and
     * impulses are ignored.
     */
    private boolean frozen = false;
    public int id = -1;
    public ElementLoader scriptElement = null;

    /**
     * Scratch objects shared by every Body instance, overwritten on each use.
     */
    private static Vec2 tmpVector = new Vec2();
    private static Matrix2D tmpMatrix = new Matrix2D();

    public Body(int x, int y, Polygon shape, boolean enabled) {
        // Shifting by 12 turns whole units into 12-bit fixed point, so x = 3 becomes 12288.
        position = new Vec2(x << 12, y << 12);
        this.shape = shape;
        initArrays();
        this.active = enabled;
        this.frozen = !enabled;
    }

    private Body() {
    }

    public static Body deserialize(ResourceReader reader, Vector shapes, ElementLoader loader) {
        Body body = new Body();

        // Versions below 1280 have an extra leading value, which is read and discarded.
        if (reader.getVersion() < 1280) reader.readInt();

        body.position = reader.readVec2();
        body.velocity = reader.readVec2();
        body.setAngle(reader.readInt());
        body.spin = reader.readInt();
        // The shape byte indexes into the shapes vector already loaded by the caller.
        body.shape = (Polygon) shapes.elementAt(reader.readByte());

        // Bits 1 and 2 enable when set, while bits 4 and 8 disable collisions and gravity when
        // set.
        int flags = reader.readByte();
        body.active = (flags & 1) != 0;
        body.spinEnabled = (flags & 2) != 0;
        body.collides = (flags & 4) == 0;
        body.hasGravity = (flags & 8) == 0;

        body.layer = reader.readInt();

        // Only versions above 1536 carry a script element name.
        if (reader.getVersion() > 1536) {
            String name = reader.readString();

            if (loader != null) {
                body.scriptElement = loader.loadElement(name, 1);
            }
        }

        // Must run after the shape is assigned, since the array sizes come from its vertex and
        // edge counts.
        body.initArrays();
        return body;
    }

    public boolean sharesId(Body that) {
        // An id of -1 means unassigned, so two unassigned bodies never count as sharing an id.
        if (that.id == id && id != -1) {
            return true;
        } else {
            return false;
        }
    }

    public void initArrays() {
        worldPoints = new Vec2[shape.vertices.length];
        moves = new Vec2[shape.vertices.length];
        for (int i = 0; i < worldPoints.length; i++) {
            worldPoints[i] = new Vec2();
            moves[i] = new Vec2();
        }
        // edgePairs holds two vertex indices per edge, so there is one normal per pair.
        normals = new Vec2[shape.edgeCount / 2];
        for (int i = 0; i < normals.length; i++) {
            normals[i] = new Vec2();
        }
        pointsReady = false;
        normalsReady = false;
    }

    public final long getInvMass() {
        // An inactive body reports zero inverse mass and inertia, which makes it behave as
        // immovable.
        return active ? shape.invMass : 0L;
    }

    public final long getInvInertia() {
        return active ? shape.invInertia : 0L;
    }

    public void reset() {
        pointsReady = false;
        normalsReady = false;
        // Recomputes the world points at once, because computeBounds reads them through getPoints.
        computeBounds(World.scale);
    }

    public final Vec2 getWorldPoint(Vec2 local) {
        // Allocates a new vector; getWorldPointTo writes into the caller's vector instead.
        Vec2 world = transform.transform(local);
        world.x += position.x;
        world.y += position.y;
        return world;
    }

    public final void getWorldPointTo(Vec2 local, Vec2 world) {
        transform.transformTo(local, world);
        world.x += position.x;
        world.y += position.y;
    }

    public final void getPointVelocity(Vec2 in, Vec2 out) {
        // in is read before out changes, so both may be the same vector.
        out.x = in.x;
        out.y = in.y;
        out.rotateScaled((long) spin);
        out.x += velocity.x;
        out.y += velocity.y;
    }

    public final void getPointPseudoVelocity(Vec2 in, Vec2 out) {
        out.x = in.x;
        out.y = in.y;
        out.rotateScaled((long) pseudoSpin);
        out.x += pseudoVelocity.x;
        out.y += pseudoVelocity.y;
    }

    public Polygon getShape() {
        return shape;
    }

    public void setShape(Polygon shape) {
        this.shape = shape;
        initArrays();
    }

    public final Vec2[] getPoints() {
        if (!pointsReady) {
            shape.transformVertices(position, transform, worldPoints);
            pointsReady = true;
        }
        return worldPoints;
    }

    public final Vec2[] getNormals() {
        if (!normalsReady) {
            if (!pointsReady) {
                getPoints();
            }
            for (int i = 0; i < normals.length; i++) {
                // A negative first index ends the edge list early; the later normals keep their
                // old values.
                if (shape.edgePairs[i << 1] < 0) {
                    break;
                }
                // The normal is the unit edge direction turned by 90 degrees.
                normals[i].setDifference(worldPoints[shape.edgePairs[i << 1]], worldPoints[shape.edgePairs[(i << 1) + 1]]);
                normals[i].normalize();
                normals[i].rotate90();
            }
            normalsReady = true;
        }
        return normals;
    }

    public int getAngle() {
        return angle;
    }

    public Matrix2D getTransform() {
        return transform;
    }

    public Vec2 getPosition() {
        return position;
    }

    public Vec2 getVelocity() {
        return velocity;
    }

    public int getMinX() {
        return minX;
    }

    public int getMaxX() {
        return maxX;
    }

    public int getMinY() {
        return minY;
    }

    public int getMaxY() {
        return maxY;
    }

    public void setAngle(int angle) {
        this.angle = AngleMath.normalizeAngle(angle);
        transform.setAngle(this.angle);
        pointsReady = false;
        normalsReady = false;
        // Changing the angle also unfreezes a body constructed as disabled.
        frozen = false;
    }

    public void accelerate(Vec2 acceleration) {
        if (active && !frozen) {
            velocity.addScaled(acceleration, World.scale);
        }
    }

    public final void applyLinearImpulse(Vec2 impulse) {
        if (active && !frozen) {
            // invMass times impulse is shifted down 24 bits; with invMass 4096 and impulse 8192
            // the velocity rises by 2.
            velocity.x += (int) (shape.invMass * impulse.x >> 24);
            velocity.y += (int) (shape.invMass * impulse.y >> 24);
        }
    }

    public final void spinBy(int angleDelta) {
        if (active && spinEnabled && !frozen) {
            // Spin falls as the impulse rises, matching rotate, which subtracts spin from the
            // angle.
            spin -= (int) (shape.invInertia * angleDelta >> 12);
        }
    }

    /**
     * Changes position before calling setAngle, so the caches it clears also cover the move. With
     * spin 4096 and scale 4096 the angle drops by 4096.
     */
    public final void rotate(int scale) {
        if (active && !frozen) {
            position.addScaled(velocity, scale);
            setAngle(angle - (int) ((long) spin * scale >> 12));
        }
    }

    /**
     * pseudoVelocity and pseudoSpin are one-step values: applied once, then cleared.
     */
    public final void rotateAbout(int scale, Vec2 center) {
        if (active && !frozen) {
            // Copies into the shared scratch vector so pseudoVelocity itself is not scaled in
            // place.
            tmpVector.x = pseudoVelocity.x;
            tmpVector.y = pseudoVelocity.y;
            tmpVector.scale((long) scale);
            position.x += tmpVector.x;
            position.y += tmpVector.y;
            setAngle(angle - (int) ((long) pseudoSpin * scale >> 12));
            pseudoSpin = 0;
            pseudoVelocity.set(0, 0);
        }
    }

    public final void computeBounds(int scale) {
        Vec2[] points = getPoints();
        // Seeds the box with the first world point, so the shape needs at least one vertex.
        minX = maxX = points[0].x;
        minY = maxY = points[0].y;
        if (shape instanceof CompoundShape) {
            CompoundShape cShape = (CompoundShape) shape;
            for (int i = 0; i < cShape.shapes.length; i++) {
                // Each sub-shape covers a range of this body's points starting at its offset.
                addBounds(cShape.shapes[i], cShape.offsets[i], scale);
            }
        } else {
            addBounds(shape, 0, scale);
        }
    }

    /**
     * Records in moves each vertex's move to the pose reached after velocity and spin over
     * scale. The box then covers both the current and the reached pose.
     */
    private final void addBounds(Polygon shape, int pointOffset, int scale) {
        Vec2[] points = getPoints();
        if (shape.vertices.length > 1) {
            // The angle the body reaches after spinning for scale, as in rotate.
            int angleInv = AngleMath.normalizeAngle(angle - (int) ((long) spin * scale >> 12));
            tmpMatrix.setAngle(angleInv);
            Vec2[] verts = shape.vertices;
            Vec2 off = tmpVector;
            off.x = position.x;
            off.y = position.y;
            // The position the body reaches after moving with velocity for scale.
            off.addScaled(velocity, scale);
            for (int i = 0; i < shape.vertices.length; i++) {
                tmpMatrix.transformTo(verts[i], moves[pointOffset + i]);
                moves[pointOffset + i].x += off.x;
                moves[pointOffset + i].y += off.y;
                // Subtracting the current world point leaves only the displacement in moves.
                moves[pointOffset + i].subtract(points[pointOffset + i]);
            }
            int last = pointOffset + shape.vertices.length;
            for (int i = pointOffset; i < last; i++) {
                if (minX > points[i].x) {
                    minX = points[i].x;
                }
                if (maxX < points[i].x) {
                    maxX = points[i].x;
                }
                if (minY > points[i].y) {
                    minY = points[i].y;
                }
                if (maxY < points[i].y) {
                    maxY = points[i].y;
                }
                if (minX > points[i].x + moves[i].x) {
                    minX = points[i].x + moves[i].x;
                }
                if (maxX < points[i].x + moves[i].x) {
                    maxX = points[i].x + moves[i].x;
                }
                if (minY > points[i].y + moves[i].y) {
                    minY = points[i].y + moves[i].y;
                }
                if (maxY < points[i].y + moves[i].y) {
                    maxY = points[i].y + moves[i].y;
                }
            }
        } else {
            // A single-vertex shape is treated as a square of half-width size around position;
            // with velocity.x 8192 and scale 2048, offX is 4096.
            int offX = (int) ((long) velocity.x * scale >> 12);
            int offY = (int) ((long) velocity.y * scale >> 12);
            if (minX > position.x -  shape.size) {
                minX = position.x - shape.size;
            }
            if (maxX < position.x +  shape.size) {
                maxX = position.x + shape.size;
            }
            if (minY > position.y - shape.size) {
                minY = position.y - shape.size;
            }
            if (maxY < position.y + shape.size) {
                maxY = position.y + shape.size;
            }
            if (minX > position.x -  shape.size + offX) {
                minX = position.x - shape.size + offX;
            }
            if (maxX < position.x +  shape.size + offX) {
                maxX = position.x + shape.size + offX;
            }
            if (minY > position.y - shape.size + offY) {
                minY = position.y - shape.size + offY;
            }
            if (maxY < position.y + shape.size + offY) {
                maxY = position.y + shape.size + offY;
            }
            // Every point of the one-vertex shape moves by the same scaled velocity.
            moves[pointOffset].x = velocity.x;
            moves[pointOffset].y = velocity.y;
            moves[pointOffset].scale((long) scale);
        }
    }

    /**
     * Factors are 12-bit fractions. Values of 4096 or more leave the quantity unchanged. With
     * spin 1000 and other 3072, spin becomes 750.
     */
    public final void scale(int scale, int other) {
        if (scale < 4096) {
            velocity.scale((long) scale);
        }
        if (other < 4096) {
            spin = (int) ((long) spin * other) >> 12;
        }
    }

    public void removeContacts() {
        for (int i = 0; i < contactCount; i++) {
            // Only contacts with enabledA false go back to the pool, and only while it has room;
            // setting enabledA afterwards stops a later pass from pooling the same contact twice.
            if (!contacts[i].enabledA && World.freeCount < World.contactPool.length) {
                World.contactPool[World.freeCount++] = contacts[i];
                contacts[i].enabledA = true;
            }
            contacts[i] = null;
        }
        contactCount = 0;
    }

    public void addContact(Contact contact) {
        if (contactCount < 8) {
            contacts[contactCount] = contact;
            ++contactCount;
        }
    }

    public Contact[] getContactArray() {
        return contacts;
    }

    public Contact findContact(Body body) {
        // Stops at the first null, relying on contacts being filled from the front by addContact.
        for (int i = 0; i < contacts.length && contacts[i] != null; i++) {
            if (contacts[i].bodyB == body || contacts[i].bodyA == body) {
                return contacts[i];
            }
        }
        return null;
    }

    public Contact findContactWith(int shapeIndex, Body body, int otherShapeIndex) {
        for (int i = 0; i < contacts.length && contacts[i] != null; i++) {
            // Matches either orientation, with the two feature indices swapped to suit which side
            // this body is on.
            if ((contacts[i].bodyB == body && contacts[i].featureB == otherShapeIndex && contacts[i].featureA == shapeIndex)
                    || (contacts[i].bodyA == body && contacts[i].featureA == otherShapeIndex && contacts[i].featureB == shapeIndex)) {
                return contacts[i];
            }
        }
        return null;
    }

    /**
     * The spin change is the 2D cross product of arm and impulse, scaled by invInertia. The velocity
     * change is impulse times invMass, shifted down 24 bits.
     */
    public final void applyImpulse(Vec2 impulse, Vec2 arm) {
        if (active && !frozen) {
            if (spinEnabled) {
                // With arm (4096, 0), impulse (0, 4096) and invInertia 4096, the cross term is
                // 4096 and spin drops by 4096.
                spin -= (int) (((long) arm.x * impulse.y - (long) arm.y * impulse.x >> 12) * shape.invInertia >> 12);
            }
            velocity.x += (int) (shape.invMass * impulse.x >> 24);
            velocity.y += (int) (shape.invMass * impulse.y >> 24);
        }
    }

    /**
     * Same as applyImpulse with both changes negated.
     */
    public final void applyNegatedImpulse(Vec2 impulse, Vec2 arm) {
        if (active && !frozen) {
            if (spinEnabled) {
                spin += (int) (((long) arm.x * impulse.y - (long) arm.y * impulse.x >> 12) * shape.invInertia >> 12);
            }
            velocity.x += (int) (-shape.invMass * impulse.x >> 24);
            velocity.y += (int) (-shape.invMass * impulse.y >> 24);
        }
    }

    /**
     * Same as applyImpulse but accumulates into pseudoVelocity and pseudoSpin.
     */
    public final void applyPseudoImpulse(Vec2 impulse, Vec2 arm) {
        if (active && !frozen) {
            if (spinEnabled) {
                pseudoSpin -= (int) (((long) arm.x * impulse.y - (long) arm.y * impulse.x >> 12) * shape.invInertia >> 12);
            }
            pseudoVelocity.x += (int) (shape.invMass * impulse.x >> 24);
            pseudoVelocity.y += (int) (shape.invMass * impulse.y >> 24);
        }
    }

    /**
     * Same as applyPseudoImpulse with both changes negated.
     */
    public final void applyNegatedPseudoImpulse(Vec2 impulse, Vec2 arm) {
        if (active && !frozen) {
            if (spinEnabled) {
                pseudoSpin += (int) (((long) arm.x * impulse.y - (long) arm.y * impulse.x >> 12) * shape.invInertia >> 12);
            }
            pseudoVelocity.x += (int) (-shape.invMass * impulse.x >> 24);
            pseudoVelocity.y += (int) (-shape.invMass * impulse.y >> 24);
        }
    }
}
