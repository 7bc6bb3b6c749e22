/*
 * Describes the host application under tags 0 to 4: package name, version code, signature, app key
 * and target SDK level. The two ints are written every time and the three strings only when
 * non-null. readFrom reads all five back from the same tags, none of them required.
 */
package com.tencent.bs.network.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/** The host app of a request. Tags in field order from 0. */
public final class HostAppInfo extends JceStruct {

    public String hostPackageName = "";
    public int hostVersionCode = 0;
    public String hostSignature = "";
    public String appKey = "";
    public int hostTargetSDKVersion = 0;

    public void writeTo(JceOutputStream out) {
        if (hostPackageName != null) {
            out.write(hostPackageName, 0);
        }
        out.write(hostVersionCode, 1);
        if (hostSignature != null) {
            out.write(hostSignature, 2);
        }
        if (appKey != null) {
            out.write(appKey, 3);
        }
        out.write(hostTargetSDKVersion, 4);
    }

    public void readFrom(JceInputStream in) {
        // readString takes no sample, unlike the int reads, which pass the current field as the
        // default.
        hostPackageName = in.readString(0, false);
        hostVersionCode = in.read(hostVersionCode, 1, false);
        hostSignature = in.readString(2, false);
        appKey = in.readString(3, false);
        hostTargetSDKVersion = in.read(hostTargetSDKVersion, 4, false);
    }
}
