/*
 * Network facts of a request: two byte-wide flags, an operator string and an int network type
 * under tags 0 to 3. Only extNetworkOperator can be left out, when it is null.
 */
package com.tencent.bs.network.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/** The network of a request. Tags in field order from 0. */
public final class NetInfo extends JceStruct {

    public byte netType = 0;
    public byte isWap = 0;
    public String extNetworkOperator = "";
    public int extNetworkType = 0;

    public void writeTo(JceOutputStream out) {
        out.write(netType, 0);
        out.write(isWap, 1);
        if (extNetworkOperator != null) {
            out.write(extNetworkOperator, 2);
        }
        out.write(extNetworkType, 3);
    }

    public void readFrom(JceInputStream in) {
        // Because netType and isWap are bytes, the byte overload of read is chosen.
        netType = in.read(netType, 0, false);
        isWap = in.read(isWap, 1, false);
        extNetworkOperator = in.readString(2, false);
        extNetworkType = in.read(extNetworkType, 3, false);
    }
}
