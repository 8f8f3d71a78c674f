package app.permissions;

import fenriro.flutter.video_conference.R;

/**
 * Layout ids that the view bindings inflate.
 */
public final class ResLayouts {
    public static final int room = R.layout.fragment_room;
    public static final int list = R.layout.view_effects_carousel;
    public static final int itemImage = R.layout.item_effect;
}
