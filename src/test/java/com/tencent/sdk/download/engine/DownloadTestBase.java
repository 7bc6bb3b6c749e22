/*
 * Shared fixture for the download engine tests. Before each test it starts the stub server, clears
 * the static singletons and picks a fresh download directory. It offers helpers that serve random
 * files, start tasks, find their list rows, pause a task part way, and run a task with a preset
 * scheduler answer. Tasks report to a Rec, and the test waits on its end latch. A Rec's latch
 * opens once, so each Rec is meant for a single task.
 */
package com.tencent.sdk.download.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tencent.download.db.HistoryTaskDb;
import com.tencent.download.db.ShareTaskDb;
import com.tencent.sdk.download.ResultCallback;
import com.tencent.sdk.download.TaskInfo;
import com.tencent.sdk.download.TaskStatus2;
import com.tencent.sdk.download.manager.DownloadManagerImpl;
import com.tencent.sdk.download.manager.TaskManager;

import com.tencent.net.core.probe.FileBlock;
import com.tencent.net.dns.DnsProbeCallback;
import com.tencent.sdk.base.util.Md5Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;

import stubserver.StubServer;

public abstract class DownloadTestBase {
    static final String HOST = "http://dl.wec.test";

    /** Records the callbacks of one task and lets the test wait for its end. */
    static class Rec implements ResultCallback {
        /**
         * Callbacks arrive on engine threads while the test reads the list, hence the
         * copy-on-write list.
         */
        final List<String> events = new CopyOnWriteArrayList<>();
        /**
         * Counted down by every ending callback (paused, failed or succeed), so await returns on
         * whichever comes first.
         */
        final CountDownLatch end = new CountDownLatch(1);
        volatile String segments;
        final List<com.tencent.sdk.download.probe.DownloadTask> probes = new ArrayList<>();

        public void onStarted(DownloadTask t) { events.add("started"); }
        public void onDetected(DownloadTask t) { probes.addAll(t.subTasks); events.add("detected"); }
        /**
         * Only the first "received" is kept, so tests can wait for "receiving started" without the
         * list growing with every chunk.
         */
        public void onReceived(DownloadTask t) { if (!events.contains("received")) events.add("received"); }
        public void onPaused(DownloadTask t) { events.add("paused"); end.countDown(); }
        public void onFailed(DownloadTask t) { events.add("failed"); end.countDown(); }
        public void onSucceed(DownloadTask t) { segments = t.config.serialize(); events.add("succeed"); end.countDown(); }

        void await() throws InterruptedException {
            // Fails the test if no ending callback arrives within 20 s.
            assertTrue("task did not end: " + events, end.await(20, TimeUnit.SECONDS));
        }
    }

    File dir;

    /** The server starts in a test's own Android environment (its HTTPS needs that environment's providers). */
    @Before
    public void reset() throws Exception {
        StubServer.start();
        // Each test builds a new Robolectric application, so the singletons and the engine's
        // stored context are nulled; otherwise they would keep the previous test's databases and
        // context.
        clear(TaskManager.class, "instance");
        clear(HistoryTaskDb.class, "instance");
        clear(ShareTaskDb.class, "instance");
        clear(DownloadEngine.class, "context");
        // The nanoTime suffix gives each test its own subdirectory, so saved files and .cfg/.tmp
        // files from other tests can't be picked up.
        dir = new File(DownloadEngine.getDefaultDir(), "t" + System.nanoTime());
    }

    static void clear(Class<?> c, String name) throws Exception {
        // Only works for static fields, since the value is set with a null target.
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, null);
    }

    static byte[] file(String path, int size) {
        byte[] data = new byte[size];
        // The generator is seeded with the size, so the same size always produces the same bytes.
        new Random(size).nextBytes(data);
        // The stub server serves these bytes at the path, and they are returned so tests can
        // compare lengths or content.
        StubServer.putFile(path, data);
        return data;
    }

    DownloadTask start(String path, String name, Rec cb) throws Exception {
        DownloadTask t = (DownloadTask) DownloadManagerImpl.getInstance().createTask(HOST + path, dir.getPath(), name, cb);
        TaskManager.getInstance().start(t);
        return t;
    }

    static TaskInfo row(String dir, String name) {
        // Linear search over the manager's task list by directory and name; returns null when no
        // row matches.
        for (TaskInfo i : DownloadManagerImpl.getInstance().getTasks()) {
            if (i.dir.equals(dir) && i.name.equals(name)) {
                return i;
            }
        }
        return null;
    }

    /** Runs the task until some bytes are saved, then pauses it as the user would. */
    DownloadTask pausePartWay(String name) throws Exception {
        Rec cb = new Rec();
        DownloadTask t = start("/dl/slow/" + name, name, cb);
        long until = System.currentTimeMillis() + 10000;
        // Waits for at least 100000 saved bytes, or 10 s. If time runs out the task is still
        // paused, and the checks below decide the outcome.
        while ((t.config == null || t.config.getDownloadedSize() < 100000) && System.currentTimeMillis() < until) {
            Thread.sleep(20);
        }
        t.markStopped(false, 0, "", TaskStatus2.USERPAUSED);
        cb.await();
        assertEquals("paused", cb.events.get(cb.events.size() - 1));
        // After a user pause the .cfg and .tmp files must both remain, since resuming needs them.
        assertTrue(new File(dir, name + ".cfg").exists() && new File(dir, name + ".tmp").exists());
        return t;
    }

    static void waitGone(File f) throws InterruptedException {
        // Polls up to 250 times at 20 ms, about 5 s, before failing.
        for (int i = 0; i < 250 && f.exists(); i++) {
            Thread.sleep(20);
        }
        assertFalse(f + " stays", f.exists());
    }

    /**
     * The MD5 trace covers bytes 0-999 and 50000-52999, so a file used with trace must be at least
     * 53000 bytes, or the write in trace throws.
     */
    static final List<FileBlock> BLOCKS = List.of(new FileBlock(0, 1000), new FileBlock(50000, 3000));
    /** The blocks the scheduler names in runScheduled. */
    List<FileBlock> blocks = BLOCKS;

    static String trace(byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (FileBlock b : BLOCKS) {
            // Appends each block's bytes in list order; trace is the MD5 of those 4000 bytes
            // together.
            out.write(data, (int) b.offset, b.length);
        }
        return Md5Util.md5(out.toByteArray());
    }

    /** Runs a download with the scheduler's answer (alternative urls, size, blocks, md5 trace). */
    DownloadTask runScheduled(String path, String name, List<String> urls, long size, String trace, Rec cb) throws Exception {
        // Unlike start, the url here is HOST + path + name, so path is the directory part ending
        // in '/'.
        DownloadTask t = (DownloadTask) DownloadManagerImpl.getInstance().createTask(HOST + path + name, dir.getPath(), name, cb);
        // With MD5 checking on, the download is verified against the trace passed below.
        t.verifyMd5 = true;
        // Hands the scheduler's answer straight to the task's DnsManager before start, so the task
        // begins with these alternative urls, size, blocks and trace.
        new DnsProbeCallback(t.dnsManager, new CountDownLatch(1)).onResult(urls, size, "sche", blocks, trace, Collections.emptyMap());
        TaskManager.getInstance().start(t);
        cb.await();
        // The task can end before its notifier has delivered everything, so this waits until the
        // notifier stops before checking the state.
        while (t.notifier.running) {
            Thread.sleep(10);
        }
        assertEquals(TaskStatus2.COMPLETE, t.getState());
        return t;
    }
}
