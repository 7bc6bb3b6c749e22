/*
 * Runs DownloadManagerImpl and DownloadTask against StubServer, where the request path chooses how
 * a file is served: plainly, slowly under /dl/slow/, or with a broken connection under
 * /dl/broken/. The tests check the callback order recorded by Rec, the bytes written to disk, the
 * task state, the history row, and the removal of the .tmp and .cfg files. Helpers inherited from
 * DownloadTestBase do the setup and waiting.
 */
package com.tencent.sdk.download.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tencent.sdk.common.DownloadException;
import com.tencent.sdk.download.TaskStatus2;
import com.tencent.sdk.download.manager.DownloadManagerImpl;

import com.tencent.net.core.probe.FileBlock;
import com.tencent.sdk.base.util.Md5Util;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadEngineTest extends DownloadTestBase {
    @Test
    public void createAndRunDownload() throws Exception {
        DownloadManagerImpl manager = DownloadManagerImpl.getInstance();
        manager.init();
        // 1024 * 1024 + 123 = 1,048,699 bytes, a size that does not split evenly into power-of-two
        // ranges, so the last range is a short one.
        byte[] data = file("/dl/run.bin", 1024 * 1024 + 123);
        Rec cb = new Rec();
        // served slowly, so that the other connections join before the first one is done
        DownloadTask t = start("/dl/slow/run.bin", "run.bin", cb);
        cb.await();
        // A successful run produces exactly these four callbacks, in this order.
        assertEquals(List.of("started", "detected", "received", "succeed"), cb.events);
        assertArrayEquals(data, Files.readAllBytes(new File(dir, "run.bin").toPath()));
        // Segments are joined by ";", so more than one part means several connections shared the
        // ranges.
        assertTrue("ranges shared: " + cb.segments, cb.segments.split(";").length > 1);
        assertEquals(TaskStatus2.COMPLETE, t.getState());
        // the history row may be written just after the callback
        for (int i = 0; i < 250 && row(dir.getPath(), "run.bin").status != TaskStatus2.COMPLETE; i++) {
            Thread.sleep(20);
        }
        assertEquals(TaskStatus2.COMPLETE, row(dir.getPath(), "run.bin").status);

        try {
            // These argument checks throw DownloadException synchronously, before any task starts.
            manager.createTask("", dir.getPath(), "x", cb);
            fail();
        } catch (DownloadException e) {
            assertEquals("url is empty.", e.getMessage());
        }
        try {
            manager.createTask(HOST + "/dl/run.bin", dir.getPath(), "x", null);
            fail();
        } catch (DownloadException e) {
            assertEquals("listener is null.", e.getMessage());
        }
        // An empty directory falls back to DownloadEngine.getDefaultDir().
        assertEquals(DownloadEngine.getDefaultDir(), manager.createTask(HOST + "/dl/run.bin", "", "x", cb).getDir());
    }

    @Test
    public void pausedDownloadResumesAndRestartsOnChangedLength() throws Exception {
        byte[] data = file("/dl/resume.bin", 1500 * 1024);
        // pausePartWay leaves the task paused with only part of the file, and its history row
        // reads USERPAUSED.
        DownloadTask first = pausePartWay("resume.bin");
        assertTrue(first.config.getDownloadedSize() < data.length);
        assertEquals(TaskStatus2.USERPAUSED, row(dir.getPath(), "resume.bin").status);

        Rec cb = new Rec();
        DownloadTask again = start("/dl/resume.bin", "resume.bin", cb);
        cb.await();
        // Starting again with the same name resumes from the stored progress, and success deletes
        // the .cfg file.
        assertTrue(again.resumed);
        assertEquals(TaskStatus2.COMPLETE, again.getState());
        assertArrayEquals(data, Files.readAllBytes(new File(dir, "resume.bin").toPath()));
        assertTrue(!new File(dir, "resume.bin.cfg").exists());

        file("/dl/shrunk.bin", 1000000);
        pausePartWay("shrunk.bin");
        // The server file shrinks from 1,000,000 to 300,000 bytes, so the task restarts instead of
        // resuming, and the result equals the shorter file.
        byte[] shorter = file("/dl/shrunk.bin", 300000);
        cb = new Rec();
        again = start("/dl/shrunk.bin", "shrunk.bin", cb);
        cb.await();
        assertEquals(TaskStatus2.COMPLETE, again.getState());
        assertArrayEquals(shorter, Files.readAllBytes(new File(dir, "shrunk.bin").toPath()));
    }

    @Test
    public void notFoundAndBrokenConnectionFail() throws Exception {
        Rec cb = new Rec();
        DownloadTask t = start("/dl/missing.bin", "missing.bin", cb);
        cb.await();
        assertEquals(List.of("started", "failed"), cb.events);
        assertEquals(TaskStatus2.FAILED, t.getState());
        // A 404 fails with -66 before any detected or received callback, and the message starts
        // with the http code.
        assertEquals(-66, t.getErrorCode());
        assertTrue(t.getErrorMessage(), t.getErrorMessage().startsWith("http code:404"));
        assertEquals(TaskStatus2.FAILED, row(dir.getPath(), "missing.bin").status);

        file("/dl/broken.bin", 600 * 1024);
        cb = new Rec();
        t = start("/dl/broken/broken.bin", "broken.bin", cb);
        cb.await();
        assertEquals("failed", cb.events.get(cb.events.size() - 1));
        // A connection broken mid-transfer fails with -48.
        assertEquals(-48, t.getErrorCode());
        assertEquals(TaskStatus2.FAILED, row(dir.getPath(), "broken.bin").status);
    }

    @Test
    public void listsDeletionAndPauseAll() throws Exception {
        DownloadManagerImpl manager = DownloadManagerImpl.getInstance();
        file("/dl/listed.bin", 1500 * 1024);
        DownloadTask paused = pausePartWay("listed.bin");
        assertTrue(manager.getHistoryTasks().contains(paused));
        // Deleting the record removes the row along with the .tmp and .cfg files.
        manager.deleteTaskRecord(row(dir.getPath(), "listed.bin"));
        assertNull(row(dir.getPath(), "listed.bin"));
        assertFalse(new File(dir, "listed.bin.tmp").exists() || new File(dir, "listed.bin.cfg").exists());

        file("/dl/deleted.bin", 1500 * 1024);
        DownloadTask running = start("/dl/slow/deleted.bin", "deleted.bin", new Rec());
        // The loop waits until some bytes have arrived, so the delete hits a task that is still in
        // progress.
        while (running.config == null || running.config.getDownloadedSize() == 0) {
            Thread.sleep(20);
        }
        manager.deleteTask(running);
        assertEquals(TaskStatus2.DELETED, running.getState());
        assertNull(row(dir.getPath(), "deleted.bin"));
        // The .tmp file is removed after deleteTask returns, so the test waits for it.
        waitGone(new File(dir, "deleted.bin.tmp"));
        assertFalse(new File(dir, "deleted.bin.cfg").exists());
        assertFalse(manager.getHistoryTasks().contains(running));

        manager.pauseAll();
        DownloadTask waiting = start("/dl/listed.bin", "held.bin", new Rec());
        Thread.sleep(300);
        // After pauseAll, a new start stays PENDING and its row is stored as PAUSED.
        assertEquals(TaskStatus2.PENDING, waiting.getState());
        assertEquals(TaskStatus2.PAUSED, row(dir.getPath(), "held.bin").status);
    }

    @Test
    public void finishedFileIsVerified() throws Exception {
        byte[] data = file("/dl/verified.bin", 200 * 1024);
        List<String> urls = List.of("https://dl2.wec.test/dl/verified.bin");
        DownloadTask t = runScheduled("/dl/", "verified.bin", urls, data.length, trace(data), new Rec());
        // The verifyResult codes pinned here are: 1 for a matching md5, 0 for a different one, -3
        // for an empty expected md5, -2 for a size of 0, and -4 for a single empty block.
        assertEquals(1, t.verifyResult);
        assertEquals(StubServer.md5(data), t.fileMd5);
        assertEquals(0, runScheduled("/dl/", "verified.bin", urls, data.length, Md5Util.md5("other"), new Rec()).verifyResult);
        assertEquals(-3, runScheduled("/dl/", "verified.bin", urls, data.length, "", new Rec()).verifyResult);
        assertEquals(-2, runScheduled("/dl/", "verified.bin", urls, 0, trace(data), new Rec()).verifyResult);
        // blocks comes from the base class and is read by later runScheduled calls, so this
        // changes the final run only.
        blocks = List.of(new FileBlock(0, 0));
        assertEquals(-4, runScheduled("/dl/", "verified.bin", urls, data.length, Md5Util.md5(new byte[0]), new Rec()).verifyResult);
    }

    /** The probes run while the download does (it cancels them when it ends), so it comes slowly. */
    @Test
    public void probesMarkTheAddressServingOtherBytes() throws Exception {
        byte[] data = file("/dl/probed.bin", 300 * 1024);
        StubServer.putFile("/dl/probed-mirror.bin", data);
        byte[] hijacked = data.clone();
        byte[] mark = "channelId=ch42\r\n".getBytes();
        // The mark is copied over bytes 100 onward, so the hijack file keeps the same length but
        // different content.
        System.arraycopy(mark, 0, hijacked, 100, mark.length);
        StubServer.putFile("/dl/probed-hijack.bin", hijacked);
        String good = "http://dl2.wec.test/dl/probed-mirror.bin", bad = "http://dl2.wec.test/dl/probed-hijack.bin";
        Rec cb = new Rec();
        DownloadTask t = runScheduled("/dl/slow/", "probed.bin", List.of(good, bad), data.length, trace(data), cb);
        assertEquals(2, cb.probes.size());
        // -88 marks a probe that is still pending; the loop polls up to 5 s for every probe to
        // finish.
        for (int i = 0; i < 250 && cb.probes.stream().anyMatch(p -> p.resultCode == -88); i++) {
            Thread.sleep(20);
        }
        for (com.tencent.sdk.download.probe.DownloadTask p : cb.probes) {
            if (p.taskItem.url.equals(good)) {
                assertEquals(p.stats.toString(), 0, p.resultCode);
                assertFalse(p.hijacked);
                // Only the probe that got matching bytes joins the targets of dnsManager.
                assertTrue(t.dnsManager.allTargets.contains(p.taskItem));
            } else {
                assertEquals(bad, p.taskItem.url);
                assertEquals(-1, p.resultCode);
                assertTrue(p.hijacked);
                assertEquals("ch42", p.channelId);
            }
        }
        assertEquals(1, t.verifyResult);
    }
}
