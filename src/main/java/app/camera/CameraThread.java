/*
 * A named looper thread that owns the camera controller and runs the commands its CameraHandler
 * dispatches. The controller is created in onPrepared. resumeCamera, pause and setFacing all
 * dereference it, so they depend on preparation having run first.
 */
package app.camera;

import android.content.Context;
import android.util.Size;

import app.thread.LooperThread;

public class CameraThread extends LooperThread<CameraHandler> {
    /**
     * Distinct message codes matched by CameraHandler.handleMessage, where any other value throws.
     */
    public static final int QUIT_MESSAGE = 0;
    public static final int RESUME_MESSAGE = 1;
    public static final int PAUSE_MESSAGE = 2;
    public static final int SET_FACING_MESSAGE = 3;
    public final Context context;
    public final ImageFrameListener frameListener;
    public final CameraListener callback;
    /**
     * Initial lens only; later switches change the controller's state, not this field.
     */
    public final CameraFacing facing;
    public final Size previewSize;
    public CameraControl cameraController;

    public CameraThread(Context context, ImageFrameListener frameListener, CameraListener callback, final Size previewSize, CameraFacing facing) {
        super("CameraThread");
        this.context = context;
        this.frameListener = frameListener;
        this.callback = callback;
        this.previewSize = previewSize;
        this.facing = facing;
    }

    @Override
    public void onPrepared() {
        cameraController = new Camera2Controller(context, frameListener, callback, previewSize, facing);
    }

    @Override
    public CameraHandler createHandler() {
        return new CameraHandler(this);
    }

    public void resumeCamera() {
        cameraController.resume();
    }

    public void pause() {
        cameraController.pause();
    }

    public void setFacing(CameraFacing facing) {
        cameraController.setFacing(facing);
    }
}
