package com.fenriro.utils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

public final class FileUtilsNN {
    /**
     * Checks such as ReduceValidator's run while this is set.
     */
    public static boolean isDebug = true;

    private FileUtilsNN() {
    }

    /**
     * Reads a weights file: 16-bit half floats, little endian, into a direct buffer in native order.
     */
    public static ShortBuffer readWeights(String fileName) {
        final File file = new File(fileName);
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            final byte[] bytes = new byte[(int) file.length()];
            in.readFully(bytes);
            final ShortBuffer values = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
            final ShortBuffer result = ByteBuffer.allocateDirect(bytes.length / 2 * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
            result.put(values).rewind();
            return result;
        } catch (IOException e) {
            throw new RuntimeException("Cannot read weights " + fileName, e);
        }
    }
}
