/*
 * Merges several Polygon parts into one polygon whose vertex array is the parts' vertices joined
 * in list order, with offsets[i] giving where part i starts and a last entry holding the total.
 * buildEdgePairs joins the parts' edge pairs the same way, shifting each vertex index by its
 * part's offset. computeInertia sums the parts' area and inertia. read picks the parts by byte
 * index from a shared pool.
 */
package unnamed;

import java.util.Vector;

public class CompoundShape extends Polygon {
	public Polygon[] shapes;
	public int[] offsets;
	public int[] indexMap;

	public CompoundShape(final Vector shapeVec) {
		setShapes(shapeVec);
	}

	public void setShapes(final Vector shapeVec) {
		// offsets and indexMap get one extra slot for an end marker; parts of 3 and 4 vertices
		// give offsets {0, 3, 7}.
		shapes = new Polygon[shapeVec.size()];
		offsets = new int[shapeVec.size() + 1];
		indexMap = new int[shapeVec.size() + 1];
		int vertCount = 0;
		int totalMassScale = 0;
		for (int i = 0; i < shapeVec.size(); ++i) {
			shapes[i] = (Polygon) shapeVec.elementAt(i);
			offsets[i] = vertCount;
			vertCount += shapes[i].vertices.length;
			totalMassScale += shapes[i].massScale;
		}
		offsets[shapeVec.size()] = vertCount;
		vertices = new Vec2[vertCount];
		int vi = 0;
		for (int i = 0; i < shapeVec.size(); ++i) {
			for (int j = 0; j < shapes[i].vertices.length; ++j) {
				vertices[vi++] = shapes[i].vertices[j];
			}
		}
		// Bounds are computed only after vertices holds every part.
		computeBounds();
		setMassScale(totalMassScale);
	}

	public int getShapeCount() {
		return shapes.length;
	}

	public final void buildEdgePairs() {
		int totalEdges = 0;
		for (int i = 0; i < shapes.length; ++i) {
			totalEdges += shapes[i].edgeCount;
		}
		edgeCount = totalEdges;
		edgePairs = new int[totalEdges];
		int idx = 0;
		for (int i = 0; i < shapes.length; ++i) {
			// Records the pair index where part i's entries begin, as half the running entry
			// count; a first part with 6 entries makes indexMap[1] equal 3.
			indexMap[i] = idx / 2;
			for (int j = 0; j < shapes[i].edgeCount; ++j) {
				// With offset 3, part 1's vertex 0 becomes index 3 of the merged array.
				edgePairs[idx++] = offsets[i] + shapes[i].edgePairs[j];
			}
		}
		indexMap[shapes.length] = idx / 2;
	}

	public final void computeInertia() {
		area = 0L;
		inertia = 0L;
		for (int i = 0; i < shapes.length; ++i) {
			area += shapes[i].area;
			inertia += shapes[i].inertia;
		}
		// A zero total takes the int maximum rather than dividing by zero; otherwise invInertia is
		// 2^36 / inertia.
		if (inertia == 0L) {
			invInertia = 2147483647L;
			return;
		}
		invInertia = 68719476736L / inertia;
	}

	public static CompoundShape read(final ResourceReader in,
			final ElementLoader el, final Vector shapePool) {
		in.getVersion();
		final int count = in.readByte();
		final Vector selected = new Vector();
		for (int i = 0; i < count; ++i) {
			final int idx = in.readByte();
			selected.addElement(shapePool.elementAt(idx));
		}
		final CompoundShape c = new CompoundShape(selected);
		final String elementName = in.readString();
		if (el != null) {
			c.animation = el.loadElement(elementName, 2);
		}
		return c;
	}
}
