/*
 * Looks up the OS release and display id, preferring the property names given in the version
 * config, and caches each result in FeatureFlags.
 */
package com.tencent.kgvmp.control;

import com.tencent.kgvmp.json.GlobalConfig;
import com.tencent.kgvmp.json.VersionPropertyConfig;
import com.tencent.kgvmp.report.FeatureFlags;
import com.tencent.kgvmp.util.StringUtils;
import com.tencent.kgvmp.util.SystemProperties;

public final class VersionInfo {

    public static String getVersionRelease() {
        VersionPropertyConfig config = GlobalConfig.getInstance().config.versionPropertyConfig;
        // The lookup runs only once: after a value is cached, later calls return it without
        // reading properties. With no config and nothing cached, this returns null.
        if (FeatureFlags.getVersionRelease() == null && config != null) {
            String value;
            value = SystemProperties.get(config.releaseVersion);
            // An empty configured property falls back to the standard release property, and to the
            // literal string "null" if that is also absent.
            if (StringUtils.isEmpty(value)) {
                value = SystemProperties.get("ro.build.version.release", "null");
            }

            FeatureFlags.setVersionRelease(value);
        }

        return FeatureFlags.getVersionRelease();
    }

    public static String getDisplayId() {
        VersionPropertyConfig config = GlobalConfig.getInstance().config.versionPropertyConfig;
        // Uses the same caching and fallback as getVersionRelease, but with the display id
        // properties.
        if (FeatureFlags.getDisplayId() == null && config != null) {
            String value;
            value = SystemProperties.get(config.displayId);
            if (StringUtils.isEmpty(value)) {
                value = SystemProperties.get("ro.build.display.id", "null");
            }

            FeatureFlags.setDisplayId(value);
        }

        return FeatureFlags.getDisplayId();
    }

}
