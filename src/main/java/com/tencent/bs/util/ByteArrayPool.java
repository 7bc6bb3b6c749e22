/*
 * Recycles byte arrays so that the arrays kept in the pool stay within a total byte budget. Each
 * pooled array sits in two lists at once: buffersBySize, sorted by ascending length for best-fit
 * lookup, and lruBuffers, in order of return for eviction. getBuffer removes an array from both
 * lists or allocates a new one. returnBuffer adds to both lists and then trims the oldest entries
 * until currentSize is no larger than sizeLimit. Every mutating method synchronizes on the pool
 * instance.
 */
package com.tencent.bs.util;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ByteArrayPool {
    public static final Object LOCK = new Object();
    protected static final Comparator<byte[]> SIZE_COMPARATOR = new Comparator<byte[]>() {
        public int compare(byte[] first, byte[] second) {
            return compareLength(first, second);
        }

        public int compareLength(byte[] first, byte[] second) {
            return first.length - second.length;
        }
    };
    public List<byte[]> buffersBySize;
    /**
     * Sum of the lengths of the arrays currently pooled, not of the arrays handed out.
     */
    public int currentSize;
    public List<byte[]> lruBuffers;
    public int sizeLimit;

    public ByteArrayPool(int sizeLimit) {
        this.sizeLimit = sizeLimit;
        this.buffersBySize = new java.util.ArrayList<byte[]>();
        this.lruBuffers = new java.util.LinkedList<byte[]>();
    }

    /**
     * The list is sorted ascending, so the first match is the smallest adequate array, which may
     * be longer than requested. For example, with 4096 and 8192 pooled, a request for 5000 returns
     * the 8192 array, so callers must rely on their own length rather than buffer.length.
     */
    public synchronized byte[] getBuffer(int length) {
        for (int index = 0; index < this.buffersBySize.size(); index++) {
            byte[] buffer = this.buffersBySize.get(index);
            if (buffer.length >= length) {
                this.currentSize -= buffer.length;
                this.buffersBySize.remove(index);
                // Arrays compare by identity, so this removes exactly this array from the eviction
                // order.
                this.lruBuffers.remove(buffer);
                Logger2.debug("ByteArrayPool", "get byte arry from pool." + buffer + "[" + buffer.length + "]" + ",require length:" + length + ",curr use size:" + this.currentSize);
                return buffer;
            }
        }
        Logger2.debug("ByteArrayPool", "NOT get byte arry from pool.sInstance one to return.require length:" + length + ",curr use size:" + this.currentSize);
        return new byte[length];
    }

    public synchronized void returnBuffer(byte[] buffer) {
        // A single array larger than sizeLimit is never pooled, and null is ignored.
        if (buffer == null || buffer.length > this.sizeLimit) {
            Logger2.debug("ByteArrayPool", "NOT return buf(size limited):" + buffer + ",length:" + (buffer == null ? null : Integer.valueOf(buffer.length)) + ",curr use size:" + this.currentSize);
        } else {
            this.lruBuffers.add(buffer);
            int binarySearch = Collections.binarySearch(this.buffersBySize, buffer, SIZE_COMPARATOR);
            // a negative result encodes the insertion point as -(point) - 1
            if (binarySearch < 0) {
                binarySearch = -binarySearch - 1;
            }
            this.buffersBySize.add(binarySearch, buffer);
            this.currentSize += buffer.length;
            trim();
            Logger2.debug("ByteArrayPool", "return buf:" + buffer + ",length:" + buffer.length + ",curr use size:" + this.currentSize);
        }
    }

    public synchronized void trim() {
        int i;
        i = 0;
        // Evicts from the front of lruBuffers, the array returned longest ago. For example, with a
        // limit of 10000 and 8192 returned before 4096 (12288 in total), the 8192 array goes and
        // 4096 remains.
        while (this.currentSize > this.sizeLimit) {
            byte[] buffer = this.lruBuffers.remove(0);
            this.buffersBySize.remove(buffer);
            this.currentSize -= buffer.length;
            i += buffer.length;
        }
        Logger2.debug("ByteArrayPool", "trim size:" + i);
    }
}
