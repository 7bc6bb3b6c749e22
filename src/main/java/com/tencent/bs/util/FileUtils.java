/*
 * Provides file helpers that read a whole file into a caller's stream, replace a file with a byte
 * array, and delete regular files. Each helper reports failure as false instead of throwing. The
 * read path can borrow its copy buffer from a ByteArrayPool and always gives a borrowed buffer
 * back in finally.
 */
package com.tencent.bs.util;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {
    public static boolean isExternalStorageWritable() {
        // Requires both a mounted state and a writable storage root.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && Environment.getExternalStorageDirectory().canWrite();
    }

    public static boolean readFile(String str, ByteArrayOutputStream byteArrayOutputStream) {
        return readFile(str, byteArrayOutputStream, null);
    }

    /**
     * Appends to whatever the stream already holds. A missing file reports length 0 and returns
     * false before anything is opened. A pooled buffer may be longer than 8192, and read then
     * fills all of it.
     */
    public static boolean readFile(String str, ByteArrayOutputStream byteArrayOutputStream, ByteArrayPool byteArrayPool) {
        if (str == null) {
            return false;
        }
        File file = new File(str);
        if (byteArrayOutputStream == null || file.length() == 0) {
            return false;
        }
        FileInputStream fileInputStream = null;
        byte[] buffer = null;
        try {
            fileInputStream = new FileInputStream(file);
            buffer = byteArrayPool != null ? byteArrayPool.getBuffer(8192) : new byte[8192];
            while (true) {
                int read = fileInputStream.read(buffer);
                if (-1 == read) {
                    break;
                }
                byteArrayOutputStream.write(buffer, 0, read);
            }
        } catch (Exception ignored) {
            // whatever was read before the failure still counts
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException ignored) {
                }
            }
            // Only a buffer that came from a pool is returned, so an array allocated here never
            // enters a pool.
            if (buffer != null && byteArrayPool != null) {
                byteArrayPool.returnBuffer(buffer);
            }
        }
        // Success means the stream is non-empty afterwards, so a partial read that stopped on an
        // exception still returns true.
        return byteArrayOutputStream.size() > 0;
    }

    /**
     * An existing regular file is deleted first; the new file is then created and written in a
     * single call. If creation or writing throws IOException, for example because the parent
     * directory is missing, any file left behind is deleted and the method returns false.
     */
    public static boolean writeFile(byte[] data, String path) {
        if (data == null) {
            return false;
        }
        File file = new File(path);
        if (file.exists()) {
            deleteFile(path);
        }
        FileOutputStream fileOutputStream = null;
        try {
            file.createNewFile();
            fileOutputStream = new FileOutputStream(file);
            fileOutputStream.write(data);
            return true;
        } catch (FileNotFoundException ignored) {
            return false;
        } catch (IOException ignored) {
            try {
                file.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    public static boolean deleteFile(String str) {
        File file = new File(str);
        // Directories and missing paths return false, and nothing is touched.
        return file.exists() && file.isFile() && file.delete();
    }
}
