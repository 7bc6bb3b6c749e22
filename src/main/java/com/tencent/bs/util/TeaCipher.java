/*
 * Encrypts a byte range with the TEA block cipher, chaining 8-byte blocks. encrypt feeds
 * plainBlock one byte at a time: a random header of one length byte plus padding, two random salt
 * bytes, the data, and then seven zero bytes. Each time the block fills, processBlock chains it
 * with the previous output, enciphers it through teaEncipher and writes 8 bytes to output. The
 * running state lives in fields, so one instance must not encrypt on two threads at once, though
 * encrypt resets the state before each call.
 */
package com.tencent.bs.util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Random;

public class TeaCipher {
    public byte[] key;
    public byte[] output;
    public byte[] plainBlock;
    public byte[] prevCipherBlock;
    public Random random = new SecureRandom();
    public int blockPos;
    public boolean firstBlock = true;
    public int outPos;
    public int prevPos;
    public int round;

    /**
     * Reads up to 8 bytes big-endian into a long. For the 4-byte reads used here the value fits in
     * 32 bits, so the final fold leaves it unchanged; for example, bytes 01 02 03 04 give
     * 0x01020304.
     */
    public static long toLong(byte[] data, int offset, int length) {
        int end = length > 8 ? offset + 8 : length + offset;
        long value = 0;
        while (offset < end) {
            value = (value << 8) | ((long) (data[offset] & 255));
            offset++;
        }
        return (value & 4294967295L) | (value >>> 32);
    }

    public byte[] encrypt(byte[] data, byte[] key) {
        return encrypt(data, 0, data.length, key);
    }

    /**
     * The key must hold at least 16 bytes, because teaEncipher reads bytes 0 to 15.
     */
    public byte[] encrypt(byte[] data, int offset, int length, byte[] key) {
        this.plainBlock = new byte[8];
        this.prevCipherBlock = new byte[8];
        this.blockPos = 1;
        this.round = 0;
        this.prevPos = 0;
        this.outPos = 0;
        this.key = key;
        this.firstBlock = true;
        // The output length is the data length plus 10, rounded up to a multiple of 8, and
        // blockPos becomes the pad count from 0 to 7. The 10 covers the header byte, two salt
        // bytes and seven zero bytes. For example, length 5 gives (5+10)%8 = 7, a pad of 1 and a
        // 16-byte output.
        this.blockPos = (length + 10) % 8;
        if (this.blockPos != 0) {
            this.blockPos = 8 - this.blockPos;
        }
        this.output = new byte[(length + 10) + this.blockPos];
        // The low three bits of the first byte record the pad count, and the upper five bits are
        // random.
        this.plainBlock[0] = (byte) ((nextRandom() & 248) | this.blockPos);
        for (int index = 1; index <= this.blockPos; index++) {
            this.plainBlock[index] = (byte) (nextRandom() & 255);
        }
        // blockPos now counts the header bytes written, which is 1 plus the pad.
        this.blockPos++;
        for (int index = 0; index < 8; index++) {
            this.prevCipherBlock[index] = (byte) 0;
        }
        this.round = 1;
        // Appends two random salt bytes, enciphering whenever the block fills.
        while (this.round <= 2) {
            if (this.blockPos < 8) {
                this.blockPos++;
                this.plainBlock[this.blockPos - 1] = (byte) (nextRandom() & 255);
                this.round++;
            }
            if (this.blockPos == 8) {
                processBlock();
            }
        }
        while (length > 0) {
            if (this.blockPos < 8) {
                this.blockPos++;
                this.plainBlock[this.blockPos - 1] = data[offset];
                length--;
                offset++;
            }
            if (this.blockPos == 8) {
                processBlock();
            }
        }
        this.round = 1;
        // Seven zero bytes bring the total to the rounded output length, so the final block fills
        // exactly and is written.
        while (this.round <= 7) {
            if (this.blockPos < 8) {
                this.blockPos++;
                this.plainBlock[this.blockPos - 1] = (byte) 0;
                this.round++;
            }
            if (this.blockPos == 8) {
                processBlock();
            }
        }
        return this.output;
    }

    // 16-round TEA encipherment of one 8-byte block with the 16-byte key
    public byte[] teaEncipher(byte[] block) {
        int rounds = 16;
        try {
            long left = toLong(block, 0, 4);
            long right = toLong(block, 4, 4);
            long key0 = toLong(this.key, 0, 4);
            long key1 = toLong(this.key, 4, 4);
            long key2 = toLong(this.key, 8, 4);
            long key3 = toLong(this.key, 12, 4);
            long sum = 0;
            while (true) {
                int remaining = rounds - 1;
                // The body runs 16 times. Each round adds the constant to sum modulo 2^32 and
                // updates left and then right, and the masks keep both halves within 32 bits.
                if (rounds <= 0) {
                    break;
                }
                sum = (sum + 2654435769L) & 4294967295L;
                left = (left + ((((right << 4) + key0) ^ (right + sum)) ^ ((right >>> 5) + key1))) & 4294967295L;
                right = (right + ((((left << 4) + key2) ^ (left + sum)) ^ ((left >>> 5) + key3))) & 4294967295L;
                rounds = remaining;
            }
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(8);
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            // writeInt stores each 32-bit half big-endian, matching the byte order toLong reads.
            dataOutputStream.writeInt((int) left);
            dataOutputStream.writeInt((int) right);
            dataOutputStream.close();
            return byteArrayOutputStream.toByteArray();
        } catch (IOException ignored) {
            return null;
        }
    }

    // Chains the current plain block with the previous block, enciphers it and appends it to the output.
    public void processBlock() {
        // The first block is XORed with the all-zero prevCipherBlock; later blocks are XORed with
        // the previous 8 output bytes.
        for (this.blockPos = 0; this.blockPos < 8; this.blockPos++) {
            if (this.firstBlock) {
                this.plainBlock[this.blockPos] = (byte) (this.plainBlock[this.blockPos] ^ this.prevCipherBlock[this.blockPos]);
            } else {
                this.plainBlock[this.blockPos] = (byte) (this.plainBlock[this.blockPos] ^ this.output[this.prevPos + this.blockPos]);
            }
        }
        System.arraycopy(teaEncipher(this.plainBlock), 0, this.output, this.outPos, 8);
        // The enciphered bytes are then XORed with the previous block's chained input, which is
        // kept in prevCipherBlock.
        for (this.blockPos = 0; this.blockPos < 8; this.blockPos++) {
            byte[] outputBytes = this.output;
            int index = this.outPos + this.blockPos;
            outputBytes[index] = (byte) (outputBytes[index] ^ this.prevCipherBlock[this.blockPos]);
        }
        // Saves this block's chained input for the next block's final XOR.
        System.arraycopy(this.plainBlock, 0, this.prevCipherBlock, 0, 8);
        this.prevPos = this.outPos;
        this.outPos += 8;
        this.blockPos = 0;
        this.firstBlock = false;
    }

    public int nextRandom() {
        return this.random.nextInt();
    }
}
