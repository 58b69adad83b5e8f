/*
 * Decompresses a whole gzip byte array in memory into a new array.
 */
package com.iflytek.lab.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

public class GzipUtils {

    /**
     * The bytes gzip-decompressed.
     */
    public static byte[] unGzip(byte[] data) throws IOException {
        // The constructor reads the gzip header, so input that is not gzip fails here with an
        // IOException.
        GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
        try {
            // The buffer starts at twice the input size and grows as needed.
            ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 2);
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            // Closing the gzip stream also closes the byte stream beneath it.
            in.close();
        }
    }
}
