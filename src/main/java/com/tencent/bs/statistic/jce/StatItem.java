/*
 * Groups report rows, each a string, under one type and subtype: type at tag 0, subType at tag 1
 * and records at tag 2. The two ints are always written and records only when non-null. readFrom
 * decodes records as a list of strings.
 */
package com.tencent.bs.statistic.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import java.util.ArrayList;

/** Report rows of one type and subtype. Tags in field order from 0. */
public final class StatItem extends JceStruct {
    /* Samples that tell the reader what a tag holds. */
    static ArrayList<String> cache_records = new ArrayList<String>();

    static {
        // The empty string fixes the element type as String for the reader.
        cache_records.add("");
    }

    public int type = 0;
    public int subType = 0;
    public ArrayList<String> records = null;

    public void writeTo(JceOutputStream out) {
        out.write(type, 0);
        out.write(subType, 1);
        if (records != null) {
            out.write(records, 2);
        }
    }

    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream in) {
        type = in.read(type, 0, false);
        subType = in.read(subType, 1, false);
        records = (ArrayList<String>) in.read(cache_records, 2, false);
    }
}
