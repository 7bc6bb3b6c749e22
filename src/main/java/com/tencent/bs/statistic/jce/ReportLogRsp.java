/*
 * Holds one int, ret, at tag 0. It is written every time and read back with the tag not required.
 */
package com.tencent.bs.statistic.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/** Report upload reply; ret 0 is success. Tags in field order from 0. */
public final class ReportLogRsp extends JceStruct {

    public int ret = 0;

    public void writeTo(JceOutputStream out) {
        out.write(ret, 0);
    }

    public void readFrom(JceInputStream in) {
        ret = in.read(ret, 0, false);
    }
}
