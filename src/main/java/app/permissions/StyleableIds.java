/*
 * Styleable attribute array for RoundedImageView, with the radius attribute at index 0.
 */
package app.permissions;

public final class StyleableIds {
    public static final int roundedImageViewRadius = 0;

    public static final int[] attrs = fenriro.flutter.video_conference.R.styleable.RoundedImageView;
}
