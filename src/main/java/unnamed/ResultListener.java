/*
 * Callback given a Body array together with an int count.
 */
package unnamed;

public interface ResultListener {
   void onResult(Body[] bodies, int count);
}
