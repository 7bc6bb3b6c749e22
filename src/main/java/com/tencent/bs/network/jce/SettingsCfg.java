/*
 * One settings entry: an int type at tag 0, always written, and a byte array cfg at tag 1, written
 * only when non-null. cfg is not decoded here; what its bytes hold depends on type.
 */
package com.tencent.bs.network.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/** One setting: its type and its JCE-encoded value (type 2: TencentDownLoadSetting). Tags in field order from 0. */
public final class SettingsCfg extends JceStruct {
    /* Samples that tell the reader what a tag holds. */
    static byte[] cache_cfg = new byte[] {0};

    public int type = 0;
    public byte[] cfg = null;

    public void writeTo(JceOutputStream out) {
        out.write(type, 0);
        if (cfg != null) {
            out.write(cfg, 1);
        }
    }

    public void readFrom(JceInputStream in) {
        type = in.read(type, 0, false);
        cfg = in.read(cache_cfg, 1, false);
    }
}
