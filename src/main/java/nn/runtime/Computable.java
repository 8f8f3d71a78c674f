package nn.runtime;

/**
 * Runs on the GPU with the input matrix, the input textures and the output textures.
 */
public interface Computable {
    void compute(float[] matrix, int[] inputTextures, int[] outputTextures);
}
