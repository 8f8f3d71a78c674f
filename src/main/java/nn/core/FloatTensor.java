package nn.core;

import android.opengl.GLES31;

/**
 * A tensor in a shader storage buffer of 32-bit floats, four channels (a vec4) per element.
 */
public class FloatTensor extends Tensor {
    public final int buffer;
    public final boolean owner;
    public final int layer;

    protected FloatTensor(int[] shape, int buffer, boolean owner, int layer) {
        super(shape);
        this.buffer = buffer;
        this.owner = owner;
        this.layer = layer;
    }

    public static FloatTensor create(int[] shape) {
        return allocate(shape, 1, 0);
    }

    /**
     * Room for every batch, one after the other.
     */
    public static FloatTensor createLayered(int[] shape) {
        return allocate(shape, Math.max(1, shape[3]), 0);
    }

    /**
     * A 1x1x1x1 tensor that stands for the output of the layer with this index.
     */
    public static FloatTensor fromLayer(int layer) {
        return allocate(new int[]{1, 1, 1, 1}, 1, layer);
    }

    private static FloatTensor allocate(int[] shape, int layers, int layer) {
        final int[] id = new int[1];
        GLES31.glGenBuffers(1, id, 0);
        final FloatTensor tensor = new FloatTensor(shape, id[0], true, layer);
        GLES31.glBindBuffer(GLES31.GL_SHADER_STORAGE_BUFFER, id[0]);
        GLES31.glBufferData(GLES31.GL_SHADER_STORAGE_BUFFER,
                tensor.getWidth() * tensor.getHeight() * tensor.getDepth() * layers * tensor.unitSize(), null, GLES31.GL_DYNAMIC_COPY);
        GLES31.glBindBuffer(GLES31.GL_SHADER_STORAGE_BUFFER, 0);
        return tensor;
    }

    @Override
    public int unitSize() {
        return 4;
    }

    @Override
    public void bind(int binding, int access) {
        GLES31.glBindBufferBase(GLES31.GL_SHADER_STORAGE_BUFFER, binding, buffer);
    }

    @Override
    public void release() {
        if (owner) {
            GLES31.glDeleteBuffers(1, new int[]{buffer}, 0);
        }
    }
}
