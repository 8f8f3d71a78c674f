/*
 * Softmax as a compute shader step. fillParams passes the output plane size and the OUT_CHANNEL
 * constant, and onBeforeCompute binds the output texture chosen by the OUTPUT_NUM constant for
 * writing.
 */
package nn.layer;

import android.opengl.GLES31;

import compute.ComputeParams;
import compute.ComputeStep;

import java.util.List;

import shader.ShaderParam;

public class SoftmaxOperation extends ComputeStep {

    public final int outputNum;

    public SoftmaxOperation(int memoryMode, int opIndex, ComputeParams params) {
        super(memoryMode, opIndex, params, null, 0);
        outputNum = params.getConstant("OUTPUT_NUM");
    }

    @Override
    public String getShaderSource() {
        return "shaders/operations/softmax.glsl";
    }

    @Override
    public void fillParams(List<ShaderParam> params, ComputeParams compute) {
        params.add(ShaderParam.of("width", compute.getOutputLength()));
        params.add(ShaderParam.of("height", compute.getOutputDepth()));
        // channel comes from a constant of the layer rather than from a geometry getter.
        params.add(ShaderParam.of("channel", compute.getConstant("OUT_CHANNEL")));
        params.add(ShaderParam.of("plane", compute.getOutputVolume()));
    }

    @Override
    public void onBeforeCompute(float[] mtx, int[] input, int[] output) {
        // Binds every layer of output[outputNum] to image unit 6 as write-only RGBA16F, so output
        // must hold more than outputNum entries.
        GLES31.glBindImageTexture(
            6, output[outputNum], 0, true, 0, GLES31.GL_WRITE_ONLY, GLES31.GL_RGBA16F
        );
    }
}
