/*
 * Init request body holding a list of AuthFileItem entries, a random number, an app key and a
 * timestamp under tags 0 to 3. writeTo skips the list and the key when they are null. readFrom
 * decodes the list elements as AuthFileItem, using the static sample.
 */
package com.tencent.bs.network.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import java.util.ArrayList;

/** Init request (command InitializeSdk); appKey and timestamp are filled by SecNative.encryptAuthReq. Tags in field order from 0. */
public final class InitializeSdkReq extends JceStruct {
    /* Samples that tell the reader what a tag holds. */
    static ArrayList<AuthFileItem> cache_keyFileList = new ArrayList<AuthFileItem>();

    static {
        // AuthFileItem's own readFrom decodes each element; this sample only names the type.
        cache_keyFileList.add(new AuthFileItem());
    }

    public ArrayList<AuthFileItem> keyFileList = null;
    /**
     * randNum and timestamp start at 0 and are written even when nobody sets them, so an unset
     * request still carries tags 1 and 3.
     */
    public int randNum = 0;
    public String appKey = "";
    public long timestamp = 0;

    public void writeTo(JceOutputStream out) {
        if (keyFileList != null) {
            out.write(keyFileList, 0);
        }
        out.write(randNum, 1);
        if (appKey != null) {
            out.write(appKey, 2);
        }
        out.write(timestamp, 3);
    }

    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream in) {
        keyFileList = (ArrayList<AuthFileItem>) in.read(cache_keyFileList, 0, false);
        randNum = in.read(randNum, 1, false);
        appKey = in.readString(2, false);
        timestamp = in.read(timestamp, 3, false);
    }
}
