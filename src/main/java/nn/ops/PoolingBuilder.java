/*
 * Describes one max-pooling layer. Setters store the kernel, stride, padding, group count, input,
 * outputs and name, and build() copies them into ComputeParams and appends the layer through
 * Network.addMaxPooling. Unlike the convolution builder it validates nothing, so a zero kernel,
 * negative padding, an empty output list or a null input is passed on as given.
 */
package nn.ops;

import compute.ComputeParams;
import java.util.ArrayList;
import java.util.List;
import nn.core.Tensor;

public class PoolingBuilder extends OpBuilder {
    public final Network network;
    public Tensor input;
    public final List<Tensor> outputs = new ArrayList<>();
    public int kernelW;
    public int kernelH;
    public int padLeft;
    public int padTop;

    public int padRight;
    public int padBottom;

    /**
     * Strides default to 1; the kernel and padding fields default to 0.
     */
    public int strideW = 1;
    public int strideH = 1;
    public String name;
    /**
     * Defaults to 0 and is forwarded as the channel setting.
     */
    public int groups = 0;

    public PoolingBuilder(Network network) {
        this.network = network;
    }

    public PoolingBuilder setGroups(int g) {
        groups = g;
        return this;
    }

    public PoolingBuilder setKernelSize(int x, int y) {
        kernelW = x;
        kernelH = y;
        return this;
    }

    public PoolingBuilder setPadding(int left, int top, int right, int bottom) {
        padLeft = left;
        padTop = top;
        padRight = right;
        padBottom = bottom;
        return this;
    }

    public PoolingBuilder setInput(Tensor in) {
        input = in;
        return this;
    }

    public PoolingBuilder setName(String s) {
        name = s;
        return this;
    }

    /**
     * Each call builds a fresh ComputeParams and adds another layer, so calling build twice adds
     * the layer twice.
     */
    public void build() {
        final ComputeParams.ComputeParamsBuilder builder = new ComputeParams.ComputeParamsBuilder();
        builder.addOutput(input);
        builder.addInputs(outputs);
        builder.setChannels(groups);
        builder.setOutputSizes(kernelW, kernelH);
        builder.setStrides(strideW, strideH);
        builder.setPadding(padLeft, padTop, padRight, padBottom);

        final ComputeParams params = builder.build();

        network.addMaxPooling(params, name);
    }

    public PoolingBuilder setStride(int x, int y) {
        strideW = x;
        strideH = y;
        return this;
    }

    public PoolingBuilder addOutput(Tensor output) {
        outputs.add(output);
        return this;
    }
}
