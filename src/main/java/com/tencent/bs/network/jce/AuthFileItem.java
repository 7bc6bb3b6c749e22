/*
 * Carries one file name as JCE tag 0; a null name is left out of the output rather than written.
 */
package com.tencent.bs.network.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/** An APK entry named in init and auth requests. Tags in field order from 0. */
public final class AuthFileItem extends JceStruct {

    public String fileName = "";

    public void writeTo(JceOutputStream out) {
        if (fileName != null) {
            out.write(fileName, 0);
        }
    }

    public void readFrom(JceInputStream in) {
        fileName = in.readString(0, false);
    }
}
