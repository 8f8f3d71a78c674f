/*
 * Tests the GPU compute layer by reading back what it hands to GLES through GlesStandIn's sources,
 * calls, texels and textureWidths maps. Networks are put together with the fluent builders on
 * nn.ops.Network for tensors, inputs, convolutions and pooling. The tests then check the generated
 * GLSL, uniform values and weight texels, or the exact messages that the builders and
 * ReduceValidator throw. reset() runs before every test and turns FileUtilsNN.isDebug on, because
 * shape checks only run in debug. The vendor string set on GlesStandIn decides which tensor
 * classes the network builds.
 */
package compute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.opengl.GLES31;

import com.fenriro.utils.ComputeUtils;
import com.fenriro.utils.FileUtilsNN;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import gles.GlesStandIn;
import nn.NetworkTest;
import nn.core.FloatTensor;
import nn.core.HalfTensor;
import nn.core.Layer;
import nn.core.Tensor;
import nn.core.TensorCrop;
import nn.core.TensorSlice;
import nn.layer.ConvolutionOperation;
import nn.ops.ConvolutionBuilder;
import nn.ops.Network;
import shader.ShaderParam;

/** The rules the runtime rests on. */
@RunWith(RobolectricTestRunner.class)
public class ComputeRulesTest {
    /**
     * Weight files and shader files go here; JUnit deletes them after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void reset() {
        // Starts each test from a reset GlesStandIn, so source counts and call lists below hold
        // only this test's work.
        GlesStandIn.reset();
        // ReduceValidator only checks shapes while this is true;
        // reduceValidatorChecksShapesOnlyInDebug turns it off again.
        FileUtilsNN.isDebug = true;
    }

    @After
    public void stopKoin() {
        // Stops any Koin context that building a network started, so the next test can start one
        // again.
        org.koin.core.context.DefaultContextExtKt.stopKoin();
    }

    @Test
    public void everyBuiltShaderCompilesWithGlslang() throws Exception {
        // 2 vendors × 4 group counts give eight network builds, each with its own weights file.
        for (String vendor : new String[]{"Stand-in", "ARM"}) {
            for (int groups : new int[]{0, 1, 3, 4}) {
                GlesStandIn.vendor = vendor;
                Network network = NetworkTest.build(NetworkTest.weights(folder.newFile(), 200));
                Tensor image = network.tensorBuilder().setShape(8, 8, 4, 1).build();
                Tensor out = network.tensorBuilder().setShape(16, 16, 4, 1).build();
                network.multiCameraInputBuilder().setInputNum(1).addOutput(image).build();
                // Scale 2 takes the 8 × 8 input to the 16 × 16 output with a 1 × 1 kernel;
                // weights, bias and alpha are read at the offsets and lengths given.
                network.convolution().setInput(image).addOutput(out).setKernelSize(1, 1).setScale(2, 2)
                        .setWeights(0, 16).setBias(16, 4).setAlpha(20, 4).setGroups(groups).build();
            }
        }
        // 2 × 4 × 7 = 56: the assertion expects seven sources for each vendor and group count.
        assertEquals(2 * 4 * 7, GlesStandIn.sources.size());
        for (String source : GlesStandIn.sources.values()) {
            // The nanoTime suffix keeps names unique, since TemporaryFolder.newFile fails on a
            // name it already created.
            File file = folder.newFile("shader" + System.nanoTime() + ".comp");
            Files.write(file.toPath(), source.getBytes(StandardCharsets.UTF_8));
            // Needs glslangValidator on the PATH; the .comp extension makes it compile the file as
            // a compute shader.
            Process process = new ProcessBuilder("glslangValidator", file.getPath()).redirectErrorStream(true).start();
            String log = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            // Exit code 0 means the shader compiled; on failure the message shows the validator's
            // log followed by the source.
            assertEquals(log + source, 0, process.waitFor());
        }
    }

    /**
     * Builds a conv2D shader with one input, one output and two uniforms, in the given memory and
     * constants modes, and sizes it before source generation.
     */
    private static ComputeShaderBuilder conv(int memoryMode, int constantsMode, Tensor in, Tensor out) {
        ComputeShaderBuilder builder = new ComputeShaderBuilder("shaders/operations/conv2D.glsl", 2)
                .setMemoryMode(memoryMode).setConstantsMode(constantsMode)
                .addInputs(Collections.singletonList(in)).addOutputs(Collections.singletonList(out))
                .addUniforms(Arrays.asList(ShaderParam.of("inputWidth", 8), ShaderParam.of("outputWidth", 4)));
        builder.computeSizes(2);
        return builder;
    }

    @Test
    public void shaderBuilderSubstitutesEveryMarker() {
        HalfTensor base = HalfTensor.createLayered(new int[]{8, 8, 16, 1});
        Tensor slice = new TensorSlice(base, new int[]{8, 8, 4, 1}, 3);

        // Without inputs, outputs and sizes, building the source throws.
        assertThrows(RuntimeException.class, () -> new ComputeShaderBuilder("shaders/operations/conv2D.glsl", 2).buildSource());

        // Memory mode 1 with constants mode 0 gives texture access and a uniform block; activation
        // 1 is ReLU; setSize(2, 1) gives the x-only scale checked below.
        String texture = conv(1, 0, slice, base).setSize(2, 1).setActivation(1).buildSource();
        assertTrue(texture.contains("precision highp float;\nprecision highp int;"));
        // Every shader gets an 8 × 8 × 1 local work group.
        assertTrue(texture.contains("layout(local_size_x = 8, local_size_y = 8, local_size_z = 1) in;"));
        assertTrue(texture.contains("#define TEXTURE"));
        assertTrue(texture.contains(" result = max(result, 0.0);"));
        // Uniforms appear in the order they were added, each with its index as a comment.
        assertTrue(texture.contains("layout(std140, binding = 0) uniform inputUniform {\n    int inputWidth; // 0\n    int outputWidth; // 1\n} params;"));
        // A slice 3 layers in reads at layer offset 3; the unsliced target loses OUT_OFFSET and its "+".
        assertTrue(texture.contains("ivec3(x, y, 3 + (z))"));
        // A zero offset is replaced by spaces, not by "0 +".
        assertTrue(texture.contains("ivec3(x, y,    (z)), v)"));
        // Scale 2 along x, 1 along y: "y / IN_SIZE_Y" loses its operator.
        assertTrue(texture.contains("LOAD(x / 2, y   , iz)"));

        // Memory mode 0 with constants mode 1 gives buffer access with uniforms inlined as
        // constants; activation 3 clamps to the 0 to 6 range.
        String buffer = conv(0, 1, slice, base).setActivation(3).buildSource();
        assertTrue(buffer.contains("#define BUFFER"));
        assertTrue(buffer.contains(" result = min(max(result, 0.0), 6.0);"));
        assertTrue(buffer.contains("const int inputWidth = 8;\nconst int outputWidth = 4;"));
        // With constants inlined, nothing in the shader reads the params block.
        assertFalse(buffer.contains("params."));

        String prelu = conv(0, 1, slice, base).setActivation(4).buildSource();
        // Activation 4 reads one alpha per output slice: packed from a buffer in buffer mode,
        // loaded from an image in texture mode.
        assertTrue(prelu.contains("uvec2 unpackAlpha = alpha_data.elements[gid.z];"));
        assertTrue(conv(1, 1, slice, base).setActivation(4).buildSource().contains("vec4 alpha = imageLoad(alpha_data, ivec3(0, 0, gid.z));"));
        // Without an activation the RELU marker is left in as a comment.
        assertTrue(conv(1, 1, slice, base).buildSource().contains("//[RELU]"));
    }

    @Test
    public void computeParamsLimitsItsOperands() {
        Tensor t = HalfTensor.create(new int[]{1, 1, 4, 1});
        ComputeParams.ComputeParamsBuilder outputs = new ComputeParams.ComputeParamsBuilder().addOutput(t).addOutput(t).addOutput(t);
        // Three outputs are refused with this message.
        assertEquals("Wrong IN Operand Count", assertThrows(RuntimeException.class, outputs::build).getMessage());
        ComputeParams.ComputeParamsBuilder inputs = new ComputeParams.ComputeParamsBuilder().addInputs(Arrays.asList(t, t, t, t, t));
        // Five inputs are refused with this message.
        assertEquals("Wrong OUT Operand Count", assertThrows(RuntimeException.class, inputs::build).getMessage());
        // Two outputs and four inputs pass; the null output is dropped, leaving one.
        ComputeParams params = new ComputeParams.ComputeParamsBuilder().addOutput(null).addOutput(t).addInputs(Arrays.asList(t, t, t, t)).build();
        assertEquals(1, params.getOutputs().size());
    }

    @Test
    public void convolutionBuilderChecksItsSettingsInOrder() throws Exception {
        Network network = new Network();
        Tensor in = network.tensorBuilder().setShape(8, 8, 4, 1).build();
        Tensor out = network.tensorBuilder().setShape(8, 8, 4, 1).build();
        Tensor small = network.tensorBuilder().setShape(4, 8, 4, 1).build();
        // Each case sets one more thing than the case before it, so each message is the first
        // check that fails; the order of checks in build() is what this pins down.
        Object[][] cases = {
                {network.convolution(), "Wrong kernel size in Convolution"},
                {network.convolution().setKernelSize(3, 3).setStride(0, 1), "Wrong stride size in Convolution"},
                {network.convolution().setKernelSize(3, 3).setPadding(-1, 0, 0, 0), "Wrong padding size in Convolution"},
                {network.convolution().setKernelSize(3, 3).setWeights(-1, 1), "Wrong offsets in Convolution"},
                {network.convolution().setKernelSize(3, 3).setWeights(0, 1), "Wrong sizes in Convolution"},
                {network.convolution().setKernelSize(3, 3).setWeights(0, 1).setBias(0, 1), "IN Operand Cannot be NULL"},
                {network.convolution().setKernelSize(3, 3).setWeights(0, 1).setBias(0, 1).setInput(in), "OUTS Operands list Cannot be EMPTY"},
                {network.convolution().setKernelSize(3, 3).setWeights(0, 1).setBias(0, 1).setInput(in).addOutput(out).addOutput(small),
                        "Convolution outputs must be same size"},
                {network.convolution().setKernelSize(3, 3).setWeights(0, 1).setBias(0, 1).setInput(in).addOutput(small),
                        "Operation CONVOLUTION Wrong Reduce Size "},
        };
        for (Object[] c : cases) {
            // The builders are stored as Object, so each is cast back before its build is
            // referenced.
            assertEquals(c[1], assertThrows(RuntimeException.class, ((ConvolutionBuilder) c[0])::build).getMessage());
        }
        // No failed build leaves a layer behind in the network.
        assertTrue(network.layers.isEmpty());
        // A scale of 2 along x only doubles the width, in the check and in the shader.
        Tensor wide = network.tensorBuilder().setShape(16, 8, 4, 1).build();
        network.loadWeights(NetworkTest.weights(folder.newFile(), 20));
        network.convolution().setKernelSize(1, 1).setWeights(0, 16).setBias(16, 4).setInput(in).addOutput(wide).setScale(2, 1).build();
        // Sources from the earlier builds in this test are not cleared, so anyMatch looks for the
        // x-only scale pattern among all of them.
        assertTrue(GlesStandIn.sources.values().stream().anyMatch(s -> s.contains("LOAD(x / 2, y   , iz)")));
    }

    @Test
    public void reduceValidatorChecksShapesOnlyInDebug() {
        int[] kernel = {3, 3};
        int[] stride = {2, 2};
        int[] padding = {1, 1, 1, 1};
        // The arguments run input width and height, output width and height; the 4 × 4 output
        // matches (7 + 1 + 1 − 3) / 2 + 1 = 4 on both axes.
        ReduceValidator.validateReduce("ok", 7, 7, 4, 4, kernel, stride, padding);
        // Padding must have four entries, kernel two and stride two; any other length throws.
        assertThrows(RuntimeException.class, () -> ReduceValidator.validateReduce("p", 7, 7, 4, 4, kernel, stride, new int[3]));
        assertThrows(RuntimeException.class, () -> ReduceValidator.validateReduce("k", 7, 7, 4, 4, new int[1], stride, padding));
        assertThrows(RuntimeException.class, () -> ReduceValidator.validateReduce("s", 7, 7, 4, 4, kernel, new int[3], padding));
        // One wrong extent fails; a 3x1 kernel narrows only the width.
        assertThrows(RuntimeException.class, () -> ReduceValidator.validateReduce("one", 7, 7, 4, 5, kernel, stride, padding));
        // With kernel {3, 1} the height is (7 + 2 − 1) / 2 + 1 = 5, so 4 × 5 passes.
        ReduceValidator.validateReduce("wide", 7, 7, 4, 5, new int[]{3, 1}, stride, padding);
        // The message is "Operation ", the name, then " Wrong Reduce Size ".
        assertEquals("Operation size Wrong Reduce Size ", assertThrows(RuntimeException.class,
                () -> ReduceValidator.validateReduce("size", 7, 7, 5, 5, kernel, stride, padding)).getMessage());
        FileUtilsNN.isDebug = false;
        // Outside debug even a one-entry kernel and a wrong size pass without a check.
        ReduceValidator.validateReduce("off", 7, 7, 5, 5, new int[1], stride, padding);
    }

    @Test
    public void tensorBuilderPicksTheTensorForTheVendor() {
        // After reset the vendor gives HalfTensor tensors.
        Network half = new Network();
        Tensor base = half.tensorBuilder().setShape(8, 8, 8, 1).build();
        assertEquals(HalfTensor.class, base.getClass());
        // Four channels with batch 2 give a HalfTensor of 2 layers.
        assertEquals(2, ((HalfTensor) half.tensorBuilder().setShape(8, 8, 4, 2).build()).layers);
        // setSource makes a slice of the source tensor; setBase alone still builds a HalfTensor
        // here.
        assertEquals(TensorSlice.class, half.tensorBuilder().setShape(8, 8, 4, 1).setSource(base, 1).setBase(base, 0, 0).build().getClass());
        assertEquals(HalfTensor.class, half.tensorBuilder().setShape(8, 8, 4, 1).setBase(base, 0, 0).build().getClass());
        // fromLayer gives a 1 × 1 × 1 × 1 tensor.
        Tensor fromLayer = half.tensorBuilder().fromLayer(3).build();
        assertEquals(Arrays.asList(1, 1, 1, 1), Arrays.asList(fromLayer.getWidth(), fromLayer.getHeight(), fromLayer.getChannels(), fromLayer.getBatch()));

        GlesStandIn.vendor = "arm";
        Network arm = new Network();
        // With "arm" as the vendor the network builds FloatTensor tensors.
        Tensor floats = arm.tensorBuilder().setShape(8, 8, 8, 1).build();
        assertEquals(FloatTensor.class, floats.getClass());
        Tensor crop = arm.tensorBuilder().setShape(8, 8, 4, 1).setBase(floats, 64, 2).build();
        assertEquals(TensorCrop.class, crop.getClass());
        // A crop's offset is the base offset plus the extra argument, 64 + 2 = 66.
        assertEquals(66, crop.getOffset());
        assertEquals(3, ((FloatTensor) arm.tensorBuilder().fromLayer(3).build()).layer);
        // Three tensors are built on arm, but the network lists only two of them.
        assertEquals(2, arm.tensors.size());
    }

    /** The values a step gives its shader, by name. */
    private static Map<String, Integer> shaderParams(ComputeStep step) {
        List<ShaderParam> params = new ArrayList<>();
        // The step fills the list from its own params; if a name occurs twice, the HashMap keeps
        // the later value.
        step.fillParams(params, step.params);
        Map<String, Integer> values = new HashMap<>();
        params.forEach(p -> values.put(p.name, p.value));
        return values;
    }

    @Test
    public void unevenPaddingAndNonSquareKernelsReachTheShadersAsBuilt() throws Exception {
        File file = folder.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Values are written from the loop index so neighbouring weights differ and a
            // misplaced one fails the texel comparison; 52 matches the 48 weights plus 4 biases
            // set below.
            for (int i = 0; i < 52; i++) {
                out.write(i);
                out.write(0);
            }
        }
        for (String vendor : new String[]{"ARM", "Stand-in"}) {
            // Each vendor starts from a reset recorder, so texels and widths below belong to this
            // build only.
            GlesStandIn.reset();
            GlesStandIn.vendor = vendor;
            Network network = new Network();
            network.loadWeights(file.getPath());
            Tensor in = network.tensorBuilder().setShape(8, 8, 4, 1).build();
            Tensor out = network.tensorBuilder().setShape(12, 12, 4, 1).build();
            // setPadding(1, 2, 3, 4) reaches the shader as left 1, top 2, right 3, bottom 4, and
            // with kernel 1 × 3 the output is 8 + 1 + 3 − 1 = 12 wide and 8 + 2 + 4 − 3 = 12 high.
            network.convolution().setInput(in).addOutput(out).setKernelSize(1, 3).setPadding(1, 2, 3, 4)
                    .setWeights(0, 48).setBias(48, 4).build();
            // The pooling step gets the same padding, which the loop checks in the same way.
            network.poolingBuilder().setInput(in).addOutput(out).setKernelSize(2, 2).setStride(1, 1).setPadding(1, 2, 3, 4).build();
            for (Layer layer : network.layers) {
                Map<String, Integer> u = shaderParams((ComputeStep) layer.operation);
                // Left, right, top, bottom, whichever memory mode runs the step.
                assertEquals(Arrays.asList(1, 3, 2, 4), Arrays.asList(u.get("padSizeX_start"), u.get("padSizeX_end"),
                        u.get("padSizeY_start"), u.get("padSizeY_end")));
            }
            if (vendor.equals("ARM")) {
                // The texel comparison runs only for the other vendor.
                continue;
            }
            // The weight texture holds at (kx + kernelSize_x * i, ky) what buffer mode reads at
            // i * kernelPlane + ky * kernelSize_x + kx, for the first four filters.
            ConvolutionOperation conv = (ConvolutionOperation) network.layers.get(0).operation;
            Map<String, Integer> u = shaderParams(conv);
            short[] texels = GlesStandIn.texels.get(conv.weightBuffer);
            int width = GlesStandIn.textureWidths.get(conv.weightBuffer);
            for (int i = 0; i < u.get("channelsCount") * 4; i++) {
                for (int ky = 0; ky < u.get("kernelSize_y"); ky++) {
                    for (int kx = 0; kx < u.get("kernelSize_x"); kx++) {
                        // Four shorts per texel: row ky, column kx plus kernelSize_x for each
                        // earlier filter i.
                        int texel = (ky * width + kx + u.get("kernelSize_x") * i) * 4;
                        // The same weight in buffer order: i whole kernel planes in, then row ky
                        // and column kx, four values each.
                        int element = (i * u.get("kernelPlane") + ky * u.get("kernelSize_x") + kx) * 4;
                        for (int c = 0; c < 4; c++) {
                            assertEquals(network.weights.get(element + c), texels[texel + c]);
                        }
                    }
                }
            }
        }
    }

    private static List<ShaderParam> uniforms(int count) {
        List<ShaderParam> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Names run p0, p1, … and each value equals its index.
            list.add(ShaderParam.of("p" + i, i));
        }
        return list;
    }

    @Test
    public void paramBufferRoundsUniformsUpToSixteenInts() {
        Tensor t = HalfTensor.create(new int[]{4, 4, 4, 1});
        ComputeParams params = new ComputeParams.ComputeParamsBuilder().addOutput(t).addInput(t).build();
        for (int count : new int[]{0, 5, 16, 17}) {
            GlesStandIn.calls.clear();
            // Constructing the step alone sets up its uniform buffer, which is what
            // GlesStandIn.calls records.
            new ComputeStep(1, 0, params, null, 2) {
                @Override
                public String getShaderSource() {
                    return "shaders/operations/max_pool.glsl";
                }

                @Override
                public void fillParams(List<ShaderParam> list, ComputeParams p) {
                    list.addAll(uniforms(count));
                }
            };
            // Rounded up to whole blocks of 16 ints (64 bytes): 0 gives 0, 5 and 16 give 64, 17
            // gives 128.
            int bytes = (count + 15) / 16 * 64;
            // On failure the message lists every recorded call.
            assertTrue(GlesStandIn.calls.toString(), GlesStandIn.calls.contains("bufferData " + GLES31.GL_UNIFORM_BUFFER + " " + bytes));
        }
    }
}
