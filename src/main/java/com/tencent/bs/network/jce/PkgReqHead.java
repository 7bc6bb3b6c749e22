/*
 * Head of an outer request package, with an int request id and two strings, mid and ticket, under
 * tags 0 to 2. The strings are written only when non-null, and all three tags are optional on
 * read.
 */
package com.tencent.bs.network.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/** Head of the outer request package; ticket is filled by SecNative with the current ST. Tags in field order from 0. */
public final class PkgReqHead extends JceStruct {

    public int requestId = 0;
    public String mid = "";
    public String ticket = "";

    public void writeTo(JceOutputStream out) {
        // requestId is written unconditionally, so every encoded head contains tag 0.
        out.write(requestId, 0);
        if (mid != null) {
            out.write(mid, 1);
        }
        if (ticket != null) {
            out.write(ticket, 2);
        }
    }

    public void readFrom(JceInputStream in) {
        requestId = in.read(requestId, 0, false);
        mid = in.readString(1, false);
        ticket = in.readString(2, false);
    }
}
