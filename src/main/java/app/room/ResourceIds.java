/*
 * Holds one integer resource identifier as a compile-time constant.
 */
package app.room;

public final class ResourceIds {
    public static final int resourceId = 2131623973;
}
