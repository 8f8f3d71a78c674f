/*
 * Collects the tensors, output size, strides, padding, work-group counts and named integer
 * constants for one compute operation. Values are set through the nested ComputeParamsBuilder and
 * stored in final fields by build(). The constructor reads every value through the builder's
 * static getters. It keeps the builder's own lists and arrays, copies only the constants map and
 * the two work-group numbers, and then checks the operand counts. The getters derive shape numbers
 * from the first input or output tensor, or from the size, stride and padding arrays through
 * TensorShapes.
 */
package compute;

import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nn.core.Tensor;
import nn.core.TensorShapes;

public final class ComputeParams {

    /**
     * These are the same list objects as the builder's, so adding tensors through the builder
     * after build() also changes these lists.
     */
    public final List<Tensor> inputs;
    public final List<Tensor> outputs;

    /**
     * Null unless setOutputSizes ran on the builder; getInputWidth, getInputHeight and
     * getInputVolume read it.
     */
    public final int[] outputSizes;

    public final int channels;
    /**
     * Filled element by element in the constructor from the builder's workGroup, so it is not
     * shared with the builder; it defaults to 1 by 1.
     */
    public final int[] workGroupSize = new int[]{1, 1};

    public final Map<String, Integer> constants;

    /**
     * Both are null unless the builder's setStrides or setPadding ran.
     */
    public final int[] strides;
    public final int[] padding;

    public ComputeParams(ComputeParamsBuilder builder) {
        // Filled from the builder but not kept
        final int[] localWorkGroupSize = new int[]{1, 1};

        this.inputs = ComputeParamsBuilder.getInputs(builder);
        this.outputs = ComputeParamsBuilder.getOutputs(builder);
        this.outputSizes = ComputeParamsBuilder.getOutputSizes(builder);
        this.strides = ComputeParamsBuilder.getStrides(builder);
        this.padding = ComputeParamsBuilder.getPadding(builder);
        ComputeParamsBuilder.getAlpha(builder);
        ComputeParamsBuilder.getParamBuffer(builder);
        this.channels = ComputeParamsBuilder.getChannels(builder);
        this.workGroupSize[0] = ComputeParamsBuilder.getWorkGroup(builder)[0];
        this.workGroupSize[1] = ComputeParamsBuilder.getWorkGroup(builder)[1];
        localWorkGroupSize[0] = ComputeParamsBuilder.getWorkGroupSize(builder)[0];
        localWorkGroupSize[1] = ComputeParamsBuilder.getWorkGroupSize(builder)[1];
        // Copied, unlike the lists, so a putConstant on the builder after build() does not reach
        // this map.
        this.constants = new HashMap<>(ComputeParamsBuilder.getConstants(builder));

        // At most two outputs and four inputs are accepted. Empty lists pass here, but then the
        // getters that read element 0 throw IndexOutOfBoundsException.
        if (this.outputs.size() > 2) {
            throw new RuntimeException("Wrong IN Operand Count");
        }
        if (this.inputs.size() > 4) {
            throw new RuntimeException("Wrong OUT Operand Count");
        }
    }

    /* Stride */

    public int getStrideDepth() {
        return TensorShapes.strideX(strides);
    }

    /* Channels */

    public int getChannels() {
        return channels;
    }

    /* Constants */

    public int getConstant(String name) {
        // A name that was never put returns 0, the same as a constant stored as 0; with only
        // {"K":3} stored, getConstant("K") gives 3 and getConstant("N") gives 0.
        final Integer value = constants.get(name);
        return value == null ? 0 : value;
    }

    /* IO */

    public List<Tensor> getInputs() {
        return inputs;
    }

    public List<Tensor> getOutputs() {
        return outputs;
    }

    public Tensor getOutput() {
        return inputs.get(0);
    }

    /* Work groups */

    public int getWorkGroupHeight() {
        return workGroupSize[1];
    }

    public int getWorkGroupWidth() {
        return workGroupSize[0];
    }

    /* -- Out */

    public int getOutputBatch() {
        // Every output getter reads only the first output tensor; a second output is not consulted
        // here.
        return outputs.get(0).getBatch();
    }

    public int getOutputDepth() {
        return outputs.get(0).getHeight();
    }

    public int getOutputVolume() {
        // Product of the first output's width and height; a width of 4 and a height of 3 give 12.
        return outputs.get(0).getWidth() * outputs.get(0).getHeight();
    }

    public int getOutputWidth() {
        return outputs.get(0).getWidth();
    }

    public int getOutputHeight() {
        return outputs.get(0).getHeight();
    }

    public int getOutputAlignment() {
        return outputs.get(0).getDepth();
    }

    public int getOutputLength() {
        return outputs.get(0).getWidth();
    }

    /* -- In */

    public int getInputWidth() {
        // Input width and height come from the outputSizes array rather than from a tensor.
        return TensorShapes.width(outputSizes);
    }

    public int getInputVolume() {
        return TensorShapes.height(outputSizes) * TensorShapes.width(outputSizes);
    }

    public int getInputHeight() {
        return TensorShapes.height(outputSizes);
    }

    public int getInputDepth() {
        return inputs.get(0).getHeight();
    }

    public int getInputSize() {
        return inputs.get(0).getWidth() * inputs.get(0).getHeight();
    }

    public int getInputWidthPadded() {
        return inputs.get(0).getWidth();
    }

    public int getInputAlignment() {
        return inputs.get(0).getDepth();
    }

    public int getKernelDepth() {
        return TensorShapes.strideY(strides);
    }

    /* -- Padding */

    public int getPaddingTop() {
        // Each side is looked up in the array built by the builder's setPadding, which takes top,
        // left, bottom and right in that order.
        return TensorShapes.paddingTop(padding);
    }

    public int getPaddingBottom() {
        return TensorShapes.paddingBottom(padding);
    }

    public int getPaddingLeft() {
        return TensorShapes.paddingLeft(padding);
    }

    public int getPaddingRight() {
        return TensorShapes.paddingRight(padding);
    }

    /* Builder */

    public static class ComputeParamsBuilder {
        /**
         * Each setter stores its value and returns this, so calls chain before build(). Lists and
         * the map start empty, and both work-group arrays start at 1 by 1.
         */
        public final List<Tensor> inputs = new ArrayList<>();
        public final List<Tensor> outputs = new ArrayList<>();
        public final Map<String, Integer> constants = new HashMap<>();

        public final int[] workGroup = new int[]{1, 1};
        public final int[] workGroupSize = new int[]{1, 1};

        public int[] strides;
        public int[] padding;
        public int[] outputSizes;

        public Float alpha;
        public ShortBuffer paramBuffer;
        public int channels;

        /**
         * Accepts null as an element, unlike addOutput.
         */
        public ComputeParamsBuilder addInput(Tensor input) {
            this.inputs.add(input);
            return this;
        }

        public ComputeParamsBuilder addOutput(Tensor output) {
            // A null output is dropped, so passing null leaves the list unchanged.
            if (output != null) this.outputs.add(output);
            return this;
        }

        public ComputeParamsBuilder addInputs(List<Tensor> inputs) {
            this.inputs.addAll(inputs);
            return this;
        }

        public ComputeParamsBuilder setOutputSizes(int width, int height) {
            this.outputSizes = TensorShapes.size(width, height);
            return this;
        }

        public ComputeParamsBuilder setChannels(int channels) {
            this.channels = channels;
            return this;
        }

        /**
         * Overwrites the existing array in place rather than replacing it.
         */
        public ComputeParamsBuilder setWorkGroup(int x, int y) {
            this.workGroup[0] = x;
            this.workGroup[1] = y;
            return this;
        }

        /**
         * A repeated name overwrites the earlier value.
         */
        public ComputeParamsBuilder putConstant(String name, int value) {
            constants.put(name, value);
            return this;
        }

        public ComputeParamsBuilder setParamBuffer(ShortBuffer paramBuffer) {
            this.paramBuffer = paramBuffer;
            return this;
        }

        public ComputeParamsBuilder setStrides(int strideX, int strideY) {
            this.strides = TensorShapes.stride(strideX, strideY);
            return this;
        }

        public ComputeParamsBuilder setPadding(int paddingTop, int paddingLeft, int paddingBottom, int paddingRight) {
            this.padding = TensorShapes.padding(paddingTop, paddingLeft, paddingBottom, paddingRight);
            return this;
        }

        /**
         * Each call makes a new ComputeParams that shares this builder's lists and arrays.
         */
        public ComputeParams build() {
            return new ComputeParams(this);
        }

        /**
         * Static accessors used by the ComputeParams constructor; they return the builder's own
         * objects, not copies.
         */
        public static int getChannels(ComputeParamsBuilder builder) {
            return builder.channels;
        }

        public static Float getAlpha(ComputeParamsBuilder builder) {
            return builder.alpha;
        }

        public static ShortBuffer getParamBuffer(ComputeParamsBuilder builder) {
            return builder.paramBuffer;
        }

        public static List getInputs(ComputeParamsBuilder builder) {
            return builder.inputs;
        }

        public static Map getConstants(ComputeParamsBuilder builder) {
            return builder.constants;
        }

        public static int[] getOutputSizes(ComputeParamsBuilder builder) {
            return builder.outputSizes;
        }

        public static List getOutputs(ComputeParamsBuilder builder) {
            return builder.outputs;
        }

        public static int[] getStrides(ComputeParamsBuilder builder) {
            return builder.strides;
        }

        public static int[] getPadding(ComputeParamsBuilder builder) {
            return builder.padding;
        }

        public static int[] getWorkGroup(ComputeParamsBuilder builder) {
            return builder.workGroup;
        }

        public static int[] getWorkGroupSize(ComputeParamsBuilder builder) {
            return builder.workGroupSize;
        }
    }
}
