package app.permissions;

public final class StyleableIds {
    /**
     * attrs holds one entry, so 0 is the only valid index into it.
     */
    public static final int defaultIndex = 0;

    public static final int[] attrs = {
        2130903731
    };
}
