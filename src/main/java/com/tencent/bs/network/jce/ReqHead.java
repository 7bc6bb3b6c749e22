/*
 * Request head that nests the device, extra, network, host app, ROM and SDK structs at tags 1 to
 * 6. Around them sit a request id at tag 0 and two timestamps and yybVersion at tags 7 to 9.
 * writeTo writes each nested struct only when it is set, and that struct's own writeTo encodes it.
 * readFrom decodes each nested tag after the matching static sample and casts the result to the
 * sample's class.
 */
package com.tencent.bs.network.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/** Head of a request. Tags in field order from 0. */
public final class ReqHead extends JceStruct {
    /* Samples that tell the reader what a tag holds. */
    static DeviceInfo cache_deviceInfo = new DeviceInfo();
    /**
     * The samples are built once, when ReqHead is loaded, with each nested class's no-argument
     * constructor.
     */
    static ExtraInfo cache_extraInfo = new ExtraInfo();
    static NetInfo cache_netInfo = new NetInfo();
    static HostAppInfo cache_hostAppInfo = new HostAppInfo();
    static ROMInfo cache_romInfo = new ROMInfo();
    static SDKInfo cache_sdkInfo = new SDKInfo();

    public int requestId = 0;
    /**
     * All six nested structs start null. A caller must set each one it wants sent, since a null
     * one is left out of the output.
     */
    public DeviceInfo deviceInfo = null;
    public ExtraInfo extraInfo = null;
    public NetInfo netInfo = null;
    public HostAppInfo hostAppInfo = null;
    public ROMInfo romInfo = null;
    public SDKInfo sdkInfo = null;
    /**
     * svrTimestamp, clientTimestamp and yybVersion are numbers, so they are written even at their
     * default of 0.
     */
    public long svrTimestamp = 0;
    public long clientTimestamp = 0;
    public int yybVersion = 0;

    public void writeTo(JceOutputStream out) {
        out.write(requestId, 0);
        if (deviceInfo != null) {
            out.write(deviceInfo, 1);
        }
        if (extraInfo != null) {
            out.write(extraInfo, 2);
        }
        if (netInfo != null) {
            out.write(netInfo, 3);
        }
        if (hostAppInfo != null) {
            out.write(hostAppInfo, 4);
        }
        if (romInfo != null) {
            out.write(romInfo, 5);
        }
        if (sdkInfo != null) {
            out.write(sdkInfo, 6);
        }
        out.write(svrTimestamp, 7);
        out.write(clientTimestamp, 8);
        out.write(yybVersion, 9);
    }

    public void readFrom(JceInputStream in) {
        requestId = in.read(requestId, 0, false);
        // Each cast must name the same class as its sample. Changing one without the other fails
        // here with a ClassCastException.
        deviceInfo = (DeviceInfo) in.read(cache_deviceInfo, 1, false);
        extraInfo = (ExtraInfo) in.read(cache_extraInfo, 2, false);
        netInfo = (NetInfo) in.read(cache_netInfo, 3, false);
        hostAppInfo = (HostAppInfo) in.read(cache_hostAppInfo, 4, false);
        romInfo = (ROMInfo) in.read(cache_romInfo, 5, false);
        sdkInfo = (SDKInfo) in.read(cache_sdkInfo, 6, false);
        svrTimestamp = in.read(svrTimestamp, 7, false);
        clientTimestamp = in.read(clientTimestamp, 8, false);
        yybVersion = in.read(yybVersion, 9, false);
    }
}
