/*
 * Lays out the device's identifiers, maker strings and screen size as optional JCE tags 0 to 12,
 * strings first and the two resolutions last. Reading and writing must keep the same tag numbers,
 * since the peer matches fields by tag, not by name. A new field takes the next free tag, 13, on
 * both sides.
 */
package com.tencent.bs.network.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/** The device of a request. Tags in field order from 0. */
public final class DeviceInfo extends JceStruct {

    public String androidId = "";
    public String androidIdSdCard = "";
    public String imei1 = "";
    public String imei2 = "";
    public String imsi1 = "";
    public String macAddr = "";
    public String manufacture = "";
    public String product = "";
    public String brand = "";
    public String mode = "";
    public String qmei = "";
    public int xResolution = 0;
    public int yResolution = 0;

    /**
     * Strings start as "", so only a field set to null is left out of the output.
     */
    public void writeTo(JceOutputStream out) {
        if (androidId != null) {
            out.write(androidId, 0);
        }
        if (androidIdSdCard != null) {
            out.write(androidIdSdCard, 1);
        }
        if (imei1 != null) {
            out.write(imei1, 2);
        }
        if (imei2 != null) {
            out.write(imei2, 3);
        }
        if (imsi1 != null) {
            out.write(imsi1, 4);
        }
        if (macAddr != null) {
            out.write(macAddr, 5);
        }
        if (manufacture != null) {
            out.write(manufacture, 6);
        }
        if (product != null) {
            out.write(product, 7);
        }
        if (brand != null) {
            out.write(brand, 8);
        }
        if (mode != null) {
            out.write(mode, 9);
        }
        if (qmei != null) {
            out.write(qmei, 10);
        }
        // Ints are always written, so a resolution of 0 goes out as 0 instead of being dropped
        // like a null string.
        out.write(xResolution, 11);
        out.write(yResolution, 12);
    }

    public void readFrom(JceInputStream in) {
        androidId = in.readString(0, false);
        androidIdSdCard = in.readString(1, false);
        imei1 = in.readString(2, false);
        imei2 = in.readString(3, false);
        imsi1 = in.readString(4, false);
        macAddr = in.readString(5, false);
        manufacture = in.readString(6, false);
        product = in.readString(7, false);
        brand = in.readString(8, false);
        mode = in.readString(9, false);
        qmei = in.readString(10, false);
        // Passing the current value as the default keeps it when the tag is absent, so a freshly
        // built struct keeps 0.
        xResolution = in.read(xResolution, 11, false);
        yResolution = in.read(yResolution, 12, false);
    }
}
