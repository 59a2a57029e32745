package unnamed;

/**
 * Contact generation for pairs of bodies.
 * Results are {@link Contact} objects, reused from an existing contact
 * or taken from the {@link World} pool.
 */
public class ContactSolver {

	// Result buffers
	private static Vec2  workVec    = new Vec2();
	/**
	 * All buffers are shared by every call. findSupportVertex returns this very vector, so a
	 * caller must read it before calling into this class again, and calls from several threads at
	 * once overwrite each other.
	 */
	private static Vec2  bestPoint  = new Vec2();
	private static Vec2  tempPoint  = new Vec2();
	private static Vec2  tempPoint2 = new Vec2();
	private static Vec2  relativeVelocity = new Vec2();
	private static boolean fromFirstBody = false;
	/**
	 * Integer.MIN_VALUE marks "no axis chosen yet". The separation helpers also return it for
	 * "separated", so every search resets this first.
	 */
	private static int   bestSeparation = 0;
	private static Vec2[] pointsA = new Vec2[2];
	private static Vec2[] pointsB = new Vec2[2];
	private static int[]  indicesA = new int[2];
	private static int[]  indicesB = new int[2];
	
	// Scratch space to reduce garbage
	private static Vec2 scratchA = new Vec2();
	private static Vec2 scratchB = new Vec2();
	private static Vec2 scratchC = new Vec2();
	private static Vec2 scratchD = new Vec2();
	private static Vec2 scratchE = new Vec2();
	private static Vec2[] edgeScratch = new Vec2[2];
	private static Vec2[] pointsScratch = new Vec2[]{new Vec2(), new Vec2()};

	private static Vec2[] supportPointsA;
	private static Vec2[] supportPointsB;

	/**
	 * Prepare collision information for a pair of {@link Body}s.
	 * Reuses the existing {@link Contact} object if one is known
	 * for this pair.
	 *
	 * @param a first {@link Body}
	 * @param b second {@link Body}
	 * @return Collision, or null.
	 */
	public static Contact computeContact(Body a, Body b) {
		Contact r;

		// A known contact with enabledA set makes this return null without testing the pair.
		if ( (r = a.findContact(b))!=null ) {
			if (r.enabledA) {
				return null;
			}
		}
		
		if (a.shape.vertices.length>1) {
			if (b.shape.vertices.length>1) {
				return computeEdgeEdgeContact(a,0,b,0, r);
			} else {
				return computeIncidentContact(a,0,b,0, r);
			}
		} else {
			if (b.shape.vertices.length>1) {
				// The arguments are swapped so the polygon comes first, which exchanges the roles
				// of a and b in the result.
				return computeIncidentContact(b,0,a,0, r);
			} else {
				return computeFaceContact(a,0,b,0, r);
			}
		}
		
	}

	/**
	 * Prepare collision information for a pair of sub-shapes of two {@link Body}s.
	 * Reuses the existing {@link Contact} object if one is known
	 * for this pair.
	 *
	 * @param a first {@link Body}
	 * @param ai sub-shape index in a
	 * @param b second {@link Body}
	 * @param bi sub-shape index in b
	 * @return Collision, or null.
	 */
	public static Contact computeContactIndexed(Body a, int ai, Body b, int bi) {
		Contact r;

		if ( (r = a.findContactWith(ai,b,bi))!=null ) {
			if (r.enabledA) {
				return null;
			}
		}
		
		boolean pa;
		boolean pb;
		
		// check compound
		if (a.shape instanceof CompoundShape) {
			// For a compound shape, the vertex count of the sub-shape decides the case.
			pa = (((CompoundShape)a.shape).shapes[ai].vertices.length>1);
		} else {
			pa = (a.shape.vertices.length>1);
		}
		if (b.shape instanceof CompoundShape) {
			pb = (((CompoundShape)b.shape).shapes[bi].vertices.length>1);
		} else {
			pb = (b.shape.vertices.length>1);
		}
		
		if (pa) {
			if (pb) {
				return computeEdgeEdgeContact(a,ai,b,bi, r);
			} else {
				return computeIncidentContact(a,ai,b,bi, r);
			}
		} else {
			if (pb) {
				return computeIncidentContact(b,bi,a,ai, r);
			} else {
				return computeFaceContact(a,ai,b,bi, r);
			}
		}
		
	}

	/**
	 * Prepare collision information between a {@link Body} and
	 * edge p of a {@link ContactManager}.
	 *
	 * @param a the {@link Body}
	 * @param m the manager holding the edge
	 * @param p edge index
	 * @return Collision, or null.
	 */
	public static Contact computeContactPair(Body a, ContactManager m, int p) {
		Contact c;
		Contact r;

		if ( (c = m.find(a,0,p))!=null ) {
			if (c.enabledA) {
				return null;
			}
		}
		
		if (a.shape.vertices.length>1) {
			r = computeReferenceContact(a, 0, m.getNode(), p, m.pointsA[p], m.pointsB[p], m.flags[p], c);
		} else {
			r = computeVertexContact(a, 0, m.getNode(), p, m.pointsA[p], m.pointsB[p], m.flags[p], c);
		}

		// Only a Contact other than c is handed to the manager.
		if (r!=c) {
			m.addResult(r);
		}
		// When a known contact no longer touches, its enabledA flag is cleared.
		if (r==null && c!=null) {
			c.enabledA = false;
		}
		
		return r;
	}

	public static Contact computeContactPairIndexed(Body a, int ax, ContactManager m, int p) {
		Contact c;
		Contact r;

		if ( (c = m.find(a,ax,p))!=null ) {
			if (c.enabledA) {
				return null;
			}
		}
		
		boolean pa;
		if (a.shape instanceof CompoundShape) {
			pa = (((CompoundShape)a.shape).shapes[ax].vertices.length>1);
		} else {
			pa = (a.shape.vertices.length>1);
		}

		if (pa) {
			r = computeReferenceContact(a, ax, m.getNode(), p, m.pointsA[p], m.pointsB[p], m.flags[p], c);
		} else {
			r = computeVertexContact(a, ax, m.getNode(), p, m.pointsA[p], m.pointsB[p], m.flags[p], c);
		}

		if (r!=c) {
			m.addResult(r);
		}
		if (r==null && c!=null) {
			c.enabledA = false;
		}
			
		return r;
	}

	/**
	 * Test whether the segment (a0,a1)-(b0,b1) crosses edge ei of the manager
	 * from its front side to its back side.
	 *
	 * @return the edge normal scaled by the separation of (a0,a1), or null
	 */
	public static Vec2 findSeparatingEdge(ContactManager m, int ei, int a0, int a1, int b0, int b1) {
		edgeScratch[0] = m.pointsA[ei];
		edgeScratch[1] = m.pointsB[ei];

		// normal
		workVec.set(edgeScratch[1]);
		workVec.subtract(edgeScratch[0]);
		workVec.normalize();
		workVec.rotate90();

		// end-points
		scratchB.set(a0,a1);
		// (a0,a1) and (b0,b1) are x/y pairs of the two points.
		scratchC.set(b0,b1);
		
		bestSeparation = Integer.MIN_VALUE;

		// cross products with the normal
		long e0 = ((long)workVec.x*(edgeScratch[0].y)) - ((long)workVec.y*(edgeScratch[0].x)) >> 12;
		long e1 = ((long)workVec.x*(edgeScratch[1].y)) - ((long)workVec.y*(edgeScratch[1].x)) >> 12;
		long s0 = ((long)workVec.x*(scratchB.y)) - ((long)workVec.y*(scratchB.x)) >> 12;
		// After the subtraction, e0 and e1 compare the edge end-points with the first point along
		// the edge direction. Opposite signs mean that point lies within the edge's span.
		e0 -= s0;
		e1 -= s0;
		
		// edge end-points lie on opposite sides
		if (e0 > 0 && e1 < 0 || e0 < 0 && e1 > 0) {

			// compute projections on the normal
			e0 = ((long)workVec.x*edgeScratch[0].x) + ((long)workVec.y*edgeScratch[0].y) >> 12;

			s0 = ((long)workVec.x*scratchB.x) + ((long)workVec.y*scratchB.y) >> 12;
			e1 = ((long)workVec.x*scratchC.x) + ((long)workVec.y*scratchC.y) >> 12;

			// compute separation
			s0 -= e0;
			e1 -= e0;

			// separation test
			if (s0 > 0 && e1 < -32 || s0 < 0 && e1 > 32) {
				
				// The first point must be off the edge line on one side and the second more than
				// 32 past it on the other. The result is the shared workVec scaled by the first
				// point's offset.
				workVec.scale(s0);
				
				return workVec;
			}
		}

		return null;
	}

	/**
	 * Find the vector that pushes the pivot point out of body A.
	 *
	 * @param A the {@link Body}
	 * @param pivotX pivot x
	 * @param pivotY pivot y
	 * @return push-out vector, or null if the pivot is outside A
	 */
	public static Vec2 findSupportVertex(Body A, int pivotX, int pivotY) {
		if (A.shape.vertices.length > 1) {
			Body p = A;
			
			long d;
			Vec2[] vs = p.getPoints();
			Vec2[] ns = p.getNormals();
			
			supportPointsA = p.moves;
			supportPointsB = pointsScratch;
			
			scratchB.set(pivotX,pivotY);
			
			bestSeparation = Integer.MIN_VALUE;
			
			// find axis with the smallest separation
			for(int i=0; i<ns.length; ++i) {
				// With supportPointsB set to pointsScratch, radius 0 and j 0, the pivot is tested
				// as a point. Any negative result, Integer.MIN_VALUE included, means the pivot
				// lies outside some face.
				d = computeAxisSeparation(
					vs,0,vs.length,
					scratchB, 0,0, ns[i]
				);
				
				if (d < 0) {
					return null;
				}

				if (d < bestSeparation || bestSeparation == Integer.MIN_VALUE) {
					bestPoint.set(ns[i]);
					bestSeparation = (int)d;
				}
			}
			
			scratchC.set(p.getWorldPoint(p.shape.centroid));
			scratchA.setDifference(scratchB, scratchC);
			long dot = ((long)bestPoint.x * scratchA.x + (long)bestPoint.y * scratchA.y) >> 12;
			// The result is turned against pivot minus centroid, that is toward the centroid, and
			// scaled by the smallest separation.
			if (dot > 0) {
				//pointed the wrong way, use opposite
				bestPoint.multiply(-1);
			}
			
			bestPoint.scale((long)bestSeparation);
			return bestPoint;
		} else {
			Body p = A;
			
			// pivot on body
			scratchE.x = p.position.x;
			scratchE.y = p.position.y;
			scratchE.x -= pivotX;
			scratchE.y -= pivotY;
			
			final int d = scratchE.approxLength();
			final int dx = d - ((Polygon)p.shape).size;

			// A pivot exactly at the center gives no direction, so it is rejected too. The
			// returned shared scratchE points from the pivot to the center.
			return dx <= 0 && d!=0 ? scratchE : null;
		}
	}

	/**
	 * Contact between two round shapes.
	 */
	private static Contact computeFaceContact(
		Body A, int ax,
		Body B, int bx,
		Contact c
	) {
		Contact r;
		
		scratchE.x = A.position.x;
		scratchE.y = A.position.y;
		scratchE.subtract(B.position);
		
		Polygon a, b;
		int i, j;
		
		if (A.shape instanceof CompoundShape) {
			a = ((CompoundShape)A.shape).shapes[ax];
			i = ((CompoundShape)A.shape).offsets[ax];
		} else {
			a = A.shape;
			i = 0;
		}
		
		if (B.shape instanceof CompoundShape) {
			b = ((CompoundShape)B.shape).shapes[bx];
			j = ((CompoundShape)B.shape).offsets[bx];
		} else {
			b = B.shape;
			j = 0;
		}
		
		// projections on the center offset
		final long da = ((long)A.moves[i].x * scratchE.x + (long)A.moves[i].y * scratchE.y) >> 12;
		final long db = ((long)B.moves[j].x * scratchE.x + (long)B.moves[j].y * scratchE.y) >> 12;
		
		// separation
		final int l;
		
		l = scratchE.approxLength();
		// Coincident centers give no direction, and l is the divisor below and in divideFixed.
		if (l==0) return null; //concentric
		
		// The support offsets projected on the center line give a tolerance in distance units: (db
		// - da) << 12 divided by l. It is clamped at zero so it never tightens the test.
		final long dl = Math.max(
			( (-da + db ) << 12 ) / l, 
			0L
		);
		
		// Centers 70 apart with radii 30 and 50 give dx=-10, and the depth passed to setRestA is
		// 10.
		final int dx = l - a.size - b.size;
		if (dx > dl ) {
			// objects do not touch, rejected
			return null;
		}
		
		//normalize
		scratchE.divideFixed(l);
		
		// vector to the point of contact
		scratchB.set(A.position);
		// scratchE now points from B to A, so this point lies on A's surface facing B.
		scratchB.addScaled(scratchE, -a.size);
		
		// create contact-data
		r = obtainManifold(c,scratchE,A,ax,B,bx);
		r.setRestA(scratchB, -dx, true);
		
		return r;
	}
	
	/**
	 * Contact between polygon A and round shape B.
	 *
	 * @param A First Body (polygon)
	 * @param B Second Body (round)
	 * @return contact, or null
	 */
	private static Contact computeIncidentContact(
		Body A, int ax,
		Body B, int bx,
		Contact c
	) {
		Polygon a, b;
		
		Vec2[] vs = A.getPoints();
		Vec2[] ns = A.getNormals();
		
		supportPointsA = A.moves;
		supportPointsB = B.moves;
		
		int as, ae; // vertex range
		int ns0, ns1; // normal range
		int j; // point offset in B

		if (A.shape instanceof CompoundShape) {
			CompoundShape cp = (CompoundShape)A.shape;
			a = cp.shapes[ax];
			as = cp.offsets[ax];
			// offsets and indexMap are read at ax+1, so each needs one entry more than there are
			// sub-shapes. Each range runs from one entry up to, but not including, the next.
			ae = cp.offsets[ax+1];
			ns0 = cp.indexMap[ax];
			ns1 = cp.indexMap[ax+1];
		} else {
			a = A.shape;
			as = 0;
			ae = a.vertices.length;
			ns0 = 0;
			ns1 = ns.length;
		}
		
		if (B.shape instanceof CompoundShape) {
			CompoundShape cp = (CompoundShape)B.shape;
			b = cp.shapes[bx];
			j = cp.offsets[bx];
		} else {
			b = B.shape;
			j = 0;
		}
		
		bestSeparation = Integer.MIN_VALUE;
		
		// find axis with the smallest separation
		for(int i=ns0; i<ns1; ++i) {
			long d = computeAxisSeparation(vs, as, ae, B.position, b.size, j, ns[i]);
			if (d == Integer.MIN_VALUE) {
				return null;
			}
			if (d < bestSeparation || bestSeparation == Integer.MIN_VALUE) {
				bestPoint.set(ns[i]);
				bestSeparation = (int)d;
			}
		}
		
		// nearest vertex to the center of B
		int best = B.shape.size + A.shape.size;
		// Only vertices nearer B's center than the sum of bounding radii are candidates for the
		// vertex axis.
		boolean found = false;
		for (int i=as; i<ae; ++i) {
			scratchE.setDifference(vs[i], B.position);
			int l;
			if ((l = scratchE.approxLength()) < best) {
				best = l;
				tempPoint2.set(scratchE);
				found = true;
			}
		}
		
		if (found) {
			tempPoint2.normalize();
			long d = computeAxisSeparation(vs, as, ae, B.position, b.size, j, tempPoint2);
			if (d == Integer.MIN_VALUE) {
				return null;
			}
			// The vertex axis wins unless it is 256 or more deeper than the best face axis.
			if (d < bestSeparation + 256 || bestSeparation == Integer.MIN_VALUE) {
				bestPoint.set(tempPoint2);
				bestSeparation = (int)d;
			}
		}
		
		// orient the normal from B towards A
		scratchB.set(A.getWorldPoint(a.centroid));
		scratchC.set(B.getWorldPoint(b.centroid));
		scratchA.setDifference(scratchC, scratchB);
		// The normal is flipped so its dot with centroid(B) minus centroid(A) is not positive,
		// making it point from B toward A.
		if (((long)bestPoint.x * scratchA.x + (long)bestPoint.y * scratchA.y >> 12) > 0) {
			bestPoint.multiply(-1);
		}
		
		// obtainManifold receives tempPoint, so negating bestPoint in place inside finishManifold
		// does not touch the vector handed to it.
		tempPoint.x = bestPoint.x;
		tempPoint.y = bestPoint.y;
		Contact r = obtainManifold(c, tempPoint, A, ax, B, bx);
		int n = selectClipPoints(vs, as, ae, bestPoint, pointsA, indicesA);
		return finishManifold(r, B, b, bestPoint, n);
	}

	/**
	 * Contact between two polygons.
	 * The separating axis is searched among the normals of both shapes;
	 * the clip points of each shape are then combined.
	 *  
	 * @param A First Body
	 * @param B Second Body
	 * @return contact, or null
	 */
	private static Contact computeEdgeEdgeContact(
		Body A, int ax,
		Body B, int bx,
		Contact c
	) {
		Vec2[] vsA = A.getPoints();
		Vec2[] vsB = B.getPoints();
		Vec2[] nsA = A.getNormals();
		Vec2[] nsB = B.getNormals();
		
		supportPointsA = A.moves;
		supportPointsB = B.moves;
		
		Polygon a, b;
		int as, ae, ans, ane;
		int bs, be, bns, bne;
		
		if (A.shape instanceof CompoundShape) {
			CompoundShape cp = (CompoundShape)A.shape;
			a = cp.shapes[ax];
			as = cp.offsets[ax];
			ae = cp.offsets[ax+1];
			ans = cp.indexMap[ax];
			ane = cp.indexMap[ax+1];
		} else {
			a = A.shape;
			as = 0;
			ae = a.vertices.length;
			ans = 0;
			ane = nsA.length;
		}
		
		if (B.shape instanceof CompoundShape) {
			CompoundShape cp = (CompoundShape)B.shape;
			b = cp.shapes[bx];
			bs = cp.offsets[bx];
			be = cp.offsets[bx+1];
			bns = cp.indexMap[bx];
			bne = cp.indexMap[bx+1];
		} else {
			b = B.shape;
			bs = 0;
			be = b.vertices.length;
			bns = 0;
			bne = nsB.length;
		}
		
		bestSeparation = Integer.MIN_VALUE;
		long bestTangent = 0;
		relativeVelocity.setDifference(A.velocity, B.velocity);
		
		// axes of A; shallow axes prefer the one most across the relative velocity
		for (int i=ans; i<ane; ++i) {
			// Among axes with separation under 320, the one whose normal lies most across the
			// relative velocity wins (largest |n × v|). Deeper axes simply take the smallest
			// separation. bestTangent persists, so a later shallow axis must also beat the tangent
			// of any earlier shallow one.
			long d = computeSeparation(vsA, as, ae, vsB, bs, be, nsA[i]);
			if (d == Integer.MIN_VALUE) {
				return null;
			}
			if (d >= bestSeparation && bestSeparation != Integer.MIN_VALUE) {
				long t;
				if (d < 320 && (t = Math.abs((long)nsA[i].x * relativeVelocity.y - (long)nsA[i].y * relativeVelocity.x >> 12)) >= bestTangent) {
					bestPoint.set(nsA[i]);
					bestSeparation = (int)d;
					fromFirstBody = true;
					bestTangent = t;
				}
			} else if (d < 320) {
				long t;
				if ((t = Math.abs((long)nsA[i].x * relativeVelocity.y - (long)nsA[i].y * relativeVelocity.x >> 12)) >= bestTangent) {
					bestPoint.set(nsA[i]);
					bestSeparation = (int)d;
					fromFirstBody = true;
					bestTangent = t;
				}
			} else {
				bestPoint.set(nsA[i]);
				bestSeparation = (int)d;
				fromFirstBody = true;
			}
		}
		
		// axes of B
		for (int i=bns; i<bne; ++i) {
			long d = computeSeparation(vsA, as, ae, vsB, bs, be, nsB[i]);
			if (d == Integer.MIN_VALUE) {
				return null;
			}
			if (d < bestSeparation) {
				if (d < 320) {
					long t;
					if ((t = Math.abs((long)nsB[i].x * relativeVelocity.y - (long)nsB[i].y * relativeVelocity.x >> 12)) >= bestTangent) {
						bestPoint.set(nsB[i]);
						bestSeparation = (int)d;
						fromFirstBody = false;
						bestTangent = t;
					}
				} else {
					bestPoint.set(nsB[i]);
					bestSeparation = (int)d;
					fromFirstBody = false;
				}
			} else {
				long t;
				if (d < 320 && (t = Math.abs((long)nsB[i].x * relativeVelocity.y - (long)nsB[i].y * relativeVelocity.x >> 12)) >= bestTangent) {
					bestPoint.set(nsB[i]);
					bestSeparation = (int)d;
					fromFirstBody = false;
					bestTangent = t;
				}
			}
		}
		
		// orient the normal from B towards A
		scratchB.set(A.getWorldPoint(a.centroid));
		scratchC.set(B.getWorldPoint(b.centroid));
		scratchA.setDifference(scratchC, scratchB);
		if (((long)bestPoint.x * scratchA.x + (long)bestPoint.y * scratchA.y >> 12) > 0) {
			bestPoint.multiply(-1);
		}
		
		int countA = selectClipPoints(vsA, as, ae, bestPoint, pointsA, indicesA);
		// The second shape's clip points are its deepest along the opposite direction, hence the
		// flip between the two selections.
		bestPoint.multiply(-1);
		int countB = selectClipPoints(vsB, bs, be, bestPoint, pointsB, indicesB);
		
		// Vertex against vertex yields a fresh Contact built from the two points, bypassing
		// obtainManifold and the contact c.
		if (countA == 1 && countB == 1) {
			return new Contact(pointsA[0], pointsB[0], A, B);
		}
		
		// findBestIncident reads tempPoint and bestPoint directly, so tempPoint must hold the
		// oriented normal before finishEdgeManifold runs. bestPoint was negated above, so negating
		// again restores that orientation.
		tempPoint.x = bestPoint.x;
		tempPoint.y = bestPoint.y;
		tempPoint.multiply(-1);
		Contact r = obtainManifold(c, tempPoint, A, ax, B, bx);
		return finishEdgeManifold(r, bestPoint, countA, countB, vsA, as, ae, vsB, bs, be);
	}
	
	/**
	 * Contact between round body A and the segment cA0-cA1 of body B.
	 *
	 * @param A First Body (round)
	 * @param B Second Body (segment owner)
	 * @param cAx side flag of the segment
	 * @return contact, or null
	 */
	private static Contact computeVertexContact(
		Body A, int ax,
		Body B, int bx,
		Vec2 cA0, Vec2 cA1, short cAx,
		Contact c
	) {
		edgeScratch[0] = cA0;
		edgeScratch[1] = cA1;
		
		// segment normal
		workVec.set(cA1);
		workVec.subtract(cA0);
		workVec.normalize();
		workVec.rotate90();
		
		supportPointsA = pointsScratch;
		supportPointsB = A.moves;
		
		// cAx 0 takes the side from A's center, while cAx 1 always flips the normal here.
		if (cAx == 0 && !A.position.isLeftOf(cA0, cA1) || cAx == 1) {
			workVec.multiply(-1);
		}
		
		Polygon a;
		int j;
		if (A.shape instanceof CompoundShape) {
			CompoundShape cp = (CompoundShape)A.shape;
			a = cp.shapes[ax];
			j = cp.offsets[ax];
		} else {
			a = A.shape;
			j = 0;
		}
		
		bestSeparation = Integer.MIN_VALUE;
		long d;
		// Only cA0 is projected, since both end-points project equally on the segment normal.
		if ((d = computeAxisSeparation(edgeScratch, 0, 1, A.position, a.size, j, workVec)) == Integer.MIN_VALUE) {
			return null;
		}
		bestPoint.set(workVec);
		bestSeparation = (int)d;
		
		// nearest segment end-point to the center of A
		int best = workVec.approxLength() + a.size;
		boolean found = false;
		for (int i=0; i<edgeScratch.length; ++i) {
			scratchE.setDifference(edgeScratch[i], A.position);
			int l;
			if ((l = scratchE.approxLength()) < best) {
				best = l;
				tempPoint2.set(scratchE);
				found = true;
			}
		}
		
		if (found) {
			tempPoint2.normalize();
			long d1;
			if ((d1 = computeAxisSeparation(edgeScratch, 0, 2, A.position, a.size, j, tempPoint2)) == Integer.MIN_VALUE) {
				return null;
			}
			if (d1 < bestSeparation + 256 || bestSeparation == Integer.MIN_VALUE) {
				bestPoint.set(tempPoint2);
				bestSeparation = (int)d1;
			}
		}
		
		tempPoint.x = bestPoint.x;
		tempPoint.y = bestPoint.y;
		// The segment owner B is passed first, so it becomes the first body of the contact.
		Contact r = obtainManifold(c, tempPoint, B, bx, A, ax);
		int n = selectClipPoints(edgeScratch, 0, 2, bestPoint, pointsA, indicesA);
		return finishManifold(r, A, a, bestPoint, n);
	}

	/**
	 * Contact between polygon body A and the segment cA0-cA1 of body B.
	 *
	 * @param A First Body (polygon)
	 * @param B Second Body (segment owner)
	 * @param cAx side flag of the segment
	 * @return contact, or null
	 */
	private static Contact computeReferenceContact(
		Body A, int ax,
		Body B, int bx,
		Vec2 cA0, Vec2 cA1, short cAx,
		Contact c
	) {
		Vec2[] vs = A.getPoints();
		edgeScratch[0] = cA0;
		edgeScratch[1] = cA1;
		Vec2[] ns = A.getNormals();
		
		// segment normal
		workVec.set(cA1);
		workVec.subtract(cA0);
		workVec.normalize();
		workVec.rotate90();
		
		supportPointsA = A.moves;
		supportPointsB = pointsScratch;
		
		// Here cAx 2 forces the flip, and cAx 0 again follows A's center.
		if (cAx == 0 && !A.position.isLeftOf(cA0, cA1) || cAx == 2) {
			workVec.multiply(-1);
		}
		
		Polygon a;
		int as, ae, ns0, ns1;
		if (A.shape instanceof CompoundShape) {
			CompoundShape cp = (CompoundShape)A.shape;
			a = cp.shapes[ax];
			as = cp.offsets[ax];
			ae = cp.offsets[ax+1];
			ns0 = cp.indexMap[ax];
			ns1 = cp.indexMap[ax+1];
		} else {
			a = A.shape;
			as = 0;
			ae = a.vertices.length;
			ns0 = 0;
			ns1 = ns.length;
		}
		
		bestSeparation = Integer.MIN_VALUE;
		
		// axes of A
		for (int i=ns0; i<ns1; ++i) {
			long d = computeSeparation(vs, as, ae, edgeScratch, 0, 2, ns[i]);
			if (d == Integer.MIN_VALUE) {
				return null;
			}
			if (d < bestSeparation || bestSeparation == Integer.MIN_VALUE) {
				bestPoint.set(ns[i]);
				bestSeparation = (int)d;
			}
		}
		
		// segment normal
		long d;
		// The segment normal is perpendicular to the segment, so both end-points project the same
		// and the range 0..1 is enough.
		if ((d = computeSeparation(vs, as, ae, edgeScratch, 0, 1, workVec)) == Integer.MIN_VALUE) {
			return null;
		}
		if (d < bestSeparation) {
			bestPoint.set(workVec);
			bestSeparation = (int)d;
		}
		
		switch (cAx) {
			case 0:
				// orient against the segment midpoint
				scratchB.set(cA0);
				scratchB.x += cA1.x;
				scratchB.y += cA1.y;
				scratchB.divide(2);
				scratchC.set(A.getWorldPoint(a.centroid));
				scratchA.setDifference(scratchB, scratchC);
				if (((long)bestPoint.x * scratchA.x + (long)bestPoint.y * scratchA.y >> 12) > 0) {
					bestPoint.multiply(-1);
				}
				break;
			case 1:
			case 2:
				// For cAx 1 or 2 the normal ends with positive dot against the segment normal.
				// Other values leave it unchanged.
				if (((long)bestPoint.x * workVec.x + (long)bestPoint.y * workVec.y >> 12) <= 0) {
					bestPoint.multiply(-1);
				}
				break;
			default:
				break;
		}
		
		int countA = selectClipPoints(vs, as, ae, bestPoint, pointsA, indicesA);
		bestPoint.multiply(-1);
		int countB = selectClipPoints(edgeScratch, 0, 2, bestPoint, pointsB, indicesB);
		
		if (countA == 1 && countB == 1) {
			return new Contact(pointsA[0], pointsB[0], A, B);
		}
		
		tempPoint.x = bestPoint.x;
		tempPoint.y = bestPoint.y;
		tempPoint.multiply(-1);
		Contact r = obtainManifold(c, tempPoint, A, ax, B, bx);
		return finishEdgeManifold(r, bestPoint, countA, countB, vs, as, ae, edgeScratch, 0, 2);
	}

	/**
	 * Combine the clip points of two polygonal shapes into the contact.
	 *
	 * @return the contact, or null if the point counts are not supported
	 */
	private static Contact finishEdgeManifold(
		Contact c, Vec2 n,
		int countA, int countB,
		Vec2[] vsA, int as, int ae,
		Vec2[] vsB, int bs, int be
	) {
		if (countA == 1 && countB == 2) {
			c.setRestA(pointsA[0], bestSeparation, true);
			return c;
		}
		if (countA == 2 && countB == 1) {
			c.setRestA(pointsB[0], bestSeparation, false);
			return c;
		}
		if (countA == 2 && countB == 2) {
			int minA = 0;
			int minB = 0;
			
			// tangential extents of both point pairs
			long loA;
			// The tangential coordinate is p × n. minA and minB record which of the two points is
			// lower.
			long hiA = loA = (long)pointsA[0].x * n.y - (long)pointsA[0].y * n.x >> 12;
			long tA = (long)pointsA[1].x * n.y - (long)pointsA[1].y * n.x >> 12;
			if (loA > tA) {
				loA = tA;
				minA = 1;
			} else if (loA < tA) {
				hiA = tA;
			}
			
			long loB;
			long hiB = loB = (long)pointsB[0].x * n.y - (long)pointsB[0].y * n.x >> 12;
			long tB = (long)pointsB[1].x * n.y - (long)pointsB[1].y * n.x >> 12;
			if (loB > tB) {
				loB = tB;
				minB = 1;
			} else if (hiB < tB) {
				hiB = tB;
			}
			
			// The contact ends are the inner ends of the two tangential spans. The upper end comes
			// from whichever pair reaches less far, the lower end from whichever starts later.
			// Each depth is the probe distance minus that point's offset from its deepest point.
			if (hiA < hiB) {
				int d = findBestIncident(pointsA[1 - minA], true, vsB, bs, be);
				c.setRestA(pointsA[1 - minA], d - indicesA[1 - minA], true);
			} else {
				int d = findBestIncident(pointsB[1 - minB], false, vsA, as, ae);
				c.setRestA(pointsB[1 - minB], d - indicesB[1 - minB], false);
			}
			
			if (loA < loB) {
				int d = findBestIncident(pointsB[minB], false, vsA, as, ae);
				c.setRestB(pointsB[minB], d - indicesB[minB], false);
			} else {
				int d = findBestIncident(pointsA[minA], true, vsB, bs, be);
				c.setRestB(pointsA[minA], d - indicesA[minA], true);
			}
			return c;
		}
		return null;
	}

	/**
	 * Penetration of point n into the polygon vsd, measured along the
	 * contact normal.
	 * 
	 * @returns signed distance to the nearest crossed edge
	 */
	private static final int findBestIncident(Vec2 n, boolean fb, Vec2[] vsd, int start, int end) {
		// Only a point whose side matches fromFirstBody is probed along the normal. Otherwise the
		// axis separation itself is returned.
		if (fromFirstBody == fb) {
			Vec2 far = scratchB;
			far.set(n);
			Vec2 dir = fb ? tempPoint : bestPoint;
			far.addScaled(dir, bestSeparation * 1000);
			Vec2 hit = scratchC;
			Vec2 diff = scratchD;
			
			int best = -1;
			int result = 0;
			// prev starts at the last vertex so the closing edge is tested too. The result is the
			// distance to the nearest crossing, negated when the hit lies behind n along dir. With
			// no crossing the result is 0.
			int prev = end - 1;
			for (int i=start; i<end; ++i) {
				if (Vec2.intersect(vsd[i], vsd[prev], n, far, hit)) {
					diff.set(n);
					diff.subtract(hit);
					int l = diff.approxLength();
					if (best == -1 || best > l) {
						best = l;
						result = l;
						if (((long)dir.x * diff.x + (long)dir.y * diff.y >> 12) > 0) {
							result = -result;
						}
					}
				}
				prev = i;
			}
			
			if (best == -1) {
				return 0;
			}
			return result;
		}
		
		return bestSeparation;
	}
	
	/**
	 * Store the clip points against a round shape in the contact.
	 *
	 * @param c manifold to update
	 * @param A round body
	 * @param a its shape
	 * @param v contact normal
	 * @param to clip point count
	 * @return the contact, or null if the count is not supported
	 */
	private static Contact finishManifold(
			Contact c,
			Body A, Polygon a, Vec2 v,
	int to
	) {
		if (to == 1) {
			c.setRestA(pointsA[0], bestSeparation, true);
			return c;
		}
		// With two clip points the contact is placed on the round shape's surface, after v is
		// negated in place. Any count other than 1 or 2 returns null.
		if (to == 2) {
			// point on the surface of the round shape
			v.multiply(-1);
			scratchB.set(A.position);
			scratchB.addScaled(v, -a.size);
			c.setRestA(scratchB, bestSeparation, false);
			return c;
		}
		return null;
	}

	/**
	 * Overlap of two point sets projected on an axis.
	 *
	 * @return negated overlap, or Integer.MIN_VALUE if separated
	 */
	private static long computeSeparation(
		Vec2[] worldPointsA, int aS, int aE,
		Vec2[] worldPointsB, int bS, int bE,
		Vec2 axis
	) {
		long edgeMinA = 0;
		long edgeMinB = 0;
		long edgeMaxA = 0;
		long edgeMaxB = 0;
		
		long minA;
		long maxA = minA = (long)worldPointsA[aS].x * axis.x + (long)worldPointsA[aS].y * axis.y >> 12;
		// The loop visits aS again so the first point's support offset is recorded too.
		// supportPointsA and supportPointsB are indexed in step with the world points and must be
		// set by the caller before this runs.
		for (int i=aS; i<aE; ++i) {
			// Dot products are shifted right by 12, so vectors are fixed point with 12 fraction
			// bits: normal (4096,0) dotted with (10000,0) gives 10000.
			long p = (long)worldPointsA[i].x * axis.x + (long)worldPointsA[i].y * axis.y >> 12;
			long e = (long)supportPointsA[i].x * axis.x + (long)supportPointsA[i].y * axis.y >> 12;
			if (p <= minA) {
				minA = p;
				if (e < 0) {
					edgeMinA = e;
				}
			} else if (p >= maxA) {
				maxA = p;
				if (e > 0) {
					edgeMaxA = e;
				}
			}
		}
		
		long minB;
		long maxB = minB = (long)worldPointsB[bS].x * axis.x + (long)worldPointsB[bS].y * axis.y >> 12;
		for (int i=bS; i<bE; ++i) {
			long p = (long)worldPointsB[i].x * axis.x + (long)worldPointsB[i].y * axis.y >> 12;
			long e = (long)supportPointsB[i].x * axis.x + (long)supportPointsB[i].y * axis.y >> 12;
			if (p <= minB) {
				minB = p;
				if (e < 0) {
					edgeMinB = e;
				}
			} else if (p >= maxB) {
				maxB = p;
				if (e > 0) {
					edgeMaxB = e;
				}
			}
		}
		
		// Each tolerance is at most zero, so -tolA and -tolB can only widen the accepted window,
		// never narrow it.
		long tolA = Math.min(edgeMinA, -edgeMaxB);
		long tolB = Math.min(edgeMinB, -edgeMaxA);
		long sA = minA - maxB;
		long sB = minB - maxA;
		// Both gaps must stay within the tolerance built from the support offsets, so a small gap
		// still counts as contact. The result is the smaller overlap, positive when the sets
		// overlap: A on [0,100] and B on [80,200] give sA=-200 and sB=-20, so 20 is returned.
		if (sA <= -tolA && sB <= -tolB) {
			if (sA > sB) {
				return -sA;
			}
			return -sB;
		}
		return Integer.MIN_VALUE;
	}
	
	/**
	 * Overlap of a point set and a disc projected on an axis.
	 *
	 * @return negated overlap, or Integer.MIN_VALUE if separated
	 */
	private static long computeAxisSeparation(
		Vec2[] vs,
		int x, int y,
		Vec2 center, int radius, int j,
		Vec2 n
	) {
		long edgeMinA = 0;
		long edgeMinB = 0;
		long edgeMaxA = 0;
		long edgeMaxB = 0;
		
		long minA;
		long maxA = minA = (long)vs[x].x * n.x + (long)vs[x].y * n.y >> 12;
		for (int i=x; i<y; ++i) {
			long p = (long)vs[i].x * n.x + (long)vs[i].y * n.y >> 12;
			long e = (long)supportPointsA[i].x * n.x + (long)supportPointsA[i].y * n.y >> 12;
			if (p <= minA) {
				minA = p;
				if (e < 0) {
					edgeMinA = e;
				}
			} else if (p >= maxA) {
				maxA = p;
				if (e > 0) {
					edgeMaxA = e;
				}
			}
		}
		
		// The disc spans its center projection plus or minus radius. Only entry j of
		// supportPointsB widens its side.
		long minB = ((long)center.x * n.x + (long)center.y * n.y >> 12) - radius;
		long maxB = ((long)center.x * n.x + (long)center.y * n.y >> 12) + radius;
		long e;
		if ((e = (long)supportPointsB[j].x * n.x + (long)supportPointsB[j].y * n.y >> 12) < 0) {
			edgeMinB = e;
		} else {
			edgeMaxB = e;
		}
		
		long tolA = Math.min(edgeMinA, -edgeMaxB);
		long tolB = Math.min(edgeMinB, -edgeMaxA);
		long sA = minA - maxB;
		long sB = minB - maxA;
		if (sA <= -tolA && sB <= -tolB) {
			if (sA > sB) {
				return -sA;
			}
			return -sB;
		}
		return Integer.MIN_VALUE;
	}
	
	/**
	 * Select the one or two points of vs that lie deepest along n.
	 *
	 * @return selected point count
	 */
	private static int selectClipPoints(
		Vec2[] vs,
		int i, int ie,
		Vec2 n,
		
		Vec2[] p,
		int[] pi
	) {
		// vs[i+1] is read unconditionally, so the range must hold at least two points.
		long d0 = (long)vs[i].x * n.x + (long)vs[i].y * n.y >> 12;
		long d1 = (long)vs[i+1].x * n.x + (long)vs[i+1].y * n.y >> 12;
		int b0 = i;
		int b1 = i + 1;
		
		if (d1 < d0) {
			long t = d0;
			d0 = d1;
			d1 = t;
			b0 = b1;
			b1 = i;
		}
		
		// keep the two smallest projections
		for (int k=i+2; k<ie; ++k) {
			long d;
			if ((d = (long)vs[k].x * n.x + (long)vs[k].y * n.y >> 12) < d0) {
				b1 = b0;
				d1 = d0;
				b0 = k;
				d0 = d;
			} else if (d < d1) {
				b1 = k;
				d1 = d;
			}
		}
		
		pi[0] = 0;
		p[0] = vs[b0];
		// This depends on bestSeparation from the axis search. The second point is kept only when
		// it lies within max(16384, bestSeparation) of the deepest. pi stores each point's depth
		// offset from the deepest.
		if (d1 < (int)d0 + Math.max(16384, bestSeparation)) {
			pi[1] = (int)(d1 - d0);
			p[1] = vs[b1];
			return 2;
		}
		return 1;
	}

	private static Contact obtainManifold(
		final Contact r, Vec2 m,
		Body A, int ax, 
		Body B, int bx
	) {
		Contact c;

		if (r==null) {
			if (World.freeCount > 0) {
				c = World.contactPool[--World.freeCount];
				// The slot is cleared so the pool keeps no reference to a contact in use. A pooled
				// object gets clearState, while a reused one only gets resetFlags.
				World.contactPool[World.freeCount] = null;
				c.clearState();
				c.reset(m, A,ax, B,bx);
			} else {
				c = new Contact(m, A,ax, B,bx);
			}
		} else {
			c = r;
			c.resetFlags();
			c.reset(m, A,ax, B,bx);
		}
		
		return c;
	}
}
