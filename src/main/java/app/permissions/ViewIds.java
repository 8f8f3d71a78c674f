/*
 * Gathers view ids from the generated R class under the same names as their R.id fields, so each
 * field here equals the R.id of its name.
 */
package app.permissions;

import fenriro.flutter.video_conference.R;

/**
 * View ids that the view bindings look up.
 */
public final class ViewIds {
    /**
     * Each field compiles only while some layout or ids resource still declares that id, so
     * removing the id from the XML stops this class compiling.
     */
    public static final int btnBack = R.id.btnBack;
    public static final int btnChat = R.id.btnChat;
    public static final int btnAddUser = R.id.btnAddUser;
    public static final int btnCamera = R.id.btnCamera;
    public static final int btnEffects = R.id.btnEffects;
    public static final int btnChatGroup = R.id.btnChatGroup;
    public static final int noiseCheckBox = R.id.noiseCheckBox;
    public static final int cameraBottomSheet = R.id.cameraBottomSheet;
    public static final int effectsCarouselView = R.id.effectsCarouselView;
    public static final int videoCallView = R.id.videoCallView;
    public static final int effectsCarouselExitButton = R.id.effectsCarouselExitButton;
    public static final int effectsCarouselRecycler = R.id.effectsCarouselRecycler;
    public static final int effectsCarouselFrame = R.id.effectsCarouselFrame;
    public static final int btnAddFrame = R.id.btnAddFrame;
    public static final int audioSwitch = R.id.audioSwitch;
    public static final int btnSwitchCamera = R.id.btnSwitchCamera;
    /**
     * Names match their R.id fields one to one, so renaming an id in the XML means renaming the
     * field here and every use of it.
     */
    public static final int lowResButton = R.id.lowResButton;
    public static final int mediumResButton = R.id.mediumResButton;
    public static final int highResButton = R.id.highResButton;
    public static final int resolutionGroup = R.id.resolutionGroup;
}
