package com.tencent.gcloud.transceivertool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Log;

import com.tencent.gcloud.transceivertool.json.CCControlConfig;
import com.tencent.gcloud.transceivertool.util.FileUtil;
import com.tencent.gcloud.transceivertool.util.LogUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import stubserver.StubServer;
import stubserver.TransceiverEndpoints;

/** The probe tool's jobs as the game runs them, against the stand-in server and libtransceiver. */
@RunWith(RobolectricTestRunner.class)
public class TransceiverManagerTest {
    private static final String ALL_ON = "{\"switch\":{\"transceiverLocalTask\":true,\"transceiverLocalMonitor\":true}}";
    private final TransceiverManager tm = TransceiverManager.getInstance();
    private final List<String> pipe = new CopyOnWriteArrayList<>();
    private Context context;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        TransceiverEndpoints.resetSwitches();
        context = RuntimeEnvironment.getApplication();
        for (String name : new String[]{"openid", "xid", "appid", "RELEASE_CLOUDCONFIG_URL", "cloudConfigResp"}) {
            set(name, "");
        }
        for (String name : new String[]{"_context", "signalPipeCallback", "mThread"}) {
            set(name, null);
        }
        set("taskList", new ArrayList<>());
        set("controlConfig", new CCControlConfig());
        set("lastQueryTaskCloudTime", 0L);
        set("isDetectDelayRunningFlag", false);
        LogUtil.setLevel(Log.VERBOSE);
    }

    @After
    public void tearDown() {
        tm.stopNetLatencyMonitor();
        tm.stopLocalMonitor();
        tm.stop();
        tm.cancelDetectDelay();
    }

    private void set(String name, Object value) throws Exception {
        Field f = TransceiverManager.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(tm, value);
    }

    /** Writes the local control file (or removes it for null) and inits by openid. */
    private void init(String control) throws Exception {
        File file = new File(FileUtil.getExFileDir(context), "TGPA/.tgpacloud");
        file.delete();
        if (control != null) {
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), control.getBytes(StandardCharsets.UTF_8));
        }
        tm.init("openid1", "appid1", context);
    }

    private static void await(Callable<Boolean> done, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    private static boolean logged(String part) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ENQSDK")) {
            if (item.msg.contains(part)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void initReadsControlFileElsePostsToControlServer() throws Exception {
        LogUtil.setLevel(Log.INFO);
        String pkg = context.getPackageName();
        assertTrue(FileUtil.getExFileDir(context).contains(pkg));
        StubServer.received.remove("/cloudctrl/cloud_ctrl");
        init("{\"switch\":{\"transceiverLocalTask\":true}}");
        assertEquals("https://wecprobe.netprobe.example/probe_server", tm.RELEASE_CLOUDCONFIG_URL);
        assertEquals(pkg, tm.appid);
        assertEquals("4", tm.scene);
        assertTrue(tm.getControlConfig().getLocalTaskAvailable());
        assertFalse(tm.getControlConfig().getLocalMonitorAvailable());
        assertNull(StubServer.received.get("/cloudctrl/cloud_ctrl"));

        setUp();
        LogUtil.setLevel(Log.INFO);
        TransceiverEndpoints.switches.put(pkg, "{\"transceiverLocalMonitor\":true}");
        init(null);
        await(() -> tm.getControlConfig().getLocalMonitorAvailable(), 5000);
        assertFalse(tm.getControlConfig().getLocalTaskAvailable());
        String form = new String(StubServer.received.get("/cloudctrl/cloud_ctrl").get(0), StandardCharsets.UTF_8);
        assertTrue(form, form.startsWith("sdk_type=task&plat_type=Android&pkg_name=" + pkg + "&"));

        File logFile = new File(FileUtil.getExFileDir(context), "ENQSDK/ENQ.log");
        logFile.delete();
        tm.registerCallback(null);
        assertFalse(logged("callback is null"));
        tm.openSDKLog();
        assertTrue(logFile.exists());
        tm.registerCallback(null);
        assertTrue(logged("callback is null"));

        // initByXid: scene 1, no control request, and the log file turns the SDK log on
        setUp();
        LogUtil.setLevel(Log.INFO);
        ShadowLog.clear();
        tm.initByXid("xid1", context);
        assertEquals("1", tm.scene);
        assertEquals(1, tm.getTaskListSize());
        tm.registerCallback(null);
        assertTrue(logged("callback is null"));
        Thread.sleep(300);
        assertEquals(1, StubServer.received.get("/cloudctrl/cloud_ctrl").size());
        assertFalse(tm.getControlConfig().getLocalTaskAvailable());
        logFile.delete();

        setUp();
        tm.init("", "appid1", context);
        assertNull(tm.getAppContext());
    }
}
