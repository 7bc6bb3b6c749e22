package com.tencent.bs.dl.listener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.bs.BsTestSupport;
import com.tencent.bs.SdkContext;
import com.tencent.bs.concurrent.TaskExecutor;
import com.tencent.bs.dl.common.DownloadInfo;
import com.tencent.bs.dl.common.DownloadInfoManager;
import com.tencent.bs.statistic.jce.StatItem;
import com.tencent.bs.util.FileUtils;
import com.tencent.downloader.task.DownloaderTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.BsEndpoints;

@RunWith(RobolectricTestRunner.class)
public class DownloadListenerTest {

    /** Records each event as "name:key". */
    static class Events implements DownloadStateListener {
        final List<String> got = new CopyOnWriteArrayList<String>();
        final String name;

        Events(String name) {
            this.name = name;
        }

        private void add(String event, DownloadInfo info) {
            got.add(event + ":" + (info == null ? null : info.getKey()));
        }

        public void onTaskStarted(DownloadInfo i) {
            add("started", i);
        }

        public void onTaskPaused(DownloadInfo i) {
            add("paused", i);
        }

        public void onTaskDetected(DownloadInfo i) {
            add("detected", i);
        }

        public void onTaskFailed(DownloadInfo i) {
            add("failed", i);
        }

        public void onTaskReceived(DownloadInfo i) {
            add("received", i);
            if ("thrower".equals(name)) {
                throw new IllegalStateException("listener fault");
            }
        }
    }

    private final DownloadListenerHub hub = DownloadListenerHub.getInstance();

    @Before
    public void setUp() throws Exception {
        BsTestSupport.setUp();
        synchronized (hub.lock) {
            hub.keyedListeners.clear();
            hub.globalListeners.clear();
        }
    }

    private void register(String key, DownloadStateListener keyed, DownloadStateListener global) {
        synchronized (hub.lock) {
            ArrayList<WeakReference<DownloadStateListener>> list = new ArrayList<WeakReference<DownloadStateListener>>();
            list.add(new WeakReference<DownloadStateListener>(keyed));
            hub.keyedListeners.put(key, list);
            if (global != null) {
                hub.globalListeners.add(new WeakReference<DownloadStateListener>(global));
            }
        }
    }

    @Test
    public void hubDeliversToKeyedAndGlobalListeners() throws Exception {
        Events keyed = new Events("thrower");
        Events global = new Events("global");
        register("K", keyed, global);
        synchronized (hub.lock) {
            hub.keyedListeners.get("K").add(new WeakReference<DownloadStateListener>(new Events("collected")));
        }
        System.gc();
        DownloadInfo info = new DownloadInfo();
        info.ticket = "K";
        hub.a("K", info);
        hub.b("K", info);
        hub.a("K", null);
        TaskExecutor.getInstance().submit(new TaskStartedNotifier(hub, "K", info));
        TaskExecutor.getInstance().submit(new TaskReceivedNotifier(hub, "K", info));
        TaskExecutor.getInstance().submit(new TaskFailedNotifier(hub, "K", info));
        BsTestSupport.await("events", 5000, () -> keyed.got.size() == 6 && global.got.size() == 5);
        assertTrue(keyed.got.containsAll(java.util.Arrays.asList("detected:K", "paused:K", "detected:null",
                "started:K", "received:K", "failed:K")));
        assertTrue(!global.got.contains("detected:null") && global.got.contains("received:K"));
    }

    /** A downloader task as the download engine reports it. */
    static class Task implements DownloaderTask {
        String tag;
        String url;
        String savePath;
        long received;
        int errorCode;
        boolean pausedByUser;

        public String getId() {
            return "7";
        }

        public Object getTag() {
            return tag;
        }

        public String getUrl() {
            return url;
        }

        public String getSavePath() {
            return savePath;
        }

        public String getFailedUrl() {
            return errorCode == 0 ? null : url;
        }

        public long getReceivedLength() {
            return received;
        }

        public long getElapsedSecs() {
            return 2;
        }

        public long getAverageSpeed() {
            return received / 2;
        }

        public int getErrorCode() {
            return errorCode;
        }

        public int getSpeedLimit() {
            return 0;
        }

        public boolean isPausedByUser() {
            return pausedByUser;
        }
    }

    @Test
    public void downloaderEventsUpdateTheDownloadReportAndNotify() throws Exception {
        DownloadInfo info = new DownloadInfo();
        info.url = "https://dl.example.com/g.apk?ticket=T9";
        info.packageName = "com.example.g";
        DownloadInfoManager.getInstance().save(info);
        Events keyed = new Events("keyed");
        register("T9", keyed, null);

        File file = new File(SdkContext.getInstance().getContext().getFilesDir(), "g.apk");
        Task task = new Task();
        task.url = info.url;
        task.savePath = file.getPath();
        InnerDownloadListener listener = InnerDownloadListener.getInstance();
        listener.onTaskStartedSubloop(task);
        assertEquals(2, info.state);
        assertEquals(SdkContext.getInstance().getPackageName() + ":7", info.participatedPkgs.get(0));
        task.received = 500;
        listener.onTaskReceivedSubloop(task);
        assertEquals(500, info.receivedLength);
        task.pausedByUser = true;
        listener.onTaskPausedSubloop(task);
        assertEquals(3, info.state);
        task.errorCode = -12;
        listener.onTaskFailedSubloop(task);
        assertEquals(5, info.state);
        assertEquals(-12, info.errorCode);
        task.errorCode = 0;
        task.received = 1000;
        FileUtils.writeFile(new byte[1000], file.getPath());
        listener.onTaskCompletedSubloop(task);
        assertEquals(4, info.state);
        assertEquals(1000, info.fileSize);

        BsTestSupport.await("events", 5000, () -> keyed.got.size() >= 6);
        assertTrue(keyed.got.containsAll(java.util.Arrays.asList("started:T9", "received:T9", "detected:T9")));
        BsTestSupport.await("reports", 20000, () -> BsEndpoints.reports.size() >= 4);
        List<Integer> subTypes = new ArrayList<Integer>();
        for (StatItem item : BsEndpoints.reports) {
            subTypes.add(item.subType);
            if (item.subType == 3) {
                assertTrue(item.records.get(0).endsWith("|2"));
            }
        }
        assertTrue(subTypes.containsAll(java.util.Arrays.asList(2, 3, 5, 4)));
    }
}
