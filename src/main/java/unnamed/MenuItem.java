/*
 * Holds one menu entry's text, size and icon together with some counters. The public fields are
 * used directly, while the private ones go through static accessors that take the item as their
 * first argument; each setter returns the value it stored.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public class MenuItem
{
    public String label;
    private int index;
    private int delay;
    private int remaining;
    public String text;
    public String hint;
    public String command;
    public String action;
    private String [] lines;
    public int width;
    public int height;
    public Image icon;
    private String extra;
    private final Menu owner;

    public MenuItem(final Menu owner)
    {
        this.owner = owner;
        // A new item starts with remaining at 10, while index and delay keep their default of 0.
        remaining = 10;
        icon = null;
    }
    
    public static int getDelay(final MenuItem item)
    {
        return item.delay;
    }

    public static int getRemaining(final MenuItem item)
    {
        return item.remaining;
    }

    public static int decrementRemaining(final MenuItem item)
    {
        // Post-decrement: returns the count before the drop, for example 10 while remaining
        // becomes 9.
        return item.remaining--;
    }

    public static int setIndex(final MenuItem item, final int value)
    {
        item.index = value;
        return value;
    }

    public static int getIndex(final MenuItem item)
    {
        return item.index;
    }

    public static int decrementIndex(final MenuItem item)
    {
        // Also post-decrement, so the result is the index before it falls by one.
        return item.index--;
    }

    public static int setRemaining(final MenuItem item, final int value)
    {
        item.remaining = value;
        return value;
    }

    public static String [] getLines(final MenuItem item)
    {
        return item.lines;
    }

    public static String [] setLines(final MenuItem item, final String [] value)
    {
        item.lines = value;
        return value;
    }

    public static String getExtra(final MenuItem item)
    {
        return item.extra;
    }

    public static int setDelay(final MenuItem item, final int value)
    {
        item.delay = value;
        return value;
    }

    public static String setExtra(final MenuItem item, final String value)
    {
        item.extra = value;
        return value;
    }
}
