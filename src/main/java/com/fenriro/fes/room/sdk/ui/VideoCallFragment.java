/*
 * Runs the video call screen: it reads an api key, session id and token from its arguments,
 * requests camera and microphone permission, and hands the three values to the layout's call view
 * once permission is granted. The view binding exists only between onCreateView and onDestroyView,
 * and every control handler, effect update and lifecycle hook reaches the call view through
 * getBinding. The bottom sheet behavior is shared by the camera button, which toggles it, and the
 * back callback, which collapses it before it would end the call. Effects come from the
 * Koin-provided CallViewModel and fill the effects carousel, whose listener sets the chosen effect
 * on the call view.
 */
package com.fenriro.fes.room.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedDispatcher;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.room.CallParams;
import app.room.Quality;
import app.room.Result;
import app.permissions.PermissionFragment;
import app.res.binding.RoomLayoutBinding;
import app.effect.model.ArEffect;
import app.call.state.CallMessengerListener;
import app.video.room.sdk.ui.state.CallViewModel;
import app.ui.util.ContextExtKt;
import app.ui.util.ViewExtKt;

import com.fenriro.fes.room.sdk.telecom.FenriroCallMessengerService;
import com.fenriro.fes.room.sdk.widget.carousel.EffectsCarouselView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.List;
import java.util.Objects;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.Lazy;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;

/**
 * Contains the rendering logic for the Video call UI. Moreover, the Fragment is responsible to manage
 * Video Call's lifecycle.
 */
public final class VideoCallFragment extends PermissionFragment {

    /**
     * Holds the CallViewModel, looked up through KoinViewModelFactory on the first getViewModel
     * call; the lazy mode is NONE, so the delegate is not synchronized and expects access from a
     * single thread.
     */
    public final Lazy viewModel$delegate;
    /**
     * Non-null only between onCreateView and onDestroyView; getBinding throws outside that window.
     */
    public RoomLayoutBinding binding;

    /**
     * Read from the arguments bundle on first use and cached afterwards; newInstance is what puts
     * the value into the bundle.
     */
    public final Lazy roomApiKey$delegate;

    /**
     * Same pattern as the api key, for the session id key.
     */
    public final Lazy roomSessionId$delegate;
    /**
     * Assigned in onViewCreated and never cleared, so it stays null until the first view is
     * created; every use null-checks it.
     */
    public BottomSheetBehavior<ConstraintLayout> bottomSheetBehavior;

    /**
     * Same pattern again, for the token key.
     */
    public final Lazy roomToken$delegate;

    /**
     * Requested in onCreate, and again from onResume whenever the activity lacks them.
     */
    public final String[] permissions;

    /**
     * Created once with the fragment and attached to the carousel on every onViewCreated; its
     * handlers look up the binding at the moment they fire rather than holding one.
     */
    public final EffectsCarouselView.ActionListener effectsListener;
    /**
     * Bundle keys written by newInstance and read by the three lazy initializers; both sides must
     * use the same constants.
     */
    private static final String ARG_ROOM_API_KEY = "ARG_ROOM_API_KEY";
    private static final String ARG_ROOM_SESSION_ID = "ARG_ROOM_SESSION_ID";
    private static final String ARG_ROOM_TOKEN = "ARG_ROOM_TOKEN";

    public static final Companion Companion = new Companion(null);

    public VideoCallFragment() {
        KoinScopeProvider scopeProvider = new KoinScopeProvider(this);
        kotlin.LazyThreadSafetyMode mode = kotlin.LazyThreadSafetyMode.NONE;
        // Only the lazy wrapper is built here; the Koin lookup waits until getViewModel is first
        // called, which is observeEffects in onCreate, when the fragment is already attached.
        viewModel$delegate = kotlin.LazyKt.lazy(mode, new KoinViewModelFactory(this, null, null, scopeProvider, null));
        permissions = new String[]{"android.permission.CAMERA", "android.permission.RECORD_AUDIO"};
        final class RoomApiKeyInitializer extends Lambda<String> implements kotlin.jvm.functions.Function0<String> {
            public RoomApiKeyInitializer() {
                super(0);
            }

            @Override
            public final String invoke() {
                // requireArguments throws IllegalStateException when the fragment has no
                // arguments, for example when it was created through the public constructor
                // instead of newInstance.
                String string = VideoCallFragment.this.requireArguments().getString(VideoCallFragment.ARG_ROOM_API_KEY);
                // A missing argument fails with NullPointerException when the value is first read,
                // which happens in onPermissionsGranted.
                Objects.requireNonNull(string, "Room API_KEY shouldn't be NULL");
                return string;
            }
        }
        roomApiKey$delegate = kotlin.LazyKt.lazy(mode, new RoomApiKeyInitializer());
        final class RoomSessionIdInitializer extends Lambda<String> implements kotlin.jvm.functions.Function0<String> {
            public RoomSessionIdInitializer() {
                super(0);
            }

            @Override
            public final String invoke() {
                // Same lookup for the session id key; a missing value fails the same way on first
                // read.
                String string = VideoCallFragment.this.requireArguments().getString(VideoCallFragment.ARG_ROOM_SESSION_ID);
                Objects.requireNonNull(string, "Room API_KEY shouldn't be NULL");
                return string;
            }
        }
        roomSessionId$delegate = kotlin.LazyKt.lazy(mode, new RoomSessionIdInitializer());
        final class RoomTokenInitializer extends Lambda<String> implements kotlin.jvm.functions.Function0<String> {
            public RoomTokenInitializer() {
                super(0);
            }

            @Override
            public final String invoke() {
                // Same lookup for the token key.
                String string = VideoCallFragment.this.requireArguments().getString(VideoCallFragment.ARG_ROOM_TOKEN);
                Objects.requireNonNull(string, "Room API_KEY shouldn't be NULL");
                return string;
            }
        }
        roomToken$delegate = kotlin.LazyKt.lazy(mode, new RoomTokenInitializer());
        effectsListener = new EffectsCarouselView.ActionListener() {
            @Override
            public void onEffectSelected(ArEffect arEffect) {
                Intrinsics.checkNotNullParameter(arEffect, "effect");
                // The carousel is reached through the static accessor, so selecting an effect
                // after onDestroyView throws from getBinding.
                VideoCallView videoCallView = bindingOf(VideoCallFragment.this).videoCallView;
                String name = arEffect.getName();
                // A null name is replaced by an empty string, so setEffect never receives null.
                if (name == null) {
                    name = "";
                }

                videoCallView.setEffect(name);
            }

            @Override
            public void onExitClicked() {
                // Hides the carousel; the btnEffects handler in onViewCreated shows it again.
                EffectsCarouselView effectsCarouselView = bindingOf(VideoCallFragment.this).effectsCarouselView;
                Intrinsics.checkNotNullExpressionValue(effectsCarouselView, "binding.effectsCarouselView");
                ViewExtKt.hide(effectsCarouselView);
            }
        };
    }

    public static final class Companion {

        public Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Rejects null for each of the three values, then stores them in the arguments bundle
         * rather than in fields, so they survive the fragment being recreated by the fragment
         * manager.
         */
        public final VideoCallFragment newInstance(String apiKey, String sessionId, String token) {
            Intrinsics.checkNotNullParameter(apiKey, "apiKey");
            Intrinsics.checkNotNullParameter(sessionId, "sessionId");
            Intrinsics.checkNotNullParameter(token, "token");
            VideoCallFragment videoCallFragment = new VideoCallFragment();
            videoCallFragment.setArguments(androidx.core.os.BundleKt.bundleOf(kotlin.TuplesKt.to(VideoCallFragment.ARG_ROOM_API_KEY, apiKey), kotlin.TuplesKt.to(VideoCallFragment.ARG_ROOM_SESSION_ID, sessionId), kotlin.TuplesKt.to(VideoCallFragment.ARG_ROOM_TOKEN, token)));
            return videoCallFragment;
        }
    }

    /**
     * Static accessor the listener classes use to reach the binding; it inherits getBinding's
     * throw outside the view's lifetime.
     */
    public static final RoomLayoutBinding bindingOf(VideoCallFragment videoCallFragment) {
        return videoCallFragment.getBinding();
    }

    /**
     * Returns the field unchecked; callers get null before the first onViewCreated and must test
     * for it.
     */
    public static final BottomSheetBehavior bottomSheetBehaviorOf(VideoCallFragment videoCallFragment) {
        return videoCallFragment.bottomSheetBehavior;
    }

    /**
     * Throws IllegalArgumentException when called before onCreateView or after onDestroyView, for
     * example from a callback that fires after the view is gone.
     */
    public final RoomLayoutBinding getBinding() {
        RoomLayoutBinding roomLayoutBinding = this.binding;
        if (roomLayoutBinding != null) {
            return roomLayoutBinding;
        }

        throw new IllegalArgumentException("Required value was null.");
    }

    public final String getRoomApiKey() {
        // The first call runs RoomApiKeyInitializer; later calls return the cached string without
        // touching the bundle.
        return (String) roomApiKey$delegate.getValue();
    }

    public final String getRoomSessionId() {
        return (String) roomSessionId$delegate.getValue();
    }

    public final String getRoomToken() {
        return (String) roomToken$delegate.getValue();
    }

    public final CallViewModel getViewModel() {
        // The first call triggers the Koin lookup; later calls return the same instance.
        return (CallViewModel) viewModel$delegate.getValue();
    }

    /**
     * Registered with the fragment itself as lifecycle owner, from onCreate.
     */
    public final void observeEffects() {
        // Removing this fragment's observers first keeps a repeated call from leaving two
        // observers registered for the same owner.
        getViewModel().getEffects().removeObservers(this);
        getViewModel().getEffects().observe(this, list -> onEffectsChanged(this, list));
    }

    public static final void onEffectsChanged(VideoCallFragment videoCallFragment, List list) {
        Intrinsics.checkNotNullParameter(videoCallFragment, "this$0");
        // A null list is ignored and the carousel keeps whatever it showed before.
        if (list == null) {
            return;
        }

        // Prepends a newly constructed ArEffect to the received list, so a list of two effects
        // reaches setEffects as three entries with the new one first.
        videoCallFragment.getBinding().effectsCarouselView.setEffects(CollectionsKt.plus(CollectionsKt.listOf(new ArEffect(null, null, 3, null)), list), 0);
    }

    /**
     * Maps the checked radio button to a Quality by comparing the id against the bottom sheet's
     * low, medium and high buttons in that order; any other id throws IllegalArgumentException
     * instead of changing the resolution.
     */
    public static final void onResolutionChanged(RoomLayoutBinding roomLayoutBinding, VideoCallFragment videoCallFragment, RadioGroup radioGroup, int checkedId) {
        Intrinsics.checkNotNullParameter(roomLayoutBinding, "$this_apply");
        Intrinsics.checkNotNullParameter(videoCallFragment, "this$0");

        Quality quality;

        if (checkedId == roomLayoutBinding.cameraBottomSheet.lowResButton.getId()) {
            quality = Quality.LOW;
        } else if (checkedId == roomLayoutBinding.cameraBottomSheet.mediumResButton.getId()) {
            quality = Quality.MEDIUM;
        } else {
            if (checkedId != roomLayoutBinding.cameraBottomSheet.highResButton.getId()) {
                throw new IllegalArgumentException("Wrong Id");
            }
            quality = Quality.HIGH;
        }
        // The buttons are compared on the captured binding, but the quality is applied through
        // getBinding, which is the same binding while the view exists.
        videoCallFragment.getBinding().videoCallView.setResolution(quality);
    }

    public static final void onAudioChanged(VideoCallFragment videoCallFragment, CompoundButton compoundButton, boolean isChecked) {
        Intrinsics.checkNotNullParameter(videoCallFragment, "this$0");
        // The switch's checked state is passed straight to setAudioEnabled.
        videoCallFragment.getBinding().videoCallView.setAudioEnabled(isChecked);
    }

    public static final void onVideoChanged(VideoCallFragment videoCallFragment, CompoundButton compoundButton, boolean isChecked) {
        Intrinsics.checkNotNullParameter(videoCallFragment, "this$0");
        // Wired in onViewCreated to noiseCheckBox; its checked state is passed straight to
        // setVideoEnabled.
        videoCallFragment.getBinding().videoCallView.setVideoEnabled(isChecked);
    }

    @Override
    public void onAttach(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        super.onAttach(context);
        // Back first collapses the bottom sheet when it reports it is expanded. Only otherwise does
        // back end the call, stop the messenger service and finish the activity.
        androidx.activity.OnBackPressedCallback callback = new androidx.activity.OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                boolean expanded = false;
                final BottomSheetBehavior behavior = bottomSheetBehaviorOf(VideoCallFragment.this);
                if (behavior != null && behavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    expanded = true;
                }
                VideoCallFragment videoCallFragment = VideoCallFragment.this;
                if (expanded) {
                    // Expanded was seen on this behavior, so it is non-null here; the second null
                    // check cannot fail.
                    final BottomSheetBehavior currentBehavior = bottomSheetBehaviorOf(videoCallFragment);
                    if (currentBehavior != null) {
                        currentBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                        return;
                    }
                    return;
                }
                // Order on a back press that is not collapsing the sheet: end the call on the
                // view, stop the messenger service, then finish the hosting activity if there
                // still is one.
                bindingOf(videoCallFragment).videoCallView.endCall();
                FenriroCallMessengerService.Launcher launcher = FenriroCallMessengerService.Launcher;
                Context requiredContext = VideoCallFragment.this.requireContext();
                Intrinsics.checkNotNullExpressionValue(requiredContext, "requireContext()");
                launcher.stop(requiredContext);
                Activity activity = VideoCallFragment.this.getActivity();
                if (activity != null) {
                    activity.finish();
                }
            }
        };

        ComponentActivity activity = getActivity();
        if (activity != null) {
            OnBackPressedDispatcher dispatcher = activity.getOnBackPressedDispatcher();
            if (dispatcher != null) {
                // Registering with the fragment as lifecycle owner means the dispatcher only uses
                // this callback while the fragment is at least started and removes it when the
                // fragment is destroyed.
                dispatcher.addCallback(this, callback);
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // onPermissionsGranted reads getBinding, so the call view is configured only if the grant
        // is reported while a view exists.
        launchPermissions(this.permissions);
        // This is the first getViewModel call, so the Koin lookup happens here, after
        // super.onCreate.
        observeEffects();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // The view is not attached to the container here; the fragment manager attaches the
        // returned root itself.
        this.binding = RoomLayoutBinding.inflate(inflater, viewGroup, false);
        CoordinatorLayout root = getBinding().getRoot();
        Intrinsics.checkNotNullExpressionValue(root, "binding.root");
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the field releases the view hierarchy while the fragment itself may live on,
        // for example on the back stack.
        this.binding = null;
    }

    @Override
    public void onPermissionsDenied(String[] permission) {
        Intrinsics.checkNotNullParameter(permission, "permission");
        // Shows every denied permission, with no length limit, joined by comma and space, for
        // example "onPermissionsDenied: android.permission.CAMERA,
        // android.permission.RECORD_AUDIO".
        ContextExtKt.showToast$default(this, Intrinsics.stringPlus("onPermissionsDenied: ", kotlin.collections.ArraysKt.joinToString(permission, ", ", "", "", -1, "...", null)), 0, 2, null);
    }

    @Override
    public void onPermissionsGranted() {
        // These reads are usually the first use of the three lazy values, so a missing argument
        // surfaces here as an exception.
        final String roomApiKey = getRoomApiKey();
        Intrinsics.checkNotNullExpressionValue(roomApiKey, "roomApiKey");
        final String roomSessionId = getRoomSessionId();
        Intrinsics.checkNotNullExpressionValue(roomSessionId, "roomSessionId");
        final String roomToken = getRoomToken();
        Intrinsics.checkNotNullExpressionValue(roomToken, "roomToken");

        final CallParams callParams = new CallParams("", roomApiKey, roomSessionId, roomToken);
        // A new CallParams is built and applied on every grant; nothing else in this class applies
        // call parameters.
        getBinding().videoCallView.applyCallParams(callParams);
    }

    @Override
    public void onResume() {
        super.onResume();
        androidx.fragment.app.FragmentActivity activity = getActivity();
        // Returns unless the activity exists and hasPermissions reports false for the list, so a
        // user who denied access is asked again on each resume while anything is still missing.
        if (!(activity != null && !ContextExtKt.hasPermissions(activity, this.permissions))) {
            return;
        }

        launchPermissions(this.permissions);
    }

    /**
     * The call view is disconnected each time this runs; within this class, call parameters are
     * applied only in onPermissionsGranted.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, including a return from the background, before any new permission
        // grant applies parameters again.
        getBinding().videoCallView.disconnect();
    }

    /**
     * Video is paused here, while disconnecting happens separately in onStart.
     */
    @Override
    public void onStop() {
        super.onStop();
        // Only video is paused when the fragment stops; nothing here resumes it directly.
        getBinding().videoCallView.pauseVideo();
    }

    /**
     * Wires every control of the layout inflated in onCreateView. Handlers fetch the binding again
     * when they fire instead of keeping this local reference.
     */
    @Override
    public void onViewCreated(View view, Bundle bundle) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, bundle);

        final RoomLayoutBinding roomLayoutBinding = getBinding();
        // Call events other than OnError are ignored; for OnError, a CodedError toasts its
        // descriptor, a Failure toasts its throwable as text (the word null when there is none),
        // and any other Result shows nothing.
        roomLayoutBinding.videoCallView.setEventListener(new CallMessengerListener() {
            @Override
            public void onMessenger(FenriroCallMessengerService.CallEvent callEvent) {
                Intrinsics.checkNotNullParameter(callEvent, "event");
                if (callEvent instanceof FenriroCallMessengerService.CallEvent.OnError) {
                    final Result error = ((FenriroCallMessengerService.CallEvent.OnError) callEvent).getError();

                    if (error instanceof Result.CodedError) {
                        ContextExtKt.showToast$default(VideoCallFragment.this, ((Result.CodedError) error).getDescriptor(), 0, 2, null);
                        return;
                    }

                    if (error instanceof Result.Failure) {
                        ContextExtKt.showToast$default(VideoCallFragment.this, String.valueOf(error.getThrowable()), 0, 2, null);
                    }
                }
            }
        });
        // The same listener object is attached again each time a new view is created.
        roomLayoutBinding.effectsCarouselView.setActionCallback(this.effectsListener);

        // Reassigned on every view creation so the back callback and camera button act on the
        // sheet of the current view; BottomSheetBehavior.from throws IllegalArgumentException when
        // the view's layout params carry no BottomSheetBehavior.
        this.bottomSheetBehavior = BottomSheetBehavior.from(roomLayoutBinding.cameraBottomSheet.bottomSheet);
        final TextView btnAddFrame = roomLayoutBinding.cameraBottomSheet.btnAddFrame;
        Intrinsics.checkNotNullExpressionValue(btnAddFrame, "cameraBottomSheet.btnAddFrame");
        final class AddFrameClickAction extends Lambda implements Function1 {
            public AddFrameClickAction() {
                super(1);
            }

            public final void onClick(View view2) {
                Intrinsics.checkNotNullParameter(view2, "it");
                // Only shows a toast; no other action is attached to this button.
                ContextExtKt.showToast$default(VideoCallFragment.this, "Add Frame", 0, 2, null);
            }

            @Override
            public Object invoke(Object view2) {
                onClick((View) view2);
                return Unit.INSTANCE;
            }
        }
        ViewExtKt.setOnSafeClick$default(btnAddFrame, null, new AddFrameClickAction(), 1, null);

        final TextView btnSwitchCamera = roomLayoutBinding.cameraBottomSheet.btnSwitchCamera;
        Intrinsics.checkNotNullExpressionValue(btnSwitchCamera, "cameraBottomSheet.btnSwitchCamera");
        final class SwitchCameraClickAction extends Lambda implements Function1 {
            public SwitchCameraClickAction() {
                super(1);
            }

            public final void onClick(View view2) {
                Intrinsics.checkNotNullParameter(view2, "it");
                // This button's only effect is updateCallQuality on the call view, looked up
                // through the binding when clicked.
                bindingOf(VideoCallFragment.this).videoCallView.updateCallQuality();
            }

            @Override
            public Object invoke(Object view2) {
                onClick((View) view2);
                return Unit.INSTANCE;
            }
        }
        ViewExtKt.setOnSafeClick$default(btnSwitchCamera, null, new SwitchCameraClickAction(), 1, null);

        // The resolution handler captures this binding for its id comparisons, and the audio
        // handler reaches the call view through getBinding when it fires.
        roomLayoutBinding.cameraBottomSheet.resolutionGroup.setOnCheckedChangeListener((radioGroup, checkedId) -> onResolutionChanged(roomLayoutBinding, this, radioGroup, checkedId));
        roomLayoutBinding.cameraBottomSheet.audioSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> onAudioChanged(this, compoundButton, isChecked));

        final AppCompatImageView btnBack = roomLayoutBinding.btnBack;
        Intrinsics.checkNotNullExpressionValue(btnBack, "btnBack");
        final class BackClickAction extends Lambda implements Function1 {
            public BackClickAction() {
                super(1);
            }

            public final void onClick(View view2) {
                Intrinsics.checkNotNullParameter(view2, "it");
                ComponentActivity activity = VideoCallFragment.this.getActivity();
                if (activity != null) {
                    // Goes through the activity's back handling, so the callback registered in
                    // onAttach decides between collapsing the sheet and ending the call.
                    activity.onBackPressed();
                }
            }

            @Override
            public Object invoke(Object view2) {
                onClick((View) view2);
                return Unit.INSTANCE;
            }
        }
        ViewExtKt.setOnSafeClick$default(btnBack, null, new BackClickAction(), 1, null);

        final AppCompatImageView btnChat = roomLayoutBinding.btnChat;
        Intrinsics.checkNotNullExpressionValue(btnChat, "btnChat");
        final class ChatClickAction extends Lambda implements Function1 {
            public ChatClickAction() {
                super(1);
            }

            public final void onClick(View view2) {
                Intrinsics.checkNotNullParameter(view2, "it");
                // Only shows a toast with a fixed text.
                ContextExtKt.showToast$default(VideoCallFragment.this, "Open Chat screen", 0, 2, null);
            }

            @Override
            public Object invoke(Object view2) {
                onClick((View) view2);
                return Unit.INSTANCE;
            }
        }
        ViewExtKt.setOnSafeClick$default(btnChat, null, new ChatClickAction(), 1, null);

        final AppCompatImageView btnAddUser = roomLayoutBinding.btnAddUser;
        Intrinsics.checkNotNullExpressionValue(btnAddUser, "btnAddUser");
        final class AddUserClickAction extends Lambda implements Function1 {
            public AddUserClickAction() {
                super(1);
            }

            public final void onClick(View view2) {
                Intrinsics.checkNotNullParameter(view2, "it");
                // Only shows a toast with a fixed text.
                ContextExtKt.showToast$default(VideoCallFragment.this, "Open Add User screen", 0, 2, null);
            }

            @Override
            public Object invoke(Object view2) {
                onClick((View) view2);
                return Unit.INSTANCE;
            }
        }
        ViewExtKt.setOnSafeClick$default(btnAddUser, null, new AddUserClickAction(), 1, null);

        final AppCompatImageView btnCamera = roomLayoutBinding.btnCamera;
        Intrinsics.checkNotNullExpressionValue(btnCamera, "btnCamera");
        final class CameraClickAction extends Lambda implements Function1 {
            public CameraClickAction() {
                super(1);
            }

            public final void onClick(View view2) {
                Intrinsics.checkNotNullParameter(view2, "it");
                boolean expanded = false;
                // The camera button toggles the sheet. Expanded goes to collapsed; any other state,
                // including one still settling, goes to expanded.
                final BottomSheetBehavior behavior = bottomSheetBehaviorOf(VideoCallFragment.this);
                if (behavior != null && behavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    expanded = true;
                }

                // The behavior is read a second time here; both reads return the same field, so
                // the null checks agree.
                final BottomSheetBehavior bottomSheet = bottomSheetBehaviorOf(VideoCallFragment.this);
                if (!expanded) {
                    if (bottomSheet != null) {
                        bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                    }
                } else if (bottomSheet != null) {
                    bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }

            @Override
            public Object invoke(Object view2) {
                onClick((View) view2);
                return Unit.INSTANCE;
            }
        }
        ViewExtKt.setOnSafeClick$default(btnCamera, null, new CameraClickAction(), 1, null);

        // The video toggle is driven by noiseCheckBox, through onVideoChanged.
        roomLayoutBinding.noiseCheckBox.setOnCheckedChangeListener((compoundButton, isChecked) -> onVideoChanged(this, compoundButton, isChecked));

        final AppCompatImageView btnEffects = roomLayoutBinding.btnEffects;
        Intrinsics.checkNotNullExpressionValue(btnEffects, "btnEffects");
        final class EffectsClickAction extends Lambda implements Function1 {
            public EffectsClickAction() {
                super(1);
            }

            public final void onClick(View view2) {
                Intrinsics.checkNotNullParameter(view2, "it");
                EffectsCarouselView effectsCarouselView = bindingOf(VideoCallFragment.this).effectsCarouselView;
                Intrinsics.checkNotNullExpressionValue(effectsCarouselView, "binding.effectsCarouselView");
                // Shows the carousel that onExitClicked hides again.
                ViewExtKt.show(effectsCarouselView);
            }

            @Override
            public Object invoke(Object view2) {
                onClick((View) view2);
                return Unit.INSTANCE;
            }
        }
        ViewExtKt.setOnSafeClick$default(btnEffects, null, new EffectsClickAction(), 1, null);

        final AppCompatImageView btnChatGroup = roomLayoutBinding.btnChatGroup;
        Intrinsics.checkNotNullExpressionValue(btnChatGroup, "btnChatGroup");
        final class ChatGroupClickAction extends Lambda implements Function1 {
            public ChatGroupClickAction() {
                super(1);
            }

            public final void onClick(View view2) {
                Intrinsics.checkNotNullParameter(view2, "it");
                // Shows the same toast text as the btnChat handler.
                ContextExtKt.showToast$default(VideoCallFragment.this, "Open Chat screen", 0, 2, null);
            }

            @Override
            public Object invoke(Object view2) {
                onClick((View) view2);
                return Unit.INSTANCE;
            }
        }
        ViewExtKt.setOnSafeClick$default(btnChatGroup, null, new ChatGroupClickAction(), 1, null);

    }

}
