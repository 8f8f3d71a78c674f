package app.permissions;

public final class ResIdsThree {
    /**
     * This is a compile-time constant that callers inline, so changing it needs those callers
     * rebuilt.
     */
    public static final int first = 2131623980;
}
