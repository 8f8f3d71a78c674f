/*
 * Drives one Camera2 device and streams its frames. openCamera finds the first camera whose lens
 * facing matches, reads its orientation and preview size, and opens it. When the device opens,
 * createSession builds a YUV ImageReader and a repeating preview request, and readiness is
 * reported. Each frame goes through onImageAvailable to the frame listener. The opening flag is
 * shared between openCamera, the device callbacks and releaseCamera: it blocks a second open while
 * one is in flight and makes a late onOpened close its device. Session callbacks and the repeating
 * request run on a Handler bound to the constructing thread's looper.
 */
package app.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.OutputConfiguration;
import android.hardware.camera2.params.SessionConfiguration;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Range;
import android.util.Size;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

import app.stats.FrameStats;

public class Camera2Controller implements CameraControl {
    public final ImageFrameListener frameListener;
    public final CameraListener callback;
    public final Size targetSize;
    public final Handler handler;
    public final CameraManager cameraManager;
    public final FrameStats fpsCounter = new FrameStats();
    /**
     * Starts as a guess, 270 for front and 90 for back, and is replaced by applyCharacteristics
     * when the camera has a stream configuration map.
     */
    public int sensorOrientation;
    public CameraDevice cameraDevice;
    public CameraCaptureSession captureSession;
    public Size previewSize;
    public CaptureRequest.Builder requestBuilder;
    public ImageReader imageReader;
    /**
     * Holds a CameraCharacteristics LENS_FACING constant, not a CameraFacing, and is passed
     * unchanged to the frame listener with every frame.
     */
    public int facing;
    /**
     * True from the openCamera request until releaseCamera runs or the current device closes.
     */
    public boolean opening;

    /**
     * The same listener instance is registered on every new ImageReader and cleared in
     * releaseCamera.
     */
    public final ImageReader.OnImageAvailableListener imageListener = this::onImageAvailable;

    /**
     * Close, disconnect and error all go through closeDevice, so a callback for an older device
     * closes that device without touching the current state.
     */
    public final CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onClosed(CameraDevice device) {
            closeDevice(device);
        }

        @Override
        public void onDisconnected(CameraDevice device) {
            closeDevice(device);
        }

        @Override
        public void onError(CameraDevice device, int error) {
            closeDevice(device);
            callback.onError(new CameraResult.CameraError(new Exception("Camera error: " + error)));
        }

        @Override
        public void onOpened(CameraDevice device) {
            // releaseCamera ran while the camera was opening, so it is closed again at once.
            if (!opening) {
                device.close();
                return;
            }
            cameraDevice = device;
            // cameraDevice must be assigned before this call, because createRequest and the
            // session creation both read it.
            createSession();
            // Readiness is reported once session creation is requested, before the session is
            // configured.
            callback.onCameraReady(true);
        }
    };

    public Camera2Controller(final Context context,
                             final ImageFrameListener frameCallback,
                             final CameraListener callback,
                             final Size targetSize,
                             CameraFacing facing) {
        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        // Fallback orientation used until applyCharacteristics reads the real value.
        sensorOrientation = facing == CameraFacing.FRONT ? 270 : 90;
        this.facing = facing == CameraFacing.FRONT ? CameraCharacteristics.LENS_FACING_FRONT : CameraCharacteristics.LENS_FACING_BACK;
        frameListener = frameCallback;
        this.callback = callback;
        this.targetSize = targetSize;
        this.handler = new Handler(Looper.myLooper());
    }

    @Override
    public void setFacing(CameraFacing newFacing) {
        // Releasing first clears the opening flag, otherwise openCamera would return at once while
        // an open is still pending.
        releaseCamera();
        switch (newFacing) {
            case FRONT:
                this.facing = CameraCharacteristics.LENS_FACING_FRONT;
                break;
            case BACK:
                this.facing = CameraCharacteristics.LENS_FACING_BACK;
                break;
        }
        openCamera(this.facing);
    }

    @Override
    public void pause() {
        releaseCamera();
    }

    @Override
    public void resume() {
        openCamera(this.facing);
    }

    /**
     * Clears opening first so an onOpened still in flight closes its device. It also drops pending
     * posts on the handler, including queued session callbacks. Repeating capture stops before the
     * session closes, the device closes after the session, and the reader closes last with its
     * listener detached so no frame arrives while it closes.
     */
    public final void releaseCamera() {
        opening = false;
        handler.removeCallbacksAndMessages(null);
        if (captureSession != null) {
            try {
                captureSession.stopRepeating();
            } catch (CameraAccessException | IllegalStateException e) {
                Log.wtf("FENRIRO", e);
            }
            captureSession.close();
            captureSession = null;
        }
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
        if (imageReader != null) {
            imageReader.setOnImageAvailableListener(null, null);
            imageReader.close();
            imageReader = null;
        }
    }

    /**
     * The reader surface is the only output. From Android P the session is built with a
     * SessionConfiguration whose executor posts onto the handler; older versions pass the handler
     * directly.
     */
    public final void createSession() {
        try {
            createRequest();
            final CameraCaptureSession.StateCallback sessionCallback = new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                    callback.onError(new CameraResult.ConfigureError(new Exception("Camera Configure error")));
                }

                @Override
                public void onConfigured(CameraCaptureSession session) {
                    // The device was released before configuration finished, so the session is not
                    // kept.
                    if (cameraDevice == null) {
                        return;
                    }

                    captureSession = session;
                    try {
                        // No capture callback is passed, so frames reach the code only through the
                        // ImageReader.
                        captureSession.setRepeatingRequest(requestBuilder.build(), null, handler);
                    } catch (CameraAccessException e) {
                        Log.wtf("FENRIRO", e);
                        callback.onError(new CameraResult.AccessError(e));
                    }
                }
            };

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                List<OutputConfiguration> outputConfigurations = new ArrayList<>();
                OutputConfiguration output = new OutputConfiguration(imageReader.getSurface());
                outputConfigurations.add(output);
                Executor executor = handler::post;
                SessionConfiguration sessionConfig = new SessionConfiguration(
                        SessionConfiguration.SESSION_REGULAR,
                        outputConfigurations,
                        executor,
                        sessionCallback
                );
                cameraDevice.createCaptureSession(sessionConfig);
            } else {
                cameraDevice.createCaptureSession(Collections.singletonList(imageReader.getSurface()), sessionCallback, handler);
            }
        } catch (CameraAccessException e) {
            Log.wtf("FENRIRO", e);
            callback.onError(new CameraResult.AccessError(e));
        }
    }

    /**
     * Closes any previous reader before replacing it. The new reader holds up to 5 YUV images at
     * the preview size, and the request asks for continuous-video autofocus at a fixed 24 fps.
     */
    public final void createRequest() throws CameraAccessException {
        requestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
        if (imageReader != null) {
            imageReader.close();
        }
        imageReader = ImageReader.newInstance(previewSize.getWidth(), previewSize.getHeight(), ImageFormat.YUV_420_888, 5);
        imageReader.setOnImageAvailableListener(imageListener, null);
        requestBuilder.addTarget(imageReader.getSurface());
        requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
        requestBuilder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, Range.create(24, 24));
    }

    /**
     * Identity comparison keeps a callback for an older device from clearing the current one; only
     * the current device reports readiness false and resets opening.
     */
    public final void closeDevice(CameraDevice device) {
        device.close();
        if (cameraDevice == device) {
            callback.onCameraReady(false);
            cameraDevice = null;
            opening = false;
        }
    }

    @SuppressLint("MissingPermission")
    public final void openCamera(final int facing) {
        // An open is already pending, so a second request is ignored until release or close resets
        // the flag.
        if (opening) {
            return;
        }

        String id = null;
        try {
            if (cameraManager != null) {
                String[] cameraIdList = cameraManager.getCameraIdList();
                for (final String cameraId : cameraIdList) {
                    CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraId);
                    Integer facingCamIdx = characteristics.get(CameraCharacteristics.LENS_FACING);
                    if (facingCamIdx == null || facingCamIdx != facing) {
                        continue;
                    }
                    // The matching camera is still opened if reading its characteristics fails
                    id = cameraId;
                    // Sets previewSize and sensorOrientation for the chosen camera before it is
                    // opened.
                    applyCharacteristics(characteristics);
                    break;
                }
            }
        } catch (Exception e) {
            Log.wtf("FENRIRO", e);
            callback.onError(new CameraResult.ConfigureError(e));
        }

        if (id != null) {
            try {
                // Set before the request so a releaseCamera during opening is seen in onOpened.
                opening = true;
                // A null handler makes the device callbacks run on the calling thread's looper.
                cameraManager.openCamera(id, stateCallback, null);
            } catch (Exception e) {
                opening = false;
                Log.wtf("FENRIRO", e);
                callback.onError(new CameraResult.CameraError(e));
            }
        }
    }

    /**
     * acquireLatestImage drops older queued frames, so a slow listener skips frames instead of
     * filling the 5-image reader. The finally block returns the image slot even if the listener
     * throws. In that case the exception reaches the outer catch and the frame is not counted.
     */
    public final void onImageAvailable(ImageReader reader) {
        try {
            Image image = reader.acquireLatestImage();
            if (image != null) {
                try {
                    frameListener.onFrame(facing, sensorOrientation, image);
                } finally {
                    image.close();
                }
                fpsCounter.logDefault("FENRIRO", "Camera");
            }
        } catch (Exception e) {
            Log.wtf("FENRIRO", e);
        }
    }

    /**
     * With no stream configuration map, both orientation and preview size stay unchanged.
     */
    public final void applyCharacteristics(final CameraCharacteristics characteristics) {
        final StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        if (map == null) {
            return;
        }

        sensorOrientation = CameraUtils.getSensorOrientation(characteristics);
        previewSize = CameraUtils.chooseOptimalSize(characteristics, targetSize);
    }
}
