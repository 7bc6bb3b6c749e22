/*
 * Small helpers for random ids and MD5 digests.
 */
package com.tencent.gcloud.transceivertool.util;

import java.security.MessageDigest;
import java.util.UUID;

public class CosSigUtil {
    /**
     * A new random id on each call: lower-case hex and '-', usable as a DNS label and in a file name.
     */
    public static String getUUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * Lower-case hex MD5 of the data; "" if no digest is available.
     */
    public static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                // Masking turns a negative byte into 0..255, so byte -1 prints as "ff". Every byte
                // gives two digits, so a 16-byte MD5 always yields 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
