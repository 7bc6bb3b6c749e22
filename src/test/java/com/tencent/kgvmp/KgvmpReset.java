/*
 * Restores every static the bridge keeps between tests, so each test starts from the same empty
 * state. It stops the network probe first, then clears observers, config, feature flags, the
 * chosen vendor, channel and singletons. It then sets the recording SDK classes (TDataMaster,
 * UserAction, GCloudCore, GameManager, OifaceManager, GdpService) back to present with empty event
 * lists. The set and get helpers reach private fields by class name and field name through
 * reflection, so a renamed field fails at run time with NoSuchFieldException, not at compile time.
 */
package com.tencent.kgvmp;

import com.huawei.game.gamekit.GameManager;
import com.oppo.oiface.OifaceManager;
import com.tencent.beacon.event.UserAction;
import com.tencent.gcloud.core.GCloudCore;
import com.tencent.kgvmp.config.GameState;
import com.tencent.kgvmp.json.GlobalConfig;
import com.tencent.kgvmp.observer.CloudConfigObserver;
import com.tencent.kgvmp.report.FeatureFlags;
import com.tencent.kgvmp.report.ReportConfig;
import com.tencent.kgvmp.vendor.VendorRegistry;
import com.tencent.kgvmp.vendor.VendorType;
import com.tencent.tdm.TDataMaster;
import com.tencent.tgpa.gdptool.server.GdpService;

import java.lang.reflect.Field;
import java.util.Map;

/** Puts the bridge's statics and its stand-ins back to their start. */
final class KgvmpReset {
    private KgvmpReset() {
    }

    static void reset() throws Exception {
        // The probe is stopped before the event lists are cleared, so its background thread cannot
        // add a report after the clear.
        com.tencent.kgvmp.core.NetProbe.getInstance().stop();
        ((java.util.List<?>) get("com.tencent.kgvmp.VmpManager", "observers")).clear();
        GlobalConfig.getInstance().config = new GlobalConfig.Config();
        FeatureFlags.lastState = GameState.NO_SET.getValue();
        FeatureFlags.values.clear();
        FeatureFlags.reported.clear();
        FeatureFlags.sceneId = GameState.NO_SET.getValue();
        FeatureFlags.matchMark = 0;
        FeatureFlags.matchState = null;
        FeatureFlags.openId = "";
        FeatureFlags.setTimestamp(0);
        FeatureFlags.setThreadMatchRules(null);
        FeatureFlags.setVersionRelease(null);
        FeatureFlags.setDisplayId(null);
        ReportConfig.setVendorSdkAvailable(false);
        ReportConfig.setVendorLevel(null);
        VendorRegistry.vendor = VendorType.NONE;
        // No cloud fetch unless a test asks for one (lastFetchTime = 0).
        CloudConfigObserver.lastFetchTime = System.currentTimeMillis() / 1000L;
        set("com.tencent.kgvmp.vendor.HuaweiSdk", "instance", null);
        set("com.tencent.kgvmp.vendor.KoghuaweiSdk", "instance", null);
        set("com.tencent.kgvmp.vendor.OppoSdk", "instance", null);
        set("com.tencent.kgvmp.gdp.MessageBuilder", "supported", null);
        set("com.tencent.kgvmp.report.ReportChannel", "reportChannel", 0);
        set("com.tencent.kgvmp.control.ThreadObserver", "instance", null);
        set("com.tencent.kgvmp.control.HapticController", "instance", null);
        set("com.tencent.kgvmp.effect.HapticUtils", "instance", null);
        set("com.tencent.kgvmp.identity.IdentityProvider", "uidCache", null);
        set("com.tencent.kgvmp.identity.IdentityProvider", "xidCache", null);
        set("com.tencent.kgvmp.util.ContextProvider", "appContext", null);
        set("com.tencent.kgvmp.util.ContextProvider", "activityRef", null);
        set("org.cocos2dx.lib.Cocos2dxActivity", "sContext", null);
        // server is an instance field of the GdpToolManager singleton, so it is cleared on that
        // object directly; set only handles static fields.
        com.tencent.kgvmp.gdp.GdpToolManager gdp = com.tencent.kgvmp.gdp.GdpToolManager.getInstance();
        Field server = gdp.getClass().getDeclaredField("server");
        server.setAccessible(true);
        server.set(gdp, null);
        ((Map<?, ?>) get("com.tencent.kgvmp.gdp.GdpManager", "placed")).clear();
        TDataMaster.present = true;
        TDataMaster.events.clear();
        UserAction.present = true;
        UserAction.events.clear();
        // TDM is added to the GCloudCore plugins instead of the list being cleared, so the
        // gcloudtdm channel counts as available in every test.
        GCloudCore.plugins.add("TDM");
        GCloudCore.events.clear();
        GameManager.present = true;
        GameManager.sent.clear();
        OifaceManager.present = true;
        OifaceManager.sent.clear();
        GdpService.received.clear();
    }

    /**
     * Only fields declared on the named class itself are found, private ones included; inherited
     * fields raise NoSuchFieldException.
     */
    private static Field field(String cls, String name) throws Exception {
        Field f = Class.forName(cls).getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    static void set(String cls, String name, Object value) throws Exception {
        // The target is null, so this works only for static fields; an instance field makes
        // Field.set throw.
        field(cls, name).set(null, value);
    }

    static Object get(String cls, String name) throws Exception {
        Field f = field(cls, name);
        // For an instance field, the owner is fetched through the class's static getInstance, so a
        // class without that method throws NoSuchMethodException.
        return f.get(java.lang.reflect.Modifier.isStatic(f.getModifiers()) ? null : Class.forName(cls).getMethod("getInstance").invoke(null));
    }
}
