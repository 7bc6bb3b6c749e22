/*
 * Wraps the list of setting type ids a client asks for under tag 0. writeTo writes the list only
 * when it is set, and readFrom reads it back as a list of Integer.
 */
package com.tencent.bs.network.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import java.util.ArrayList;

/** Asks for the settings of the given types (command GetSettings). Tags in field order from 0. */
public final class GetSettingsRequest extends JceStruct {
    /* Samples that tell the reader what a tag holds. */
    static ArrayList<Integer> cache_typeList = new ArrayList<Integer>();

    static {
        // Only the Integer type of this element matters to the reader.
        cache_typeList.add(0);
    }

    public ArrayList<Integer> typeList = null;

    public void writeTo(JceOutputStream out) {
        if (typeList != null) {
            out.write(typeList, 0);
        }
    }

    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream in) {
        // The cast is unchecked because the reader returns the list as a plain object shaped after
        // the sample.
        typeList = (ArrayList<Integer>) in.read(cache_typeList, 0, false);
    }
}
