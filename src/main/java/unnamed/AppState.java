/*
 * Holds one global pause flag that any class can read or set; it starts false.
 */
package unnamed;

public class AppState {
	public static boolean paused = false;
}
