/*
 * Unpooling as a compute shader step with no weight data. The class names its shader and passes
 * the input and output sizes, the window size and the plane sizes.
 */
package nn.layer;

import compute.ComputeParams;
import compute.ComputeStep;

import java.util.List;

import shader.ShaderParam;

public class UnPoolOperation extends ComputeStep {

    public UnPoolOperation(
        int memoryMode,
        int opIndex,
        ComputeParams params
    ) {
        super(memoryMode, opIndex, params, null, 2);
    }

    @Override
    public String getShaderSource() {
        return "shaders/operations/un_pool.glsl";
    }

    @Override
    public void fillParams(List<ShaderParam> params, ComputeParams compute) {
        // Sizes and window come from the same getters as in MaxPoolOperation, but no stride or
        // padding is passed. The input plane is taken from the output volume and the output plane
        // from the input size.
        params.add(ShaderParam.of("inputWidth", compute.getOutputLength()));
        params.add(ShaderParam.of("inputHeight", compute.getOutputDepth()));
        params.add(ShaderParam.of("outputWidth", compute.getInputWidthPadded()));
        params.add(ShaderParam.of("outputHeight", compute.getInputDepth()));
        params.add(ShaderParam.of("kernelSize_x", compute.getInputWidth()));
        params.add(ShaderParam.of("kernelSize_y", compute.getInputHeight()));
        params.add(ShaderParam.of("inputPlane", compute.getOutputVolume()));
        params.add(ShaderParam.of("outputPlane", compute.getInputSize()));
    }
}
