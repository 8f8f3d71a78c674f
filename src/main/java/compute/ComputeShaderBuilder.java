/*
 * Turns a shader template into final GLSL source for one compute step. buildSource loads the
 * template lines and replaces the marker lines for precision, work-group layout and
 * buffer-or-texture mode. It then rewrites the activation, constant, offset and size markers in
 * that order and joins the lines. Settings arrive through chained setters that store into public
 * fields. computeSizes must run first, because it sets computeSize, which buildSource needs for
 * the layout line and without which it throws.
 */
package compute;

import com.fenriro.utils.ComputeUtils;

import java.util.ArrayList;
import java.util.List;

import app.gl.ShaderLoader;
import gpu.DispatchSize;
import shader.ShaderParam;
import nn.core.Tensor;

public class ComputeShaderBuilder {

    /**
     * The template name is passed to ShaderLoader; a packing of 2 makes applyOffsets count offsets
     * in groups of four.
     */
    public final String source;
    public final int packing;

    public final List<Tensor> inputs = new ArrayList<>();
    public final List<Tensor> outputs = new ArrayList<>();
    public final List<ShaderParam> uniforms = new ArrayList<>();

    public int activationMode;
    /**
     * A value of 0 selects buffer storage, and any other value selects texture storage, both in
     * the //[MODE] define and in the alpha load.
     */
    public int memoryMode;

    public DispatchSize computeSize;
    public int sizeX;
    public int sizeY;
    public int constantsMode;

    public ComputeShaderBuilder(String source, int packing) {
        this.sizeX = 1;
        this.sizeY = 1;

        this.source = source;
        this.packing = packing;
    }

    public ComputeShaderBuilder setActivation(int activationMode) {
        this.activationMode = activationMode;
        return this;
    }

    public ComputeShaderBuilder setSize(int sizeX, int sizeY) {
        this.sizeX = sizeX;
        this.sizeY = sizeY;
        return this;
    }

    public ComputeShaderBuilder addInputs(List<Tensor> inputs) {
        this.inputs.addAll(inputs);
        return this;
    }

    public ComputeShaderBuilder addOutputs(List<Tensor> outputs) {
        this.outputs.addAll(outputs);
        return this;
    }

    public ComputeShaderBuilder addUniforms(List<ShaderParam> uniforms) {
        this.uniforms.addAll(uniforms);
        return this;
    }

    public ComputeShaderBuilder setConstantsMode(int mode) {
        this.constantsMode = mode;
        return this;
    }

    public ComputeShaderBuilder setMemoryMode(int memoryMode) {
        this.memoryMode = memoryMode;
        return this;
    }

    /**
     * replaceAll treats out as a regular expression, while contains tests it literally; every
     * occurrence on every line is replaced.
     */
    public static void replaceToken(List<String> lines, String out, String replace) {
        for (int i = 0; i < lines.size(); i++) {
            String nl = lines.get(i);
            if (nl.contains(out)) {
                lines.set(i, nl.replaceAll(out, replace));
            }
        }
    }

    public static void removeToken(List<String> lines, String out) {
        for (int i = 0; i < lines.size(); i++) {
            String nl = lines.get(i);
            if (nl.contains(out)) {
                lines.set(i, nl.replaceAll(out, ""));
            }
        }
    }

    /**
     * Replaces the whole line, and only the first line that holds what; later lines with the same
     * marker stay as they are.
     */
    public static void replaceLineContaining(List<String> lines, String what, String replace) {
        for (int i = 0; i < lines.size(); i++) {
            if (lines.get(i).contains(what)) {
                lines.set(i, replace);
                break;
            }
        }
    }

    public String buildSource() {
        if (computeSize == null) throw new RuntimeException("Compute Size == null");
        List<String> lines = ShaderLoader.loadShaderSource(source);

        replaceLineContaining(lines, "//[PRECISION]", "precision highp float;\nprecision highp int;\n");
        replaceLineContaining(lines, "//[LAYOUT]", computeSize.getLayout());
        replaceLineContaining(lines, "//[MODE]", memoryMode == 0 ? "#define BUFFER" : "#define TEXTURE");

        // The later passes scan all lines, including text inserted by the earlier passes.
        applyActivation(lines);
        applyConstants(lines);
        applyOffsets(lines, inputs, "IN_OFFSET");
        applyOffsets(lines, outputs, "OUT_OFFSET");
        applySizes(lines);

        return joinLines(lines);
    }

    public DispatchSize computeSizes(int activationMode) {
        // Sizes follow the first output, or the first input when there are no outputs; if both
        // lists are empty, get(0) throws.
        final Tensor tensor = (outputs.isEmpty() ? inputs : outputs).get(0);
        // Sets the items per invocation along depth. Mode 0 gives 1, mode 2 gives depth/4, and
        // other modes give depth, never below 1. For example, depth 8 in mode 2 gives 2, and depth
        // 3 in mode 2 gives 0, which is raised to 1. The parameter is used here, not the packing
        // field.
        int packing = Math.max(1, activationMode == 0 ? 1 : activationMode == 2 ? tensor.getDepth() / 4 : tensor.getDepth());
        this.computeSize = ComputeUtils.detectComputeSizes(tensor.getWidth(), tensor.getHeight(), packing);
        return computeSize;
    }


    /**
     * Mode 1 clamps negatives to zero, mode 3 clamps to the range 0 to 6, and mode 4 adds alpha
     * times the negative part; any other mode leaves the //[RELU] line unchanged.
     */
    public final void applyActivation(List<String> lines) {
        if (activationMode == 1) {
            replaceLineContaining(lines, "//[RELU]", " result = max(result, 0.0);");
        } else if (activationMode == 3) {
            replaceLineContaining(lines, "//[RELU]", " result = min(max(result, 0.0), 6.0);");
        } else if (activationMode == 4) {
            // Loads a per-slice alpha vector indexed by gid.z. In buffer mode it reads two uint
            // words and unpacks each into two half-precision floats; otherwise it reads from the
            // alpha image.
            String prefix = memoryMode == 0 ? "uvec2 unpackAlpha = alpha_data.elements[gid.z];\n" + "vec4 alpha = vec4(unpackHalf2x16(unpackAlpha.x), unpackHalf2x16(unpackAlpha.y));\n" : "vec4 alpha = imageLoad(alpha_data, ivec3(0, 0, gid.z));\n";
            replaceLineContaining(lines, "//[RELU]", prefix + "result = max(result, vec4(0.0)) + alpha * min(result, vec4(0.0));");
        }
    }

    public final void applyConstants(List<String> lines) {
        if (constantsMode == 1) {
            // Mode 1 strips the "params." prefix so that references reach the plain constants that
            // buildUniforms emits for every parameter.
            removeToken(lines, "params.");
            replaceLineContaining(lines, "//[CONSTANTS]", buildUniforms());
        } else if (constantsMode == 0) {
            final StringBuilder uniformString = new StringBuilder();

            // Mode 0 emits a std140 block at binding 0, the binding where ComputeStep attaches its
            // parameter buffer. Uniform parameters go inside the block and constant parameters
            // follow it; other modes leave the marker.
            uniformString.append("layout(std140, binding = 0) uniform inputUniform {\n");
            for (int i = 0; i < uniforms.size(); i++) {
                ShaderParam param = uniforms.get(i);
                if (param.isUniform()) param.appendUniform(uniformString, i);
            }
            uniformString.append("} params;\n");
            for (int i = 0; i < uniforms.size(); i++) {
                ShaderParam param = uniforms.get(i);
                if (param.isConstant()) param.appendConstant(uniformString);
            }
            replaceLineContaining(lines, "//[CONSTANTS]", uniformString.toString());
        }
    }

    public final void applySizes(List<String> lines) {
        // With a size of 1, the token is removed together with its neighbouring operator instead
        // of writing the number 1.
        if (this.sizeX != 1) {
            replaceToken(lines, "IN_SIZE_X", Integer.toString(this.sizeX));
        } else {
            removeMarker(lines, "IN_SIZE_X");
        }
        if (this.sizeY != 1) {
            replaceToken(lines, "IN_SIZE_Y", Integer.toString(this.sizeY));
        } else {
            removeMarker(lines, "IN_SIZE_Y");
        }
    }

    public final void applyOffsets(List<String> lines, List<Tensor> io, String mode) {
        // Only the first tensor's offset is used. With packing 2 it is divided by four with
        // truncation, so 10 becomes 2; a zero or negative result removes the marker.
        int offset = io.size() > 0 ? io.get(0).getOffset() : 0;
        if (packing == 2) {
            offset /= 4;
        }

        if (offset > 0) {
            replaceToken(lines, mode, Integer.toString(offset));
        } else {
            removeMarker(lines, mode);
        }
    }

    public final boolean isOperator(char c) {
        return (c == '+') || (c == '-') || (c == '/') || (c == '*');
    }

    /**
     * Blanks operators from position a rightward, skipping spaces, until it meets another
     * character; the string keeps its length.
     */
    public final void trimOperatorsAfter(StringBuilder builder, int a) {
        for (int i = a; i < builder.length(); i++) {
            if (isOperator(builder.charAt(i))) {
                builder.setCharAt(i, ' ');
            } else if (builder.charAt(i) != ' ') break;
        }
    }

    public final void trimOperatorsBefore(StringBuilder builder, int a) {
        for (int i = a - 1; i >= 0; i--) {
            if (isOperator(builder.charAt(i))) {
                builder.setCharAt(i, ' ');
            } else if (builder.charAt(i) != ' ') break;
        }
    }

    /**
     * Removes only the first occurrence on each line. For example, "i = a * IN_SIZE_X;" loses the
     * "*" before the marker and nothing after it, because ";" stops the scan, and then loses the
     * marker, giving "i = a   ;". Operators are blanked before the delete so the two indices stay
     * valid.
     */
    public final void removeMarker(List<String> lines, String marker) {
        for (int i = 0; i < lines.size(); i++) {
            String nl = lines.get(i);
            if (nl.contains(marker)) {
                int offsetIndex = nl.indexOf(marker);
                int offsetLast = offsetIndex + marker.length();
                final StringBuilder builder = new StringBuilder(nl);
                trimOperatorsBefore(builder, offsetIndex);
                trimOperatorsAfter(builder, offsetLast);
                builder.delete(offsetIndex, offsetLast);
                lines.set(i, builder.toString());
            }
        }
    }

    /**
     * Emits every parameter as a constant, without checking isUniform or isConstant.
     */
    public final String buildUniforms() {
        final StringBuilder uniformString = new StringBuilder();
        for (ShaderParam p : uniforms) {
            p.appendConstant(uniformString);
        }
        return uniformString.toString();
    }

    /**
     * Every line, the last one included, is followed by a newline; a replacement line that
     * contains newlines becomes several lines of source.
     */
    public final String joinLines(List<String> lines) {
        final StringBuilder shader = new StringBuilder();
        for (int i = 0; i < lines.size(); i++) {
            shader.append(lines.get(i)).append("\n");
        }
        return shader.toString();
    }
}
