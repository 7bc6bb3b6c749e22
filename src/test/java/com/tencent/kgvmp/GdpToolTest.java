/*
 * Checks that game reports reach the external GDP tool service only while it is bound and the
 * feature flag is on. Creating a Cocos2dxActivity gives the SDK its context. VmpManager.init binds
 * to the service when the package manager resolves its action. GdpService.received then records
 * each message as "key=value", in order. The test first shows that nothing is sent without a
 * resolvable service, then registers one, re-inits and traces scene, open id and frame-delay
 * messages.
 */
package com.tencent.kgvmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;

import com.tencent.kgvmp.config.GameState;
import com.tencent.kgvmp.config.MessageScene;
import com.tencent.kgvmp.gdp.GdpToolManager;
import com.tencent.kgvmp.json.GlobalConfig;
import com.tencent.kgvmp.report.FeatureFlags;
import com.tencent.tgpa.gdptool.server.GdpService;

import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GdpToolTest {
    /**
     * The scene message's numeric id as text, the key both of the map update and of the messages
     * the service receives.
     */
    private static final String SCENE = String.valueOf(MessageScene.SCENE.getValue());

    /**
     * Runs before and after each test because the SDK keeps its config and managers in statics
     * shared across tests.
     */
    @Before
    @After
    public void reset() throws Exception {
        KgvmpReset.reset();
    }

    @Test
    public void boundToolReceivesScenesOpenIdAndFrameDelays() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(Cocos2dxActivity.class).create();
        GdpToolManager gdp = GdpToolManager.getInstance();
        GlobalConfig.getInstance().config.gdpToolEnabled = true;
        // Nothing resolves GdpService.ACTION yet, so this init cannot bind and the scene update
        // below is dropped.
        VmpManager.init(null);
        shadowOf(Looper.getMainLooper()).idle();
        VmpManager.updateGameInfo(MessageScene.SCENE.getValue(), GameState.SCENE_LOAD.getValue());
        assertEquals(0, GdpService.received.size());

        // The tool app is installed: its service answers the action.
        Intent intent = new Intent(GdpService.ACTION);
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.tencent.tgpa.gdptool";
        info.serviceInfo.name = GdpService.class.getName();
        // The package manager now resolves the action to the tool's service, and bindService hands
        // back the binder from a service Robolectric set up.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name),
                Robolectric.setupService(GdpService.class).onBind(intent));
        VmpManager.init(null);
        // Idling delivers the service connection callback posted by the second init.
        shadowOf(Looper.getMainLooper()).idle();

        FeatureFlags.openId = "open-7";
        // Trace: SCENE_LOAD sends "<SCENE>=2" then "OpenID=open-7". The FPS update sends nothing.
        // The map update with MAIN_UI sends "<SCENE>=1" and the open id again. The JSON delay is
        // forwarded with a millisecond "time" added, and the "bad" body is dropped: five messages
        // in all.
        VmpManager.updateGameInfo(MessageScene.SCENE.getValue(), GameState.SCENE_LOAD.getValue());
        VmpManager.updateGameInfo(MessageScene.FPS.getValue(), "60");
        HashMap<String, String> map = new HashMap<>();
        map.put(SCENE, GameState.MAIN_UI.getValue());
        VmpManager.updateGameInfo(map);
        gdp.reportGameData("framedelay", "{\"delay\":16}");
        gdp.reportGameData("framedelay", "bad");
        assertEquals(SCENE + "=2", GdpService.received.get(0));
        assertEquals("OpenID=open-7", GdpService.received.get(1));
        assertEquals(SCENE + "=1", GdpService.received.get(2));
        assertEquals("OpenID=open-7", GdpService.received.get(3));
        String delay = GdpService.received.get(4);
        assertTrue(delay.startsWith("framedelay="));
        JSONObject json = new JSONObject(delay.substring("framedelay=".length()));
        assertEquals(16, json.getInt("delay"));
        assertTrue(json.getString("time").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3}"));
        assertEquals(5, GdpService.received.size());

        // With the flag off, the same scene update sends nothing, even though the service is still
        // bound.
        GlobalConfig.getInstance().config.gdpToolEnabled = false;
        VmpManager.updateGameInfo(MessageScene.SCENE.getValue(), GameState.SCENE_LOAD.getValue());
        assertEquals(5, GdpService.received.size());
    }
}
