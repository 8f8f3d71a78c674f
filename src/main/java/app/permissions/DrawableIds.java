/*
 * Named integer constants for two drawable resource identifiers used elsewhere.
 */
package app.permissions;

public final class DrawableIds {
    public static final int effectPlaceholder = 2131165343;

    public static final int messengerNotification = 2131165349;
}
