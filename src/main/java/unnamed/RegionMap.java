/*
 * Keeps a static list of rectangular screen regions, each tagged with an id, next to shared
 * pointer-state fields. findRegion checks them in the order they were added and returns the first
 * id whose rectangle holds the point, or -1.
 */
package unnamed;

import java.util.Vector;

public class RegionMap 
{
    public static int releasedId = -1;
    public static int selectedId = -1;
    public static int pressedId = -1;
    public static boolean pointerDown = false;
    public static int pressDuration = 0;
    public static int lastX;
    public static int lastY;
    public static int pressX;
    public static int releaseX;
    public static int pressY;
    public static int releaseY;
    private static Vector regions = new Vector();

    public static void dispose() {
      // addRegion, findRegion and clearAll all use regions, which this sets to null and no code
      // here sets again.
      regions = null;
   }

   public static void addRegion(int id, int x, int y, int width, int height) {
      regions.addElement(new Region(id, x, y, width, height));
   }

   public static int findRegion(int x, int y) {
      for(int i = 0; i < regions.size(); ++i) {
         Region r = (Region)regions.elementAt(i);
         // Edges are inclusive: x 0 with width 10 matches x 0 through 10.
         if (x >= r.x && x <= r.x + r.width && y >= r.y && y <= r.y + r.height) {
            return r.id;
         }
      }

      return -1;
   }

   public static void clearAll() {
      for(int i = 0; i < regions.size(); ++i) {
         if (regions.elementAt(i) != null) {
            Region r = null;
         }
      }

      regions.removeAllElements();
      System.gc();
   }

   private static class Region {
      public int id;
      public int x;
      public int y;
      public int width;
      public int height;

      Region(int id, int x, int y, int width, int height) {
         this.id = id;
         this.x = x;
         this.y = y;
         this.width = width;
         this.height = height;
      }
   }
}
