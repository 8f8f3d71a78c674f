package app.permissions;

public final class ResIdsTwo {
    /**
     * These are compile-time constants that callers inline, so any change needs those callers
     * recompiled.
     */
    public static final int first = 2131165343;

    public static final int second = 2131165349;
}
