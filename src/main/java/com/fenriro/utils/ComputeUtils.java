package com.fenriro.utils;

import gpu.DispatchSize;

public final class ComputeUtils {
    /**
     * Largest local size along x and y; 8 x 8 = 64 invocations fit every GLES 3.1 device.
     */
    public static final int LOCAL_SIZE = 8;

    private ComputeUtils() {
    }

    /**
     * One invocation per element of a width x height x depth grid: the local size shrinks to the
     * extent where it is smaller, and enough groups are dispatched to cover it.
     */
    public static DispatchSize detectComputeSizes(int width, int height, int depth) {
        final int localX = Math.max(1, Math.min(LOCAL_SIZE, width));
        final int localY = Math.max(1, Math.min(LOCAL_SIZE, height));
        return new DispatchSize(localX, localY, 1,
                (width + localX - 1) / localX, (height + localY - 1) / localY, Math.max(1, depth));
    }
}
