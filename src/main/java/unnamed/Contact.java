package unnamed;

/**
 * Contact constraint between two bodies along a shared normal, with up to two
 * contact points. Normal impulses are accumulated and clamped to be
 * non-negative; friction impulses along the tangent are clamped by the
 * normal impulse scaled by the combined friction. A separate positional
 * pass pushes bodies apart when the contact points overlap.
 */
public class Contact {

    public Body           bodyA;
    public int            featureA;  // feature index on bodyA, passed to ContactManager.getPoints
    public Body           bodyB;
    public int            featureB;  // same for bodyB

    // Contact normal and its tangent
    private Vec2 normal     = new Vec2();
    private Vec2 tangent = new Vec2();  // = normal rotated by 90°
    public  Vec2 atVertexA  = new Vec2();   // world position of the first contact point
    public  Vec2 atVertexB  = new Vec2();   // world position of the second contact point

    // Separation along the normal at each contact point (negative = penetration)
    private int restLengthA = 0;
    private int restLengthB = 0;

    // Accumulated impulses (warm-started between frames)
    private Vec2 accumA      = new Vec2();  // normal impulse per contact point
    private Vec2 accumB      = new Vec2();  // friction impulse per contact point

    // Velocity bias from separation, recomputed in updateJacobians
    private Vec2 correction  = new Vec2();

    // Bias kept from a penetrating frame and reused by the next one
    private Vec2 pendingCorrection  = new Vec2();

    // Penetration bias per contact point
    private Vec2 bias        = new Vec2();

    // Accumulated positional-correction impulses for the current step
    private Vec2 applied     = new Vec2();

    /**
     * Shared by every contact, so the methods that use it must not run concurrently or nest across
     * contacts.
     */
    private static Vec2 rhs = new Vec2();
    private static Vec2 scratch = new Vec2();

    // ── Mode flags ────────────────────────────────────────────────────────
    public boolean enabledA = true;
    /** True while only the first contact point is in use. */
    private boolean singlePoint = true;
    /** Set when the bodies are found to be separated; solve then does nothing. */
    private boolean solved = false;

    // ── Contact points relative to each body ─────────────────────────────
    private Vec2 jacA0 = new Vec2();
    private Vec2 jacB0 = new Vec2();
    private Vec2 jacA1 = new Vec2();
    private Vec2 jacB1 = new Vec2();

    // ── Effective mass matrix and its inverse ─────────────────────────────
    private Matrix2D massMatrix = new Matrix2D(0x18);
    private Matrix2D massCache  = new Matrix2D(0x18);

    // Effective mass along the tangent per contact point
    private Vec2 frictionCache = new Vec2();

    // Combined friction of both shapes
    private int friction = 0;

    /**
     * The static scratch vectors below are shared by all contacts; their values do not survive
     * from one call to the next.
     */
    private static Vec2 impulse = new Vec2();
    private static Vec2 relVel0 = new Vec2();
    private static Vec2 relVel1 = new Vec2();
    private static Vec2 pseudoVel0 = new Vec2();
    private static Vec2 pseudoVel1 = new Vec2();
    private static Vec2 pointA = new Vec2();
    private static Vec2 pointB = new Vec2();
    private static Vec2 temp = new Vec2();
    private static Vec2 oldImpulse = new Vec2();
    private static Vec2 solvedImpulse = new Vec2();
    private static Vec2 impulseDelta = new Vec2();
    private static Vec2 oldPseudo = new Vec2();
    private static Vec2 pseudoDelta = new Vec2();
    private static Vec2 frictionDelta = new Vec2();
    private static Vec2[] sharedPoints = new Vec2[2];

    // ── Constructors ──────────────────────────────────────────────────────

    /** Contact with the given normal; contact points are set later. */
    public Contact(Vec2 normal, Body bodyA, int featureA, Body bodyB, int featureB) {
        this.bodyA = bodyA;
        this.bodyB = bodyB;
        this.featureA = featureA;
        this.featureB = featureB;
        this.normal.set(normal);
        tangent.set(normal);
        tangent.rotate90();
        // Shape friction values are 12-bit fixed point, so the product is shifted back by 12; 2048
        // (0.5) times 2048 gives 4194304 >> 12 = 1024 (0.25).
        this.friction = bodyA.shape.friction * bodyB.shape.friction >> 12;
    }

    /** Contact between two points; the normal and separation are derived from them. */
    public Contact(Vec2 pointOnA, Vec2 pointOnB, Body bodyA, Body bodyB) {
        this.bodyA = bodyA;
        this.bodyB = bodyB;

        normal.set(pointOnA);
        normal.subtract(pointOnB);
        // The separation is the distance between the two given points.
        restLengthA = normal.approxLength();
        // Divides by that distance to make the normal unit length.
        normal.divideFixed(restLengthA);

        // With onBodyB true, setRestA takes pointOnB as the body B point and places the body A
        // point restLengthA along the normal from it, at pointOnA.
        setRestA(pointOnB, restLengthA, true);
        tangent.set(normal);
        tangent.rotate90();
        this.friction = bodyA.shape.friction * bodyB.shape.friction >> 12;
    }

    // ── Reset / Lifecycle ─────────────────────────────────────────────────

    /** Reset point without reallocating. */
    public final void reset(Vec2 normal, Body bodyA, int featureA, Body bodyB, int featureB) {
        this.normal.set(normal);
        tangent.set(normal);
        tangent.rotate90();
        this.bodyA = bodyA;
        this.bodyB = bodyB;
        this.featureA = featureA;
        this.featureB = featureB;
        friction = bodyA.shape.friction * bodyB.shape.friction >> 12;
    }

    /** Reset mode flags to defaults. */
    public final void resetFlags() {
        enabledA = true;
        singlePoint = true;
        solved = false;
    }

    /** Reset flags and clear accumulated impulses. */
    public final void clearState() {
        resetFlags();
        accumA.set(0, 0);
        accumB.set(0, 0);
    }

    // ── Constraint Setup ──────────────────────────────────────────────────

    /** Set the first contact point and its separation. */
    public final void setRestA(Vec2 vec, int separation, boolean onBodyB) {
        this.restLengthA = separation;
        if (!onBodyB) {
            // vec lies on body A; the point on body B is offset against the normal
            atVertexA.x = vec.x;
            atVertexA.y = vec.y;
            jacA0.setDifference(atVertexA, bodyA.position);
            scratch.set(atVertexA);
            scratch.addScaled(normal, -restLengthA);
            jacB0.setDifference(scratch, bodyB.position);
            return;
        }
        // vec lies on body B; the point on body A is offset along the normal
        scratch.set(vec);  scratch.addScaled(normal, restLengthA);
        atVertexA.x = scratch.x;  atVertexA.y = scratch.y;
        jacA0.setDifference(scratch, bodyA.position);
        jacB0.setDifference(vec, bodyB.position);
    }

    /** Set the second contact point and its separation. */
    public final void setRestB(Vec2 vec, int separation, boolean onBodyB) {
        this.restLengthB = separation;
        if (!onBodyB) {
            atVertexB.x = vec.x;
            atVertexB.y = vec.y;
            jacA1.setDifference(atVertexB, bodyA.position);
            scratch.set(atVertexB);
            scratch.addScaled(normal, -restLengthB);
            jacB1.setDifference(scratch, bodyB.position);
        } else {
            scratch.set(vec);
            scratch.addScaled(normal, restLengthB);
            atVertexB.x = scratch.x;  atVertexB.y = scratch.y;
            jacA1.setDifference(scratch, bodyA.position);
            jacB1.setDifference(vec, bodyB.position);
        }
        // A second point switches to two-point mode, where both points are used.
        singlePoint = false;
    }

    // ── Accessors ─────────────────────────────────────────────────────────

    public boolean isSinglePoint() { return singlePoint; }
    public Vec2 getPointA() { return atVertexA; }
    public Body getBodyA() { return bodyA; }
    public Body getBodyB() { return bodyB; }

    // ── prepare — precomputes effective mass, mode, bias, correction ──────

    /**
     * Builds the effective mass along the normal (a 2x2 matrix when both
     * contact points are used) and along the tangent, and the velocity
     * biases. Falls back to a single contact point when the matrix is
     * ill-conditioned.
     */
    public final void updateJacobians() {
        // Used as inverse mass and inverse inertia: they are summed into the effective-mass
        // denominators.
        long massInvA = bodyA.getInvMass();
        long massInvB = bodyB.getInvMass();
        long rotInvA  = bodyA.getInvInertia();
        long rotInvB  = bodyB.getInvInertia();

        int diag = (int)(massInvA + massInvB);

        // ── first contact point ───────────────────────────────────────────
        long cA0 = (long) jacA0.x * normal.y - (long) jacA0.y * normal.x >> 0xC;
        long cB0 = (long) jacB0.x * normal.y - (long) jacB0.y * normal.x >> 0xC;
        // K00 = mA + mB + (rA × n)²·IA + (rB × n)²·IB.
        massMatrix.m00 = diag + ((cA0 * cA0 >> 0xC) * rotInvA + (cB0 * cB0 >> 0xC) * rotInvB >> 0xC);
        // Tangent mass uses |r|² − (r × n)², which equals (r·t)² because the tangent is
        // perpendicular to the unit normal.
        frictionCache.x = diag + (int)((rotInvA * (((long) jacA0.x * jacA0.x + (long) jacA0.y * jacA0.y >> 0xC) - (cA0 * cA0 >> 0xC)) >> 0xC)
        + (rotInvB * (((long) jacB0.x * jacB0.x + (long) jacB0.y * jacB0.y >> 0xC) - (cB0 * cB0 >> 0xC)) >> 0xC));

        // ── second contact point ──────────────────────────────────────────
        if(!singlePoint){
            long cA1 = (long) jacA1.x * normal.y - (long) jacA1.y * normal.x >> 0xC;
            long cB1 = (long) jacB1.x * normal.y - (long) jacB1.y * normal.x >> 0xC;
            // The off-diagonal term couples the two points through the bodies' rotation; the
            // matrix is symmetric.
            massMatrix.m01 = diag + ((cA0 * cA1 >> 0xC) * rotInvA + (cB0 * cB1 >> 0xC) * rotInvB >> 0xC);
            massMatrix.m10  = massMatrix.m01;
            massMatrix.m11 = diag + ((cA1 * cA1 >> 0xC) * rotInvA + (cB1 * cB1 >> 0xC) * rotInvB >> 0xC);
            long det = (massMatrix.m00 * massMatrix.m11 >> 0x18) - (massMatrix.m10 * massMatrix.m10 >> 0x18);

            // Falls back to one point when det is below m00²/30. For example, m11 = m00 and m01 =
            // 0.99·m00 give det ≈ 0.02·m00², and 30·0.02 < 1, so the test triggers. Once set,
            // single-point mode stays on until setRestB or resetFlags.
            if (massMatrix.m00 * massMatrix.m00 >> 0x18 > 30L * det) {
                // Ill-conditioned mass matrix: use only the first contact point.
                singlePoint = true;
            } else {
                // Cache inverse mass matrix for solve
                massCache.copyFrom(massMatrix);
                massCache.invert();
            }

            frictionCache.y = diag + (int)((rotInvA * (((long) jacA1.x * jacA1.x + (long) jacA1.y * jacA1.y >> 0xC) - (cA1 * cA1 >> 0xC)) >> 0xC)
            + (rotInvB * (((long) jacB1.x * jacB1.x + (long) jacB1.y * jacB1.y >> 0xC) - (cB1 * cB1 >> 0xC)) >> 0xC));
        }

        // Product of the two shapes' rotation values in 12-bit fixed point, combined the same way
        // as friction.
        int angleProduct = bodyA.shape.rotation * bodyB.shape.rotation >> 12;

        // Normal velocity bias → correction.x
        bodyA.getPointVelocity(jacA0, pointA);
        bodyB.getPointVelocity(jacB0, pointB);
        relVel0.setDifference(pointA, pointB);
        // Negated relative velocity along the normal at the first point.
        long depthA0 = -((long) relVel0.x * normal.x + (long) relVel0.y * normal.y >> 0xC);

        // A bias kept from the previous penetrating frame takes precedence.
        if(pendingCorrection.x!=0){
            correction.x = pendingCorrection.x;
        }else{
            correction.x = (int)(angleProduct * depthA0 >> 0xC);
        }
        pendingCorrection.x=0;
        // While this point penetrates, the bias is held back for the next frame instead of being
        // used now.
        if(restLengthA<0) pendingCorrection.x=correction.x;
        // Small values and penetrating contacts get no bias.
        if(correction.x < 256L * World.maxMass >> 0xC || restLengthA<0) correction.x = 0;

        // Second contact point → correction.y
        if(!singlePoint){
            bodyA.getPointVelocity(jacA1, pointA);
            bodyB.getPointVelocity(jacB1, pointB);
            relVel1.setDifference(pointA, pointB);
            long depthA1 = -((long) relVel1.x * normal.x + (long) relVel1.y * normal.y >> 0xC);

            if(pendingCorrection.y!=0){
                correction.y = pendingCorrection.y;
            }else{
                correction.y = (int)(angleProduct * depthA1 >> 0xC);
            }
            pendingCorrection.y=0;
            if(restLengthB<0) pendingCorrection.y=correction.y;
            if(correction.y < 256L * World.maxMass >> 0xC || restLengthB<0) correction.y = 0;
        }

        if(restLengthA<0){
            // Subtracting 256 leaves a slop band. For example, restLengthA = -1024 gives dprime =
            // -1280, which is then scaled by maxMass in 12-bit fixed point.
            long dprime = restLengthA - 256;
            bias.x = (int)(dprime * World.maxMass >> 0xC);
        }else bias.x=0;
        if(!singlePoint){
            if(restLengthB<0){
                long dprime = restLengthB - 256;
                bias.y = (int)(dprime * World.maxMass >> 0xC);
                return;
            }
            bias.y=0;
        }
    }

    /** Recomputes the penetration bias from the positions predicted after the given step. */
    public final void applyWarmStart(int number){
        bodyA.getPointVelocity(jacA0, pointA);
        bodyB.getPointVelocity(jacB0, pointB);
        temp.setDifference(pointA, pointB);
        // Scales the point velocity by the step to get the displacement predicted over it.
        temp.scale(number);
        // Separation left after the predicted motion along the normal.
        int depthA0 = restLengthA - (int)((long) temp.x * normal.x + (long) temp.y * normal.y >> 0xC);
        // Only depths above 256 get a bias; the shift pair halves the excess. For example, depth
        // 1280 gives (1024 << 11) >> 12 = 512, which is then scaled by maxMass.
        if(depthA0 > 0x100) bias.x=(int)((((long)(depthA0 - 256) << 0xB) >> 0xC) * World.maxMass >> 0xC);
        else bias.x = 0;
        if(!singlePoint){
            bodyA.getPointVelocity(jacA1, pointA);
            bodyB.getPointVelocity(jacB1, pointB);
            temp.setDifference(pointA, pointB);
            temp.scale(number);
            int depthA1 = restLengthB - (int)((long) temp.x * normal.x + (long) temp.y * normal.y >> 0xC);
            if(depthA1 > 0x100) bias.y=(int)((((long)(depthA1 - 256) << 0xB) >> 0xC) * World.maxMass >> 0xC);
            else bias.y = 0;
        }
        // Resets the positional impulses that relativeSpeed accumulates during this step.
        applied.set(0, 0);
    }

    // ── solve — per-iteration impulse estimate + application ──────────────

    public void solve() {
        // Set by prepareAll; the contact contributes nothing until resetFlags clears it.
        if (solved) return;

        bodyA.getPointVelocity(jacA0, pointA);
        bodyB.getPointVelocity(jacB0, pointB);
        relVel0.setDifference(pointA, pointB);

        if (!singlePoint) {
            bodyA.getPointVelocity(jacA1, pointA);
            bodyB.getPointVelocity(jacB1, pointB);
            relVel1.setDifference(pointA, pointB);
        }

        // ── single contact point: scalar normal impulse ─
        if(singlePoint){
            oldImpulse.x = accumA.x;
            // The change in impulse is the velocity error plus biases divided by K00; shifting by
            // 24 before dividing keeps the result in fixed point.
            accumA.x += (int)((((long) -relVel0.x * normal.x + (long) -relVel0.y * normal.y >> 0xC) + correction.x + bias.x << 0x18) / massMatrix.m00);
            // The accumulated total is clamped, not the change, so earlier pushes can be partly
            // undone while the total never pulls.
            accumA.x = Math.max(accumA.x, 0);
            solvedImpulse.x = accumA.x - oldImpulse.x;
            applyPoint(solvedImpulse, normal);
        }else{
            Vec2 eA = rhs;
            eA.x = -(int)((long) relVel0.x * normal.x + (long) relVel0.y * normal.y >> 0xC);
            eA.y = -(int)((long) relVel1.x * normal.x + (long) relVel1.y * normal.y >> 0xC);
            eA.x += correction.x;
            eA.y += correction.y;
            eA.x += bias.x;
            eA.y += bias.y;

            // solve massMatrix * newImpulse = eA + massMatrix * accumA
            massMatrix.transformTo(accumA, pointA);
            eA.x += pointA.x;
            eA.y += pointA.y;
            Vec2 newImpulse = solvedImpulse;
            massCache.transformTo(eA, newImpulse);
            // A negative component: try the first point alone, then the second, else none.
            if(newImpulse.x<0 || newImpulse.y<0){
                newImpulse.x = (int)(((long) eA.x << 0x18) / massMatrix.m00);
                newImpulse.y = 0;
                // With only the first point pushing, the second point's remaining normal velocity
                // must be non-negative.
                int residual = (int)(newImpulse.x * massMatrix.m01 >> 0x18) - eA.y;
                if(newImpulse.x<0 || residual<0){
                    newImpulse.x = 0;
                    newImpulse.y = (int)(((long) eA.y << 0x18) / massMatrix.m11);
                    int residual2 = (int)(newImpulse.y * massMatrix.m10 >> 0x18) - eA.x;
                    if(newImpulse.y<0 || residual2<0){
                        newImpulse.x=0;newImpulse.y=0;
                    }
                }
            }
            // Only the difference from the previous total is applied, then the total is stored.
            impulseDelta.setDifference(newImpulse, accumA);
            applyPoint(impulseDelta, normal);
            accumA.x=newImpulse.x;accumA.y=newImpulse.y;
        }

        // Friction is solved only on every fourth iteration.
        if((World.iteration & 0x3) == 0x2){
            if(friction == 0 || frictionCache.x == 0)return;
            // dv aliases accumB, so the clamped friction total is updated in place; cache and
            // limit reuse shared scratch vectors.
            Vec2 dv = accumB;
            Vec2 cache = oldImpulse;
            Vec2 limit = temp;

            // Friction at each point is bounded by friction times that point's accumulated normal
            // impulse.
            limit.setScaled(accumA, friction);
            cache.x=dv.x;cache.y=dv.y;
            // A point that is not updated adds nothing.
            frictionDelta.x=0;frictionDelta.y=0;

            // Penetrating points (negative separation) get no friction update.
            if(restLengthA>=0){
                bodyA.getPointVelocity(jacA0, pointA);
                bodyB.getPointVelocity(jacB0, pointB);
                relVel0.setDifference(pointA, pointB);

                // Relative velocity crossed with the normal gives the tangential slip, which is
                // divided by the tangent mass.
                dv.x -= (int)(((long) relVel0.x * normal.y - (long) relVel0.y * normal.x >> 0xC << 0x18) / frictionCache.x);
                if (dv.x < -limit.x) dv.x = -limit.x;
                if (dv.x > limit.x) dv.x = limit.x;
                frictionDelta.x = dv.x - cache.x;
            }

            if (!singlePoint && restLengthB >= 0) {
                bodyA.getPointVelocity(jacA1, pointA);
                bodyB.getPointVelocity(jacB1, pointB);
                relVel1.setDifference(pointA, pointB);

                dv.y -= (int)(((long) relVel1.x * normal.y - (long) relVel1.y * normal.x >> 0xC << 0x18) / frictionCache.y);
                if (dv.y < -limit.y) dv.y = -limit.y;
                if (dv.y > limit.y) dv.y = limit.y;
                frictionDelta.y = dv.y - cache.y;
            }
            applyPoint(frictionDelta, tangent);
        }

    }

    /** Positional correction step; returns the size of the applied correction impulse. */
    public int relativeSpeed(){
        // No penetration bias at any active point means there is nothing to correct.
        if(bias.x == 0 && (singlePoint || bias.y==0)) return 0;

        Vec2 solveImpulse = pseudoDelta;
        Vec2 cache = oldPseudo;
        Vec2 accum = applied;

        // Compute correction velocities at each contact point
        bodyA.getPointPseudoVelocity(jacA0, pointA);
        bodyB.getPointPseudoVelocity(jacB0, pointB);
        pseudoVel0.setDifference(pointA, pointB);

        if (!singlePoint) {
            bodyA.getPointPseudoVelocity(jacA1, pointA);
            bodyB.getPointPseudoVelocity(jacB1, pointB);
            pseudoVel1.setDifference(pointA, pointB);
        }

        cache.x = accum.x;
        solveImpulse.y = 0;
        // Each point is solved on its own diagonal entry; the coupled inverse is not used here.
        accum.x += (int)((((long) -pseudoVel0.x * normal.x + (long) -pseudoVel0.y * normal.y >> 0xC) + bias.x << 0x18) / massMatrix.m00);
        accum.x = Math.max(accum.x, 0);
        solveImpulse.x = accum.x - cache.x;

        if (!singlePoint) {
            cache.y = accum.y;
            accum.y += (int)((((long) -pseudoVel1.x * normal.x + (long) -pseudoVel1.y * normal.y >> 0xC) + bias.y << 0x18) / massMatrix.m11);
            accum.y = Math.max(accum.y, 0);
            solveImpulse.y = accum.y - cache.y;
        }

        impulse.setScaled(normal, solveImpulse.x);
        if(bodyA.active) bodyA.applyPseudoImpulse(impulse, jacA0);
        if(bodyB.active) bodyB.applyNegatedPseudoImpulse(impulse, jacB0);

        if(!singlePoint){
            impulse.setScaled(normal, solveImpulse.y);
            if(bodyA.active) bodyA.applyPseudoImpulse(impulse, jacA1);
            if(bodyB.active) bodyB.applyNegatedPseudoImpulse(impulse, jacB1);
        }

        // Returns the size of this pass's change, not of the accumulated total.
        return solveImpulse.approxLengthFast();
    }

    // ── applyPoint — impulse-pair application helper ──────────────────────

    /**
     * Applies the impulses in vecs along direction vec at the contact
     * points: positively to bodyA and negatively to bodyB, skipping
     * inactive bodies.
     */
    private final void applyPoint(Vec2 vecs, Vec2 vec){
        impulse.setScaled(vec, vecs.x);
        if(bodyA.active) bodyA.applyImpulse(impulse, jacA0);
        if(bodyB.active) bodyB.applyNegatedImpulse(impulse, jacB0);
        if(!singlePoint){
                impulse.setScaled(vec, vecs.y);
                if(bodyA.active) bodyA.applyImpulse(impulse, jacA1);
                if(bodyB.active) bodyB.applyNegatedImpulse(impulse, jacB1);
        }
    }

    /** True if this contact involves the given body. */
    public boolean involves(Body body) {
        return (this.bodyA == body || this.bodyB == body);
    }

    // ══════════════════════════════════════════════════════════════════════
    //  Static batch helpers
    // ══════════════════════════════════════════════════════════════════════

    /**
     * Warm start: applies the accumulated impulses of each contact.
     */
    public static void initAll(Contact[] contacts, int n) {
        for (int i = 0; i < n; i++) {
            final Contact ct = contacts[i];
            // Reapplies the previous frame's normal and friction totals before iterating;
            // clearState zeroes them.
            ct.applyPoint(ct.accumA, ct.normal);
            ct.applyPoint(ct.accumB, ct.tangent);
        }
    }

    /**
     * For each penetrating contact, projects both bodies onto the axis
     * between the contact points and marks the contact solved when they
     * overlap by less than 512.
     */
    public static void prepareAll(Contact[] contacts, int n,ContactManager mgr) {
        // Points for this body come from mgr via the contact's feature index instead of the body
        // itself.
        Body floor = mgr.getNode();

        for (int i = 0; i < n; i++) {
            final Contact ct = contacts[i];
            // Only penetrating contacts are checked.
            if (ct.restLengthA >= 0) continue;
            final Body bA = ct.bodyA;
            final Body bB = ct.bodyB;

            // A single-vertex shape uses its velocity directly.
            if(bA.shape.vertices.length == 1){
                pointA.x = bA.velocity.x;
                pointA.y = bA.velocity.y;
            }else{
                bA.getPointVelocity(ct.jacA0, pointA);
            }
            if(bB.shape.vertices.length == 1){
                pointB.x = bB.velocity.x;
                pointB.y = bB.velocity.y;
            }else{
                bB.getPointVelocity(ct.jacB0, pointB);
            }

            temp.setDifference(pointA, pointB);
            // Unit axis between the two contact points.
            temp.normalize();

            long bias;

            if (bA.shape.vertices.length==1) {
                // Two single-vertex shapes are skipped and are never marked solved here.
                if (bB.shape.vertices.length==1) continue;
                Vec2[] points = bB.getPoints();
                if(bB==floor){
                    // Reuses the static two-element array, so the points are valid only until the
                    // next getPoints call.
                    points=sharedPoints;
                    mgr.getPoints(points, ct, ct.featureB);
                }
                bias = separation(
                    points, points.length,
                    bA.position, ((Polygon)bA.shape).size,
                    temp);
            }else if(bB.shape.vertices.length==1){
                Vec2[] points = bA.getPoints();
                if(bA==floor){
                    points=sharedPoints;
                    mgr.getPoints(points, ct, ct.featureA);
                }
                bias = separation(
                    points, points.length,
                    bB.position, ((Polygon)bB.shape).size,
                    temp);
            }else {
                Vec2[] points1 = bA.getPoints();
                Vec2[] points2 = bB.getPoints();
                if(bA==floor){
                    points1=sharedPoints;
                    mgr.getPoints(points1, ct, ct.featureA);
                }else if(bB==floor){
                    points2=sharedPoints;
                    mgr.getPoints(points2, ct, ct.featureB);
                }
                int n1 = points1.length;
                int n2 = points2.length;
                if (n1 != 0 && n2 != 0) {
                    Vec2 axis = temp;
                    long min2, max2;

                    long projection;
                    long min1, max1;
                    long num1, num2;
                    // x·axis.y − y·axis.x projects onto the axis turned by 90°.
                    min1 = ((long) points1[0].x * (long) axis.y) - (long) points1[0].y * (long) axis.x  >> 0xC;
                    max1 = min1;
                    for (int k = 1; k < n1; k++) {
                        projection = ((long) points1[k].x * (long) axis.y) - (long) points1[k].y * (long) axis.x >> 0xC;
                        if (projection < min1) {
                            min1 = projection;
                        } else if (projection > max1) {
                            max1 = projection;
                        }
                    }

                    min2 = ((long) points2[0].x * (long)axis.y) - (long) points2[0].y * (long)axis.x >> 0xC;
                    max2 = min2;
                    for (int k = 1; k < n2; k++) {
                        projection = ((long) points2[k].x * (long)axis.y) - (long) points2[k].y * (long)axis.x >> 0xC;
                        if (projection < min2) {
                            min2 = projection;
                        } else if (projection > max2) {
                            max2 = projection;
                        }
                    }

                    // Both gaps being non-positive means the intervals overlap. For example,
                    // [0,10] and [6,20] give num1 = -20 and num2 = -4, so the overlap is 4, the
                    // smaller magnitude.
                    num1 = min1 - max2;
                    num2 = min2 - max1;

                    if(num1<=0 && num2<=0) bias=(num1>num2)?-num1:-num2;
                    else bias = -1;
                } else {
                    // An empty point set counts as no overlap.
                    bias = -1;
                }
            }

            // Non-overlapping results (-1) also land here, so they are marked solved as well.
            if(bias<512) ct.solved=true;
        }
    }

    /** Overlap of a point set with a circle along the axis, or -1 if they do not overlap. */
    private static long separation(Vec2[] points, int num, Vec2 center, int radius, Vec2 axis){
            if(num == 0) return -1;

            long projection;
            long min1 = ((long)points[0].x * (long)axis.y) - (long)points[0].y * (long)axis.x >> 0xC;
            long max1 = min1;
            for(int i=1;i<num;i++){
                projection = ((long)points[i].x * (long)axis.y) -  (long)points[i].y * (long)axis.x >> 0xC;
                if(projection < min1){
                    min1 = projection;
                }else if(projection > max1){
                    max1 = projection;
                }
            }

            // The circle's interval on the same projection is its centre ± radius.
            long min2 = ((long)center.x * (long)axis.y) - (long)center.y * (long)axis.x >> 0xC;
            min2 = (min2 - radius);
            long max2 = ((long)center.x * (long)axis.y) - (long)center.y * (long)axis.x >> 0xC;
            max2 = (max2 + radius);
            long num1 = min1 - max2;
            long num2 = min2 - max1;

            if(num1<=0 && num2<=0) return (num1>num2)?-num1:-num2;
            else return -1;
    }

}
