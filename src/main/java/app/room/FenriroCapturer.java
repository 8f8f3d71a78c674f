/*
 * Custom OpenTok video capturer: init builds an EffectHost around this capturer and a CameraThread
 * given that host, keeping the camera handler and effect manager they yield. The constructor fixes
 * the capture size from the requested resolution and wraps the caller's error callback.
 * startCapture and stopCapture resume and pause the camera, and planar frames arriving in
 * onPlanarFrame go straight to the base capturer. Effect choices made before init wait in
 * pendingEffect, and the effect, camera and lifecycle methods each check for null handlers, so
 * calls before init only update fields.
 */
package app.room;

import android.content.Context;
import android.util.Log;
import android.util.Pair;
import android.util.Size;

import com.opentok.android.BaseVideoCapturer;
import com.opentok.android.Publisher;

import java.nio.ByteBuffer;

import app.camera.CameraFacing;
import app.camera.CameraHandler;
import app.camera.CameraListener;
import app.camera.CameraResult;
import app.camera.CameraThread;
import app.camera.FrameListener;
import app.effect.EffectHost;
import app.effect.EffectManager;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class FenriroCapturer extends BaseVideoCapturer implements FrameListener {

    public final String apiKey;

    /**
     * Derived once from the requested resolution; drives both getCaptureSettings and the camera
     * and effect setup in init.
     */
    public final Size captureSize;
    public final Context context;

    /**
     * Kept even before the camera exists so init starts the camera facing the last requested way.
     */
    public CameraFacing cameraFacing;

    public CameraHandler cameraHandler;
    public EffectManager effectManager;

    public final Function1<CameraResult, Unit> errorHandler;
    /**
     * Effect chosen before init; null means no effect, which init then passes on as is.
     */
    public String pendingEffect;

    public boolean capturing;

    @Override
    public void onPlanarFrame(ByteBuffer yplane, ByteBuffer uplane, ByteBuffer vplane,
                              int width, int height, int yRowStride,
                              int uRowStride, int vRowStride, int yPixelStride, int uPixelStride,
                              int vPixelStride, int rotation,
                              boolean mirror) {
        Intrinsics.checkNotNullParameter(yplane, "yplane");
        Intrinsics.checkNotNullParameter(uplane, "uplane");
        Intrinsics.checkNotNullParameter(vplane, "vplane");
        // Passes each plane with its row and pixel strides, rotation and mirror flag to the base
        // capturer unchanged, with no copying or conversion here.
        this.provideBufferFramePlanar(yplane, uplane, vplane, width, height, yRowStride, uRowStride, vRowStride, yPixelStride, uPixelStride,
                vPixelStride, rotation,
                mirror);
    }

    public final void setEffect(String effect) {
        Intrinsics.checkNotNullParameter(effect, "effect");
        // Before init there is no effect manager, so the effect is stored and applied by init
        // instead of being lost.
        if(effectManager != null) {
            effectManager.setEffect(effect);
        } else {
            pendingEffect = effect;
        }
    }

    public final void sendEffectMessage(String method, String params) {
        Intrinsics.checkNotNullParameter(method, "method");
        Intrinsics.checkNotNullParameter(params, "params");
        if(effectManager != null) {
            // Method and params travel as one Pair; before init the message is dropped rather than
            // queued.
            effectManager.sendMessage(new Pair<>(method, params));
        }
    }

    @Override
    public void destroy() {
        Log.d("FenriroCapturer", "[" + Thread.currentThread().getId() + "] Lifecycle.destroy");
        if(cameraHandler != null) {
            cameraHandler.release();
        }
        if(effectManager != null) {
            effectManager.release();
        }
    }

    /**
     * Maps OpenTok resolutions to capture sizes, for example MEDIUM gives 640 by 480; any other
     * value throws.
     */
    public final Size sizeFor(Publisher.CameraCaptureResolution resolution) {
        switch(resolution) {
            case LOW:
                return new Size(352,288);
            case MEDIUM:
                return new Size(640,480);
            case HIGH:
                return new Size(1280,720);
            default:
                throw new RuntimeException("Unknown Resolution");
        }
    }

    public FenriroCapturer(Context context, Publisher.CameraCaptureResolution resolution, String key, CameraFacing cameraFacing, Function1<? super CameraResult, Unit> errorHandler) {
        super();
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(resolution, "resolution");
        Intrinsics.checkNotNullParameter(key, "key");
        Intrinsics.checkNotNullParameter(cameraFacing, "cameraFacing");
        Intrinsics.checkNotNullParameter(errorHandler, "errorHandler");
        this.context = context;
        this.apiKey = key;
        this.cameraFacing = cameraFacing;
        this.errorHandler = (Function1<CameraResult, Unit>) errorHandler;

        // Camera readiness is ignored; each camera error is forwarded to the caller's
        // errorHandler.
        errorListener = new CameraListener() {
            @Override
            public void onCameraReady(boolean isFrontFacing) {}

            @Override
            public void onError(CameraResult error) {
                Intrinsics.checkNotNullParameter(error, "error");
                FenriroCapturer.this.errorHandler.invoke(error);
            }
        };

        captureSize = sizeFor(resolution);
    }

    public final void clearEffect() {
        if(effectManager != null) {
            // Null is what clearEffect sends to the manager; before init it resets the pending
            // effect so init applies null too.
            effectManager.setEffect(null);
        } else {
            pendingEffect = null;
        }
    }

    public final void setCameraFacing(CameraFacing facing) {
        Intrinsics.checkNotNullParameter(facing, "facing");
        cameraFacing = facing;
        // Before init only the field changes; the new facing is used when init starts the camera.
        if(cameraHandler != null) {
            cameraHandler.setFacing(facing);
        }
    }

    public final CameraListener errorListener;

    @Override
    public synchronized CaptureSettings getCaptureSettings() {
        CaptureSettings settings = new CaptureSettings();
        settings.fps = 30;
        settings.width = captureSize.getWidth();
        settings.height = captureSize.getHeight();
        settings.format = 3;
        settings.expectedDelay = 0;
        return settings;
    }

    @Override
    public void init() {
        Log.d("FenriroCapturer", "[" + Thread.currentThread().getId() + "] Lifecycle.init");
        // The EffectHost must exist first: the camera thread is given it, and the effect manager
        // is read from it afterwards.
        EffectHost effectWrapper = new EffectHost(context, this, captureSize, apiKey);
        cameraHandler = new CameraThread(context, effectWrapper, errorListener, captureSize, cameraFacing).startAndGetHandler();
        effectManager = effectWrapper.getEffectManager();
        // Applies the effect chosen before init, including null when none was chosen or it was
        // cleared.
        if(effectManager != null) {
            effectManager.setEffect(pendingEffect);
        }
    }

    @Override
    public boolean isCaptureStarted() {
        Log.d("FenriroCapturer", "[" + Thread.currentThread().getId() + "] isCaptureStarted = " + capturing);
        return capturing;
    }

    @Override
    public void onPause() {
        Log.d("FenriroCapturer", "[" + Thread.currentThread().getId() + "] Lifecycle.onPause");
        if(cameraHandler != null) {
            cameraHandler.pause();
        }
        if(effectManager != null) {
            effectManager.pause();
        }
    }

    @Override
    public void onResume() {
        Log.d("FenriroCapturer", "[" + Thread.currentThread().getId() + "] Lifecycle.onResume");
        // Only the effect manager resumes here; the camera resumes in startCapture.
        if(effectManager != null) {
            effectManager.resume();
        }
    }

    @Override
    public int startCapture() {
        Log.d("FenriroCapturer", "[" + Thread.currentThread().getId() + "] Lifecycle.startCapture");
        if(cameraHandler != null) {
            cameraHandler.resume();
        }
        capturing = true;
        return 0;
    }

    @Override
    public int stopCapture() {
        Log.d("FenriroCapturer", "[" + Thread.currentThread().getId() + "] Lifecycle.stopCapture");
        if(cameraHandler != null) {
            cameraHandler.pause();
        }
        capturing = false;
        return 0;
    }

    static {
        // Loads the native library when the class is first initialized, before any instance
        // exists.
        System.loadLibrary("fenriro");
    }
}
