/*
 * Resolves an element by name and type into another ElementLoader.
 */
package unnamed;

public interface ElementLoader
{
    public ElementLoader loadElement(String name, int type);
}
