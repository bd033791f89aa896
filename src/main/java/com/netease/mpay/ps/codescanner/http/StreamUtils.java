/*
 * Copies an input stream into a byte array in 4096-byte chunks.
 */
package com.netease.mpay.ps.codescanner.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtils {
    /** Reads the stream to its end, closes it and returns its bytes. */
    public static byte[] readBytes(InputStream is) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = is.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } finally {
            // The stream is closed even when a read throws, so callers never close it themselves;
            // the IOException still reaches them.
            is.close();
        }
    }
}
