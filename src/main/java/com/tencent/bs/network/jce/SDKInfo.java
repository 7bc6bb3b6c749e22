/*
 * Two SDK strings, name at tag 0 and sdkQua at tag 1. Each is written only when non-null and read
 * back with readString, neither of them required.
 */
package com.tencent.bs.network.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/** The SDK of a request. Tags in field order from 0. */
public final class SDKInfo extends JceStruct {

    public String name = "";
    public String sdkQua = "";

    public void writeTo(JceOutputStream out) {
        if (name != null) {
            out.write(name, 0);
        }
        if (sdkQua != null) {
            out.write(sdkQua, 1);
        }
    }

    public void readFrom(JceInputStream in) {
        name = in.readString(0, false);
        sdkQua = in.readString(1, false);
    }
}
