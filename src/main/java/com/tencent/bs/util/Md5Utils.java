/*
 * Computes MD5 digests of strings, encoded as UTF-8, or of byte arrays, and renders them as
 * 32-character hex. Failing to get the digest or to encode the string gives null bytes, which the
 * hex helpers turn into an empty string.
 */
package com.tencent.bs.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

public class Md5Utils {
    public static char[] HEX_DIGITS = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    public static byte[] md5Bytes(String str) {
        try {
            MessageDigest instance;
            try {
                instance = MessageDigest.getInstance("MD5");
            } catch (Exception e) {
                Logger2.warn("MD5_", "toMD5Byte, MessageDigest.getAppDownloadInstance crash!");
                return null;
            }
            byte[] bytes;
            try {
                bytes = str.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                Logger2.warn("MD5_", "toMD5Byte, source.getBytes crash!");
                return null;
            }
            return instance.digest(bytes);
        } catch (Throwable ignored) {
            return null;
        }
    }

    public static byte[] md5Bytes(byte[] data) {
        MessageDigest instance;
        try {
            instance = MessageDigest.getInstance("MD5");
        } catch (Exception ignored) {
            return null;
        }
        return instance.digest(data);
    }

    public static String md5Hex(String str) {
        byte[] md5Bytes = md5Bytes(str);
        return md5Bytes == null ? "" : toHex(md5Bytes);
    }

    public static String md5HexUpper(byte[] data) {
        return toHex(md5Bytes(data)).toUpperCase();
    }

    public static String toHex(byte[] data) {
        // Only 16-byte input, the MD5 length, is formatted; anything else gives "". Each byte
        // yields its high nibble and then its low nibble, so 0x3C becomes "3C". The digits are
        // already upper case, so the toUpperCase in md5HexUpper leaves the text as it is.
        if (data == null || data.length != 16) {
            return "";
        }
        char[] chars = new char[32];
        int i = 0;
        for (byte b : data) {
            int next = i + 1;
            chars[i] = HEX_DIGITS[(b >>> 4) & 15];
            i = next + 1;
            chars[next] = HEX_DIGITS[b & 15];
        }
        return new String(chars);
    }
}
