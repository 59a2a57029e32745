/*
 * Receives each object a Filter matches, along with that filter.
 */
package unnamed;

public interface Callback {
	void onHit(final Filter filter, final Object target);
}
