package app.gl;

import android.opengl.GLES11Ext;
import android.opengl.GLES31;

import java.nio.ShortBuffer;

public final class GlUtils {
    private GlUtils() {
    }

    /**
     * Throws with the operation's name when GL reports an error.
     */
    public static void checkGlError(String operation) {
        final int error = GLES31.glGetError();
        if (error != GLES31.GL_NO_ERROR) {
            throw new RuntimeException(operation + ": glError 0x" + Integer.toHexString(error));
        }
    }

    /**
     * Compiles and links a compute program; a compile or link failure throws with GL's log.
     */
    public static int createComputeProgram(String source) {
        final int shader = GLES31.glCreateShader(GLES31.GL_COMPUTE_SHADER);
        GLES31.glShaderSource(shader, source);
        GLES31.glCompileShader(shader);
        final int[] status = new int[1];
        GLES31.glGetShaderiv(shader, GLES31.GL_COMPILE_STATUS, status, 0);
        if (status[0] == GLES31.GL_FALSE) {
            final String log = GLES31.glGetShaderInfoLog(shader);
            GLES31.glDeleteShader(shader);
            throw new RuntimeException("Compute shader does not compile: " + log + "\n" + source);
        }
        final int program = GLES31.glCreateProgram();
        GLES31.glAttachShader(program, shader);
        GLES31.glLinkProgram(program);
        GLES31.glDeleteShader(shader);
        GLES31.glGetProgramiv(program, GLES31.GL_LINK_STATUS, status, 0);
        if (status[0] == GLES31.GL_FALSE) {
            final String log = GLES31.glGetProgramInfoLog(program);
            GLES31.glDeleteProgram(program);
            throw new RuntimeException("Compute program does not link: " + log);
        }
        return program;
    }

    /**
     * A shader storage buffer holding size half floats of buffer from offset on.
     */
    public static int createShaderStorageBuffer(ShortBuffer buffer, int offset, int size) {
        final ShortBuffer slice = (ShortBuffer) buffer.duplicate().position(offset);
        final int[] id = new int[1];
        GLES31.glGenBuffers(1, id, 0);
        GLES31.glBindBuffer(GLES31.GL_SHADER_STORAGE_BUFFER, id[0]);
        GLES31.glBufferData(GLES31.GL_SHADER_STORAGE_BUFFER, size * 2, slice.slice(), GLES31.GL_STATIC_DRAW);
        GLES31.glBindBuffer(GLES31.GL_SHADER_STORAGE_BUFFER, 0);
        return id[0];
    }

    /**
     * Binds a texture (an external camera texture when external is set) to a texture unit and
     * points the sampler uniform at it.
     */
    public static void bindTextureToUnit(int unit, int location, int texture, boolean external) {
        GLES31.glActiveTexture(GLES31.GL_TEXTURE0 + unit);
        GLES31.glBindTexture(external ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES31.GL_TEXTURE_2D, texture);
        GLES31.glUniform1i(location, unit);
    }
}
