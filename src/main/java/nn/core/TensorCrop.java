package nn.core;

/**
 * A part of a float tensor's buffer, starting offset + layer bytes in. It shares the source's
 * buffer and frees nothing.
 */
public class TensorCrop extends FloatTensor {
    public final int byteOffset;

    public TensorCrop(FloatTensor source, int[] shape, int offset, int layer) {
        super(shape, source.buffer, false, layer);
        this.byteOffset = offset + layer;
    }

    @Override
    public int getOffset() {
        return byteOffset / unitSize();
    }
}
