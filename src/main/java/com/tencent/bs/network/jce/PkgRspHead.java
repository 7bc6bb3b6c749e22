/*
 * Holds one int result code under tag 0. It is written every time and read back with the tag not
 * required.
 */
package com.tencent.bs.network.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/** Head of the outer response package. Tags in field order from 0. */
public final class PkgRspHead extends JceStruct {

    public int ret = 0;

    public void writeTo(JceOutputStream out) {
        out.write(ret, 0);
    }

    public void readFrom(JceInputStream in) {
        ret = in.read(ret, 0, false);
    }
}
