/*
 * Wire form of one update record: the four fields go out and come in under JCE tags 0 to 3 in
 * declaration order, and only packageName is required when reading.
 */
package com.tencent.tmselfupdatesdk.model;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Update information of an app as the server gives it (GetApkInfo): the package, its new version,
 * where the new package or patch is, and the patch algorithm (PatchTask's).
 */
public class TMAppUpdateInfo extends JceStruct {
    public String packageName = "";
    public int versionCode;
    public String updateDownloadUrl = "";
    public byte patchAlgorithm;

    public void writeTo(JceOutputStream out) {
        out.write(packageName, 0);
        out.write(versionCode, 1);
        out.write(updateDownloadUrl, 2);
        out.write(patchAlgorithm, 3);
    }

    public void readFrom(JceInputStream in) {
        // Read with require true, unlike tags 1 to 3, so a record without tag 0 does not read as
        // valid.
        packageName = in.readString(0, true);
        versionCode = in.read(versionCode, 1, false);
        updateDownloadUrl = in.readString(2, false);
        patchAlgorithm = in.read(patchAlgorithm, 3, false);
    }
}
