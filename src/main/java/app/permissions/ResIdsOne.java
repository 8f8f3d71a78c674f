/*
 * Three fixed integer resource identifiers exposed under ordinal names as constants.
 */
package app.permissions;

public final class ResIdsOne {
    public static final int first = 2131099811;

    public static final int second = 2131099813;

    public static final int third = 2131099814;
}
