package com.tencent.sdk.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tencent.download.db.HistoryTaskDb;
import com.tencent.download.db.ShareTaskDb;
import com.tencent.sdk.common.DownloadException;
import com.tencent.sdk.download.engine.DownloadEngine;
import com.tencent.sdk.download.engine.DownloadTask;
import com.tencent.sdk.download.manager.DownloadManagerImpl;
import com.tencent.sdk.download.manager.TaskManager;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadEngineTest {
    static final String HOST = "http://dl.wec.test";

    /** Records the callbacks of one task and lets the test wait for its end. */
    static class Rec implements ResultCallback {
        final List<String> events = new CopyOnWriteArrayList<>();
        final CountDownLatch end = new CountDownLatch(1);
        volatile String segments;

        public void onStarted(DownloadTask t) { events.add("started"); }
        public void onDetected(DownloadTask t) { events.add("detected"); }
        public void onReceived(DownloadTask t) { if (!events.contains("received")) events.add("received"); }
        public void onPaused(DownloadTask t) { events.add("paused"); end.countDown(); }
        public void onFailed(DownloadTask t) { events.add("failed"); end.countDown(); }
        public void onSucceed(DownloadTask t) { segments = t.config.serialize(); events.add("succeed"); end.countDown(); }

        void await() throws InterruptedException {
            assertTrue("task did not end: " + events, end.await(20, TimeUnit.SECONDS));
        }
    }

    File dir;

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    @Before
    public void reset() throws Exception {
        clear(TaskManager.class, "instance");
        clear(HistoryTaskDb.class, "instance");
        clear(ShareTaskDb.class, "instance");
        clear(DownloadEngine.class, "context");
        dir = new File(DownloadEngine.getDefaultDir(), "t" + System.nanoTime());
    }

    static void clear(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, null);
    }

    static byte[] file(String path, int size) {
        byte[] data = new byte[size];
        new Random(size).nextBytes(data);
        StubServer.putFile(path, data);
        return data;
    }

    DownloadTask start(String path, String name, Rec cb) throws Exception {
        DownloadTask t = (DownloadTask) DownloadManagerImpl.getInstance().createTask(HOST + path, dir.getPath(), name, cb);
        TaskManager.getInstance().start(t);
        return t;
    }

    static TaskInfo row(String dir, String name) {
        for (TaskInfo i : DownloadManagerImpl.getInstance().getTasks()) {
            if (i.dir.equals(dir) && i.name.equals(name)) {
                return i;
            }
        }
        return null;
    }

    @Test
    public void createAndRunDownload() throws Exception {
        DownloadManagerImpl manager = DownloadManagerImpl.getInstance();
        manager.init();
        byte[] data = file("/dl/job1.bin", 2 * 1024 * 1024 + 123);
        Rec cb = new Rec();
        DownloadTask t = start("/dl/job1.bin", "job1.bin", cb);
        cb.await();
        assertEquals(List.of("started", "detected", "received", "succeed"), cb.events);
        assertArrayEquals(data, Files.readAllBytes(new File(dir, "job1.bin").toPath()));
        assertTrue("ranges shared: " + cb.segments, cb.segments.split(";").length > 1);
        assertEquals(TaskStatus2.COMPLETE, t.getState());
        assertEquals(TaskStatus2.COMPLETE, row(dir.getPath(), "job1.bin").status);

        try {
            manager.createTask("", dir.getPath(), "x", cb);
            fail();
        } catch (DownloadException e) {
            assertEquals("url is empty.", e.getMessage());
        }
        try {
            manager.createTask(HOST + "/dl/job1.bin", dir.getPath(), "x", null);
            fail();
        } catch (DownloadException e) {
            assertEquals("listener is null.", e.getMessage());
        }
        assertEquals(DownloadEngine.getDefaultDir(), manager.createTask(HOST + "/dl/job1.bin", "", "x", cb).getDir());
    }

    /** Runs the task until some bytes are saved, then pauses it as the user would. */
    DownloadTask pausePartWay(String name) throws Exception {
        Rec cb = new Rec();
        DownloadTask t = start("/dl/slow/" + name, name, cb);
        long until = System.currentTimeMillis() + 10000;
        while ((t.config == null || t.config.getDownloadedSize() < 100000) && System.currentTimeMillis() < until) {
            Thread.sleep(20);
        }
        t.markStopped(false, 0, "", TaskStatus2.USERPAUSED);
        cb.await();
        assertEquals("paused", cb.events.get(cb.events.size() - 1));
        assertTrue(new File(dir, name + ".cfg").exists() && new File(dir, name + ".tmp").exists());
        return t;
    }

    @Test
    public void pausedDownloadResumesAndRestartsOnChangedLength() throws Exception {
        byte[] data = file("/dl/job2.bin", 1500 * 1024);
        DownloadTask first = pausePartWay("job2.bin");
        assertTrue(first.config.getDownloadedSize() < data.length);
        assertEquals(TaskStatus2.USERPAUSED, row(dir.getPath(), "job2.bin").status);

        Rec cb = new Rec();
        DownloadTask again = start("/dl/job2.bin", "job2.bin", cb);
        cb.await();
        assertTrue(again.resumed);
        assertEquals(TaskStatus2.COMPLETE, again.getState());
        assertArrayEquals(data, Files.readAllBytes(new File(dir, "job2.bin").toPath()));
        assertTrue(!new File(dir, "job2.bin.cfg").exists());

        file("/dl/job2b.bin", 1500 * 1024);
        pausePartWay("job2b.bin");
        byte[] longer = file("/dl/job2b.bin", 1700 * 1024);
        cb = new Rec();
        again = start("/dl/job2b.bin", "job2b.bin", cb);
        cb.await();
        assertEquals(TaskStatus2.COMPLETE, again.getState());
        assertArrayEquals(longer, Files.readAllBytes(new File(dir, "job2b.bin").toPath()));
    }

    @Test
    public void notFoundAndBrokenConnectionFail() throws Exception {
        Rec cb = new Rec();
        DownloadTask t = start("/dl/missing.bin", "missing.bin", cb);
        cb.await();
        assertEquals(List.of("started", "failed"), cb.events);
        assertEquals(TaskStatus2.FAILED, t.getState());
        assertEquals(-66, t.getErrorCode());
        assertTrue(t.getErrorMessage(), t.getErrorMessage().startsWith("http code:404"));
        assertEquals(TaskStatus2.FAILED, row(dir.getPath(), "missing.bin").status);

        file("/dl/job3.bin", 600 * 1024);
        cb = new Rec();
        t = start("/dl/broken/job3.bin", "job3.bin", cb);
        cb.await();
        assertEquals("failed", cb.events.get(cb.events.size() - 1));
        assertEquals(-48, t.getErrorCode());
        assertEquals(TaskStatus2.FAILED, row(dir.getPath(), "job3.bin").status);
    }
}
