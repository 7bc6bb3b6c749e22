/*
 * Checks that the SDK version string still holds the unexpanded ${BuildNo} placeholder, and that
 * gVoiceInitInvoke logs its name under grobot_java instead of failing.
 */
package com.tencent.up.nbsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.tencent.grobot.GrobotTestSupport;
import com.tencent.grobot.XYEnterManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VersionTest {
    @Test
    public void versions() {
        assertEquals("1.0.0_${BuildNo}", Version.getNBSDKVersion());
        // no voice engine in this build: the call says so and goes on
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        XYEnterManager.gVoiceInitInvoke(activity, activity);
        assertTrue(GrobotTestSupport.logged("grobot_java", "gVoiceInitInvoke"));
    }
}
