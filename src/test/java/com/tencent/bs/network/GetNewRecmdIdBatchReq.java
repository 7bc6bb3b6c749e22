/*
 * Single-field JCE struct with count at tag 0, default 1, written under that tag and read back as
 * optional, keeping the current value when the tag is absent.
 */
package com.tencent.bs.network;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/** A command the server does not answer (CMD 3). */
public final class GetNewRecmdIdBatchReq extends JceStruct {
    public int count = 1;

    public void writeTo(JceOutputStream out) {
        out.write(count, 0);
    }

    public void readFrom(JceInputStream in) {
        count = in.read(count, 0, false);
    }
}
