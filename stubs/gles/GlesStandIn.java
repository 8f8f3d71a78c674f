// Stand-in for OpenGL ES (a device and renderer, not available here): Robolectric shadows of
// GLES20/30/31 that hand out names for shaders, programs, buffers and textures, answer GL_VENDOR,
// answer status queries with what happened, and record what was bound, uploaded, dispatched and
// deleted.
// Registered in robolectric.properties; every other GL call stays Robolectric's no-op.
package gles;

import android.opengl.GLES20;
import android.opengl.GLES30;
import android.opengl.GLES31;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.Buffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class GlesStandIn {
    /** What GL_VENDOR answers; "ARM" selects the buffer memory mode. */
    public static String vendor = "Stand-in";
    /** Bindings, uploads, dispatches and deletions in call order, one line each. */
    public static final List<String> calls = new ArrayList<>();
    /** Each texture's width and uploaded texels (halves, layer by layer, row by row), by name. */
    public static final Map<Integer, Integer> textureWidths = new HashMap<>();
    public static final Map<Integer, short[]> texels = new HashMap<>();
    private static int boundTexture;
    /** Each shader's source, by shader name. */
    public static final Map<Integer, String> sources = new HashMap<>();
    private static final Set<Integer> compiled = new HashSet<>();
    private static final Map<Integer, List<Integer>> attached = new HashMap<>();
    private static final Set<Integer> linked = new HashSet<>();
    private static int names;

    private GlesStandIn() {
    }

    public static void reset() {
        vendor = "Stand-in";
        calls.clear();
        sources.clear();
        textureWidths.clear();
        texels.clear();
        compiled.clear();
        attached.clear();
        linked.clear();
    }

    private static void generate(int n, int[] ids, int offset) {
        for (int i = 0; i < n; i++) {
            // One counter names buffers, textures, shaders and programs alike, so no two objects
            // share a name, while GL keeps a separate namespace for each kind of object.
            ids[offset + i] = ++names;
        }
    }

    private static void delete(int n, int[] ids, int offset) {
        for (int i = 0; i < n; i++) {
            calls.add("delete " + ids[offset + i]);
        }
    }

    @Implements(GLES20.class)
    public static class Gles20 {
        @Implementation
        protected static String glGetString(int name) {
            // Every query other than GL_VENDOR, GL_EXTENSIONS included, gets this fixed text,
            // where a device answers each name with its own string.
            return name == GLES20.GL_VENDOR ? vendor : "OpenGL ES 3.1 stand-in";
        }

        @Implementation
        protected static void glGenBuffers(int n, int[] buffers, int offset) {
            generate(n, buffers, offset);
        }

        @Implementation
        protected static void glGenTextures(int n, int[] textures, int offset) {
            generate(n, textures, offset);
        }

        @Implementation
        protected static void glDeleteBuffers(int n, int[] buffers, int offset) {
            delete(n, buffers, offset);
        }

        @Implementation
        protected static void glDeleteTextures(int n, int[] textures, int offset) {
            delete(n, textures, offset);
        }

        @Implementation
        protected static void glBindTexture(int target, int texture) {
            boundTexture = texture;
        }

        @Implementation
        protected static int glCreateShader(int type) {
            return ++names;
        }

        @Implementation
        protected static int glCreateProgram() {
            return ++names;
        }

        @Implementation
        protected static void glShaderSource(int shader, String source) {
            sources.put(shader, source);
        }

        @Implementation
        protected static void glCompileShader(int shader) {
            // Any shader with a source counts as compiled, whatever its GLSL says, where a device
            // compiler can reject it.
            if (sources.containsKey(shader)) {
                compiled.add(shader);
            }
        }

        @Implementation
        protected static void glAttachShader(int program, int shader) {
            attached.computeIfAbsent(program, p -> new ArrayList<>()).add(shader);
        }

        @Implementation
        protected static void glLinkProgram(int program) {
            final List<Integer> shaders = attached.get(program);
            if (shaders != null && compiled.containsAll(shaders)) {
                linked.add(program);
            }
        }

        @Implementation
        protected static void glGetShaderiv(int shader, int name, int[] params, int offset) {
            // Every name but GL_COMPILE_STATUS reads 0 here, GL_INFO_LOG_LENGTH included, unlike
            // GL.
            params[offset] = name == GLES20.GL_COMPILE_STATUS && compiled.contains(shader) ? 1 : 0;
        }

        @Implementation
        protected static void glGetProgramiv(int program, int name, int[] params, int offset) {
            params[offset] = name == GLES20.GL_LINK_STATUS && linked.contains(program) ? 1 : 0;
        }

        @Implementation
        protected static String glGetShaderInfoLog(int shader) {
            return sources.containsKey(shader) ? "" : "no source";
        }

        @Implementation
        protected static void glUseProgram(int program) {
            calls.add("useProgram " + program);
        }

        @Implementation
        protected static void glBufferData(int target, int size, Buffer data, int usage) {
            calls.add("bufferData " + target + " " + size);
        }
    }

    @Implements(GLES30.class)
    public static class Gles30 {
        @Implementation
        protected static void glBindBufferBase(int target, int index, int buffer) {
            calls.add("bindBufferBase " + target + " " + index + " " + buffer);
        }

        @Implementation
        protected static void glTexStorage3D(int target, int levels, int format, int width, int height, int depth) {
            calls.add("texStorage3D " + width + "x" + height + "x" + depth);
        }

        @Implementation
        protected static void glTexSubImage3D(int target, int level, int x, int y, int z, int width, int height, int depth,
                                              int format, int type, Buffer pixels) {
            final ShortBuffer halves = ((ShortBuffer) pixels).duplicate();
            final short[] copy = new short[halves.remaining()];
            halves.get(copy);
            // Each upload replaces the texture's whole record and ignores x, y and z, where GL
            // writes only that region into the texture's storage.
            textureWidths.put(boundTexture, width);
            texels.put(boundTexture, copy);
        }
    }

    @Implements(GLES31.class)
    public static class Gles31 {
        @Implementation
        protected static void glDispatchCompute(int x, int y, int z) {
            calls.add("dispatch " + x + " " + y + " " + z);
        }

        @Implementation
        protected static void glBindImageTexture(int unit, int texture, int level, boolean layered, int layer, int access, int format) {
            calls.add("bindImageTexture " + unit + " " + texture + " " + access);
        }
    }
}
