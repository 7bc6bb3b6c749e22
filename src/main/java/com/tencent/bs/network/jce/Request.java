/*
 * Outer request holding a ReqHead at tag 0 and, at tag 1, a map from command id to that command's
 * encoded bytes. The map values are opaque bytes here, so each command struct is encoded and
 * decoded separately from this one. readFrom uses the head sample and a one-entry map sample.
 */
package com.tencent.bs.network.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import java.util.HashMap;
import java.util.Map;

/** A request: its head and the JCE bytes of each command by command id. Tags in field order from 0. */
public final class Request extends JceStruct {
    /* Samples that tell the reader what a tag holds. */
    static ReqHead cache_head = new ReqHead();
    static Map<Integer, byte[]> cache_mpReq = new HashMap<Integer, byte[]>();

    static {
        // The Integer key and byte-array value of this entry tell the reader the map's key and
        // value types.
        cache_mpReq.put(0, new byte[] {0});
    }

    public ReqHead head = null;
    public Map<Integer, byte[]> mpReq = null;

    public void writeTo(JceOutputStream out) {
        if (head != null) {
            out.write(head, 0);
        }
        if (mpReq != null) {
            out.write(mpReq, 1);
        }
    }

    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream in) {
        head = (ReqHead) in.read(cache_head, 0, false);
        // Unchecked cast: the map's key and value types come from the sample entry.
        mpReq = (Map<Integer, byte[]>) in.read(cache_mpReq, 1, false);
    }
}
