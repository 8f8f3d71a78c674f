package nn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.opengl.GLES31;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import gles.GlesStandIn;
import nn.core.Tensor;
import nn.layer.ConvolutionOperation;
import nn.ops.Network;

/** The runtime as a library caller uses it: build, compute, release. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void reset() {
        GlesStandIn.reset();
    }

    @After
    public void stopKoin() {
        // Stops any global Koin context that the test's application started, so the next test can
        // start one.
        org.koin.core.context.DefaultContextExtKt.stopKoin();
    }

    /** A weights file of n half floats (1.0 each). */
    public static String weights(File file, int n) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            for (int i = 0; i < n; i++) {
                // Each value is written low byte first, 0x00 then 0x3c, which is half precision
                // 1.0 in little-endian order.
                out.write(0x00);
                out.write(0x3c);
            }
        }
        return file.getPath();
    }

    /** input -> convolution -> pooling -> unpooling -> softmax, on 8x8 images with 4 channels. */
    public static Network build(String weightsFile) {
        Network network = new Network();
        network.loadWeights(weightsFile);
        Tensor image = network.tensorBuilder().setShape(8, 8, 4, 1).build();
        Tensor features = network.tensorBuilder().setShape(8, 8, 4, 1).build();
        Tensor pooled = network.tensorBuilder().setShape(4, 4, 4, 1).build();
        Tensor unpooled = network.tensorBuilder().setShape(8, 8, 4, 1).build();
        Tensor scores = network.tensorBuilder().setShape(8, 8, 4, 1).build();
        network.cameraInputBuilder().setInput(null).addOutput(image).setName("input").build();
        // 3x3 kernels over 4 input and 4 output channels need 3*3*4*4 = 144 weights starting at
        // offset 0, and the 4 biases follow at 144, so a file of 148 halves covers both; padding
        // of 1 on each side keeps the output at 8x8.
        network.convolution().setInput(image).addOutput(features).setKernelSize(3, 3).setPadding(1, 1, 1, 1)
                .setWeights(0, 3 * 3 * 4 * 4).setBias(144, 4).setGroups(1).setName("conv").build();
        // A 2x2 window with stride 2 halves 8x8 to 4x4, and the unpooling below doubles it back to
        // 8x8.
        network.poolingBuilder().setInput(features).addOutput(pooled).setKernelSize(2, 2).setStride(2, 2).setName("pool").build();
        network.unPoolingBuilder().setInput(pooled).addOutput(unpooled).setKernel(2, 2).setName("unpool").build();
        network.softMaxBuilder().setInput(unpooled).setOutput(scores, 1).setName("softmax").build();
        // Called after every tensor and layer has been added.
        network.assignIndices();
        return network;
    }

    private static List<String> calls(String prefix) {
        return GlesStandIn.calls.stream().filter(c -> c.startsWith(prefix)).collect(Collectors.toList());
    }

    @Test
    public void buildsComputesAndReleasesANetwork() throws IOException {
        Network network = build(weights(folder.newFile(), 148));
        // Five layers: input, convolution, pooling, unpooling and softmax, so layers.get(1) is the
        // convolution.
        assertEquals(5, network.layers.size());
        // Cleared so the assertions below count only the calls that compute issues.
        GlesStandIn.calls.clear();

        // 201 is the output texture that the softmax binds at unit 6 below.
        network.compute(new float[16], new int[]{101, 102}, new int[]{201});

        // One dispatch per layer over its target: 8x8 in one 8x8 group, 4x4 in one 4x4 group.
        assertEquals(List.of("dispatch 1 1 1", "dispatch 1 1 1", "dispatch 1 1 1", "dispatch 1 1 1", "dispatch 1 1 1"),
                calls("dispatch"));
        List<String> images = calls("bindImageTexture");
        // Sources at 1 read-only, targets at 5 write-only, convolution weights/bias/alpha at 3, 4, 7.
        assertTrue(images.contains("bindImageTexture 1 " + texture(network, 1) + " " + GLES31.GL_READ_ONLY));
        assertTrue(images.contains("bindImageTexture 5 " + texture(network, 2) + " " + GLES31.GL_WRITE_ONLY));
        assertTrue(images.stream().anyMatch(c -> c.startsWith("bindImageTexture 3 ")));
        assertTrue(images.stream().anyMatch(c -> c.startsWith("bindImageTexture 4 ")));
        assertTrue(images.stream().anyMatch(c -> c.startsWith("bindImageTexture 7 ")));
        // The softmax writes its chosen channel to the caller's output texture at unit 6.
        assertTrue(images.contains("bindImageTexture 6 201 " + GLES31.GL_WRITE_ONLY));
        // Texture mode keeps its uniforms in a buffer at binding 0 for every layer.
        assertEquals(5, calls("bindBufferBase " + GLES31.GL_UNIFORM_BUFFER + " 0 ").size());

        network.release();
        assertTrue(network.layers.isEmpty());
        assertTrue(network.tensors.isEmpty());
    }

    private static int texture(Network network, int index) {
        // Assumes texture mode, where each tensor is a HalfTensor holding a texture name.
        return ((nn.core.HalfTensor) network.tensors.get(index)).texture;
    }

    @Test
    public void armVendorsRunOnStorageBuffers() throws IOException {
        // Set before building, so the runtime sees an ARM vendor from the start.
        GlesStandIn.vendor = "ARM Mali";
        Network network = build(weights(folder.newFile(), 148));
        GlesStandIn.calls.clear();
        network.compute(new float[16], new int[]{101, 102}, new int[]{201});
        List<String> buffers = calls("bindBufferBase " + GLES31.GL_SHADER_STORAGE_BUFFER);
        // Sources at 1, targets at 5, weights/bias/alpha at 3, 4, 7; constants are compiled in.
        for (int binding : new int[]{1, 3, 4, 5, 7}) {
            assertTrue(buffers.stream().anyMatch(c -> c.startsWith("bindBufferBase " + GLES31.GL_SHADER_STORAGE_BUFFER + " " + binding + " ")));
        }
        // Binds buffer name 0 at uniform binding 0, which in GL detaches any buffer, once per
        // layer.
        assertTrue(calls("bindBufferBase " + GLES31.GL_UNIFORM_BUFFER + " 0 0").size() == 5);
        // Releasing frees the convolution's alpha buffer with its weights and bias.
        int alpha = ((ConvolutionOperation) network.layers.get(1).operation).alphaBuffer;
        network.release();
        // The alpha buffer's name appears among the delete calls after release.
        assertTrue(calls("delete").contains("delete " + alpha));
    }
}
