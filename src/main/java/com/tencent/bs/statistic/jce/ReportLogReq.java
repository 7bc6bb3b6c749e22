/*
 * Carries a list of StatItem report groups under tag 0, written only when non-null. readFrom
 * decodes each element as a StatItem, guided by the one-item static sample list.
 */
package com.tencent.bs.statistic.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import java.util.ArrayList;

/** Report upload (command ReportLog). Tags in field order from 0. */
public final class ReportLogReq extends JceStruct {
    /* Samples that tell the reader what a tag holds. */
    static ArrayList<StatItem> cache_data = new ArrayList<StatItem>();

    static {
        cache_data.add(new StatItem());
    }

    /**
     * null and an empty list differ on the wire: null writes no tag 0, while an empty list writes
     * tag 0 with zero items.
     */
    public ArrayList<StatItem> data = null;

    public void writeTo(JceOutputStream out) {
        if (data != null) {
            out.write(data, 0);
        }
    }

    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream in) {
        data = (ArrayList<StatItem>) in.read(cache_data, 0, false);
    }
}
