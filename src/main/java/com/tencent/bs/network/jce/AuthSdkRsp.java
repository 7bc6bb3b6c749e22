/*
 * Decodes the two ticket byte arrays from tags 0 and 1, and writes back only the ones that are
 * set.
 */
package com.tencent.bs.network.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/** Auth reply: new tickets. Tags in field order from 0. */
public final class AuthSdkRsp extends JceStruct {
    /* Samples that tell the reader what a tag holds. */
    static byte[] cache_ST = new byte[] {0};
    static byte[] cache_skey = new byte[] {0};

    public byte[] ST = null;
    public byte[] skey = null;

    public void writeTo(JceOutputStream out) {
        if (ST != null) {
            out.write(ST, 0);
        }
        if (skey != null) {
            out.write(skey, 1);
        }
    }

    public void readFrom(JceInputStream in) {
        // The one-byte sample arrays only select byte-array decoding for each tag; their content
        // is not used as data.
        ST = in.read(cache_ST, 0, false);
        skey = in.read(cache_skey, 1, false);
    }
}
