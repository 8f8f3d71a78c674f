package app.room;

import java.util.List;

import app.camera.CameraFacing;

/**
 * Controls a call and its effect. Events, participants, messages and errors come back through
 * Listener.
 */
public interface EffectController {
    void init();

    void enableAudio(boolean on);

    void setVideoEnabled(boolean on);

    void setQuality(Quality quality);

    String getEffect();

    void setEffectName(String effect);

    void setCameraFacing(CameraFacing cameraFacing);

    /**
     * The initial quality and camera facing are given together with the call parameters.
     */
    void start(CallParams callParams, Quality quality, CameraFacing callFacing);

    void sendMessage(String key, String data);

    void pause();

    void destroy();

    void release();

    void processMessage(Message m);

    public interface Listener {
        void onEvent(String event);

        void onParticipants(List<Participant> list);

        void onMessage(Message data, boolean isLocal);

        /**
         * Errors arrive as Result subclasses, so handlers can tell them apart by type.
         */
        void onError(Result result);
    }
}
