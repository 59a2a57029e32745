/*
 * Keeps Filter objects in a Vector, giving each one its index as id the first time it is added,
 * and applies every one of them in reverse order.
 */
package unnamed;

import java.util.Vector;

public class ActionList {
  public Vector items = new Vector();
  
  public void addItem(Filter action) {
    if (action.id >= 0)
      return; 
    action.id = this.items.size();
    this.items.addElement(action);
  }
  
  public void updateAll(World world, Callback params) {
    int count = this.items.size();
    for (int i = count - 1; i >= 0; i--)
      ((Filter)this.items.elementAt(i)).apply(world, params); 
  }
}
