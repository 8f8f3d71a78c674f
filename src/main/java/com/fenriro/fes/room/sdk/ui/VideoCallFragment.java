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

import u.b0.b.l_2;
import u.b0.c.m_2;
import u.b0.c.n_2;
import u.g_2;
import u.q_2;
import u.u_2;
import u.w.t_2;

/**
 * Contains the rendering logic for the Video call UI. Moreover, the Fragment is responsible to manage
 * Video Call's lifecycle.
 */
public final class VideoCallFragment extends PermissionFragment {

    /**
     * Resolved on first access through KoinViewModelFactory, with the scope that KoinScopeProvider
     * builds from this fragment.
     */
    public final g_2 viewModel$delegate;
    /**
     * Non-null only between w0 and z0; getBinding throws outside that window.
     */
    public RoomLayoutBinding binding;

    /**
     * Read from the fragment arguments by RoomApiKeyInitializer, not at construction, because the
     * arguments are attached only after the constructor returns.
     */
    public final g_2 roomApiKey$delegate;

    public final g_2 roomSessionId$delegate;
    /**
     * Assigned in R0 and never cleared, so it stays null until the first view is created; every
     * use null-checks it.
     */
    public BottomSheetBehavior<ConstraintLayout> bottomSheetBehavior;

    public final g_2 roomToken$delegate;

    /**
     * Camera and microphone are both requested before the call parameters are applied.
     */
    public final String[] permissions;

    /**
     * Built once per fragment and attached to the carousel on each view creation; it looks up the
     * binding at event time, not when it is created.
     */
    public final EffectsCarouselView.ActionListener effectsListener;
    private static final String ARG_ROOM_API_KEY = "ARG_ROOM_API_KEY";
    private static final String ARG_ROOM_SESSION_ID = "ARG_ROOM_SESSION_ID";
    private static final String ARG_ROOM_TOKEN = "ARG_ROOM_TOKEN";

    public static final Companion Companion = new Companion(null);

    /**
     * Nothing created here reads arguments or views yet; the lazy initializers and listeners only
     * touch them when they are first used.
     */
    public VideoCallFragment() {
        KoinScopeProvider scopeProvider = new KoinScopeProvider(this);
        u.j_2 mode = u.j_2.NONE;
        viewModel$delegate = u.i_2.a(mode, new KoinViewModelFactory(this, null, null, scopeProvider, null));
        permissions = new String[]{"android.permission.CAMERA", "android.permission.RECORD_AUDIO"};
        final class RoomApiKeyInitializer extends n_2<String> implements u.b0.b.a<String> {
            public RoomApiKeyInitializer() {
                super(0);
            }

            @Override
            public final String b() {
                String string = VideoCallFragment.this.v1().getString(VideoCallFragment.ARG_ROOM_API_KEY);
                // A missing argument fails with NullPointerException when the value is first read,
                // which happens in onPermissionsGranted2.
                Objects.requireNonNull(string, "Room API_KEY shouldn't be NULL");
                return string;
            }
        }
        roomApiKey$delegate = u.i_2.a(mode, new RoomApiKeyInitializer());
        final class RoomSessionIdInitializer extends n_2<String> implements u.b0.b.a<String> {
            public RoomSessionIdInitializer() {
                super(0);
            }

            @Override
            public final String b() {
                String string = VideoCallFragment.this.v1().getString(VideoCallFragment.ARG_ROOM_SESSION_ID);
                Objects.requireNonNull(string, "Room API_KEY shouldn't be NULL");
                return string;
            }
        }
        roomSessionId$delegate = u.i_2.a(mode, new RoomSessionIdInitializer());
        final class RoomTokenInitializer extends n_2<String> implements u.b0.b.a<String> {
            public RoomTokenInitializer() {
                super(0);
            }

            @Override
            public final String b() {
                String string = VideoCallFragment.this.v1().getString(VideoCallFragment.ARG_ROOM_TOKEN);
                Objects.requireNonNull(string, "Room API_KEY shouldn't be NULL");
                return string;
            }
        }
        roomToken$delegate = u.i_2.a(mode, new RoomTokenInitializer());
        // Selecting an effect applies it to the call view; exit only hides the carousel and leaves
        // the current effect in place.
        effectsListener = new EffectsCarouselView.ActionListener() {
            @Override
            public void onEffectSelected(ArEffect arEffect) {
                m_2.e(arEffect, "effect");
                VideoCallView videoCallView = bindingOf(VideoCallFragment.this).videoCallView;
                String name = arEffect.getName();
                if (name == null) {
                    name = "";
                }

                videoCallView.setEffect(name);
            }

            @Override
            public void onExitClicked() {
                EffectsCarouselView effectsCarouselView = bindingOf(VideoCallFragment.this).effectsCarouselView;
                m_2.d(effectsCarouselView, "binding.effectsCarouselView");
                ViewExtKt.hide(effectsCarouselView);
            }
        };
    }

    public static final class Companion {

        public Companion() {
        }

        public Companion(u.b0.c.g_2 marker) {
            this();
        }

        /**
         * Use this instead of the constructor so all three arguments are present before any lazy
         * initializer reads them.
         */
        public final VideoCallFragment newInstance(String apiKey, String sessionId, String token) {
            m_2.e(apiKey, "apiKey");
            m_2.e(sessionId, "sessionId");
            m_2.e(token, "token");
            VideoCallFragment videoCallFragment = new VideoCallFragment();
            videoCallFragment.E1(f.i.o.b.a(q_2.a(VideoCallFragment.ARG_ROOM_API_KEY, apiKey), q_2.a(VideoCallFragment.ARG_ROOM_SESSION_ID, sessionId), q_2.a(VideoCallFragment.ARG_ROOM_TOKEN, token)));
            return videoCallFragment;
        }
    }

    /**
     * Static accessors so that the local classes and lambdas reach the binding and bottom sheet
     * through one path.
     */
    public static final RoomLayoutBinding bindingOf(VideoCallFragment videoCallFragment) {
        return videoCallFragment.getBinding();
    }

    public static final BottomSheetBehavior bottomSheetBehaviorOf(VideoCallFragment videoCallFragment) {
        return videoCallFragment.bottomSheetBehavior;
    }

    /**
     * Throws IllegalArgumentException when called before w0 or after z0, for example from a
     * callback that fires after the view is gone.
     */
    public final RoomLayoutBinding getBinding() {
        RoomLayoutBinding roomLayoutBinding = this.binding;
        if (roomLayoutBinding != null) {
            return roomLayoutBinding;
        }

        throw new IllegalArgumentException("Required value was null.".toString());
    }

    public final String getRoomApiKey() {
        return (String) roomApiKey$delegate.getValue();
    }

    public final String getRoomSessionId() {
        return (String) roomSessionId$delegate.getValue();
    }

    public final String getRoomToken() {
        return (String) roomToken$delegate.getValue();
    }

    public final CallViewModel getViewModel() {
        return (CallViewModel) viewModel$delegate.getValue();
    }

    /**
     * Registered with the fragment itself as lifecycle owner, from s0.
     */
    public final void observeEffects() {
        getViewModel().getEffects().n(this);
        getViewModel().getEffects().h(this, list -> onEffectsChanged(this, list));
    }

    /**
     * Null lists are ignored; a non-null list is combined with a newly created ArEffect before it
     * reaches the carousel, starting at position 0.
     */
    public static final void onEffectsChanged(VideoCallFragment videoCallFragment, List list) {
        m_2.e(videoCallFragment, "this$0");
        if (list == null) {
            return;
        }

        videoCallFragment.getBinding().effectsCarouselView.setEffects(t_2.P(u.w.k_2.b(new ArEffect(null, null, 3, null)), list), 0);
    }

    /**
     * Maps the checked radio button to a Quality. Any other id throws IllegalArgumentException, so
     * a new button added to the group needs its own branch here.
     */
    public static final void onResolutionChanged(RoomLayoutBinding roomLayoutBinding, VideoCallFragment videoCallFragment, RadioGroup radioGroup, int i) {
        m_2.e(roomLayoutBinding, "$this_apply");
        m_2.e(videoCallFragment, "this$0");

        Quality quality;

        if (i == roomLayoutBinding.cameraBottomSheet.lowResButton.getId()) {
            quality = Quality.LOW;
        } else if (i == roomLayoutBinding.cameraBottomSheet.mediumResButton.getId()) {
            quality = Quality.MEDIUM;
        } else {
            if (i != roomLayoutBinding.cameraBottomSheet.highResButton.getId()) {
                throw new IllegalArgumentException("Wrong Id");
            }
            quality = Quality.HIGH;
        }
        videoCallFragment.getBinding().videoCallView.setResolution(quality);
    }

    public static final void onAudioChanged(VideoCallFragment videoCallFragment, CompoundButton compoundButton, boolean z) {
        m_2.e(videoCallFragment, "this$0");
        videoCallFragment.getBinding().videoCallView.setAudioEnabled(z);
    }

    public static final void onVideoChanged(VideoCallFragment videoCallFragment, CompoundButton compoundButton, boolean z) {
        m_2.e(videoCallFragment, "this$0");
        videoCallFragment.getBinding().videoCallView.setVideoEnabled(z);
    }

    /**
     * Back handling is registered with this fragment as owner, so it stops intercepting back once
     * the fragment's lifecycle ends.
     */
    @Override
    public void p0(Context context) {
        m_2.e(context, "context");
        super.p0(context);
        // Back first closes the bottom sheet when it reports state 3. Only otherwise does back end
        // the call, stop the messenger service and finish the activity.
        f.a.b callback = new f.a.b(true) {
            @Override
            public void b() {
                boolean z = false;
                final BottomSheetBehavior behavior = bottomSheetBehaviorOf(VideoCallFragment.this);
                if (behavior != null && behavior.d0() == 3) {
                    z = true;
                }
                VideoCallFragment videoCallFragment = VideoCallFragment.this;
                if (z) {
                    // State 3 was seen on this behavior, so it is non-null here; the second null
                    // check cannot fail.
                    final BottomSheetBehavior currentBehavior = bottomSheetBehaviorOf(videoCallFragment);
                    if (currentBehavior != null) {
                        currentBehavior.u0(4);
                        return;
                    }
                    return;
                }
                // The call is ended before the service stops and the activity finishes.
                bindingOf(videoCallFragment).videoCallView.endCall();
                FenriroCallMessengerService.Companion companion = FenriroCallMessengerService.Companion;
                Context requiredContext = VideoCallFragment.this.w1();
                m_2.d(requiredContext, "requireContext()");
                companion.stop(requiredContext);
                Activity activity = VideoCallFragment.this.m();
                if (activity != null) {
                    activity.finish();
                }
            }
        };

        ComponentActivity activity = m();
        if (activity != null) {
            OnBackPressedDispatcher dispatcher = activity.h();
            if (dispatcher != null) {
                dispatcher.a(this, callback);
            }
        }
    }

    /**
     * Permissions are requested and effects observed on every creation, before any view exists.
     */
    @Override
    public void s0(Bundle bundle) {
        super.s0(bundle);
        launchPermissions(this.permissions);
        observeEffects();
    }

    @Override
    public View w0(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        m_2.e(inflater, "inflater");
        this.binding = RoomLayoutBinding.inflate(inflater, viewGroup, false);
        CoordinatorLayout root = getBinding().getRoot();
        m_2.d(root, "binding.root");
        return root;
    }

    /**
     * Drops the binding so views are not held after the view is destroyed; later getBinding calls
     * throw.
     */
    @Override
    public void z0() {
        super.z0();
        this.binding = null;
    }

    /**
     * Shows every denied permission joined with ", " in a toast; no call parameters are applied on
     * this path.
     */
    @Override
    public void onPermissionsDenied2(String[] permission) {
        m_2.e(permission, "permission");
        ContextExtKt.showToast(this, m_2.k("onPermissionsDenied: ", u.w.i_2.v(permission, ", ", null, null, 0, null, null, 62, null)), 0, 2, null);
    }

    /**
     * The three arguments are first read here. A missing one throws before the call view receives
     * any parameters.
     */
    @Override
    public void onPermissionsGranted2() {
        final String roomApiKey = getRoomApiKey();
        m_2.d(roomApiKey, "roomApiKey");
        final String roomSessionId = getRoomSessionId();
        m_2.d(roomSessionId, "roomSessionId");
        final String roomToken = getRoomToken();
        m_2.d(roomToken, "roomToken");

        final CallParams callParams = new CallParams("", roomApiKey, roomSessionId, roomToken);
        getBinding().videoCallView.applyCallParams(callParams);
    }

    /**
     * Permissions are requested again on resume only when the activity exists and at least one of
     * them is missing, for example after one was revoked while the screen was in the background.
     */
    @Override
    public void P0() {
        super.P0();
        f.m.d.e_2 activity = m();
        if (!(activity != null && !ContextExtKt.hasPermissions(activity, this.permissions))) {
            return;
        }

        launchPermissions(this.permissions);
    }

    /**
     * The call view is disconnected each time this runs; within this class, call parameters are
     * applied only in onPermissionsGranted2.
     */
    @Override
    public void I0() {
        super.I0();
        getBinding().videoCallView.disconnect();
    }

    /**
     * Video is paused here, while disconnecting happens separately in I0.
     */
    @Override
    public void N0() {
        super.N0();
        getBinding().videoCallView.pauseVideo();
    }

    /**
     * Wires every control of the layout inflated in w0. Handlers fetch the binding again when they
     * fire instead of keeping this local reference.
     */
    @Override
    public void R0(View view, Bundle bundle) {
        m_2.e(view, "view");
        super.R0(view, bundle);

        final RoomLayoutBinding roomLayoutBinding = getBinding();
        roomLayoutBinding.videoCallView.setEventListener(new CallMessengerListener() {
            @Override
            public void onMessenger(FenriroCallMessengerService.CallEvent callEvent) {
                m_2.e(callEvent, "event");
                // Only OnError events reach the user. CodedError shows its descriptor, Failure
                // shows its throwable as text, and every other result or event is ignored.
                if (callEvent instanceof FenriroCallMessengerService.CallEvent.OnError) {
                    final Result error = ((FenriroCallMessengerService.CallEvent.OnError) callEvent).getError();

                    if (error instanceof Result.CodedError) {
                        ContextExtKt.showToast(VideoCallFragment.this, ((Result.CodedError) error).getDescriptor(), 0, 2, null);
                        return;
                    }

                    if (error instanceof Result.Failure) {
                        ContextExtKt.showToast(VideoCallFragment.this, String.valueOf(error.getThrowable()), 0, 2, null);
                    }
                }
            }
        });
        roomLayoutBinding.effectsCarouselView.setActionCallback(this.effectsListener);

        // Assigned before the click handlers below are attached, so the camera button can always
        // find the sheet behavior.
        this.bottomSheetBehavior = BottomSheetBehavior.b0(roomLayoutBinding.cameraBottomSheet.bottomSheet);
        final TextView textView = roomLayoutBinding.cameraBottomSheet.btnAddFrame;
        m_2.d(textView, "cameraBottomSheet.btnAddFrame");
        final class AddFrameClickAction extends n_2 implements l_2 {
            public AddFrameClickAction() {
                super(1);
            }

            public final void onClick(View view2) {
                m_2.e(view2, "it");
                ContextExtKt.showToast(VideoCallFragment.this, "Add Frame", 0, 2, null);
            }

            @Override
            public Object j(Object view2) {
                onClick((View) view2);
                return u_2.a;
            }
        }
        ViewExtKt.setOnSafeClick(textView, null, new AddFrameClickAction(), 1, null);

        final TextView textView2 = roomLayoutBinding.cameraBottomSheet.btnSwitchCamera;
        m_2.d(textView2, "cameraBottomSheet.btnSwitchCamera");
        final class SwitchCameraClickAction extends n_2 implements l_2 {
            public SwitchCameraClickAction() {
                super(1);
            }

            public final void onClick(View view2) {
                m_2.e(view2, "it");
                bindingOf(VideoCallFragment.this).videoCallView.updateCallQuality();
            }

            @Override
            public Object j(Object view2) {
                onClick((View) view2);
                return u_2.a;
            }
        }
        ViewExtKt.setOnSafeClick(textView2, null, new SwitchCameraClickAction(), 1, null);

        // Resolution choices go through onResolutionChanged, which throws for any id not listed
        // there.
        roomLayoutBinding.cameraBottomSheet.resolutionGroup.setOnCheckedChangeListener((radioGroup, i) -> onResolutionChanged(roomLayoutBinding, this, radioGroup, i));
        roomLayoutBinding.cameraBottomSheet.audioSwitch.setOnCheckedChangeListener((compoundButton, z) -> onAudioChanged(this, compoundButton, z));

        final AppCompatImageView appCompatImageView = roomLayoutBinding.btnBack;
        m_2.d(appCompatImageView, "btnBack");
        final class BackClickAction extends n_2 implements l_2 {
            public BackClickAction() {
                super(1);
            }

            public final void onClick(View view2) {
                m_2.e(view2, "it");
                ComponentActivity activity = VideoCallFragment.this.m();
                if (activity != null) {
                    activity.onBackPressed();
                }
            }

            @Override
            public Object j(Object view2) {
                onClick((View) view2);
                return u_2.a;
            }
        }
        ViewExtKt.setOnSafeClick(appCompatImageView, null, new BackClickAction(), 1, null);

        final AppCompatImageView appCompatImageView2 = roomLayoutBinding.btnChat;
        m_2.d(appCompatImageView2, "btnChat");
        final class ChatClickAction extends n_2 implements l_2 {
            public ChatClickAction() {
                super(1);
            }

            public final void onClick(View view2) {
                m_2.e(view2, "it");
                ContextExtKt.showToast(VideoCallFragment.this, "Open Chat screen", 0, 2, null);
            }

            @Override
            public Object j(Object view2) {
                onClick((View) view2);
                return u_2.a;
            }
        }
        ViewExtKt.setOnSafeClick(appCompatImageView2, null, new ChatClickAction(), 1, null);

        final AppCompatImageView appCompatImageView3 = roomLayoutBinding.btnAddUser;
        m_2.d(appCompatImageView3, "btnAddUser");
        final class AddUserClickAction extends n_2 implements l_2 {
            public AddUserClickAction() {
                super(1);
            }

            public final void onClick(View view2) {
                m_2.e(view2, "it");
                ContextExtKt.showToast(VideoCallFragment.this, "Open Add User screen", 0, 2, null);
            }

            @Override
            public Object j(Object view2) {
                onClick((View) view2);
                return u_2.a;
            }
        }
        ViewExtKt.setOnSafeClick(appCompatImageView3, null, new AddUserClickAction(), 1, null);

        final AppCompatImageView appCompatImageView4 = roomLayoutBinding.btnCamera;
        m_2.d(appCompatImageView4, "btnCamera");
        final class CameraClickAction extends n_2 implements l_2 {
            public CameraClickAction() {
                super(1);
            }

            public final void onClick(View view2) {
                m_2.e(view2, "it");
                boolean z = false;
                // The camera button toggles the sheet. State 3 goes to state 4; any other state,
                // including one still settling, goes to state 3.
                final BottomSheetBehavior behavior = bottomSheetBehaviorOf(VideoCallFragment.this);
                if (behavior != null && behavior.d0() == 3) {
                    z = true;
                }

                final BottomSheetBehavior bottomSheet = bottomSheetBehaviorOf(VideoCallFragment.this);
                if (!z) {
                    if (bottomSheet != null) {
                        bottomSheet.u0(3);
                    }
                } else if (bottomSheet != null) {
                    bottomSheet.u0(4);
                }
            }

            @Override
            public Object j(Object view2) {
                onClick((View) view2);
                return u_2.a;
            }
        }
        ViewExtKt.setOnSafeClick(appCompatImageView4, null, new CameraClickAction(), 1, null);

        roomLayoutBinding.noiseCheckBox.setOnCheckedChangeListener((compoundButton, z) -> onVideoChanged(this, compoundButton, z));

        final AppCompatImageView appCompatImageView5 = roomLayoutBinding.btnEffects;
        m_2.d(appCompatImageView5, "btnEffects");
        final class EffectsClickAction extends n_2 implements l_2 {
            public EffectsClickAction() {
                super(1);
            }

            public final void onClick(View view2) {
                m_2.e(view2, "it");
                EffectsCarouselView effectsCarouselView = bindingOf(VideoCallFragment.this).effectsCarouselView;
                m_2.d(effectsCarouselView, "binding.effectsCarouselView");
                ViewExtKt.show(effectsCarouselView);
            }

            @Override
            public Object j(Object view2) {
                onClick((View) view2);
                return u_2.a;
            }
        }
        ViewExtKt.setOnSafeClick(appCompatImageView5, null, new EffectsClickAction(), 1, null);

        final AppCompatImageView appCompatImageView6 = roomLayoutBinding.btnChatGroup;
        m_2.d(appCompatImageView6, "btnChatGroup");
        final class ChatGroupClickAction extends n_2 implements l_2 {
            public ChatGroupClickAction() {
                super(1);
            }

            public final void onClick(View view2) {
                m_2.e(view2, "it");
                ContextExtKt.showToast(VideoCallFragment.this, "Open Chat screen", 0, 2, null);
            }

            @Override
            public Object j(Object view2) {
                onClick((View) view2);
                return u_2.a;
            }
        }
        ViewExtKt.setOnSafeClick(appCompatImageView6, null, new ChatGroupClickAction(), 1, null);

    }

}
