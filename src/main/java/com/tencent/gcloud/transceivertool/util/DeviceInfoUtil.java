/*
 * Static probes of device traits used in reports: root by a su file in fixed system directories,
 * emulator by Build field patterns, and a caller-chosen subset of signal, location, cell and Wi-Fi
 * values. Each call recomputes its result; nothing is cached.
 */
package com.tencent.gcloud.transceivertool.util;

import android.os.Build;

import com.tencent.gcloud.transceivertool.TransceiverManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DeviceInfoUtil {

    /**
     * "su" is appended directly, so each entry must end with '/'.
     */
    private static final String[] suSearchPaths =
            {"/system/bin/", "/system/xbin/", "/system/sbin/", "/sbin/", "/vendor/bin/"};

    /**
     * Returns true at the first regular file named su; a directory with that name does not count.
     */
    public static boolean isRooted() {
        boolean result = false;

        for (String path : suSearchPaths) {
            File suPath = new File(path + "su");
            if (suPath.isFile() && suPath.exists()) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * 通过特征检测模拟器
     */
    public static boolean isRunningOnEmulator() {

        // First pass uses case-sensitive substring matches on Build fields.
        boolean result =
                (Build.BRAND.contains("generic")
                        || Build.DEVICE.contains("generic")
                        || Build.PRODUCT.contains("sdk")
                        || Build.HARDWARE.contains("goldfish")
                        || Build.MANUFACTURER.contains("Genymotion")
                        //vbox
                        || Build.PRODUCT.contains("vbox86p")
                        || Build.DEVICE.contains("vbox86p")
                        || Build.HARDWARE.contains("vbox86"));
        if (result) {
            return true;
        }

        String hardware = Build.HARDWARE;
        String model = Build.MODEL;
        String manufacturer = Build.MANUFACTURER;
        String board = Build.BOARD;
        List<String> blackHardware = new ArrayList<>(20);
        blackHardware.add("ttvm");
        blackHardware.add("nox");
        blackHardware.add("cancro");
        blackHardware.add("intel");
        blackHardware.add("vbox");
        blackHardware.add("vbox86");
        blackHardware.add("vbox86p");
        blackHardware.add("android_x86");
        blackHardware.add("sdk");
        blackHardware.add("emulator");
        blackHardware.add("netease");
        blackHardware.add("android");
        blackHardware.add("goldfish");
        blackHardware.add("generic");
        blackHardware.add("genymotion");
        //判断硬件名是否在黑名单里
        if (hardware != null && blackHardware.contains(hardware.toLowerCase())) {
            return true;
        }
        //判断模拟器model是否包含sdk和emulator
        if (model != null && (model.contains("sdk") || model.contains("emulator"))) {
            return true;
        }
        //判断模拟厂商是否包含emulator或者netease
        if (manufacturer != null && (manufacturer.contains("emulator") || manufacturer.contains("netease"))) {
            return true;
        }
        //判断主板名是否包含android或者goldfish
        if (board != null && (board.contains("android") || board.contains("goldfish"))) {
            return true;
        }
        return false;
    }

    /**
     * 获取GDPR Info
     */
    public static HashMap<String, String> getGdprInfo(String[] gdpr_info) {
        // Unknown keys are ignored, and repeated keys overwrite. "dbm" and "stationInfo" each call
        // getBaseStation() separately, and yield null values when base-station collection is off
        // because that map is then empty; gdpr_info and its elements must not be null.
        HashMap<String, String> map = new HashMap<>();
        for (String pre_key : gdpr_info) {
            switch (pre_key) {
                case "dbm":
                    map.put("dbm", BaseStationManager.getInstance().getBaseStation().get("dbm"));
                    break;
                case "location":
                    map.put("location", NetUtil.getLocation(TransceiverManager.getInstance().getAppContext()).toString());
                    break;
                case "stationInfo":
                    map.put("stationInfo", BaseStationManager.getInstance().getBaseStation().get("cid"));
                    break;
                case "wifi":
                    map.put("wifi", NetUtil.getWifiInfo(TransceiverManager.getInstance().getAppContext()).get("strength"));
                    break;
            }
        }
        return map;
    }
}
