/*
 * Shared setup for the SDK tests: setUp starts the stub server, resets its recorded endpoints,
 * clears the singletons' static instance fields by reflection so each test gets new ones, and
 * re-initialises SdkContext with the application and the test keys. await polls a condition while
 * advancing the main looper.
 */
package com.tencent.bs;

import static org.junit.Assert.assertTrue;

import com.tencent.bs.monitor.SystemEventManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import stubserver.BsEndpoints;
import stubserver.StubServer;

/** Starts the stand-in server and gives each test a fresh SDK: context, settings, singletons. */
public final class BsTestSupport {
    private BsTestSupport() {
    }

    public static void setUp() throws Exception {
        StubServer.start();
        BsEndpoints.reset();
        for (String name : new String[] {"com.tencent.bs.network.sec.AuthManager",
                "com.tencent.bs.statistic.report.ReportManager", "com.tencent.bs.statistic.storage.ReportDbHelper",
                "com.tencent.bs.dl.check.TencentDownloadManager", "com.tencent.bs.dl.check.CheckManager",
                "com.tencent.bs.dl.common.DownloadInfoManager"}) {
            // Each listed class must declare a static field named instance; a missing class or
            // field throws and fails setUp.
            setStatic(Class.forName(name), "instance", null);
        }
        SystemEventManager.instance = null;
        // A fresh NetworkStatus, so no network state carries over from an earlier test.
        setStatic(com.tencent.bs.util.NetworkInfoProvider.class, "status", new com.tencent.bs.monitor.NetworkStatus());
        SdkContext.getInstance().init(RuntimeEnvironment.getApplication());
        SdkContext.getInstance().setConfig("app_key", "test-app-key");
        SdkContext.getInstance().setConfig("app_secret", "test-app-secret");
    }

    public static void setStatic(Class<?> c, String field, Object value) throws Exception {
        Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /**
     * Waits up to ms for the condition; meanwhile the Android clock moves with real time and the
     * main looper runs, as on a device (delayed messages of any looper come due).
     */
    public static void await(String what, long ms, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        // The condition is checked before any wait, so one that is already true returns at once; a
        // timeout fails with "timed out: " followed by what.
        while (!condition.getAsBoolean()) {
            assertTrue("timed out: " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
    }
}
