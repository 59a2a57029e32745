/*
 * Provides the shared screen size as the two-element array 240, 320.
 */
package unnamed;

public interface ScreenConfig 
{
    public static final int[] screenSize = new int[]{240, 320};
}
