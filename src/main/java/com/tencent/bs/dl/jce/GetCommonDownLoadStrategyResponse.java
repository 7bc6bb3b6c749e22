/*
 * JCE struct of a result code, a message, three int settings and an optional string map, tagged 0
 * to 5. writeTo always writes the four ints and writes the message and the map only when they are
 * non-null. readFrom reads all six fields by the same tags, using cache_extInfoMap only as a type
 * template for the map.
 */
package com.tencent.bs.dl.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.HashMap;
import java.util.Map;

public final class GetCommonDownLoadStrategyResponse extends JceStruct {
    /**
     * Prototype with one entry of empty strings, from which the JCE reader learns that both keys
     * and values are strings.
     */
    static Map<String, String> cache_extInfoMap = new HashMap();
    public int ret;
    public String msg;
    public int strategySwitch;
    public int frontendDownloadLimit;
    public int backgroundDownloadLimit;
    public Map<String, String> extInfoMap;

    static {
        cache_extInfoMap.put("", "");
    }

    public GetCommonDownLoadStrategyResponse() {
        this.ret = 0;
        // The default message is "success", so a response built with no arguments reads as code 0,
        // "success" and all three ints at zero.
        this.msg = "success";
        this.strategySwitch = 0;
        this.frontendDownloadLimit = 0;
        this.backgroundDownloadLimit = 0;
        this.extInfoMap = null;
    }

    public GetCommonDownLoadStrategyResponse(int ret, String msg, int strategySwitch, int frontendDownloadLimit,
                                             int backgroundDownloadLimit, Map<String, String> extInfoMap) {
        this.ret = ret;
        this.msg = msg;
        this.strategySwitch = strategySwitch;
        this.frontendDownloadLimit = frontendDownloadLimit;
        this.backgroundDownloadLimit = backgroundDownloadLimit;
        this.extInfoMap = extInfoMap;
    }

    public final void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.ret, 0);
        if (this.msg != null) {
            jceOutputStream.write(this.msg, 1);
        }

        jceOutputStream.write(this.strategySwitch, 2);
        jceOutputStream.write(this.frontendDownloadLimit, 3);
        jceOutputStream.write(this.backgroundDownloadLimit, 4);
        if (this.extInfoMap != null) {
            jceOutputStream.write(this.extInfoMap, 5);
        }

    }

    /**
     * The tags here must match writeTo; swapping tags 3 and 4, for example, would exchange the two
     * limit values on the receiving side.
     */
    public final void readFrom(JceInputStream jceInputStream) {
        this.ret = jceInputStream.read(this.ret, 0, false);
        this.msg = jceInputStream.readString(1, false);
        this.strategySwitch = jceInputStream.read(this.strategySwitch, 2, false);
        this.frontendDownloadLimit = jceInputStream.read(this.frontendDownloadLimit, 3, false);
        this.backgroundDownloadLimit = jceInputStream.read(this.backgroundDownloadLimit, 4, false);
        this.extInfoMap = (Map) jceInputStream.read(cache_extInfoMap, 5, false);
    }
}
