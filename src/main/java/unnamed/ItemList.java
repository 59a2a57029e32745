/*
 * Collects Polygon objects in a Vector, setting each one's index to its slot; an item whose index
 * is already zero or more is skipped, so the list never adds it again.
 */
package unnamed;

import java.util.Vector;

public class ItemList {
   public Vector items = new Vector();

   public void add(Polygon item) {
      if(!(item.index >= 0)) {
         item.index = this.items.size();
         this.items.addElement(item);
      }
   }

   public void addAll(Vector list) {
      for(int i = 0; i < list.size(); ++i) {
         Polygon item = (Polygon)list.elementAt(i);
         if(item.index < 0) {
            item.index = this.items.size();
            this.items.addElement(item);
         }
      }

   }

   public Vector getItems() {
      return this.items;
   }
}
