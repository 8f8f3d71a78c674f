package nn.core;

/**
 * A tensor on the GPU, of shape {width, height, channels, batch}. Channels are stored in groups of
 * four (vec4), so the depth is the channel count rounded up to a multiple of 4.
 */
public abstract class Tensor implements Releasable {
    public final int[] shape;

    protected Tensor(int[] shape) {
        this.shape = new int[]{1, 1, 1, 1};
        System.arraycopy(shape, 0, this.shape, 0, Math.min(4, shape.length));
    }

    public int getWidth() {
        return shape[0];
    }

    public int getHeight() {
        return shape[1];
    }

    public int getChannels() {
        return shape[2];
    }

    public int getDepth() {
        return (shape[2] + 3) / 4 * 4;
    }

    public int getBatch() {
        return shape[3];
    }

    public int width() {
        return getWidth();
    }

    public int height() {
        return getHeight();
    }

    /**
     * Where this tensor starts in its storage, in scalars.
     */
    public int getOffset() {
        return 0;
    }

    /**
     * Bytes of one stored scalar.
     */
    public abstract int unitSize();

    /**
     * Binds the storage to a shader binding point for the given access.
     */
    public abstract void bind(int binding, int access);
}
