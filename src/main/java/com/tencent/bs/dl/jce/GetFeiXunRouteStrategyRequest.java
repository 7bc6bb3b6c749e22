/*
 * JCE struct of two strings, written under tags 0 and 1 and read back by those tags; the
 * no-argument constructor sets both to empty strings, and writeTo skips either one that is null.
 */
package com.tencent.bs.dl.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GetFeiXunRouteStrategyRequest extends JceStruct {
    public String phoneBrand;
    public String routeInfo;

    public GetFeiXunRouteStrategyRequest() {
        this.phoneBrand = "";
        this.routeInfo = "";
    }

    public GetFeiXunRouteStrategyRequest(String phoneBrand, String routeInfo) {
        this.phoneBrand = phoneBrand;
        this.routeInfo = routeInfo;
    }

    public final void writeTo(JceOutputStream jceOutputStream) {
        if (this.phoneBrand != null) {
            jceOutputStream.write(this.phoneBrand, 0);
        }

        if (this.routeInfo != null) {
            jceOutputStream.write(this.routeInfo, 1);
        }

    }

    /**
     * Both tags are optional, so a stream that holds only tag 1 still decodes.
     */
    public final void readFrom(JceInputStream jceInputStream) {
        this.phoneBrand = jceInputStream.readString(0, false);
        this.routeInfo = jceInputStream.readString(1, false);
    }
}
