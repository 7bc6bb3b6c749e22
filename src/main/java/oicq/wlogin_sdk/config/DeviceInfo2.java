/*
 * Holds the settings for one login attempt: credentials, device identifiers, an SDK version
 * string, a signature type and an ordered map of extra values. The constructor fills every string
 * with an empty value except the fingerprint, which is taken from util when the object is built.
 */
package oicq.wlogin_sdk.config;

import java.util.TreeMap;

import oicq.wlogin_sdk.tools.util;

public class DeviceInfo2 extends DeviceInfoBase {
    public String account;
    public String androidId;
    public String deviceFingerprint;
    public String deviceName;
    public String imei;
    public String imsi;
    /**
     * The constructor sets this to 2.
     */
    public int loginType;
    public String macAddress;
    public String password;
    public String sdkVersion;
    public String sigType = "5";
    /**
     * A TreeMap keeps entries sorted by their integer key, so iteration follows ascending key
     * order rather than insertion order.
     */
    public TreeMap<Integer, Object> tlvMap;

    public DeviceInfo2() {
        this.loginType = 2;
        this.account = "";
        this.password = "";
        this.imei = "";
        this.imsi = "";
        this.macAddress = "";
        this.androidId = "";
        this.deviceName = "";
        this.deviceFingerprint = util.getDeviceFingerprint();
        this.sdkVersion = "6.0.0.1971";
        this.tlvMap = new TreeMap<>();
    }
}
