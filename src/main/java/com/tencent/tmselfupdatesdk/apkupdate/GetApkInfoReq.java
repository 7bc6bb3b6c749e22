/*
 * JCE request that holds the package list at tag 0. Writing skips a null list, and reading leaves
 * params null when tag 0 is missing.
 */
package com.tencent.tmselfupdatesdk.apkupdate;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

/** Asks for the update information of packages (command GetApkInfo). */
public final class GetApkInfoReq extends JceStruct {
    /**
     * The one-element sample list tells the JCE reader which element type to decode the tag-0 list
     * into.
     */
    static ArrayList<ApkUpdateParam> cache_params = new ArrayList<ApkUpdateParam>();

    static {
        cache_params.add(new ApkUpdateParam());
    }

    public ArrayList<ApkUpdateParam> params = null;

    public void writeTo(JceOutputStream out) {
        if (params != null) {
            out.write(params, 0);
        }
    }

    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream in) {
        params = (ArrayList<ApkUpdateParam>) in.read(cache_params, 0, false);
    }
}
