/*
 * In debug builds, checks that a window operation's declared output size agrees with its input
 * size, kernel, stride and padding, after first checking the array lengths. Outside debug builds
 * it returns at once without any checks.
 */
package compute;

import com.fenriro.utils.FileUtilsNN;

import nn.core.TensorShapes;

public class ReduceValidator {

    public static void validateReduce(String name, int sizeWidth, int sizeHeight, int resultWidth, int resultHeight, int[] kernel, int[] stride, int[] padding) {
        if (!FileUtilsNN.isDebug) return;

        if (padding.length != 4) {
            throw new RuntimeException("Wrong padding for REDUCE. " + "Padding.length = " + padding.length);
        }

        if (kernel.length != 2) {
            throw new RuntimeException("Wrong kernel for REDUCE. " + "Kernel.length = " + kernel.length);
        }

        if (stride.length != 2) {
            throw new RuntimeException("Wrong stride for REDUCE. " + "Padding.length = " + stride.length);
        }

        int paddingBottom = TensorShapes.paddingBottom(padding);
        int paddingTop = TensorShapes.paddingTop(padding);
        int paddingRight = TensorShapes.paddingRight(padding);
        int paddingLeft = TensorShapes.paddingLeft(padding);

        int kernelHeight = TensorShapes.height(kernel);
        int strideWidth = TensorShapes.strideX(stride);
        int kernelWidth = TensorShapes.width(kernel);
        int strideHeight = TensorShapes.strideY(stride);

        // The expected extent is (input - kernel + both paddings) / stride + 1, using integer
        // division. An input of 7, a kernel of 3, padding of 1 on each side and a stride of 2 give
        // 6/2 + 1 = 4. A stride of 0 throws ArithmeticException.
        int outHeight = (sizeWidth - kernelWidth + paddingRight + paddingLeft) / strideWidth + 1;
        int outWidth = (sizeHeight - kernelHeight + paddingBottom + paddingTop) / strideHeight + 1;

        // The width-based result is compared with resultWidth, and the height-based result with
        // resultHeight.
        if (outHeight != resultWidth || outWidth != resultHeight) {
            throw new RuntimeException("Operation " + name + " Wrong Reduce Size ");
        }
    }

}
