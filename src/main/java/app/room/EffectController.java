/*
 * Contract for driving a video session with camera effects: connect with CallParams, a Quality and
 * a camera facing, then pause, resume or disconnect it, toggle audio and video, and send effect
 * messages or signals.
 */
package app.room;

import java.util.List;

import app.camera.CameraFacing;

public interface EffectController {
    void clearEffect();

    void enableAudio(boolean on);

    void enableVideo(boolean on);

    void setResolution(Quality quality);

    String getSessionId();

    void setEffect(String effect);

    void setCameraFacing(CameraFacing cameraFacing);

    void connectSession(CallParams callParams, Quality quality, CameraFacing callFacing);

    void sendEffectMessage(String key, String data);

    void pauseSession();

    void resumeSession();

    void disconnectSession();

    void sendSignal(Message m);

    /**
     * Callbacks reporting session connection, the participant list, messages flagged as local or
     * not, and errors.
     */
    public interface Listener {
        void onSessionConnected(String event);

        void onParticipants(List<Participant> list);

        void onMessageReceived(Message data, boolean isLocal);

        void onError(Result result);
    }
}
