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
        remaining = 10;
        icon = null;
    }
    
    public static int getDelay(final MenuItem consider)
    {
        return consider.delay;
    }

    public static int getRemaining(final MenuItem consider)
    {
        return consider.remaining;
    }

    public static int decrementRemaining(final MenuItem consider)
    {
        return consider.remaining--;
    }

    public static int setIndex(final MenuItem consider, final int set)
    {
        consider.index = set;
        return set;
    }

    public static int getIndex(final MenuItem consider)
    {
        return consider.index;
    }

    public static int decrementIndex(final MenuItem consider)
    {
        return consider.index--;
    }

    public static int setRemaining(final MenuItem consider, final int set)
    {
        consider.remaining = set;
        return set;
    }

    public static String [] getLines(final MenuItem consider)
    {
        return consider.lines;
    }

    public static String [] setLines(final MenuItem consider, final String [] set)
    {
        consider.lines = set;
        return set;
    }

    public static String getExtra(final MenuItem consider)
    {
        return consider.extra;
    }

    public static int setDelay(final MenuItem consider, final int set)
    {
        consider.delay = set;
        return set;
    }

    public static String setExtra(final MenuItem consider, final String set)
    {
        consider.extra = set;
        return set;
    }
}
