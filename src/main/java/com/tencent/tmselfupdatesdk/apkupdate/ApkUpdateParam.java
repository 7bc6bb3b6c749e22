/*
 * JCE struct for one package's update check, written with tags 0 to 2. Reading requires tag 0,
 * packageName, and keeps the current versionCode and grayVersionCode when their optional tags are
 * missing.
 */
package com.tencent.tmselfupdatesdk.apkupdate;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/** One package to check for an update; versionCode and grayVersionCode 0 mean no local version. */
public final class ApkUpdateParam extends JceStruct {
    public String packageName = "";
    public int versionCode;
    public int grayVersionCode;

    public ApkUpdateParam() {
    }

    public ApkUpdateParam(String packageName, int versionCode, int grayVersionCode) {
        this.packageName = packageName;
        this.versionCode = versionCode;
        this.grayVersionCode = grayVersionCode;
    }

    public void writeTo(JceOutputStream out) {
        out.write(packageName, 0);
        out.write(versionCode, 1);
        out.write(grayVersionCode, 2);
    }

    public void readFrom(JceInputStream in) {
        packageName = in.readString(0, true);
        // The first argument is the default returned when tag 1 is absent.
        versionCode = in.read(versionCode, 1, false);
        grayVersionCode = in.read(grayVersionCode, 2, false);
    }
}
