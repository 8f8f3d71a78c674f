package shader;

import java.nio.IntBuffer;

/**
 * A named int parameter of a compute shader: a member of its uniform block, or a constant written
 * into its source.
 */
public final class ShaderParam {
    public final String name;
    public final int value;
    public final boolean uniform;

    public ShaderParam(String name, int value, boolean uniform) {
        this.name = name;
        this.value = value;
        this.uniform = uniform;
    }

    /**
     * A uniform; in constants mode 1 it is written as a constant instead.
     */
    public static ShaderParam of(String name, int value) {
        return new ShaderParam(name, value, true);
    }

    public boolean isUniform() {
        return uniform;
    }

    public boolean isConstant() {
        return !uniform;
    }

    /**
     * A block member; index is the parameter's position, kept as a comment.
     */
    public void appendUniform(StringBuilder builder, int index) {
        builder.append("    int ").append(name).append("; // ").append(index).append('\n');
    }

    public void appendConstant(StringBuilder builder) {
        builder.append("const int ").append(name).append(" = ").append(value).append(";\n");
    }

    public void writeTo(IntBuffer buffer) {
        buffer.put(value);
    }
}
