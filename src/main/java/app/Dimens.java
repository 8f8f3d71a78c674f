/*
 * Re-exports three carousel dimension ids from the generated R class under shorter names, so
 * callers need not import R.
 */
package app;

import fenriro.flutter.video_conference.R;

/**
 * Dimension ids of the effects carousel.
 */
public final class Dimens {
    public static final int itemWidth = R.dimen.carousel_item_width;
    public static final int itemSpacing = R.dimen.carousel_item_spacing;
    public static final int minWidth = R.dimen.carousel_item_min_width;
}
