/*
 * Feeds camera frames into the network. A compute shader with no weights of its own reads two
 * camera textures and a 4x4 input matrix, and fillParams sets its output size from the padded
 * input width and the input depth.
 */
package nn.layer;

import android.opengl.GLES31;

import compute.ComputeParams;
import compute.ComputeStep;

import java.util.List;

import app.gl.GlUtils;

import shader.ShaderParam;

public class InputCameraOperation extends ComputeStep {

    public InputCameraOperation(int memoryMode, int opIndex, ComputeParams params) {
        super(memoryMode, opIndex, params, null, 0);
    }

    @Override
    public String getShaderSource() {
        return "shaders/operations/input_camera.glsl";
    }

    @Override
    public void fillParams(List<ShaderParam> params, ComputeParams compute) {
        // The aspect pair is fixed at 4 and 3 rather than taken from the compute parameters.
        params.add(ShaderParam.of("aspectN", 4));
        params.add(ShaderParam.of("aspectD", 3));
        params.add(ShaderParam.of("width", compute.getInputWidthPadded()));
        params.add(ShaderParam.of("height", compute.getInputDepth()));
    }

    /**
     * Field initializers run after the ComputeStep constructor returns, so these lookups use
     * program as it stands at that point. A uniform that cannot be found yields -1.
     */
    public final int cameraYLocation = GLES31.glGetUniformLocation(program, "textureCameraY");
    public final int cameraUVLocation = GLES31.glGetUniformLocation(program, "textureCameraUV");
    public final int inputMatrixLocation = GLES31.glGetUniformLocation(program, "inputMatrix");

    @Override
    public void onBeforeCompute(float[] mtx, int[] input, int[] output) {
        // The matrix is uploaded untransposed. input[0] goes to texture unit 0 and input[1] to
        // unit 1, so the caller must pass at least two textures in that order.
        GLES31.glUniformMatrix4fv(inputMatrixLocation, 1, false, mtx, 0);

        GlUtils.bindTextureToUnit(0, cameraYLocation, input[0], false);
        GlUtils.bindTextureToUnit(1, cameraUVLocation, input[1], false);
    }
}
