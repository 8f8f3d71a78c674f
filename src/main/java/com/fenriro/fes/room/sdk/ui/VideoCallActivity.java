package com.fenriro.fes.room.sdk.ui;

import android.os.Bundle;

import app.video.room.sdk.ui.R;

import f.m.d.v_2;

/**
 * Hosts exactly one VideoCallFragment, placed in the container view of activity_video_call.
 */
public final class VideoCallActivity extends f.b.k.c {

    public VideoCallActivity() {
        super(R.layout.activity_video_call);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // These three strings become the room key, session id and token arguments that the
        // fragment reads when the call starts.
        final VideoCallFragment fragment = VideoCallFragment.Companion.newInstance(
                "YOUR_API_KEY",
                "YOUR_SESSION_ID",
                "YOUR_TOKEN"
        );

        final v_2 manager = w().m();
        manager.b(R.id.container, fragment, "");
        manager.f();
    }
}
