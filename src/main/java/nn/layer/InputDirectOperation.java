/*
 * Copies one chosen input texture into the network through a compute shader. The INPUT_NUM
 * constant picks which entry of the input array is bound, and fillParams sets the output size.
 */
package nn.layer;

import android.opengl.GLES31;

import compute.ComputeParams;
import compute.ComputeStep;

import java.util.List;

import app.gl.GlUtils;

import shader.ShaderParam;

public class InputDirectOperation extends ComputeStep {

    /**
     * This initializer runs after the ComputeStep constructor returns, so the lookup sees program
     * as it stands at that point.
     */
    public final int cameraYLocation = GLES31.glGetUniformLocation(program, "textureCameraY");

    public final int inputNum;

    public InputDirectOperation(int memoryMode, int opIndex, ComputeParams params) {
        super(memoryMode, opIndex, params, null, 0);
        inputNum = params.getConstant("INPUT_NUM");
    }

    @Override
    public String getShaderSource() {
        return "shaders/operations/input_direct.glsl";
    }

    @Override
    public void fillParams(List<ShaderParam> params, ComputeParams compute) {
        params.add(ShaderParam.of("width", compute.getInputWidthPadded()));
        params.add(ShaderParam.of("height", compute.getInputDepth()));
    }

    @Override
    public void onBeforeCompute(float[] mtx, int[] input, int[] output) {
        // input must hold more than inputNum entries. For example, INPUT_NUM 2 binds input[2] to
        // texture unit 0.
        GlUtils.bindTextureToUnit(0, cameraYLocation, input[inputNum], false);
    }
}
