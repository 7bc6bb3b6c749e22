/*
 * JCE struct holding one optional string list under tag 0; writeTo omits it when it is null, and
 * readFrom decodes it using the static one-element list only as a type template.
 */
package com.tencent.bs.dl.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class TencentDownLoadSetting extends JceStruct {
    static ArrayList<String> cache_urlList = new ArrayList();
    public ArrayList<String> urlList;

    static {
        cache_urlList.add("");
    }

    /**
     * The default is null rather than an empty list, so a list that was never set is not written.
     */
    public TencentDownLoadSetting() {
        this.urlList = null;
    }

    public TencentDownLoadSetting(ArrayList<String> urlList) {
        this.urlList = urlList;
    }

    public final void writeTo(JceOutputStream jceOutputStream) {
        if (this.urlList != null) {
            jceOutputStream.write(this.urlList, 0);
        }

    }

    public final void readFrom(JceInputStream jceInputStream) {
        this.urlList = (ArrayList) jceInputStream.read(cache_urlList, 0, false);
    }
}
