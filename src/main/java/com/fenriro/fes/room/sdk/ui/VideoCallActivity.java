/*
 * Hosts one VideoCallFragment in the activity_video_call layout. On a first creation it builds the
 * fragment from three literal strings and adds it to R.id.container; on recreation it adds
 * nothing, so the restored fragment is not duplicated.
 */
package com.fenriro.fes.room.sdk.ui;

import android.os.Bundle;

import app.video.room.sdk.ui.R;

import androidx.fragment.app.FragmentTransaction;

public final class VideoCallActivity extends androidx.appcompat.app.AppCompatActivity {

    public VideoCallActivity() {
        // Passing the layout id to the super constructor lets the activity inflate it itself, so
        // onCreate does not call setContentView.
        super(R.layout.activity_video_call);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // After a recreation the fragment manager has restored the fragment already.
        if (bundle != null) {
            return;
        }

        final VideoCallFragment fragment = VideoCallFragment.Companion.newInstance(
                "YOUR_API_KEY",
                "YOUR_SESSION_ID",
                "YOUR_TOKEN"
        );

        final FragmentTransaction manager = getSupportFragmentManager().beginTransaction();
        manager.add(R.id.container, fragment, "");
        manager.commit();
    }
}
