/*
 * Carries three system strings under tags 0 to 2: version code, version name and id. Each is
 * written only when non-null, so a struct with all three set to null encodes no fields.
 */
package com.tencent.bs.network.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/** The system of a request. Tags in field order from 0. */
public final class ROMInfo extends JceStruct {

    public String sysVersionCode = "";
    public String sysVersionName = "";
    public String sysId = "";

    public void writeTo(JceOutputStream out) {
        if (sysVersionCode != null) {
            out.write(sysVersionCode, 0);
        }
        if (sysVersionName != null) {
            out.write(sysVersionName, 1);
        }
        if (sysId != null) {
            out.write(sysId, 2);
        }
    }

    public void readFrom(JceInputStream in) {
        // sysVersionCode is held as a string, not a number, so it is read with readString like the
        // other two.
        sysVersionCode = in.readString(0, false);
        sysVersionName = in.readString(1, false);
        sysId = in.readString(2, false);
    }
}
