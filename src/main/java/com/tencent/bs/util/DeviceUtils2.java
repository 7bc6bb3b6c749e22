/*
 * Reads device identifiers and hardware descriptions from Android system services through a lazily
 * created singleton. Every lookup needs the Context held by SdkContext and gives an empty string,
 * zero or an unfilled array when it is absent. IMEI and IMSI are cached on the instance once a
 * non-empty value is read, while other values are read fresh on each call. Failures in system
 * calls are logged or swallowed and become empty results instead of exceptions.
 */
package com.tencent.bs.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.tencent.bs.SdkContext;

import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.Collections;

public class DeviceUtils2 {
    /**
     * Volatile, so the double-checked creation in getInstance never publishes a partly built
     * object to another thread.
     */
    private static volatile DeviceUtils2 instance;
    private String imei;
    private String imsi;

    private DeviceUtils2() {
    }

    public static DeviceUtils2 getInstance() {
        if (instance == null) {
            synchronized (DeviceUtils2.class) {
                if (instance == null) {
                    instance = new DeviceUtils2();
                }
            }
        }
        return instance;
    }

    @SuppressLint("MissingPermission")
    public String getImei() {
        Context context = SdkContext.getInstance().getContext();
        if (context == null) {
            return "";
        }
        try {
            // A cached "NA" is treated like a missing value and queried again.
            if (TextUtils.isEmpty(this.imei) || this.imei.equals("NA")) {
                this.imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            }
            // A null from getDeviceId is stored as an empty string, so this method never returns
            // null, and the next call queries again.
            if (TextUtils.isEmpty(this.imei)) {
                this.imei = "";
            }
            return this.imei;
        } catch (Exception e) {
            Logger2.error("DeviceUtils_", "getImei Exception:", e);
            return "";
        }
    }

    /**
     * Returns one slot per SIM index. A slot stays null when its value cannot be read.
     */
    @SuppressLint("MissingPermission")
    public String[] getImeis() {
        String[] imeis = new String[2];
        Context context = SdkContext.getInstance().getContext();
        if (context == null) {
            return imeis;
        }
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // From API 26 the public per-slot getImei is used; below that, a getImei(int) declared
            // on the manager's runtime class is invoked by reflection. Any failure in either path
            // is swallowed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                imeis[0] = telephonyManager.getImei(0);
                imeis[1] = telephonyManager.getImei(1);
            } else {
                Method declaredMethod = telephonyManager.getClass().getDeclaredMethod("getImei", Integer.TYPE);
                declaredMethod.setAccessible(true);
                imeis[0] = (String) declaredMethod.invoke(telephonyManager, 0);
                imeis[1] = (String) declaredMethod.invoke(telephonyManager, 1);
            }
        } catch (Throwable ignored) {
        }
        // An empty first slot falls back to the single-value getImei, so slot 0 can be filled
        // while slot 1 stays null.
        if (TextUtils.isEmpty(imeis[0])) {
            imeis[0] = getImei();
        }
        return imeis;
    }

    @SuppressLint("MissingPermission")
    public String getImsi() {
        Context context = SdkContext.getInstance().getContext();
        if (context == null) {
            return "";
        }
        try {
            // Only an empty cache triggers a query. A null from getSubscriberId is stored and
            // returned as null, and the next call queries again.
            if (TextUtils.isEmpty(this.imsi)) {
                this.imsi = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
            }
            return this.imsi;
        } catch (Exception e) {
            Logger2.error("DeviceUtils_", "getImsi Exception:", e);
            return "";
        }
    }

    public String getMacAddress() {
        Context context = SdkContext.getInstance().getContext();
        if (context == null) {
            return "";
        }
        String macAddress = "";
        try {
            WifiInfo connectionInfo = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
            if (connectionInfo != null) {
                macAddress = connectionInfo.getMacAddress();
            }
        } catch (Exception e) {
            Logger2.error("DeviceUtils_", "getMacAddress Exception:", e);
        }
        // An empty result, or one equal to the literal compared here, falls back to reading the
        // wlan0 interface directly.
        return (TextUtils.isEmpty(macAddress) || "02:00:00:00:00:00".equals(macAddress)) ? getWlanMacAddress() : macAddress;
    }

    /** Brand, product and screen size for the device reports (maker, model and SDK have columns of their own). */
    public static String getDeviceInfo() {
        // For example, brand "BrandA", product "p1" and a 1080 by 2340 display give
        // "BrandA,p1,1080x2340"; without a Context both sizes are 0.
        DeviceUtils2 d = getInstance();
        return d.getBrand() + "," + d.getProduct() + "," + d.getScreenWidth() + "x" + d.getScreenHeight();
    }

    public String getManufacturer() {
        return normalize(Build.MANUFACTURER);
    }

    public String getProduct() {
        return normalize(Build.PRODUCT);
    }

    public String getBrand() {
        return normalize(Build.BRAND);
    }

    public String getModel() {
        return normalize(Build.MODEL);
    }

    public int getScreenWidth() {
        Context context = SdkContext.getInstance().getContext();
        // Uses the display metrics of the Context's resources, and 0 when there is no Context.
        return context != null ? context.getResources().getDisplayMetrics().widthPixels : 0;
    }

    public int getScreenHeight() {
        Context context = SdkContext.getInstance().getContext();
        return context != null ? context.getResources().getDisplayMetrics().heightPixels : 0;
    }

    public String getAndroidId() {
        Context context = SdkContext.getInstance().getContext();
        if (context == null) {
            return "";
        }
        try {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            Logger2.error("DeviceUtils_", "getAndroidIdInPhone Exception:", e);
            return "";
        }
    }

    /**
     * Finds the interface named wlan0, ignoring case, and formats its hardware address as
     * upper-case hex pairs joined by colons. It returns null when that interface reports no
     * address, and an empty string when no such interface exists or enumeration throws.
     */
    private String getWlanMacAddress() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (networkInterface.getName().equalsIgnoreCase("wlan0")) {
                    byte[] hardwareAddress = networkInterface.getHardwareAddress();
                    if (hardwareAddress == null) {
                        return null;
                    }
                    StringBuilder stringBuilder = new StringBuilder();
                    for (byte octet : hardwareAddress) {
                        stringBuilder.append(String.format("%02X:", octet));
                    }
                    // Removes the trailing colon left by the format. The length check covers a
                    // zero-length address, which yields an empty string.
                    if (stringBuilder.length() > 0) {
                        stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                    }
                    return stringBuilder.toString();
                }
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    /**
     * Returns "NA" for null or empty input. Otherwise it keeps only characters above the space
     * character that are not '/', '_', '&', '|' or '-'; for example "Abc X-1_b" becomes "AbcX1b".
     */
    private String normalize(String str) {
        StringBuffer stringBuffer = new StringBuffer();
        if (TextUtils.isEmpty(str)) {
            stringBuffer.append("NA");
        } else {
            char[] chars = str.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                if (chars[i] > ' ' && chars[i] != '/' && chars[i] != '_' && chars[i] != '&' && chars[i] != '|' && chars[i] != '-') {
                    stringBuffer.append(chars[i]);
                }
            }
        }
        return stringBuffer.toString();
    }
}
