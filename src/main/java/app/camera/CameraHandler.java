/*
 * Turns camera commands into messages for the owning CameraThread and runs them on its looper.
 * pause and resume first drop any queued pause or resume, so only the latest of the two runs.
 * release clears every pending message, then queues a pause followed by quit, so the camera is
 * closed before the thread stops. When getOwner returns null, messages are dropped with a warning.
 */
package app.camera;

import android.os.Message;
import android.util.Log;

import app.thread.OwnerHandler;

public class CameraHandler extends OwnerHandler<CameraThread> {
    public CameraHandler(CameraThread owner) {
        super(owner);
    }

    public void pause() {
        removeMessages(CameraThread.RESUME_MESSAGE);
        removeMessages(CameraThread.PAUSE_MESSAGE);
        sendMessage(obtainMessage(CameraThread.PAUSE_MESSAGE));
    }

    public void resume() {
        removeMessages(CameraThread.PAUSE_MESSAGE);
        removeMessages(CameraThread.RESUME_MESSAGE);
        sendMessage(obtainMessage(CameraThread.RESUME_MESSAGE));
    }

    public void setFacing(CameraFacing facing) {
        // Facing changes are not deduplicated: each one is queued and runs in order.
        sendMessage(obtainMessage(CameraThread.SET_FACING_MESSAGE, facing));
    }

    public void release() {
        removeCallbacksAndMessages(null);
        sendMessage(obtainMessage(CameraThread.PAUSE_MESSAGE));
        sendMessage(obtainMessage(CameraThread.QUIT_MESSAGE));
    }

    @Override
    public void handleMessage(Message msg) {
        CameraThread cameraThread = getOwner();
        if (cameraThread == null) {
            Log.w("FENRIRO", "Empty camera thread");
            return;
        }

        switch (msg.what) {
            case CameraThread.QUIT_MESSAGE:
                cameraThread.quit();
                break;
            case CameraThread.RESUME_MESSAGE:
                cameraThread.resumeCamera();
                break;
            case CameraThread.PAUSE_MESSAGE:
                cameraThread.pause();
                break;
            case CameraThread.SET_FACING_MESSAGE:
                cameraThread.setFacing((CameraFacing) msg.obj);
                break;
            default:
                // Only the four codes defined in CameraThread are expected.
                throw new RuntimeException("unknown message " + msg.what);
        }
    }
}
