/*
 * Checks that engine tasks linked to DownloadInfo records update those records and reach the
 * download SDK's hub listeners and report endpoint. hubListener is made the hub's only global
 * listener, and InnerDownloadListener is registered with the engine's manager. The test then runs
 * four tasks in turn: one needing a check, one needing post-processing, one that fails, and one
 * the user pauses. Each is awaited by polling its info. Finally it waits for reports of every sub
 * type, and the @After clears the registry so listeners don't carry into later tests.
 */
package com.tencent.sdk.download.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.bs.BsTestSupport;
import com.tencent.bs.dl.common.DownloadInfo;
import com.tencent.bs.dl.common.DownloadInfoManager;
import com.tencent.bs.dl.listener.DownloadListenerHub;
import com.tencent.bs.dl.listener.DownloadStateListener;
import com.tencent.bs.dl.listener.InnerDownloadListener;
import com.tencent.bs.statistic.jce.StatItem;
import com.tencent.sdk.download.TaskStatus2;
import com.tencent.sdk.download.executor.ListenerRegistry;
import com.tencent.sdk.download.manager.DownloadManagerImpl;
import com.tencent.sdk.download.manager.TaskManager;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import stubserver.BsEndpoints;

@RunWith(RobolectricTestRunner.class)
public class DownloaderListenerTest extends DownloadTestBase {
    /** What the download SDK's hub tells its listeners, as "event:key". */
    final List<String> heard = new CopyOnWriteArrayList<>();
    /**
     * Kept in a field because the hub holds it only through a WeakReference; a listener with no
     * other reference could be collected mid-test.
     */
    final DownloadStateListener hubListener = new DownloadStateListener() {
        public void onTaskStarted(DownloadInfo i) { heard.add("started:" + i.getKey()); }
        public void onTaskPaused(DownloadInfo i) { heard.add("paused:" + i.getKey()); }
        public void onTaskDetected(DownloadInfo i) { heard.add("detected:" + i.getKey() + ":" + i.state); }
        public void onTaskFailed(DownloadInfo i) { heard.add("failed:" + i.getKey()); }
        public void onTaskReceived(DownloadInfo i) { heard.add("received:" + i.getKey()); }
    };

    @After
    public void unregister() {
        // Clears the engine's listener registry so the InnerDownloadListener added in the test
        // doesn't stay registered.
        ListenerRegistry.getInstance().listeners.clear();
    }

    DownloadInfo info(String ticket, String name) {
        DownloadInfo info = new DownloadInfo();
        info.ticket = ticket;
        info.url = HOST + "/dl/" + name;
        // The package name comes from the info's key, which is how T1's entry in the stub endpoint
        // table is matched.
        info.packageName = "com.example." + ticket;
        info.apkId = 11;
        // Saved so the listener can find this info while the task runs.
        DownloadInfoManager.getInstance().save(info);
        return info;
    }

    DownloadTask run(DownloadInfo info, String path, String name) throws Exception {
        Rec cb = new Rec();
        DownloadTask t = (DownloadTask) DownloadManagerImpl.getInstance().createTask(HOST + path, dir.getPath(), name, cb);
        // The tag carries the info's key, linking engine events to this info. No one awaits the
        // Rec, so tests poll the info instead.
        t.tag = info.ticket;
        TaskManager.getInstance().start(t);
        return t;
    }

    @Test
    public void engineTasksDriveTheDownloadSdk() throws Exception {
        BsTestSupport.setUp();
        DownloadListenerHub hub = DownloadListenerHub.getInstance();
        // The global listener list is changed under the hub's lock.
        synchronized (hub.lock) {
            hub.globalListeners.clear();
            hub.globalListeners.add(new WeakReference<>(hubListener));
        }
        DownloadManagerImpl.getInstance().registerListener(InnerDownloadListener.getInstance());
        byte[] apk = file("/dl/game.apk", 300 * 1024);

        BsEndpoints.tencentApps.put("com.example.T1", "");
        DownloadInfo checked = info("T1", "game.apk");
        checked.checkRequired = true;
        DownloadTask t = run(checked, "/dl/game.apk", "game.apk");
        // The check is awaited until the detected state reads 4, isTencentDownload is true and the
        // check string is 32 characters long.
        BsTestSupport.await("check", 20000, () -> heard.contains("detected:T1:4") && checked.isTencentDownload()
                && checked.phoneBrandCheckStr.length() == 32);
        assertEquals(apk.length, checked.receivedLength);
        assertEquals(t.getTargetPath(), checked.savePath);
        assertEquals(t.getId(), checked.taskId);
        assertTrue(heard.toString(), heard.containsAll(List.of("started:T1", "received:T1")));

        DownloadInfo posted = info("T2", "game2.apk");
        posted.needPostProcess = true;
        // Same random bytes under another name. Post-processing logs "not an apk" for the saved
        // path, yet the info still ends in state 4.
        run(posted, "/dl/game.apk", "game2.apk");
        BsTestSupport.await("post process", 20000, () -> ShadowLog.getLogsForTag("PostProcessor_").stream()
                .anyMatch(l -> l.msg.equals("not an apk: " + posted.savePath)));
        assertEquals(4, posted.state);
        assertEquals(apk.length, posted.fileSize);

        // No tag: the listener finds the info by the url's ticket.
        DownloadInfo failed = info(null, "none.apk?ticket=T3");
        // Nothing is served at this path, so the task fails. The info gets error -66 and the
        // task's url as failedUrl.
        DownloadTask f = run(failed, "/dl/none.apk?ticket=T3", "none.apk");
        BsTestSupport.await("failure", 20000, () -> failed.state == 5);
        assertEquals(-66, failed.errorCode);
        assertEquals(f.getUrl(), failed.failedUrl);

        file("/dl/slow.apk", 1500 * 1024);
        DownloadInfo paused = info("T4", "slow.apk");
        DownloadTask p = run(paused, "/dl/slow/slow.apk", "slow.apk");
        // Pausing waits until bytes have arrived, so the task is mid-download; the info then
        // reaches state 3.
        BsTestSupport.await("receiving", 20000, () -> paused.receivedLength > 0);
        p.markStopped(false, 0, "", TaskStatus2.USERPAUSED);
        BsTestSupport.await("pause", 20000, () -> paused.state == 3);

        Set<Integer> subTypes = new TreeSet<>();
        // Reports come in asynchronously, so the sub types seen so far are gathered on every poll
        // until 2, 3, 4 and 5 all appear.
        BsTestSupport.await("reports", 20000, () -> {
            for (StatItem item : BsEndpoints.reports) {
                subTypes.add(item.subType);
            }
            return subTypes.containsAll(List.of(2, 3, 4, 5));
        });
        // At least one sub type 3 report must have a first record ending in "|2".
        assertTrue(BsEndpoints.reports.stream().anyMatch(i -> i.subType == 3 && i.records.get(0).endsWith("|2")));
    }
}
