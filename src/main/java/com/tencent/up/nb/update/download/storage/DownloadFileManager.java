/*
 * Also keeps the static root folder of the page downloads, set by NBLoader.getInstance. The
 * RandomAccessFile is opened on the first write and then reused, so chunks can be written at any
 * offset. close or deleteTempFile releases the file.
 */
package com.tencent.up.nb.update.download.storage;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Writes a download into its temp file at the given offsets; the last write renames it to the
 * final name.
 */
public class DownloadFileManager {
    private static String sRootDir;
    private final String mTempFileName;
    private final String mFileName;
    private RandomAccessFile mFile;

    public DownloadFileManager(String tempFileName, String fileName) {
        mTempFileName = tempFileName;
        mFileName = fileName;
    }

    /**
     * An IO error closes the file and returns false, and a later write reopens it; the temp file's
     * parent folders are created on the first open.
     */
    public boolean write(byte[] buf, int off, int len, long pos, boolean isLast) {
        try {
            if (mFile == null) {
                File temp = new File(mTempFileName);
                temp.getParentFile().mkdirs();
                mFile = new RandomAccessFile(temp, "rw");
            }
            // Seeking past the current end leaves a gap that a later write can fill, so chunks may
            // arrive out of order.
            mFile.seek(pos);
            mFile.write(buf, off, len);
            if (isLast) {
                close();
                File dest = new File(mFileName);
                // The final file is removed first so that the rename does not meet an existing
                // file; write returns the rename's result.
                dest.delete();
                return new File(mTempFileName).renameTo(dest);
            }
            return true;
        } catch (IOException e) {
            close();
            return false;
        }
    }

    public void close() {
        if (mFile != null) {
            try {
                mFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mFile = null;
        }
    }

    public void deleteTempFile() {
        close();
        new File(mTempFileName).delete();
    }

    public static void setNBSavePathRootDir(String dir) {
        sRootDir = dir;
    }

    public static String getNBSavePathRootDir() {
        return sRootDir;
    }

    public static boolean isSDCardExistAndCanWrite() {
        // False when no root has been set yet, or when the folder is missing or not writable.
        return sRootDir != null && new File(sRootDir).canWrite();
    }
}
