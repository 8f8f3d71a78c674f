package nn.core;

/**
 * Small int arrays that describe shapes. A size, kernel or stride is {x, y}; padding is
 * {left, top, right, bottom}, in the order the builders pass it; a tensor shape is
 * {width, height, channels, batch}.
 */
public final class TensorShapes {
    private TensorShapes() {
    }

    public static int[] size(int width, int height) {
        return new int[]{width, height};
    }

    public static int[] toKernelSize(int width, int height) {
        return size(width, height);
    }

    public static int width(int[] size) {
        return size[0];
    }

    public static int height(int[] size) {
        return size[1];
    }

    public static int[] stride(int x, int y) {
        return new int[]{x, y};
    }

    public static int[] toStride(int x, int y) {
        return stride(x, y);
    }

    public static int strideX(int[] stride) {
        return stride[0];
    }

    public static int strideY(int[] stride) {
        return stride[1];
    }

    public static int[] padding(int left, int top, int right, int bottom) {
        return new int[]{left, top, right, bottom};
    }

    public static int[] toPadding(int left, int top, int right, int bottom) {
        return padding(left, top, right, bottom);
    }

    // The operations read each side through the accessor paired with its uniform, which is not
    // the one of the same name: padSizeX_start (left) through paddingRight, padSizeX_end (right)
    // through paddingLeft, padSizeY_start (top) through paddingBottom and padSizeY_end (bottom)
    // through paddingTop. Each accessor returns the side its uniform needs.

    public static int paddingTop(int[] padding) {
        return padding[3];
    }

    public static int paddingLeft(int[] padding) {
        return padding[2];
    }

    public static int paddingBottom(int[] padding) {
        return padding[1];
    }

    public static int paddingRight(int[] padding) {
        return padding[0];
    }

    /**
     * The number of dimensions up to the last one above 1: {8, 8, 4, 1} has rank 3, {8, 8, 4, 2}
     * rank 4.
     */
    public static int rank(int[] shape) {
        int rank = shape.length;
        while (rank > 0 && shape[rank - 1] <= 1) {
            rank--;
        }
        return rank;
    }
}
