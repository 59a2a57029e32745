/*
 * Describes a rigid shape in fixed point, with 4096 as one unit, from its vertex list, or a round
 * shape when there is one vertex. The constructor runs computeBounds, which first calls
 * buildEdgePairs to find the edge directions that are not parallel to each other. It then takes
 * the radius from the farthest vertex and the widths from projecting every vertex onto those
 * edges, and computeInertia derives area, centroid and moment. setScale or setMassScale then sets
 * the inverse mass and computes the inertia again, so after the vertices change, computeBounds
 * must run before the mass values are current.
 */
package unnamed;

import java.util.Vector;

public class Polygon
{
    public Vec2[] vertices;
    public int[] edgePairs;
    public int edgeCount = 0;
    /**
     * Whole units: the fixed-point length shifted down 12 bits, so size below is this value back
     * in fixed point.
     */
    private int radius;
    public int size;
    /**
     * The smallest width found across the kept edge axes. It starts at the bounding diameter and
     * only shrinks.
     */
    private int minExtent;
    public int maxWidth;
    public long area = 0L;
    public int rotation = 0;
    public int friction = 1024;
    public int massScale = 4096;
    public long invMass = 16777216L;
    public long inertia = 4096L;
    public long invInertia = 16777216L;
    public int index = -1;
    public ElementLoader animation = null;
    public Vec2 centroid = new Vec2();
    
    public Polygon(Vec2[] vertices) {
        // With more than 12 vertices the constructor returns before anything is set, so vertices
        // stays null.
        if (vertices.length > 12) {
           return;
        } else {
           this.vertices = vertices;
           this.computeBounds();
           // Runs after computeBounds so the area is known. A zero area zeroes invMass and
           // invInertia.
           this.setScale(1);
        }
     }

     public Polygon() {
     }

    public static Polygon read(ResourceReader reader, ElementLoader loader)
    {
        int version = reader.getVersion();

        // The reader version selects the layout. An extra byte is skipped up to 512, the mass scale
        // appears from 1280, and the sprite name appears above 1536.
        if(version <=512)
            reader.readByte();

        int count = reader.readByte();
        Vec2[] points = new Vec2[count];

        for(int i = 0; i < count; i++)
            points[i] = reader.readVec2();

        // The constructor already computes the bounds and mass. Rotation and friction are read
        // afterwards and take no part in them.
        Polygon polygon = new Polygon(points);
        polygon.setRotation(reader.readInt());
        polygon.setFriction(reader.readInt());

        // Unlike setScale, this value is used as read, not shifted. Older layouts keep the 4096
        // that setScale(1) gave.
        if(version >= 1280)
            polygon.setMassScale(reader.readInt());
        
       if(reader.getVersion() > 1536)
        {
            String name = reader.readString();

            if(loader != null)
                polygon.animation = loader.loadElement(name, 2);
        }
        
        return polygon;
    }
    
    public void computeBounds() {
      this.buildEdgePairs();
      this.radius = 0;

      int i;
      Vec2 v;
      int normSq;
      for(i = 0; i < this.vertices.length; ++i) {
         v = this.vertices[i];
         normSq = v.normSquaredScaled();
         // Only a vertex farther out than the current radius recomputes approxLength.
         if (normSq > this.radius * this.radius) {
            this.radius = v.approxLength() >> 12;
         }
      }

      // Truncation loses the fraction: a length of 6144 gives radius 1 and size 4096.
      this.size = this.radius << 12;
      this.computeInertia();
      // With one vertex there are no edge axes, so both widths stay at 2 * size.
      this.maxWidth = this.minExtent = this.size << 1;

      // project the vertices onto each unique edge axis
      for(i = 0; i < this.edgePairs.length && this.edgePairs[i] >= 0; i += 2) {
         Vec2 axis = new Vec2(this.vertices[this.edgePairs[i]]);
         axis.subtract(this.vertices[this.edgePairs[i + 1]]);
         axis.normalize();
         // The cross product with the unit edge direction gives the coordinate across the edge, so
         // rangeMax - rangeMin is the shape's width across that edge.
         long projection = (((long)this.vertices[0].x * (long)axis.y - (long)this.vertices[0].y * (long)axis.x) >> 12);
         long rangeMin = projection;
         long rangeMax = projection;

         for(int j = 1; j < this.vertices.length; ++j) {
            projection = ((long)this.vertices[j].x * (long)axis.y - (long)this.vertices[j].y * (long)axis.x) >> 12;
            if (projection < rangeMin) {
               rangeMin = projection;
            } else if (projection > rangeMax) {
               rangeMax = projection;
            }
         }

         if (this.maxWidth < rangeMax - rangeMin) {
            this.maxWidth = (int)(rangeMax - rangeMin);
         }

         if (this.minExtent > rangeMax - rangeMin) {
            this.minExtent = (int)(rangeMax - rangeMin);
         }
      }

   }

    public Vec2[] getVertices()
    {
        return this.vertices;
    }

    public void buildEdgePairs() {
      // A single vertex has no edges to test.
      if (this.vertices.length == 1) {
         this.edgePairs = new int[0];
         this.edgeCount = 0;
         return;
      }

      // Room for one index pair per vertex. The unused tail is filled with -1 at the end.
      this.edgePairs = new int[this.vertices.length << 1];
      Vector uniqueNormals = new Vector();
      // Starting prev at the last vertex makes the first edge run from the last vertex to the
      // first.
      int prev = this.vertices.length - 1;

      for(int i = 0; i < this.vertices.length; ++i) {
         Vec2 normal = new Vec2(this.vertices[i]);
         normal.subtract(this.vertices[prev]);
         normal.normalize();
         // isDuplicate stays true, and the edge is stored, only when no kept direction is within
         // about 3.6 degrees of this one, parallel or opposite.
         boolean isDuplicate = true;

         for(int j = 0; j < uniqueNormals.size(); ++j) {
            Vec2 other = (Vec2)uniqueNormals.elementAt(j);
            long dot = ((long)normal.x * (long)other.x + (long)normal.y * (long)other.y) >> 12;
            // For a square, opposite sides give a dot of -4096, so only two of the four edges are
            // kept and edgeCount is 4.
            if (Math.abs(dot) > 4088L) {
               isDuplicate = false;
               break;
            }
         }

         if (isDuplicate) {
            this.edgePairs[uniqueNormals.size() << 1] = i;
            this.edgePairs[(uniqueNormals.size() << 1) + 1] = prev;
            uniqueNormals.addElement(normal);
         }

         prev = i;
      }

      // Counts stored indices, two per kept edge.
      this.edgeCount = uniqueNormals.size() << 1;

      for(int i = uniqueNormals.size() << 1; i < this.edgePairs.length; ++i) {
         this.edgePairs[i] = -1;
      }
   }

    public void setFriction(int friction)
    {
        this.friction = friction;
    }

    public void setRotation(int rotation)
    {
        this.rotation = rotation;
    }

    public final void setScale(int scale)
    {
        this.setMassScale(scale << 12);
    }

    /**
     * With zero area, invMass and invInertia become 0 and scale is not stored. Otherwise scale must
     * be nonzero. Scale 4096 gives 2^36/4096 = 16777216, the default.
     */
    public final void setMassScale(int scale)
    {
        if(this.area == 0L)
        {
            this.inertia = 16777217L;
            this.invMass = 0L;
            this.invInertia = 0L;
        }
        else
        {
            this.massScale = scale;
            this.invMass = (0x1000000000L / scale);
            this.computeInertia();
        }
    }

    public int getIndex()
    {
        return this.index;
    }

    public void computeInertia()
    {
        area = 0L;
        inertia = 0L;

        // One vertex: size acts as a radius, the area grows with size squared, and the moment is
        // massScale/2 times size squared. Two vertices leave area and inertia at 0.
        if(vertices.length == 1)
        {
            area = 52707178L * ((long)size * size >> 24) >> 12;
            inertia = (int)((long)(massScale / 2) * size * size >> 24);
        }
        else if(vertices.length > 2)
        {
            for(int i = 0; i < vertices.length; ++i)
            {
                Vec2 v1 = vertices[i];
                Vec2 v2 = vertices[i + 1 >= vertices.length ? 0 : i + 1];
                // The area comes out positive for only one vertex winding. A non-positive area
                // skips the centroid below.
                long cross = (long)v2.x * (long)v1.y - (long)v2.y * (long)v1.x >> 12;
                area += cross / 2L;
                long x1 = v1.x;
                long y1 = v1.y;
                long x2 = v2.x;
                long y2 = v2.y;
                // Each edge's contribution to the second moment, (a² + ab + b²)/12 per axis,
                // weighted by the edge's cross product.
                long ix = (int)((x1 * x1 + x2 * x1 + x2 * x2) / 12L >> 12);
                long iy = (int)((y1 * y1 + y2 * y1 + y2 * y2) / 12L >> 12);
                inertia += (cross * (ix + iy)) >> 12;
            }

            if(area != 0L)
            {
                // Dividing by the area gives the moment per unit area, which massScale then
                // scales.
                inertia = ((inertia << 12) / area * massScale >> 12);
            }
        }

        if(area > 0L)
        {
            long cx = 0L;
            long cy = 0L;
            int prev = vertices.length - 1;

            for(int i = 0; i < vertices.length; ++i)
            {
                // Same orientation as the area sum above, since prev comes before i, so the sign
                // matches the area.
                long cross = (long)vertices[i].x * (long)vertices[prev].y - (long)vertices[i].y * (long)vertices[prev].x >> 12;
                cx +=  (cross * (long)(vertices[i].x + vertices[prev].x)) >> 12;
                cy +=  (cross * (long)(vertices[i].y + vertices[prev].y)) >> 12;
                prev = i;
            }

            // Centroid = the sum over 6 * area, shifted up 12 bits first so the result stays in
            // fixed point.
            cx = (cx << 12) / (6L * area);
            cy = (cy << 12) / (6L * area);
            centroid.set((int)cx, (int)cy);
        }
        else
            centroid.set(0, 0);

        // shift the moment to the centroid offset
        inertia += (long)massScale * centroid.lengthSquaredFixed() >> 12;
        // A zero moment gives the largest int as its inverse instead of dividing by zero.
        if(inertia == 0L)
            invInertia = 2147483647L;
        else
            invInertia = 0x1000000000L / inertia;
    }

    public final void transformVertices(Vec2 position, Matrix2D matrix, Vec2[] out)
    {
        // An output array that is too short is left unchanged. Each out entry must already exist.
        if(out.length < vertices.length)
            return;

        for(int i = 0; i < vertices.length; ++i)
        {
            // Each local vertex is rotated by the matrix, then moved by the position.
            matrix.transformTo(vertices[i], out[i]);
            out[i].x += position.x;
            out[i].y += position.y;
        }
    }
}
