/*
 * Chooses how the Network makes a tensor based on which setters were called. fromLayer takes
 * priority over setBase, and with neither a new tensor of the set four-dimensional shape is
 * allocated.
 */
package nn.ops;

import nn.core.Tensor;

public class TensorBuilder {

    public final Network network;
    public int dim0, dim1, dim2, dim3;
    public Tensor source;
    public int sourceIndex;
    public Tensor base;
    public int sourceOffset;
    /**
     * Written by both fromLayer and setBase, so whichever runs last sets it.
     */
    public int layerIndex;
    public boolean useLayer;

    public TensorBuilder(Network network) {
        this.network = network;
    }

    public Tensor build() {
        if (useLayer) {
            return network.newTensor(layerIndex);
        } else if (base != null) {
            int[] shape = {dim0, dim1, dim2, dim3};
            // With a base, ARM devices crop the base at sourceOffset and layerIndex. Other devices
            // ignore the base and either allocate a half tensor of the shape or, when setSource
            // was called, reshape the source at sourceIndex.
            return network.isArm() ? network.cropTensor(base, shape, sourceOffset, layerIndex)
                                   : source == null ? network.newTensorWithShape(shape)
                                                    : network.reshapeTensor(source, shape, sourceIndex);
        }
        return network.newTensorShape(new int[]{dim0, dim1, dim2, dim3});
    }

    public TensorBuilder fromLayer(int layer) {
        layerIndex = layer;
        useLayer = true;
        return this;
    }

    public TensorBuilder setShape(int d0, int d1, int d2, int d3) {
        dim0 = d0;
        dim1 = d1;
        dim2 = d2;
        dim3 = d3;
        return this;
    }

    public TensorBuilder setSource(Tensor tensor, int source) {
        this.source = tensor;
        sourceIndex = source;
        return this;
    }

    public TensorBuilder setBase(Tensor tensor, int offset, int layer) {
        base = tensor;
        sourceOffset = offset;
        layerIndex = layer;
        return this;
    }
}
