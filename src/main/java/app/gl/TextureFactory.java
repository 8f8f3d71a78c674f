package app.gl;

import android.opengl.GLES31;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

/**
 * RGBA16F 2D texture arrays filled from half floats.
 */
public final class TextureFactory {
    private TextureFactory() {
    }

    /**
     * width x height texels, one layer per four channels of each batch; the source holds the
     * texels layer by layer, four halves each.
     */
    public static int createTextureArray(ShortBuffer buffer, int offset, int width, int height, int channels, int batch) {
        final int layers = (channels + 3) / 4 * batch;
        final ShortBuffer texels = allocate(width * height * layers * 4);
        for (int i = 0; i < texels.capacity() && offset + i < buffer.limit(); i++) {
            texels.put(i, buffer.get(offset + i));
        }
        return upload(texels, width, height, layers);
    }

    /**
     * Convolution weights: one layer per four filters, texel (kx + kernelWidth * i, ky) holding
     * the four filters' weights for input channel i. The source holds, for each group of four
     * filters, each input channel, ky and kx, the four filters' weights; size halves are read.
     * kernelWidth is the shader's kernelSize_x, which the convolution passes first.
     */
    public static int createTextureArrayFromBlocks(ShortBuffer buffer, int offset, int size, int kernelWidth,
                                                   int kernelHeight, int inputDepth, int outputDepth, int batch) {
        final int width = kernelWidth * inputDepth;
        final int layers = outputDepth / 4 * batch;
        final ShortBuffer texels = allocate(width * kernelHeight * layers * 4);
        for (int layer = 0; layer < layers; layer++) {
            for (int ky = 0; ky < kernelHeight; ky++) {
                for (int x = 0; x < width; x++) {
                    final int source = (((layer * inputDepth + x / kernelWidth) * kernelHeight + ky) * kernelWidth + x % kernelWidth) * 4;
                    final int target = ((layer * kernelHeight + ky) * width + x) * 4;
                    for (int c = 0; c < 4 && source + c < size; c++) {
                        texels.put(target + c, buffer.get(offset + source + c));
                    }
                }
            }
        }
        return upload(texels, width, kernelHeight, layers);
    }

    private static ShortBuffer allocate(int halves) {
        return ByteBuffer.allocateDirect(halves * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
    }

    private static int upload(ShortBuffer texels, int width, int height, int layers) {
        final int[] id = new int[1];
        GLES31.glGenTextures(1, id, 0);
        GLES31.glBindTexture(GLES31.GL_TEXTURE_2D_ARRAY, id[0]);
        GLES31.glTexStorage3D(GLES31.GL_TEXTURE_2D_ARRAY, 1, GLES31.GL_RGBA16F, width, height, layers);
        GLES31.glTexSubImage3D(GLES31.GL_TEXTURE_2D_ARRAY, 0, 0, 0, 0, width, height, layers, GLES31.GL_RGBA, GLES31.GL_HALF_FLOAT, texels);
        GLES31.glBindTexture(GLES31.GL_TEXTURE_2D_ARRAY, 0);
        return id[0];
    }
}
