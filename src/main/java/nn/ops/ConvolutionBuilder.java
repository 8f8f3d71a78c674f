/*
 * Describes one convolution layer. Chained setters fill the kernel, stride, padding, scale, group
 * and weight-buffer fields. build() validates them, checks the geometry through ReduceValidator,
 * packs everything into ComputeParams and hands it to Network.addConvolution. The weight buffer is
 * taken from the Network when the builder is created, so weights must be loaded before that.
 * Offsets and sizes travel as named constants beside the whole buffer, which is never sliced here.
 */
package nn.ops;

import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;

import compute.ComputeParams;
import compute.ReduceValidator;
import nn.core.Tensor;
import nn.core.TensorShapes;

public class ConvolutionBuilder extends OpBuilder {
    public final Network network;
    public final List<Tensor> outputs = new ArrayList<>();
    /**
     * Shared weight buffer captured at construction; it is null if the Network had not loaded
     * weights yet.
     */
    public final ShortBuffer weightBuffer;
    public Tensor input;
    public int kernelW;
    public int kernelH;
    public int padLeft, padTop, padRight, padBottom;
    /**
     * Strides default to 1, so an unset stride still passes the positivity check in build().
     */
    public int strideW = 1, strideH = 1;
    /**
     * The weight, bias and alpha offset/size pairs index into weightBuffer. build() requires
     * weight and bias sizes above zero but never checks the alpha pair, so leaving alpha unset
     * passes zeros.
     */
    public int weightOffset;
    public int weightSize;
    public int biasOffset;
    public int biasSize;
    public int alphaOffset;
    public int alphaSize;
    /**
     * Scale multiplies the input width and height before validation; the default of 1 leaves them
     * unchanged.
     */
    public int scaleW = 1, scaleH = 1;
    /**
     * Defaults to 0 and is passed on unchecked as the channel setting.
     */
    public int groups = 0;
    public String name;

    public ConvolutionBuilder(Network network, ShortBuffer floatBuffer) {
        this.network = network;
        weightBuffer = floatBuffer;
    }

    public ConvolutionBuilder setGroups(int g) {
        groups = g;
        return this;
    }

    public ConvolutionBuilder setAlpha(int offset, int size) {
        alphaOffset = offset;
        alphaSize = size;
        return this;
    }

    public ConvolutionBuilder setPadding(int left, int top, int right, int bottom) {
        padLeft = left;
        padTop = top;
        padRight = right;
        padBottom = bottom;
        return this;
    }

    public ConvolutionBuilder setInput(Tensor tensor) {
        input = tensor;
        return this;
    }

    public ConvolutionBuilder setName(String s) {
        name = s;
        return this;
    }

    /**
     * Checks run in a fixed order: kernel, stride, padding, offsets, sizes, input, output list,
     * output sizes. Each one throws a RuntimeException naming the first failure, so nothing
     * reaches the Network unless every check passes.
     */
    public void build() {
        if (kernelW > 0 && kernelH > 0) {
            if (strideW > 0 && strideH > 0) {
                if (padLeft >= 0 && padTop >= 0 && padRight >= 0 && padBottom >= 0) {
                    if (weightOffset >= 0 && biasOffset >= 0) {
                        if (weightSize > 0 && biasSize > 0) {
                            if (input == null) throw new RuntimeException("IN Operand Cannot be NULL");
                            if (outputs.isEmpty())
                                throw new RuntimeException("OUTS Operands list Cannot be EMPTY");
                            // With several outputs, each must match the first one's width and
                            // height, because only outputs.get(0) feeds the size validation below.
                            if (outputs.size() > 1) {
                                final int firstWidth = outputs.get(0).width();
                                final int firstHeight = outputs.get(0).height();
                                for (int i = 1; i < outputs.size(); ++i) {
                                    if (outputs.get(i).width() != firstWidth || outputs.get(i).height() != firstHeight) {
                                        throw new RuntimeException("Convolution outputs must be same size");
                                    }
                                }
                            }
                            final int inWidth = input.width();
                            final int inHeight = input.height();
                            final int outWidth = outputs.get(0).width();
                            final int outHeight = outputs.get(0).height();

                            final int[] padding = TensorShapes.toPadding(padLeft, padTop, padRight, padBottom);
                            final int[] stride = TensorShapes.toStride(strideW, strideH);
                            final int[] size = TensorShapes.toKernelSize(kernelW, kernelH);

                            // Input dimensions are scaled first. For example, a 32x32 input with
                            // scale 2 is validated as 64x64 against the output size, kernel,
                            // stride and padding.
                            ReduceValidator.validateReduce("CONVOLUTION", inWidth * scaleW, inHeight * scaleH, outWidth, outHeight, size, stride, padding);
                            final ComputeParams.ComputeParamsBuilder builder = new ComputeParams.ComputeParamsBuilder();
                            builder.addOutput(input);
                            builder.addInputs(outputs);
                            builder.setChannels(groups);
                            builder.setOutputSizes(kernelW, kernelH);
                            builder.setStrides(strideW, strideH);
                            builder.setPadding(padLeft, padTop, padRight, padBottom);
                            builder.setWorkGroup(scaleW, scaleH);
                            // These string keys are the only way the offsets and sizes reach the
                            // operation; the buffer set below is passed whole.
                            builder.putConstant("WEIGHT_OFFSET", weightOffset);
                            builder.putConstant("WEIGHT_SIZE", weightSize);
                            builder.putConstant("BIAS_OFFSET", biasOffset);
                            builder.putConstant("BIAS_SIZE", biasSize);
                            builder.putConstant("ALPHA_OFFSET", alphaOffset);
                            builder.putConstant("ALPHA_SIZE", alphaSize);
                            builder.setParamBuffer(weightBuffer);

                            final ComputeParams params = builder.build();

                            // The layer is appended to the end of the network's list, and
                            // compute() runs layers in list order, so build order is execution
                            // order.
                            network.addConvolution(params, name);
                        } else {
                            throw new RuntimeException("Wrong sizes in Convolution");
                        }
                    } else {
                        throw new RuntimeException("Wrong offsets in Convolution");
                    }
                } else {
                    throw new RuntimeException("Wrong padding size in Convolution");
                }
            } else {
                throw new RuntimeException("Wrong stride size in Convolution");
            }
        } else {
            throw new RuntimeException("Wrong kernel size in Convolution");
        }
    }

    public ConvolutionBuilder setBias(int offset, int size) {
        biasOffset = offset;
        biasSize = size;
        return this;
    }

    public ConvolutionBuilder addOutput(Tensor tensor) {
        outputs.add(tensor);
        return this;
    }

    public ConvolutionBuilder setScale(int x, int y) {
        scaleW = x;
        scaleH = y;
        return this;
    }

    /**
     * Setters overwrite without validation; all checking waits until build().
     */
    public ConvolutionBuilder setKernelSize(int x, int y) {
        kernelW = x;
        kernelH = y;
        return this;
    }

    public ConvolutionBuilder setStride(int x, int y) {
        strideW = x;
        strideH = y;
        return this;
    }

    public ConvolutionBuilder setWeights(int weightOffset, int weightSize) {
        this.weightOffset = weightOffset;
        this.weightSize = weightSize;
        return this;
    }
}
