/*
 * Reads a shader text resource from the classpath into a list of its lines, using the class loader
 * that loaded ShaderLoader.
 */
package app.gl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class ShaderLoader {
    private ShaderLoader() {
    }

    /**
     * The lines of a shader that ships with the code, by its resource path.
     */
    public static List<String> loadShaderSource(String path) {
        // The path is resolved from the class loader's root, so it takes no leading slash, unlike
        // Class.getResourceAsStream.
        final InputStream stream = ShaderLoader.class.getClassLoader().getResourceAsStream(path);
        if (stream == null) {
            throw new RuntimeException("Shader not found: " + path);
        }
        final List<String> lines = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
            // readLine strips the line terminators, so code that joins these lines back into a
            // source must add them again.
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                lines.add(line);
            }
        } catch (IOException e) {
            throw new RuntimeException("Cannot read shader " + path, e);
        }
        return lines;
    }
}
