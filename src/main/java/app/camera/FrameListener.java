package app.camera;

import java.nio.ByteBuffer;

/**
 * Receives each processed frame as three YUV planes with their strides, rotation and mirror flag.
 */
public interface FrameListener {
    void onPlanarFrame(ByteBuffer yplane, ByteBuffer uplane, ByteBuffer vplane,
                       int width, int height, int yRowStride,
                       int uRowStride, int vRowStride, int yPixelStride, int uPixelStride,
                       int vPixelStride, int rotation,
                       boolean mirror);
}
