/*
 * JCE struct holding seven fields about one downloaded package: two ids, package name, url, save
 * path, save time and signature. writeTo puts each field under tags 0 to 6, and readFrom reads
 * each one back by the same tag, so a tag number cannot change without breaking the other side of
 * the wire.
 */
package com.tencent.bs.dl.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class CheckIsTencentDownAppRequest extends JceStruct {
    public long apkid;
    public String pkgName;
    public long appId;
    public String url;
    public String fileSavePath;
    public long fileSaveTime;
    public String pkgSig;

    public CheckIsTencentDownAppRequest() {
        this.apkid = 0L;
        this.pkgName = "";
        this.appId = 0L;
        this.url = "";
        this.fileSavePath = "";
        this.fileSaveTime = 0L;
        this.pkgSig = "";
    }

    public CheckIsTencentDownAppRequest(long apkid, String pkgName, long appId, String url, String fileSavePath,
                                        long fileSaveTime, String pkgSig) {
        this.apkid = apkid;
        this.pkgName = pkgName;
        this.appId = appId;
        this.url = url;
        this.fileSavePath = fileSavePath;
        this.fileSaveTime = fileSaveTime;
        this.pkgSig = pkgSig;
    }

    /**
     * Null strings are skipped rather than written; for example, a request with only pkgName null
     * sends tags 0, 2, 3, 4, 5 and 6, and the reader finds tag 1 absent.
     */
    public final void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.apkid, 0);
        if (this.pkgName != null) {
            jceOutputStream.write(this.pkgName, 1);
        }

        jceOutputStream.write(this.appId, 2);
        if (this.url != null) {
            jceOutputStream.write(this.url, 3);
        }

        if (this.fileSavePath != null) {
            jceOutputStream.write(this.fileSavePath, 4);
        }

        jceOutputStream.write(this.fileSaveTime, 5);
        if (this.pkgSig != null) {
            jceOutputStream.write(this.pkgSig, 6);
        }

    }

    /**
     * Every tag is read as optional; each numeric read passes the field's current value, which is
     * returned when that tag is missing.
     */
    public final void readFrom(JceInputStream jceInputStream) {
        this.apkid = jceInputStream.read(this.apkid, 0, false);
        this.pkgName = jceInputStream.readString(1, false);
        this.appId = jceInputStream.read(this.appId, 2, false);
        this.url = jceInputStream.readString(3, false);
        this.fileSavePath = jceInputStream.readString(4, false);
        this.fileSaveTime = jceInputStream.read(this.fileSaveTime, 5, false);
        this.pkgSig = jceInputStream.readString(6, false);
    }
}
