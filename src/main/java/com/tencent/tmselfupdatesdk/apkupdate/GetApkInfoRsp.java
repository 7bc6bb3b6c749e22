/*
 * JCE response of the update query. readFrom takes ret from tag 0 and the update records from tag
 * 1, both optional. writeTo writes them back, leaving tag 1 out while the list is null.
 */
package com.tencent.tmselfupdatesdk.apkupdate;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.tencent.tmselfupdatesdk.model.TMAppUpdateInfo;

import java.util.ArrayList;

/** The update information of the packages that have one; ret 0 is success. */
public final class GetApkInfoRsp extends JceStruct {
    /**
     * Sample list handed to in.read so the reader knows that tag 1 holds TMAppUpdateInfo elements;
     * the static block gives it one empty element for that.
     */
    static ArrayList<TMAppUpdateInfo> cache_updateInfos = new ArrayList<TMAppUpdateInfo>();

    static {
        cache_updateInfos.add(new TMAppUpdateInfo());
    }

    public int ret;
    public ArrayList<TMAppUpdateInfo> updateInfos = null;

    public void writeTo(JceOutputStream out) {
        out.write(ret, 0);
        if (updateInfos != null) {
            out.write(updateInfos, 1);
        }
    }

    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream in) {
        ret = in.read(ret, 0, false);
        updateInfos = (ArrayList<TMAppUpdateInfo>) in.read(cache_updateInfos, 1, false);
    }
}
