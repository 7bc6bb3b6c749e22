/*
 * Tests DownloadListenerHub delivery to a listener registered under a key and to a global one,
 * with events notified directly and through notifier tasks on TaskExecutor. Events records each
 * call as name and key. The listener named thrower throws from onTaskReceived, yet the assertions
 * still need the failed event and the global listener's received event.
 */
package com.tencent.bs.dl.listener;

import static org.junit.Assert.assertTrue;

import com.tencent.bs.BsTestSupport;
import com.tencent.bs.concurrent.TaskExecutor;
import com.tencent.bs.dl.common.DownloadInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class DownloadListenerTest {

    /** Records each event as "name:key". */
    static class Events implements DownloadStateListener {
        /**
         * Copy-on-write because notifier tasks add to it from executor threads while await reads
         * it.
         */
        final List<String> got = new CopyOnWriteArrayList<String>();
        final String name;

        Events(String name) {
            this.name = name;
        }

        private void add(String event, DownloadInfo info) {
            // A null info is recorded as "null", e.g. "detected:null".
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
            // Clears both tables under the hub's lock so listeners from earlier tests receive
            // nothing.
            hub.keyedListeners.clear();
            hub.globalListeners.clear();
        }
    }

    private void register(String key, DownloadStateListener keyed, DownloadStateListener global) {
        synchronized (hub.lock) {
            // Puts a one-entry list under key, replacing any earlier list; the hub holds listeners
            // only through WeakReferences, so callers keep their own references.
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
            // This listener has no strong reference, so after System.gc() its reference may be
            // cleared; the assertions count only keyed and global, whichever way that goes.
            hub.keyedListeners.get("K").add(new WeakReference<DownloadStateListener>(new Events("collected")));
        }
        System.gc();
        DownloadInfo info = new DownloadInfo();
        info.ticket = "K";
        hub.notifyTaskDetected("K", info);
        hub.notifyTaskPaused("K", info);
        hub.notifyTaskDetected("K", null);
        TaskExecutor.getInstance().submit(new TaskStartedNotifier(hub, "K", info));
        TaskExecutor.getInstance().submit(new TaskReceivedNotifier(hub, "K", info));
        TaskExecutor.getInstance().submit(new TaskFailedNotifier(hub, "K", info));
        // Keyed expects 6, the three direct notifications plus the three tasks; global expects 5
        // because the null-info detection reaches only keyed listeners.
        BsTestSupport.await("events", 5000, () -> keyed.got.size() == 6 && global.got.size() == 5);
        assertTrue(keyed.got.containsAll(java.util.Arrays.asList("detected:K", "paused:K", "detected:null",
                "started:K", "received:K", "failed:K")));
        assertTrue(!global.got.contains("detected:null") && global.got.contains("received:K"));
    }
}
