/*
 * FIFO queue of copied data blocks, each tagged with a section id and a file offset, plus a
 * running total of queued bytes. Every queue change and total update happens under one private
 * lock.
 */
package com.tencent.download.save;

import java.util.LinkedList;

public final class SaveBuffer {
    /**
     * Always the sum of lengths of queued blocks; written under the lock but readable without it.
     */
    public volatile long bufferedBytes = 0;
    private volatile LinkedList<SaveBlock> blocks = new LinkedList<SaveBlock>();
    private Object lock = new Object();

    public SaveBuffer() {
        super();
    }

    // Stores a copy of the first length bytes of data
    public final void append(int sectionId, long offset, byte[] data, long length) {
        synchronized (this.lock) {
            LinkedList<SaveBlock> list = this.blocks;
            // Copying lets the caller reuse its array once append returns. If length exceeds
            // data.length, arraycopy throws and nothing is queued.
            byte[] copy = new byte[((int) length)];
            System.arraycopy(data, 0, copy, 0, ((int) length));
            list.addLast(new SaveBlock(sectionId, offset, copy, length));
            this.bufferedBytes += length;
        }
    }

    public final SaveBlock poll() {
        synchronized (this.lock) {
            SaveBlock block = null;
            if (this.blocks.size() > 0) {
                SaveBlock first = this.blocks.removeFirst();
                this.bufferedBytes -= first.length;
                block = first;
            }
            return block;
        }
    }

    public final void clear() {
        synchronized (this.lock) {
            // poll takes the same lock again, which Java monitors allow because they are
            // reentrant.
            while (this.poll() != null) {
            }
        }
    }

    public static final class SaveBlock {
        public int sectionId = -1;
        public long offset;
        public byte[] data;
        public long length;

        public SaveBlock(int sectionId, long offset, byte[] data, long length) {
            this.sectionId = sectionId;
            this.offset = offset;
            this.data = data;
            this.length = length;
        }
    }
}
