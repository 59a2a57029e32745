/*
 * Callback interface with a single method, onReachEnd, taking no arguments and returning nothing.
 */
package unnamed;

public interface ScrollListener {
	void onReachEnd();
}
