/*
 * Max pooling as a compute shader step with no weight data. The class only names its shader and
 * passes the window geometry to it.
 */
package nn.layer;

import compute.ComputeParams;
import compute.ComputeStep;

import java.util.List;

import shader.ShaderParam;

public class MaxPoolOperation extends ComputeStep {

    public MaxPoolOperation(
        int memoryMode,
        int opIndex,
        ComputeParams params
    ) {
        // No weight buffer is passed, and the trailing 2 matches the value used by
        // ConvolutionOperation and UnPoolOperation.
        super(memoryMode, opIndex, params, null, 2);
    }

    @Override
    public String getShaderSource() {
        return "shaders/operations/max_pool.glsl";
    }

    @Override
    public void fillParams(List<ShaderParam> params, ComputeParams compute) {
        // Passes the same twelve parameters, from the same getters, as the first twelve of
        // ConvolutionOperation, so both shaders receive window size, stride and padding the same
        // way.
        params.add(ShaderParam.of("inputWidth", compute.getOutputLength()));
        params.add(ShaderParam.of("inputHeight", compute.getOutputDepth()));
        params.add(ShaderParam.of("outputWidth", compute.getInputWidthPadded()));
        params.add(ShaderParam.of("outputHeight", compute.getInputDepth()));
        params.add(ShaderParam.of("kernelSize_x", compute.getInputWidth()));
        params.add(ShaderParam.of("kernelSize_y", compute.getInputHeight()));
        params.add(ShaderParam.of("stride_x", compute.getStrideDepth()));
        params.add(ShaderParam.of("stride_y", compute.getKernelDepth()));
        params.add(ShaderParam.of("padSizeX_start", compute.getPaddingRight()));
        params.add(ShaderParam.of("padSizeX_end", compute.getPaddingLeft()));
        params.add(ShaderParam.of("padSizeY_start", compute.getPaddingBottom()));
        params.add(ShaderParam.of("padSizeY_end", compute.getPaddingTop()));
    }
}
