/*
 * Thin singleton over GCloudCore that fixes the plugin name to "TDM" for the availability check,
 * the device id lookup and event reports.
 */
package com.tencent.kgvmp.gcloud;

import com.tencent.gcloud.core.GCloudCore;

import java.util.HashMap;

/**
 * Reports through the GCloud core's TDM plugin.
 */
public final class GCloudCoreManager {
    private static final String TDM_PLUGIN = "TDM";
    private static final GCloudCoreManager INSTANCE = new GCloudCoreManager();

    private GCloudCoreManager() {
    }

    public static GCloudCoreManager getInstance() {
        return INSTANCE;
    }

    /** Whether the core runs with its TDM plugin. */
    public boolean isAvailable() {
        return GCloudCore.getInstance().hasPlugin(TDM_PLUGIN);
    }

    public String getTdmUuid() {
        return GCloudCore.getInstance().getDeviceId(TDM_PLUGIN);
    }

    public void report(String name, HashMap<String, String> map) {
        GCloudCore.getInstance().report(TDM_PLUGIN, name, map);
    }

    /** The probe's answer and its time in ms go with the values. */
    public void report(String udpResponse, int elapse, String name, HashMap<String, String> map) {
        // The caller's map is copied and left as it was; the two added keys overwrite same-named
        // entries in the copy, e.g. an elapse of 120 goes in as "120".
        HashMap<String, String> values = new HashMap<>(map);
        values.put("udpResponse", udpResponse);
        values.put("elapse", String.valueOf(elapse));
        GCloudCore.getInstance().report(TDM_PLUGIN, name, values);
    }
}
