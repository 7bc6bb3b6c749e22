/*
 * Stream and array helpers: readAll drains an InputStream into memory in 2048-byte chunks until
 * end of stream, leaving the stream open and letting IOException propagate; isEmpty treats null
 * and zero-length arrays alike.
 */
package com.tencent.bs.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class IoUtils {
    public static byte[] readAll(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[2048];
        while (true) {
            int read = inputStream.read(buffer);
            if (read == -1) {
                break;
            }
            byteArrayOutputStream.write(buffer, 0, read);
        }
        byteArrayOutputStream.flush();
        return byteArrayOutputStream.toByteArray();
    }

    public static boolean isEmpty(byte[] data) {
        return data == null || data.length == 0;
    }
}
