/*
 * Checks that VersionInfo reads the ROM release from the system property named in the cloud
 * config, and falls back to the build display id when the configured display property is unset. It
 * also checks that the first values read are kept, so later property changes do not alter its
 * answers.
 */
package com.tencent.kgvmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.tencent.kgvmp.control.VersionInfo;
import com.tencent.kgvmp.json.GlobalConfig;
import com.tencent.kgvmp.json.VersionPropertyConfig;
import com.tencent.kgvmp.util.SystemProperties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class VersionInfoTest {

    @Before
    @After
    public void reset() throws Exception {
        // Clearing overrides from earlier tests comes first, before KgvmpReset clears the cached
        // version values.
        ShadowSystemProperties.reset();
        KgvmpReset.reset();
    }

    @Test
    public void romVersionComesFromTheConfiguredPropertyOrTheBuild() {
        // With no property config yet, the release version is null rather than a build value.
        assertNull(VersionInfo.getVersionRelease());
        VersionPropertyConfig names = new VersionPropertyConfig();
        names.releaseVersion = "ro.vendor.rom.version";
        names.displayId = "ro.vendor.rom.display";
        GlobalConfig.getInstance().config.versionPropertyConfig = names;
        ShadowSystemProperties.override("ro.vendor.rom.version", "ROM 3.1");
        assertEquals("ROM 3.1", VersionInfo.getVersionRelease());
        // "null" is only the default string passed in case ro.build.display.id is missing.
        String displayId = SystemProperties.get("ro.build.display.id", "null");
        assertEquals(displayId, VersionInfo.getDisplayId());
        ShadowSystemProperties.override("ro.vendor.rom.version", "ROM 4");
        ShadowSystemProperties.override("ro.vendor.rom.display", "D-4");
        // Both answers are still the first values read, so the new overrides are never seen.
        assertEquals("ROM 3.1", VersionInfo.getVersionRelease());
        assertEquals(displayId, VersionInfo.getDisplayId());
    }
}
