/*
 * Flutter platform view factory that, for each view Flutter creates, rebuilds the shared
 * VideoCallView with the stored listener and returns a new VideoCallFeature wrapper.
 */
package app.di;

import android.content.Context;

import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import kotlin.jvm.internal.Intrinsics;

import app.call.state.CallMessengerListener;

public final class VideoCallFeatureFactory extends PlatformViewFactory {
    public final CallMessengerListener eventCallback;

    public VideoCallFeatureFactory(CallMessengerListener callMessengerListener) {
        // StandardMessageCodec decodes creation arguments, though create ignores both the view id
        // and args.
        super(io.flutter.plugin.common.StandardMessageCodec.INSTANCE);
        Intrinsics.checkNotNullParameter(callMessengerListener, "eventCallback");
        this.eventCallback = callMessengerListener;
    }

    @Override
    public PlatformView create(Context context, int i, Object args) {
        Intrinsics.checkNotNullParameter(context, "context");
        VideoCallFeature videoCallFeature = new VideoCallFeature();
        VideoCallFeature.Companion companion = VideoCallFeature.Companion;
        // init receives the application context rather than the context Flutter passes; a null
        // result fails the check below with NullPointerException.
        Context applicationContext = context.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "context.applicationContext");
        companion.init(applicationContext, this.eventCallback);
        return videoCallFeature;
    }
}
