/*
 * Runs a 2D convolution compute shader. The constructor uploads weights, bias and alpha from a
 * shared ShortBuffer, as shader storage buffers when memoryMode is 0 and as texture arrays in any
 * other mode. fillParams hands the layer geometry to the shader, and onBeforeCompute binds the
 * three resources to slots 3, 4 and 7. release frees them after the base class releases its own
 * resources.
 */
package nn.layer;

import android.opengl.GLES31;

import compute.ComputeParams;
import compute.ComputeStep;

import java.nio.ShortBuffer;
import java.util.List;

import app.gl.GlUtils;
import app.gl.TextureFactory;

import shader.ShaderParam;

public class ConvolutionOperation extends ComputeStep {

    /**
     * GL object names for the weights, bias and alpha. Whether each one names a buffer or a
     * texture depends on memoryMode, and every later method branches on memoryMode the same way.
     */
    public final int weightBuffer;
    public final int biasBuffer;
    public final int alphaBuffer;

    public ConvolutionOperation(
        int memoryMode,
        int opIndex,
        ComputeParams params,
        ShortBuffer buffer
    ) {
        super(memoryMode, opIndex, params, buffer, 2);

        // Each pair of constants gives the offset and the length of one tensor inside the shared
        // buffer.
        int offsetW = params.getConstant("WEIGHT_OFFSET");
        int sizeW = params.getConstant("WEIGHT_SIZE");

        int offsetB = params.getConstant("BIAS_OFFSET");
        int sizeB = params.getConstant("BIAS_SIZE");

        int offsetA = params.getConstant("ALPHA_OFFSET");
        int sizeA = params.getConstant("ALPHA_SIZE");

        if (memoryMode == 0) {
            weightBuffer = GlUtils.createShaderStorageBuffer(buffer, offsetW, sizeW);

            biasBuffer = GlUtils.createShaderStorageBuffer(buffer, offsetB, sizeB);

            alphaBuffer = GlUtils.createShaderStorageBuffer(buffer, offsetA, sizeA);
        } else {
            // Weights are laid out as blocks from the kernel width and height, both alignments and
            // the output batch.
            weightBuffer = TextureFactory.createTextureArrayFromBlocks(
                buffer,
                offsetW,
                sizeW,
                params.getInputWidth(),
                params.getInputHeight(),
                params.getOutputAlignment(),
                params.getInputAlignment(),
                params.getOutputBatch()
            );

            // Bias is stored as a 1 by 1 image per output channel, grouped by the output batch.
            biasBuffer = TextureFactory.createTextureArray(
                buffer,
                offsetB,
                1,
                1,
                params.getOutput().getChannels(),
                params.getOutputBatch()
            );

            // Alpha may be absent. With size 0 no texture is created and the name stays 0; release
            // later passes that 0 to glDeleteTextures, which ignores it.
            alphaBuffer = sizeA > 0
                ? TextureFactory.createTextureArray(
                    buffer,
                    offsetA,
                    1,
                    1,
                    params.getOutput().getChannels(),
                    params.getOutputBatch()
                )
                : 0;
        }

        // One error check covers all three uploads.
        GlUtils.checkGlError("LOAD CONVOLUTION");
    }

    @Override
    public String getShaderSource() {
        return "shaders/operations/conv2D.glsl";
    }

    @Override
    public void fillParams(List<ShaderParam> params, ComputeParams compute) {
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
        // Both counts are alignments divided by 4 in integer arithmetic. For example, an output
        // alignment of 16 gives 4, and 18 would also give 4.
        params.add(ShaderParam.of("channelsCount", compute.getOutputAlignment() / 4));
        params.add(ShaderParam.of("filtersCount", compute.getInputAlignment() / 4));
        // The padded size adds only the left or top padding to the output size. For example, width
        // 32 with left padding 1 gives 33.
        params.add(ShaderParam.of("paddedWidth", compute.getOutputWidth() + compute.getPaddingLeft()));
        params.add(ShaderParam.of("paddedHeight", compute.getOutputHeight() + compute.getPaddingTop()));
        params.add(ShaderParam.of("kernelPlane", compute.getInputVolume()));
        params.add(ShaderParam.of("inputPlane", compute.getOutputVolume()));
        params.add(ShaderParam.of("outputPlane", compute.getInputSize()));
        // Multiplies before dividing, so an input volume of 9 and an output alignment of 16 give a
        // filter size of 9*16/4 = 36.
        params.add(ShaderParam.of("filterSize", compute.getInputVolume() * compute.getOutputAlignment() / 4));
    }

    @Override
    public void onBeforeCompute(float[] mtx, int[] input, int[] output) {
        // Slots 3, 4 and 7 are the same in both modes. Storage buffers bind to buffer binding
        // points. Textures bind to image units as read-only RGBA16F with layered set to true, so
        // every layer of each array is visible.
        if (memoryMode == 0) {
            GLES31.glBindBufferBase(GLES31.GL_SHADER_STORAGE_BUFFER, 3, weightBuffer);
            GLES31.glBindBufferBase(GLES31.GL_SHADER_STORAGE_BUFFER, 4, biasBuffer);
            GLES31.glBindBufferBase(GLES31.GL_SHADER_STORAGE_BUFFER, 7, alphaBuffer);
        } else {
            GLES31.glBindImageTexture(
                3, weightBuffer, 0, true, 0, GLES31.GL_READ_ONLY, GLES31.GL_RGBA16F
            );

            GLES31.glBindImageTexture(
                4, biasBuffer, 0, true, 0, GLES31.GL_READ_ONLY, GLES31.GL_RGBA16F
            );

            GLES31.glBindImageTexture(
                7, alphaBuffer, 0, true, 0, GLES31.GL_READ_ONLY, GLES31.GL_RGBA16F
            );
        }
    }

    @Override
    public void release() {
        super.release();

        // Deletes the three names in one call, using the delete call that matches how they were
        // created; GL ignores a 0 name.
        if (memoryMode == 0) {
            GLES31.glDeleteBuffers(
                3,
                new int[]{weightBuffer, biasBuffer, alphaBuffer},
                0
            );
        } else {
            GLES31.glDeleteTextures(
                3,
                new int[]{weightBuffer, biasBuffer, alphaBuffer},
                0
            );
        }
    }
}
