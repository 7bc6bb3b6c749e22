/*
 * JCE struct that wraps a single string map under tag 0 and leaves it out of the stream when it is
 * null.
 */
package com.tencent.bs.dl.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.HashMap;
import java.util.Map;

public final class GetCommonDownLoadStrategyRequest extends JceStruct {
    /**
     * One-entry prototype of empty strings that tells the JCE reader to decode string keys and
     * string values; it is static, so every instance shares it.
     */
    static Map<String, String> cache_reverse = new HashMap();
    public Map<String, String> reverse;

    static {
        cache_reverse.put("", "");
    }

    public GetCommonDownLoadStrategyRequest() {
        this.reverse = null;
    }

    public GetCommonDownLoadStrategyRequest(Map<String, String> reverse) {
        this.reverse = reverse;
    }

    public final void writeTo(JceOutputStream jceOutputStream) {
        if (this.reverse != null) {
            jceOutputStream.write(this.reverse, 0);
        }

    }

    public final void readFrom(JceInputStream jceInputStream) {
        this.reverse = (Map) jceInputStream.read(cache_reverse, 0, false);
    }
}
