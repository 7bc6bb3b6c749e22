/*
 * Runs TransceiverManager through its public API against the local StubServer, with the endpoint
 * behaviour set by TransceiverEndpoints. The manager is a process-wide singleton, so each test
 * starts and ends with reset(), which writes its private fields back to empty values by
 * reflection. tearDown stops every worker first, so no thread writes to those fields after they
 * are cleared. Control switches come either from a file written by init() or from the control
 * endpoint. Results reach the test through NetworkInfoCallback, the signal-pipe callback and
 * ENQSDK log lines captured by ShadowLog. All of these are polled with await, because the work
 * runs on background threads.
 */
package com.tencent.gcloud.transceivertool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.tencent.gcloud.transceivertool.command.AutoTask;
import com.tencent.gcloud.transceivertool.json.CCControlConfig;
import com.tencent.gcloud.transceivertool.local.NetworkInfo;
import com.tencent.gcloud.transceivertool.local.NetworkInfoCallback;
import com.tencent.gcloud.transceivertool.local.NetworkInfoParam;
import com.tencent.gcloud.transceivertool.report.ReportBase;
import com.tencent.gcloud.transceivertool.util.BaseStationManager;
import com.tencent.gcloud.transceivertool.util.DeviceInfoUtil;
import com.tencent.gcloud.transceivertool.util.FileUtil;
import com.tencent.gcloud.transceivertool.util.LogUtil;

import java.io.ByteArrayInputStream;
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
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.StubServer;
import stubserver.TransceiverEndpoints;

/** The probe tool as the game runs it, against the stand-in server and libtransceiver. */
@RunWith(RobolectricTestRunner.class)
public class TransceiverManagerTest {
    /**
     * Control-file JSON that turns on both local tasks and the local monitor.
     */
    private static final String ALL_ON = "{\"switch\":{\"transceiverLocalTask\":true,\"transceiverLocalMonitor\":true}}";
    private final TransceiverManager tm = TransceiverManager.getInstance();
    /**
     * Collects signal-pipe messages. It is a copy-on-write list because messages arrive on worker
     * threads while the test reads them.
     */
    private final List<String> pipe = new CopyOnWriteArrayList<>();
    private Context context;

    @Before
    public void setUp() throws Exception {
        // The order matters: the server must be up and the clock listener added before reset() and
        // any init.
        StubServer.start();
        realSleepOffMainThread();
        reset();
        LogUtil.setLevel(Log.VERBOSE);
    }

    /** A fresh, uninitialised manager. */
    private void reset() throws Exception {
        // The names listed must match the manager's private fields exactly. After a rename,
        // getDeclaredField throws and every test fails in setUp.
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
    }

    @After
    public void tearDown() throws Exception {
        // Every worker is stopped before reset(), so none of them writes to a field after it is
        // cleared.
        tm.stopNetLatencyMonitor();
        tm.stopLocalMonitor();
        tm.stop();
        tm.cancelDetectDelay();
        reset();
        LogUtil.setLevel(Log.INFO);
    }

    /**
     * Robolectric's SystemClock.sleep only moves its clock. The probe threads pace themselves with it,
     * so off the main thread it waits for real here, as on a device.
     */
    private static void realSleepOffMainThread() throws Exception {
        // Both classes are looked up by name and addListener is made accessible, because neither
        // is reachable as a normal import.
        Class<?> clock = Class.forName("org.robolectric.shadows.ShadowPausedSystemClock");
        Class<?> listener = Class.forName("org.robolectric.shadows.ShadowPausedSystemClock$Listener");
        Object proxy = Proxy.newProxyInstance(listener.getClassLoader(), new Class<?>[]{listener}, (p, m, args) -> {
            // Only background threads sleep for the advanced time. The main thread keeps the
            // instant paused clock, so the test thread itself never stalls.
            if (m.getName().equals("onClockAdvanced") && Looper.getMainLooper().getThread() != Thread.currentThread()) {
                try {
                    Thread.sleep(((Duration) args[0]).toMillis());
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            // The listener is kept by the clock, so the proxy must answer hashCode and equals.
            // Equality is identity, and every other method returns null.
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
        // The control file lives at TGPA/.tgpacloud under the external files directory. Deleting
        // it first stops a file from an earlier test from leaking in.
        File file = new File(FileUtil.getExFileDir(context), "TGPA/.tgpacloud");
        file.delete();
        if (control != null) {
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), control.getBytes(StandardCharsets.UTF_8));
        }
        tm.init("openid1", "appid1", context);
    }

    /**
     * Polls every 20 ms and fails with "timed out" once the deadline passes. An exception thrown
     * by the condition ends the wait at once.
     */
    private static void await(Callable<Boolean> done, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /**
     * Substring match over every message logged under the ENQSDK tag since the last
     * ShadowLog.clear().
     */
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
        // INFO keeps the "callback is null" message out of the log until openSDKLog is called
        // further down.
        LogUtil.setLevel(Log.INFO);
        String pkg = context.getPackageName();
        // Earlier control posts are dropped, so the null check below sees only what this init
        // sent.
        StubServer.received.remove("/cloudctrl/cloud_ctrl");
        init("{\"switch\":{\"transceiverLocalTask\":true}}");
        // With a control file present, init sets the probe URL, takes appid from the package name,
        // uses scene "4" and sends no control request.
        assertEquals("https://wecprobe.netprobe.example/probe_server", tm.RELEASE_CLOUDCONFIG_URL);
        assertEquals(pkg, tm.appid);
        assertEquals("4", tm.scene);
        assertTrue(tm.getControlConfig().getLocalTaskAvailable());
        assertFalse(tm.getControlConfig().getLocalMonitorAvailable());
        assertNull(StubServer.received.get("/cloudctrl/cloud_ctrl"));

        reset();
        LogUtil.setLevel(Log.INFO);
        // The control endpoint answers this package with these switches. init(null) removes the
        // file, so the manager must post for them, and the result is applied asynchronously.
        TransceiverEndpoints.switches.put(pkg, "{\"transceiverLocalMonitor\":true}");
        init(null);
        await(() -> tm.getControlConfig().getLocalMonitorAvailable(), 5000);
        assertFalse(tm.getControlConfig().getLocalTaskAvailable());
        String form = new String(StubServer.received.get("/cloudctrl/cloud_ctrl").get(0), StandardCharsets.UTF_8);
        // The request body is form-encoded and starts with these fixed fields, followed by the
        // package name.
        assertTrue(form, form.startsWith("sdk_type=task&plat_type=Android&pkg_name=" + pkg + "&"));

        File logFile = new File(FileUtil.getExFileDir(context), "ENQSDK/ENQ.log");
        logFile.delete();
        tm.registerCallback(null);
        assertFalse(logged("callback is null"));
        // openSDKLog creates ENQSDK/ENQ.log. After that, the same null registration is logged.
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
        // After a pause the control posts still number one, the post from the earlier init, so
        // initByXid sent none.
        Thread.sleep(300);
        assertEquals(1, StubServer.received.get("/cloudctrl/cloud_ctrl").size());
        assertFalse(tm.getControlConfig().getLocalTaskAvailable());
        logFile.delete();

        reset();
        // An empty openid leaves the manager without an app context.
        tm.init("", "appid1", context);
        assertNull(tm.getAppContext());
    }

    @Test
    public void startRunsTaskLoopAgainstProbeServer() throws Exception {
        // start returns -1 before any init.
        assertEquals(-1, tm.start());
        StubServer.received.remove("/probe_server");
        init(ALL_ON);
        assertEquals(0, tm.start());
        // cloudConfigResp is filled in by the probe server's answer on a worker thread, and
        // lastQueryTaskCloudTime is stamped at the same time.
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
        // With transceiverTask false, start and stop both return -1.
        init("{\"switch\":{\"transceiverTask\":false}}");
        assertEquals(-1, tm.start());
        assertEquals(-1, tm.stop());
    }

    /**
     * Collects callback results in thread-safe lists, because the detectors call back from their
     * own threads.
     */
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
        // Before init, the answer is 504. After init, a request with only size set is refused with
        // 101, a valid one is accepted with 0, and a second one while the first still runs gets
        // 603.
        assertEquals(504, tm.detectNetDelayInfo(good, results));
        init(ALL_ON);
        ShadowLog.clear();
        assertEquals(101, tm.detectNetDelayInfo(param(StubServer.IP).size(10).build(), results));
        assertEquals(0, tm.detectNetDelayInfo(good, results));
        assertEquals(603, tm.detectNetDelayInfo(good, results));
        await(() -> results.delays.size() == 1, 5000);
        NetworkInfo info = results.delays.get(0);
        // Against the local echo, the average delay must lie between 0 and 200 ms with no loss.
        assertTrue(info.generateResult(), info.getAvgDelay() > 0 && info.getAvgDelay() < 200);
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
        // A duration of 100 is refused with 101. With two entries in the IP list, even the same IP
        // twice, exactly two rate results arrive.
        assertEquals(101, tm.detectNetRateInfo(param(StubServer.IP).duration(100).build(), results));
        assertEquals(0, tm.detectNetRateInfo(param(StubServer.IP, StubServer.IP).size(512).duration(300).build(), results));
        await(() -> results.rates.size() == 2, 5000);
        for (NetworkInfo info : results.rates) {
            assertTrue(info.generateResult(), Long.parseLong(info.getRate()) > 0);
        }
        await(() -> logged("event_type=detect"), 2000);
        assertTrue(logged("event_code=0"));
    }

    /**
     * Builds a task JSON with a fixed name "t" and params from alternating key-value arguments. An
     * odd number of arguments throws ArrayIndexOutOfBoundsException.
     */
    private static String task(String type, String cmd, String... kv) throws Exception {
        JSONObject param = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) {
            param.put(kv[i], kv[i + 1]);
        }
        return new JSONObject().put("type", type).put("cmd", cmd).put("name", "t").put("param", param).toString();
    }

    /** The pipe's localTaskApi answer for a task of that cmd. */
    private JSONObject answer(String cmd) throws Exception {
        JSONObject[] found = new JSONObject[1];
        await(() -> {
            for (String msg : pipe) {
                JSONObject api = new JSONObject(msg).getJSONObject("localTaskApi");
                if (api.getString("param").contains("\"cmd\":\"" + cmd + "\"")) {
                    found[0] = api;
                    return true;
                }
            }
            return false;
        }, 10000);
        return found[0];
    }

    @Test
    public void localTaskApiRunsEachCommand() throws Exception {
        init(ALL_ON);
        tm.registerCallback(pipe::add);
        String ip = StubServer.IP;
        tm.localTaskApi(task("localTask", "customepipe", "cmdId", "10"));
        tm.localTaskApi(task("localTask", "ping", "host", ip, "count", "3", "size", "32", "timeout", "500"));
        tm.localTaskApi(task("localTask", "udp", "host", ip, "port", "40000", "count", "3", "content", "hello"));
        tm.localTaskApi(task("localTask", "dns"));
        File log = new File(FileUtil.getExFileDir(context), "game.log");
        Files.write(log.toPath(), "line one".getBytes(StandardCharsets.UTF_8));
        tm.localTaskApi(task("localTask", "log", "filename", log.getPath()));
        tm.localTaskApi(task("monitorTask", "rtt", "freq", "200", "iplist", ip + ":40000", "contentlist", "abc", "cmd", "start"));

        JSONObject custom = answer("customepipe");
        assertEquals(0, custom.getInt("code"));
        assertTrue(custom.getString("data"), custom.getString("data").contains("\"cmdId\":\"10\""));
        JSONObject ping = answer("ping").getJSONObject("data");
        assertEquals(ip, ping.getString("ip"));
        // All 3 pings are received, so the loss rate is "0".
        assertEquals("3", ping.getString("rece_pkg"));
        assertEquals("0", ping.getString("pkg_loss_rate"));
        JSONObject udp = answer("udp").getJSONObject("data");
        assertEquals("3", udp.getString("rece_pkg"));
        // The UDP echo cannot answer faster than the delay the endpoint adds.
        assertTrue(udp.getString("avg_rtt"), Float.parseFloat(udp.getString("avg_rtt")) >= TransceiverEndpoints.ECHO_DELAY_MS);
        // the probe name is new on each call, so no hosts entry resolves it
        assertEquals(701, answer("dns").getInt("code"));
        assertEquals(0, answer("log").getInt("code"));
        // Keeps the last received path that starts with /enq/, which is where the log upload
        // arrives.
        String upload = null;
        for (String path : StubServer.received.keySet()) {
            upload = path.startsWith("/enq/") ? path : upload;
        }
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(StubServer.received.get(upload).get(0)))) {
            assertEquals("game.log", zip.getNextEntry().getName());
            assertEquals("line one", new String(zip.readAllBytes(), StandardCharsets.UTF_8));
        }
        // The upload staging folder must be empty once the upload is done.
        assertEquals(0, new File(FileUtil.getExFileDir(context), "ENQSDK/upload").list().length);
        JSONObject rtt = answer("rtt");
        assertEquals(0, rtt.getInt("code"));
        // The first rtt reading for the UDP target must be at least the echo delay.
        assertTrue(rtt.toString(), rtt.getJSONArray("data").getLong(0) >= TransceiverEndpoints.ECHO_DELAY_MS);
        await(() -> logged("executeCode=0"), 2000);
    }

    @Test
    public void localTaskApiRejectsBadTasks() throws Exception {
        // With no switches on, a local task gets no answer at all.
        init("{\"switch\":{}}");
        tm.registerCallback(pipe::add);
        tm.localTaskApi(task("localTask", "customepipe", "cmdId", "10"));
        Thread.sleep(200);
        assertTrue(pipe.isEmpty());

        reset();
        init(ALL_ON);
        tm.registerCallback(pipe::add);
        // This ping parameter set is refused with 101.
        tm.localTaskApi(task("localTask", "ping", "host", StubServer.IP, "count", "3", "size", "8"));
        assertEquals(101, answer("ping").getInt("code"));
        // A file outside the app's directories is refused with 306.
        tm.localTaskApi(task("localTask", "log", "filename", "/etc/hosts"));
        assertEquals(306, answer("log").getInt("code"));
        // a path outside the app's directories that merely names the package
        pipe.clear();
        tm.localTaskApi(task("localTask", "log", "filename", "/tmp/" + context.getPackageName() + "/game.log"));
        assertEquals(306, answer("log").getInt("code"));
        // A non-numeric freq is refused with 101.
        tm.localTaskApi(task("monitorTask", "rtt", "freq", "x", "iplist", "a", "contentlist", "b", "cmd", "start"));
        assertEquals(101, answer("rtt").getInt("code"));
        // A task with no name field fails to parse, and the reply carries this exact message.
        tm.localTaskApi("{\"type\":\"localTask\",\"cmd\":\"dns\",\"param\":{}}");
        JSONObject parse = answer("dns");
        assertEquals(101, parse.getInt("code"));
        assertEquals("parse params failed or has not init", parse.getString("msg"));
    }

    @Test
    public void registerCallbackKeepsFirstWhileSignalPipeIsOn() throws Exception {
        // With the signal pipe switched off, registerCallback stores nothing.
        init("{\"switch\":{\"transceiverSignalpipe\":false}}");
        tm.registerCallback(pipe::add);
        assertNull(tm.signalPipeCallback);

        reset();
        init(ALL_ON);
        List<String> second = new CopyOnWriteArrayList<>();
        // The second registration is ignored while the first is kept. The "custompipe" cmd is
        // answered with 101, and the second list stays empty.
        tm.registerCallback(pipe::add);
        tm.registerCallback(second::add);
        tm.localTaskApi(task("localTask", "custompipe", "cmdId", "10"));
        assertEquals(101, answer("custompipe").getInt("code"));
        assertTrue(second.isEmpty());
    }

    /**
     * The latest reading, or an empty array before the first one arrives.
     */
    private static long[] last(List<long[]> rtts) {
        return rtts.isEmpty() ? new long[0] : rtts.get(rtts.size() - 1);
    }

    @Test
    public void netLatencyMonitorSendsRttsAndRestartsWithNewSettings() throws Exception {
        String ip = StubServer.IP;
        List<long[]> first = new CopyOnWriteArrayList<>();
        // Each of these is refused: a frequency of 50, a content list that does not match the IP
        // list in size, and a null callback.
        assertFalse(tm.startNetLatencyMonitor(50, Arrays.asList(ip), Arrays.asList("a"), first::add));
        assertFalse(tm.startNetLatencyMonitor(100, Arrays.asList(ip), Arrays.asList("a", "b"), first::add));
        assertFalse(tm.startNetLatencyMonitor(100, Arrays.asList(ip), Arrays.asList("a"), null));
        // ICMP for a host, UDP for host:port (hex content after the *#9527# prefix)
        assertTrue(tm.startNetLatencyMonitor(100, Arrays.asList(ip, ip + ":40000"), Arrays.asList("abcd", "*#9527#0a0b"), first::add));
        // One reading per target, in list order: the ICMP value first, then the UDP value, which
        // is at least the echo delay.
        await(() -> last(first).length == 2 && last(first)[0] >= 0 && last(first)[1] >= TransceiverEndpoints.ECHO_DELAY_MS, 3000);
        assertTrue(tm.stopNetLatencyMonitor());

        List<long[]> second = new CopyOnWriteArrayList<>();
        assertTrue(tm.startNetLatencyMonitor(100, Arrays.asList(ip + ":40000"), Arrays.asList("x"), second::add));
        await(() -> last(second).length == 1 && last(second)[0] >= TransceiverEndpoints.ECHO_DELAY_MS, 3000);
        // After the restart, the first callback must receive nothing more during the 300 ms pause.
        int calls = first.size();
        Thread.sleep(300);
        assertEquals(calls, first.size());

        // stop() gives up on a callback still at work; a start then waits for it and monitors,
        // and with a frequency above a second the readings are still fresh
        assertTrue(tm.stopNetLatencyMonitor());
        List<long[]> slow = new CopyOnWriteArrayList<>();
        // This callback keeps busy for a whole second and ignores interrupts, so it is still
        // running when the monitor is stopped.
        assertTrue(tm.startNetLatencyMonitor(100, Arrays.asList(ip + ":40000"), Arrays.asList("x"), rtts -> {
            slow.add(rtts);
            for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; ) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    // the callback finishes its work
                }
            }
        }));
        await(() -> !slow.isEmpty(), 3000);
        assertTrue(tm.stopNetLatencyMonitor());
        List<long[]> third = new CopyOnWriteArrayList<>();
        // A frequency of 1500 ms is accepted, and a fresh reading must still arrive within the
        // wait.
        assertTrue(tm.startNetLatencyMonitor(1500, Arrays.asList(ip + ":40000"), Arrays.asList("x"), third::add));
        await(() -> last(third).length == 1 && last(third)[0] >= TransceiverEndpoints.ECHO_DELAY_MS, 5000);
    }

    @Test
    public void localMonitorPingsAboutOnceASecondAndReports() throws Exception {
        init("{\"switch\":{}}");
        // With the local monitor switch off, startLocalMonitor returns 103.
        assertEquals(103, tm.startLocalMonitor(StubServer.IP));

        reset();
        init("{\"switch\":{\"transceiverLocalMonitor\":true,\"transceiverNetChange\":true,\"transceiverTask\":true}}");
        ShadowLog.clear();
        assertEquals(0, tm.startLocalMonitor(StubServer.IP));
        // the device moves to Wi-Fi: the next round's report names the change
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Simulates a move to Wi-Fi by setting the active network and calling each registered
        // network callback by hand.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onAvailable(cm.getActiveNetwork());
        }
        await(() -> {
            int reports = 0;
            boolean change = false;
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ENQSDK")) {
                // A report line counts when it names the IP and carries a decimal rtt. The
                // netChange pattern matches a change to wifi.
                reports += item.msg.contains("ip=" + StubServer.IP) && item.msg.matches(".*rtt=\\d+\\.\\d+;.*") ? 1 : 0;
                change |= item.msg.matches(".*netChange=\\d+:\\w+-wifi;.*");
            }
            return reports >= 2 && change;
        }, 3000);
        // the task loop shares the listeners: stopping the monitor leaves them until the loop stops
        assertEquals(0, tm.start());
        assertEquals(0, tm.stopLocalMonitor());
        assertFalse(shadowOf(cm).getNetworkCallbacks().isEmpty());
        assertEquals(0, tm.stop());
        assertTrue(shadowOf(cm).getNetworkCallbacks().isEmpty());

        // a start right after a stop, while the worker is still in its first round, starts a new one
        assertEquals(0, tm.startLocalMonitor(StubServer.IP));
        assertEquals(0, tm.stopLocalMonitor());
        ShadowLog.clear();
        assertEquals(0, tm.startLocalMonitor(StubServer.IP));
        await(() -> pingReports() >= 2, 3000);
    }

    /**
     * Counts monitor report lines in the same way as the inline check above.
     */
    private static int pingReports() {
        int reports = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ENQSDK")) {
            reports += item.msg.contains("ip=" + StubServer.IP) && item.msg.matches(".*rtt=\\d+\\.\\d+;.*") ? 1 : 0;
        }
        return reports;
    }

    @Test
    public void reportsGoToTdmAndDeviceInfoIsRead() throws Exception {
        init("{\"switch\":{\"transceiverStation\":true}}");
        ShadowLog.clear();
        HashMap<String, String> event = new HashMap<>();
        event.put("k", "v");
        // The event id gets the "ENQ_" prefix, and appid is added next to the caller's own values.
        ReportBase.getInstance().report2Tdm("x", event);
        com.tencent.tdm.TDataMaster.Event sent = com.tencent.tdm.TDataMaster.events.get(com.tencent.tdm.TDataMaster.events.size() - 1);
        assertEquals("ENQ_x", sent.eventId);
        assertEquals(context.getPackageName(), sent.values.get("appid"));
        assertEquals("v", sent.values.get("k"));

        assertFalse(DeviceInfoUtil.isRunningOnEmulator());
        // The hardware name "goldfish" makes isRunningOnEmulator return true.
        ShadowBuild.setHardware("goldfish");
        assertTrue(DeviceInfoUtil.isRunningOnEmulator());

        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // From operator "46001", the station data gives mcc "460" and mnc "1", with the leading
        // zero dropped.
        shadowOf(telephony).setNetworkOperator("46001");
        shadowOf(telephony).setAllCellInfo(Arrays.asList(CellInfoLteBuilder.newBuilder().setRegistered(true)
                .setCellIdentity(CellIdentityLteBuilder.newBuilder().setCi(1234).build()).build()));
        Map<String, String> station = BaseStationManager.getInstance().getBaseStation();
        assertEquals("460", station.get("mcc"));
        assertEquals("1", station.get("mnc"));
        assertEquals("lte", station.get("type"));
        assertEquals("1234", station.get("cid"));
        // Only the requested keys are returned. Wi-Fi, which is not set up in this test, comes
        // back as an empty string.
        HashMap<String, String> gdpr = DeviceInfoUtil.getGdprInfo(new String[]{"stationInfo", "wifi"});
        assertEquals("1234", gdpr.get("stationInfo"));
        assertEquals("", gdpr.get("wifi"));
    }
}
