/*
 * Decompresses an in-memory gzip buffer into a new byte array, copying through a 4 KB buffer.
 */
package viva.ch.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

/**
 * gzip 解压
 */
public class GZIP {

    /** 解压 gzip 数据 */
    public static byte[] inflate(byte[] data) throws IOException {
        // The constructor already reads the gzip header, so input that is not gzip throws
        // IOException here, before the try block.
        GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
        // Twice the input length is only the starting capacity; the stream grows as needed.
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 2);
        try {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        return out.toByteArray();
    }
}
