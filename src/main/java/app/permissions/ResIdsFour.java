package app.permissions;

import fenriro.flutter.video_conference.R;

/**
 * View ids that the view bindings look up.
 */
public final class ResIdsFour {
    public static final int firstImage = R.id.btnBack;
    public static final int secondImage = R.id.btnChat;
    public static final int thirdImage = R.id.btnAddUser;
    public static final int fourthImage = R.id.btnCamera;
    public static final int fifthImage = R.id.btnEffects;
    public static final int sixthImage = R.id.btnChatGroup;
    public static final int roomCheckBox = R.id.noiseCheckBox;
    public static final int effectsOptions = R.id.cameraBottomSheet;
    public static final int effectsCarousel = R.id.effectsCarouselView;
    public static final int videoCallView = R.id.videoCallView;
    public static final int listFirstImage = R.id.effectsCarouselExitButton;
    public static final int listRecycler = R.id.effectsCarouselRecycler;
    public static final int listSecondImage = R.id.effectsCarouselFrame;
    public static final int optionsFirstLabel = R.id.btnAddFrame;
    public static final int optionsCheckBox = R.id.audioSwitch;
    public static final int optionsSecondLabel = R.id.btnSwitchCamera;
    public static final int firstRadio = R.id.lowResButton;
    public static final int secondRadio = R.id.mediumResButton;
    public static final int thirdRadio = R.id.highResButton;
    public static final int radioGroup = R.id.resolutionGroup;
}
