/*
 * Collects one input tensor, any number of output tensors and an optional name through chained
 * setters, then build() packs them into ComputeParams and appends a camera-input layer to the end
 * of the owning Network's layer list.
 */
package nn.ops;

import compute.ComputeParams;
import java.util.ArrayList;
import java.util.List;
import nn.core.Tensor;

public class CameraInputBuilder extends OpBuilder {
    public Tensor input;
    public final Network network;
    public final List<Tensor> outputs = new ArrayList<>();
    public String name;

    public CameraInputBuilder(Network network) {
        this.network = network;
    }

    public CameraInputBuilder addOutput(Tensor output) {
        outputs.add(output);
        return this;
    }

    public CameraInputBuilder setName(String s) {
        name = s;
        return this;
    }

    /**
     * Throws when no output was added; the input and name are forwarded as set, so either may
     * still be null. Each call appends another layer.
     */
    public void build() {
        if (!outputs.isEmpty()) {

            final ComputeParams.ComputeParamsBuilder builder = new ComputeParams.ComputeParamsBuilder();
            builder.addOutput(input);
            builder.addInputs(outputs);

           final ComputeParams params =  builder.build();

            network.addCameraInput(params, name);
        } else {
            throw new RuntimeException("Cannot find Output Operand");
        }
    }

    public CameraInputBuilder setInput(Tensor tensor) {
        input = tensor;
        return this;
    }
}
