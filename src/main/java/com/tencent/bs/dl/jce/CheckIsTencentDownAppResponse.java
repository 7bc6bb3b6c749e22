/*
 * JCE struct of two ints and one string, written under tags 0, 1 and 2 and read back by the same
 * tags; the no-argument constructor gives zeros and an empty string.
 */
package com.tencent.bs.dl.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class CheckIsTencentDownAppResponse extends JceStruct {
    public int ret;
    public int flag;
    public String phoneBrandCheckStr;

    public CheckIsTencentDownAppResponse() {
        this.ret = 0;
        this.flag = 0;
        this.phoneBrandCheckStr = "";
    }

    public CheckIsTencentDownAppResponse(int ret, int flag, String phoneBrandCheckStr) {
        this.ret = ret;
        this.flag = flag;
        this.phoneBrandCheckStr = phoneBrandCheckStr;
    }

    public final void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.ret, 0);
        jceOutputStream.write(this.flag, 1);
        // A null phoneBrandCheckStr is left out of the stream instead of being written as an empty
        // string.
        if (this.phoneBrandCheckStr != null) {
            jceOutputStream.write(this.phoneBrandCheckStr, 2);
        }

    }

    public final void readFrom(JceInputStream jceInputStream) {
        this.ret = jceInputStream.read(this.ret, 0, false);
        this.flag = jceInputStream.read(this.flag, 1, false);
        this.phoneBrandCheckStr = jceInputStream.readString(2, false);
    }
}
