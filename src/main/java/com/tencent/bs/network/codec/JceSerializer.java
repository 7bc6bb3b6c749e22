/*
 * Wraps the JCE stream classes so encoding and decoding never throw to the caller. serialize runs
 * writeTo on a fresh output stream; decode builds an empty struct of the given type and runs
 * readFrom. Both log and return null on failure.
 */
package com.tencent.bs.network.codec;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.tencent.bs.util.Logger2;

/** JCE bytes of a struct (UTF-8 strings) and back; null in, or a failure, gives null. */
public class JceSerializer {
    public static byte[] serialize(JceStruct struct) {
        if (struct == null) {
            return null;
        }
        try {
            JceOutputStream out = new JceOutputStream();
            // Both directions set utf-8, so strings written by serialize come back unchanged
            // through decode.
            out.setServerEncoding("utf-8");
            struct.writeTo(out);
            return out.toByteArray();
        } catch (Exception e) {
            Logger2.error("JceSerializer_", "serialize " + struct.getClass().getSimpleName(), e);
            return null;
        }
    }

    public static <T extends JceStruct> T decode(byte[] data, Class<T> type) {
        if (data == null || type == null) {
            return null;
        }
        try {
            // The struct type needs a no-argument constructor; one that lacks it is logged and
            // gives null.
            T struct = type.getDeclaredConstructor().newInstance();
            JceInputStream in = new JceInputStream(data);
            in.setServerEncoding("utf-8");
            struct.readFrom(in);
            return struct;
        } catch (Exception e) {
            Logger2.e("JceSerializer_", "decode " + type.getSimpleName() + ": " + e);
            return null;
        }
    }
}
