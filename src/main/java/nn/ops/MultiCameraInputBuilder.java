/*
 * Works like the single camera builder but adds an INPUT_NUM constant. Setters collect the input
 * tensor, the output tensors, a name and an input count. build() packs them into ComputeParams and
 * appends an input-direct layer through Network.addMultiCameraInput.
 */
package nn.ops;

import compute.ComputeParams;
import java.util.ArrayList;
import java.util.List;
import nn.core.Tensor;

public class MultiCameraInputBuilder extends OpBuilder {
    public final Network network;
    public final List<Tensor> outputs = new ArrayList<>();
    public Tensor input;
    public String name;
    /**
     * Defaults to 0 and is forwarded unchecked as the INPUT_NUM constant.
     */
    public int inputNum;

    public MultiCameraInputBuilder(Network network) {
        this.network = network;
    }

    public MultiCameraInputBuilder setInputNum(int i) {
        inputNum = i;
        return this;
    }

    public MultiCameraInputBuilder addOutput(Tensor output) {
        outputs.add(output);
        return this;
    }

    public MultiCameraInputBuilder setName(String s) {
        name = s;
        return this;
    }

    /**
     * Throws when no output was added; the input may still be null. Each call appends another
     * layer.
     */
    public void build() {
        if (!outputs.isEmpty()) {

            final ComputeParams.ComputeParamsBuilder builder = new ComputeParams.ComputeParamsBuilder();
            builder.addOutput(input);
            builder.putConstant("INPUT_NUM", inputNum);
            builder.addInputs(outputs);

            final ComputeParams params = builder.build();
            network.addMultiCameraInput(params, name);
        } else {
            throw new RuntimeException("Cannot find Output Operand");
        }
    }

    public MultiCameraInputBuilder setInput(Tensor tensor) {
        input = tensor;
        return this;
    }
}
