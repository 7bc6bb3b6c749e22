/*
 * Carries a result code at tag 0 and the list of returned settings at tag 1. readFrom decodes each
 * list element as a SettingsCfg, guided by the one-element static sample.
 */
package com.tencent.bs.network.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import java.util.ArrayList;

/** The settings asked for. Tags in field order from 0. */
public final class GetSettingsResponse extends JceStruct {
    /* Samples that tell the reader what a tag holds. */
    static ArrayList<SettingsCfg> cache_settings = new ArrayList<SettingsCfg>();

    static {
        cache_settings.add(new SettingsCfg());
    }

    public int ret = 0;
    public ArrayList<SettingsCfg> settings = null;

    public void writeTo(JceOutputStream out) {
        // ret is written unconditionally, so tag 0 is present even when settings is null.
        out.write(ret, 0);
        if (settings != null) {
            out.write(settings, 1);
        }
    }

    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream in) {
        ret = in.read(ret, 0, false);
        // Unchecked cast: the list's element type comes from the sample, not from the generic
        // declaration.
        settings = (ArrayList<SettingsCfg>) in.read(cache_settings, 1, false);
    }
}
