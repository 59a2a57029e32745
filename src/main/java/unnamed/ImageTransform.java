package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public class ImageTransform {

	/**
	 * Returns false at once when the velocity length is above 0x1000. Otherwise it is true only if
	 * some contact puts its point above 0xC000 in y, measured in this body's frame.
	 */
	public static boolean isResting( Body body, World world )	{

		if( body.getVelocity().approxLengthFast() > 0x00001000 )
			return false;

		boolean b = false;
		Contact[] contacts = world.getContacts( body );
		int len = contacts.length;

		// Stops at the first null slot, so the contact array may be padded with nulls. Also stops
		// once a match is found.
		for( int i=0 ; !b && i<len && contacts[i] != null ; ++i ) {
			// When this body is B, point A is taken relative to body A's position and then moved
			// onto this body's position.
			if( contacts[i].getBodyA() == body )
				b = contacts[i].getPointA().y > 0x0000C000;
			else if( contacts[i].getBodyB() == body )
				b = ( contacts[i].getPointA().y - contacts[i].getBodyA().getPosition().y ) + body.getPosition().y > 0x0000C000;
		}

		return b;

	}


	/**
	 * Scans from the end. An empty array returns false.
	 */
	public static boolean contains( int n, int[] a )	{

		boolean b = false;
		int i = a.length;

		if(i <= 0) return false;
		do {
			if( a[--i] == n ) { b = true; break; }
		} while(i > 0);

		return b;

	}


    /**
     * The angle is in degrees. A null source gives null.
     */
    public static Image rotate(Image src, int angle )
    {
		if( src == null )
			return null;

		//get source image pixels
		int w = src.getWidth();
		int h = src.getHeight();
		int rgb[] = new int[w * h];
		src.getRGB( rgb, 0, w, 0, 0, w, h );

		//precompute
		double radAngle = (Math.PI / 180.0D) * angle;
		double sinA = Math.sin( radAngle );
		double cosA = Math.cos( radAngle );
		int dw = rotatedWidth(angle, w, h, cosA, sinA);
		int dh = rotatedHeight(angle, w, h, cosA, sinA);
		// The destination is the rotated bounding box, so its size can differ from the source,
		// e.g. 106x106 for 100x50 at 45 degrees.
		int newImage[] = new int[dw * dh];

		//rotate
		rotatePixels( rgb, w, h, dw >> 1, dh >> 1, 0x00FFFFFF, cosA, sinA, newImage, dw, dh );

		//create rgb image
		return Image.createRGBImage( newImage, dw, dh, true );

	}


    /**
	 * Rotate pixel data.
	 */
    public static void rotatePixels( int oldRgb[], int w, int h, int cx, int cy,
									  int background, double cosA, double sinA, int newImage[], int dw, int dh)
    {

		// (xs, ys) = Coord in Source image
		// (xi, yi) = Coord in rotated image ( starting point = center of image )
		// Cos(alpha) = Cos(-alpha), Sin(-alpha) = -Sin(alpha)
		// xs = +Xi*Cos(alpha) + Yi*Sin(alpha)
		// ys = -Xi*Sin(alpha) + Yi*Cos(alpha)

		int halfWidth = w >> 1;
		int halfHeight = h >> 1;

		int fxi;
		int fyi;
		int xs;
		int ys;

		// Inverse mapping: every destination pixel samples one source pixel, so the result has no
		// holes. Samples that fall outside the source get the background colour.
		for( int xi=0 ; xi<dw ; ++xi ) {
			for( int yi=0 ; yi<dh ; ++yi ) {

				fxi = xi - cx;
				fyi = yi - cy;
				// The (int) cast truncates toward zero, so a value like -0.4 becomes 0 and still
				// counts as inside the source.
				xs = (int) ( +fxi*cosA  + fyi*sinA ) + halfWidth;
				ys = (int) ( -fxi*sinA + fyi*cosA ) + halfHeight;
				if( xs >= 0 && xs < w && ys >= 0 && ys < h)	{
					newImage[ xi + yi*dw ] = oldRgb[ xs + ys*w ];
				}
				else {
					newImage[ xi + yi*dw ] = background;
				}
			}
		}
    }

	/**
	 * Quarter and half turns return exact sides. Other angles span the rotated corners; e.g.
	 * 100x50 at 45 degrees gives x1=71, x2=-35, x3=35, so 71-(-35)=106.
	 */
	public static int rotatedWidth( int angle, int width, int height, double cosA, double sinA ) {

		//fixed angles are answered without computing the corners
		switch( angle ){

			//quarter turns swap the sides
			case -90:
			case  90:
			case 270:
			case-270:
				return height;
			//no turn or half turn
			case 360:
			case 180:
			case   0:
				return width;
			//free rotation
			default:
				long x0 = roundToLong( 0     * cosA + 0      * sinA );
				long x1 = roundToLong( width * cosA );
				long x2 = roundToLong( -height * sinA );
				long x3 = roundToLong( width * cosA - height * sinA );
				long left  = x0;
				long right = x0;
				if( x1 < left  ) left  = x1;
				if( x2 < left  ) left  = x2;
				if( x3 < left  ) left  = x3;
				if( x1 > right ) right = x1;
				if( x2 > right ) right = x2;
				if( x3 > right ) right = x3;
				return (int)( right - left );
		}

	}


	/**
	 * Same as rotatedWidth for y; e.g. 100x50 at 45 degrees gives y1=71, y2=35, y3=106, so the
	 * height is 106.
	 */
	public static int rotatedHeight( int angle, int width, int height, double cosA, double sinA ) {

		//fixed angles are answered without computing the corners
		switch( angle ){

			//quarter turns swap the sides
			case -90:
			case  90:
			case 270:
			case-270:
				return width;
			//no turn or half turn
			case 360:
			case 180:
			case   0:
				return height;
			//free rotation
			default:
				long y0 = 0L;
				long y1 = roundToLong( width  * sinA + 0      * cosA );
				long y2 = roundToLong( 0      * sinA + height * cosA );
				long y3 = roundToLong( width  * sinA + height * cosA );
				long top    = y0;
				long bottom = y0;
				if( y1 < top    ) top    = y1;
				if( y2 < top    ) top    = y2;
				if( y3 < top    ) top    = y3;
				if( y1 > bottom ) bottom = y1;
				if( y2 > bottom ) bottom = y2;
				if( y3 > bottom ) bottom = y3;
				return (int)( bottom - top );
		}

	}


	/**
	 * Rounds half away from zero: 2.5 gives 3, -2.5 gives -3.
	 */
	public static long roundToLong( double d ) {

        // 0 to .5 rounds down to 0
        // .5 to 1 rounds up to 1

        if( d < 0 )
			return (long)( d - 0.5D );

		return (long)( d+0.5D );

    }


	/**
	 * Scales the vertex coordinates of a given shape
	 *
	 * @param shapeIndex	The index of the shape to scale, this is the shape.index property set when creating a shape
	 * @param scaleX		The horizontal scale factor to apply
	 * @param scaleY		The vertical scale factor to apply
	 * @param world			The World object this shape resides in
	 */
	public static void scaleSprites( int shapeIndex, double scaleX, double scaleY, World world ) {

		// Searches from the last shape and handles only the first match, then stops.
		Vector shapes = world.getShapeList().getItems();

		int i = shapes.size();

		while( --i >= 0 ) {

			Polygon shape = (Polygon)shapes.elementAt( i );

			// Keep looking if indexes don't match
			if( shape.getIndex() != shapeIndex )
				continue;

			// Scale each vertice in the shape list
			Vec2[] verts = shape.getVertices();
			int j = verts.length;

			while( --j >= 0 ) {
				verts[j].x *= scaleX;
				verts[j].y *= scaleY;
			}

			// update bodies with new shape object
			Body[] bodies = world.getBodies();
			// Walks getBodyCount() entries, not the array length. Every body whose shape index
			// matches is given this shape object.
			j = world.getBodyCount();

			while( --j >= 0 ) {
				Body b = bodies[j];
				if( b.getShape().getIndex() == shapeIndex ) {
					b.setShape( shape );
				}
			}

			// Stop here
			break;

		}

	}

}
