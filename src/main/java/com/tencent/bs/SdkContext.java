/*
 * Holds the process-wide state the SDK reads everywhere: the application context, a string
 * settings map, and the registered modules with their versions. init must run before the
 * context-based getters are useful. Until then, getContext returns null and getPackageName and
 * getYybVersion fall back. getVersionCode and getAppName fail inside their try and return 0 or "".
 * Settings from the manifest and from setConfig share one map, so whichever writes last wins.
 */
package com.tencent.bs;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The host app as the SDK sees it: its context, package, version and the SDK's settings. The
 * settings (app_key, app_secret, ...) come from the manifest's meta-data named "bs.<key>" when
 * init runs, or from setConfig.
 */
public class SdkContext {
    private static volatile SdkContext instance;
    private volatile Context context;
    private final Map<String, String> config = new ConcurrentHashMap<String, String>();
    private final Map<String, String> modules = new TreeMap<String, String>();

    /**
     * Double-checked locking: the volatile field makes an instance built under the class lock
     * visible to threads that skip the lock on later calls.
     */
    public static SdkContext getInstance() {
        if (instance == null) {
            synchronized (SdkContext.class) {
                if (instance == null) {
                    instance = new SdkContext();
                }
            }
        }
        return instance;
    }

    /** Sets the context and reads the "bs.*" meta-data of the app's manifest into the settings. */
    public void init(Context ctx) {
        // Prefers the application context so the singleton does not hold on to an activity; a
        // context whose getApplicationContext returns null is kept as given.
        Context app = ctx.getApplicationContext();
        context = app != null ? app : ctx;
        try {
            Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            if (meta != null) {
                // Only keys with the "bs." prefix are kept, and the prefix is stripped: meta-data
                // "bs.app_key" becomes setting "app_key". Non-string values go through
                // String.valueOf, so an integer 5 is stored as "5".
                for (String key : meta.keySet()) {
                    Object value = meta.get(key);
                    if (key.startsWith("bs.") && value != null) {
                        config.put(key.substring(3), String.valueOf(value));
                    }
                }
            }
        } catch (Exception e) {
            // A missing package or meta-data leaves the settings as they were; the context has
            // already been set above.
            com.tencent.bs.util.Logger2.e("SdkContext_", "no meta-data: " + e);
        }
    }

    /**
     * Null until init has run.
     */
    public Context getContext() {
        return context;
    }

    public String getConfig(String key) {
        // A null key returns null here instead of reaching the map, because ConcurrentHashMap
        // rejects null keys.
        return key == null ? null : config.get(key);
    }

    public void setConfig(String key, String value) {
        // ConcurrentHashMap cannot hold null values, so a null value removes the setting instead;
        // a null key still throws from the map.
        if (value == null) {
            config.remove(key);
        } else {
            config.put(key, value);
        }
    }

    /**
     * Registering a name again replaces its version instead of adding a second entry.
     */
    public void registerModule(String name, String version) {
        synchronized (modules) {
            modules.put(name, version);
        }
    }

    public String getPackageName() {
        return context == null ? "" : context.getPackageName();
    }

    public int getVersionCode() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    public String getAppName() {
        try {
            ApplicationInfo info = context.getApplicationInfo();
            return String.valueOf(context.getPackageManager().getApplicationLabel(info));
        } catch (Exception e) {
            return "";
        }
    }

    /** The SDK's modules and versions, e.g. "network_1.0.2.3899;statistic_1.0.2.3899". */
    public String getSdkQua() {
        StringBuilder sb = new StringBuilder();
        synchronized (modules) {
            for (Map.Entry<String, String> e : modules.entrySet()) {
                // The separator goes before every entry but the first. Modules network→1.0 and
                // statistic→2.0 give "network_1.0;statistic_2.0", sorted by name because modules
                // is a TreeMap. With no modules the result is "".
                sb.append(sb.length() == 0 ? "" : ";").append(e.getKey()).append('_').append(e.getValue());
            }
        }
        return sb.toString();
    }

    /** The version code of the app store package named by the setting yyb_package, 0 if not installed. */
    public int getYybVersion() {
        String pkg = getConfig("yyb_package");
        // A missing context and an unset yyb_package both give 0, the same as a package that is
        // not installed.
        if (context == null || pkg == null) {
            return 0;
        }
        try {
            return context.getPackageManager().getPackageInfo(pkg, 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }
}
