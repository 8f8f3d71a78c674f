/*
 * Receives an android.media.Image with its facing and sensor orientation values.
 */
package app.camera;

import android.media.Image;

public interface ImageFrameListener {
    void onFrame(int facing, int sensorOrientation, Image image);
}
