/*
 * Allocates half-float texture arrays for tensors and binds them as images for compute shaders;
 * allocate fixes the layer count once, bind exposes every layer, and release deletes the texture
 * only when this object owns it.
 */
package nn.core;

import android.opengl.GLES31;

/**
 * A tensor in an RGBA16F 2D texture array, four channels per texel and one layer per group of
 * four channels (per batch when layered).
 */
public class HalfTensor extends Tensor {
    public final int texture;
    public final int layers;
    public final boolean owner;

    protected HalfTensor(int[] shape, int texture, int layers, boolean owner) {
        super(shape);
        this.texture = texture;
        this.layers = layers;
        this.owner = owner;
    }

    public static HalfTensor create(int[] shape) {
        return allocate(shape, false);
    }

    public static HalfTensor createLayered(int[] shape) {
        return allocate(shape, true);
    }

    private static HalfTensor allocate(int[] shape, boolean layered) {
        final int[] id = new int[1];
        GLES31.glGenTextures(1, id, 0);
        // Channels round up to groups of four: {16, 16, 6, 2} gives 2 groups, so 4 layers when
        // layered and 2 when not.
        final int depth = (shape[2] + 3) / 4;
        final HalfTensor tensor = new HalfTensor(shape, id[0], layered ? depth * shape[3] : depth, true);
        GLES31.glBindTexture(GLES31.GL_TEXTURE_2D_ARRAY, id[0]);
        // The storage is immutable with one mip level, so level 0 in bind is the only level and
        // the size cannot change later.
        GLES31.glTexStorage3D(GLES31.GL_TEXTURE_2D_ARRAY, 1, GLES31.GL_RGBA16F, tensor.getWidth(), tensor.getHeight(), tensor.layers);
        GLES31.glBindTexture(GLES31.GL_TEXTURE_2D_ARRAY, 0);
        return tensor;
    }

    @Override
    public int unitSize() {
        return 2;
    }

    @Override
    public void bind(int binding, int access) {
        // layered true binds the whole array rather than one layer, and the format must match the
        // storage's RGBA16F.
        GLES31.glBindImageTexture(binding, texture, 0, true, 0, access, GLES31.GL_RGBA16F);
    }

    @Override
    public void release() {
        if (owner) {
            GLES31.glDeleteTextures(1, new int[]{texture}, 0);
        }
    }
}
