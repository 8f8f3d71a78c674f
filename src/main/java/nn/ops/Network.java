/*
 * Holds a network's layers and tensors on the GPU. Builders from the factory methods call back
 * into the add* methods, each of which constructs one GL operation between two GL error checks and
 * appends it as a Layer. The tensor factories record what they allocate. compute() runs the layers
 * in insertion order, and release() frees layers and recorded tensors. The vendor string read at
 * construction picks float tensors on ARM GPUs and half-precision ones elsewhere, and both vendor
 * flags are passed to every operation.
 */
package nn.ops;

import android.opengl.GLES31;

import app.gl.GlUtils;
import com.fenriro.utils.FileUtilsNN;
import compute.ComputeParams;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import nn.core.FloatTensor;
import nn.core.HalfTensor;
import nn.core.Layer;
import nn.core.Releasable;
import nn.core.Tensor;
import nn.core.TensorCrop;
import nn.core.TensorShapes;
import nn.core.TensorSlice;
import nn.layer.ConvolutionOperation;
import nn.layer.InputCameraOperation;
import nn.layer.InputDirectOperation;
import nn.layer.MaxPoolOperation;
import nn.layer.SoftmaxOperation;
import nn.layer.UnPoolOperation;
import nn.runtime.Computable;

public class Network implements Computable, Releasable {
    /**
     * Only tensors from newTensor, newTensorShape and newTensorWithShape are recorded here; crop
     * and reshape views are returned without being added.
     */
    public List<Tensor> tensors = new ArrayList<>();
    public List<Layer> layers = new ArrayList<>();
    public ShortBuffer weights;
    /**
     * notArm and arm are complementary 0/1 flags: an ARM vendor gives notArm 0 and arm 1, and any
     * other vendor gives the reverse.
     */
    public final int notArm;
    public final int arm;

    public Network() {
        // Reads GL_VENDOR, so construction needs a current OpenGL ES context on the calling
        // thread. Uppercasing makes the ARM match case-insensitive.
        final String vendor = GLES31.glGetString(GLES31.GL_VENDOR).toUpperCase(Locale.ENGLISH);
        notArm = vendor.contains("ARM") ? 0 : 1;
        arm = vendor.contains("ARM") ? 1 : 0;
    }

    public void addSoftMax(ComputeParams params, String name) {
        GlUtils.checkGlError("create SoftMax Start");
        final SoftmaxOperation operation = new SoftmaxOperation(notArm, arm, params);
        GlUtils.checkGlError("create SoftMax End");
        layers.add(new Layer(3, operation, name));
    }

    public void addUnPooling(ComputeParams params, String name) {
        GlUtils.checkGlError("create UnPooling START");
        final UnPoolOperation operation = new UnPoolOperation(notArm, arm, params);
        GlUtils.checkGlError("create UnPooling END");
        layers.add(new Layer(2, operation, name));
    }

    @Override
    public void compute(float[] sourceBuffer, int[] sourceSize, int[] sourceBytesPerRow) {
        final int l = layers.size();
        for (int i = 0; i < l; ++i) {
            GlUtils.checkGlError(" ERROR BEFORE [" + i + "] = " + layers.get(i).toString());
            layers.get(i).compute(sourceBuffer, sourceSize, sourceBytesPerRow);
            GlUtils.checkGlError(" ERROR AFTER [" + i + "]= " + layers.get(i).toString());
            }
    }

    public Tensor newTensor(int layerIndex) {
       final Tensor tensor;
        // On ARM the tensor comes from the layer index; elsewhere a 1x1x1x1 half tensor is created
        // and layerIndex goes unused.
        if (notArm == 0) {
            tensor = FloatTensor.fromLayer(layerIndex);
        } else {
            tensor = HalfTensor.create(new int[] {1,1,1,1});
            
        }
        tensors.add(tensor);
        return tensor;
    }

    public Tensor reshapeTensor(Tensor source, int []shape, int layer) {
       // The cast requires source to be a HalfTensor.
       return new TensorSlice((HalfTensor)source, shape, layer);
    }
    public Tensor cropTensor(Tensor source, int []shape, int offset, int layer) {
       // Offset and layer are multiplied by source.unitSize() before the crop is made; the cast
       // requires a FloatTensor source.
       return new TensorCrop((FloatTensor) source, shape, offset * source.unitSize(), layer * source.unitSize());
    }

    public Tensor newTensorShape(int[] shape) {
        Tensor tensor;
        if (notArm == 0) {
            if (TensorShapes.rank(shape) >= 4) {
                tensor = FloatTensor.createLayered(shape);

            } else {
                tensor = FloatTensor.create(shape);
            }
        } else {
            if (TensorShapes.rank(shape) >= 4) {
                tensor = HalfTensor.createLayered(shape);

            } else {
                tensor = HalfTensor.create(shape);
            }
        }
        tensors.add(tensor);
        return tensor;
    }

    public ConvolutionBuilder convolution() {
        // Passes the current weights reference, so loadWeights must run first or the builder holds
        // null.
        return new ConvolutionBuilder(this, weights);
    }

    public CameraInputBuilder cameraInputBuilder() {
        return new CameraInputBuilder(this);
    }

    public MultiCameraInputBuilder multiCameraInputBuilder() {
        return new MultiCameraInputBuilder(this);
    }

    public PoolingBuilder poolingBuilder() {
        return new PoolingBuilder(this);
    }

    public SoftMaxBuilder softMaxBuilder() {
        return new SoftMaxBuilder(this);
    }

    public TensorBuilder tensorBuilder() {
        return new TensorBuilder(this);
    }

    public UnPoolingBuilder unPoolingBuilder() {
        return new UnPoolingBuilder(this);
    }

    @Override
    public void release() {
        // Layers are released before tensors. Both lists are then cleared, so a second call finds
        // nothing to release.
        for (Layer l : layers) l.release();
        for (Tensor t : tensors) t.release();

        layers.clear();
        tensors.clear();
    }

    /**
     * Sets each layer's index to its list position; layers added after this call get no index.
     */
    public void assignIndices() {
        final int s = layers.size();
        for (int i = 0; i < s; ++i) {
            layers.get(i).setIndex(i);
        }
    }

    public void addCameraInput(ComputeParams params, String name) {
        GlUtils.checkGlError("createCameraInput Start");
        final InputCameraOperation operation = new InputCameraOperation(notArm, arm, params);
        GlUtils.checkGlError("createCameraInput End");
        layers.add(new Layer(1, operation, name));
    }

    public void loadWeights(String fileName) {
        weights = FileUtilsNN.readWeights(fileName);
    }

    public boolean isArm() {
        return notArm == 0;
    }

    public Tensor newTensorWithShape(int[] shape) {
        // Always half precision, whatever the vendor. Rank 1 gives a plain tensor; any other rank
        // gives a layered one.
        HalfTensor halfTensor = TensorShapes.rank(shape) == 1 ? HalfTensor.create(shape) : HalfTensor.createLayered(shape);
        tensors.add(halfTensor);
        return halfTensor;
    }

    public void addConvolution(ComputeParams params, String name) {
        GlUtils.checkGlError("createConvolution2D Start");
        // Only convolution also receives the network-wide weights buffer.
        final ConvolutionOperation operation = new ConvolutionOperation(notArm, arm, params, weights);
        GlUtils.checkGlError("createConvolution2D End");
        layers.add(new Layer(2, operation, name));
    }

    public void addMultiCameraInput(ComputeParams params, String name) {
        GlUtils.checkGlError("createCameraInput Start");
        final InputDirectOperation operation = new InputDirectOperation(notArm, arm, params);
        GlUtils.checkGlError("createCameraInput End");
        layers.add(new Layer(1, operation, name));
    }

    public void addMaxPooling(ComputeParams params, String name) {
        GlUtils.checkGlError("createMaxPooling Start");
        final MaxPoolOperation operation = new MaxPoolOperation(notArm, arm, params);
        GlUtils.checkGlError("createMaxPooling End");
        layers.add(new Layer(2, operation, name));
    }
}
