package com.tencent.gcloud.transceivertool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.tencent.gcloud.transceivertool.command.AutoTask;
import com.tencent.gcloud.transceivertool.json.CCControlConfig;
import com.tencent.gcloud.transceivertool.local.NetworkInfo;
import com.tencent.gcloud.transceivertool.local.NetworkInfoCallback;
import com.tencent.gcloud.transceivertool.local.NetworkInfoParam;
import com.tencent.gcloud.transceivertool.util.FileUtil;
import com.tencent.gcloud.transceivertool.util.LogUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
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
        realSleepOffMainThread();
        org.robolectric.shadows.ShadowLog.stream = System.out;
        reset();
    }

    /** A fresh, uninitialised manager. */
    private void reset() throws Exception {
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

    /**
     * Robolectric's SystemClock.sleep only moves its clock. The probe threads pace themselves with it,
     * so off the main thread it waits for real here, as on a device.
     */
    private static void realSleepOffMainThread() throws Exception {
        Class<?> clock = Class.forName("org.robolectric.shadows.ShadowPausedSystemClock");
        Class<?> listener = Class.forName("org.robolectric.shadows.ShadowPausedSystemClock$Listener");
        Object proxy = Proxy.newProxyInstance(listener.getClassLoader(), new Class<?>[]{listener}, (p, m, args) -> {
            if (m.getName().equals("onClockAdvanced") && Looper.getMainLooper().getThread() != Thread.currentThread()) {
                try {
                    Thread.sleep(((Duration) args[0]).toMillis());
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            return m.getName().equals("hashCode") ? 0 : m.getName().equals("equals") ? p == args[0] : null;
        });
        Method add = clock.getDeclaredMethod("addListener", listener);
        add.setAccessible(true);
        add.invoke(null, proxy);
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

        reset();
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
        reset();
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

        reset();
        tm.init("", "appid1", context);
        assertNull(tm.getAppContext());
    }

    @Test
    public void startRunsTaskLoopAgainstProbeServer() throws Exception {
        assertEquals(-1, tm.start());
        StubServer.received.remove("/probe_server");
        init(ALL_ON);
        assertEquals(0, tm.start());
        await(() -> tm.cloudConfigResp.length() > 0, 5000);
        assertTrue(tm.cloudConfigResp, tm.cloudConfigResp.startsWith("{\"ret\":0,\"appid\":\"" + context.getPackageName() + "\",\"scene\":\"4\""));
        assertTrue(tm.lastQueryTaskCloudTime > 0);
        String req = new String(StubServer.received.get("/probe_server").get(0), StandardCharsets.UTF_8);
        assertTrue(req, req.contains("\"openid\":\"openid1\""));
        await(() -> logged("executeCode=0"), 2000);
        assertEquals(1, tm.getTaskListSize());

        // a task added at the end runs on the next start
        tm.addTaskList(-1, new AutoTask.AutoInitTask("sdk", 1, "sdk", new HashMap<>(), "4"));
        assertEquals(2, tm.getTaskListSize());
        assertEquals(0, tm.start());
        await(() -> StubServer.received.get("/probe_server").size() == 2, 5000);
        assertEquals(0, tm.stop());

        reset();
        init("{\"switch\":{\"transceiverTask\":false}}");
        assertEquals(-1, tm.start());
        assertEquals(-1, tm.stop());
    }

    private static class Results implements NetworkInfoCallback {
        final List<NetworkInfo> rates = new CopyOnWriteArrayList<>();
        final List<NetworkInfo> delays = new CopyOnWriteArrayList<>();

        @Override
        public int notifyRateInfo(NetworkInfo taskInfo) {
            rates.add(taskInfo);
            return 0;
        }

        @Override
        public int notifyDelayInfo(ArrayList<NetworkInfo> listTaskInfo) {
            delays.addAll(listTaskInfo);
            return 0;
        }
    }

    private static NetworkInfoParam.Builder param(String... ips) {
        return new NetworkInfoParam.Builder().ips(new ArrayList<>(Arrays.asList(ips)));
    }

    @Test
    public void detectNetDelayInfoMeasuresEchoDelayAndLoss() throws Exception {
        Results results = new Results();
        NetworkInfoParam good = param(StubServer.IP).count(20).waittime(5000).build();
        assertEquals(504, tm.detectNetDelayInfo(good, results));
        init(ALL_ON);
        ShadowLog.clear();
        assertEquals(101, tm.detectNetDelayInfo(param(StubServer.IP).size(10).build(), results));
        assertEquals(0, tm.detectNetDelayInfo(good, results));
        assertEquals(603, tm.detectNetDelayInfo(good, results));
        await(() -> results.delays.size() == 1, 5000);
        NetworkInfo info = results.delays.get(0);
        assertTrue(info.generateResult(), info.getAvgDelay() >= TransceiverEndpoints.ECHO_DELAY_MS && info.getAvgDelay() < 200);
        assertEquals(0f, info.getAvgLoss(), 0.001f);
        await(() -> logged("event_type=detect"), 2000);
        assertTrue(logged("event_code=0"));

        // a cancelled run gives no result and frees the next one
        assertEquals(0, tm.detectNetDelayInfo(param(StubServer.IP).count(2000).waittime(20000).build(), results));
        Thread.sleep(200);
        tm.cancelDetectDelay();
        Thread.sleep(300);
        assertEquals(1, results.delays.size());
        assertEquals(0, tm.detectNetDelayInfo(good, results));
        await(() -> results.delays.size() == 2, 5000);
    }

    @Test
    public void detectNetRateInfoGivesEachIpsRate() throws Exception {
        Results results = new Results();
        init(ALL_ON);
        ShadowLog.clear();
        assertEquals(101, tm.detectNetRateInfo(param(StubServer.IP).duration(100).build(), results));
        assertEquals(0, tm.detectNetRateInfo(param(StubServer.IP, StubServer.IP).size(512).duration(300).build(), results));
        await(() -> results.rates.size() == 2, 5000);
        for (NetworkInfo info : results.rates) {
            assertTrue(info.generateResult(), Long.parseLong(info.getRate()) > 0);
        }
        await(() -> logged("event_type=detect"), 2000);
        assertTrue(logged("event_code=0"));
    }
}
