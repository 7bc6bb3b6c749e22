/*
 * Carries a device's storage, memory, CPU and ROM figures as a tagged struct. writeTo emits each
 * field under its tag and readFrom fills the fields from the same tags, so the two methods must
 * keep identical tag numbers for a value to round-trip. Numbers are always written. A string is
 * written only when it is not null, so a null string leaves its tag out of the output.
 */
package com.tencent.bs.network.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/** Storage, memory, CPU and ROM facts of a request. Tags in field order from 0. */
public final class ExtraInfo extends JceStruct {

    public long sdCardTotalSize = 0;
    public long sdCardRemainSize = 0;
    /**
     * Tag 2 is the remaining RAM and tag 3 the total, the reverse of the SD card pair at tags 0
     * and 1; swapping these two lines in only one method would mix the values up.
     */
    public long ramRemainSize = 0;
    public long ramTotalSize = 0;
    public String cpuName = "";
    public int cpuCoresNum = 0;
    public long cpuMaxFreq = 0;
    public long cpuMinFreq = 0;
    public String romName = "";
    public String romVersion = "";
    public String fingerprint = "";
    public String model = "";

    public void writeTo(JceOutputStream out) {
        out.write(sdCardTotalSize, 0);
        out.write(sdCardRemainSize, 1);
        out.write(ramRemainSize, 2);
        out.write(ramTotalSize, 3);
        // A null string is skipped rather than written, so the encoded struct simply has no tag 4.
        if (cpuName != null) {
            out.write(cpuName, 4);
        }
        out.write(cpuCoresNum, 5);
        out.write(cpuMaxFreq, 6);
        out.write(cpuMinFreq, 7);
        if (romName != null) {
            out.write(romName, 8);
        }
        if (romVersion != null) {
            out.write(romVersion, 9);
        }
        if (fingerprint != null) {
            out.write(fingerprint, 10);
        }
        if (model != null) {
            out.write(model, 11);
        }
    }

    public void readFrom(JceInputStream in) {
        // Each numeric read passes the current field value as its type sample, and required is
        // false for every tag, so input that lacks a tag is accepted.
        sdCardTotalSize = in.read(sdCardTotalSize, 0, false);
        sdCardRemainSize = in.read(sdCardRemainSize, 1, false);
        ramRemainSize = in.read(ramRemainSize, 2, false);
        ramTotalSize = in.read(ramTotalSize, 3, false);
        cpuName = in.readString(4, false);
        cpuCoresNum = in.read(cpuCoresNum, 5, false);
        cpuMaxFreq = in.read(cpuMaxFreq, 6, false);
        cpuMinFreq = in.read(cpuMinFreq, 7, false);
        romName = in.readString(8, false);
        romVersion = in.readString(9, false);
        fingerprint = in.readString(10, false);
        model = in.readString(11, false);
    }
}
