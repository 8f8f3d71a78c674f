/*
 * Stores an input tensor, output tensors, a kernel width and height and a name. build() packs them
 * into ComputeParams and appends an unpooling layer through Network.addUnPooling.
 */
package nn.ops;

import compute.ComputeParams;
import java.util.ArrayList;
import java.util.List;
import nn.core.Tensor;

public class UnPoolingBuilder extends OpBuilder {
    public final List<Tensor> outputs = new ArrayList<>();
    public final Network network;
    public Tensor input;
    /**
     * Both default to 0 until setKernel is called.
     */
    public int kernelW, kernelH;
    public String name;

    public UnPoolingBuilder(Network network) {
        this.network = network;
    }

    public UnPoolingBuilder setKernel(int w, int h) {
        kernelW = w;
        kernelH = h;
        return this;
    }

    public UnPoolingBuilder setInput(Tensor in) {
        input = in;
        return this;
    }

    public UnPoolingBuilder setName(String string) {
        name = string;
        return this;
    }

    /**
     * Nothing is validated: an empty output list, a null input or a zero kernel passes through,
     * and each call adds another layer.
     */
    public void build() {
        final ComputeParams.ComputeParamsBuilder builder = new ComputeParams.ComputeParamsBuilder();
        builder.addOutput(input);
        builder.addInputs(outputs);
        builder.setOutputSizes(kernelW, kernelH);

        final ComputeParams params = builder.build();

        network.addUnPooling(params, name);
    }

    public UnPoolingBuilder addOutput(Tensor output) {
        outputs .add(output);
        return this;
    }
}
