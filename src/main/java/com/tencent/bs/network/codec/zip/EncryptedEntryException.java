/*
 * Pairs an IOException for refusing encrypted entries with a check that reads an entry's flags by
 * reflection.
 */
package com.tencent.bs.network.codec.zip;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.zip.ZipEntry;

/** Thrown instead of opening an entry that the archive flags as encrypted. */
public class EncryptedEntryException extends IOException {
    public EncryptedEntryException() {
        super("encrypted zip entry");
    }

    /** Bit 0 of the entry's general purpose flags (ZipEntry's "flag" field; false where unreadable). */
    public static boolean isEncrypted(ZipEntry entry) {
        try {
            Field flag = ZipEntry.class.getDeclaredField("flag");
            flag.setAccessible(true);
            // Only bit 0 counts: flags 0x0809 mark the entry encrypted, while 0x0808 do not.
            return (flag.getInt(entry) & 1) != 0;
        } catch (Exception e) {
            return false;
        }
    }
}
