/*
 * Wraps a compute operation with a name, a kind and a list position, passing compute and release
 * straight to the operation.
 */
package nn.core;

import gpu.ComputeOperation;
import nn.runtime.Computable;

/**
 * A named operation of a network, with its kind and its index in the network's layer list.
 */
public class Layer implements Computable, Releasable {
    public final int kind;
    public final ComputeOperation operation;
    public final String name;
    /**
     * Stays -1 until setIndex runs, and toString shows that -1 for a layer not yet placed in a
     * list.
     */
    public int index = -1;

    public Layer(int kind, ComputeOperation operation, String name) {
        this.kind = kind;
        this.operation = operation;
        this.name = name;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public void compute(float[] matrix, int[] inputTextures, int[] outputTextures) {
        operation.compute(matrix, inputTextures, outputTextures);
    }

    @Override
    public void release() {
        // Releasing the layer releases its operation's GPU objects.
        operation.release();
    }

    @Override
    public String toString() {
        return "Layer(" + index + ", " + name + ", kind " + kind + ")";
    }
}
