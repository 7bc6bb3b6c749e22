/*
 * Fills a fresh ExtraInfo with device facts on each call, drawn from StatFs, ActivityManager,
 * /proc and /sys files, and Build constants. Each source fails on its own. An unreadable storage
 * or memory source leaves its fields as ExtraInfo starts them, and CPU readings fall back to "" or
 * 0. The remaining fields are still filled.
 */
package com.tencent.bs.network.codec;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.tencent.bs.SdkContext;
import com.tencent.bs.network.jce.ExtraInfo;

import java.io.BufferedReader;
import java.io.FileReader;

/** Storage, memory, CPU and ROM facts of the device for the request head. */
public class ExtraInfoCollector {
    private static volatile ExtraInfoCollector instance;

    public static ExtraInfoCollector getInstance() {
        if (instance == null) {
            synchronized (ExtraInfoCollector.class) {
                if (instance == null) {
                    instance = new ExtraInfoCollector();
                }
            }
        }
        return instance;
    }

    public ExtraInfo collect() {
        ExtraInfo info = new ExtraInfo();
        try {
            // getTotalBytes and getAvailableBytes need API 18; any failure here, including missing
            // storage, leaves both sizes unset.
            StatFs fs = new StatFs(Environment.getExternalStorageDirectory().getPath());
            info.sdCardTotalSize = fs.getTotalBytes();
            info.sdCardRemainSize = fs.getAvailableBytes();
        } catch (Exception ignored) {
        }
        Context context = SdkContext.getInstance().getContext();
        // Memory needs the context that SdkContext.init sets; before that, both RAM sizes stay
        // unset.
        if (context != null) {
            try {
                ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
                ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(mi);
                info.ramRemainSize = mi.availMem;
                info.ramTotalSize = mi.totalMem;
            } catch (Exception ignored) {
            }
        }
        info.cpuName = cpuName();
        info.cpuCoresNum = Runtime.getRuntime().availableProcessors();
        // Frequencies come from cpu0 only, in the file's own units; a missing or non-numeric file
        // gives 0.
        info.cpuMaxFreq = readLong("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
        info.cpuMinFreq = readLong("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq");
        // String.valueOf turns a null Build field into the text "null" instead of leaving the
        // field null.
        info.romName = String.valueOf(Build.DISPLAY);
        info.romVersion = String.valueOf(Build.VERSION.INCREMENTAL);
        info.fingerprint = String.valueOf(Build.FINGERPRINT);
        info.model = String.valueOf(Build.MODEL);
        return info;
    }

    private static String cpuName() {
        try (BufferedReader r = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            String line;
            while ((line = r.readLine()) != null) {
                // The first line starting with either label wins: "Hardware\t: abc" gives "abc". A
                // line without a colon has indexOf -1, so the whole line, trimmed, is returned.
                if (line.startsWith("Hardware") || line.startsWith("model name")) {
                    return line.substring(line.indexOf(':') + 1).trim();
                }
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    private static long readLong(String path) {
        try (BufferedReader r = new BufferedReader(new FileReader(path))) {
            // An empty file makes readLine return null, and trim then throws, which also yields 0.
            return Long.parseLong(r.readLine().trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
