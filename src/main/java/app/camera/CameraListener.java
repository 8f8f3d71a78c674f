/*
 * Receives controller errors and readiness changes: true after a device opens, false when the
 * current device closes.
 */
package app.camera;

public interface CameraListener {
    void onError(CameraResult error);

    void onCameraReady(boolean isReady);
}
