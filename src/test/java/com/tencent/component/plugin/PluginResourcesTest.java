/*
 * Checks that PluginResources resolves resource ids by name against the host app's resources and
 * re-applies skin attributes from the host. The host is registered through GRobot.setActivity
 * before the plugin resources are built from the host's assets, metrics and configuration.
 * setAppResource must be called before any lookup, because it links the host that
 * getCorrespondResId and checkSkin consult.
 */
package com.tencent.component.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.tencent.component.ComponentContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PluginResourcesTest {
    @Test
    public void hostFirst() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the host's context comes with the panel's host registration
        com.tencent.grobot.GrobotTestSupport.setStatic(ComponentContext.class, "sContext", null);
        com.tencent.grobot.GRobot.setActivity(com.tencent.grobot.GrobotTestSupport.host());
        Resources host = app.getResources();
        PluginResources plugin = new PluginResources(host.getAssets(), host.getDisplayMetrics(), host.getConfiguration());
        plugin.setAppResource(host);
        // a name the host has maps to the host's resource, others stay the plugin's own
        assertEquals(com.tencent.grobot.R.id.title, plugin.getCorrespondResId(android.R.id.title));
        // 0 means the host has no resource under that name. getColor still resolves the id itself,
        // to opaque white.
        assertEquals(0, plugin.getCorrespondResId(android.R.color.white));
        assertEquals(0xffffffff, plugin.getColor(android.R.color.white));
        // skin: background and src re-applied from the host, a literal text colour left alone
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.background, "@drawable/bg_top")
                .addAttribute(android.R.attr.src, "@drawable/icon_close")
                .addAttribute(android.R.attr.textColor, "#ff0000").build();
        ImageView view = new ImageView(app);
        // After checkSkin, both the background and the image drawable must be set on the view,
        // taken from the two drawable attributes.
        plugin.checkSkin("ImageView", attrs, view);
        assertNotNull(view.getBackground());
        assertNotNull(view.getDrawable());
    }
}
