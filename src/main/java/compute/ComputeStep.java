/*
 * Base class for one GPU compute operation on OpenGL ES 3.1. The constructor asks the subclass for
 * its template and parameter list, generates the source through ComputeShaderBuilder, sizes the
 * dispatch and compiles the program; for kind 0 it also uploads the parameters into a uniform
 * buffer. compute() binds the tensors, runs the onBeforeCompute hook, binds that buffer,
 * dispatches and issues a memory barrier. release() frees the program and any buffer the
 * constructor created.
 */
package compute;

import android.opengl.GLES31;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;

import app.gl.GlUtils;
import gpu.ComputeOperation;
import gpu.DispatchSize;
import shader.ShaderParam;
import nn.core.Tensor;

public abstract class ComputeStep implements ComputeOperation {
    public final ComputeParams params;
    public final int program;
    public final int paramBuffer;
    public final DispatchSize dispatchSize;

    public final int memoryMode;
    public final int bufferKind;

    public ComputeStep(int memoryMode, int kind, ComputeParams params, ShortBuffer shaderParams, int activation) {
        this.memoryMode = memoryMode;
        this.bufferKind = kind;
        this.params = params;

        final List<ShaderParam> sp = new ArrayList<>();
        // fillParams and getShaderSource run inside this constructor, before any subclass
        // constructor body, so they must not rely on subclass fields.
        fillParams(sp, params);

        final ComputeShaderBuilder builder = new ComputeShaderBuilder(getShaderSource(), activation);
        builder.setActivation(params.getChannels());
        builder.addInputs(params.getOutputs());
        builder.addOutputs(params.getInputs());
        builder.setMemoryMode(memoryMode);
        builder.setConstantsMode(kind);
        builder.setSize(params.getWorkGroupWidth(), params.getWorkGroupHeight());
        builder.addUniforms(sp);
        // Called before buildSource, which needs the size this call stores.
        this.dispatchSize = builder.computeSizes(activation);

        // A uniform buffer exists only for kind 0; for any other kind the id is 0.
        this.paramBuffer = kind == 0 ? kind == 1 ? 0 : createParamBuffer(sp) : 0;
        this.program = GlUtils.createComputeProgram(builder.buildSource());
    }

    public abstract String getShaderSource();

    public abstract void fillParams(List<ShaderParam> list, ComputeParams params);

    public void onBeforeCompute(float[] alpha, int[] out, int[] in) {
        // Empty
    }

    @Override
    public final Tensor getOutput() {
        return params.getOutput();
    }

    @Override
    public final void compute(float[] alpha, int[] out, int[] in) {
        GLES31.glUseProgram(program);

        // Tensors from getOutputs take units 1 and 2, and those from getInputs take units 5 to 8;
        // the count limits that ComputeParams enforces keep the two ranges apart.
        int i = 0;
        for (Tensor output : params.getOutputs()) {
            output.bind(++i, GLES31.GL_READ_ONLY);
        }
        for (i = 0; i < params.getInputs().size(); i++) {
            params.getInputs().get(i).bind(i + 5, GLES31.GL_WRITE_ONLY);
        }

        // Runs after the tensors are bound and before the dispatch, while this program is in use.
        onBeforeCompute(alpha, out, in);

        // Binding 0 matches the std140 block the builder emits; a buffer id of 0 unbinds it.
        GLES31.glBindBufferBase(GLES31.GL_UNIFORM_BUFFER, 0, paramBuffer);
        GLES31.glDispatchCompute(dispatchSize.getGroupsX(), dispatchSize.getGroupsY(), dispatchSize.getGroupsZ());
        // Makes the shader's writes visible to later GPU commands.
        GLES31.glMemoryBarrier(GLES31.GL_ALL_BARRIER_BITS);
    }

    @Override
    public void release() {
        GLES31.glDeleteProgram(program);
        // Mirrors the constructor, because only kind 0 created a buffer.
        if (bufferKind == 0) {
            GLES31.glDeleteBuffers(1, new int[]{paramBuffer}, 0);
        }
    }

    public final int createParamBuffer(List<ShaderParam> params) {
        int glsl_size = 0;
        for (int i = 0; i < params.size(); i++) {
            if (params.get(i).isUniform()) glsl_size++;
        }
        // Allocates one 4-byte slot per uniform parameter, with the count rounded up to a multiple
        // of 16 slots: 5 uniforms give 64 bytes, 17 give 128, and none give 0.
        glsl_size = ((int) Math.ceil(glsl_size / 16.) * 16) * 4;

        // A direct buffer in native byte order, which glBufferData can read.
        final ByteBuffer mappedBuffer = ByteBuffer.allocateDirect(glsl_size).order(ByteOrder.nativeOrder());
        final IntBuffer uniformBuffer = mappedBuffer.asIntBuffer();

        for (int i = 0; i < params.size(); i++) {
            ShaderParam param = params.get(i);
            if (param.isUniform()) {
                param.writeTo(uniformBuffer);
            }
        }

        final int[] id = new int[1];
        GLES31.glGenBuffers(1, id, 0);
        GLES31.glBindBuffer(GLES31.GL_UNIFORM_BUFFER, id[0]);
        GLES31.glBufferData(GLES31.GL_UNIFORM_BUFFER, glsl_size, mappedBuffer, GLES31.GL_STATIC_DRAW);
        GLES31.glBindBuffer(GLES31.GL_UNIFORM_BUFFER, 0);

        return id[0];
    }
}
