/*
 * Flutter platform view that hands out one VideoCallView kept in a static field shared by every
 * instance. Companion.init, called from VideoCallFeatureFactory.create, builds and publishes the
 * view; getView returns it to Flutter; dispose clears its listener and empties the field. Because
 * the state is static, a later init replaces the view seen by earlier instances too, and dispose
 * on any instance clears it for all.
 */
package app.di;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;

import com.fenriro.fes.room.sdk.ui.VideoCallView;

import app.call.state.CallMessengerListener;

import io.flutter.plugin.platform.PlatformView;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

import app.coroutines.scope.Logger;

public final class VideoCallFeature implements PlatformView {
    public static final Companion Companion = new Companion(null);

    /**
     * Suppresses the static-field-leak lint: the field holds a view built from whatever Context
     * init receives, and the factory passes the application context.
     */
    @SuppressLint({"StaticFieldLeak"})
    public static VideoCallView view;

    public static final VideoCallView currentView() {
        return view;
    }

    public static final void setView(VideoCallView videoCallView) {
        view = videoCallView;
    }

    /**
     * The overrides of onFlutterViewDetached, onFlutterViewAttached and the input-connection
     * callbacks only forward to PlatformView's default implementations.
     */
    @Override
    public void onFlutterViewDetached() {
        PlatformView.super.onFlutterViewDetached();
    }

    @Override
    public void onFlutterViewAttached(View view) {
        PlatformView.super.onFlutterViewAttached(view);
    }

    @Override
    public void onInputConnectionLocked() {
        PlatformView.super.onInputConnectionLocked();
    }

    @Override
    public void dispose() {
        Logger.d("dispose");
        // The field is read into a local so the null check and clearEventListener() act on the
        // same reference.
        VideoCallView videoCallView = view;
        if (videoCallView != null) {
            videoCallView.clearEventListener();
        }
        // The field is cleared even when it was already null, so repeated dispose calls only log
        // and leave it null.
        view = null;
    }

    @Override
    public void onInputConnectionUnlocked() {
        PlatformView.super.onInputConnectionUnlocked();
    }

    /**
     * Flutter asks for the view here; before init or after dispose the field is null and this
     * throws IllegalArgumentException.
     */
    @Override
    public VideoCallView getView() {
        VideoCallView videoCallView = view;
        if (videoCallView != null) {
            return videoCallView;
        }
        throw new IllegalArgumentException("Required value was null.");
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Companion accessors forward to the static methods, giving Kotlin-style access to the
         * same shared field.
         */
        public final VideoCallView getView() {
            return VideoCallFeature.currentView();
        }

        public final void setView(VideoCallView videoCallView) {
            VideoCallFeature.setView(videoCallView);
        }

        /**
         * init replaces any earlier view and clears its listener, as dispose does.
         */
        public final void init(Context context, CallMessengerListener callMessengerListener) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(callMessengerListener, "eventCallback");
            Logger.d("init");
            if (view != null) {
                view.clearEventListener();
            }
            VideoCallView videoCallView = new VideoCallView(context);
            videoCallView.setEventListener(callMessengerListener);
            // The listener is attached before ensureBound() runs and before setView publishes the
            // view.
            videoCallView.ensureBound();
            Unit unit = Unit.INSTANCE;
            setView(videoCallView);
        }
    }
}
