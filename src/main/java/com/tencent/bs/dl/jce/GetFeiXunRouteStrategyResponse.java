/*
 * JCE struct of a result code, a message, an int switch, a string list and a string map, under
 * tags 0 to 4. writeTo always writes the two ints and writes the message, the list and the map
 * only when they are non-null. readFrom decodes each tag, with the static one-element list and the
 * one-entry map serving only as element-type templates.
 */
package com.tencent.bs.dl.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class GetFeiXunRouteStrategyResponse extends JceStruct {
    static ArrayList<String> cache_urlList = new ArrayList();
    static Map<String, String> cache_extInfoMap;
    public int ret;
    public String msg;
    public int strategySwitch;
    public ArrayList<String> urlList;
    public Map<String, String> extInfoMap;

    static {
        // Each template holds one empty-string element, so the reader has an element to take the
        // type from.
        cache_urlList.add("");
        cache_extInfoMap = new HashMap();
        cache_extInfoMap.put("", "");
    }

    public GetFeiXunRouteStrategyResponse() {
        this.ret = 0;
        this.msg = "success";
        this.strategySwitch = 0;
        this.urlList = null;
        this.extInfoMap = null;
    }

    public GetFeiXunRouteStrategyResponse(int ret, String msg, int strategySwitch, ArrayList<String> urlList,
                                          Map<String, String> extInfoMap) {
        this.ret = ret;
        this.msg = msg;
        this.strategySwitch = strategySwitch;
        this.urlList = urlList;
        this.extInfoMap = extInfoMap;
    }

    public final void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.ret, 0);
        if (this.msg != null) {
            jceOutputStream.write(this.msg, 1);
        }

        jceOutputStream.write(this.strategySwitch, 2);
        if (this.urlList != null) {
            jceOutputStream.write(this.urlList, 3);
        }

        if (this.extInfoMap != null) {
            jceOutputStream.write(this.extInfoMap, 4);
        }

    }

    public final void readFrom(JceInputStream jceInputStream) {
        this.ret = jceInputStream.read(this.ret, 0, false);
        this.msg = jceInputStream.readString(1, false);
        this.strategySwitch = jceInputStream.read(this.strategySwitch, 2, false);
        // The raw casts rely on the reader returning the same container kinds as the templates: an
        // ArrayList here and a Map on the next line.
        this.urlList = (ArrayList) jceInputStream.read(cache_urlList, 3, false);
        this.extInfoMap = (Map) jceInputStream.read(cache_extInfoMap, 4, false);
    }
}
