package app.di;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.fenriro.fes.room.sdk.ui.VideoCallView;

import app.call.state.CallMessengerListener;

import s.a.d.e.f_2;
import s.a.d.e.g_2;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

import app.coroutines.scope.Logger;

/**
 * All instances share the one static view. init replaces it, and dispose on any instance tears it
 * down and clears it for all.
 */
public final class VideoCallFeature implements g_2 {
    public static final Companion Companion = new Companion(null);

    /**
     * VideoCallFeatureFactory builds this view with the application context, since the field
     * outlives any single caller.
     */
    @SuppressLint({"StaticFieldLeak"})
    public static VideoCallView view;

    public static final VideoCallView getView() {
        return view;
    }

    public static final void setView(VideoCallView videoCallView) {
        view = videoCallView;
    }

    @Override
    public void a() {
        f_2.d(this);
    }

    @Override
    public void c(View view) {
        f_2.a(this, view);
    }

    @Override
    public void d() {
        f_2.b(this);
    }

    @Override
    public void dispose() {
        Logger.d("dispose", (Throwable) null, 2, (Object) null);
        // The field is read into a local so the null check and s0() act on the same reference.
        VideoCallView videoCallView = view;
        if (videoCallView != null) {
            videoCallView.s0();
        }
        view = null;
    }

    @Override
    public void e() {
        f_2.c(this);
    }

    /**
     * This throws IllegalArgumentException before init, or after dispose has cleared view.
     */
    @Override
    public VideoCallView b() {
        VideoCallView videoCallView = view;
        if (videoCallView != null) {
            return videoCallView;
        }
        throw new IllegalArgumentException("Required value was null.".toString());
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final VideoCallView getView() {
            return VideoCallFeature.getView();
        }

        public final void setView(VideoCallView videoCallView) {
            VideoCallFeature.setView(videoCallView);
        }

        /**
         * init replaces any earlier view without calling s0() on it; dispose is the only shown
         * path that calls s0().
         */
        public final void init(Context context, CallMessengerListener callMessengerListener) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(callMessengerListener, "eventCallback");
            Logger.d("init", (Throwable) null, 2, (Object) null);
            VideoCallView videoCallView = new VideoCallView(context, (AttributeSet) null, 0, 6, (DefaultConstructorMarker) null);
            videoCallView.setEventListener(callMessengerListener);
            // The listener is attached before u0() runs and before setView publishes the view.
            videoCallView.u0();
            Unit unit = Unit.INSTANCE;
            setView(videoCallView);
        }
    }
}
