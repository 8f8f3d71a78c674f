/*
 * Holds one fixed integer string resource identifier as a named constant.
 */
package app.permissions;

public final class StringIds {
    public static final int messengerNotificationTitle = 2131623980;
}
