/*
 * File helpers for the SDK's storage directory. They read whole files into memory, create files
 * and directories idempotently, and zip a file or directory tree. compress builds on addToZip,
 * which in turn reads each file through file2ByteArray. A failed compress deletes its partial
 * archive.
 */
package com.tencent.gcloud.transceivertool.util;

import android.content.Context;

import com.tencent.gcloud.transceivertool.constant.ConfigConsts;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileUtil {
    /**
     * The SDK's base directory: the app's external files dir, else its internal files dir; "" without
     * a context. Both lie under the package's own directory.
     */
    public static String getExFileDir(Context context) {
        if (context == null) {
            return "";
        }
        File dir = null;
        try {
            dir = context.getExternalFilesDir(null);
        } catch (Exception e) {
            LogUtil.w(ConfigConsts.LOG_TAG, "[FileUtil.getExFileDir]" + e.toString());
        }
        // getExternalFilesDir can return null, for example when external storage is unavailable,
        // and the internal files dir then serves as the fallback.
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath();
    }

    public static boolean checkFileExsits(String path) {
        return path != null && new File(path).exists();
    }

    public static String getStringFromFile(String path) throws IOException {
        return new String(file2ByteArray(path), StandardCharsets.UTF_8);
    }

    /**
     * True when the directory exists afterwards, also when it was already there.
     */
    public static boolean createDirs(String path) {
        File dir = new File(path);
        // isDirectory comes first because mkdirs returns false for a directory that already
        // exists, and that case should still succeed.
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean createFile(String path) throws IOException {
        File file = new File(path);
        // An existing file counts as success, because createNewFile would return false for it.
        return file.exists() || file.createNewFile();
    }

    public static long getFileSize(String path) {
        // File.length gives 0 for a missing path, so a missing file looks like an empty one.
        return new File(path).length();
    }

    public static byte[] file2ByteArray(String path) throws IOException {
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // read returns -1 at end of stream. With a non-empty buffer it never returns 0, so the
            // > 0 test stops only at the end.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    /**
     * Zips a file, or a directory with everything under it, into zipPath.
     */
    public static boolean compress(String src, String zipPath) {
        File file = new File(src);
        if (!file.exists()) {
            return false;
        }
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipPath))) {
            addToZip(zip, file, file.getName());
            return true;
        } catch (IOException e) {
            LogUtil.e(ConfigConsts.LOG_TAG, "[FileUtil.compress]" + e.toString());
            // The partial archive is removed so that a failed compression leaves no truncated zip
            // behind.
            deleteFile(zipPath);
            return false;
        }
    }

    /**
     * Entry names are relative and start with the source's own name. For src "/a/logs" containing
     * "sub/x.txt", the entry is "logs/sub/x.txt".
     */
    private static void addToZip(ZipOutputStream zip, File file, String name) throws IOException {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            // listFiles returns null when the directory cannot be read, and that case is treated
            // as empty. Empty directories therefore add no entry at all.
            for (File child : children == null ? new File[0] : children) {
                addToZip(zip, child, name + "/" + child.getName());
            }
            return;
        }
        zip.putNextEntry(new ZipEntry(name));
        zip.write(file2ByteArray(file.getPath()));
        zip.closeEntry();
    }

    public static boolean deleteFile(String path) {
        return path != null && new File(path).delete();
    }
}
