package oicq.wlogin_sdk.config;

import java.util.TreeMap;

import oicq.wlogin_sdk.tools.util;

/**
 * Login-side device profile; every String field starts non-null, so it can be read without null
 * checks.
 */
public class DeviceInfo2 extends DeviceInfoBase {
    public String account;
    public String androidId;
    public String deviceFingerprint;
    public String deviceName;
    public String imei;
    public String imsi;
    public int loginType;
    public String macAddress;
    public String password;
    public String sdkVersion;
    public String sigType = new Integer(5).toString();
    public TreeMap<Integer, Object> tlvMap;

    public DeviceInfo2() {
        this.loginType = 2;
        this.account = new String("");
        this.password = new String("");
        this.imei = new String("");
        this.imsi = new String("");
        this.macAddress = new String("");
        this.androidId = new String("");
        this.deviceName = new String("");
        // The fingerprint is computed once, when the object is built, and later device changes do
        // not update it.
        this.deviceFingerprint = util.getDeviceFingerprint();
        this.sdkVersion = "6.0.0.1971";
        // The TreeMap keeps entries ordered by integer key.
        this.tlvMap = new TreeMap<>();
    }
}
