/*
 * Outer response holding a RspHead at tag 0 and, at tag 1, a map from command id to that command's
 * encoded reply. Each reply's bytes stay undecoded here and must be read separately into the
 * matching reply struct. readFrom relies on the head sample and a one-entry map sample.
 */
package com.tencent.bs.network.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import java.util.HashMap;
import java.util.Map;

/** A response: its head and the JCE bytes of each command's reply by command id. Tags in field order from 0. */
public final class Response extends JceStruct {
    /* Samples that tell the reader what a tag holds. */
    static RspHead cache_head = new RspHead();
    static Map<Integer, byte[]> cache_mpRsp = new HashMap<Integer, byte[]>();

    static {
        // The Integer key and byte-array value of this entry set the map's key and value types for
        // the reader.
        cache_mpRsp.put(0, new byte[] {0});
    }

    public RspHead head = null;
    public Map<Integer, byte[]> mpRsp = null;

    public void writeTo(JceOutputStream out) {
        if (head != null) {
            out.write(head, 0);
        }
        if (mpRsp != null) {
            out.write(mpRsp, 1);
        }
    }

    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream in) {
        head = (RspHead) in.read(cache_head, 0, false);
        // Unchecked cast: the types come from the sample entry, not from the declaration.
        mpRsp = (Map<Integer, byte[]>) in.read(cache_mpRsp, 1, false);
    }
}
