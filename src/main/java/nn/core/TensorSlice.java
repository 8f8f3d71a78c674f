package nn.core;

/**
 * Another shape over a half tensor's texture, starting at the given layer. It shares the source's
 * texture and frees nothing.
 */
public class TensorSlice extends HalfTensor {
    public final int layer;

    public TensorSlice(HalfTensor source, int[] shape, int layer) {
        super(shape, source.texture, source.layers, false);
        this.layer = layer;
    }

    /**
     * In scalars: four channels per layer.
     */
    @Override
    public int getOffset() {
        return layer * 4;
    }
}
