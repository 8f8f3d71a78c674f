/*
 * Collects two tensors, an output channel, an output count and a name. build() passes them as
 * ComputeParams, with OUT_CHANNEL and OUTPUT_NUM constants, to Network.addSoftMax.
 */
package nn.ops;

import compute.ComputeParams;
import nn.core.Tensor;

public class SoftMaxBuilder extends OpBuilder {
    public final Network network;
    public Tensor input, output;
    public int outputNum;
    public int outChannel;
    public String name;

    public SoftMaxBuilder(Network network) {
        this.network = network;
    }

    public SoftMaxBuilder setOutputNum(int i) {
        outputNum = i;
        return this;
    }

    /**
     * The tensor given here is stored in the field output, which build() registers with addOutput.
     */
    public SoftMaxBuilder setInput(Tensor tensor) {
        output = tensor;
        return this;
    }

    public SoftMaxBuilder setOutput(Tensor tensor, int channel) {
        input = tensor;
        outChannel = channel;
        return this;
    }

    public SoftMaxBuilder setName(String s) {
        name = s;
        return this;
    }

    /**
     * Nothing is checked: unset tensors stay null and both constants default to 0.
     */
    public void build() {
        final ComputeParams.ComputeParamsBuilder builder = new ComputeParams.ComputeParamsBuilder();
        builder.addOutput(output);
        builder.addInput(input);
        builder.putConstant("OUT_CHANNEL", outChannel);
        builder.putConstant("OUTPUT_NUM", outputNum);

        final ComputeParams params = builder.build();

        network.addSoftMax(params, name);
    }
}
